/*
 * Holds one attendant schedule entry: its id, number, name, assigned attendant and two integer
 * times, exposed through plain getters and setters.
 */
package com.selretix.app.DrivingRecord;

/**
 * Every field can be replaced through its setter, and none is checked, so null strings or a null
 * attendant are kept as given.
 */
public class RunningAttendantSchedule {
    private int attendantScheduleId;
    private String attendantScheduleNo;
    private String attendantScheduleName;
    private Staff attendant;
    /**
     * Both times are plain ints stored as given. Nothing here requires onDutyOnTime to come before
     * offDutyOnTime.
     */
    private int onDutyOnTime;
    private int offDutyOnTime;

    /**
     * Copies each argument into the field of the same name with no validation.
     */
    public RunningAttendantSchedule(int attendantScheduleId, String attendantScheduleNo, String attendantScheduleName, Staff attendant, int onDutyOnTime, int offDutyOnTime) {
        this.attendantScheduleId = attendantScheduleId;
        this.attendantScheduleNo = attendantScheduleNo;
        this.attendantScheduleName = attendantScheduleName;
        this.attendant = attendant;
        this.onDutyOnTime = onDutyOnTime;
        this.offDutyOnTime = offDutyOnTime;
    }

    public int getAttendantScheduleId() {
        return attendantScheduleId;
    }

    public void setAttendantScheduleId(int attendantScheduleId) {
        this.attendantScheduleId = attendantScheduleId;
    }

    public String getAttendantScheduleNo() {
        return attendantScheduleNo;
    }

    public void setAttendantScheduleNo(String attendantScheduleNo) {
        this.attendantScheduleNo = attendantScheduleNo;
    }

    public String getAttendantScheduleName() {
        return attendantScheduleName;
    }

    public void setAttendantScheduleName(String attendantScheduleName) {
        this.attendantScheduleName = attendantScheduleName;
    }

    public Staff getAttendant() {
        return attendant;
    }

    public void setAttendant(Staff attendant) {
        this.attendant = attendant;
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
