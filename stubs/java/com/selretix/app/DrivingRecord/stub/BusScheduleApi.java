package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.TreeMap;

/**
 * busSchedule.php: which bus each coach of a schedule group runs on a day (list of one group, get,
 * save). A day's assignments are made from the seed's busSchedules on its first request and then kept.
 */
public class BusScheduleApi implements Api {
    /** The day's bus schedules. */
    static TreeMap<Integer, JSONObject> day(String date) throws Exception {
        TreeMap<Integer, JSONObject> day = StubServer.store.table("busSchedule " + date);
        if (day.isEmpty()) {
            JSONArray templates = StubServer.store.seed("busSchedules");
            for (int i = 0; i < templates.length(); i++) {
                day.put(i, new JSONObject(templates.getJSONObject(i).toString()).put("date", date));
            }
        }
        return day;
    }

    /** The day's bus schedule of the group's coach, or null. */
    static JSONObject find(String date, String scheduleGroup, String coachNo) throws Exception {
        for (JSONObject schedule : day(date).values()) {
            if (schedule.getString("scheduleGroup").equals(scheduleGroup) && schedule.getString("coachNo").equals(coachNo)) {
                return schedule;
            }
        }
        return null;
    }

    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        String date = request.getString("date");
        switch (action) {
            case "list": {
                JSONArray schedules = new JSONArray();
                for (JSONObject schedule : day(date).values()) {
                    if (schedule.getString("scheduleGroup").equals(request.getString("scheduleGroup"))) {
                        schedules.put(schedule);
                    }
                }
                return new JSONObject().put("busSchedules", schedules);
            }
            case "get":
                return new JSONObject().put("busSchedule", find(date, request.getString("scheduleGroup"), request.getString("coachNo")));
            case "save": {
                JSONObject schedule = find(date, request.getString("scheduleGroup"), request.getString("coachNo"));
                String licensePlate = request.getString("licensePlate");
                if (schedule == null || !licensePlate.isEmpty() && StubServer.store.find("buses", "licensePlate", licensePlate) == null) {
                    return Store.fail("No such coach or bus.");
                }
                schedule.put("licensePlate", licensePlate);
                return Store.ok();
            }
            default:
                return null;
        }
    }
}
