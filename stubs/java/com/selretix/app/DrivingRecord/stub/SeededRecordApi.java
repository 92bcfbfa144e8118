package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;

/**
 * A RecordApi whose table starts with the seed's records under the table's name. A seed record
 * gives its times as "HH:mm:ss" and is dated "daysAgo" days before today.
 */
public abstract class SeededRecordApi extends RecordApi {
    protected SeededRecordApi(String key, String timeField) {
        super(key, timeField);
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        seedTable();
        return super.handle(action, request, caller);
    }

    /** Puts the seed's records that the table lacks into it. */
    protected void seedTable() throws Exception {
        JSONArray seeds = store.seed(key + "s");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject record = new JSONObject(seeds.getJSONObject(i).toString());
            String date = LocalDate.now().minusDays(record.optInt("daysAgo")).toString();
            record.remove("daysAgo");
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String field = keys.next();
                if (record.optString(field).matches("\\d\\d:\\d\\d:\\d\\d")) {
                    record.put(field, date + " " + record.getString(field));
                }
            }
            store.table(key).putIfAbsent(record.getInt("id"), record);
        }
    }
}
