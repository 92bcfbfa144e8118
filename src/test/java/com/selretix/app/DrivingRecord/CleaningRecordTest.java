package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.selretix.app.DrivingRecord.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class CleaningRecordTest extends DrawerScreenTestCase {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /** A record kept by the stand-in, as a save of the cleaner's would leave it. */
    private static void cleaned(String staffNo, String plate, String time) throws Exception {
        StubServer.store.save("cleaningRecord", new JSONObject(), new JSONObject().put("staff", StubServer.store.staffRef(staffNo))
                .put("bus", new JSONObject().put("licensePlate", plate)).put("time", time).put("owner", staffNo));
    }

    private static CleaningRecordDetailActivity openRow(CleaningRecordActivity list) {
        ListView listView = list.findViewById(R.id.listView);
        listView.performItemClick(null, 0, 0);
        return start(nextStarted());
    }

    @Test
    public void regulatorListsADaysRecordsAndCreatesEditsAndDeletesOne() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        cleaned("C002", "GH3456", DAY.format(Calendar.getInstance().getTime()) + " 07:00:00");
        ActivityController<CleaningRecordActivity> screen = open("R001", R.id.action_cleaning_record);
        CleaningRecordActivity list = screen.get();
        assertEquals(Collections.singletonList("C002\n周建國"), rows(list, R.id.tv_staffNo));

        click(list, R.id.btn_date_previous);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(yesterday.getTime()), text(list, R.id.btn_date));
        assertTrue(rows(list, R.id.tv_licensePlate).isEmpty());
        clickMenu(list, R.id.action_create);
        CleaningRecordDetailActivity detail = start(nextStarted());
        type(detail, R.id.et_staffNo, "C001");
        type(detail, R.id.et_licensePlate, "AB1234");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        back(screen);
        assertEquals(Collections.singletonList("AB1234"), rows(list, R.id.tv_licensePlate));
        JSONObject saved = StubServer.store.table("cleaningRecord").lastEntry().getValue();
        assertEquals("C001", saved.getJSONObject("staff").getString("staffNo"));
        assertTrue(saved.getString("time").startsWith(DAY.format(yesterday.getTime())));

        click(list, R.id.btn_date_next);
        assertEquals(Collections.singletonList("GH3456"), rows(list, R.id.tv_licensePlate));
        click(list, R.id.btn_date);
        pick(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        assertEquals(Collections.singletonList("AB1234"), rows(list, R.id.tv_licensePlate));

        detail = openRow(list);
        assertEquals("C001", text(detail, R.id.et_staffNo));
        type(detail, R.id.et_licensePlate, "CD5678");
        click(detail, R.id.et_time);
        pick(8, 30);
        click(detail, R.id.btn_save);
        back(screen);
        assertEquals(Collections.singletonList("CD5678"), rows(list, R.id.tv_licensePlate));
        assertTrue(rows(list, R.id.tv_sendDatetime).get(0).endsWith(" 08:30"));

        detail = openRow(list);
        click(detail, R.id.btn_delete);
        clickDialog(POSITIVE);
        assertTrue(detail.isFinishing());
        back(screen);
        assertTrue(rows(list, R.id.tv_licensePlate).isEmpty());
        assertEquals(1, StubServer.store.table("cleaningRecord").size());
    }

    @Test
    public void saveRefusesAnEmptyOrUnknownStaffNumberAndAnEmptyPlate() throws Exception {
        ActivityController<CleaningRecordActivity> screen = open("R001", R.id.action_cleaning_record);
        CleaningRecordActivity list = screen.get();
        clickMenu(list, R.id.action_create);
        CleaningRecordDetailActivity detail = start(nextStarted());
        for (String[] input : new String[][]{{"", "AB1234", "員工編號"}, {"C999", "AB1234", "員工編號"}, {"C001", "", "車牌"}}) {
            type(detail, R.id.et_staffNo, input[0]);
            type(detail, R.id.et_licensePlate, input[1]);
            click(detail, R.id.btn_save);
            assertEquals(detail.getString(R.string.please_input) + " " + input[2], dialogMessage());
        }
        assertFalse(detail.isFinishing());
        assertTrue(StubServer.store.table("cleaningRecord").isEmpty());
    }

    @Test
    public void cleanerCreatesByScanningTheBusAndListsOnlyHisOwnRecords() throws Exception {
        cleaned("C002", "GH3456", DAY.format(Calendar.getInstance().getTime()) + " 07:00:00");
        ActivityController<CleaningRecordActivity> screen = open("C001", 0);
        CleaningRecordActivity list = screen.get();
        assertTrue(rows(list, R.id.tv_licensePlate).isEmpty());

        clickMenu(list, R.id.action_create);
        CleaningRecordScanLicensePlateActivity scanner = start(nextStarted());
        scanner.handleResult(new Result("EF9012", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        Intent confirm = nextStarted();
        assertEquals("EF9012", confirm.getStringExtra("licensePlate"));
        CleaningRecordDetailActivity detail = start(confirm);
        assertEquals("C001", text(detail, R.id.et_staffNo));
        assertFalse(detail.findViewById(R.id.et_licensePlate).isEnabled());
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());

        back(screen);
        assertEquals(Arrays.asList("EF9012"), rows(list, R.id.tv_licensePlate));
        ListView listView = list.findViewById(R.id.listView);
        assertEquals(View.GONE, listView.getAdapter().getView(0, null, listView).findViewById(R.id.ll_staffNo).getVisibility());
    }
}
