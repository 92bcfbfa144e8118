package com.selretix.app.DrivingRecord;

import java.util.Calendar;

/**
 * Holds one check-in by a staff member.
 */
public class CheckInRecord {

    private int id;

    private Staff staff;

    private Calendar datetime;

    public CheckInRecord(int id, Staff staff, Calendar datetime) {
        this.id = id;
        this.staff = staff;
        this.datetime = datetime;
    }

    public int getId() {
        return id;
    }

    public Calendar getDatetime() {
        return datetime;
    }
}
