package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

/**
 * scheduleTravel.php: the scheduled trips. generate makes a group's trips of a day from the trips
 * of its schedule templates, with the day's driver (driver schedule) and bus (bus schedule of the
 * template's coach), replacing the ones made before; list (of a day, by departure time) and get.
 */
public class ScheduleTravelApi implements Api {
    private static final String TABLE = "scheduleTravel";

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        Store store = StubServer.store;
        switch (action) {
            case "generate": {
                String date = request.getString("date");
                String group = request.getString("scheduleGroup");
                store.table(TABLE).values().removeIf(trip -> trip.optString("departureDate").equals(date)
                        && trip.optString("scheduleGroup").equals(group));
                JSONArray templates = store.seed("schedules");
                for (int i = 0; i < templates.length(); i++) {
                    JSONObject template = templates.getJSONObject(i);
                    if (!template.getString("scheduleGroup").equals(group)) {
                        continue;
                    }
                    JSONObject schedule = DriverScheduleApi.day(date).get(template.getInt("id"));
                    JSONObject bus = BusScheduleApi.find(date, group, template.getString("coachNo"));
                    JSONArray trips = template.getJSONArray("trips");
                    for (int j = 0; j < trips.length(); j++) {
                        JSONObject trip = trips.getJSONObject(j);
                        JSONObject route = store.find("routes", "routeId", trip.getInt("routeId"));
                        String variantName = "";
                        JSONArray variants = route.getJSONArray("routeVariants");
                        for (int k = 0; k < variants.length(); k++) {
                            if (variants.getJSONObject(k).getInt("routeVariant") == trip.getInt("routeVariant")) {
                                variantName = variants.getJSONObject(k).getString("variantName");
                            }
                        }
                        store.save(TABLE, new JSONObject(), new JSONObject().put("departureDate", date).put("scheduleGroup", group)
                                .put("routeId", route.getInt("routeId")).put("routeNo", route.getString("routeNo"))
                                .put("routeName", route.getString("routeName")).put("routeVariant", trip.getInt("routeVariant"))
                                .put("variantName", variantName).put("timeTableId", JSONObject.NULL)
                                .put("timeTableDepartureTime", trip.getString("departureTime"))
                                .put("departureTime", trip.getString("departureTime"))
                                .put("lastDeparture", trip.optInt("lastDeparture"))
                                .put("licensePlate", bus == null ? "" : bus.getString("licensePlate"))
                                .put("driver", schedule.get("driver")));
                    }
                }
                return Store.ok();
            }
            case "list": {
                List<JSONObject> trips = store.where(TABLE, "departureDate", request.getString("date"));
                trips.sort(Comparator.comparing(trip -> trip.optString("departureTime")));
                return new JSONObject().put("scheduleTravels", new JSONArray(trips));
            }
            case "get":
                return new JSONObject().put("scheduleTravel", store.table(TABLE).get(request.getInt("id")));
            default:
                return null;
        }
    }
}
