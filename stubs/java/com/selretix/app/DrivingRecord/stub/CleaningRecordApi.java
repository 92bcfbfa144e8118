package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/**
 * cleaningRecord.php: who cleaned which bus when. A cleaner's list request carries his own staff
 * number and he sees only his records; other callers see every record of the day.
 */
public class CleaningRecordApi extends RecordApi {
    public CleaningRecordApi() {
        super("cleaningRecord", "time");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("staff", store.staffRef(request.getString("staffNo")))
                .put("bus", new JSONObject().put("licensePlate", request.getString("licensePlate")))
                .put("time", request.getString("time"));
    }

    @Override
    protected boolean listed(JSONObject record, JSONObject request, JSONObject caller) throws Exception {
        JSONObject staff = record.optJSONObject("staff");
        return record.optString("time").startsWith(request.optString("date"))
                && (!caller.getString("role").equals("CLEANER")
                || staff != null && staff.getString("staffNo").equals(request.optString("staffNo")));
    }
}
