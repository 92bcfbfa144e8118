/*
 * Lets the user open a ticket's details either by typing its number and pressing inquiry, or by
 * scanning a QR code that holds the number. The camera runs only between onResume and onPause, and
 * each resume checks the camera permission again. A numeric scan result fills the field and clicks
 * the inquiry button, so both routes pass an int 'ticketNo' extra to FreeTicketDetailActivity.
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
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FreeTicketActivity extends BaseActivity implements View.OnClickListener, ZXingScannerView.ResultHandler {
    private EditText et_ticketNo;
    private Button btn_inquiry;

    private ZXingScannerView scannerView;
    /**
     * Set just before the permission request, so a later check that still lacks the permission
     * shows the settings dialog instead of asking again.
     */
    private boolean cameraRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_ticket);

        et_ticketNo = findViewById(R.id.et_ticketNo);

        btn_inquiry = findViewById(R.id.btn_inquiry);
        btn_inquiry.setOnClickListener(this);

        scannerView = findViewById(R.id.scannerView);
        scannerView.setAutoFocus(true);
        scannerView.setFormats(Arrays.asList(BarcodeFormat.QR_CODE));
        scannerView.setResultHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkCameraUsable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera while the screen is not in front; onResume starts it again.
        scannerView.stopCamera();
        scannerView.removeAllViews();
    }

    private void checkCameraUsable() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.startCamera();
            scannerView.resumeCameraPreview(this);
        } else {
            // The settings dialog appears when the system says a rationale is due or the
            // permission was already asked for by this activity; it cannot be cancelled, only
            // answered with a button.
            if (cameraRequested || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(R.string.use_camera);
                dialog.setMessage(getString(R.string.no_permission_use_camera));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.go_to_settings_page), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // On returning from the settings page, onResume checks the permission
                        // again.
                        startActivityForResult(intent, 1);
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                cameraRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_inquiry) {
            try {
                // Only whole numbers in int range are accepted; any other text, including an empty
                // field, is ignored with no message.
                int ticketNo = Integer.parseInt(et_ticketNo.getEditableText().toString());
                Intent intent = new Intent(this, FreeTicketDetailActivity.class);
                intent.putExtra("ticketNo", ticketNo);
                startActivity(intent);
                // Cleared after the detail screen is started, ready for the next ticket.
                et_ticketNo.setText("");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleResult(Result result) {
        try {
            int ticketNo = Integer.parseInt(result.getText());
            et_ticketNo.setText(ticketNo + "");
            btn_inquiry.performClick();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Preview is resumed here only when the scan was not a number; after a successful scan
            // it resumes through checkCameraUsable when the activity comes back.
            scannerView.resumeCameraPreview(this);
        }
    }
}
