package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;

import org.junit.Test;

public class ScheduleTravelTest extends ListScreenTestCase {
    @Test
    public void generateAGroupsTripsOfADayThenListThemAndOpenOne() {
        ScheduleTravelGenerateActivity generate = drawer(login("A001"), R.id.action_schedule_travel_generate);
        ((Spinner) generate.findViewById(R.id.spinner_scheduleGroup)).setSelection(1);
        LocalDate day = LocalDate.now().plusDays(1);
        click(generate, R.id.et_date);
        pickDate(day);
        for (int i = 0; i < 2; i++) {
            click(generate, R.id.btn_generate);
            assertEquals(generate.getString(R.string.schedule_travel_generate), shadowOf(dialog()).getTitle().toString());
            assertEquals("完成", dialogMessage());
        }
        assertEquals(3, StubServer.store.table("scheduleTravel").size());

        ScheduleTravelActivity list = drawer(generate, R.id.action_schedule_travel);
        assertEquals(0, rows(list));
        click(list, R.id.btn_date_next);
        assertRows(list, day + " 07:15 2 市中心 - 大學 EF9012 D002\n李志明", day + " 11:00 2 市中心 - 大學  ", day + " 12:15 2 市中心 - 大學 EF9012 D002\n李志明");

        clickRow(list, 2);
        Activity detail = start(nextStarted());
        int[] fields = {R.id.tv_departureDate, R.id.tv_isStandardRoute, R.id.tv_route, R.id.tv_routeVariant, R.id.tv_timeTableDepartureTime,
                R.id.tv_departureTime, R.id.tv_lastDeparture, R.id.tv_licensePlate, R.id.tv_driver};
        StringBuilder shown = new StringBuilder();
        for (int field : fields) {
            shown.append(text(detail, field)).append('|');
        }
        assertEquals(day + "|是|2 市中心 - 大學|1 全程|12:15|12:15|是|EF9012|D002\n李志明|", shown.toString());
    }

    private static void assertRows(Activity list, String... rows) {
        assertEquals(rows.length, rows(list));
        for (int i = 0; i < rows.length; i++) {
            int[] fields = {R.id.tv_departureTime, R.id.tv_routeNo, R.id.tv_routeName, R.id.tv_licensePlate, R.id.tv_driver};
            StringBuilder row = new StringBuilder();
            for (int field : fields) {
                row.append(row.length() == 0 ? "" : " ").append(text(row(list, i), field));
            }
            assertEquals(rows[i], row.toString());
        }
    }
}
