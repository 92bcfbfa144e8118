/*
 * Holds one schedule row's coach number and licence plate as mutable strings; the list screen
 * builds one per reply entry and shows both in each row.
 */
package com.selretix.app.DrivingRecord;

public class BusSchedule {

    private String coachNo;
    private String licensePlate;

    public BusSchedule(String coachNo, String licensePlate) {
        this.coachNo = coachNo;
        this.licensePlate = licensePlate;
    }

    public String getCoachNo() {
        return coachNo;
    }

    public void setCoachNo(String coachNo) {
        this.coachNo = coachNo;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }
}
