/*
 * Tests the Octopus transaction upload screens for the R001 user: a day list read as time and
 * collection device, creating and editing a record, and the refusal of an empty device. Seeded
 * data gives one record today at 18:00 with CD01, saved as id 921, and one yesterday at 18:05 with
 * CD02. One test writes straight into the StubServer table and then returns to the list. This
 * checks that a time without seconds still leaves the list consistent with its rows.
 */
package com.selretix.app.DrivingRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selretix.app.DrivingRecord.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;

public class OctopusTransactionUploadRecordTest extends StandInTestCase {
    private static final String TABLE = "octopusTransactionUploadRecord";
    private static final int[] ROW = {R.id.tv_sendDatetime, R.id.tv_octopusCollectionDeviceNo};

    private static Activity screen() {
        return openFromDrawer(login("R001"), R.id.action_octopus_transaction_upload_record);
    }

    @Test
    public void listADaysRecordsByPreviousAndNext() {
        Activity screen = screen();
        assertEquals(asList(shownDate(0) + " 18:00 CD01"), rows(screen, ROW));
        click(screen, R.id.btn_date_previous);
        assertEquals(asList(shownDate(-1) + " 18:05 CD02"), rows(screen, ROW));
        click(screen, R.id.btn_date_next);
        assertEquals(shownDate(0), text(screen, R.id.btn_date));
        assertEquals(1, rowCount(screen));
    }

    @Test
    public void aRecordWithoutSecondsLeavesTheListInStepWithItsRows() throws Exception {
        Activity screen = screen();
        // The time "18:30" has no seconds, unlike the seeded records, and goes into the table
        // directly under id 1 without passing through a form.
        StubServer.store.table(TABLE).put(1, new JSONObject().put("id", 1).put("time", isoDate(0) + " 18:30")
                .put("octopusCollectionDevice", new JSONObject().put("octopusCollectionDeviceNo", "CD02")).put("remark", ""));
        // Returning to the list makes it show the table again, including the inserted record.
        backTo(screen);
        assertListInStep(screen);
    }

    @Test
    public void createOne() throws Exception {
        Activity detail = openFromMenu(screen(), R.id.action_create);
        // Typed in lower case to check that the device number is saved upper-cased.
        type(detail, R.id.et_octopusCollectionDeviceNo, "cd02");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        assertEquals("CD02", saved(TABLE, 1).getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"));
        // A new record is dated today, the day the list was showing.
        assertTrue(saved(TABLE, 1).getString("time").startsWith(isoDate(0) + " "));
    }

    @Test
    public void editOne() throws Exception {
        Activity detail = openRow(screen(), 0);
        assertEquals("CD01", text(detail, R.id.et_octopusCollectionDeviceNo));
        assertEquals(shownDate(0) + " 18:00", text(detail, R.id.et_date) + " " + text(detail, R.id.et_time));
        type(detail, R.id.et_octopusCollectionDeviceNo, "CD02");
        type(detail, R.id.et_remark, "重新上載");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        // Row 0 is today's 18:00 record, saved under id 921.
        assertEquals("CD02", saved(TABLE, 921).getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"));
        assertEquals("重新上載", saved(TABLE, 921).getString("remark"));
    }

    @Test
    public void saveRefusesAnEmptyCollectionDevice() {
        Activity detail = openFromMenu(screen(), R.id.action_create);
        click(detail, R.id.btn_save);
        assertEquals("請輸入 收數機編號", dialogMessage());
        // The refused save stored nothing under id 1.
        assertNull(saved(TABLE, 1));
    }
}
