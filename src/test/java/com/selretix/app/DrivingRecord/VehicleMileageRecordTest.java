/*
 * Robolectric tests of the vehicle mileage records that a staff member reaches from the drawer
 * after login. They cover the day's list and a form that creates, edits and deletes a record and
 * refuses bad input. Rows are compared as the texts of the ROW views, and saves are read back from
 * the vehicleMileageRecord table of StubServer.store.
 */
package com.selretix.app.DrivingRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.selretix.app.DrivingRecord.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;

public class VehicleMileageRecordTest extends StandInTestCase {
    private static final String TABLE = "vehicleMileageRecord";
    /**
     * Send time, plate and mileage, giving rows like date 06:50 AB1234 120450.
     */
    private static final int[] ROW = {R.id.tv_sendDatetime, R.id.tv_licensePlate, R.id.tv_vehicleMileage};

    private static Activity list() {
        return openFromDrawer(login("D001"), R.id.action_vehicle_mileage_record);
    }

    @Test
    public void listsTheDriversOwnMileagesOfADay() {
        // Today's single row is checked first, then yesterday's.
        assertDays(list(), ROW, asList(shownDate(0) + " 06:50 AB1234 120450"), asList(shownDate(-1) + " 17:00 CD5678 99080"));
    }

    @Test
    public void nlbDriverReachesHisOwnFromHisDrawer() {
        // NLB001 sees only its own record.
        assertEquals(asList(shownDate(0) + " 07:10 GH3456 65000"), rows(openFromDrawer(login("NLB001"), R.id.action_vehicle_mileage_record), ROW));
    }

    @Test
    public void createsAMileage() throws Exception {
        Activity list = list();
        Activity form = openFromMenu(list, R.id.action_create);
        assertEquals(View.GONE, form.findViewById(R.id.btn_delete).getVisibility());
        // 18:05 sorts after the 06:50 record, so the new one is row 1; the staff reference saved
        // is the logged-in D001.
        pickTime(form, R.id.et_time, 18, 5);
        fill(form, R.id.et_licensePlate, "CD5678", R.id.et_vehicleMileage, "99200");
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        JSONObject saved = lastSaved(TABLE);
        assertEquals("D001", saved.getJSONObject("staff").getString("staffNo"));
        assertEquals(isoDate(0) + " 18:05:00", saved.getString("time"));
        assertEquals("CD5678", saved.getJSONObject("bus").getString("licensePlate"));
        assertEquals(99200, saved.getInt("vehicleMileage"));
        backTo(list);
        assertEquals(shownDate(0) + " 18:05 CD5678 99200", rows(list, ROW).get(1));
    }

    @Test
    public void editsAMileage() throws Exception {
        Activity list = list();
        Activity form = openRow(list, 0);
        int id = form.getIntent().getIntExtra("vehicleMileageRecordId", -1);
        assertEquals(asList("06:50", "AB1234", "120450"), asList(text(form, R.id.et_time),
                text(form, R.id.et_licensePlate), text(form, R.id.et_vehicleMileage)));
        // Editing replaces the plate and mileage of today's one record, which keeps its 06:50
        // time.
        fill(form, R.id.et_licensePlate, "EF9012", R.id.et_vehicleMileage, "88010");
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        assertEquals("EF9012", saved(TABLE, id).getJSONObject("bus").getString("licensePlate"));
        backTo(list);
        assertEquals(asList(shownDate(0) + " 06:50 EF9012 88010"), rows(list, ROW));
    }

    @Test
    public void deletesAMileage() {
        Activity list = list();
        Activity form = deleteRow(list, 0, R.string.vehicle_mileage_record);
        assertNull(saved(TABLE, form.getIntent().getIntExtra("vehicleMileageRecordId", -1)));
        // Deleting today's only record leaves the list empty.
        assertEquals(asList(), rows(list, ROW));
    }

    @Test
    public void saveRefusesAnEmptyPlateAndBadMileage() {
        Activity form = openFromMenu(list(), R.id.action_create);
        int kept = StubServer.store.table(TABLE).size();
        // A fraction and a non-number share the whole-number message, while each empty field gets
        // its own.
        Object[][] cases = {
                {R.id.et_licensePlate, "", "請輸入 車牌"},
                {R.id.et_vehicleMileage, "", "請輸入 咪數"},
                {R.id.et_vehicleMileage, "1.5", "咪數 只可輸入正整數"},
                {R.id.et_vehicleMileage, "x", "咪數 只可輸入正整數"},
        };
        assertSaveRefuses(form, new Object[] {R.id.et_licensePlate, "AB1234", R.id.et_vehicleMileage, "100"}, cases);
        assertFalse(form.isFinishing());
        assertEquals(kept, StubServer.store.table(TABLE).size());
    }
}
