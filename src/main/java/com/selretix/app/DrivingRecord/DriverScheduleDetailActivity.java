/*
 * Shows one driver schedule entry for a date and lets the user assign a driver's staff number and
 * extra overtime, then save it. onCreate reads the schedule id and a yyyy-MM-dd date from the
 * intent, wires the views and calls loadChoicesOfStaff. That response fills the staff list and the
 * autocomplete adapter and only then calls loadRecord, which fills the labels and fields from the
 * server. onClick on the save button normalises and checks the inputs, then posts them with the
 * same date and schedule id; on success it shows a notice whose button closes the activity. The
 * staff number text decides whether the overtime fields are enabled.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverScheduleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent extra, -1 when absent, and sent unchanged with both the get and the
     * save request.
     */
    private int scheduleId;
    /**
     * Day the record belongs to, kept at local midnight; formatted back to yyyy-MM-dd for every
     * request.
     */
    private Calendar date;

    private TextView tv_date;
    private TextView tv_scheduleGroup;
    private TextView tv_scheduleNo;
    private TextView tv_scheduleName;

    private AutoCompleteTextView et_staffNo;

    private EditText et_extraOvertime;
    private EditText et_extraOvertimeRemark;

    private Button btn_save;

    /**
     * Rebuilt from each staff list response and read only there, to build the autocomplete
     * choices.
     */
    private ArrayList<Staff> staffs;

    /**
     * Non-cancellable spinner, shown only while a save request is in flight.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_schedule_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        scheduleId = getIntent().getIntExtra("scheduleId", -1);
        // Starts from today at midnight, so if the extra cannot be parsed the record for today is
        // used; only year, month and day are then copied from the parsed value.
        date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        try {
            Calendar parsedDate = Calendar.getInstance();
            parsedDate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date")));
            date.set(Calendar.YEAR, parsedDate.get(Calendar.YEAR));
            date.set(Calendar.MONTH, parsedDate.get(Calendar.MONTH));
            date.set(Calendar.DATE, parsedDate.get(Calendar.DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tv_date = findViewById(R.id.tv_date);
        tv_scheduleGroup = findViewById(R.id.tv_scheduleGroup);
        tv_scheduleNo = findViewById(R.id.tv_scheduleNo);
        tv_scheduleName = findViewById(R.id.tv_scheduleName);

        et_staffNo = findViewById(R.id.et_staffNo);
        // Letters typed into the staff number are upper-cased as they are entered.
        et_staffNo.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        // Opens the suggestion list on a click and on gaining focus, not only after typing.
        et_staffNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_staffNo.showDropDown();
            }
        });
        et_staffNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    et_staffNo.showDropDown();
                }
            }
        });
        // Reads et_extraOvertime and et_extraOvertimeRemark, which are assigned further down; the
        // watcher only runs on later text changes, by which time both are set.
        et_staffNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A blank or whitespace-only staff number clears and disables both overtime
                // fields, so overtime is only editable while a staff number is present.
                if (et_staffNo.getEditableText().toString().trim().equals("")) {
                    et_extraOvertime.setText("");
                    et_extraOvertime.setEnabled(false);
                    et_extraOvertimeRemark.setText("");
                    et_extraOvertimeRemark.setEnabled(false);
                } else {
                    et_extraOvertime.setEnabled(true);
                    et_extraOvertimeRemark.setEnabled(true);
                }
            }
        });

        et_extraOvertime = findViewById(R.id.et_extraOvertime);
        et_extraOvertimeRemark = findViewById(R.id.et_extraOvertimeRemark);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        staffs = new ArrayList<>();

        // The record is loaded from inside this request's response handler, so the adapter exists
        // before the staff number is filled in.
        loadChoicesOfStaff();
    }

    /**
     * Requests the staff of type DRIVER and turns them into autocomplete choices. Any exception
     * while reading the response, such as a missing data string or a missing key, shows the error
     * dialog, and loadRecord is then never reached.
     */
    public void loadChoicesOfStaff() {
        try {
            JSONObject data = new JSONObject();
            data.put("type", "DRIVER");
            new HttpTask(this, "https://api.example:8443/api/staff/staff.php?action=list", data, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    final Bundle bundle = msg.getData();
                    try {
                        String jsonString = bundle.getString("data");
                        JSONObject staffsJson = new JSONObject(jsonString);
                        // Cleared first so that a repeated response replaces the list instead of
                        // appending to it.
                        staffs.clear();
                        JSONArray staffsJsonArray = staffsJson.getJSONArray("staffs");
                        for (int i = 0; i < staffsJsonArray.length(); i++) {
                            JSONObject staffJson = staffsJsonArray.getJSONObject(i);
                            staffs.add(new Staff(staffJson.getString("staffNo"), staffJson.getString("name")));
                        }

                        ArrayList<HashMap<String, String>> choices = new ArrayList<>();
                        for (int i = 0; i < staffs.size(); i++) {
                            HashMap<String, String> choice = new HashMap<>();
                            // Label and keyword are both the staff number and name joined by a
                            // space, so the filter matches on either part; value holds only the
                            // staff number.
                            choice.put("label", staffs.get(i).getId() + " " + staffs.get(i).getName());
                            choice.put("keyword", staffs.get(i).getId() + " " + staffs.get(i).getName());
                            choice.put("value", staffs.get(i).getId());
                            choices.add(choice);
                        }

                        CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(DriverScheduleDetailActivity.this, choices);
                        et_staffNo.setAdapter(adapter);
                        et_staffNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                HashMap<String, String> choice = adapter.getItem(position);
                                // Picking a suggestion replaces the text with the bare staff
                                // number, and the cursor is then moved to its end.
                                et_staffNo.setText(choice.get("value"));
                                et_staffNo.setSelection(et_staffNo.getEditableText().toString().length());
                            }
                        });

                        loadRecord();
                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                        // Returning false lets the Handler's own handleMessage run as well.
                        return false;
                    }
                    return true;
                }
            })).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the schedule record for date and scheduleId and copies its fields into the views.
     * The driver may be null, in which case the staff number is emptied. A parse failure or
     * missing key shows the error dialog, and views already set before the failure keep their new
     * values.
     */
    private void loadRecord() {
        try {
            // load the driver schedule record of the selected date
            JSONObject data = new JSONObject();
            data.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
            data.put("scheduleId", scheduleId);
            new HttpTask(this, "https://api.example:8443/api/staff/driverSchedule.php?action=get", data, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    final Bundle bundle = msg.getData();
                    try {
                        String jsonString = bundle.getString("data");
                        JSONObject object = new JSONObject(jsonString);
                        JSONObject driverSchedule = object.getJSONObject("driverSchedule");
                        tv_date.setText(driverSchedule.getString("date"));
                        tv_scheduleGroup.setText(driverSchedule.getJSONObject("schedule").getString("scheduleGroup"));
                        tv_scheduleNo.setText(driverSchedule.getJSONObject("schedule").getString("scheduleNo"));
                        tv_scheduleName.setText(driverSchedule.getJSONObject("schedule").getString("scheduleName"));
                        // Setting the staff number fires the text watcher, which enables the
                        // overtime fields or clears and disables them before the two overtime
                        // values below are written; with no driver those values are still written
                        // but the fields stay disabled.
                        if (!driverSchedule.isNull("driver")) {
                            et_staffNo.setText(driverSchedule.getJSONObject("driver").getString("staffNo"));
                        } else {
                            et_staffNo.setText("");
                        }
                        et_extraOvertime.setText(driverSchedule.getString("extraOvertime"));
                        et_extraOvertimeRemark.setText(driverSchedule.getString("extraOvertimeRemark"));
                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
            })).execute();

        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_save) {
            // The trimmed text is written back so that the emptiness check and the value sent both
            // use the trimmed staff number.
            et_staffNo.setText(et_staffNo.getEditableText().toString().trim());
            double extraOvertime = 0;
            // With no staff number the overtime stays 0 and the remark is emptied, so the save
            // sends an empty staffNo with extraOvertime 0.
            if (et_staffNo.getEditableText().toString().equals("")) {
                et_extraOvertime.setText("");
                et_extraOvertime.setEnabled(false);
                et_extraOvertimeRemark.setText("");
                et_extraOvertimeRemark.setEnabled(false);
            } else {
                et_extraOvertime.setText(et_extraOvertime.getEditableText().toString().trim());
                et_extraOvertime.setEnabled(true);
                et_extraOvertimeRemark.setText(et_extraOvertimeRemark.getEditableText().toString().trim());
                et_extraOvertimeRemark.setEnabled(true);
                // An empty overtime is shown as 0 and sent as 0.
                if (et_extraOvertime.getEditableText().toString().equals("")) {
                    et_extraOvertime.setText("0");
                    extraOvertime = 0f;
                } else {
                    try {
                        // For example '1.5' gives 1.5; '-2' parses but is turned into a
                        // NumberFormatException, so it gets the same invalid-input dialog as text
                        // such as 'abc'.
                        extraOvertime = Double.parseDouble(et_extraOvertime.getEditableText().toString().trim());
                        if (extraOvertime < 0) {
                            throw new NumberFormatException();
                        }
                    } catch (NumberFormatException e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("額外補鐘");
                        builder.setMessage("額外補鐘 只可輸入非負數");
                        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        // Returns before the loading dialog is shown, so nothing is sent.
                        return;
                    }
                }
            }

            // Every later path dismisses this dialog: success, an error response, an unreadable
            // response and a failure to build the request JSON.
            loadingDialog.show();

            try {
                JSONObject data = new JSONObject();
                data.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
                data.put("scheduleId", scheduleId);
                data.put("staffNo", et_staffNo.getEditableText().toString());
                data.put("extraOvertime", extraOvertime);
                data.put("extraOvertimeRemark", et_extraOvertimeRemark.getEditableText().toString());
                new HttpTask(this, "https://api.example:8443/api/staff/driverSchedule.php?action=save", data, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        final Bundle bundle = msg.getData();
                        try {
                            String jsonString = bundle.getString("data");
                            JSONObject object = new JSONObject(jsonString);
                            loadingDialog.dismiss();
                            // Only an error value of 0 counts as saved; any other value shows the
                            // generic error dialog and the activity stays open.
                            if (object.getInt("error") == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DriverScheduleDetailActivity.this);
                                builder.setTitle("注意");
                                builder.setMessage("請緊記每天要根據字軌產生編定的班次");
                                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The activity closes only through this button; touching
                                        // outside dismisses the notice and leaves the screen open.
                                        finish();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            } else {
                                showErrorDialog();
                            }
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            showErrorDialog();
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                })).execute();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * Generic error notice; its button only closes the dialog.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Autocomplete adapter over the choice maps; it shows each map's label in a one-line dropdown
     * row and filters with CustomFilter.
     */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context context;
        private ArrayList<HashMap<String, String>> list;
        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> choices) {
            super(context, resourceId, choices);
            this.context = context;
            // ArrayAdapter uses the passed list as its live backing store, which the filter
            // empties and refills; this shallow copy keeps the full set of choices to filter from.
            this.list = (ArrayList<HashMap<String, String>>) choices.clone();
        }

        @Override
        public Filter getFilter() {
            // A new filter is made on each call, and every one reads the same full copy.
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated for every position; convertView is not reused.
            View view = inflater.inflate(resourceId, parent, false);
            TextView tv = view.findViewById(android.R.id.text1);
            tv.setText(getItem(position).get("label"));
            return view;
        }

        // case-insensitive "contains" filter on the keyword of each choice
        class CustomFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint returns empty results with a count of 0.
                if (constraint != null) {
                    ArrayList<HashMap<String, String>> filteredArray = new ArrayList<>();
                    for (int i = 0; i < list.size(); ++i) {
                        // Compares upper-cased copies, so typing 'd0' matches a keyword beginning
                        // 'D012'; an empty constraint matches every choice.
                        if (list.get(i).get("keyword").toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filteredArray.add(list.get(i));
                        }
                    }
                    FilterResults result = new FilterResults();
                    result.values = filteredArray;
                    result.count = filteredArray.size();
                    return result;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // When nothing matches, the shown items are left as they were and the adapter is
                // only invalidated.
                if (filterResults.count > 0) {
                    clear();
                    addAll((ArrayList<HashMap<String, String>>) filterResults.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
