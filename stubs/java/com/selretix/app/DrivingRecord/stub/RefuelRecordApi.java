package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** refuelRecord.php: a driver's refuels of a bus, with its mileage and the quantity. */
public class RefuelRecordApi extends RecordApi {
    public RefuelRecordApi() {
        super("refuelRecord", "time");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("driver", store.staffRef(caller.getString("staffNo"))).put("bus", bus(request))
                .put("time", request.getString("time")).put("vehicleMileage", request.getInt("vehicleMileage"))
                .put("quantity", request.getDouble("quantity"));
    }
}
