/*
 * Shows one schedule row, chosen by the date, group and coach number passed in the intent, and
 * lets the user change its licence plate and save it. onCreate reads the extras, builds the date
 * at midnight and requests the bus list; only when that reply parses does loadRecord fetch the
 * row, so the plate field already has its suggestion adapter when the row's plate is written into
 * it. Saving posts the trimmed plate under a blocking progress dialog and, on success, shows a
 * reminder whose confirm button closes the screen. Failed or unparsable replies show the shared
 * error dialog and leave the screen open.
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

public class BusScheduleDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown only while a save is in flight; it cannot be cancelled by back or by an outside touch,
     * so the form stays blocked until the reply handler dismisses it.
     */
    private ProgressDialog loadingDialog;

    private Button btn_save;
    private String scheduleGroup;
    private String coachNo;
    private TextView tv_date;
    private TextView tv_scheduleGroup;
    private TextView tv_coachNo;
    private AutoCompleteTextView et_licensePlate;
    /**
     * Plates from the latest bus list reply, rebuilt from scratch on each reply.
     */
    private ArrayList<Bus> buses;

    /**
     * The day being edited, kept at midnight; every request formats it as yyyy-MM-dd.
     */
    private Calendar date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bus_schedule_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        scheduleGroup = getIntent().getStringExtra("scheduleGroup");
        coachNo = getIntent().getStringExtra("coachNo");
        // Time fields are zeroed first, then only year, month and day are copied from the parsed
        // extra, so the instance ends at midnight of that day.
        date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        try {
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);
            date.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            date.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            date.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tv_date = findViewById(R.id.tv_date);
        tv_scheduleGroup = findViewById(R.id.tv_scheduleGroup);
        tv_coachNo = findViewById(R.id.tv_coachNo);
        InputFilter[] filterArray = new InputFilter[1];
        // Letters typed into the plate field are turned to upper case as they are entered.
        filterArray[0] = new InputFilter.AllCaps();
        et_licensePlate = findViewById(R.id.et_licensePlate);
        et_licensePlate.setFilters(filterArray);
        // Clicking or focusing the field opens the suggestion list without needing any typed text.
        et_licensePlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_licensePlate.showDropDown();
            }
        });
        et_licensePlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_licensePlate.showDropDown();
                }
            }
        });
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        buses = new ArrayList<>();

        loadChoicesOfLicensePlate();
    }

    /* After load the choices, call loadRecord() */
    public void loadChoicesOfLicensePlate() {
        // The bus list request sends an empty JSON body.
        JSONObject jsonData = new JSONObject();

        HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/bus.php?action=list", jsonData, true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String json = msg.getData().getString("data");
                    JSONObject jsonObject = new JSONObject(json);
                    // Cleared first so a repeated reply does not append duplicates.
                    buses.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("buses");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject busJson = jsonArray.getJSONObject(i);
                        buses.add(new Bus(busJson.getString("licensePlate")));
                    }
                    // Each plate becomes one map: label is the dropdown text, keyword is what the
                    // filter matches against, and value is written into the field when picked; all
                    // three hold the same plate here.
                    ArrayList<HashMap<String, String>> data = new ArrayList<>();
                    for (int i = 0; i < buses.size(); i++) {
                        HashMap<String, String> datum = new HashMap<>();
                        datum.put("label", buses.get(i).getLicensePlate());
                        datum.put("keyword", buses.get(i).getLicensePlate());
                        datum.put("value", buses.get(i).getLicensePlate());
                        data.add(datum);
                    }

                    final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(BusScheduleDetailActivity.this, data);
                    et_licensePlate.setAdapter(adapter);
                    et_licensePlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes the adapter's current, possibly filtered items,
                            // so the datum is read from the adapter rather than from buses.
                            HashMap<String, String> datum = adapter.getItem(position);
                            et_licensePlate.setText(datum.get("value"));
                            et_licensePlate.setSelection(et_licensePlate.getEditableText().toString().length());
                        }
                    });

                    loadRecord();

                    return true;
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                }
                return false;
            }
        }));
        httpTask.execute();
    }

    private void loadRecord() {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
            jsonData.put("scheduleGroup", scheduleGroup);
            // The row is addressed by date, group code and coach number, the same three keys the
            // save request sends.
            jsonData.put("coachNo", coachNo);

            HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/busSchedule.php?action=get", jsonData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        String data = msg.getData().getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        // The displayed fields take the server's values, including its own date
                        // string, rather than the intent extras.
                        JSONObject busSchedule = jsonObject.getJSONObject("busSchedule");
                        tv_date.setText(busSchedule.getString("date"));
                        tv_scheduleGroup.setText(busSchedule.getString("scheduleGroup"));
                        tv_coachNo.setText(busSchedule.getString("coachNo"));
                        // Prefills the plate with the saved one; the user edits from here.
                        et_licensePlate.setText(busSchedule.getString("licensePlate"));

                        return true;
                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                    }
                    return false;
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
            // The trimmed text is written back so the field shows exactly what is posted below; "
            // AB12 " is sent as "AB12".
            et_licensePlate.setText(et_licensePlate.getEditableText().toString().trim());

            loadingDialog.show();

            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
                jsonData.put("scheduleGroup", scheduleGroup);
                jsonData.put("coachNo", coachNo);
                jsonData.put("licensePlate", et_licensePlate.getEditableText().toString());

                HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/busSchedule.php?action=save", jsonData, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String json = msg.getData().getString("data");
                            JSONObject jsonObject = new JSONObject(json);

                            // Dismissed before the branch so the progress dialog closes for both
                            // success and a server error.
                            loadingDialog.dismiss();
                            // An error value of 0 means saved; any other value, or a missing key,
                            // shows the generic error and keeps the screen open for another try.
                            if (jsonObject.getInt("error") == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(BusScheduleDetailActivity.this);
                                builder.setTitle("注意");
                                builder.setMessage("請緊記每天要根據字軌產生編定的班次");
                                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                // Touching outside closes only the reminder and leaves this screen
                                // open; only the confirm button calls finish.
                                alertDialog.setCanceledOnTouchOutside(true);
                                alertDialog.show();
                            } else {
                                showErrorDialog();
                            }
                            return true;
                        } catch (Exception e) {
                            // Parse failures dismiss the progress dialog too, as it cannot be
                            // cancelled by the user.
                            loadingDialog.dismiss();
                            showErrorDialog();
                            e.printStackTrace();
                        }
                        return false;
                    }
                }));
                httpTask.execute();
            } catch (JSONException e) {
                // If the request body cannot be built, no request is sent and the dialog shown
                // just above is dismissed here.
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }
        }
    }

    /* Show error message dialog */
    private void showErrorDialog() {
        // Used for load and save failures on this screen; the confirm button only closes the
        // dialog, as AlertDialog buttons dismiss it by default.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /* Adapter for AutoCompleteTextView */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {
        /**
         * The built-in one-line dropdown row; getView inflates the same layout and fills its text1
         * view with the label.
         */
        private final static int resourceId = android.R.layout.simple_dropdown_item_1line;
        private Context context;
        private ArrayList<HashMap<String, String>> list;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, resourceId, list);
            this.context = context;
            // A shallow copy of all choices kept for filtering, because publishResults clears and
            // refills the adapter's own items; without the copy, a narrow search would shrink the
            // set that later searches start from.
            this.list = (ArrayList<HashMap<String, String>>) list.clone();
        }

        @Override
        public Filter getFilter() {
            // A fresh filter per call; it reads only the adapter's copied list.
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            TextView tv_text = rowView.findViewById(android.R.id.text1);
            tv_text.setText(getItem(position).get("label"));
            return rowView;
        }

        class CustomFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs off the UI thread, so it only builds results and leaves changing the
                // adapter's items to publishResults.
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Case-insensitive substring match on keyword: typing "b1" becomes "B1"
                        // and matches any plate containing B1 anywhere, not only at the start.
                        if (list.get(i).get("keyword").toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filteredList.add(list.get(i));
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                } else {
                    // A null constraint yields empty results with a count of 0.
                    return new FilterResults();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Matches replace the shown items on the UI thread; with no matches the previous
                // items stay in the adapter and the view is only told that the data is invalid.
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
