package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;

/**
 * An endpoint of saved records: list (of a day), get, save (insert, or update when an id is sent)
 * and delete. A record keeps the staff number of whoever first saved it as "owner"; a driver's
 * lists show only his own records. After each reload of the seed, the table starts with the seed
 * array <key>s: save requests with their "owner", an optional "id", and a "day" (0 today, -1
 * yesterday) on which their "HH:mm:ss" times are placed.
 */
public abstract class RecordApi implements Api {
    protected final Store store = StubServer.store;
    /** The record's key in get answers; with an s, the list's key and the table's name. */
    protected final String key;
    /** The record's time field whose date a list request names. */
    protected final String timeField;

    private JSONObject seeded;

    protected RecordApi(String key, String timeField) {
        this.key = key;
        this.timeField = timeField;
    }

    /** Fills the table from the seed, once after each reload of the seed. */
    protected void seedTable() throws Exception {
        if (seeded == store.seed) {
            return;
        }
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
            store.save(key, template, record.put("owner", template.getString("owner")));
        }
    }

    /** The bus of a save request's licensePlate, as get returns it. */
    protected static JSONObject bus(JSONObject request) throws Exception {
        return new JSONObject().put("licensePlate", request.getString("licensePlate"));
    }

    /** The record to keep, built from a save request's flat keys in the nested shape that get returns. */
    protected abstract JSONObject record(JSONObject request, JSONObject caller) throws Exception;

    /** Why a save is refused, or null. */
    protected String refused(JSONObject request) throws Exception {
        return null;
    }

    /** Whether a kept record belongs in the answer to a list request. */
    protected boolean listed(JSONObject record, JSONObject request, JSONObject caller) throws Exception {
        return record.optString(timeField).startsWith(request.optString("date"))
                && (!caller.getString("role").equals("DRIVER") || record.optString("owner").equals(caller.getString("staffNo")));
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        seedTable();
        switch (action) {
            case "list": {
                JSONArray records = new JSONArray();
                for (JSONObject record : store.table(key).values()) {
                    if (listed(record, request, caller)) {
                        records.put(record);
                    }
                }
                return new JSONObject().put(key + "s", records);
            }
            case "get":
                return new JSONObject().put(key, store.table(key).getOrDefault(request.getInt("id"), null));
            case "save": {
                String refusal = refused(request);
                if (refusal != null) {
                    return Store.fail(refusal);
                }
                JSONObject record = record(request, caller);
                JSONObject old = request.has("id") ? store.table(key).get(request.getInt("id")) : null;
                record.put("owner", old != null ? old.getString("owner") : caller.getString("staffNo"));
                return Store.ok().put("id", store.save(key, request, record));
            }
            case "delete":
                store.table(key).remove(request.getInt("id"));
                return Store.ok();
            default:
                return null;
        }
    }
}
