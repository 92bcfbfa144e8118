package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/**
 * app.php: the launch check. The mode comes from the app's versionCode against the data's latest
 * and lowest supported versions: -3 forces an update, -2 offers one; a critical message (-1) stops
 * the app, any other message is shown before the login.
 */
public class AppApi implements Api {
    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        if (!action.equals("launch")) {
            return null;
        }
        JSONObject app = StubServer.store.seed.getJSONObject("app");
        int versionCode = request.getInt("versionCode");
        String message = app.optString("message");
        int mode = 0;
        if (app.optBoolean("critical") && !message.isEmpty()) {
            mode = -1;
        } else if (versionCode < app.getInt("lowestVersionCode")) {
            mode = -3;
        } else if (versionCode < app.getInt("latestVersionCode")) {
            mode = -2;
        }
        return new JSONObject().put("mode", mode).put("title", app.optString("title")).put("message", message);
    }
}
