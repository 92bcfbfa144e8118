/*
 * Plain mutable holder for one row of the driver schedule list: the schedule's id, number and
 * name, the assigned driver, and two integer codes for the on-duty and off-duty punches.
 */
package com.selretix.app.DrivingRecord;

public class DriverSchedule {
    private int scheduleId;
    private String scheduleNo;
    private String scheduleName;
    /**
     * Null when no driver is assigned. The list then shows an empty staff cell and transparent
     * duty cells.
     */
    private Staff driver;
    /**
     * Filled by the list screen from the on-duty record's onTime, or set to 2 when that record is
     * missing. Only 0, -1 and 1 get their own color; any other value gets the fallback color.
     */
    private int onDutyOnTime;
    /**
     * Filled the same way from the off-duty record, with -2 when that record is missing.
     */
    private int offDutyOnTime;

    public DriverSchedule(int scheduleId, String scheduleNo, String scheduleName, Staff driver, int onDuty, int offDuty) {
        this.scheduleId = scheduleId;
        this.scheduleNo = scheduleNo;
        this.scheduleName = scheduleName;
        this.driver = driver;
        this.onDutyOnTime = onDuty;
        this.offDutyOnTime = offDuty;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getScheduleNo() {
        return scheduleNo;
    }

    public void setScheduleNo(String scheduleNo) {
        this.scheduleNo = scheduleNo;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public Staff getDriver() {
        return driver;
    }

    public void setDriver(Staff driver) {
        this.driver = driver;
    }

    public int getOnDutyOnTime() {
        return onDutyOnTime;
    }

    public void setOnDutyOnTime(int onDutyOnTime) {
        this.onDutyOnTime = onDutyOnTime;
    }

    public int getOffDutyOnTime() {
        return offDutyOnTime;
    }

    public void setOffDutyOnTime(int offDutyOnTime) {
        this.offDutyOnTime = offDutyOnTime;
    }
}
