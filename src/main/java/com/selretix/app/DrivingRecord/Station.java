/*
 * Pairs an int station id with its name; both are set by the constructor and only read afterwards,
 * since the class has no setters.
 */
package com.selretix.app.DrivingRecord;

/**
 * Holds a station: its id and name.
 */
public class Station {

    private int id;

    private String stationName;

    public Station(int id, String stationName) {
        this.id = id;
        this.stationName = stationName;
    }

    public int getId() {
        return id;
    }

    public String getStationName() {
        return stationName;
    }
}
