package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

/**
 * One PHP endpoint of the stand-in server. The answer is a JSONObject, a String (sent as HTML)
 * or a byte[] (sent as an image). The caller is the logged-in staff's seed record, or null for
 * the calls that need no session.
 */
public interface Api {
    Object handle(String action, JSONObject request, JSONObject caller) throws Exception;
}
