package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * holidayApplication.php: the caller's holiday applications. list (those starting in the month of
 * the request date), get, save and delete of one application; save2 replaces the caller's "H"
 * applications of a month with one single-day application per day sent.
 */
public class HolidayApplicationApi extends RecordApi {
    public HolidayApplicationApi() {
        super("holidayApplication", "startDate");
    }

    @Override
    protected JSONObject record(JSONObject request, JSONObject caller) throws Exception {
        return new JSONObject().put("staff", store.staffRef(caller.getString("staffNo")))
                .put("holidayType", request.getString("holidayType")).put("startDate", request.getString("startDate"))
                .put("endDate", request.getString("endDate")).put("remark", request.optString("remark"));
    }

    @Override
    protected boolean listed(JSONObject record, JSONObject request, JSONObject caller) throws Exception {
        return record.getString("startDate").startsWith(request.getString("date").substring(0, 7))
                && record.getString("owner").equals(caller.getString("staffNo"));
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        if (!action.equals("save2")) {
            return super.handle(action, request, caller);
        }
        String month = request.getString("date").substring(0, 7);
        String staffNo = caller.getString("staffNo");
        store.table(key).values().removeIf(record -> record.optString("owner").equals(staffNo)
                && record.optString("holidayType").equals("H") && record.optString("startDate").startsWith(month));
        JSONArray holidays = request.getJSONArray("holidays");
        for (int i = 0; i < holidays.length(); i++) {
            JSONObject holiday = holidays.getJSONObject(i);
            if (holiday.getString("date").startsWith(month)) {
                JSONObject day = new JSONObject().put("holidayType", request.getString("holidayType"))
                        .put("startDate", holiday.getString("date")).put("endDate", holiday.getString("date"))
                        .put("remark", holiday.optString("remark"));
                store.save(key, new JSONObject(), record(day, caller).put("owner", staffNo));
            }
        }
        return Store.ok();
    }
}
