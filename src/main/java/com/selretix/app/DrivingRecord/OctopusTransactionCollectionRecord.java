package com.selretix.app.DrivingRecord;

import java.util.Calendar;

/**
 * Holds one collection of Octopus transactions from a bus's machine onto a collection device.
 */
public class OctopusTransactionCollectionRecord {

    private int id;

    private String licensePlate;

    private String octopusMachineNo;

    private String octopusCollectionDeviceNo;

    private Calendar datetime;

    private String remark;

    public OctopusTransactionCollectionRecord(int id, String licensePlate, String octopusMachineNo, String octopusCollectionDeviceNo, Calendar datetime, String remark) {
        this.id = id;
        this.licensePlate = licensePlate;
        this.octopusMachineNo = octopusMachineNo;
        this.octopusCollectionDeviceNo = octopusCollectionDeviceNo;
        this.datetime = datetime;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getOctopusMachineNo() {
        return octopusMachineNo;
    }

    public String getOctopusCollectionDeviceNo() {
        return octopusCollectionDeviceNo;
    }

    public Calendar getDatetime() {
        return datetime;
    }
}
