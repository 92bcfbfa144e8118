package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;

/**
 * A driver's records (travel, check-in, refuel, vehicle mileage). After each reload of the seed,
 * the first call fills the table from the seed array <key>s: save requests with their "owner" and
 * a "day" (0 today, -1 yesterday) whose "HH:mm:ss" times are placed on that day.
 */
public abstract class DriverRecordApi extends RecordApi {
    private JSONObject seeded;

    protected DriverRecordApi(String key, String timeField) {
        super(key, timeField);
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        if (seeded != store.seed) {
            seeded = store.seed;
            JSONArray templates = store.seed(key + "s");
            for (int i = 0; i < templates.length(); i++) {
                JSONObject template = new JSONObject(templates.getJSONObject(i).toString());
                String day = LocalDate.now().plusDays(template.optInt("day")).toString();
                for (Iterator<String> keys = template.keys(); keys.hasNext(); ) {
                    String field = keys.next();
                    if (template.optString(field).matches("\\d\\d:\\d\\d:\\d\\d")) {
                        template.put(field, day + " " + template.getString(field));
                    }
                }
                JSONObject record = record(template, store.staff(template.getString("owner")));
                store.save(key, new JSONObject(), record.put("owner", template.getString("owner")));
            }
        }
        return super.handle(action, request, caller);
    }

    /** The bus of a save request's licensePlate, as get returns it. */
    protected static JSONObject bus(JSONObject request) throws Exception {
        return new JSONObject().put("licensePlate", request.getString("licensePlate"));
    }
}
