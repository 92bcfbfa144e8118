package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * timeTable.php: a station and route's scheduled departures of a day, made from the seed's daily
 * timetables (departure id = the timetable's id + the time's index), each with the station record
 * sent against it, and the day's records sent without one; the route and variant of a departure.
 */
public class TimeTableApi implements Api {
    /** The timetable that holds a departure id, or null. */
    static JSONObject timetable(int departureId) throws Exception {
        JSONArray all = StubServer.store.seed("timetables");
        for (int i = 0; i < all.length(); i++) {
            JSONObject timetable = all.getJSONObject(i);
            int index = departureId - timetable.getInt("id");
            if (index >= 0 && index < timetable.getJSONArray("times").length()) {
                return timetable;
            }
        }
        return null;
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        Store store = StubServer.store;
        switch (action) {
            case "list": {
                String date = request.getString("date");
                List<JSONObject> records = new ArrayList<>();
                for (JSONObject record : store.table("stationRecord").values()) {
                    if (record.getString("time").startsWith(date)
                            && record.getJSONObject("station").getInt("stationId") == request.getInt("stationId")
                            && record.getJSONObject("route").getInt("routeId") == request.getInt("routeId")) {
                        records.add(record);
                    }
                }
                List<JSONObject> rows = new ArrayList<>();
                JSONArray all = store.seed("timetables");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject timetable = all.getJSONObject(i);
                    if (timetable.getInt("stationId") != request.getInt("stationId") || timetable.getInt("routeId") != request.getInt("routeId")) {
                        continue;
                    }
                    JSONArray times = timetable.getJSONArray("times");
                    for (int j = 0; j < times.length(); j++) {
                        int id = timetable.getInt("id") + j;
                        Object sent = JSONObject.NULL;
                        for (JSONObject record : records) {
                            if (record.getInt("standardDepartureId") == id) {
                                sent = record;
                                records.remove(record);
                                break;
                            }
                        }
                        rows.add(new JSONObject().put("standardDeparture", new JSONObject().put("id", id)
                                .put("time", date + " " + times.getString(j) + ":00")).put("stationRecord", sent));
                    }
                }
                for (JSONObject record : records) {
                    rows.add(new JSONObject().put("standardDeparture", JSONObject.NULL).put("stationRecord", record));
                }
                rows.sort((a, b) -> time(a).compareTo(time(b)));
                return new JSONObject().put("timeTable", new JSONArray(rows));
            }
            case "getRoute": {
                JSONObject timetable = timetable(request.getInt("standardDepartureId"));
                if (timetable == null) {
                    return Store.fail("No such departure");
                }
                JSONObject route = store.find("routes", "routeId", timetable.getInt("routeId"));
                return new JSONObject().put("route", RouteApi.ref(route).put("routeVariant", timetable.getInt("routeVariant")));
            }
            default:
                return null;
        }
    }

    /** A row's time: its scheduled one, or its record's for a row without a schedule. */
    private static String time(JSONObject row) {
        JSONObject departure = row.optJSONObject("standardDeparture");
        return departure != null ? departure.optString("time") : row.optJSONObject("stationRecord").optString("time");
    }
}
