/*
 * Drives the bus schedule list and detail screens against the stub server. The tests cover
 * switching schedule group and day, saving a new plate for a coach, and the list meeting a stored
 * row without a plate. Each expected row is the text of the ROW views joined by spaces, so a coach
 * with no plate reads as "B2 ".
 */
package com.selretix.app.DrivingRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;

public class BusScheduleTest extends StandInTestCase {
    /**
     * Coach number, then licence plate, the order each expected row string follows.
     */
    private static final int[] ROW = {R.id.tv_coachNo, R.id.tv_licensePlate};

    @Test
    public void aGroupsDayListOtherGroupsAndDays() {
        BusScheduleActivity list = openFromDrawer(login("R001"), R.id.action_bus_schedule);
        assertEquals(asList("N1 AB1234", "N2 CD5678"), rows(list, ROW));
        click(list, R.id.btn_scheduleGroup);
        pickItem(1);
        assertEquals(asList("B1 EF9012", "B2 "), rows(list, ROW));
        // Taken before the click, so the expected label and table key name the day the list moves
        // to.
        LocalDate day = LocalDate.now().minusDays(1);
        click(list, R.id.btn_date_previous);
        assertEquals(shownDate(day), text(list, R.id.btn_date));
        assertEquals(asList("B1 EF9012", "B2 "), rows(list, ROW));
        // The stub server keeps one busSchedule table per day, keyed by that day, and the previous
        // day's table must hold rows.
        assertTrue(StubServer.store.table("busSchedule " + day).size() > 0);
    }

    @Test
    public void assignABusToACoach() throws Exception {
        BusScheduleActivity list = openFromDrawer(login("O001"), R.id.action_bus_schedule);
        BusScheduleDetailActivity detail = openRow(list, 1);
        assertEquals(LocalDate.now() + " NLB N2 CD5678", text(detail, R.id.tv_date) + " " + text(detail, R.id.tv_scheduleGroup) + " "
                + text(detail, R.id.tv_coachNo) + " " + text(detail, R.id.et_licensePlate));
        type(detail, R.id.et_licensePlate, "GH3456");
        saveWithScheduleReminder(detail);
        backTo(list);
        assertEquals(asList("N1 AB1234", "N2 GH3456"), rows(list, ROW));
    }

    @Test
    public void aRowWithoutItsPlateLeavesTheListInStepWithItsAdapter() throws Exception {
        BusScheduleActivity list = openFromDrawer(login("R001"), R.id.action_bus_schedule);
        // Key -1 puts a row with a schedule group and coach number but no licensePlate into
        // today's table before the list is shown again.
        StubServer.store.table("busSchedule " + LocalDate.now()).put(-1, new JSONObject().put("scheduleGroup", "NLB").put("coachNo", "N0"));
        backTo(list);
        assertListInStep(list);
    }
}
