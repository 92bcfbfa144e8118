package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.TreeMap;

/**
 * runningAttendantSchedule.php: the running attendant schedules of a day (list, get, save of the
 * attendant). A day's schedules are made from the seed's attendantSchedules on its first request
 * and then kept; a template's onDuty/offDuty stand in for its attendant's clock records.
 */
public class RunningAttendantScheduleApi implements Api {
    /** The day's running attendant schedules by attendant schedule id. */
    static TreeMap<Integer, JSONObject> day(String date) throws Exception {
        Store store = StubServer.store;
        TreeMap<Integer, JSONObject> day = store.table("runningAttendantSchedule " + date);
        if (day.isEmpty()) {
            JSONArray templates = store.seed("attendantSchedules");
            for (int i = 0; i < templates.length(); i++) {
                JSONObject template = templates.getJSONObject(i);
                day.put(template.getInt("id"), new JSONObject().put("date", date)
                        .put("attendantSchedule", new JSONObject().put("id", template.getInt("id"))
                                .put("attendantScheduleGroup", template.getString("attendantScheduleGroup"))
                                .put("attendantScheduleNo", template.getString("attendantScheduleNo"))
                                .put("attendantScheduleName", template.getString("attendantScheduleName")))
                        .put("attendant", store.staffRef(template.optString("attendant")))
                        .put("onDuty", DriverScheduleApi.clock(template, "onDuty"))
                        .put("offDuty", DriverScheduleApi.clock(template, "offDuty")));
            }
        }
        return day;
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        switch (action) {
            case "list":
                return new JSONObject().put("runningAttendantSchedules", new JSONArray(day(request.getString("date")).values()));
            case "get":
                return new JSONObject().put("runningAttendantSchedule", day(request.getString("date")).get(request.getInt("attendantScheduleId")));
            case "save": {
                JSONObject schedule = day(request.getString("date")).get(request.getInt("attendantScheduleId"));
                if (schedule == null || !DriverScheduleApi.assign(schedule, "attendant", request.getString("staffNo"))) {
                    return Store.fail("No such schedule or attendant.");
                }
                return Store.ok();
            }
            default:
                return null;
        }
    }
}
