/*
 * Shows one check-in date and time for editing and sends it to the staff API to be saved or
 * deleted. The record id in the intent sets the mode. With -1 (the default when the extra is
 * absent) the screen is in create mode: delete is hidden and nothing is fetched. Any other id
 * shows delete and lets loadRecord overwrite the prefilled values with the stored ones. Intent
 * extras, the fetched record and both pickers all write into the shared datetime Calendar; the
 * text fields only echo it, and save formats it back for the server.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRecordDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server-side record id, or -1 when creating. It decides whether delete is offered, whether a
     * fetch runs and whether the save request carries an id.
     */
    private int id;
    /**
     * Starts as the logged-in staff number from the login preferences (empty if none) and is
     * replaced by the record owner's number after a successful fetch.
     */
    private String staffNo;

    private EditText et_date;
    /**
     * The moment being edited. Seconds and milliseconds are zeroed at creation, so a new record
     * saves whole minutes unless a time extra brings seconds.
     */
    private Calendar datetime;

    private EditText et_time;

    private Button btn_save;
    private Button btn_delete;

    /**
     * Display formats only: the date shows year, month and day with Chinese unit characters, the
     * time shows 24-hour hours and minutes, so seconds carried by datetime are never visible.
     */
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    /**
     * Modal and not cancellable, so in save and delete each reply branch and each exception branch
     * dismisses it.
     */
    private ProgressDialog loadingDialog;

    public CheckInRecordDetailActivity() {
        super();
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_record_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // A missing extra yields -1, which puts the screen in create mode.
        id = getIntent().getIntExtra("checkInRecordId",-1);
        SharedPreferences sharedPreferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);
        staffNo = sharedPreferences.getString("staffNo","");

        et_date = findViewById(R.id.et_date);
        et_date.setOnClickListener(this);

        et_time = findViewById(R.id.et_time);
        et_time.setOnClickListener(this);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // Only an existing record can be deleted.
        if (id > -1) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        // Starts from the current moment; the extras below overwrite only the fields they carry.
        datetime = Calendar.getInstance();
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);

        // The date extra must be yyyy-MM-dd, and only year, month and day are copied, so the time
        // of day set above is kept. On a parse failure the current date stays.
        if (getIntent().hasExtra("date")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(getIntent().getStringExtra("date"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                datetime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                datetime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                datetime.set(Calendar.DATE, cal.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The time extra must be HH:mm:ss. Hour, minute and second are copied, so "09:30:15" shows
        // 09:30 but saves with 15 seconds. A parse failure leaves the current time.
        if (getIntent().hasExtra("time")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                Date date = sdf.parse(getIntent().getStringExtra("time"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                datetime.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                datetime.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                datetime.set(Calendar.SECOND, cal.get(Calendar.SECOND));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Fill the fields from local values now so the screen is usable before, or without, the
        // fetch.
        et_date.setText(dateFormat.format(datetime.getTime()));
        et_time.setText(timeFormat.format(datetime.getTime()));

        // In edit mode this starts an asynchronous fetch whose reply overwrites the prefilled
        // values.
        loadRecord();
    }

    /**
     * Does nothing in create mode. Otherwise it fetches by id and copies the owner's staff number
     * and the stored timestamp into the screen state. A reply without checkInRecord or staff, or
     * with a time not in yyyy-MM-dd HH:mm:ss form, lands in the catch and shows the generic error,
     * leaving the prefilled values.
     */
    private void loadRecord() {
        if (id > -1) {
            try {
                JSONObject params = new JSONObject();
                params.put("id", id);

                HttpTask getTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/checkInRecord.php?action=get",
                        params, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            // The response body arrives as a string under the data key of the
                            // message bundle.
                            JSONObject response = new JSONObject(msg.getData().getString("data"));
                            JSONObject checkInRecord = response.getJSONObject("checkInRecord");
                            staffNo = checkInRecord.getJSONObject("staff").getString("staffNo");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Replaces the whole timestamp, seconds included, with the server's.
                            datetime.setTime(sdf.parse(checkInRecord.getString("time")));
                            et_date.setText(dateFormat.format(datetime.getTime()));
                            et_time.setText(timeFormat.format(datetime.getTime()));
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog();
                            return false;
                        }
                    }
                }));
                getTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches by identity of the clicked view. The two fields open pickers seeded from
     * datetime, save posts it, and delete asks for confirmation first.
     */
    public void onClick(View v) {
        if(v==et_date)
        {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only date fields change, so the chosen time of day is kept. monthOfYear is
                    // zero-based like Calendar.MONTH and is stored unchanged.
                    datetime.set(Calendar.YEAR,year);
                    datetime.set(Calendar.MONTH,monthOfYear);
                    datetime.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                    et_date.setText(dateFormat.format(datetime.getTime()));
                }
            },
                    datetime.get(Calendar.YEAR),
                    datetime.get(Calendar.MONTH),
                    datetime.get(Calendar.DAY_OF_MONTH)).show();
        }
        else if(v==et_time)
        {
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Seconds are left alone, so a time that arrived with seconds keeps them after
                    // a new hour and minute are picked.
                    datetime.set(Calendar.HOUR_OF_DAY,hourOfDay);
                    datetime.set(Calendar.MINUTE,minute);
                    et_time.setText(timeFormat.format(datetime.getTime()));
                }
            },
                    datetime.get(Calendar.HOUR_OF_DAY),
                    datetime.get(Calendar.MINUTE),
                    true).show();
        } else if (v==btn_save) {
            // Shown before the request so save cannot be pressed again while it runs; each outcome
            // below dismisses it.
            loadingDialog.show();

            try {
                JSONObject params = new JSONObject();
                // In create mode the request carries only the time.
                if (id > -1)
                    params.put("id", id);
                // Sent with seconds: picking 09:30 on a new record sends 09:30:00, because seconds
                // were zeroed at start.
                params.put("time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(datetime.getTime()));

                HttpTask checkInRecordTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/checkInRecord.php?action=save",
                        params, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            JSONObject response = new JSONObject(msg.getData().getString("data"));
                            loadingDialog.dismiss();
                            // Code 0 closes the screen, -1 shows the server's errorMessage
                            // rendered as HTML, and any other code shows the generic error dialog.
                            if (response.getInt("error") == 0) {
                                finish();
                            } else if (response.getInt("error") == -1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CheckInRecordDetailActivity.this);
                                builder.setTitle(R.string.error);
                                builder.setMessage(Html.fromHtml(response.getString("errorMessage")));
                                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog dialog = builder.create();
                                // The empty button and a touch outside both just close the dialog,
                                // leaving the screen open so the values can be changed and saved
                                // again.
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            } else {
                                showErrorDialog();
                            }
                            return true;
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            showErrorDialog();
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                checkInRecordTask.execute();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }
        } else if (v==btn_delete) {
            // Only the positive button sends the delete request; the negative one just closes the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.check_in_record);
            builder.setMessage(getString(R.string.confirm_to_delete));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    loadingDialog.show();

                    try {
                        JSONObject params = new JSONObject();
                        // An id is present here because the delete button is hidden in create
                        // mode.
                        params.put("id",id);

                        HttpTask deleteTask = new HttpTask(CheckInRecordDetailActivity.this,
                                "https://staff-api.example:8443/api/staff/checkInRecord.php?action=delete", params,
                                true, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    JSONObject response = new JSONObject(msg.getData().getString("data"));
                                    loadingDialog.dismiss();
                                    // Same reply codes as save: 0 finishes, -1 shows the server
                                    // message, anything else shows the generic error.
                                    if (response.getInt("error") == 0) {
                                        finish();
                                    } else if (response.getInt("error") == -1) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(CheckInRecordDetailActivity.this);
                                        builder.setTitle(R.string.error);
                                        builder.setMessage(Html.fromHtml(response.getString("errorMessage")));
                                        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();
                                    } else {
                                        showErrorDialog();
                                    }
                                    return true;
                                } catch (Exception e) {
                                    loadingDialog.dismiss();
                                    showErrorDialog();
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }));
                        deleteTask.execute();
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        showErrorDialog();
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

    }

    /**
     * Generic failure message used by request paths when a reply cannot be read or its code is
     * unknown.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckInRecordDetailActivity.this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" +
                getString(R.string.please_try_again));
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up control acts like back, leaving the screen without saving.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
