/*
 * Shows one scheduled travel read-only. onCreate reads the scheduleTravelId extra, defaulting to
 * -1, binds the text fields, hides the save and delete buttons and calls loadRecord. For an id of
 * 0 or more, loadRecord posts {"id": id} and fills the fields from the reply's scheduleTravel
 * object. A failure while parsing the reply shows the error dialog built by showErrorDialog.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTravelDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the travel sent by the list screen; it is -1 when the extra is absent, which makes
     * loadRecord send nothing.
     */
    private int id;
    private TextView tv_departureDate;
    private TextView tv_isStandardRoute;
    private TextView tv_route;
    private TextView tv_routeVariant;
    private TextView tv_timeTableDepartureTime;
    private TextView tv_departureTime;
    private TextView tv_lastDeparture;
    private TextView tv_licensePlate;
    private TextView tv_driver;
    private Button btn_save;
    private Button btn_delete;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_travel_detail);

        loadingDialog = new ProgressDialog(ScheduleTravelDetailActivity.this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        Intent intent = getIntent();
        id = intent.getIntExtra("scheduleTravelId", -1);

        this.tv_departureDate = findViewById(R.id.tv_departureDate);
        this.tv_isStandardRoute = findViewById(R.id.tv_isStandardRoute);
        this.tv_route = findViewById(R.id.tv_route);
        this.tv_routeVariant = findViewById(R.id.tv_routeVariant);
        this.tv_timeTableDepartureTime = findViewById(R.id.tv_timeTableDepartureTime);
        this.tv_departureTime = findViewById(R.id.tv_departureTime);
        this.tv_lastDeparture = findViewById(R.id.tv_lastDeparture);
        this.tv_licensePlate = findViewById(R.id.tv_licensePlate);
        this.tv_driver = findViewById(R.id.tv_driver);

        this.btn_save = findViewById(R.id.btn_save);
        this.btn_save.setOnClickListener(this);
        // Save and delete start hidden, so the screen only displays the record.
        this.btn_save.setVisibility(View.GONE);
        this.btn_delete = findViewById(R.id.btn_delete);
        this.btn_delete.setOnClickListener(this);
        this.btn_delete.setVisibility(View.GONE);

        loadRecord();
    }

    private void loadRecord() {
        // Ids below 0, such as the -1 default, skip the request and leave every field with its
        // layout text.
        if(this.id > -1) {
            try {
                JSONObject postData = new JSONObject();
                postData.put("id", id);
                HttpTask httpTask = new HttpTask(ScheduleTravelDetailActivity.this, "https://bus-staff.example:8443/api/staff/scheduleTravel.php?action=get", postData, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            // Runs on the main thread because the Handler is created there. On an
                            // exception it shows the error dialog, logs and returns false, and fields
                            // set before the failure keep their new text.
                            JSONObject json = new JSONObject(msg.getData().getString("data"));
                            JSONObject scheduleTravel = json.getJSONObject("scheduleTravel");
                            tv_departureDate.setText(scheduleTravel.getString("departureDate"));
                            // The standard-route flag depends only on whether routeId is present
                            // and non-null; its value is not used.
                            if(!scheduleTravel.isNull("routeId")) {
                                tv_isStandardRoute.setText(getString(R.string.yes));
                            } else {
                                tv_isStandardRoute.setText(getString(R.string.no));
                            }
                            String routeNo = scheduleTravel.isNull("routeNo") ? "" : scheduleTravel.getString("routeNo");
                            String routeName = scheduleTravel.getString("routeName");
                            // Route number and name are joined by a space; with no routeNo the
                            // text starts with a space.
                            tv_route.setText(routeNo+" "+routeName);
                            // routeVariant is read with getString, so a numeric value shows as its
                            // text; null becomes an empty string.
                            String routeVariant = scheduleTravel.isNull("routeVariant") ? "" : scheduleTravel.getString("routeVariant");
                            String variantName = scheduleTravel.isNull("variantName") ? "" : scheduleTravel.getString("variantName");
                            tv_routeVariant.setText(routeVariant+" "+variantName);
                            // A null time table departure time clears the field to "" rather than
                            // leaving older text.
                            if(!scheduleTravel.isNull("timeTableDepartureTime")) {
                                tv_timeTableDepartureTime.setText(scheduleTravel.getString("timeTableDepartureTime"));
                            } else {
                                tv_timeTableDepartureTime.setText("");
                            }
                            tv_departureTime.setText(scheduleTravel.getString("departureTime"));
                            // Only the value 1 shows as a last departure; any other number shows
                            // no.
                            if(scheduleTravel.getInt("lastDeparture") == 1) {
                                tv_lastDeparture.setText(getString(R.string.yes));
                            } else {
                                tv_lastDeparture.setText(getString(R.string.no));
                            }
                            tv_licensePlate.setText(scheduleTravel.getString("licensePlate"));
                            // With no driver, the driver field is not touched and keeps its layout
                            // text.
                            if(!scheduleTravel.isNull("driver")) {
                                tv_driver.setText(scheduleTravel.getJSONObject("driver").getString("staffNo") + "\n" + scheduleTravel.getJSONObject("driver").getString("name"));
                            }
                            return true;
                        } catch (Exception e) {
                            showErrorDialog();
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                httpTask.execute();
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any menu shows an options menu with no items, while the
        // home arrow still reaches onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            // The home (up) button behaves like back and returns to the list, whose onResume
            // reloads.
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Error dialog with a single confirm button whose listener does nothing, so pressing it only
     * dismisses the dialog; touching outside closes it too.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleTravelDetailActivity.this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred)+"\n"+getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
    }
}
