package com.selretix.app.DrivingRecord;

import static com.selretix.app.DrivingRecord.CashBoxRecordTest.day;
import static com.selretix.app.DrivingRecord.CashBoxRecordTest.rows;
import static com.selretix.app.DrivingRecord.OctopusTransactionCollectionRecordTest.date;
import static com.selretix.app.DrivingRecord.OctopusTransactionCollectionRecordTest.fromDrawer;
import static com.selretix.app.DrivingRecord.OctopusTransactionCollectionRecordTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class OctopusTransactionUploadRecordTest extends StandInTestCase {
    private static Activity screen() {
        return fromDrawer(R.id.action_octopus_transaction_upload_record);
    }

    private static Activity newRecord() {
        Activity screen = screen();
        shadowOf(screen).clickMenuItem(R.id.action_create);
        return start(nextStarted());
    }

    private static JSONObject saved(int id) {
        return StubServer.store.table("octopusTransactionUploadRecord").get(id);
    }

    @Test
    public void listADaysRecordsByPreviousAndNext() {
        Activity screen = screen();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(Arrays.asList(day(0, "18:00|CD01")), rows(list, R.id.tv_sendDatetime, R.id.tv_octopusCollectionDeviceNo));
        click(screen, R.id.btn_date_previous);
        assertEquals(Arrays.asList(day(1, "18:05|CD02")), rows(list, R.id.tv_sendDatetime, R.id.tv_octopusCollectionDeviceNo));
        click(screen, R.id.btn_date_next);
        assertEquals(day(0, "").trim(), text(screen, R.id.btn_date));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void createOne() throws Exception {
        Activity detail = newRecord();
        type(detail, R.id.et_octopusCollectionDeviceNo, "cd02");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        assertEquals("CD02", saved(1).getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"));
        assertTrue(saved(1).getString("time").startsWith(date(0) + " "));
    }

    @Test
    public void editOne() throws Exception {
        Activity screen = screen();
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Activity detail = start(nextStarted());
        assertEquals("CD01", text(detail, R.id.et_octopusCollectionDeviceNo));
        assertEquals(day(0, "18:00"), text(detail, R.id.et_date) + " " + text(detail, R.id.et_time));
        type(detail, R.id.et_octopusCollectionDeviceNo, "CD02");
        type(detail, R.id.et_remark, "重新上載");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        assertEquals("CD02", saved(921).getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"));
        assertEquals("重新上載", saved(921).getString("remark"));
    }

    @Test
    public void saveRefusesAnEmptyCollectionDevice() {
        Activity detail = newRecord();
        click(detail, R.id.btn_save);
        assertEquals("請輸入 收數機編號", dialogMessage());
        assertNull(saved(1));
    }
}
