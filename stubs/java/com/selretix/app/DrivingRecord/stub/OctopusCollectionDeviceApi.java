package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** octopusCollectionDevice.php: the devices that collect the Octopus machines' transactions. */
public class OctopusCollectionDeviceApi implements Api {
    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        return action.equals("list") ? new JSONObject().put("octopusCollectionDevices", StubServer.store.seed("octopusCollectionDevices")) : null;
    }
}
