package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** octopusTransactionUploadRecord.php: when a collection device's transactions were uploaded. */
public class OctopusTransactionUploadRecordApi extends RecordApi {
    public OctopusTransactionUploadRecordApi() {
        super("octopusTransactionUploadRecord", "time");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("time", request.getString("time"))
                .put("octopusCollectionDevice", new JSONObject().put("octopusCollectionDeviceNo", request.getString("octopusCollectionDeviceNo")))
                .put("remark", request.optString("remark"));
    }
}
