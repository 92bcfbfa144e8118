package com.selretix.app.DrivingRecord;

import static com.selretix.app.DrivingRecord.CashBoxRecordTest.day;
import static com.selretix.app.DrivingRecord.CashBoxRecordTest.pickDate;
import static com.selretix.app.DrivingRecord.CashBoxRecordTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OctopusTransactionCollectionRecordTest extends StandInTestCase {
    private static final int[] ROW = {R.id.tv_sendDatetime, R.id.tv_licensePlate, R.id.tv_octopusMachineNo, R.id.tv_octopusCollectionDeviceNo};

    /** Logs in as the regulator and opens the drawer item's screen. */
    static <T extends Activity> T fromDrawer(int item) {
        BaseActivity home = login("R001");
        home.navigationView.getMenu().performIdentifierAction(item, 0);
        return start(nextStarted());
    }

    /** A date some days before today as the requests and the saved times give it. */
    static String date(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity screen() {
        return fromDrawer(R.id.action_octopus_transaction_collection_record);
    }

    private static JSONObject saved(int id) {
        return StubServer.store.table("octopusTransactionCollectionRecord").get(id);
    }

    @Test
    public void listADaysRecordsByPreviousNextAndPicker() {
        Activity screen = screen();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(Arrays.asList(day(0, "09:30|EF9012|OM02|CD01"), day(0, "08:15|AB1234|OM01|CD01")), rows(list, ROW));

        click(screen, R.id.btn_date_previous);
        assertEquals(day(1, "").trim(), text(screen, R.id.btn_date));
        assertEquals(Arrays.asList(day(1, "08:20|CD5678|OM01|CD02")), rows(list, ROW));
        click(screen, R.id.btn_date_next);
        assertEquals(2, list.getAdapter().getCount());

        pickDate(screen, R.id.btn_date, 2);
        assertEquals(day(2, "").trim(), text(screen, R.id.btn_date));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void createOneOnTheDayShown() throws Exception {
        Activity screen = screen();
        click(screen, R.id.btn_date_previous);
        shadowOf(screen).clickMenuItem(R.id.action_create);
        Activity detail = start(nextStarted());
        type(detail, R.id.et_licensePlate, "gh3456");
        type(detail, R.id.et_octopusMachineNo, "OM02");
        type(detail, R.id.et_octopusCollectionDeviceNo, "CD02");
        type(detail, R.id.et_remark, " 補收 ");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        JSONObject record = saved(1);
        assertTrue(record.getString("time").startsWith(date(1) + " "));
        assertEquals("GH3456", record.getJSONObject("bus").getString("licensePlate"));
        assertEquals("OM02", record.getJSONObject("octopusMachine").getString("octopusMachineNo"));
        assertEquals("CD02", record.getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"));
        assertEquals("補收", record.getString("remark"));
    }

    @Test
    public void editOne() throws Exception {
        Activity screen = screen();
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        Activity detail = start(nextStarted());
        assertEquals("AB1234|OM01|CD01", text(detail, R.id.et_licensePlate) + "|" + text(detail, R.id.et_octopusMachineNo)
                + "|" + text(detail, R.id.et_octopusCollectionDeviceNo));
        assertEquals(day(0, "08:15"), text(detail, R.id.et_date) + " " + text(detail, R.id.et_time));
        type(detail, R.id.et_octopusMachineNo, "OM02");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        assertEquals("OM02", saved(912).getJSONObject("octopusMachine").getString("octopusMachineNo"));
        assertEquals(date(0) + " 08:15:00", saved(912).getString("time"));
    }

    @Test
    public void overviewTablesTheDayByPlateAndTheListFollows() {
        Activity screen = screen();
        shadowOf(screen).clickMenuItem(R.id.action_overview);
        WebView table = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(shadowOf(table).getLastLoadData().data.contains(
                "<tr><td>AB1234</td><td>OM01</td></tr><tr><td>EF9012</td><td>OM02</td></tr>"));

        idle();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("AB1234", ((TextView) list.getChildAt(0).findViewById(R.id.tv_licensePlate)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(912, nextStarted().getIntExtra("octopusTransactionCollectionRecordId", -1));
    }

    @Test
    public void saveRefusesAnEmptyPlateMachineOrCollectionDevice() {
        Activity screen = screen();
        shadowOf(screen).clickMenuItem(R.id.action_create);
        Activity detail = start(nextStarted());
        int[] fields = {R.id.et_licensePlate, R.id.et_octopusMachineNo, R.id.et_octopusCollectionDeviceNo};
        String[] names = {"車牌", "八達通機編號", "收數機編號"};
        for (int i = 0; i < fields.length; i++) {
            click(detail, R.id.btn_save);
            assertEquals("請輸入 " + names[i], dialogMessage());
            type(detail, fields[i], "X");
        }
        assertNull(saved(1));
    }
}
