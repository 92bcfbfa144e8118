package com.selretix.app.DrivingRecord.stub;

import org.json.JSONObject;

import java.util.Base64;

/**
 * lostAndFoundRecord.php: lost property found on the buses or reported lost, listed by the day it
 * was found (or reported lost). A save may carry a photo as Base64 (JPEG); its bytes are kept
 * beside the record and getPhoto answers them. getPhoto is called without a session.
 */
public class LostAndFoundRecordApi extends RecordApi {
    /** The table of photos, by record id: {"photo": bytes}. */
    static final String PHOTOS = "lostAndFoundRecordPhotos";

    public LostAndFoundRecordApi() {
        super("lostAndFoundRecord", "foundTime");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        JSONObject old = request.has("id") ? store.table(key).get(request.getInt("id")) : null;
        JSONObject route = store.find("routes", "routeId", request.getInt("routeId"));
        JSONObject record = new JSONObject()
                .put("recordNo", old != null ? old.getString("recordNo") : String.format("LF%05d", store.table(key).size() + 1))
                .put("route", route == null ? JSONObject.NULL : RouteApi.ref(route));
        String[] fields = {"status", "lostTime", "foundTime", "propertyCategory", "propertyDescription",
                "additionalInformation", "contactPersonName", "contactPersonPhoneNo", "retrievedTime",
                "retrieveStationId", "retrieverName", "retrieverIdentityDocumentNo", "retrieverPhoneNo", "remark"};
        for (String field : fields) {
            record.put(field, request.has(field) ? request.get(field) : JSONObject.NULL);
        }
        return record;
    }

    @Override
    protected boolean listed(JSONObject record, JSONObject request, JSONObject caller) throws Exception {
        String time = record.isNull("foundTime") ? record.optString("lostTime") : record.getString("foundTime");
        return time.startsWith(request.optString("date"));
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        if (action.equals("getPhoto")) {
            JSONObject photo = store.table(PHOTOS).get(request.getInt("id"));
            return photo == null ? null : photo.get("photo");
        }
        Object answer = super.handle(action, request, caller);
        if (action.equals("save") && request.has("photo")) {
            byte[] bytes = Base64.getMimeDecoder().decode(request.getString("photo"));
            store.table(PHOTOS).put(((JSONObject) answer).getInt("id"), new JSONObject().put("photo", bytes));
        }
        return answer;
    }
}
