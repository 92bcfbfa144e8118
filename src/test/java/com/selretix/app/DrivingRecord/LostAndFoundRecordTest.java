/*
 * Covers the lost-and-found screens for the R001 user: the day list, the detail form with its
 * status-dependent rows, and the photo flow. takePhoto() plays the camera's part. It clicks the
 * photo button, starts the photo screen from the intent it produced, writes a small JPEG where
 * that screen's capture intent points, and hands both results back to the detail screen. The tests
 * then check what the form shows, the records and photos that reach the StubServer store, and the
 * refusals made before saving.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LostAndFoundRecordTest extends StandInTestCase {
    private static final String TABLE = "lostAndFoundRecord";
    /**
     * Kept in the status spinner's order, because status() selects by index; for example
     * "RETRIEVED" selects position 3.
     */
    private static final String[] STATUSES = {"PROPERTY_FOUND", "LOST_REPORTED", "WAIT_FOR_RETRIEVE", "RETRIEVED", "DISCARDED"};

    private static void status(Activity activity, String status) {
        select(activity, R.id.spinner_status, Arrays.asList(STATUSES).indexOf(status));
    }

    /** The label of the retrieved-time row, which tells the time of retrieving or discarding. */
    private static String retrievedTimeLabel(Activity detail) {
        // The row's first child is its label, whose text changes between retrieving and
        // discarding.
        return ((TextView) ((LinearLayout) detail.findViewById(R.id.ll_retrievedTime)).getChildAt(0)).getText().toString();
    }

    /** The screen's form for a new record, reached from the list's create menu. */
    private static LostAndFoundRecordDetailActivity create() {
        return openFromMenu(openFromDrawer(login("R001"), R.id.action_lost_and_found_record), R.id.action_create);
    }

    /** Takes a photo in the photo screen as the camera app would, and hands its result to the detail screen. */
    private static void takePhoto(LostAndFoundRecordDetailActivity detail) throws Exception {
        click(detail, R.id.btn_photo);
        ShadowActivity.IntentForResult photo = shadowOf(detail).getNextStartedActivityForResult();
        // The camera permission is granted before the photo screen starts, so that it goes
        // straight on to the capture intent.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LostAndFoundRecordPhotoActivity photoScreen = start(photo.intent);
        ShadowActivity.IntentForResult camera = shadowOf(photoScreen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file that the camera app writes: the provider's file of the output Uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture file is looked for under the Pictures directory by the Uri's last path
        // segment, and the next line checks that the file provider maps that file back to the same
        // Uri.
        File file = new File(photoScreen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertEquals(output, FileProvider.getUriForFile(photoScreen, photoScreen.getPackageName() + ".fileprovider", file));
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8×6 bitmap written as JPEG at quality 90; its width of 8 is what the edit step
            // later finds in the shown photo.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning RESULT_OK makes the photo screen finish, and its result is then delivered to
        // the detail screen that asked for it.
        shadowOf(photoScreen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(photoScreen.isFinishing());
        deliverResult(detail, photo.intent, photoScreen);
    }

    @Test
    public void regulatorListsADaysRecordsAndCreatesAndEditsOneWithAPhoto() throws Exception {
        LostAndFoundRecordActivity list = openFromDrawer(login("R001"), R.id.action_lost_and_found_record);
        assertTrue(rows(list, R.id.tv_recordNo).isEmpty());
        LostAndFoundRecordDetailActivity detail = openFromMenu(list, R.id.action_create);
        type(detail, R.id.et_propertyDescription, "黑色背包");
        takePhoto(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_photo).getVisibility());
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        JSONObject saved = savedRecords(TABLE).get(0);
        assertEquals("PROPERTY_FOUND", saved.getString("status"));
        // A PROPERTY_FOUND record is saved with lostTime null.
        assertTrue(saved.isNull("lostTime"));
        byte[] photo = (byte[]) savedRecords("lostAndFoundRecordPhotos").get(0).get("photo");
        // The stored photo must start with the JPEG start marker, FF D8, showing the image bytes
        // themselves were kept.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(photo, 2));

        backTo(list);
        assertEquals(Collections.singletonList("拾獲物品"), rows(list, R.id.tv_status));
        assertEquals(Collections.singletonList("黑色背包"), rows(list, R.id.tv_propertyDescription));
        // The record belongs to today: the previous day lists nothing, and going forward again
        // shows its single row.
        click(list, R.id.btn_date_previous);
        assertTrue(rows(list, R.id.tv_recordNo).isEmpty());
        click(list, R.id.btn_date_next);
        assertEquals(1, rows(list, R.id.tv_recordNo).size());

        detail = openRow(list, 0);
        assertEquals(rows(list, R.id.tv_recordNo).get(0), text(detail, R.id.tv_recordNo));
        assertEquals("黑色背包", text(detail, R.id.et_propertyDescription));
        ImageView shown = detail.findViewById(R.id.iv_photo);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        status(detail, "DISCARDED");
        pickTime(detail, R.id.et_retrievedTime, 16, 45);
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        saved = savedRecords(TABLE).get(0);
        // The picked 16:45 is saved as a date-time ending in seconds 00.
        assertTrue(saved.getString("retrievedTime").endsWith(" 16:45:00"));

        backTo(list);
        assertEquals(Collections.singletonList("已丟棄"), rows(list, R.id.tv_status));
        detail = openRow(list, 0);
        assertEquals("丟棄時間:", retrievedTimeLabel(detail));
        assertEquals("16:45", text(detail, R.id.et_retrievedTime));
    }

    @Test
    public void eachStatusShowsItsRows() throws Exception {
        LostAndFoundRecordDetailActivity detail = create();
        int[] rows = {R.id.ll_lostTime, R.id.ll_foundTime, R.id.ll_contactPersonName, R.id.ll_contactPersonPhoneNo,
                R.id.ll_retrievedTime, R.id.ll_retrieveStation, R.id.ll_retrieverName, R.id.ll_retrieverIdentityDocumentNo,
                R.id.ll_retrieverPhoneNo};
        // One string per status in STATUSES order, with one digit per entry of rows, 1 meaning
        // visible. For example, LOST_REPORTED "101100000" shows only lostTime, contactPersonName
        // and contactPersonPhoneNo.
        String[] shown = {"010000000", "101100000", "111100000", "111111111", "010010000"};
        for (int i = 0; i < STATUSES.length; i++) {
            status(detail, STATUSES[i]);
            StringBuilder visible = new StringBuilder();
            for (int row : rows) {
                visible.append(detail.findViewById(row).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            // The status is passed as the assertion message, so a failure names the status whose
            // rows differ.
            assertEquals(STATUSES[i], shown[i], visible.toString());
        }
        status(detail, "RETRIEVED");
        assertEquals("取回時間:", retrievedTimeLabel(detail));
    }

    @Test
    public void saveRefusesNoDescriptionNorPhotoAndMissingNames() throws Exception {
        LostAndFoundRecordDetailActivity detail = create();
        // Each case holds the status, description, contact name, retriever name and the field name
        // expected in the refusal; text of only spaces counts as empty.
        String[][] cases = {
                {"PROPERTY_FOUND", "  ", "", "", "物品描述 或 拍攝 物品的照片"},
                {"LOST_REPORTED", "雨傘", "", "", "聯絡人姓名"},
                {"WAIT_FOR_RETRIEVE", "雨傘", " ", "", "聯絡人姓名"},
                {"RETRIEVED", "雨傘", "陳先生", "", "取回者姓名"}};
        for (String[] c : cases) {
            status(detail, c[0]);
            type(detail, R.id.et_propertyDescription, c[1]);
            type(detail, R.id.et_contactPersonName, c[2]);
            type(detail, R.id.et_retrieverName, c[3]);
            click(detail, R.id.btn_save);
            // The expected message is please_input, one space, and the missing field's name.
            assertEquals(c[0], detail.getString(R.string.please_input) + " " + c[4], dialogMessage());
        }
        // After all four refusals nothing has reached the table.
        assertTrue(StubServer.store.table(TABLE).isEmpty());
    }

    @Test
    public void saveWithoutTheRoutesLoadedShowsTheError() {
        // not logged in: the stand-in refuses the routes, which stay empty
        LostAndFoundRecordDetailActivity detail = start(LostAndFoundRecordDetailActivity.class);
        type(detail, R.id.et_propertyDescription, "雨傘");
        click(detail, R.id.btn_save);
        assertEquals(string(R.string.error_occurred) + "\n" + string(R.string.please_try_again), dialogMessage());
        // After the error no ProgressDialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
