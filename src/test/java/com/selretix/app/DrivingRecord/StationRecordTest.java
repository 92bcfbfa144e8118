package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selretix.app.DrivingRecord.stub.StationRecordApi;
import com.selretix.app.DrivingRecord.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StationRecordTest extends StandInTestCase {
    /** The seed's departures of station 1 (市中心總站), route 1 (1 市中心 - 碼頭); ids 100 and up. */
    static final String[] TIMES = {"07:00", "09:00", "11:00", "13:00", "16:00", "19:00"};
    static final String RANGE = "乘客數量 只可輸入介乎 0 至 180 之間的整數";

    private ActivityController<StationRecordActivity> timetable;

    /** Logs in as regulator R001, who lands on the timetable list. */
    StationRecordActivity openTimetable() {
        typeLogin("R001", PASSWORD);
        return open(nextStarted());
    }

    StationRecordActivity open(Intent intent) {
        timetable = Robolectric.buildActivity(StationRecordActivity.class, intent).setup();
        idle();
        return timetable.get();
    }

    /** Back on the list from the detail screen: onResume reloads it. */
    void back() {
        timetable.pause().resume();
        idle();
    }

    /** "yyyy-MM-dd" of today plus days. */
    static String day(int days) {
        return format("yyyy-MM-dd", days);
    }

    static String format(String pattern, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Keeps a record at station 1, route 1, as the detail screen saves it; reason non-null for a missed one. */
    static void sent(int departureId, String time, String driverName, String plate, int passengers, String reason) throws Exception {
        JSONObject request = new JSONObject().put("stationId", 1).put("routeId", 1).put("routeVariant", 1)
                .put("standardDepartureId", departureId).put("regulatorNo", "R001").put("time", time).put("remark", "");
        if (reason != null) {
            request.put("missedScheduleReason", reason);
        } else {
            request.put("driverName", driverName).put("licensePlate", plate).put("noOfPassenger", passengers);
        }
        new StationRecordApi().handle("save", request, StubServer.store.staff("R001"));
    }

    static List<JSONObject> records() {
        return new ArrayList<>(StubServer.store.table("stationRecord").values());
    }

    static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    static int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.ll_standard_departure_datetime).getBackground()).getColor();
    }

    /** Clicks a row and opens the detail screen it starts. */
    static StationRecordDetailActivity clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
        return start(nextStarted());
    }

    /** Picks an item of the selection dialog that the button opens. */
    static void pick(Activity activity, int button, int item) {
        click(activity, button);
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    static void menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        idle();
    }

    static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    static void fill(Activity detail, String driverName, String plate, String passengers) {
        type(detail, R.id.et_driverName, driverName);
        type(detail, R.id.et_licensePlate, plate);
        type(detail, R.id.et_noOfPassenger, passengers);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("StationRecordActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void timetableMergesTheDeparturesWithTheRecordsSentByStationRouteAndDay() throws Exception {
        sent(101, day(0) + " 09:02:00", "陳大文", "AB1234", 35, null);
        sent(-1, day(0) + " 10:15:00", "李志明", "CD5678", 12, null);
        sent(102, day(0) + " 11:00:00", null, null, 0, "ACCIDENT");
        StationRecordActivity activity = openTimetable();
        ListView list = list(activity, R.id.listView);

        assertEquals("市中心總站", text(activity, R.id.btn_station));
        assertEquals("1 市中心 - 碼頭", text(activity, R.id.btn_route));
        assertEquals(format("yyyy年MM月dd日", 0), text(activity, R.id.btn_date));
        assertEquals(7, list.getCount());
        View first = row(list, 0);
        assertEquals(format("yyyy年MM月dd日", 0) + " 07:00", text(first, R.id.tv_standardDepartureDatetime));
        assertEquals(Color.parseColor("#006600"), colour(first));
        assertEquals("", text(first, R.id.tv_sendDatetime));
        View sent = row(list, 1);
        assertEquals(Color.parseColor("#006600"), colour(sent));
        assertEquals(format("yyyy年MM月dd日", 0) + " 09:02", text(sent, R.id.tv_sendDatetime));
        assertEquals("AB1234", text(sent, R.id.tv_licensePlate));
        assertEquals("陳大文", text(sent, R.id.tv_driver));
        assertEquals("35", text(sent, R.id.tv_noOfPassenger));
        View extra = row(list, 2);
        assertEquals("加班車", text(extra, R.id.tv_standardDepartureDatetime));
        assertEquals(Color.parseColor("#0033CC"), colour(extra));
        assertEquals("CD5678", text(extra, R.id.tv_licensePlate));
        View missed = row(list, 3);
        assertEquals(Color.parseColor("#CC0000"), colour(missed));
        assertEquals("交通意外", text(missed, R.id.tv_missedScheduleReason));
        assertEquals(View.GONE, missed.findViewById(R.id.ll_driver).getVisibility());

        click(activity, R.id.btn_date_next);
        assertEquals(format("yyyy年MM月dd日", 1), text(activity, R.id.btn_date));
        assertEquals(6, list.getCount());
        assertEquals("", text(row(list, 1), R.id.tv_sendDatetime));
        click(activity, R.id.btn_date_previous);
        assertEquals(7, list.getCount());
        click(activity, R.id.btn_date);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(POSITIVE).performClick();
        idle();
        assertEquals(format("yyyy年MM月dd日", -1), text(activity, R.id.btn_date));
        assertEquals(6, list.getCount());

        pick(activity, R.id.btn_route, 1);
        assertEquals("2 市中心 - 大學", text(activity, R.id.btn_route));
        assertEquals(4, list.getCount());
        assertTrue(text(row(list, 0), R.id.tv_standardDepartureDatetime).endsWith("07:30"));
        // 碼頭 has route 1 only, so the list falls back to it
        pick(activity, R.id.btn_station, 1);
        assertEquals("碼頭", text(activity, R.id.btn_station));
        assertEquals("1 市中心 - 碼頭", text(activity, R.id.btn_route));
        assertEquals(3, list.getCount());
    }

    @Test
    public void automaticScrollAndTwoColumnModeWithItsOwnRouteKeepTheDayShown() throws Exception {
        for (int days = -1; days <= 0; days++) {
            sent(-1, day(days) + " 00:00:00", "陳大文", "AB1234", 1, null);
            sent(-1, day(days) + " 00:00:00", "李志明", "CD5678", 2, null);
        }
        // the row before the first one later than now, so past the two sent at 00:00
        String now = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
        int scrolled = 1;
        for (String time : TIMES) {
            scrolled += time.compareTo(now) <= 0 ? 1 : 0;
        }
        StationRecordActivity activity = openTimetable();
        assertEquals(scrolled, list(activity, R.id.listView).getSelectedItemPosition());
        menu(activity, R.id.action_automatic_scroll);
        assertFalse(prefs().getBoolean("automaticScroll", true));

        click(activity, R.id.btn_date_previous);
        menu(activity, R.id.action_two_column_mode);
        assertTrue(activity.isFinishing());
        assertTrue(prefs().getBoolean("twoColumnMode", false));
        activity = open(nextStarted());
        assertEquals(format("yyyy年MM月dd日", -1), text(activity, R.id.btn_date));
        assertEquals(8, list(activity, R.id.listView).getCount());
        assertEquals(0, list(activity, R.id.listView).getSelectedItemPosition());
        assertEquals("1 市中心 - 碼頭", text(activity, R.id.btn_route2));
        pick(activity, R.id.btn_route2, 1);
        assertEquals("2 市中心 - 大學", text(activity, R.id.btn_route2));
        assertEquals(4, list(activity, R.id.listView2).getCount());
        assertEquals(8, list(activity, R.id.listView).getCount());

        menu(activity, R.id.action_create_right);
        Intent create = nextStarted();
        assertEquals(2, create.getIntExtra("routeId", -1));
        assertEquals(day(-1), create.getStringExtra("date"));
    }

    @Test
    public void recordingAScheduledDepartureSuggestsTheDriverAndPlateLastSentAgainstIt() throws Exception {
        StationRecordActivity activity = openTimetable();
        ListView list = list(activity, R.id.listView);
        click(activity, R.id.btn_date_previous);
        StationRecordDetailActivity detail = clickRow(list, 0);
        assertEquals("", text(detail, R.id.et_driverName));
        fill(detail, "陳大文", "AB1234", "30");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());

        back();
        click(activity, R.id.btn_date_next);
        detail = clickRow(list, 0);
        assertEquals("陳大文", text(detail, R.id.et_driverName));
        assertEquals("AB1234", text(detail, R.id.et_licensePlate));
        assertEquals("07:00", text(detail, R.id.et_time));
        type(detail, R.id.et_noOfPassenger, "25");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());

        JSONObject saved = records().get(1);
        assertEquals(100, saved.getInt("standardDepartureId"));
        assertEquals(day(0) + " 07:00:00", saved.getString("time"));
        assertEquals("R001", saved.getJSONObject("regulator").getString("staffNo"));
        assertEquals("D001", saved.getJSONObject("driver").getString("staffNo"));
        back();
        View row = row(list, 0);
        assertEquals("AB1234", text(row, R.id.tv_licensePlate));
        assertEquals("25", text(row, R.id.tv_noOfPassenger));
    }

    @Test
    public void aDepartureWithoutScheduleIsAddedEditedAndDeleted() throws Exception {
        StationRecordActivity activity = openTimetable();
        ListView list = list(activity, R.id.listView);
        menu(activity, R.id.action_create);
        StationRecordDetailActivity detail = start(nextStarted());
        assertFalse(detail.findViewById(R.id.spinner_missedSchedule).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());
        click(detail, R.id.et_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(10, 15);
        picker.getButton(POSITIVE).performClick();
        fill(detail, "李志明", "cd5678", "12");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        assertEquals(-1, records().get(0).getInt("standardDepartureId"));
        assertEquals("CD5678", records().get(0).getJSONObject("bus").getString("licensePlate"));

        back();
        assertEquals(7, list.getCount());
        assertEquals("加班車", text(row(list, 2), R.id.tv_standardDepartureDatetime));
        detail = clickRow(list, 2);
        assertEquals("李志明", text(detail, R.id.et_driverName));
        assertEquals("10:15", text(detail, R.id.et_time));
        type(detail, R.id.et_noOfPassenger, "40");
        click(detail, R.id.btn_save);
        assertEquals(1, records().size());
        assertEquals(40, records().get(0).getInt("noOfPassenger"));
        back();
        assertEquals("40", text(row(list, 2), R.id.tv_noOfPassenger));

        detail = clickRow(list, 2);
        click(detail, R.id.btn_delete);
        clickDialog(POSITIVE);
        assertTrue(detail.isFinishing());
        assertTrue(records().isEmpty());
        back();
        assertEquals(6, list.getCount());
    }

    @Test
    public void aDepartureMarkedMissedKeepsItsReasonAndNoDriver() throws Exception {
        StationRecordActivity activity = openTimetable();
        ListView list = list(activity, R.id.listView);
        StationRecordDetailActivity detail = clickRow(list, 1);
        select(detail, R.id.spinner_missedSchedule, 1);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_driver).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_missedScheduleReason).getVisibility());
        select(detail, R.id.spinner_missedScheduleReason, 6);
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        JSONObject saved = records().get(0);
        assertEquals("INCLEMENT_WEATHER", saved.getString("missedScheduleReason"));
        assertTrue(saved.isNull("driver"));

        back();
        View row = row(list, 1);
        assertEquals(Color.parseColor("#CC0000"), colour(row));
        assertEquals("天氣惡劣", text(row, R.id.tv_missedScheduleReason));
        assertEquals(View.GONE, row.findViewById(R.id.btn_driverTrained).getVisibility());
    }

    @Test
    public void saveRefusesAnEmptyDriverOrPlateAndAPassengerCountEmptyOrOutside0To180() {
        StationRecordDetailActivity detail = clickRow(list(openTimetable(), R.id.listView), 0);
        String[][] cases = {
                {"", "AB1234", "30", "請輸入 司機姓名"},
                {"陳大文", " ", "30", "請輸入 車牌"},
                {"陳大文", "AB1234", "", "請輸入 乘客數量"},
                {"陳大文", "AB1234", "181", RANGE},
                {"陳大文", "AB1234", "-1", RANGE}};
        for (String[] c : cases) {
            fill(detail, c[0], c[1], c[2]);
            click(detail, R.id.btn_save);
            assertEquals(c[3], dialogMessage());
        }
        assertFalse(detail.isFinishing());
        assertTrue(records().isEmpty());
    }

    @Test
    public void aRowShowsItsDriversTrainingAndTheMenuTheDaysPassengerStatistics() throws Exception {
        sent(100, day(0) + " 07:00:00", "陳大文", "AB1234", 35, null);
        sent(-1, day(0) + " 10:15:00", "李志明", "CD5678", 12, null);
        sent(101, day(0) + " 09:00:00", null, null, 0, "OTHER");
        sent(102, day(-1) + " 11:00:00", "陳大文", "AB1234", 50, null);
        StationRecordActivity activity = openTimetable();

        row(list(activity, R.id.listView), 0).findViewById(R.id.btn_driverTrained).performClick();
        assertEquals("陳大文", shadowOf(dialog()).getTitle().toString());
        assertTrue(dialogMessage().contains("1 市中心 - 碼頭"));
        assertTrue(dialogMessage().contains("低地台單層巴士"));

        menu(activity, R.id.action_passenger_statistics);
        assertEquals(activity.getString(R.string.passenger_statistics), shadowOf(dialog()).getTitle().toString());
        assertTrue(dialogMessage(), dialogMessage().contains("班次: 2"));
        assertTrue(dialogMessage().contains("乘客: 47"));
    }
}
