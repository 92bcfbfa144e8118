/*
 * Tests the refuel record screens for driver D001: each day's own refuels, and creating, editing
 * and deleting one. It also covers the checks on plate, mileage and quantity. A row is read as
 * time, plate, mileage and quantity joined by spaces. Seeded data gives today 12:10 AB1234 and
 * yesterday 17:20 CD5678. The last test saves a record whose time has no clock part, then checks
 * that the list stays consistent with its rows.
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

public class RefuelRecordTest extends StandInTestCase {
    private static final String TABLE = "refuelRecord";
    private static final int[] ROW = {R.id.tv_sendDatetime, R.id.tv_licensePlate, R.id.tv_vehicleMileage, R.id.tv_quantity};

    private static Activity list() {
        return openFromDrawer(login("D001"), R.id.action_refuel_record);
    }

    @Test
    public void listsTheDriversOwnRefuelsOfADay() {
        // The first list is today's rows and the second yesterday's.
        assertDays(list(), ROW, asList(shownDate(0) + " 12:10 AB1234 120500 45.5"), asList(shownDate(-1) + " 17:20 CD5678 99100 38.0"));
    }

    @Test
    public void createsARefuel() throws Exception {
        Activity list = list();
        Activity form = openFromMenu(list, R.id.action_create);
        // A new record's form has no delete button.
        assertEquals(View.GONE, form.findViewById(R.id.btn_delete).getVisibility());
        pickTime(form, R.id.et_time, 15, 40);
        // fill() takes field ids and texts in pairs.
        fill(form, R.id.et_licensePlate, "CD5678", R.id.et_vehicleMileage, "120800", R.id.et_quantity, "12.3");
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        JSONObject saved = lastSaved(TABLE);
        assertEquals("D001", saved.getJSONObject("driver").getString("staffNo"));
        assertEquals(isoDate(0) + " 15:40:00", saved.getString("time"));
        assertEquals("CD5678", saved.getJSONObject("bus").getString("licensePlate"));
        assertEquals(120800, saved.getInt("vehicleMileage"));
        assertEquals(12.3, saved.getDouble("quantity"), 0);
        backTo(list);
        // The new 15:40 refuel comes after the 12:10 one, at index 1.
        assertEquals(shownDate(0) + " 15:40 CD5678 120800 12.3", rows(list, ROW).get(1));
    }

    @Test
    public void editsARefuel() throws Exception {
        Activity list = list();
        Activity form = openRow(list, 0);
        // The record's id is taken from the form's intent, so the saved record can be looked up by
        // it.
        int id = form.getIntent().getIntExtra("refuelRecordId", -1);
        assertEquals(asList("12:10", "AB1234", "120500", "45.5"), asList(text(form, R.id.et_time),
                text(form, R.id.et_licensePlate), text(form, R.id.et_vehicleMileage), text(form, R.id.et_quantity)));
        fill(form, R.id.et_vehicleMileage, "120510", R.id.et_quantity, "40");
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        assertEquals(120510, saved(TABLE, id).getInt("vehicleMileage"));
        backTo(list);
        // The quantity typed as "40" is listed as "40.0".
        assertEquals(asList(shownDate(0) + " 12:10 AB1234 120510 40.0"), rows(list, ROW));
    }

    @Test
    public void deletesARefuel() {
        Activity list = list();
        Activity form = deleteRow(list, 0, R.string.refuel_record);
        // The record is gone from the table, and the list is empty afterwards.
        assertNull(saved(TABLE, form.getIntent().getIntExtra("refuelRecordId", -1)));
        assertEquals(asList(), rows(list, ROW));
    }

    @Test
    public void saveRefusesAnEmptyPlateAndBadMileageOrQuantity() {
        Activity form = openFromMenu(list(), R.id.action_create);
        // The table size before the attempts, so that it can be checked that no refused save added
        // a record.
        int kept = StubServer.store.table(TABLE).size();
        // Each case gives a field, the value to try and the expected refusal. Decimal or negative
        // mileage is refused as not a positive integer, and non-numeric or negative quantity as
        // not a positive number.
        Object[][] cases = {
                {R.id.et_licensePlate, "", "請輸入 車牌"},
                {R.id.et_vehicleMileage, "", "請輸入 咪數"},
                {R.id.et_vehicleMileage, "12.5", "咪數 只可輸入正整數"},
                {R.id.et_vehicleMileage, "-1", "咪數 只可輸入正整數"},
                {R.id.et_quantity, "", "請輸入 數量"},
                {R.id.et_quantity, "abc", "數量 只可輸入正數"},
                {R.id.et_quantity, "-2", "數量 只可輸入正數"},
        };
        // Valid values for all three fields come first, against which each case's value is tried.
        assertSaveRefuses(form, new Object[] {R.id.et_licensePlate, "AB1234", R.id.et_vehicleMileage, "100", R.id.et_quantity, "10"}, cases);
        assertFalse(form.isFinishing());
        assertEquals(kept, StubServer.store.table(TABLE).size());
    }

    @Test
    public void aRefuelWithoutAClockTimeLeavesTheListInStep() throws Exception {
        Activity list = list();
        // The record's time holds only a date, and its owner is set to D001 so that it belongs to
        // the logged-in driver.
        StubServer.store.save(TABLE, new JSONObject().put("id", 0), new JSONObject().put("time", isoDate(0)).put("owner", "D001"));
        backTo(list);
        assertListInStep(list);
    }
}
