package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/**
 * travelRecord.php: a driver's trips, each on a route or a special travel (a name and start and
 * end stations); the other kind's fields are null.
 */
public class TravelRecordApi extends RecordApi {
    public TravelRecordApi() {
        super("travelRecord", "startTime");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        boolean special = !request.has("routeId");
        return new JSONObject().put("driver", store.staffRef(caller.getString("staffNo"))).put("bus", bus(request))
                .put("route", special ? JSONObject.NULL : RouteApi.ref(store.find("routes", "routeId", request.get("routeId"))))
                .put("specialTravelName", request.optString("specialTravelName"))
                .put("specialTravelStartStation", special ? store.find("stations", "stationId", request.get("specialTravelStartStationId")) : JSONObject.NULL)
                .put("specialTravelEndStation", special ? store.find("stations", "stationId", request.get("specialTravelEndStationId")) : JSONObject.NULL)
                .put("startTime", request.getString("startTime")).put("endTime", request.getString("endTime"))
                .put("startPassenger", request.getInt("startPassenger")).put("totalPassenger", request.getInt("totalPassenger"))
                .put("totalPassengerElderly", request.getInt("totalPassengerElderly"))
                .put("totalPassengerDisability", request.getInt("totalPassengerDisability"))
                .put("remark", request.optString("remark"));
    }
}
