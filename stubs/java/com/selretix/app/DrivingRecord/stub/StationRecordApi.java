package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

import java.util.List;

/**
 * stationRecord.php: a regulator's record of a departure from a station (get, save, delete; the
 * timetable lists them), the day's passenger statistics as HTML, and the driver and plate last
 * sent against a scheduled departure, as a suggestion.
 */
public class StationRecordApi extends RecordApi {
    public StationRecordApi() {
        super("stationRecord", "time");
    }

    /** A driver by the name typed, with his training; staffNo "" for a name that no staff has. */
    static JSONObject driver(String name) throws Exception {
        Store store = StubServer.store;
        JSONObject staff = store.find("staff", "name", name);
        String staffNo = staff == null ? "" : staff.getString("staffNo");
        JSONObject training = store.find("driverTrainings", "staffNo", staffNo);
        return new JSONObject().put("staffNo", staffNo).put("name", name).put("trained", new JSONObject()
                .put("routes", training == null ? "" : training.getString("routes"))
                .put("vehicleModels", training == null ? "" : training.getString("vehicleModels")));
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        boolean missed = request.has("missedScheduleReason");
        JSONObject route = store.find("routes", "routeId", request.getInt("routeId"));
        return new JSONObject().put("standardDepartureId", request.optInt("standardDepartureId", -1))
                .put("time", request.getString("time"))
                .put("station", store.find("stations", "stationId", request.getInt("stationId")))
                .put("route", RouteApi.ref(route).put("routeVariant", request.getInt("routeVariant")))
                .put("regulator", store.staffRef(request.getString("regulatorNo")))
                .put("driver", missed ? JSONObject.NULL : driver(request.getString("driverName")))
                .put("bus", missed ? JSONObject.NULL : new JSONObject().put("licensePlate", request.getString("licensePlate")))
                .put("noOfPassenger", request.optInt("noOfPassenger"))
                .put("missedScheduleReason", missed ? request.getString("missedScheduleReason") : JSONObject.NULL)
                .put("remark", request.optString("remark"));
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        switch (action) {
            case "getPassengerStatistics": {
                StringBuilder html = new StringBuilder();
                int total = 0;
                for (String key : new String[]{"routeId", "routeId2"}) {
                    if (!request.has(key) || (key.equals("routeId2") && request.getInt(key) == request.getInt("routeId"))) {
                        continue;
                    }
                    JSONObject route = store.find("routes", "routeId", request.getInt(key));
                    int departures = 0;
                    int passengers = 0;
                    for (JSONObject record : store.table(this.key).values()) {
                        if (record.getString("time").startsWith(request.getString("date")) && record.isNull("missedScheduleReason")
                                && record.getJSONObject("station").getInt("stationId") == request.getInt("stationId")
                                && record.getJSONObject("route").getInt("routeId") == request.getInt(key)) {
                            departures++;
                            passengers += record.getInt("noOfPassenger");
                        }
                    }
                    total += passengers;
                    html.append("<b>").append(route == null ? "" : route.getString("routeNo") + " " + route.getString("routeName"))
                            .append("</b><br />班次: ").append(departures).append("<br />乘客: ").append(passengers).append("<br />");
                }
                return html.append("<b>合共乘客: ").append(total).append("</b>").toString();
            }
            case "getSuggestionOfDriverNameAndLicensePlate": {
                JSONObject latest = null;
                List<JSONObject> sent = store.where(key, "standardDepartureId", request.getInt("standardDepartureId"));
                for (JSONObject record : sent) {
                    if (!record.isNull("driver") && record.getString("time").substring(0, 10).compareTo(request.getString("date")) <= 0
                            && (latest == null || record.getString("time").compareTo(latest.getString("time")) > 0)) {
                        latest = record;
                    }
                }
                return new JSONObject().put("driverName", latest == null ? "" : latest.getJSONObject("driver").getString("name"))
                        .put("licensePlate", latest == null ? "" : latest.getJSONObject("bus").getString("licensePlate"));
            }
            default:
                return super.handle(action, request, caller);
        }
    }
}
