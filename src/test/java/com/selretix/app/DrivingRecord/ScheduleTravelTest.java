package com.selretix.app.DrivingRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;

import org.junit.Test;

public class ScheduleTravelTest extends StandInTestCase {
    @Test
    public void generateAGroupsTripsOfADayThenListThemAndOpenOne() {
        ScheduleTravelGenerateActivity generate = openFromDrawer(login("A001"), R.id.action_schedule_travel_generate);
        select(generate, R.id.spinner_scheduleGroup, 1);
        LocalDate day = LocalDate.now().plusDays(1);
        pickDate(generate, R.id.et_date, day);
        // Each run must answer with the "完成" dialog; running twice checks that a repeat for the
        // same group and day adds no trips.
        for (int i = 0; i < 2; i++) {
            click(generate, R.id.btn_generate);
            assertEquals(generate.getString(R.string.schedule_travel_generate), dialogTitle());
            assertEquals("完成", dialogMessage());
        }
        assertEquals(3, StubServer.store.table("scheduleTravel").size());

        ScheduleTravelActivity list = openFromDrawer(generate, R.id.action_schedule_travel);
        // The list opens on today, which has no generated trips; next moves it to the generated
        // day.
        assertEquals(0, rowCount(list));
        click(list, R.id.btn_date_next);
        // The 11:00 trip has no plate or driver, so its last two joined fields leave two trailing
        // spaces.
        assertEquals(asList(day + " 07:15 2 市中心 - 大學 EF9012 D002\n李志明", day + " 11:00 2 市中心 - 大學  ",
                day + " 12:15 2 市中心 - 大學 EF9012 D002\n李志明"),
                rows(list, R.id.tv_departureTime, R.id.tv_routeNo, R.id.tv_routeName, R.id.tv_licensePlate, R.id.tv_driver));

        // Row 2 is the 12:15 trip, which the detail marks as the last departure.
        Activity detail = openRow(list, 2);
        int[] fields = {R.id.tv_departureDate, R.id.tv_isStandardRoute, R.id.tv_route, R.id.tv_routeVariant, R.id.tv_timeTableDepartureTime,
                R.id.tv_departureTime, R.id.tv_lastDeparture, R.id.tv_licensePlate, R.id.tv_driver};
        StringBuilder shown = new StringBuilder();
        for (int field : fields) {
            shown.append(text(detail, field)).append('|');
        }
        assertEquals(day + "|是|2 市中心 - 大學|1 全程|12:15|12:15|是|EF9012|D002\n李志明|", shown.toString());
    }

    @Test
    public void createOpensTheGenerateScreenOnTheListsDay() {
        ScheduleTravelActivity list = openFromDrawer(login("A001"), R.id.action_schedule_travel);
        click(list, R.id.btn_date_next);
        ScheduleTravelGenerateActivity generate = openFromMenu(list, R.id.action_create);
        // shownDate(1) is tomorrow, the day that next moved the list to, not today.
        assertEquals(shownDate(1), text(generate, R.id.et_date));
    }
}
