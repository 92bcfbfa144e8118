/*
 * Holds one travel record: the staff member, bus and route, an optional special travel name with
 * its own start and end stations, start and end times, passenger counts and a remark. The
 * constructor sets every field and each one can be replaced through its setter. No field is
 * validated or derived from another, so keeping the times and counts consistent is up to whoever
 * builds or edits the record.
 */
package com.selretix.app.DrivingRecord;

import java.util.Calendar;

public class TravelRecord {

    private int id;

    private Staff staff;

    private Bus bus;

    private Route route;

    /**
     * The special travel name and its two stations sit beside route. Nothing here requires either
     * the route or these fields to be set, and any of them may be null.
     */
    private String specialTravelName;

    private Station specialTravelStartStation;

    private Station specialTravelEndStation;

    /**
     * Both Calendars are stored by reference, so changes made to them by the caller show through
     * this record. No check orders the start before the end.
     */
    private Calendar startDatetime;

    private Calendar endDatetime;

    /**
     * None of the four counts is checked against the others; for example, totalPassenger may be
     * smaller than totalPassengerElderly.
     */
    private int startPassenger;

    private int totalPassenger;

    private int totalPassengerElderly;

    private int totalPassengerDisability;

    private String remark;

    /**
     * Arguments are positional. The two Stations, the two Calendars and the four int counts each
     * sit side by side, so swapping any pair compiles without error and stores the values in the
     * wrong fields.
     */
    public TravelRecord(int id, Staff staff, Bus bus, Route route, String specialTravelName, Station specialTravelStartStation, Station specialTravelEndStation, Calendar startDatetime, Calendar endDatetime, int startPassenger, int totalPassenger, int totalPassengerElderly, int totalPassengerDisability, String remark){
        this.id = id;
        this.staff = staff;
        this.bus = bus;
        this.route = route;
        this.specialTravelName = specialTravelName;
        this.specialTravelStartStation = specialTravelStartStation;
        this.specialTravelEndStation = specialTravelEndStation;
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
        this.startPassenger = startPassenger;
        this.totalPassenger = totalPassenger;
        this.totalPassengerElderly = totalPassengerElderly;
        this.totalPassengerDisability = totalPassengerDisability;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Bus getBus() {
        return bus;
    }

    public void setBus(Bus bus) {
        this.bus = bus;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public String getSpecialTravelName() {
        return specialTravelName;
    }

    public void setSpecialTravelName(String specialTravelName) {
        this.specialTravelName = specialTravelName;
    }

    public Station getSpecialTravelStartStation() {
        return specialTravelStartStation;
    }

    public void setSpecialTravelStartStation(Station specialTravelStartStation) {
        this.specialTravelStartStation = specialTravelStartStation;
    }

    public Station getSpecialTravelEndStation() {
        return specialTravelEndStation;
    }

    public void setSpecialTravelEndStation(Station specialTravelEndStation) {
        this.specialTravelEndStation = specialTravelEndStation;
    }

    public Calendar getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(Calendar startDatetime) {
        this.startDatetime = startDatetime;
    }

    public Calendar getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(Calendar endDatetime) {
        this.endDatetime = endDatetime;
    }

    public int getStartPassenger() {
        return startPassenger;
    }

    public void setStartPassenger(int startPassenger) {
        this.startPassenger = startPassenger;
    }

    public int getTotalPassenger() {
        return totalPassenger;
    }

    public void setTotalPassenger(int totalPassenger) {
        this.totalPassenger = totalPassenger;
    }

    public int getTotalPassengerElderly() {
        return totalPassengerElderly;
    }

    public void setTotalPassengerElderly(int totalPassengerElderly) {
        this.totalPassengerElderly = totalPassengerElderly;
    }

    public int getTotalPassengerDisability() {
        return totalPassengerDisability;
    }

    public void setTotalPassengerDisability(int totalPassengerDisability) {
        this.totalPassengerDisability = totalPassengerDisability;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
