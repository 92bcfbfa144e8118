package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The stand-in's data: the seed file as read, and the records that the app saves, by id. */
public class Store {
    public static final String SEED_FILE = "stubs/seed.json";

    public JSONObject seed;
    private final Map<String, TreeMap<Integer, JSONObject>> tables = new HashMap<>();
    private int nextId = 1;

    public Store() {
        reset();
    }

    /** Forgets every saved record and reads the seed file again. */
    public synchronized void reset() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SEED_FILE, e);
        }
        tables.clear();
        nextId = 1;
    }

    public JSONArray seed(String key) {
        return seed.optJSONArray(key) == null ? new JSONArray() : seed.optJSONArray(key);
    }

    /** The seed item of the array key whose field equals value, or null. */
    public JSONObject find(String key, String field, Object value) {
        JSONArray items = seed(key);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && String.valueOf(value).equals(item.optString(field))) {
                return item;
            }
        }
        return null;
    }

    public JSONObject staff(String staffNo) {
        return find("staff", "staffNo", staffNo);
    }

    /** The saved records of one entity, by id. */
    public synchronized TreeMap<Integer, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new TreeMap<>());
    }

    /** Keeps a record under the request's id, or under a new id when it has none; returns the id. */
    public synchronized int save(String table, JSONObject request, JSONObject record) throws JSONException {
        int id = request.has("id") ? request.getInt("id") : nextId++;
        record.put("id", id);
        table(table).put(id, record);
        return id;
    }

    /** The saved records of one entity whose field equals value. */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : table(table).values()) {
            if (value == null || String.valueOf(value).equals(record.optString(field))) {
                found.add(record);
            }
        }
        return found;
    }

    /** The public fields of a staff: {"staffNo", "name"}, or JSON null for an unknown number. */
    public Object staffRef(String staffNo) throws JSONException {
        JSONObject staff = staff(staffNo);
        if (staff == null) {
            return JSONObject.NULL;
        }
        return new JSONObject().put("staffNo", staff.getString("staffNo")).put("name", staff.getString("name"));
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", 0);
    }

    /** The answer that the app shows as an error dialog with errorMessage. */
    public static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("error", -1).put("errorMessage", message);
    }
}
