package com.selretix.app.DrivingRecord;

import java.util.Calendar;

/**
 * Holds one upload of Octopus transactions from a collection device.
 */
public class OctopusTransactionUploadRecord {

    private int id;

    private String octopusCollectionDeviceNo;

    private Calendar datetime;

    private String remark;

    public OctopusTransactionUploadRecord(int id, String octopusCollectionDeviceNo, Calendar datetime, String remark) {
        this.id = id;
        this.octopusCollectionDeviceNo = octopusCollectionDeviceNo;
        this.datetime = datetime;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public String getOctopusCollectionDeviceNo() {
        return octopusCollectionDeviceNo;
    }

    public Calendar getDatetime() {
        return datetime;
    }
}
