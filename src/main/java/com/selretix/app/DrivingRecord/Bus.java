package com.selretix.app.DrivingRecord;

/**
 * Holds a bus by its license plate, kept as given.
 */
public class Bus {

    private String licensePlate;

    public Bus(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getLicensePlate() {
        return licensePlate;
    }
}
