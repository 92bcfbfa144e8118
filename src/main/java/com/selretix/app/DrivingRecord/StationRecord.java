/*
 * Holds one station record: its station, the regulator and driver, the bus, a time, a passenger
 * count, a missed-schedule reason and a remark. The constructor sets every field and each one can
 * be replaced through its setter. Nothing is checked, so object fields may be null and the count
 * may be any int.
 */
package com.selretix.app.DrivingRecord;

import java.util.Calendar;

public class StationRecord {

    private int id;

    private Station station;

    private Staff regulator;

    private Staff driver;

    private Bus bus;

    /**
     * Stored by reference, so later changes to the Calendar passed in show through this record,
     * and getDatetime returns that same object.
     */
    private Calendar datetime;

    private int noOfPassenger;

    private String missedScheduleReason;

    private String remark;

    /**
     * Arguments are positional. regulator and driver are both Staff, so passing them in the wrong
     * order still compiles and silently swaps the two roles.
     */
    public StationRecord(int id, Station station, Staff regulator, Staff driver, Bus bus, Calendar datetime, int noOfPassenger, String missedScheduleReason, String remark){
        this.id = id;
        this.station = station;
        this.regulator = regulator;
        this.driver = driver;
        this.bus = bus;
        this.datetime = datetime;
        this.noOfPassenger = noOfPassenger;
        this.missedScheduleReason = missedScheduleReason;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public Staff getRegulator() {
        return regulator;
    }

    public void setRegulator(Staff regulator) {
        this.regulator = regulator;
    }

    public Staff getDriver() {
        return driver;
    }

    public void setDriver(Staff driver) {
        this.driver = driver;
    }

    public Bus getBus() {
        return bus;
    }

    public void setBus(Bus bus) {
        this.bus = bus;
    }

    public Calendar getDatetime() {
        return datetime;
    }

    public void setDatetime(Calendar datetime) {
        this.datetime = datetime;
    }

    public int getNoOfPassenger() {
        return noOfPassenger;
    }

    public void setNoOfPassenger(int noOfPassenger) {
        this.noOfPassenger = noOfPassenger;
    }

    public String getMissedScheduleReason() {
        return missedScheduleReason;
    }

    public void setMissedScheduleReason(String missedScheduleReason) {
        this.missedScheduleReason = missedScheduleReason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
