/*
 * Carries one extra station record as a plain value. All eleven fields are set once by the
 * constructor, and no setter reassigns them afterwards. Three Station references play separate
 * roles: the station the record belongs to, the start station and the end station. Two Staff
 * references hold the regulator and the driver. Only some fields have getters; station, regulator
 * and remark have none.
 */
package com.selretix.app.DrivingRecord;

import java.util.Calendar;

/**
 * Holds one extra record at a station: its type code and description, the start and end stations,
 * the time, the regulator, driver and bus, and a remark.
 */
public class StationExtraRecord {

    private int id;

    private Station station;

    private String type;

    private String description;

    private Station startStation;

    private Station endStation;

    private Calendar datetime;

    private Staff regulator;

    private Staff driver;

    private Bus bus;

    private String remark;

    /**
     * Argument order matters because station, startStation and endStation share one type, as do
     * regulator and driver, so swapped arguments still compile.
     */
    public StationExtraRecord(int id, Station station, String type, String description, Station startStation, Station endStation, Calendar datetime, Staff regulator, Staff driver, Bus bus, String remark) {
        this.id = id;
        this.station = station;
        this.type = type;
        this.description = description;
        this.startStation = startStation;
        this.endStation = endStation;
        this.datetime = datetime;
        this.regulator = regulator;
        this.driver = driver;
        this.bus = bus;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public Station getStartStation() {
        return startStation;
    }

    public Station getEndStation() {
        return endStation;
    }

    public Calendar getDatetime() {
        return datetime;
    }

    public Bus getBus() {
        return bus;
    }

    public Staff getDriver() {
        return driver;
    }
}
