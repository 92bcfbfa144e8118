package com.selretix.app.DrivingRecord.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/**
 * staffDuty.php: the logged-in staff's duties of the request date's month, made from his weekly
 * pattern of duty codes (Sunday first) and the public holidays by month-day. A field that a duty
 * template lacks is left out of its days.
 */
public class StaffDutyApi implements Api {
    @Override
    public Object handle(String action, JSONObject request, JSONObject caller) throws Exception {
        if (!action.equals("list")) {
            return null;
        }
        Store store = StubServer.store;
        JSONArray duties = new JSONArray();
        JSONObject pattern = store.find("staffDutyWeeks", "staffNo", caller.getString("staffNo"));
        LocalDate first = LocalDate.parse(request.getString("date")).withDayOfMonth(1);
        for (LocalDate day = first; pattern != null && day.getMonth() == first.getMonth(); day = day.plusDays(1)) {
            JSONObject duty = store.find("dutyTemplates", "code", pattern.getJSONArray("week").getString(day.getDayOfWeek().getValue() % 7));
            boolean holiday = store.seed("publicHolidays").toString().contains("\"" + day.toString().substring(5) + "\"");
            duties.put(new JSONObject().put("date", day.toString()).put("publicHoliday", holiday ? 1 : 0)
                    .put("duty", duty.opt("duty")).put("duty2", duty.opt("duty2")).put("dutyDetail", duty.opt("dutyDetail")));
        }
        return new JSONObject().put("duties", duties);
    }
}
