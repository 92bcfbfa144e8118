package com.selretix.app.DrivingRecord;

import java.util.Calendar;

/**
 * Holds one cleaning of a bus by a staff member.
 */
public class CleaningRecord {

    private int id;

    private Staff staff;

    private Bus bus;

    private Calendar datetime;

    public CleaningRecord(int id, Staff staff, Bus bus, Calendar datetime) {
        this.id = id;
        this.staff = staff;
        this.bus = bus;
        this.datetime = datetime;
    }

    public int getId() {
        return id;
    }

    public Staff getStaff() {
        return staff;
    }

    public Bus getBus() {
        return bus;
    }

    public Calendar getDatetime() {
        return datetime;
    }
}
