/*
 * Shows one free ticket's details fetched from the server and lets staff mark it as used. onCreate
 * reads the ticket number from the launching intent, binds the views with the mark button hidden,
 * and calls loadRecord. loadRecord posts the number and fills the views from the response's
 * "freeTicket" object, showing the button only when canUse is 1. Pressing the button shows a
 * blocking progress dialog and posts a mark-as-used request. An error code of 0 closes the screen;
 * any other outcome dismisses the dialog and shows an error alert.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeTicketDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent's "ticketNo" extra, or -1 when it is absent; both requests post this
     * value.
     */
    private int ticketNo;

    private TextView tv_ticketNo;
    private TextView tv_routeNo;
    private TextView tv_validUntil;
    private TextView tv_redeemTime;
    private TextView tv_status;
    private TextView tv_markAsUsedTime;
    private Button btn_markAsUsed;

    /**
     * Used only around the mark-as-used request, and dismissed on each response and failure path
     * onClick handles.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_ticket_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        // Neither back nor an outside touch closes it, so the user waits for the response before
        // pressing again.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        final Intent intent = getIntent();

        ticketNo = intent.getIntExtra("ticketNo", -1);

        tv_ticketNo = findViewById(R.id.tv_ticketNo);
        tv_routeNo = findViewById(R.id.tv_routeNo);
        tv_validUntil = findViewById(R.id.tv_validUntil);
        tv_redeemTime = findViewById(R.id.tv_redeemTime);
        tv_status = findViewById(R.id.tv_status);
        tv_markAsUsedTime = findViewById(R.id.tv_markAsUsedTime);
        btn_markAsUsed = findViewById(R.id.btn_markAsUsed);
        btn_markAsUsed.setOnClickListener(this);
        // Stays hidden until the loaded ticket reports canUse == 1, so it cannot be pressed before
        // the status is known.
        btn_markAsUsed.setVisibility(View.GONE);

        // Shows the intent's number at once (for example "-1" when no extra was passed) until the
        // response overwrites it.
        tv_ticketNo.setText("" + ticketNo);

        loadRecord();
    }

    private void loadRecord() {
        // A value of -1 means no number was passed, so no request is sent and the other fields
        // keep their layout text.
        if (ticketNo > -1) {
            try {
                JSONObject postData = new JSONObject();
                postData.put("ticketNo", ticketNo);

                final String url = "https://staff-api.example:8443/api/staff/freeTicket.php?action=get";
                HttpTask httpTask = new HttpTask(FreeTicketDetailActivity.this, url, postData, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            // The response JSON arrives as a string under the message's "data"
                            // key; if any field is missing, getString or getInt throws and the
                            // later views stay unchanged.
                            String jsonStr = message.getData().getString("data");
                            JSONObject jsonData = new JSONObject(jsonStr);
                            JSONObject freeTicketJSON = jsonData.getJSONObject("freeTicket");

                            tv_ticketNo.setText("" + freeTicketJSON.getInt("ticketNo"));
                            tv_routeNo.setText(freeTicketJSON.getString("routeNo"));
                            tv_validUntil.setText(freeTicketJSON.getString("validUntil"));
                            tv_redeemTime.setText(freeTicketJSON.getString("redeemTime"));
                            tv_status.setText(freeTicketJSON.getString("status"));

                            // When canUse is 1, the status gets one colour and the button is
                            // shown; any other value gives a second colour and hides the button.
                            if (freeTicketJSON.getInt("canUse") == 1) {
                                tv_status.setTextColor(Color.parseColor("#006600"));
                                btn_markAsUsed.setVisibility(View.VISIBLE);
                            } else {
                                tv_status.setTextColor(Color.parseColor("#CC0000"));
                                btn_markAsUsed.setVisibility(View.GONE);
                            }

                            tv_markAsUsedTime.setText(freeTicketJSON.getString("markAsUsedTime"));

                            return true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }
                }));
                httpTask.execute();
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_markAsUsed) {
            loadingDialog.show();

            try {
                JSONObject postData = new JSONObject();
                postData.put("ticketNo", ticketNo);

                final String url = "https://staff-api.example:8443/api/staff/freeTicket.php?action=markAsUsed";
                HttpTask httpTask = new HttpTask(FreeTicketDetailActivity.this, url, postData, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {

                        try {
                            String jsonStr = message.getData().getString("data");
                            JSONObject jsonData = new JSONObject(jsonStr);

                            loadingDialog.dismiss();

                            // An error of 0 finishes the activity and returns to the previous
                            // screen; any other code keeps this screen open and shows the alert.
                            if(jsonData.getInt("error") == 0) {
                                finish();
                            }
                            else {
                                showErrorDialog();
                            }

                            return true;
                        } catch (Exception ex) {
                            loadingDialog.dismiss();
                            showErrorDialog();
                            ex.printStackTrace();
                        }
                        return false;
                    }
                }));
                httpTask.execute();
            }
            catch (JSONException ex) {
                loadingDialog.dismiss();
                showErrorDialog();
                ex.printStackTrace();
            }
        }
    }

    /**
     * The confirm button's listener is empty, so it only closes the alert; touching outside also
     * closes it.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FreeTicketDetailActivity.this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred)+ "\n" + getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
}
