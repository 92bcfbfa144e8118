package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * cashBoxRecord.php: which cash box is on which bus, from when until when, and the amount found in
 * it. Besides get and save: the overview of every cash box (state "U" with the plate while it is
 * on a bus, else the state that the seed gives it) or of every bus (its cash box and since when),
 * and the records of one cash box or one bus.
 */
public class CashBoxRecordApi extends RecordApi {
    public CashBoxRecordApi() {
        super("cashBoxRecord", "startTime");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("cashBox", new JSONObject().put("cashBoxNo", request.getString("cashBoxNo")))
                .put("bus", new JSONObject().put("licensePlate", request.getString("licensePlate")))
                .put("startTime", request.getString("startTime"))
                .put("endTime", request.has("endTime") ? request.get("endTime") : JSONObject.NULL)
                .put("amount", request.has("amount") ? request.get("amount") : JSONObject.NULL)
                .put("remark", request.optString("remark"));
    }

    @Override
    protected String refused(JSONObject request) throws Exception {
        if (store.find("cashBoxes", "cashBoxNo", request.optString("cashBoxNo")) == null) {
            return "No such cash box: " + request.optString("cashBoxNo");
        }
        return store.find("buses", "licensePlate", request.optString("licensePlate")) == null
                ? "No such bus: " + request.optString("licensePlate") : null;
    }

    /** The records of the cash box or the bus that the request names. */
    @Override
    protected boolean listed(JSONObject record, JSONObject request, JSONObject caller) throws Exception {
        return request.has("licensePlate")
                ? record.getJSONObject("bus").getString("licensePlate").equals(request.getString("licensePlate"))
                : record.getJSONObject("cashBox").getString("cashBoxNo").equals(request.optString("cashBoxNo"));
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        if (!action.equals("overview")) {
            return super.handle(action, request, caller);
        }
        seedTable();
        boolean byBus = request.optString("by").equals("bus");
        JSONArray items = store.seed(byBus ? "buses" : "cashBoxes");
        JSONArray overview = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject open = byBus ? open("bus", "licensePlate", item.getString("licensePlate"))
                    : open("cashBox", "cashBoxNo", item.getString("cashBoxNo"));
            if (byBus) {
                overview.put(new JSONObject().put("licensePlate", item.getString("licensePlate")).put("cashBox", open == null ? JSONObject.NULL
                        : new JSONObject().put("cashBoxNo", open.getJSONObject("cashBox").getString("cashBoxNo")).put("startTime", open.getString("startTime"))));
            } else {
                overview.put(new JSONObject().put("cashBoxNo", item.getString("cashBoxNo"))
                        .put("status", open == null ? item.optString("status") : "U")
                        .put("licensePlate", open == null ? "" : open.getJSONObject("bus").getString("licensePlate")));
            }
        }
        return new JSONObject().put(byBus ? "buses" : "cashBoxes", overview);
    }

    /** The latest started record without an end whose object's field has the value, or null. */
    private JSONObject open(String object, String field, String value) throws Exception {
        JSONObject latest = null;
        for (JSONObject record : store.table(key).values()) {
            if (record.isNull("endTime") && record.getJSONObject(object).getString(field).equals(value)
                    && (latest == null || record.getString("startTime").compareTo(latest.getString("startTime")) > 0)) {
                latest = record;
            }
        }
        return latest;
    }
}
