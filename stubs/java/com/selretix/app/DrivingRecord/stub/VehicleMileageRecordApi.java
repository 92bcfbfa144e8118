package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** vehicleMileageRecord.php: a bus's mileage as a driver read it. */
public class VehicleMileageRecordApi extends RecordApi {
    public VehicleMileageRecordApi() {
        super("vehicleMileageRecord", "time");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("staff", store.staffRef(caller.getString("staffNo"))).put("bus", bus(request))
                .put("time", request.getString("time")).put("vehicleMileage", request.getInt("vehicleMileage"));
    }
}
