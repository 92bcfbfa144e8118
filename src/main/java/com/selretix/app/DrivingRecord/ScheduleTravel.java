/*
 * Plain mutable holder for one scheduled trip: ids, route and variant details, two departure time
 * strings, a last-departure flag, a licence plate and a driver, each with a getter and a setter.
 * The constructor stores every argument as given, and no setter validates or converts anything.
 * Dates and times therefore stay in whatever string form the caller supplies.
 */
package com.selretix.app.DrivingRecord;

public class ScheduleTravel {
    /**
     * The numeric ids (id, routeId, routeVariant, timeTableId) are plain ints, and nothing here
     * checks their range.
     */
    private int id;
    /**
     * Kept as text; no parsing happens in this class, so format checks belong to whoever builds
     * the object.
     */
    private String departureDate;
    private int routeId;
    private String routeNo;
    private String routeName;
    private int routeVariant;
    private String variantName;
    private int timeTableId;
    /**
     * The two time strings are independent, and setting one never changes the other.
     */
    private String timeTableDepartureTime;
    private String departureTime;
    /**
     * Read through isLastDeparture, following the boolean getter naming convention.
     */
    private boolean lastDeparture;
    private String licensePlate;
    /**
     * Holds the given Staff reference directly, with no null check, so changes made through that
     * object show through getDriver.
     */
    private Staff driver;

    /**
     * Arguments are stored in declaration order; adjacent int and String parameters share types,
     * so swapped arguments still compile.
     */
    public ScheduleTravel(int id, String departureDate, int routeId, String routeNo, String routeName, int routeVariant, String variantName, int timeTableId, String timeTableDepartureTime, String departureTime, boolean lastDeparture, String licensePlate, Staff driver) {
        this.id = id;
        this.departureDate = departureDate;
        this.routeId = routeId;
        this.routeNo = routeNo;
        this.routeName = routeName;
        this.routeVariant = routeVariant;
        this.variantName = variantName;
        this.timeTableId = timeTableId;
        this.timeTableDepartureTime = timeTableDepartureTime;
        this.departureTime = departureTime;
        this.lastDeparture = lastDeparture;
        this.licensePlate = licensePlate;
        this.driver = driver;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteNo() {
        return routeNo;
    }

    public void setRouteNo(String routeNo) {
        this.routeNo = routeNo;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getRouteVariant() {
        return routeVariant;
    }

    public void setRouteVariant(int routeVariant) {
        this.routeVariant = routeVariant;
    }

    public String getVariantName() {
        return variantName;
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public int getTimeTableId() {
        return timeTableId;
    }

    public void setTimeTableId(int timeTableId) {
        this.timeTableId = timeTableId;
    }

    public String getTimeTableDepartureTime() {
        return timeTableDepartureTime;
    }

    public void setTimeTableDepartureTime(String timeTableDepartureTime) {
        this.timeTableDepartureTime = timeTableDepartureTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public boolean isLastDeparture() {
        return lastDeparture;
    }

    public void setLastDeparture(boolean lastDeparture) {
        this.lastDeparture = lastDeparture;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public Staff getDriver() {
        return driver;
    }

    /**
     * Replaces the stored driver reference, and passing null clears it.
     */
    public void setDriver(Staff driver) {
        this.driver = driver;
    }
}
