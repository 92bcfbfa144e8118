package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** cashBox.php: the company's cash boxes. */
public class CashBoxApi implements Api {
    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        return action.equals("list") ? new JSONObject().put("cashBoxes", StubServer.store.seed("cashBoxes")) : null;
    }
}
