/*
 * Runs a form screen for creating or editing a cash-box record: a cash box, a bus licence plate, a
 * start time, an optional end time with an amount, and a remark. Loading is a strict chain.
 * onCreate fills in defaults and calls loadChoicesOfCashBox, whose response handler calls
 * loadChoicesOfLicensePlate, whose handler calls loadChoicesOfEnded, which calls loadRecord; a
 * failure at any step shows an error dialog and stops the chain. The two Calendar fields hold the
 * real start and end instants, and the text fields only display them. Date and time pickers, the
 * record load and the save request all read or write those two Calendars. Saving checks the input,
 * posts the form as JSON and closes the screen when the reply's error code is 0.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashBoxRecordDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private ProgressDialog loadingDialog;

    /**
     * Record being edited, or -1 for a new record; loadRecord and the save request check id > -1
     * to tell the two cases apart.
     */
    private int id;
    private EditText et_cashBox, et_licensePlate;
    private Spinner spinner_ended;
    private LinearLayout ll_endDatetime, ll_amount;
    private EditText et_startDate, et_startTime, et_endDate, et_endTime, et_amount, et_remark;
    private Button btn_save;

    private String staffNo;
    /**
     * Filled from the list responses. Here they only supply the first entry as the default cash
     * box or plate; picking a different one goes through a separate activity.
     */
    private ArrayList<CashBox> cashBoxes;
    private ArrayList<Bus> buses;
    /**
     * Each entry is {value, label}. The value ("FALSE"/"TRUE") drives the logic, and the label is
     * shown in the spinner. List index equals spinner position, so spinner positions map straight
     * to entries.
     */
    private ArrayList<String[]> choicesOfEnded;
    /**
     * These Calendars are what gets saved and compared. The date and time text fields are only
     * formatted views of them and are never parsed back.
     */
    private Calendar startDatetime;
    private Calendar endDatetime;
    /**
     * Built with the default locale and time zone. The same zone is used when the record's times
     * are parsed and when times are formatted for saving, so values survive the round trip.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_box_record_detail);

        // Shown only while a save request is in flight. It cannot be cancelled, so the form cannot
        // be changed or submitted twice before the reply is handled.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // If the extra is absent, the default -1 puts the screen in new-record mode.
        id = getIntent().getIntExtra("cashBoxRecordId", -1);

        staffNo = getSharedPreferences("LoginActivity", MODE_PRIVATE).getString("staffNo", "");

        et_cashBox = findViewById(R.id.et_cashBox);
        et_cashBox.setOnClickListener(this);
        et_licensePlate = findViewById(R.id.et_licensePlate);
        et_licensePlate.setOnClickListener(this);
        spinner_ended = findViewById(R.id.spinner_ended);
        spinner_ended.setOnItemSelectedListener(this);
        ll_endDatetime = findViewById(R.id.ll_endDatetime);
        ll_amount = findViewById(R.id.ll_amount);
        et_startDate = findViewById(R.id.et_startDate);
        et_startDate.setOnClickListener(this);
        et_startTime = findViewById(R.id.et_startTime);
        et_startTime.setOnClickListener(this);
        et_endDate = findViewById(R.id.et_endDate);
        et_endDate.setOnClickListener(this);
        et_endTime = findViewById(R.id.et_endTime);
        et_endTime.setOnClickListener(this);
        et_amount = findViewById(R.id.et_amount);
        et_remark = findViewById(R.id.et_remark);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // Seconds and milliseconds are zeroed because the pickers only set hour and minute.
        // Without this, the saved "HH:mm:ss" string would carry the leftover seconds from when the
        // screen opened.
        startDatetime = Calendar.getInstance();
        startDatetime.set(Calendar.SECOND, 0);
        startDatetime.set(Calendar.MILLISECOND, 0);
        et_startDate.setText(dateFormat.format(startDatetime.getTime()));
        et_startTime.setText(timeFormat.format(startDatetime.getTime()));

        endDatetime = Calendar.getInstance();
        endDatetime.set(Calendar.SECOND, 0);
        endDatetime.set(Calendar.MILLISECOND, 0);
        et_endDate.setText(dateFormat.format(endDatetime.getTime()));
        et_endTime.setText(timeFormat.format(endDatetime.getTime()));

        cashBoxes = new ArrayList<>();
        buses = new ArrayList<>();
        choicesOfEnded = new ArrayList<>();

        // Starts the loading chain. The spinner adapter and the stored record are loaded only
        // after both list requests succeed.
        loadChoicesOfCashBox();
    }

    public void loadChoicesOfCashBox() {
        JSONObject data = new JSONObject();
        // The response handler reads the reply body as a JSON string from the Message bundle under
        // the key "data". Any parse failure or missing key lands in the catch below.
        HttpTask httpTask = new HttpTask(this, "https://staff-portal.example:8443/api/staff/cashBox.php?action=list", data, true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    JSONObject response = new JSONObject(bundle.getString("data"));

                    // Cleared first so the list holds only this response's entries and never
                    // duplicates earlier ones.
                    cashBoxes.clear();
                    JSONArray jsonArray = response.getJSONArray("cashBoxes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CashBox cashBox = new CashBox(jsonObject.getString("cashBoxNo"));
                        cashBoxes.add(cashBox);
                    }

                    // With an empty list, the field stays blank. There is no default, and the user
                    // must pick a cash box through the select screen.
                    if (cashBoxes.size() > 0) {
                        et_cashBox.setText(cashBoxes.get(0).getCashBoxNo());
                    }

                    // Runs only after this response parsed. If an exception comes before this
                    // line, the chain stops: no plates, no spinner adapter and no record load.
                    loadChoicesOfLicensePlate();

                    return true;
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        }));
        httpTask.execute();
    }

    public void loadChoicesOfLicensePlate() {
        JSONObject data = new JSONObject();
        HttpTask httpTask = new HttpTask(this, "https://staff-portal.example:8443/api/staff/bus.php?action=list", data, true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    JSONObject response = new JSONObject(bundle.getString("data"));

                    buses.clear();
                    JSONArray jsonArray = response.getJSONArray("buses");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Bus bus = new Bus(jsonObject.getString("licensePlate"));
                        buses.add(bus);
                    }

                    if (buses.size() > 0) {
                        et_licensePlate.setText(buses.get(0).getLicensePlate());
                    }

                    // Continues the chain. The choice list is built locally, so no further request
                    // happens before loadRecord.
                    loadChoicesOfEnded();

                    return true;
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        }));
        httpTask.execute();
    }

    /**
     * Order matters: "FALSE" is index 0 and "TRUE" is index 1. loadRecord relies on this when it
     * calls setSelection(0) for an open record and setSelection(1) for a finished one.
     */
    public void loadChoicesOfEnded() {
        choicesOfEnded.clear();
        choicesOfEnded.add(new String[]{"FALSE", getString(R.string.no)});
        choicesOfEnded.add(new String[]{"TRUE", getString(R.string.yes)});

        String[] choices = new String[choicesOfEnded.size()];
        for (int i = 0; i < choicesOfEnded.size(); i++) {
            choices[i] = choicesOfEnded.get(i)[1];
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choices);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Until this adapter is set, the spinner has no items. The save handler guards against
        // that state by checking choicesOfEnded.
        spinner_ended.setAdapter(dataAdapter);

        loadRecord();
    }

    /**
     * Runs last in the chain, so the record's cash box and plate overwrite the first-entry
     * defaults set by the list loads. For a new record (id -1), nothing is fetched and the
     * defaults stay.
     */
    private void loadRecord() {
        if (id > -1) {
            try {
                JSONObject data = new JSONObject();
                data.put("id", id);
                HttpTask httpTask = new HttpTask(this, "https://staff-portal.example:8443/api/staff/cashBoxRecord.php?action=get", data, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            Bundle bundle = msg.getData();
                            JSONObject response = new JSONObject(bundle.getString("data"));

                            JSONObject jsonObject = response.getJSONObject("cashBoxRecord");

                            JSONObject jsonBus = jsonObject.getJSONObject("bus");
                            Bus bus = new Bus(jsonBus.getString("licensePlate"));
                            et_licensePlate.setText(bus.getLicensePlate());

                            JSONObject jsonCashBox = jsonObject.getJSONObject("cashBox");
                            CashBox cashBox = new CashBox(jsonCashBox.getString("cashBoxNo"));
                            et_cashBox.setText(cashBox.getCashBoxNo());

                            // Times from the server are expected as "yyyy-MM-dd HH:mm:ss". A
                            // string in another shape makes parse throw, which the catch turns
                            // into the error dialog.
                            DateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            startDatetime.setTime(datetimeFormat.parse(jsonObject.getString("startTime")));
                            et_startDate.setText(dateFormat.format(startDatetime.getTime()));
                            et_startTime.setText(timeFormat.format(startDatetime.getTime()));

                            // A null endTime marks a record that has not ended. Selecting index 0
                            // ("FALSE") hides the end-time and amount rows through onItemSelected,
                            // and endDatetime keeps its default from onCreate.
                            if (jsonObject.isNull("endTime")) {
                                spinner_ended.setSelection(0);
                            } else {
                                spinner_ended.setSelection(1);

                                endDatetime.setTime(datetimeFormat.parse(jsonObject.getString("endTime")));
                                et_endDate.setText(dateFormat.format(endDatetime.getTime()));
                                et_endTime.setText(timeFormat.format(endDatetime.getTime()));

                                // The amount is read only for ended records, and may be null even
                                // then. Concatenating with "" prints the double as Java formats
                                // it, so 12.5 shows as "12.5" and 100 as "100.0".
                                if (!jsonObject.isNull("amount")) {
                                    et_amount.setText(jsonObject.getDouble("amount") + "");
                                }
                            }

                            // A missing remark key throws here, after the other fields are already
                            // filled. The user then sees the error dialog over a partly populated
                            // form.
                            et_remark.setText(jsonObject.getString("remark"));

                            return true;
                        } catch (Exception e) {
                            showErrorDialog();
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                httpTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the selected entry's value, not its label. The end-time and amount rows are
        // shown only for "TRUE" and hidden for "FALSE".
        if (parent == spinner_ended) {
            if (choicesOfEnded.get(spinner_ended.getSelectedItemPosition())[0].equals("TRUE")) {
                ll_endDatetime.setVisibility(View.VISIBLE);
                ll_amount.setVisibility(View.VISIBLE);
            } else {
                ll_endDatetime.setVisibility(View.GONE);
                ll_amount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Each picker opens at the Calendar's current value and writes back only its own fields.
        // For example, the date picker sets year, month and day but keeps hour and minute.
        // Calendar.MONTH and the picker's month are both 0-based, so they pass through unchanged.
        if (v == et_startDate) {
            new DatePickerDialog(CashBoxRecordDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    startDatetime.set(Calendar.YEAR, year);
                    startDatetime.set(Calendar.MONTH, month);
                    startDatetime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    et_startDate.setText(dateFormat.format(startDatetime.getTime()));
                }
            }, startDatetime.get(Calendar.YEAR), startDatetime.get(Calendar.MONTH), startDatetime.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v == et_startTime) {
            new TimePickerDialog(CashBoxRecordDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    startDatetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    startDatetime.set(Calendar.MINUTE, minute);
                    et_startTime.setText(timeFormat.format(startDatetime.getTime()));
                }
            }, startDatetime.get(Calendar.HOUR_OF_DAY), startDatetime.get(Calendar.MINUTE), true).show();
        } else if (v == et_endDate) {
            new DatePickerDialog(CashBoxRecordDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    endDatetime.set(Calendar.YEAR, year);
                    endDatetime.set(Calendar.MONTH, month);
                    endDatetime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    et_endDate.setText(dateFormat.format(endDatetime.getTime()));
                }
            }, endDatetime.get(Calendar.YEAR), endDatetime.get(Calendar.MONTH), endDatetime.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v == et_endTime) {
            new TimePickerDialog(CashBoxRecordDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    endDatetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    endDatetime.set(Calendar.MINUTE, minute);
                    et_endTime.setText(timeFormat.format(endDatetime.getTime()));
                }
            }, endDatetime.get(Calendar.HOUR_OF_DAY), endDatetime.get(Calendar.MINUTE), true).show();
        } else if (v == et_cashBox) {
            // Request codes 1 (cash box) and 2 (licence plate) must match the cases in
            // onActivityResult, which put the chosen value back in the matching field.
            Intent intent = new Intent(this, SelectCashBoxActivity.class);
            startActivityForResult(intent, 1);
        } else if (v == et_licensePlate) {
            Intent intent = new Intent(this, SelectLicensePlateActivity.class);
            startActivityForResult(intent, 2);
        } else if (v == btn_save) {
            // Stays null when the amount field is blank, and then no amount key is sent.
            Float endAmount = null;

            // If the loading chain failed before loadChoicesOfEnded, the spinner has no selection.
            // getSelectedItemPosition would return -1 and the lookup below would throw, so the
            // save is refused with the error dialog.
            if (choicesOfEnded.isEmpty()) {
                showErrorDialog();
                return;
            }
            // The end-time and amount checks apply only when "ended" is chosen. The comparison is
            // strict, so an end equal to the start passes: 10:30 to 10:30 is accepted, and 10:30
            // to 10:29 is rejected.
            if (choicesOfEnded.get(spinner_ended.getSelectedItemPosition())[0].equals("TRUE")) {
                if (endDatetime.getTimeInMillis() < startDatetime.getTimeInMillis()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CashBoxRecordDetailActivity.this);
                    dialogBuilder.setTitle("結束時間");
                    dialogBuilder.setMessage("結束時間 " + getString(R.string.cannot_earlier_than) + " 開始時間");
                    dialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }

                // A blank amount is allowed and simply not sent. A non-blank one must parse as a
                // float of zero or more.
                if (!et_amount.getEditableText().toString().trim().equals("")) {
                    try {
                        endAmount = Float.parseFloat(et_amount.getEditableText().toString().trim());
                        // A negative value is thrown as NumberFormatException so the same catch
                        // and dialog cover both bad formats and negatives. For example, "-3"
                        // parses to -3.0 and is rejected here, while "abc" fails inside
                        // parseFloat.
                        if (endAmount < 0) {
                            throw new NumberFormatException();
                        }
                    } catch (NumberFormatException e) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CashBoxRecordDetailActivity.this);
                        dialogBuilder.setTitle("金額");
                        dialogBuilder.setMessage("金額 只可輸入非負數");
                        dialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        return;
                    }
                }
            }

            // From here on, every path dismisses the dialog: the success and error replies, a
            // handler exception, and a JSONException while building the request.
            loadingDialog.show();

            try {
                JSONObject data = new JSONObject();
                // The id is included only when editing an existing record. A new record is sent
                // without one.
                if (id > -1) {
                    data.put("id", id);
                }
                data.put("cashBoxNo", et_cashBox.getEditableText().toString());
                data.put("licensePlate", et_licensePlate.getEditableText().toString());
                DateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                data.put("startTime", datetimeFormat.format(startDatetime.getTime()));

                // Checks the spinner again rather than reusing the earlier result. It is the same
                // position, and it decides whether endTime and amount are sent at all.
                if (choicesOfEnded.get(spinner_ended.getSelectedItemPosition())[0].equals("TRUE")) {
                    data.put("endTime", datetimeFormat.format(endDatetime.getTime()));
                    if (endAmount != null) {
                        data.put("amount", endAmount);
                    }
                }

                data.put("remark", et_remark.getEditableText().toString());

                HttpTask httpTask = new HttpTask(this, "https://staff-portal.example:8443/api/staff/cashBoxRecord.php?action=save", data, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            Bundle bundle = msg.getData();
                            JSONObject response = new JSONObject(bundle.getString("data"));

                            loadingDialog.dismiss();

                            // An error code of 0 closes the screen with no result set. Any other
                            // code shows the server's errorMessage rendered as HTML, and the form
                            // stays open so the user can correct it.
                            if (response.getInt("error") == 0) {
                                finish();
                            } else {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CashBoxRecordDetailActivity.this);
                                dialogBuilder.setTitle(R.string.error);
                                dialogBuilder.setMessage(Html.fromHtml(response.getString("errorMessage")));
                                dialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog dialog = dialogBuilder.create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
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
                httpTask.execute();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                showErrorDialog();

                e.printStackTrace();
            }
        }
    }

    /**
     * A generic failure dialog with only a confirm button, shared by every load step and the save
     * paths. Closing it does nothing else, so the form stays as it was.
     */
    private void showErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CashBoxRecordDetailActivity.this);
        dialogBuilder.setTitle(R.string.error);
        dialogBuilder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        dialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK, such as a cancelled selection, leave the field
        // unchanged. On success, the chosen value is read from the returned Intent's extras.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    et_cashBox.setText(data.getStringExtra("cashBoxNo"));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    et_licensePlate.setText(data.getStringExtra("licensePlate"));
                }
                break;
        }
    }
}
