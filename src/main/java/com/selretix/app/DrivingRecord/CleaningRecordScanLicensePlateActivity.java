/*
 * Opens a camera scanner that decodes only QR codes and passes the first decoded text, as a
 * license plate, to the cleaning record detail screen. The camera permission is checked again on
 * every resume by checkCameraUsable. onPause releases the camera, so each resume must start it
 * again. The cameraRequested flag carries state between resumes: the runtime permission prompt is
 * shown at most once per activity instance, and after that the user is sent to a settings dialog
 * instead.
 */
package com.selretix.app.DrivingRecord;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class CleaningRecordScanLicensePlateActivity extends BaseActivity implements View.OnClickListener, ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    /**
     * Set just before the runtime permission request. Once it is true, a permission that is still
     * missing leads to the settings dialog rather than another request. It is not saved, so a
     * recreated activity starts with false again.
     */
    private boolean cameraRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaning_record_scan_license_plate);

        scannerView = findViewById(R.id.scannerView);
        scannerView.setAutoFocus(true);
        // Only QR codes are decoded; every other barcode format is ignored.
        scannerView.setFormats(Arrays.asList(BarcodeFormat.QR_CODE));
        scannerView.setResultHandler(this);
    }

    @Override
    public void onClick(View v) {
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkCameraUsable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while paused. checkCameraUsable starts it again on resume if
        // permission is still granted.
        scannerView.stopCamera();
        scannerView.removeAllViews();
    }

    private void checkCameraUsable() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.startCamera();
            // Resuming the preview with this handler keeps decoded results going to handleResult
            // after the camera restarts.
            scannerView.resumeCameraPreview(this);
        } else if (cameraRequested || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            AlertDialog alertDialog = dialog.create();
            alertDialog.setTitle(R.string.use_camera);
            alertDialog.setMessage(getString(R.string.no_permission_use_camera));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.go_to_settings_page), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    // On return from the settings page, onResume runs checkCameraUsable again and
                    // picks up any newly granted permission.
                    startActivityForResult(intent, 1);
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            cameraRequested = true;
            // When this screen resumes after the prompt, checkCameraUsable runs again. Because
            // cameraRequested is now true, a denial shows the settings dialog instead of a second
            // prompt.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // The raw decoded text is passed on unchanged as the license plate; no format check is
        // made.
        String licensePlate = rawResult.getText();

        Intent intent = new Intent(this, CleaningRecordDetailActivity.class);
        intent.putExtra("licensePlate", licensePlate);
        startActivity(intent);
        // Finishing removes the scanner from the back stack, so going back from the detail screen
        // does not return here.
        finish();
    }
}
