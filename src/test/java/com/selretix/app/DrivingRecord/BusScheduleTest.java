package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class BusScheduleTest extends ListScreenTestCase {
    @Test
    public void aGroupsDayListOtherGroupsAndDays() {
        BusScheduleActivity list = drawer(login("R001"), R.id.action_bus_schedule);
        assertRows(list, "N1 AB1234", "N2 CD5678");
        click(list, R.id.btn_scheduleGroup);
        pickItem(1);
        assertRows(list, "B1 EF9012", "B2 ");
        LocalDate day = LocalDate.now().minusDays(1);
        click(list, R.id.btn_date_previous);
        assertEquals(DateTimeFormatter.ofPattern("yyyy年MM月dd日").format(day), text(list, R.id.btn_date));
        assertRows(list, "B1 EF9012", "B2 ");
        assertTrue(StubServer.store.table("busSchedule " + day).size() > 0);
    }

    @Test
    public void assignABusToACoach() throws Exception {
        BusScheduleActivity list = drawer(login("O001"), R.id.action_bus_schedule);
        clickRow(list, 1);
        BusScheduleDetailActivity detail = start(nextStarted());
        assertEquals(LocalDate.now() + " NLB N2 CD5678", text(detail, R.id.tv_date) + " " + text(detail, R.id.tv_scheduleGroup) + " "
                + text(detail, R.id.tv_coachNo) + " " + text(detail, R.id.et_licensePlate));
        type(detail, R.id.et_licensePlate, "GH3456");
        click(detail, R.id.btn_save);
        assertEquals("請緊記每天要根據字軌產生編定的班次", dialogMessage());
        clickDialog(NEUTRAL);
        assertTrue(detail.isFinishing());
        resume(list);
        assertRows(list, "N1 AB1234", "N2 GH3456");
    }

    private static void assertRows(Activity list, String... rows) {
        assertEquals(rows.length, rows(list));
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], text(row(list, i), R.id.tv_coachNo) + " " + text(row(list, i), R.id.tv_licensePlate));
        }
    }
}
