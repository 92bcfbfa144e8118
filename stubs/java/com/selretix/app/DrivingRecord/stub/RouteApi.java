package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/** route.php: the routes, and the variants of one. */
public class RouteApi implements Api {
    /** A route as the app reads it: routeId, routeNo and routeName. */
    static JSONObject ref(JSONObject route) throws Exception {
        return new JSONObject().put("routeId", route.getInt("routeId")).put("routeNo", route.getString("routeNo"))
                .put("routeName", route.getString("routeName"));
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        Store store = StubServer.store;
        switch (action) {
            case "list": {
                JSONArray routes = new JSONArray();
                JSONArray all = store.seed("routes");
                for (int i = 0; i < all.length(); i++) {
                    routes.put(ref(all.getJSONObject(i)));
                }
                return new JSONObject().put("routes", routes);
            }
            case "getRouteVariants": {
                JSONObject route = store.find("routes", "routeId", request.getInt("routeId"));
                return new JSONObject().put("routeVariants", route == null ? new JSONArray() : route.getJSONArray("routeVariants"));
            }
            default:
                return null;
        }
    }
}
