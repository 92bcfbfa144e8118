/*
 * Lets a staff member create, edit or delete one holiday application on a single screen. onCreate
 * reads the record id from the intent; -1 means a new application. It also seeds the start and end
 * dates from an optional "date" extra and then fills the holiday-type spinner.
 * loadChoicesOfHolidayType in turn calls loadRecord, so an existing record is fetched only after
 * the spinner has choices to select from. onClick handles the two date fields, save and delete.
 * Save checks that the end is not before the start and that both dates fall in the same month,
 * then sends a JSON request through HttpTask. Save and delete responses share one pattern: error 0
 * closes the screen, -1 shows the server's message, and anything else shows the generic error
 * dialog.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidayApplicationDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Blocking progress dialog shown during save and delete; it cannot be cancelled by the user,
     * so every response and failure path of those requests dismisses it explicitly.
     */
    private ProgressDialog loadingDialog;

    /**
     * Display format for the two date fields; request bodies and the intent extra use the separate
     * yyyy-MM-dd format created locally where needed.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Record id from the intent, -1 when the screen opens for a new application; it decides
     * delete-button visibility, whether loadRecord fetches anything and whether save sends an id.
     */
    private int id;
    private String staffNo;
    private Spinner spinner_holidayType;
    private EditText et_startDate, et_endDate, et_remark;
    private Button btn_save, btn_delete;

    private Calendar startDate, endDate;

    /**
     * Each entry is a pair of code and label: index 0 is sent to and matched against the server,
     * index 1 is shown in the spinner, and list positions equal spinner positions.
     */
    private ArrayList<String[]> choicesOfHolidayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_application_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // A missing extra yields -1, the same value that marks a new application.
        id = getIntent().getIntExtra("holidayApplicationId", -1);
        // Defaults to an empty string when no staff number is stored; loadRecord later replaces it
        // with the staff number of the fetched record.
        staffNo = getSharedPreferences("LoginActivity", MODE_PRIVATE).getString("staffNo", "");
        spinner_holidayType = findViewById(R.id.spinner_holidayType);
        et_startDate = findViewById(R.id.et_start_date);
        et_startDate.setOnClickListener(this);
        et_endDate = findViewById(R.id.et_end_date);
        et_endDate.setOnClickListener(this);
        et_remark = findViewById(R.id.et_remark);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // Delete is offered only for a record that already exists, since the delete request needs
        // its id.
        if(id > -1) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        // Start date defaults to today with the time cleared to midnight, so the value differs
        // from the end date only by its date fields.
        startDate = Calendar.getInstance();
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        // When a "date" extra is present, only year, month and day are copied from it, keeping the
        // cleared time; if parsing fails the date simply stays at today.
        if(getIntent().hasExtra("date")) {
            try {
                Date selectedDate = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar selectedDateCalendar = Calendar.getInstance();
                selectedDateCalendar.setTime(selectedDate);
                startDate.set(Calendar.YEAR, selectedDateCalendar.get(Calendar.YEAR));
                startDate.set(Calendar.MONTH, selectedDateCalendar.get(Calendar.MONTH));
                startDate.set(Calendar.DATE, selectedDateCalendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // End date is built the same way as the start date, so a new application defaults to a
        // one-day holiday on the same day.
        endDate = Calendar.getInstance();
        endDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);
        if(getIntent().hasExtra("date")) {
            try {
                Date selectedDate = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar selectedDateCalendar = Calendar.getInstance();
                selectedDateCalendar.setTime(selectedDate);
                endDate.set(Calendar.YEAR, selectedDateCalendar.get(Calendar.YEAR));
                endDate.set(Calendar.MONTH, selectedDateCalendar.get(Calendar.MONTH));
                endDate.set(Calendar.DATE, selectedDateCalendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        et_startDate.setText(dateFormat.format(startDate.getTime()));
        et_endDate.setText(dateFormat.format(endDate.getTime()));

        // The list is created before loadChoicesOfHolidayType runs, because that method clears and
        // refills it.
        choicesOfHolidayType = new ArrayList<String[]>();
        loadChoicesOfHolidayType();
    }

    /**
     * Rebuilds the single-entry choice list, projects the labels into a parallel array for the
     * adapter and then loads the record, so the spinner already has items when loadRecord later
     * selects one by index.
     */
    public void loadChoicesOfHolidayType() {
        choicesOfHolidayType.clear();
        choicesOfHolidayType.add(new String[] { "AL", "大假" });
        // Label i comes from choice i, which keeps spinner positions aligned with list positions;
        // save and loadRecord both depend on that alignment.
        String[] labelsOfHolidayType = new String[choicesOfHolidayType.size()];
        for(int i=0; i<choicesOfHolidayType.size(); i++) {
            labelsOfHolidayType[i] = choicesOfHolidayType.get(i)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labelsOfHolidayType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_holidayType.setAdapter(adapter);

        loadRecord();
    }

    /**
     * Does nothing for a new application; for an existing one it fetches the record and overwrites
     * the staff number, type, dates and remark with the response.
     */
    private void loadRecord() {
        if(id > -1) {
            try {
                JSONObject params = new JSONObject();
                params.put("id", id);
                HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/holidayApplication.php?action=get", params, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            // The response arrives as a JSON string under "data" in the message
                            // bundle; any missing key or unparsable date jumps to the catch block,
                            // which shows the generic error dialog.
                            JSONObject jsonObject = new JSONObject(message.getData().getString("data"));
                            JSONObject holidayApplicationJsonObject = jsonObject.getJSONObject("holidayApplication");
                            staffNo = holidayApplicationJsonObject.getJSONObject("staff").getString("staffNo");
                            // Selects the spinner entry whose code equals the record's
                            // holidayType; if no code matches, the spinner keeps its current
                            // selection.
                            for(int i=0; i<choicesOfHolidayType.size(); i++) {
                                if(choicesOfHolidayType.get(i)[0].equals(holidayApplicationJsonObject.getString("holidayType"))) {
                                    spinner_holidayType.setSelection(i);
                                    break;
                                }
                            }
                            DateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // setTime replaces the whole calendar value, and the parsed yyyy-MM-dd
                            // string carries no time of day, so the result is midnight of the
                            // stored day.
                            startDate.setTime(databaseDateFormat.parse(holidayApplicationJsonObject.getString("startDate")));
                            et_startDate.setText(dateFormat.format(startDate.getTime()));
                            endDate.setTime(databaseDateFormat.parse(holidayApplicationJsonObject.getString("endDate")));
                            et_endDate.setText(dateFormat.format(endDate.getTime()));
                            et_remark.setText(holidayApplicationJsonObject.getString("remark"));

                            return true;
                        } catch(Exception e) {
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
    public void onClick(View v) {
        // Both pickers open on the date currently held by the matching calendar. Calendar.MONTH
        // and the picker's month are both zero-based, so the values pass through unchanged in both
        // directions.
        if(v == et_startDate) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only the date fields change, so the cleared time of day is kept.
                    startDate.set(Calendar.YEAR, year);
                    startDate.set(Calendar.MONTH, monthOfYear);
                    startDate.set(Calendar.DATE, dayOfMonth);
                    et_startDate.setText(dateFormat.format(startDate.getTime()));
                }
            }, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE)).show();
        } else if(v == et_endDate) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    endDate.set(Calendar.YEAR, year);
                    endDate.set(Calendar.MONTH, monthOfYear);
                    endDate.set(Calendar.DATE, dayOfMonth);
                    et_endDate.setText(dateFormat.format(endDate.getTime()));
                }
            }, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE)).show();
        } else if(v == btn_save) {
            // Dates are compared as yyyy-MM-dd strings. For four-digit years this text order
            // matches calendar order: an end on day 09 and a start on day 10 of the same month
            // differ first at '0' versus '1', giving a negative result and the warning.
            SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if(databaseDateFormat.format(endDate.getTime()).compareTo(databaseDateFormat.format(startDate.getTime())) < 0 ) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("結束日期");
                alertDialogBuilder.setMessage("結束日期 " + getString(R.string.cannot_earlier_than) + " 開始日期");
                alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                // Returning before loadingDialog.show keeps the progress dialog hidden when
                // validation fails.
                return;
            }

            // An application must stay within a single month
            SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
            // Only the year and month are compared; for example, a start on day 28 of one month
            // and an end on day 2 of the next produce different yyyy-MM strings, so the user is
            // asked to submit them separately.
            if(!yearMonthFormat.format(startDate.getTime()).equals(yearMonthFormat.format(endDate.getTime()))) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.holiday_application);
                alertDialogBuilder.setMessage("假期申請如跨更期, 請分開提交申請");
                alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                return;
            }

            // The progress dialog is shown only after both checks pass, and every later branch
            // dismisses it.
            loadingDialog.show();
            try {
                JSONObject params = new JSONObject();
                // The id is sent only when editing; a new application is submitted without one.
                if(id > -1) {
                    params.put("id", id);
                }
                // The selected spinner position indexes straight into the choice list, which works
                // only while the two stay aligned.
                params.put("holidayType", choicesOfHolidayType.get(spinner_holidayType.getSelectedItemPosition())[0]);
                params.put("startDate", databaseDateFormat.format(startDate.getTime()));
                params.put("endDate", databaseDateFormat.format(endDate.getTime()));
                // The remark is sent as typed, including an empty string.
                params.put("remark", et_remark.getEditableText().toString());
                HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/holidayApplication.php?action=save", params, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            JSONObject jsonObject = new JSONObject(message.getData().getString("data"));
                            // Dismissing before looking at the error code means the dialog closes
                            // on every parsed response, whatever the outcome.
                            loadingDialog.dismiss();
                            if(jsonObject.getInt("error") == 0) {
                                // Success closes the screen; no result is passed back to the
                                // caller.
                                finish();
                            } else if(jsonObject.getInt("error") == -1) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HolidayApplicationDetailActivity.this);
                                alertDialogBuilder.setTitle(R.string.error);
                                // The server's errorMessage is rendered as HTML, so markup in it
                                // appears formatted in the dialog.
                                alertDialogBuilder.setMessage(Html.fromHtml(jsonObject.getString("errorMessage")));
                                alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.setCanceledOnTouchOutside(true);
                                alertDialog.show();
                            } else {
                                showErrorDialog();
                            }
                            return true;
                        } catch(Exception e) {
                            loadingDialog.dismiss();
                            showErrorDialog();
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                httpTask.execute();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }
        } else if(v == btn_delete) {
            // Deletion runs only after the user confirms with the positive button; the negative
            // button and a tap outside just close the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.holiday_application);
            alertDialogBuilder.setMessage(getString(R.string.confirm_to_delete));
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadingDialog.show();
                    try {
                        JSONObject params = new JSONObject();
                        // Only the record id is sent; this branch is reachable only when id > -1,
                        // because the delete button is hidden otherwise.
                        params.put("id", id);
                        HttpTask httpTask = new HttpTask(HolidayApplicationDetailActivity.this, "https://staff-api.example:8443/api/staff/holidayApplication.php?action=delete", params, true, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                try {
                                    JSONObject jsonObject = new JSONObject(message.getData().getString("data"));
                                    loadingDialog.dismiss();
                                    // The response is handled exactly like the save response: 0
                                    // finishes, -1 shows the server message and anything else
                                    // shows the generic error.
                                    if(jsonObject.getInt("error") == 0) {
                                        finish();
                                    } else if(jsonObject.getInt("error") == -1) {
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HolidayApplicationDetailActivity.this);
                                        alertDialogBuilder.setTitle(R.string.error);
                                        alertDialogBuilder.setMessage(Html.fromHtml(jsonObject.getString("errorMessage")));
                                        alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.setCanceledOnTouchOutside(true);
                                        alertDialog.show();
                                    } else {
                                        showErrorDialog();
                                    }
                                    return true;
                                } catch(Exception e) {
                                    loadingDialog.dismiss();
                                    showErrorDialog();
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }));
                        httpTask.execute();
                    } catch(JSONException e) {
                        loadingDialog.dismiss();
                        showErrorDialog();
                        e.printStackTrace();
                    }
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    /**
     * Shared fallback for any failed request or unreadable response. The neutral button needs no
     * action because the dialog closes itself when the button is pressed, and it can also be
     * dismissed by tapping outside.
     */
    private void showErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.error);
        alertDialogBuilder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
