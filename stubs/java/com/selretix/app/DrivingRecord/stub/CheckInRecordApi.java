package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** checkInRecord.php: the times a driver checked in. */
public class CheckInRecordApi extends RecordApi {
    public CheckInRecordApi() {
        super("checkInRecord", "time");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("staff", store.staffRef(caller.getString("staffNo"))).put("time", request.getString("time"));
    }
}
