/*
 * Holds one collection-device number string, set by the constructor and replaceable through the
 * setter; the value is stored as given, with no checks on null or empty input.
 */
package com.selretix.app.DrivingRecord;

public class OctopusCollectionDevices {
    private String octopusCollectionDeviceNo;

    public OctopusCollectionDevices(String octopusCollectionDeviceNo) {
        this.octopusCollectionDeviceNo = octopusCollectionDeviceNo;
    }

    public String getOctopusCollectionDeviceNo() {
        return octopusCollectionDeviceNo;
    }

    public void setOctopusCollectionDeviceNo(String octopusCollectionDeviceNo) {
        this.octopusCollectionDeviceNo = octopusCollectionDeviceNo;
    }
}
