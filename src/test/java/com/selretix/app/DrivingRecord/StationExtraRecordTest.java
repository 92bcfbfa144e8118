package com.selretix.app.DrivingRecord;

import static com.selretix.app.DrivingRecord.StationRecordTest.day;
import static com.selretix.app.DrivingRecord.StationRecordTest.format;
import static com.selretix.app.DrivingRecord.StationRecordTest.menu;
import static com.selretix.app.DrivingRecord.StationRecordTest.pick;
import static com.selretix.app.DrivingRecord.StationRecordTest.row;
import static com.selretix.app.DrivingRecord.StationRecordTest.select;
import static com.selretix.app.DrivingRecord.StationRecordTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.selretix.app.DrivingRecord.stub.StationExtraRecordApi;
import com.selretix.app.DrivingRecord.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StationExtraRecordTest extends StandInTestCase {
    private ActivityController<StationExtraRecordActivity> extraRecords;

    /** Regulator R001's timetable list, then its menu's station extra records. */
    StationExtraRecordActivity openExtraRecords() {
        menu(login("R001"), R.id.action_station_extra_record);
        extraRecords = Robolectric.buildActivity(StationExtraRecordActivity.class, nextStarted()).setup();
        idle();
        return extraRecords.get();
    }

    /** Back on the list from the detail screen: onResume reloads it. */
    void back() {
        extraRecords.pause().resume();
        idle();
    }

    /** Keeps an empty run from the station to 碼頭, as the detail screen saves it. */
    static void sent(String time, int stationId, String description) throws Exception {
        new StationExtraRecordApi().handle("save", new JSONObject().put("stationId", stationId).put("type", "EMPTY")
                .put("description", description).put("startStationId", stationId).put("endStationId", 2).put("regulatorNo", "R001")
                .put("time", time).put("driverName", "陳大文").put("licensePlate", "AB1234").put("remark", ""), StubServer.store.staff("R001"));
    }

    static List<JSONObject> records() {
        return new ArrayList<>(StubServer.store.table("stationExtraRecord").values());
    }

    static StationExtraRecordDetailActivity clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
        return start(nextStarted());
    }

    @Test
    public void listsAStationsDayAndCreatesARecord() throws Exception {
        sent(day(0) + " 08:00:00", 1, "");
        sent(day(-1) + " 08:00:00", 1, "昨日");
        sent(day(0) + " 09:00:00", 2, "碼頭");
        StationExtraRecordActivity activity = openExtraRecords();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals("市中心總站", text(activity, R.id.btn_station));
        assertEquals(format("yyyy年MM月dd日", 0), text(activity, R.id.btn_date));
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        assertEquals("吉車", text(row, R.id.tv_type));
        assertEquals("市中心總站 > 碼頭", text(row, R.id.tv_description));
        assertEquals(format("yyyy年MM月dd日", 0) + " 08:00", text(row, R.id.tv_datetime));
        assertEquals("AB1234", text(row, R.id.tv_licensePlate));
        assertEquals("陳大文", text(row, R.id.tv_driver));
        click(activity, R.id.btn_date_previous);
        assertEquals("昨日\n市中心總站 > 碼頭", text(row(list, 0), R.id.tv_description));
        click(activity, R.id.btn_date_next);
        pick(activity, R.id.btn_station, 1);
        assertEquals(1, list.getCount());
        assertEquals("碼頭\n碼頭 > 碼頭", text(row(list, 0), R.id.tv_description));

        menu(activity, R.id.action_create);
        StationExtraRecordDetailActivity detail = start(nextStarted());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());
        select(detail, R.id.spinner_type, 1);
        type(detail, R.id.et_description, "接載學生 ");
        select(detail, R.id.spinner_endStation, 0);
        type(detail, R.id.et_driverName, "李志明");
        type(detail, R.id.et_licensePlate, "CD5678");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        JSONObject saved = records().get(3);
        assertEquals("SHORT", saved.getString("type"));
        assertEquals("接載學生", saved.getString("description"));
        assertEquals(2, saved.getJSONObject("startStation").getInt("stationId"));
        assertEquals(1, saved.getJSONObject("endStation").getInt("stationId"));
        assertEquals("R001", saved.getJSONObject("regulator").getString("staffNo"));
        assertEquals("D002", saved.getJSONObject("driver").getString("staffNo"));
        back();
        assertEquals(2, list.getCount());
    }

    @Test
    public void aRecordIsEditedAndDeleted() throws Exception {
        sent(day(0) + " 08:00:00", 1, "接載學生");
        StationExtraRecordActivity activity = openExtraRecords();
        ListView list = activity.findViewById(R.id.listView);
        StationExtraRecordDetailActivity detail = clickRow(list, 0);
        assertEquals("接載學生", text(detail, R.id.et_description));
        assertEquals("陳大文", text(detail, R.id.et_driverName));
        assertEquals("08:00", text(detail, R.id.et_time));
        type(detail, R.id.et_licensePlate, "CD5678");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        assertEquals(1, records().size());
        assertEquals("CD5678", records().get(0).getJSONObject("bus").getString("licensePlate"));
        back();
        assertEquals("CD5678", text(row(list, 0), R.id.tv_licensePlate));

        detail = clickRow(list, 0);
        click(detail, R.id.btn_delete);
        clickDialog(POSITIVE);
        assertTrue(detail.isFinishing());
        assertTrue(records().isEmpty());
        back();
        assertEquals(0, list.getCount());
    }

    @Test
    public void saveRefusesAnEmptyDriverNameOrPlate() {
        menu(openExtraRecords(), R.id.action_create);
        StationExtraRecordDetailActivity detail = start(nextStarted());
        String[][] cases = {{" ", "AB1234", "請輸入 司機姓名"}, {"陳大文", "", "請輸入 車牌"}};
        for (String[] c : cases) {
            type(detail, R.id.et_driverName, c[0]);
            type(detail, R.id.et_licensePlate, c[1]);
            click(detail, R.id.btn_save);
            assertEquals(c[2], dialogMessage());
        }
        assertFalse(detail.isFinishing());
        assertTrue(records().isEmpty());
    }
}
