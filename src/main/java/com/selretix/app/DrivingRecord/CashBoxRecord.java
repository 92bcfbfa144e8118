package com.selretix.app.DrivingRecord;

import java.util.Calendar;

/**
 * Holds one use of a cash box on a bus. endDatetime and amount are null while the box is still in
 * use.
 */
public class CashBoxRecord {

    private int id;

    private CashBox cashBox;

    private Bus bus;

    private Calendar startDatetime;

    private Calendar endDatetime;

    private Float amount;

    private String remark;

    public CashBoxRecord(int id, CashBox cashBox, Bus bus, Calendar startDatetime, Calendar endDatetime, Float amount, String remark) {
        this.id = id;
        this.cashBox = cashBox;
        this.bus = bus;
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
        this.amount = amount;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public CashBox getCashBox() {
        return cashBox;
    }

    public Bus getBus() {
        return bus;
    }

    public Calendar getStartDatetime() {
        return startDatetime;
    }

    public Calendar getEndDatetime() {
        return endDatetime;
    }
}
