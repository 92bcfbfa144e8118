/*
 * Asks the server to generate scheduled travels for one schedule group on one day. The day is held
 * in the Calendar date. It starts at midnight today, or at the yyyy-MM-dd day passed by the list
 * screen, and changes through a date picker. The spinner offers a fixed list of four groups.
 * Pressing generate shows a non-cancelable progress dialog and posts the group code and the day;
 * when the reply arrives, the progress dialog is dismissed and either a completion dialog (error
 * 0) or the error dialog is shown.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTravelGenerateActivity extends BaseActivity implements View.OnClickListener {

    private Spinner spinner_scheduleGroup;
    private EditText et_date;
    /**
     * Each entry pairs the code sent to the server at [0] with the label shown in the spinner at
     * [1]; the spinner position indexes this list directly.
     */
    private ArrayList<String[]> choicesOfScheduleGroup;
    private Calendar date;
    /**
     * Format used only for the et_date label; the request uses a separate yyyy-MM-dd format.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private Button btn_generate;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_travel_generate);

        this.loadingDialog = new ProgressDialog(ScheduleTravelGenerateActivity.this);
        this.loadingDialog.setMessage(getString(R.string.please_wait));
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);

        this.spinner_scheduleGroup = findViewById(R.id.spinner_scheduleGroup);
        this.et_date = findViewById(R.id.et_date);
        this.et_date.setOnClickListener(this);
        this.btn_generate = findViewById(R.id.btn_generate);
        this.btn_generate.setOnClickListener(this);

        this.date = Calendar.getInstance();
        // The time fields are zeroed so that date carries only a day.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        // The list's create item sends its day as "date" (yyyy-MM-dd), which is midnight too.
        if (getIntent().hasExtra("date")) {
            try {
                // If parsing fails, the exception is logged and date stays at today's midnight.
                date.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        this.et_date.setText(dateFormat.format(date.getTime()));

        this.choicesOfScheduleGroup = new ArrayList<>();
        loadChoicesOfScheduleGroup();
    }

    public void loadChoicesOfScheduleGroup() {
        // Clearing first means a repeat call rebuilds the same four entries instead of appending
        // duplicates.
        choicesOfScheduleGroup.clear();
        choicesOfScheduleGroup.add(new String[]{"NLB", "NLB"});
        choicesOfScheduleGroup.add(new String[]{"B2", "B2"});
        choicesOfScheduleGroup.add(new String[]{"B2P", "B2P"});
        choicesOfScheduleGroup.add(new String[]{"B2X", "B2X"});
        String[] scheduleGroups = new String[choicesOfScheduleGroup.size()];
        for(int i = 0; i < choicesOfScheduleGroup.size(); i++) {
            // Labels are copied in order, so spinner position i matches list index i, which
            // onClick relies on when it reads [0].
            scheduleGroups[i] = choicesOfScheduleGroup.get(i)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                ScheduleTravelGenerateActivity.this,
                android.R.layout.simple_spinner_item,
                scheduleGroups);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_scheduleGroup.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(v == et_date) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(ScheduleTravelGenerateActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The picker month is zero-based like Calendar.MONTH; the time stays at
                    // midnight because only year, month and day change.
                    date.set(Calendar.YEAR, year);
                    date.set(Calendar.MONTH, month);
                    date.set(Calendar.DATE, dayOfMonth);

                    // Only the label changes here; no request is sent until generate is pressed.
                    et_date.setText(dateFormat.format(date.getTime()));
                }
            }, this.date.get(Calendar.YEAR), this.date.get(Calendar.MONTH), this.date.get(Calendar.DATE));
            datePickerDialog.show();
        } else if(v == btn_generate) {
            // The progress dialog cannot be cancelled by the user, so each outcome below (success,
            // error reply, parse failure, request-building failure) dismisses it itself.
            loadingDialog.show();
            try {
                JSONObject postData = new JSONObject();
                // Sends the code half ([0]) of the selected pair, not the displayed label.
                postData.put("scheduleGroup", choicesOfScheduleGroup.get(spinner_scheduleGroup.getSelectedItemPosition())[0]);
                postData.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
                HttpTask httpTask = new HttpTask(ScheduleTravelGenerateActivity.this, "https://bus-staff.example:8443/api/staff/scheduleTravel.php?action=generate", postData, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            JSONObject json = new JSONObject(msg.getData().getString("data"));
                            loadingDialog.dismiss();
                            // Any error value other than 0 counts as failure and shows the error
                            // dialog; a missing error key throws and takes the catch path instead.
                            Integer error = json.getInt("error");
                            if(error == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleTravelGenerateActivity.this);
                                builder.setTitle(R.string.schedule_travel_generate);
                                builder.setMessage("完成");
                                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.setCanceledOnTouchOutside(true);
                                alertDialog.show();
                            } else {
                                showErrorDialog();
                            }
                            // Returns true for both a success reply and an error reply, since each
                            // has been handled by showing a dialog.
                            return true;
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            showErrorDialog();
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                httpTask.execute();
            } catch(JSONException e) {
                // Only building postData can throw here; the dialog is dismissed because no reply
                // will arrive to do it.
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Error dialog with one confirm button that only dismisses it; touching outside also closes
     * it.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleTravelGenerateActivity.this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred)+"\n"+getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
