/*
 * Covers D001's check-in list and form: listing a day's entries, creating, editing and deleting
 * one, and a stored row that has a date but no clock time. Each test opens the list from the
 * drawer, works in a form, and then checks both what StubServer.store holds and the rows the list
 * shows once it is back in front.
 */
package com.selretix.app.DrivingRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;

public class CheckInRecordTest extends StandInTestCase {
    private static final String TABLE = "checkInRecord";
    /**
     * Rows are compared only by the text of their send-time view.
     */
    private static final int[] ROW = {R.id.tv_sendDatetime};

    private static Activity list() {
        return openFromDrawer(login("D001"), R.id.action_check_in_record);
    }

    @Test
    public void listsTheDriversOwnCheckInsOfADay() {
        // Today's list holds the 06:30 entry and the previous day's list holds the 06:35 one.
        assertDays(list(), ROW, asList(shownDate(0) + " 06:30"), asList(shownDate(-1) + " 06:35"));
    }

    @Test
    public void createsACheckIn() throws Exception {
        Activity list = list();
        Activity form = openFromMenu(list, R.id.action_create);
        assertEquals(View.GONE, form.findViewById(R.id.btn_delete).getVisibility());
        // A new form defaults its date to today.
        assertEquals(shownDate(0), text(form, R.id.et_date));
        pickTime(form, R.id.et_time, 7, 15);
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        JSONObject saved = lastSaved(TABLE);
        // The store keeps the ISO date with seconds, for example 07:15 picked today is saved as
        // today's ISO date plus " 07:15:00", while the list shows shownDate plus "07:15".
        assertEquals(isoDate(0) + " 07:15:00", saved.getString("time"));
        assertEquals("D001", saved.getJSONObject("staff").getString("staffNo"));
        backTo(list);
        // The list comes back in time order, with the existing 06:30 entry before the new 07:15
        // one.
        assertEquals(asList(shownDate(0) + " 06:30", shownDate(0) + " 07:15"), rows(list, ROW));
    }

    @Test
    public void editsACheckIn() throws Exception {
        Activity list = list();
        Activity form = openRow(list, 0);
        // The id the form was opened with, or -1 when the extra is absent; it finds the stored
        // record after the save.
        int id = form.getIntent().getIntExtra("checkInRecordId", -1);
        assertEquals("06:30", text(form, R.id.et_time));
        pickDate(form, R.id.et_date, LocalDate.now().minusDays(1));
        pickTime(form, R.id.et_time, 6, 20);
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        assertEquals(isoDate(-1) + " 06:20:00", saved(TABLE, id).getString("time"));
        backTo(list);
        // Moving today's only entry to the previous day leaves today's list empty.
        assertEquals(asList(), rows(list, ROW));
    }

    @Test
    public void deletesACheckIn() {
        Activity list = list();
        Activity form = deleteRow(list, 0, R.string.check_in_record);
        assertNull(saved(TABLE, form.getIntent().getIntExtra("checkInRecordId", -1)));
        assertEquals(asList(), rows(list, ROW));
    }

    @Test
    public void aCheckInWithoutAClockTimeLeavesTheListInStep() throws Exception {
        Activity list = list();
        // Stored under id 0 after the list has loaded, with a date and no time, so the return to
        // the list has to show it.
        StubServer.store.save(TABLE, new JSONObject().put("id", 0), new JSONObject().put("time", isoDate(0)).put("owner", "D001"));
        backTo(list);
        assertListInStep(list);
    }
}
