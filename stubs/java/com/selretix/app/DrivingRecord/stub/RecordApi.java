package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An endpoint of saved records: list (of a day), get, save (insert, or update when an id is sent)
 * and delete. A record keeps the staff number of whoever first saved it as "owner"; a driver's
 * lists show only his own records.
 */
public abstract class RecordApi implements Api {
    protected final Store store = StubServer.store;
    /** The record's key in get answers; with an s, the list's key and the table's name. */
    protected final String key;
    /** The record's time field whose date a list request names. */
    protected final String timeField;

    protected RecordApi(String key, String timeField) {
        this.key = key;
        this.timeField = timeField;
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
