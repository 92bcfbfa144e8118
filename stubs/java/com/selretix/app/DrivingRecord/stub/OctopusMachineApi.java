package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/** octopusMachine.php: the Octopus machines on the buses. */
public class OctopusMachineApi implements Api {
    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        return action.equals("list") ? new JSONObject().put("octopusMachines", StubServer.store.seed("octopusMachines")) : null;
    }
}
