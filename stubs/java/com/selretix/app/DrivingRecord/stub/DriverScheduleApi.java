package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.TreeMap;

/**
 * driverSchedule.php: the driver schedules of a day (list of one group, get, save of the driver and
 * his extra overtime). A day's schedules are made from the seed's schedule templates on its first
 * request and then kept; a template's onDuty/offDuty stand in for its driver's clock records.
 */
public class DriverScheduleApi implements Api {
    /** The day's driver schedules by schedule id. */
    static TreeMap<Integer, JSONObject> day(String date) throws Exception {
        Store store = StubServer.store;
        TreeMap<Integer, JSONObject> day = store.table("driverSchedule " + date);
        if (day.isEmpty()) {
            JSONArray templates = store.seed("schedules");
            for (int i = 0; i < templates.length(); i++) {
                JSONObject template = templates.getJSONObject(i);
                day.put(template.getInt("id"), new JSONObject().put("date", date)
                        .put("schedule", new JSONObject().put("id", template.getInt("id"))
                                .put("scheduleGroup", template.getString("scheduleGroup"))
                                .put("scheduleNo", template.getString("scheduleNo"))
                                .put("scheduleName", template.getString("scheduleName")))
                        .put("driver", store.staffRef(template.optString("driver")))
                        .put("onDuty", clock(template, "onDuty")).put("offDuty", clock(template, "offDuty"))
                        .put("extraOvertime", 0).put("extraOvertimeRemark", ""));
            }
        }
        return day;
    }

    /** A clock record's {"onTime": code} from the template's code, or JSON null for none. */
    static Object clock(JSONObject template, String key) throws Exception {
        return template.isNull(key) ? JSONObject.NULL : new JSONObject().put("onTime", template.getInt(key));
    }

    /**
     * Puts the staff of staffNo ("" for none) under field; a new staff has no clock records yet.
     * False for an unknown staff number.
     */
    static boolean assign(JSONObject record, String field, String staffNo) throws Exception {
        Object staff = staffNo.isEmpty() ? JSONObject.NULL : StubServer.store.staffRef(staffNo);
        if (!staffNo.isEmpty() && staff == JSONObject.NULL) {
            return false;
        }
        if (!staff.toString().equals(record.get(field).toString())) {
            record.put(field, staff).put("onDuty", JSONObject.NULL).put("offDuty", JSONObject.NULL);
        }
        return true;
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        switch (action) {
            case "list": {
                JSONArray schedules = new JSONArray();
                for (JSONObject schedule : day(request.getString("date")).values()) {
                    if (schedule.getJSONObject("schedule").getString("scheduleGroup").equals(request.getString("scheduleGroup"))) {
                        schedules.put(schedule);
                    }
                }
                return new JSONObject().put("driverSchedules", schedules);
            }
            case "get":
                return new JSONObject().put("driverSchedule", day(request.getString("date")).get(request.getInt("scheduleId")));
            case "save": {
                JSONObject schedule = day(request.getString("date")).get(request.getInt("scheduleId"));
                if (schedule == null || !assign(schedule, "driver", request.getString("staffNo"))) {
                    return Store.fail("No such schedule or driver.");
                }
                schedule.put("extraOvertime", request.get("extraOvertime")).put("extraOvertimeRemark", request.optString("extraOvertimeRemark"));
                return Store.ok();
            }
            default:
                return null;
        }
    }
}
