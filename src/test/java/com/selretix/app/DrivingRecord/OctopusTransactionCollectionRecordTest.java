/*
 * Tests the Octopus transaction collection screens for the R001 user: the day list, its date
 * buttons and picker, creating and editing a record, the overview table and the save checks. Each
 * list row is read as the ROW fields joined by spaces. Seeded data gives today two rows, latest
 * first, and yesterday one row. A new record takes the date the list is showing. After the
 * overview, the list follows the overview's order by plate, so row positions change, as the click
 * on row 0 shows.
 */
package com.selretix.app.DrivingRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;

public class OctopusTransactionCollectionRecordTest extends StandInTestCase {
    private static final String TABLE = "octopusTransactionCollectionRecord";
    /**
     * Read in this order, a row comes out as, for example, "<date> 09:30 EF9012 OM02 CD01".
     */
    private static final int[] ROW = {R.id.tv_sendDatetime, R.id.tv_licensePlate, R.id.tv_octopusMachineNo, R.id.tv_octopusCollectionDeviceNo};

    private static Activity screen() {
        return openFromDrawer(login("R001"), R.id.action_octopus_transaction_collection_record);
    }

    @Test
    public void listADaysRecordsByPreviousNextAndPicker() {
        Activity screen = screen();
        assertEquals(asList(shownDate(0) + " 09:30 EF9012 OM02 CD01", shownDate(0) + " 08:15 AB1234 OM01 CD01"), rows(screen, ROW));

        click(screen, R.id.btn_date_previous);
        assertEquals(shownDate(-1), text(screen, R.id.btn_date));
        assertEquals(asList(shownDate(-1) + " 08:20 CD5678 OM01 CD02"), rows(screen, ROW));
        click(screen, R.id.btn_date_next);
        assertEquals(2, rowCount(screen));

        // Two days back has no seeded records, so the list is empty.
        pickDate(screen, R.id.btn_date, LocalDate.now().minusDays(2));
        assertEquals(shownDate(-2), text(screen, R.id.btn_date));
        assertEquals(0, rowCount(screen));
    }

    @Test
    public void createOneOnTheDayShown() throws Exception {
        Activity screen = screen();
        click(screen, R.id.btn_date_previous);
        Activity detail = openFromMenu(screen, R.id.action_create);
        // The plate is typed in lower case to check that it is saved upper-cased; the remark's
        // spaces check that it is trimmed.
        type(detail, R.id.et_licensePlate, "gh3456");
        type(detail, R.id.et_octopusMachineNo, "OM02");
        type(detail, R.id.et_octopusCollectionDeviceNo, "CD02");
        type(detail, R.id.et_remark, " 補收 ");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        JSONObject record = saved(TABLE, 1);
        assertTrue(record.getString("time").startsWith(isoDate(-1) + " "));
        assertEquals("GH3456", record.getJSONObject("bus").getString("licensePlate"));
        assertEquals("OM02", record.getJSONObject("octopusMachine").getString("octopusMachineNo"));
        assertEquals("CD02", record.getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"));
        assertEquals("補收", record.getString("remark"));
    }

    @Test
    public void editOne() throws Exception {
        // Row 1 is the 08:15 AB1234 record, which is saved under id 912.
        Activity detail = openRow(screen(), 1);
        assertEquals("AB1234|OM01|CD01", text(detail, R.id.et_licensePlate) + "|" + text(detail, R.id.et_octopusMachineNo)
                + "|" + text(detail, R.id.et_octopusCollectionDeviceNo));
        assertEquals(shownDate(0) + " 08:15", text(detail, R.id.et_date) + " " + text(detail, R.id.et_time));
        type(detail, R.id.et_octopusMachineNo, "OM02");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        assertEquals("OM02", saved(TABLE, 912).getJSONObject("octopusMachine").getString("octopusMachineNo"));
        // Saving keeps the original time and adds seconds 00.
        assertEquals(isoDate(0) + " 08:15:00", saved(TABLE, 912).getString("time"));
    }

    @Test
    public void overviewTablesTheDayByPlateAndTheListFollows() {
        Activity screen = screen();
        clickMenu(screen, R.id.action_overview);
        WebView table = (WebView) shadowOf(dialog()).getView();
        // The overview table lists one row per plate with its machine, in plate order.
        assertTrue(shadowOf(table).getLastLoadData().data.contains(
                "<tr><td>AB1234</td><td>OM01</td></tr><tr><td>EF9012</td><td>OM02</td></tr>"));

        assertEquals("AB1234", text(listView(screen).getChildAt(0), R.id.tv_licensePlate));
        clickRow(screen, 0);
        // After the overview, row 0 is the AB1234 record, so clicking it opens id 912.
        assertEquals(912, nextStarted().getIntExtra("octopusTransactionCollectionRecordId", -1));
    }

    @Test
    public void saveRefusesAnEmptyPlateMachineOrCollectionDevice() {
        Activity detail = openFromMenu(screen(), R.id.action_create);
        int[] fields = {R.id.et_licensePlate, R.id.et_octopusMachineNo, R.id.et_octopusCollectionDeviceNo};
        String[] names = {"車牌", "八達通機編號", "收數機編號"};
        // Each pass saves while the current field is still empty, then fills it with "X". The
        // refusals therefore come in the order plate, machine, collection device, and no save is
        // attempted once all three are filled.
        for (int i = 0; i < fields.length; i++) {
            click(detail, R.id.btn_save);
            assertEquals("請輸入 " + names[i], dialogMessage());
            type(detail, fields[i], "X");
        }
        // None of the refused saves left a record under id 1.
        assertNull(saved(TABLE, 1));
    }
}
