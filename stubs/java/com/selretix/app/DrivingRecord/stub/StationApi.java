package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/** station.php: the stations, and the routes that call at one. */
public class StationApi implements Api {
    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        Store store = StubServer.store;
        switch (action) {
            case "list":
                return new JSONObject().put("stations", store.seed("stations"));
            case "getRoutes": {
                JSONArray routes = new JSONArray();
                JSONArray all = store.seed("routes");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject route = all.getJSONObject(i);
                    JSONArray stations = route.getJSONArray("stations");
                    for (int j = 0; j < stations.length(); j++) {
                        if (stations.getInt(j) == request.getInt("stationId")) {
                            routes.put(RouteApi.ref(route));
                        }
                    }
                }
                return new JSONObject().put("routes", routes);
            }
            default:
                return null;
        }
    }
}
