/*
 * Robolectric tests of the station record screens for regulator R001. The timetable list merges
 * the seed's scheduled departures of a station, route and day with the records saved against them,
 * and the detail screen saves, edits and deletes one record. Tests plant records with sent(),
 * which calls StationRecordApi's save action directly, and then log in. They check each row's
 * texts, colour and visibility, or read what the detail screen saved back from the stationRecord
 * table of StubServer.store. Menu toggles are checked through the StationRecordActivity shared
 * preferences.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.selretix.app.DrivingRecord.stub.StationRecordApi;
import com.selretix.app.DrivingRecord.stub.StubServer;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StationRecordTest extends StandInTestCase {
    /**
     * Store table that savedRecords and lastSaved read, holding the records saved by sent() or by
     * the detail screen.
     */
    private static final String TABLE = "stationRecord";
    /** The seed's departures of station 1 (市中心總站), route 1 (1 市中心 - 碼頭); ids 100 and up. */
    private static final String[] TIMES = {"07:00", "09:00", "11:00", "13:00", "16:00", "19:00"};
    /**
     * Dialog text for a passenger count outside 0 to 180; the 181 and -1 cases both expect it.
     */
    private static final String RANGE = "乘客數量 只可輸入介乎 0 至 180 之間的整數";

    /** Keeps a record at station 1, route 1, as the detail screen saves it; reason non-null for a missed one. */
    private static void sent(int departureId, String time, String driverName, String plate, int passengers, String reason) throws Exception {
        // Departure id -1 stands for a trip with no scheduled departure, which the list shows as
        // an extra (加班車) row. Ids 100 to 105 are the six TIMES in order, so 101 is 09:00 and 102
        // is 11:00.
        JSONObject request = new JSONObject().put("stationId", 1).put("routeId", 1).put("routeVariant", 1)
                .put("standardDepartureId", departureId).put("regulatorNo", "R001").put("time", time).put("remark", "");
        // A missed record gets only the reason key and leaves out driver, plate and passenger
        // count, as the detail screen saves it.
        if (reason != null) {
            request.put("missedScheduleReason", reason);
        } else {
            request.put("driverName", driverName).put("licensePlate", plate).put("noOfPassenger", passengers);
        }
        // Calling the API as staff R001 puts the record in the store before login, so the list
        // loaded at login already holds it.
        new StationRecordApi().handle("save", request, StubServer.store.staff("R001"));
    }

    /**
     * Row colour is the background of the departure date/time block. The tests expect #006600 for
     * a scheduled departure, sent or not, #0033CC for an extra and #CC0000 for a missed one.
     */
    private static int colour(View row) {
        return background(row, R.id.ll_standard_departure_datetime);
    }

    /**
     * Values are strings so that empty, blank or out-of-range input can be typed as it is.
     */
    private static void fill(Activity detail, String driverName, String plate, String passengers) {
        fill(detail, R.id.et_driverName, driverName, R.id.et_licensePlate, plate, R.id.et_noOfPassenger, passengers);
    }

    /**
     * The same preferences file the activity's menu toggles write, opened through Robolectric's
     * application.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("StationRecordActivity", Context.MODE_PRIVATE);
    }

    /**
     * Worked case: today has departures 100 to 105 plus the extra at 10:15, giving 7 rows sorted
     * by time with the extra between 09:00 and 11:00. The missed 11:00 departure stays as its own
     * row rather than adding one.
     */
    @Test
    public void timetableMergesTheDeparturesWithTheRecordsSentByStationRouteAndDay() throws Exception {
        sent(101, isoDate(0) + " 09:02:00", "陳大文", "AB1234", 35, null);
        sent(-1, isoDate(0) + " 10:15:00", "李志明", "CD5678", 12, null);
        sent(102, isoDate(0) + " 11:00:00", null, null, 0, "ACCIDENT");
        StationRecordActivity activity = login("R001");

        assertEquals("市中心總站", text(activity, R.id.btn_station));
        assertEquals("1 市中心 - 碼頭", text(activity, R.id.btn_route));
        assertEquals(shownDate(0), text(activity, R.id.btn_date));
        assertEquals(7, rowCount(activity));
        View first = row(activity, 0);
        assertEquals(shownDate(0) + " 07:00", text(first, R.id.tv_standardDepartureDatetime));
        // A departure not yet sent is green like a sent one, with an empty send time.
        assertEquals(Color.parseColor("#006600"), colour(first));
        assertEquals("", text(first, R.id.tv_sendDatetime));
        View sent = row(activity, 1);
        assertEquals(Color.parseColor("#006600"), colour(sent));
        assertEquals(shownDate(0) + " 09:02", text(sent, R.id.tv_sendDatetime));
        assertEquals("AB1234", text(sent, R.id.tv_licensePlate));
        assertEquals("陳大文", text(sent, R.id.tv_driver));
        assertEquals("35", text(sent, R.id.tv_noOfPassenger));
        View extra = row(activity, 2);
        assertEquals("加班車", text(extra, R.id.tv_standardDepartureDatetime));
        assertEquals(Color.parseColor("#0033CC"), colour(extra));
        assertEquals("CD5678", text(extra, R.id.tv_licensePlate));
        View missed = row(activity, 3);
        assertEquals(Color.parseColor("#CC0000"), colour(missed));
        // ACCIDENT is shown by its label, and a missed row hides its driver block.
        assertEquals("交通意外", text(missed, R.id.tv_missedScheduleReason));
        assertEquals(View.GONE, missed.findViewById(R.id.ll_driver).getVisibility());

        // Tomorrow has no records, so only the six departures show, none with a send time.
        click(activity, R.id.btn_date_next);
        assertEquals(shownDate(1), text(activity, R.id.btn_date));
        assertEquals(6, rowCount(activity));
        assertEquals("", text(row(activity, 1), R.id.tv_sendDatetime));
        click(activity, R.id.btn_date_previous);
        assertEquals(7, rowCount(activity));
        // Choosing yesterday in the date dialog also gives the six bare departures.
        pickDate(activity, R.id.btn_date, LocalDate.now().minusDays(1));
        assertEquals(shownDate(-1), text(activity, R.id.btn_date));
        assertEquals(6, rowCount(activity));

        // pickItem(1) takes the second entry of the list that opens; route 2 has four departures
        // at this station, the first at 07:30.
        click(activity, R.id.btn_route);
        pickItem(1);
        assertEquals("2 市中心 - 大學", text(activity, R.id.btn_route));
        assertEquals(4, rowCount(activity));
        assertTrue(text(row(activity, 0), R.id.tv_standardDepartureDatetime).endsWith("07:30"));
        // 碼頭 has route 1 only, so the list falls back to it
        click(activity, R.id.btn_station);
        pickItem(1);
        assertEquals("碼頭", text(activity, R.id.btn_station));
        assertEquals("1 市中心 - 碼頭", text(activity, R.id.btn_route));
        // 碼頭 shows three departures of route 1.
        assertEquals(3, rowCount(activity));
    }

    /**
     * Yesterday and today each get two extra records at 00:00, so both days list 6 + 2 = 8 rows
     * with the two extras first.
     */
    @Test
    public void automaticScrollAndTwoColumnModeWithItsOwnRouteKeepTheDayShown() throws Exception {
        for (int days = -1; days <= 0; days++) {
            sent(-1, isoDate(days) + " 00:00:00", "陳大文", "AB1234", 1, null);
            sent(-1, isoDate(days) + " 00:00:00", "李志明", "CD5678", 2, null);
        }
        // the row before the first one later than now, so past the two sent at 00:00
        String now = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
        // Starts at index 1, the second 00:00 extra, and moves one row for each departure at or
        // before now. At 08:00 only 07:00 counts, giving 2, the 07:00 row. The string compare
        // works because both sides are zero-padded HH:mm.
        int scrolled = 1;
        for (String time : TIMES) {
            scrolled += time.compareTo(now) <= 0 ? 1 : 0;
        }
        StationRecordActivity activity = login("R001");
        assertEquals(scrolled, listView(activity).getSelectedItemPosition());
        clickMenu(activity, R.id.action_automatic_scroll);
        // The default of true in getBoolean means that a false here was written by the toggle.
        assertFalse(prefs().getBoolean("automaticScroll", true));

        // Two-column mode finishes the screen and starts it anew; the new one still shows
        // yesterday, which the previous-day click set.
        click(activity, R.id.btn_date_previous);
        clickMenu(activity, R.id.action_two_column_mode);
        assertTrue(activity.isFinishing());
        assertTrue(prefs().getBoolean("twoColumnMode", false));
        activity = start(nextStarted());
        assertEquals(shownDate(-1), text(activity, R.id.btn_date));
        assertEquals(8, rowCount(activity));
        // With automatic scroll switched off earlier, the restarted list selects its first row.
        assertEquals(0, listView(activity).getSelectedItemPosition());
        // The right column has its own route button and list: setting it to route 2 fills
        // listView2 with four departures while the left list keeps its 8 rows.
        assertEquals("1 市中心 - 碼頭", text(activity, R.id.btn_route2));
        click(activity, R.id.btn_route2);
        pickItem(1);
        assertEquals("2 市中心 - 大學", text(activity, R.id.btn_route2));
        assertEquals(4, ((ListView) activity.findViewById(R.id.listView2)).getCount());
        assertEquals(8, rowCount(activity));

        // Creating from the right column passes that column's route and the shown day, in ISO
        // form, to the new detail screen.
        clickMenu(activity, R.id.action_create_right);
        Intent create = nextStarted();
        assertEquals(2, create.getIntExtra("routeId", -1));
        assertEquals(isoDate(-1), create.getStringExtra("date"));
    }

    /**
     * Yesterday's 07:00 save for departure 100 is what today's 07:00 detail then suggests. Driver
     * and plate are filled in, the time comes from the departure, and only the passenger count is
     * typed.
     */
    @Test
    public void recordingAScheduledDepartureSuggestsTheDriverAndPlateLastSentAgainstIt() throws Exception {
        StationRecordActivity activity = login("R001");
        click(activity, R.id.btn_date_previous);
        StationRecordDetailActivity detail = openRow(activity, 0);
        assertEquals("", text(detail, R.id.et_driverName));
        fill(detail, "陳大文", "AB1234", "30");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());

        backTo(activity);
        click(activity, R.id.btn_date_next);
        detail = openRow(activity, 0);
        assertEquals("陳大文", text(detail, R.id.et_driverName));
        assertEquals("AB1234", text(detail, R.id.et_licensePlate));
        assertEquals("07:00", text(detail, R.id.et_time));
        type(detail, R.id.et_noOfPassenger, "25");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());

        // Index 1 is today's record, saved after yesterday's. The typed driver name is stored as
        // the staff reference D001, and the regulator as the logged-in R001.
        JSONObject saved = savedRecords(TABLE).get(1);
        assertEquals(100, saved.getInt("standardDepartureId"));
        assertEquals(isoDate(0) + " 07:00:00", saved.getString("time"));
        assertEquals("R001", saved.getJSONObject("regulator").getString("staffNo"));
        assertEquals("D001", saved.getJSONObject("driver").getString("staffNo"));
        backTo(activity);
        View row = row(activity, 0);
        assertEquals("AB1234", text(row, R.id.tv_licensePlate));
        assertEquals("25", text(row, R.id.tv_noOfPassenger));
    }

    /**
     * The create menu opens the detail for an extra departure, which cannot be marked missed and
     * has nothing to delete.
     */
    @Test
    public void aDepartureWithoutScheduleIsAddedEditedAndDeleted() throws Exception {
        StationRecordActivity activity = login("R001");
        StationRecordDetailActivity detail = openFromMenu(activity, R.id.action_create);
        assertFalse(detail.findViewById(R.id.spinner_missedSchedule).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());
        pickTime(detail, R.id.et_time, 10, 15);
        fill(detail, "李志明", "cd5678", "12");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        // Id -1 marks it as an extra, so it lists as 加班車 at index 2, between 09:00 and 11:00.
        assertEquals(-1, savedRecords(TABLE).get(0).getInt("standardDepartureId"));
        // The plate was typed in lower case and is saved upper-cased.
        assertEquals("CD5678", savedRecords(TABLE).get(0).getJSONObject("bus").getString("licensePlate"));

        backTo(activity);
        assertEquals(7, rowCount(activity));
        assertEquals("加班車", text(row(activity, 2), R.id.tv_standardDepartureDatetime));
        detail = openRow(activity, 2);
        assertEquals("李志明", text(detail, R.id.et_driverName));
        assertEquals("10:15", text(detail, R.id.et_time));
        type(detail, R.id.et_noOfPassenger, "40");
        click(detail, R.id.btn_save);
        // Saving the opened record updates it in place: there is still one record, now with 40
        // passengers.
        assertEquals(1, savedRecords(TABLE).size());
        assertEquals(40, savedRecords(TABLE).get(0).getInt("noOfPassenger"));
        backTo(activity);
        assertEquals("40", text(row(activity, 2), R.id.tv_noOfPassenger));

        // Deleting leaves the six scheduled departures.
        deleteRow(activity, 2, R.string.station_record);
        assertTrue(savedRecords(TABLE).isEmpty());
        assertEquals(6, rowCount(activity));
    }

    @Test
    public void aDepartureMarkedMissedKeepsItsReasonAndNoDriver() throws Exception {
        StationRecordActivity activity = login("R001");
        StationRecordDetailActivity detail = openRow(activity, 1);
        // Position 1 of the missed spinner marks the departure missed, hiding the driver fields
        // and showing the reason spinner. Position 6 of that spinner is saved as
        // INCLEMENT_WEATHER.
        select(detail, R.id.spinner_missedSchedule, 1);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_driver).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_missedScheduleReason).getVisibility());
        select(detail, R.id.spinner_missedScheduleReason, 6);
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        JSONObject saved = savedRecords(TABLE).get(0);
        assertEquals("INCLEMENT_WEATHER", saved.getString("missedScheduleReason"));
        assertTrue(saved.isNull("driver"));

        backTo(activity);
        View row = row(activity, 1);
        assertEquals(Color.parseColor("#CC0000"), colour(row));
        assertEquals("天氣惡劣", text(row, R.id.tv_missedScheduleReason));
        // Missed rows hide the driver training button.
        assertEquals(View.GONE, row.findViewById(R.id.btn_driverTrained).getVisibility());
    }

    @Test
    public void saveRefusesAnEmptyDriverOrPlateAndAPassengerCountEmptyOrOutside0To180() {
        StationRecordDetailActivity detail = openRow(login("R001"), 0);
        // A plate of only a space is refused as empty, and both 181 and -1 fall outside the range.
        String[][] cases = {
                {"", "AB1234", "30", "請輸入 司機姓名"},
                {"陳大文", " ", "30", "請輸入 車牌"},
                {"陳大文", "AB1234", "", "請輸入 乘客數量"},
                {"陳大文", "AB1234", "181", RANGE},
                {"陳大文", "AB1234", "-1", RANGE}};
        // fill sets all three fields each round, so each case differs from a valid record in one
        // field only.
        for (String[] c : cases) {
            fill(detail, c[0], c[1], c[2]);
            click(detail, R.id.btn_save);
            assertEquals(c[3], dialogMessage());
        }
        // No case may close the screen or save a record.
        assertFalse(detail.isFinishing());
        assertTrue(savedRecords(TABLE).isEmpty());
    }

    /**
     * Today has departure 100 sent with 35 passengers, an extra with 12 and departure 101 missed;
     * departure 102 with 50 is on yesterday. The statistics expected are 2 trips and 35 + 12 = 47
     * passengers.
     */
    @Test
    public void aRowShowsItsDriversTrainingAndTheMenuTheDaysPassengerStatistics() throws Exception {
        sent(100, isoDate(0) + " 07:00:00", "陳大文", "AB1234", 35, null);
        sent(-1, isoDate(0) + " 10:15:00", "李志明", "CD5678", 12, null);
        sent(101, isoDate(0) + " 09:00:00", null, null, 0, "OTHER");
        sent(102, isoDate(-1) + " 11:00:00", "陳大文", "AB1234", 50, null);
        StationRecordActivity activity = login("R001");

        // The training button of the 07:00 row opens a dialog titled with its driver, whose
        // message names the route and the bus type.
        row(activity, 0).findViewById(R.id.btn_driverTrained).performClick();
        assertEquals("陳大文", dialogTitle());
        assertTrue(dialogMessage().contains("1 市中心 - 碼頭"));
        assertTrue(dialogMessage().contains("低地台單層巴士"));

        clickMenu(activity, R.id.action_passenger_statistics);
        assertEquals(activity.getString(R.string.passenger_statistics), dialogTitle());
        assertTrue(dialogMessage(), dialogMessage().contains("班次: 2"));
        assertTrue(dialogMessage().contains("乘客: 47"));
    }

    @Test
    public void aRecordSentWithoutBusOrDriverShowsThemBlank() throws Exception {
        sent(-1, isoDate(0) + " 10:15:00", "李志明", "CD5678", 12, null);
        // Bus and driver are cleared directly on the stored record, so the row is drawn from null
        // references.
        lastSaved(TABLE).put("bus", JSONObject.NULL).put("driver", JSONObject.NULL);
        // Row 2 is the extra at 10:15, after the 07:00 and 09:00 departures.
        View row = row(login("R001"), 2);
        assertEquals("", text(row, R.id.tv_licensePlate) + text(row, R.id.tv_driver));
        assertEquals(View.GONE, row.findViewById(R.id.btn_driverTrained).getVisibility());
    }

    @Test
    public void saveBeforeTheListsLoadShowsTheError() {
        // not logged in: the stand-in refuses the lists, which stay empty
        StationRecordDetailActivity detail = start(StationRecordDetailActivity.class);
        fill(detail, "陳大文", "AB1234", "30");
        click(detail, R.id.btn_save);
        assertEquals(string(R.string.error_occurred) + "\n" + string(R.string.please_try_again), dialogMessage());
        // The error must also leave no progress dialog showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
