package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class LostAndFoundRecordTest extends DrawerScreenTestCase {
    private static final String[] STATUSES = {"PROPERTY_FOUND", "LOST_REPORTED", "WAIT_FOR_RETRIEVE", "RETRIEVED", "DISCARDED"};

    private static void status(Activity activity, String status) {
        ((Spinner) activity.findViewById(R.id.spinner_status)).setSelection(Arrays.asList(STATUSES).indexOf(status));
        idle();
    }

    /** The screen's form for a new record, reached from the list's create menu. */
    private static LostAndFoundRecordDetailActivity create() throws Exception {
        ActivityController<LostAndFoundRecordActivity> screen = open("R001", R.id.action_lost_and_found_record);
        clickMenu(screen.get(), R.id.action_create);
        return start(nextStarted());
    }

    /** Takes a photo in the photo screen as the camera app would, and hands its result to the detail screen. */
    private static void takePhoto(LostAndFoundRecordDetailActivity detail) throws Exception {
        click(detail, R.id.btn_photo);
        ShadowActivity.IntentForResult photo = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LostAndFoundRecordPhotoActivity photoScreen = Robolectric.buildActivity(LostAndFoundRecordPhotoActivity.class, photo.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(photoScreen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The file that the camera app writes: the provider's file of the output Uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(photoScreen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertEquals(output, FileProvider.getUriForFile(photoScreen, photoScreen.getPackageName() + ".fileprovider", file));
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photoScreen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(photoScreen.isFinishing());
        shadowOf(detail).receiveResult(photo.intent, shadowOf(photoScreen).getResultCode(), shadowOf(photoScreen).getResultIntent());
        idle();
    }

    @Test
    public void regulatorListsADaysRecordsAndCreatesAndEditsOneWithAPhoto() throws Exception {
        ActivityController<LostAndFoundRecordActivity> screen = open("R001", R.id.action_lost_and_found_record);
        LostAndFoundRecordActivity list = screen.get();
        assertTrue(rows(list, R.id.tv_recordNo).isEmpty());
        clickMenu(list, R.id.action_create);
        LostAndFoundRecordDetailActivity detail = start(nextStarted());
        type(detail, R.id.et_propertyDescription, "黑色背包");
        takePhoto(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_photo).getVisibility());
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        JSONObject saved = StubServer.store.table("lostAndFoundRecord").firstEntry().getValue();
        assertEquals("PROPERTY_FOUND", saved.getString("status"));
        assertTrue(saved.isNull("lostTime"));
        byte[] photo = (byte[]) StubServer.store.table("lostAndFoundRecordPhotos").firstEntry().getValue().get("photo");
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(photo, 2));

        back(screen);
        assertEquals(Collections.singletonList("拾獲物品"), rows(list, R.id.tv_status));
        assertEquals(Collections.singletonList("黑色背包"), rows(list, R.id.tv_propertyDescription));
        click(list, R.id.btn_date_previous);
        assertTrue(rows(list, R.id.tv_recordNo).isEmpty());
        click(list, R.id.btn_date_next);
        assertEquals(1, rows(list, R.id.tv_recordNo).size());

        ListView listView = list.findViewById(R.id.listView);
        listView.performItemClick(null, 0, 0);
        detail = start(nextStarted());
        assertEquals(rows(list, R.id.tv_recordNo).get(0), text(detail, R.id.tv_recordNo));
        assertEquals("黑色背包", text(detail, R.id.et_propertyDescription));
        ImageView shown = detail.findViewById(R.id.iv_photo);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        status(detail, "DISCARDED");
        click(detail, R.id.et_retrievedTime);
        pick(16, 45);
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        saved = StubServer.store.table("lostAndFoundRecord").firstEntry().getValue();
        assertTrue(saved.getString("retrievedTime").endsWith(" 16:45:00"));

        back(screen);
        assertEquals(Collections.singletonList("已丟棄"), rows(list, R.id.tv_status));
        listView.performItemClick(null, 0, 0);
        detail = start(nextStarted());
        assertEquals("丟棄時間:", ((TextView) ((LinearLayout) detail.findViewById(R.id.ll_retrievedTime)).getChildAt(0)).getText().toString());
        assertEquals("16:45", text(detail, R.id.et_retrievedTime));
    }

    @Test
    public void eachStatusShowsItsRows() throws Exception {
        LostAndFoundRecordDetailActivity detail = create();
        int[] rows = {R.id.ll_lostTime, R.id.ll_foundTime, R.id.ll_contactPersonName, R.id.ll_contactPersonPhoneNo,
                R.id.ll_retrievedTime, R.id.ll_retrieveStation, R.id.ll_retrieverName, R.id.ll_retrieverIdentityDocumentNo,
                R.id.ll_retrieverPhoneNo};
        String[] shown = {"010000000", "101100000", "111100000", "111111111", "010010000"};
        for (int i = 0; i < STATUSES.length; i++) {
            status(detail, STATUSES[i]);
            StringBuilder visible = new StringBuilder();
            for (int row : rows) {
                visible.append(detail.findViewById(row).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            assertEquals(STATUSES[i], shown[i], visible.toString());
        }
        status(detail, "RETRIEVED");
        assertEquals("取回時間:", ((TextView) ((LinearLayout) detail.findViewById(R.id.ll_retrievedTime)).getChildAt(0)).getText().toString());
    }

    @Test
    public void saveRefusesNoDescriptionNorPhotoAndMissingNames() throws Exception {
        LostAndFoundRecordDetailActivity detail = create();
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
            assertEquals(c[0], detail.getString(R.string.please_input) + " " + c[4], dialogMessage());
        }
        assertTrue(StubServer.store.table("lostAndFoundRecord").isEmpty());
    }
}
