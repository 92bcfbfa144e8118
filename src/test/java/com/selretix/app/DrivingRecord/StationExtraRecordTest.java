package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.selretix.app.DrivingRecord.stub.StationExtraRecordApi;
import com.selretix.app.DrivingRecord.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StationExtraRecordTest extends StandInTestCase {
    private static final String TABLE = "stationExtraRecord";

    /** The message of the screen's error dialog. */
    private static String error() {
        // Two string resources joined by a newline, as the screens build their error message.
        return string(R.string.error_occurred) + "\n" + string(R.string.please_try_again);
    }

    /** Regulator R001's timetable list, then its menu's station extra records. */
    private static StationExtraRecordActivity openExtraRecords() {
        return openFromMenu(login("R001"), R.id.action_station_extra_record);
    }

    /** Keeps an empty run from the station to 碼頭, as the detail screen saves it. */
    private static void sent(String time, int stationId, String description) throws Exception {
        // Builds the same JSON body the detail screen sends: an EMPTY run from stationId to
        // station 2 at a "yyyy-MM-dd HH:mm:ss" time, with the driver and plate as free text, and
        // R001's staff record as the caller.
        new StationExtraRecordApi().handle("save", new JSONObject().put("stationId", stationId).put("type", "EMPTY")
                .put("description", description).put("startStationId", stationId).put("endStationId", 2).put("regulatorNo", "R001")
                .put("time", time).put("driverName", "陳大文").put("licensePlate", "AB1234").put("remark", ""), StubServer.store.staff("R001"));
    }

    @Test
    public void listsAStationsDayAndCreatesARecord() throws Exception {
        // Today at station 1, yesterday at station 1, and today at station 2; the list opens on
        // station 1 and today, so it shows only the first.
        sent(isoDate(0) + " 08:00:00", 1, "");
        sent(isoDate(-1) + " 08:00:00", 1, "昨日");
        sent(isoDate(0) + " 09:00:00", 2, "碼頭");
        StationExtraRecordActivity activity = openExtraRecords();
        assertEquals("市中心總站", text(activity, R.id.btn_station));
        assertEquals(shownDate(0), text(activity, R.id.btn_date));
        assertEquals(1, rowCount(activity));
        View row = row(activity, 0);
        // Type EMPTY shows as "吉車", and an empty description leaves only start > end in the
        // description field.
        assertEquals("吉車", text(row, R.id.tv_type));
        assertEquals("市中心總站 > 碼頭", text(row, R.id.tv_description));
        assertEquals(shownDate(0) + " 08:00", text(row, R.id.tv_datetime));
        assertEquals("AB1234", text(row, R.id.tv_licensePlate));
        assertEquals("陳大文", text(row, R.id.tv_driver));
        click(activity, R.id.btn_date_previous);
        // A description takes its own line above the start and end stations.
        assertEquals("昨日\n市中心總站 > 碼頭", text(row(activity, 0), R.id.tv_description));
        click(activity, R.id.btn_date_next);
        click(activity, R.id.btn_station);
        // Item 1 is station 2, whose only record runs from 碼頭 to itself, since sent always ends at
        // station 2.
        pickItem(1);
        assertEquals(1, rowCount(activity));
        assertEquals("碼頭\n碼頭 > 碼頭", text(row(activity, 0), R.id.tv_description));

        StationExtraRecordDetailActivity detail = openFromMenu(activity, R.id.action_create);
        // A new record has nothing to delete, so the button is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());
        // Type spinner position 1 is saved as SHORT.
        select(detail, R.id.spinner_type, 1);
        type(detail, R.id.et_description, "接載學生 ");
        // End station position 0 saves as station 1, while the start comes from the list's current
        // station, 2.
        select(detail, R.id.spinner_endStation, 0);
        type(detail, R.id.et_driverName, "李志明");
        type(detail, R.id.et_licensePlate, "CD5678");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        // Index 3 is the fourth record by id, after the three sent ones.
        JSONObject saved = savedRecords(TABLE).get(3);
        assertEquals("SHORT", saved.getString("type"));
        // The typed trailing space is dropped from the saved description.
        assertEquals("接載學生", saved.getString("description"));
        assertEquals(2, saved.getJSONObject("startStation").getInt("stationId"));
        assertEquals(1, saved.getJSONObject("endStation").getInt("stationId"));
        assertEquals("R001", saved.getJSONObject("regulator").getString("staffNo"));
        // The record is saved with a driver whose staffNo is D002, although only a name was typed.
        assertEquals("D002", saved.getJSONObject("driver").getString("staffNo"));
        backTo(activity);
        // backTo reloads the list: station 2 today now holds two records.
        assertEquals(2, rowCount(activity));
    }

    @Test
    public void aRecordIsEditedAndDeleted() throws Exception {
        sent(isoDate(0) + " 08:00:00", 1, "接載學生");
        StationExtraRecordActivity activity = openExtraRecords();
        StationExtraRecordDetailActivity detail = openRow(activity, 0);
        assertEquals("接載學生", text(detail, R.id.et_description));
        assertEquals("陳大文", text(detail, R.id.et_driverName));
        // The form shows only the hour and minute of the record's time.
        assertEquals("08:00", text(detail, R.id.et_time));
        type(detail, R.id.et_licensePlate, "CD5678");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        // Saving an opened record updates it rather than adding one, and the plate lands under
        // bus.
        assertEquals(1, savedRecords(TABLE).size());
        assertEquals("CD5678", savedRecords(TABLE).get(0).getJSONObject("bus").getString("licensePlate"));
        backTo(activity);
        assertEquals("CD5678", text(row(activity, 0), R.id.tv_licensePlate));

        // deleteRow expects the confirmation dialog titled with station_record before it confirms.
        deleteRow(activity, 0, R.string.station_record);
        assertTrue(savedRecords(TABLE).isEmpty());
        assertEquals(0, rowCount(activity));
    }

    @Test
    public void saveRefusesAnEmptyDriverNameOrPlate() {
        StationExtraRecordDetailActivity detail = openFromMenu(openExtraRecords(), R.id.action_create);
        // Each case is {driver name, plate, message}; a single space counts as an empty name.
        String[][] cases = {{" ", "AB1234", "請輸入 司機姓名"}, {"陳大文", "", "請輸入 車牌"}};
        for (String[] c : cases) {
            type(detail, R.id.et_driverName, c[0]);
            type(detail, R.id.et_licensePlate, c[1]);
            click(detail, R.id.btn_save);
            assertEquals(c[2], dialogMessage());
        }
        // Both refusals leave the form open and the table empty.
        assertFalse(detail.isFinishing());
        assertTrue(savedRecords(TABLE).isEmpty());
    }

    @Test
    public void saveBeforeTheListsLoadShowsTheError() {
        // not logged in: the stand-in refuses the lists, which stay empty
        StationExtraRecordDetailActivity detail = start(StationExtraRecordDetailActivity.class);
        type(detail, R.id.et_driverName, "陳大文");
        type(detail, R.id.et_licensePlate, "AB1234");
        click(detail, R.id.btn_save);
        // With no stations or lists loaded, save fails with the error dialog rather than a field
        // message.
        assertEquals(error(), dialogMessage());
        // The error path must also dismiss the loading dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void aRecordDeletedMeanwhileShowsTheError() {
        // Logs in first, so the failure comes from the missing record and not from an unknown
        // session.
        typeLogin("R001", PASSWORD);
        // No record was sent in this test, so the table holds no record 99 and loading it fails.
        start(new Intent(RuntimeEnvironment.getApplication(), StationExtraRecordDetailActivity.class).putExtra("stationExtraRecordId", 99));
        assertEquals(error(), dialogMessage());
    }
}
