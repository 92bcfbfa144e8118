/*
 * Covers cleaning records from two sides: regulator R001 lists any staff's records day by day and
 * creates, edits and deletes them, while cleaner C001 creates one by scanning a bus and sees only
 * records he made. cleaned writes into StubServer.store directly, in the shape a save from the
 * form produces. The tests move through the list's date buttons and date picker, the detail form
 * and the scanner, and check both the rows shown and the JSON that is stored.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class CleaningRecordTest extends StandInTestCase {
    private static final String TABLE = "cleaningRecord";

    /** A record kept by the stand-in, as a save of the cleaner's would leave it. */
    private static void cleaned(String staffNo, String plate, String time) throws Exception {
        // The staff field holds the store's own reference for the number, and owner is set to the
        // same staff number.
        StubServer.store.save(TABLE, new JSONObject(), new JSONObject().put("staff", StubServer.store.staffRef(staffNo))
                .put("bus", new JSONObject().put("licensePlate", plate)).put("time", time).put("owner", staffNo));
    }

    @Test
    public void regulatorListsADaysRecordsAndCreatesEditsAndDeletesOne() throws Exception {
        cleaned("C002", "GH3456", isoDate(0) + " 07:00:00");
        CleaningRecordActivity list = openFromDrawer(login("R001"), R.id.action_cleaning_record);
        // For a regulator, a row shows the staff number and the name on two lines.
        assertEquals(Collections.singletonList("C002\n周建國"), rows(list, R.id.tv_staffNo));

        click(list, R.id.btn_date_previous);
        assertEquals(shownDate(-1), text(list, R.id.btn_date));
        assertTrue(rows(list, R.id.tv_licensePlate).isEmpty());
        CleaningRecordDetailActivity detail = openFromMenu(list, R.id.action_create);
        type(detail, R.id.et_staffNo, "C001");
        type(detail, R.id.et_licensePlate, "AB1234");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        backTo(list);
        assertEquals(Collections.singletonList("AB1234"), rows(list, R.id.tv_licensePlate));
        JSONObject saved = lastSaved(TABLE);
        assertEquals("C001", saved.getJSONObject("staff").getString("staffNo"));
        // Only the date part is compared. A record created while the previous day is shown is
        // dated that day.
        assertTrue(saved.getString("time").startsWith(isoDate(-1)));

        click(list, R.id.btn_date_next);
        assertEquals(Collections.singletonList("GH3456"), rows(list, R.id.tv_licensePlate));
        // Picking a date on the date button reaches the same day as the previous and next buttons.
        pickDate(list, R.id.btn_date, LocalDate.now().minusDays(1));
        assertEquals(Collections.singletonList("AB1234"), rows(list, R.id.tv_licensePlate));

        detail = openRow(list, 0);
        assertEquals("C001", text(detail, R.id.et_staffNo));
        type(detail, R.id.et_licensePlate, "CD5678");
        pickTime(detail, R.id.et_time, 8, 30);
        click(detail, R.id.btn_save);
        backTo(list);
        assertEquals(Collections.singletonList("CD5678"), rows(list, R.id.tv_licensePlate));
        // The time column ends with the picked 08:30.
        assertTrue(rows(list, R.id.tv_sendDatetime).get(0).endsWith(" 08:30"));

        deleteRow(list, 0, R.string.cleaning_record);
        assertTrue(rows(list, R.id.tv_licensePlate).isEmpty());
        // The deleted record is gone, and only the C002 record seeded for today is left.
        assertEquals(1, StubServer.store.table(TABLE).size());
    }

    @Test
    public void saveRefusesAnEmptyOrUnknownStaffNumberAndAnEmptyPlate() throws Exception {
        CleaningRecordActivity list = openFromDrawer(login("R001"), R.id.action_cleaning_record);
        CleaningRecordDetailActivity detail = openFromMenu(list, R.id.action_create);
        // Each case holds the staff number, the plate, and the field name the refusal must name:
        // an empty staff number, then the unknown C999, then an empty plate.
        for (String[] input : new String[][]{{"", "AB1234", "員工編號"}, {"C999", "AB1234", "員工編號"}, {"C001", "", "車牌"}}) {
            type(detail, R.id.et_staffNo, input[0]);
            type(detail, R.id.et_licensePlate, input[1]);
            click(detail, R.id.btn_save);
            // The message is the please_input string, a space and the field name.
            assertEquals(detail.getString(R.string.please_input) + " " + input[2], dialogMessage());
        }
        assertFalse(detail.isFinishing());
        // No refused attempt closes the form or stores anything.
        assertTrue(StubServer.store.table(TABLE).isEmpty());
    }

    @Test
    public void cleanerCreatesByScanningTheBusAndListsOnlyHisOwnRecords() throws Exception {
        cleaned("C002", "GH3456", isoDate(0) + " 07:00:00");
        // The cleaner's login lands on the list itself, and C002's record is not in it.
        CleaningRecordActivity list = login("C001");
        assertTrue(rows(list, R.id.tv_licensePlate).isEmpty());

        CleaningRecordScanLicensePlateActivity scanner = openFromMenu(list, R.id.action_create);
        // handleResult receives a decoded QR result, just as if the camera had read the bus's
        // code.
        scanner.handleResult(new Result("EF9012", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        // The scanner closes and passes the plate to the form in the "licensePlate" extra.
        Intent confirm = nextStarted();
        assertEquals("EF9012", confirm.getStringExtra("licensePlate"));
        CleaningRecordDetailActivity detail = start(confirm);
        assertEquals("C001", text(detail, R.id.et_staffNo));
        // The form fills in the cleaner's own staff number, and the scanned plate cannot be
        // edited.
        assertFalse(detail.findViewById(R.id.et_licensePlate).isEnabled());
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());

        backTo(list);
        assertEquals(Arrays.asList("EF9012"), rows(list, R.id.tv_licensePlate));
        // A cleaner's rows hide the staff-number part.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_staffNo).getVisibility());
    }

    @Test
    public void aRecordWithoutAClockTimeLeavesTheListInStep() throws Exception {
        cleaned("C002", "GH3456", isoDate(0) + " 07:00:00");
        CleaningRecordActivity list = openFromDrawer(login("R001"), R.id.action_cleaning_record);
        // Added under id 0 after the list has loaded, with a date and no clock time.
        StubServer.store.save(TABLE, new JSONObject().put("id", 0), new JSONObject().put("time", isoDate(0)));
        backTo(list);
        assertListInStep(list);
    }

    @Test
    public void aDeniedCameraOffersTheSettingsPageInsteadOfAskingAgain() {
        CleaningRecordScanLicensePlateActivity scanner = openFromMenu(login("C001"), R.id.action_create);
        assertDeniedCameraOffersSettings(scanner);
    }
}
