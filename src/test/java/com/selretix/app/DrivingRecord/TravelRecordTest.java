/*
 * Robolectric tests of driver D001's travel records: the day's list, reached straight from the
 * login, and the detail form that creates, edits and deletes a trip on a route or a special
 * travel. List rows are compared as one string per row, built from the ROW views, and saves are
 * checked against the travelRecord table of StubServer.store. The validation tests expect one
 * dialog per bad field and nothing stored. The load tests expect the error dialog when the lists
 * the form needs could not load.
 */
package com.selretix.app.DrivingRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;

import com.selretix.app.DrivingRecord.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TravelRecordTest extends StandInTestCase {
    private static final String TABLE = "travelRecord";
    /**
     * Views read for each row, in order: start, end, plate, route or service name and total
     * passengers. A row then reads like date 07:00 date 07:45 AB1234 1 市中心 - 碼頭 55.
     */
    private static final int[] ROW = {R.id.tv_startDatetime, R.id.tv_endDatetime, R.id.tv_licensePlate, R.id.tv_route,
            R.id.tv_totalPassenger};

    /** The travel records, where the driver's login leads. */
    private static Activity list() {
        return login("D001");
    }

    /**
     * Position of a spinner on the form, used to check that a reopened record restores its
     * choices.
     */
    private static int selected(Activity form, int id) {
        return ((Spinner) form.findViewById(id)).getSelectedItemPosition();
    }

    private static int visibility(Activity form, int id) {
        return form.findViewById(id).getVisibility();
    }

    /**
     * The first list is today's rows and the second is yesterday's.
     */
    @Test
    public void listsTheDriversOwnTripsOfADay() {
        assertDays(list(), ROW, asList(shownDate(0) + " 07:00 " + shownDate(0) + " 07:45 AB1234 1 市中心 - 碼頭 55",
                shownDate(0) + " 09:00 " + shownDate(0) + " 09:30 CD5678 學校專車 30"),
                asList(shownDate(-1) + " 18:00 " + shownDate(-1) + " 18:50 AB1234 2 市中心 - 大學 60"));
    }

    /**
     * The new trip runs 10:00 to 10:40 on route spinner position 1, which is saved as route 2; the
     * disability count is left empty.
     */
    @Test
    public void createsATripOnARoute() throws Exception {
        Activity list = list();
        Activity form = openFromMenu(list, R.id.action_create);
        assertEquals(View.GONE, visibility(form, R.id.btn_delete));
        assertEquals(shownDate(0), text(form, R.id.et_startDate));
        pickTime(form, R.id.et_startTime, 10, 0);
        pickTime(form, R.id.et_endTime, 10, 40);
        select(form, R.id.spinner_route, 1);
        fill(form, R.id.et_licensePlate, "EF9012", R.id.et_startPassenger, "0", R.id.et_totalPassenger, "180",
                R.id.et_totalPassengerElderly, "3", R.id.et_remark, "塞車");
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        // The empty disability count is written back as 0 and saved as 0.
        assertEquals("0", text(form, R.id.et_totalPassengerDisability));
        JSONObject saved = lastSaved(TABLE);
        assertEquals("D001", saved.getJSONObject("driver").getString("staffNo"));
        assertEquals(2, saved.getJSONObject("route").getInt("routeId"));
        assertEquals(isoDate(0) + " 10:00:00", saved.getString("startTime"));
        assertEquals(isoDate(0) + " 10:40:00", saved.getString("endTime"));
        assertEquals("[0, 180, 3, 0, 塞車]", asList(saved.get("startPassenger"), saved.get("totalPassenger"),
                saved.get("totalPassengerElderly"), saved.get("totalPassengerDisability"), saved.get("remark")).toString());
        backTo(list);
        // By start time, the 10:00 trip follows the 07:00 and 09:00 ones, so it is row 2.
        assertEquals(shownDate(0) + " 10:00 " + shownDate(0) + " 10:40 EF9012 2 市中心 - 大學 180", rows(list, ROW).get(2));
    }

    @Test
    public void createsASpecialTravelAndShowsItAgain() throws Exception {
        Activity list = list();
        Activity form = openFromMenu(list, R.id.action_create);
        // Position 1 of spinner_specialTravel turns the form into a special travel: the route
        // block hides, and the name and the two station choices show.
        select(form, R.id.spinner_specialTravel, 1);
        assertEquals(View.GONE, visibility(form, R.id.ll_route));
        assertEquals(View.VISIBLE, visibility(form, R.id.ll_specialTravelName));
        assertEquals(View.VISIBLE, visibility(form, R.id.ll_specialTravelStartStation));
        assertEquals(View.VISIBLE, visibility(form, R.id.ll_specialTravelEndStation));
        fill(form, R.id.et_specialTravelName, " 員工接送 ", R.id.et_licensePlate, "GH3456",
                R.id.et_startPassenger, "12", R.id.et_totalPassenger, "12");
        select(form, R.id.spinner_specialTravelStartStation, 1);
        select(form, R.id.spinner_specialTravelEndStation, 2);
        pickTime(form, R.id.et_startTime, 20, 0);
        pickTime(form, R.id.et_endTime, 20, 30);
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        JSONObject saved = lastSaved(TABLE);
        // The name is saved trimmed and no route is stored; station spinner positions 1 and 2 come
        // back as station ids 2 and 3.
        assertEquals("員工接送", saved.getString("specialTravelName"));
        assertTrue(saved.isNull("route"));
        assertEquals(2, saved.getJSONObject("specialTravelStartStation").getInt("stationId"));
        assertEquals(3, saved.getJSONObject("specialTravelEndStation").getInt("stationId"));
        backTo(list);
        assertEquals(shownDate(0) + " 20:00 " + shownDate(0) + " 20:30 GH3456 員工接送 12", rows(list, ROW).get(2));

        // Reopening the saved trip restores its special travel choices, with the route block still
        // hidden.
        Activity again = openRow(list, 2);
        assertEquals(1, selected(again, R.id.spinner_specialTravel));
        assertEquals("員工接送", text(again, R.id.et_specialTravelName));
        assertEquals(1, selected(again, R.id.spinner_specialTravelStartStation));
        assertEquals(2, selected(again, R.id.spinner_specialTravelEndStation));
        assertEquals(View.GONE, visibility(again, R.id.ll_route));
    }

    @Test
    public void opensAndEditsATrip() throws Exception {
        Activity list = list();
        Activity form = openRow(list, 0);
        // The form carries the record id in its intent, which is used later to read the same
        // record back.
        int id = form.getIntent().getIntExtra("travelRecordId", -1);
        assertEquals(View.VISIBLE, visibility(form, R.id.btn_delete));
        assertEquals(asList("07:00", "07:45", "AB1234", "20", "55", "8", "1"), asList(text(form, R.id.et_startTime),
                text(form, R.id.et_endTime), text(form, R.id.et_licensePlate), text(form, R.id.et_startPassenger),
                text(form, R.id.et_totalPassenger), text(form, R.id.et_totalPassengerElderly),
                text(form, R.id.et_totalPassengerDisability)));
        assertEquals(0, selected(form, R.id.spinner_specialTravel));
        // Position 0 of both spinners means a route trip on route 1; moving to position 1 switches
        // it to route 2.
        assertEquals(0, selected(form, R.id.spinner_route));
        select(form, R.id.spinner_route, 1);
        fill(form, R.id.et_totalPassenger, "58");
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        JSONObject saved = saved(TABLE, id);
        assertEquals(2, saved.getJSONObject("route").getInt("routeId"));
        assertEquals(58, saved.getInt("totalPassenger"));
        // The start time was left alone and is saved unchanged.
        assertEquals(isoDate(0) + " 07:00:00", saved.getString("startTime"));
        backTo(list);
        assertEquals(shownDate(0) + " 07:00 " + shownDate(0) + " 07:45 AB1234 2 市中心 - 大學 58", rows(list, ROW).get(0));
    }

    @Test
    public void deletesATrip() {
        Activity list = list();
        // deleteRow removes row 1 through its form, which is returned so that its record id can be
        // looked up.
        Activity form = deleteRow(list, 1, R.string.travel_record);
        assertNull(saved(TABLE, form.getIntent().getIntExtra("travelRecordId", -1)));
        // Only the 07:00 trip is left for today.
        assertEquals(1, rows(list, ROW).size());
    }

    @Test
    public void saveRefusesBadTimesNameAndCounts() {
        Activity form = openFromMenu(list(), R.id.action_create);
        // Table size before the attempts; none of them may add a record.
        int kept = StubServer.store.table(TABLE).size();
        pickTime(form, R.id.et_startTime, 10, 0);
        // An end one minute before the start is refused.
        pickTime(form, R.id.et_endTime, 9, 59);
        click(form, R.id.btn_save);
        assertEquals("到達時間 不可早於 開出時間", dialogMessage());
        pickTime(form, R.id.et_endTime, 10, 30);

        select(form, R.id.spinner_specialTravel, 1);
        // A name of only spaces is refused as empty, and the field is left cleared.
        fill(form, R.id.et_specialTravelName, "  ");
        click(form, R.id.btn_save);
        assertEquals("請輸入 服務名稱", dialogMessage());
        assertEquals("", text(form, R.id.et_specialTravelName));
        // Back to a route trip, so the cases that follow concern the shared fields.
        select(form, R.id.spinner_specialTravel, 0);

        String range = " 只可輸入介乎 0 至 180 之間的整數";
        // Each case sets one field to a bad value over the valid base given to assertSaveRefuses
        // and names the dialog it expects. The values 1.5, x and anything past 180 share the range
        // message.
        Object[][] cases = {
                {R.id.et_licensePlate, "", "請輸入 車牌"},
                {R.id.et_startPassenger, "", "請輸入 總站上車人數"},
                {R.id.et_startPassenger, "181", "總站上車人數" + range},
                {R.id.et_startPassenger, "-1", "總站上車人數" + range},
                {R.id.et_startPassenger, "1.5", "總站上車人數" + range},
                {R.id.et_totalPassenger, "", "請輸入 連中途各站總人數"},
                {R.id.et_totalPassenger, "200", "連中途各站總人數" + range},
                {R.id.et_totalPassengerElderly, "181", "連中途各站高龄總人數" + range},
                {R.id.et_totalPassengerDisability, "x", "連中途各站傷残總人數" + range},
        };
        // The base leaves the elderly and disability counts empty, which createsATrip shows are
        // saved as 0.
        assertSaveRefuses(form, new Object[] {R.id.et_licensePlate, "AB1234", R.id.et_startPassenger, "10", R.id.et_totalPassenger, "20",
                R.id.et_totalPassengerElderly, "", R.id.et_totalPassengerDisability, ""}, cases);
        assertFalse(form.isFinishing());
        assertEquals(kept, StubServer.store.table(TABLE).size());
    }

    @Test
    public void saveWithoutThePlatesOrRoutesLoadedShowsTheError() {
        // The expected error text is the two strings on separate lines.
        String error = string(R.string.error_occurred) + "\n" + string(R.string.please_try_again);
        // not logged in: the stand-in refuses the plates, and the choices after them stay empty
        Activity form = start(TravelRecordDetailActivity.class);
        click(form, R.id.btn_save);
        assertEquals(error, dialogMessage());

        // With the routes seed removed, the form opens logged in, but the route list fails to load
        // and saving still gives the error.
        StubServer.store.seed.remove("routes");
        form = openFromMenu(list(), R.id.action_create);
        fill(form, R.id.et_licensePlate, "AB1234", R.id.et_startPassenger, "10", R.id.et_totalPassenger, "20");
        click(form, R.id.btn_save);
        assertEquals(error, dialogMessage());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
