/*
 * Shows one attendant schedule entry for a given day and lets the user assign a staff member to it
 * by staff number. onCreate reads the schedule id and a yyyy-MM-dd date from the launching Intent,
 * then starts loadChoicesOfStaff. That method fetches staff of type REGULATOR, builds the
 * autocomplete adapter and, only when its reply parses, calls loadRecord to fill the read-only
 * views and the current staff number. The save button posts the date, the id and the typed staff
 * number, and closes the screen when the reply's error field is 0. Every failed or unparsable
 * reply shows the shared error dialog instead.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the save button's click listener itself, so onClick must check which view was clicked.
 */
public class RunningAttendantScheduleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Modal spinner used only while saving; every save outcome, including a failure to build the
     * request, dismisses it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Falls back to -1 when the Intent lacks the extra, and that value is sent to the server
     * unchanged.
     */
    private int attendantScheduleId;
    /**
     * Local midnight of the requested day; each request formats it back to yyyy-MM-dd, so only its
     * date part matters.
     */
    private Calendar date;
    /**
     * Refilled from each staff reply; the adapter is given separate option maps built from it, not
     * this list.
     */
    private ArrayList<Staff> staffs;

    private TextView tv_date;
    private TextView tv_attendantScheduleGroup;
    private TextView tv_attendantScheduleNo;
    private TextView tv_attendantScheduleName;
    private AutoCompleteTextView et_staffNo;
    private Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_running_attendant_schedule_detail);

        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setMessage(getString(R.string.please_wait));
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);

        this.attendantScheduleId = getIntent().getIntExtra("attendantScheduleId", -1);

        // Starts from today at 00:00:00.000 so that, if parsing fails, the requests fall back to
        // today's date.
        this.date = Calendar.getInstance();
        this.date.set(Calendar.HOUR_OF_DAY, 0);
        this.date.set(Calendar.MINUTE, 0);
        this.date.set(Calendar.SECOND, 0);
        this.date.set(Calendar.MILLISECOND, 0);
        try {
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
            Calendar tempDate = Calendar.getInstance();
            tempDate.setTime(parsedDate);
            // Copies only year, month and day so the zeroed time fields stay as set above.
            date.set(Calendar.YEAR, tempDate.get(Calendar.YEAR));
            date.set(Calendar.MONTH, tempDate.get(Calendar.MONTH));
            date.set(Calendar.DATE, tempDate.get(Calendar.DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.tv_date = findViewById(R.id.tv_date);
        this.tv_attendantScheduleGroup = findViewById(R.id.tv_attendantScheduleGroup);
        this.tv_attendantScheduleNo = findViewById(R.id.tv_attendantScheduleNo);
        this.tv_attendantScheduleName = findViewById(R.id.tv_attendantScheduleName);
        this.et_staffNo = findViewById(R.id.et_staffNo);
        // Upper-cases typed staff numbers as they are entered; the filter's matching is
        // case-insensitive either way.
        this.et_staffNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Opening the list on click or focus lets a staff member be picked without typing; it
        // shows whatever the adapter currently holds.
        this.et_staffNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_staffNo.showDropDown();
            }
        });
        this.et_staffNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_staffNo.showDropDown();
                }
            }
        });
        this.btn_save = findViewById(R.id.btn_save);
        this.btn_save.setOnClickListener(this);

        this.staffs = new ArrayList<>();
        // Staff must load first, because the record request is chained from the staff reply.
        loadChoicesOfStaff();
    }

    /**
     * A JSONException while building the request is only logged, so in that case neither staff nor
     * record is loaded.
     */
    public void loadChoicesOfStaff() {
        try {
            JSONObject data = new JSONObject();
            data.put("type", "REGULATOR");
            HttpTask httpTask = new HttpTask(this, "https://server.example:8443/api/staff/staff.php?action=list", data, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        String result = msg.getData().getString("data");
                        JSONObject resultObj = new JSONObject(result);

                        // Clearing first stops a repeated load from duplicating entries.
                        staffs.clear();

                        JSONArray staffsArray = resultObj.getJSONArray("staffs");
                        for (int i = 0; i < staffsArray.length(); i++) {
                            JSONObject staffObj = staffsArray.getJSONObject(i);
                            staffs.add(new Staff(staffObj.getString("staffNo"), staffObj.getString("name")));
                        }

                        // Each option has a label shown in the dropdown, a keyword searched by the
                        // filter (the same id-then-name text) and a value written into the field
                        // when picked.
                        ArrayList<HashMap<String, String>> options = new ArrayList<>();
                        for (int i = 0; i < staffs.size(); i++) {
                            HashMap<String, String> option = new HashMap<>();
                            option.put("label", staffs.get(i).getId() + " " + staffs.get(i).getName());
                            option.put("keyword", staffs.get(i).getId() + " " + staffs.get(i).getName());
                            option.put("value", staffs.get(i).getId());
                            options.add(option);
                        }
                        CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(RunningAttendantScheduleDetailActivity.this, options);
                        et_staffNo.setAdapter(adapter);
                        et_staffNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Reads from the adapter, not staffs, because after filtering the
                                // position refers to the filtered items.
                                HashMap<String, String> option = adapter.getItem(position);
                                et_staffNo.setText(option.get("value"));
                                // Moves the cursor to the end of the inserted staff number.
                                et_staffNo.setSelection(et_staffNo.getEditableText().toString().length());
                            }
                        });

                        // Runs only after the staff list parsed, so a staff-list failure leaves
                        // the record views empty.
                        loadRecord();
                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
            }));
            httpTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the entry for the current date and attendantScheduleId; nothing here disables
     * editing or saving while it is pending.
     */
    private void loadRecord() {
        try {
            JSONObject data = new JSONObject();
            data.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
            data.put("attendantScheduleId", attendantScheduleId);
            HttpTask httpTask = new HttpTask(this, "https://server.example:8443/api/staff/runningAttendantSchedule.php?action=get", data, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        String result = msg.getData().getString("data");
                        JSONObject resultObj = new JSONObject(result);

                        JSONObject runningAttendantScheduleObj = resultObj.getJSONObject("runningAttendantSchedule");
                        tv_date.setText(runningAttendantScheduleObj.getString("date"));
                        tv_attendantScheduleGroup.setText(runningAttendantScheduleObj.getJSONObject("attendantSchedule").getString("attendantScheduleGroup"));
                        tv_attendantScheduleNo.setText(runningAttendantScheduleObj.getJSONObject("attendantSchedule").getString("attendantScheduleNo"));
                        tv_attendantScheduleName.setText(runningAttendantScheduleObj.getJSONObject("attendantSchedule").getString("attendantScheduleName"));
                        // isNull is true for both a JSON null and a missing key, meaning nobody is
                        // assigned, so the field is cleared.
                        if (!runningAttendantScheduleObj.isNull("attendant")) {
                            et_staffNo.setText(runningAttendantScheduleObj.getJSONObject("attendant").getString("staffNo"));
                        } else {
                            et_staffNo.setText("");
                        }
                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
            }));
            httpTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_save) {
            et_staffNo.setText(et_staffNo.getEditableText().toString().trim());

            loadingDialog.show();

            try {
                JSONObject data = new JSONObject();
                data.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
                data.put("attendantScheduleId", attendantScheduleId);
                data.put("staffNo", et_staffNo.getEditableText().toString());
                HttpTask httpTask = new HttpTask(this, "https://server.example:8443/api/staff/runningAttendantSchedule.php?action=save", data, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String result = msg.getData().getString("data");
                            JSONObject resultObj = new JSONObject(result);
                            // Dismissing before the check keeps the spinner from staying over the
                            // error dialog or a finishing activity.
                            loadingDialog.dismiss();
                            // Only error == 0 counts as saved; any other value keeps the screen
                            // open for another attempt.
                            if (resultObj.getInt("error") == 0) {
                                finish();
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
                }));
                httpTask.execute();
            } catch (JSONException e) {
                // Building the request failed, so no callback will run to dismiss the spinner; it
                // must be done here.
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }
        }
    }

    /**
     * The confirm button's handler is empty, so pressing it or touching outside only closes the
     * dialog.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {

        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;
        private Context context;
        private ArrayList<HashMap<String, String>> list;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, resourceId, list);
            this.context = context;
            // A separate copy is kept as the filter's source because ArrayAdapter.clear() in
            // publishResults empties the list passed to super, which is the caller's options list.
            this.list = (ArrayList) list.clone();
        }

        @Override
        public Filter getFilter() {
            // A custom filter is needed because the default one would match each map's toString
            // rather than its keyword.
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call, ignoring convertView, and shows only the label.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);
            TextView textView = rowView.findViewById(android.R.id.text1);
            textView.setText(getItem(position).get("label"));
            return rowView;
        }

        class CustomFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the keyword, e.g. typing a1
                // keeps an option whose keyword starts with A12; an empty constraint keeps every
                // option.
                if (constraint != null) {
                    ArrayList<HashMap<String, String>> suggestions = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("keyword").toUpperCase().contains(constraint.toString().toUpperCase())) {
                            suggestions.add(list.get(i));
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    // A null constraint gives a zero count, which publishResults handles by
                    // invalidating the adapter.
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no matches, the previous items are left in the adapter and only
                // invalidation is signalled.
                if (results.count > 0) {
                    clear();
                    addAll((ArrayList<HashMap<String, String>>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
