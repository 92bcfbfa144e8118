/*
 * Holds one refuel entry: its id, the Staff and Bus it belongs to, the date and time, the vehicle
 * mileage and the quantity, with a getter and setter for each. The class has no logic or checks,
 * so it accepts any values.
 */
package com.selretix.app.DrivingRecord;

import java.util.Calendar;

public class RefuelRecord {

    private int id;

    private Staff staff;

    private Bus bus;

    /**
     * The Calendar is stored and returned as the same object and not copied. Changing the result
     * of getDatetime therefore also changes this record.
     */
    private Calendar datetime;

    private int vehicleMileage;

    private float quantity;

    /**
     * The constructor checks no argument and copies none; null staff, bus or datetime are kept as
     * given.
     */
    public RefuelRecord(int id, Staff staff, Bus bus, Calendar datetime, int vehicleMileage, float quantity) {
        this.id = id;
        this.staff = staff;
        this.bus = bus;
        this.datetime = datetime;
        this.vehicleMileage = vehicleMileage;
        this.quantity = quantity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Bus getBus() {
        return bus;
    }

    public void setBus(Bus bus) {
        this.bus = bus;
    }

    public Calendar getDatetime() {
        return datetime;
    }

    public void setDatetime(Calendar datetime) {
        this.datetime = datetime;
    }

    public int getVehicleMileage() {
        return vehicleMileage;
    }

    public void setVehicleMileage(int vehicleMileage) {
        this.vehicleMileage = vehicleMileage;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }
}
