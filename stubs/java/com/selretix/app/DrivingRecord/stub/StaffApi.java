package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** staff.php: login by password or session, password change, and the staff of one role. */
public class StaffApi implements Api {
    /** The actions that are called without a session: before one exists, and the lost-and-found photo. */
    static final List<String> OPEN_ACTIONS = Arrays.asList("launch", "login", "changePassword", "getPhoto");

    /**
     * The staff whose session token the request carries, or null. The token alone tells the
     * caller: a request's staffNo may name another staff, such as the cleaner of a record.
     */
    static JSONObject caller(JSONObject request) {
        String token = request.optString("sessionToken");
        JSONObject staff = StubServer.store.find("staff", "sessionToken", token);
        return token.isEmpty() ? null : staff;
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        Store store = StubServer.store;
        switch (action) {
            case "login": {
                JSONObject staff = store.staff(request.optString("staffNo"));
                boolean passed = staff != null && (request.has("sessionToken")
                        ? staff == caller(request)
                        : staff.getString("password").equals(request.optString("password")));
                if (!passed) {
                    return new JSONObject().put("error", 1);
                }
                if (staff.optBoolean("mustChangePassword")) {
                    return new JSONObject().put("error", -1).put("staffNo", staff.getString("staffNo"));
                }
                if (!request.has("sessionToken")) {
                    staff.put("sessionToken", UUID.randomUUID().toString());
                }
                return new JSONObject().put("error", 0).put("staffNo", staff.getString("staffNo"))
                        .put("role", staff.getString("role")).put("sessionToken", staff.getString("sessionToken"));
            }
            case "changePassword": {
                JSONObject staff = store.staff(request.optString("staffNo"));
                if (staff == null || !staff.getString("password").equals(request.optString("originalPassword"))) {
                    return new JSONObject().put("error", -1);
                }
                staff.put("password", request.getString("newPassword"));
                staff.put("mustChangePassword", false);
                staff.remove("sessionToken");
                return Store.ok();
            }
            case "list": {
                JSONArray staffs = new JSONArray();
                JSONArray all = store.seed("staff");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject staff = all.getJSONObject(i);
                    if (request.optString("type").equals(staff.getString("role"))) {
                        staffs.put(store.staffRef(staff.getString("staffNo")));
                    }
                }
                return new JSONObject().put("staffs", staffs);
            }
            default:
                return null;
        }
    }
}
