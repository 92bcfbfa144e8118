package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** octopusTransactionCollectionRecord.php: when a bus's Octopus machine was read by which collection device. */
public class OctopusTransactionCollectionRecordApi extends RecordApi {
    public OctopusTransactionCollectionRecordApi() {
        super("octopusTransactionCollectionRecord", "time");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("time", request.getString("time"))
                .put("bus", new JSONObject().put("licensePlate", request.getString("licensePlate")))
                .put("octopusMachine", new JSONObject().put("octopusMachineNo", request.getString("octopusMachineNo")))
                .put("octopusCollectionDevice", new JSONObject().put("octopusCollectionDeviceNo", request.getString("octopusCollectionDeviceNo")))
                .put("remark", request.optString("remark"));
    }
}
