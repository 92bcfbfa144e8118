package com.selretix.app.DrivingRecord;

import java.util.Calendar;

/**
 * Holds one holiday application: the staff member, the holiday type code ("H" or "AL"), the
 * first and last day, and a remark.
 */
public class HolidayApplication {

    private int id;

    private Staff staff;

    private String holidayType;

    private Calendar startDate;

    private Calendar endDate;

    private String remark;

    public HolidayApplication(int id, Staff staff, String holidayType, Calendar startDate, Calendar endDate, String remark) {
        this.id = id;
        this.staff = staff;
        this.holidayType = holidayType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public String getHolidayType() {
        return holidayType;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }
}
