package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** stationExtraRecord.php: a regulator's record of an extra (empty or short) run at a station, listed by station and day. */
public class StationExtraRecordApi extends RecordApi {
    public StationExtraRecordApi() {
        super("stationExtraRecord", "time");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("station", store.find("stations", "stationId", request.getInt("stationId")))
                .put("type", request.getString("type"))
                .put("description", request.optString("description"))
                .put("startStation", store.find("stations", "stationId", request.getInt("startStationId")))
                .put("endStation", store.find("stations", "stationId", request.getInt("endStationId")))
                .put("time", request.getString("time"))
                .put("regulator", store.staffRef(request.getString("regulatorNo")))
                .put("driver", StationRecordApi.driver(request.getString("driverName")))
                .put("bus", new JSONObject().put("licensePlate", request.getString("licensePlate")))
                .put("remark", request.optString("remark"));
    }

    @Override
    protected boolean listed(JSONObject record, JSONObject request, JSONObject caller) throws Exception {
        return super.listed(record, request, caller) && record.getJSONObject("station").getInt("stationId") == request.getInt("stationId");
    }
}
