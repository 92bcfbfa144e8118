package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** bus.php: the company's buses. */
public class BusApi implements Api {
    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        return action.equals("list") ? new JSONObject().put("buses", StubServer.store.seed("buses")) : null;
    }
}
