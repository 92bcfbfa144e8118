/*
 * Wraps one machine number string, set at construction and changeable through the setter; whatever
 * is passed in, including null, is kept unchanged.
 */
package com.selretix.app.DrivingRecord;

/**
 * 八達通機
 */
public class OctopusMachine {
    private String octopusMachineNo;

    public OctopusMachine(String octopusMachineNo) {
        this.octopusMachineNo = octopusMachineNo;
    }

    public String getOctopusMachineNo() {
        return octopusMachineNo;
    }

    public void setOctopusMachineNo(String octopusMachineNo) {
        this.octopusMachineNo = octopusMachineNo;
    }
}
