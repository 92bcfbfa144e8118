/*
 * Shows a form for one upload record with a date, a time, a collection device number and a remark,
 * and saves it to the server. onCreate builds the initial date and time from the current moment
 * and the optional "date" and "time" intent extras. It then fetches the device list, and only
 * after that succeeds does it fetch the existing record. The shared datetime Calendar is the
 * single source for both text fields and for the saved "time" value. The pickers and the server
 * response update it in place. Saving posts the fields and closes the screen when the server
 * answers with error 0.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OctopusTransactionUploadRecordDetailActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_date;
    private EditText et_time;
    private AutoCompleteTextView et_octopusCollectionDeviceNo;
    private EditText et_remark;

    private Button btn_save;

    /**
     * Display-only pattern with literal characters around the numbers; the stored value is always
     * sent in the separate yyyy-MM-dd HH:mm:ss form built at save time.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Holds the chosen date and time; every read and write of the date and time fields goes
     * through this one instance.
     */
    private Calendar datetime;

    private ProgressDialog loadingDialog;

    private int id;

    private ArrayList<OctopusCollectionDevices> octopusCollectionDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octopus_transaction_upload_record_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // A missing extra gives -1, which means a new record: loadRecord then fetches nothing and
        // save sends no "id".
        id = getIntent().getIntExtra("octopusTransactionUploadRecordId", -1);

        et_date = findViewById(R.id.et_date);
        et_date.setOnClickListener(this);
        et_time = findViewById(R.id.et_time);
        et_time.setOnClickListener(this);
        et_octopusCollectionDeviceNo = findViewById(R.id.et_octopusCollectionDeviceNo);
        // AllCaps upper-cases typed device numbers, so the text that is saved matches upper-case
        // device numbers.
        et_octopusCollectionDeviceNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        et_octopusCollectionDeviceNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_octopusCollectionDeviceNo.showDropDown();
            }
        });
        et_octopusCollectionDeviceNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    et_octopusCollectionDeviceNo.showDropDown();
                }
            }
        });
        et_remark = findViewById(R.id.et_remark);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // Seconds start at zero, so a record made without a "time" extra is saved at hh:mm:00.
        datetime = Calendar.getInstance();
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);
        // A "date" extra replaces only year, month and day; if it fails to parse, the current date
        // is kept and the error is only logged.
        if(getIntent().hasExtra("date")) {
            try {
                SimpleDateFormat extraDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date date = extraDateFormat.parse(getIntent().getStringExtra("date"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                datetime.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                datetime.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                datetime.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A "time" extra such as "08:30:15" sets hour 8, minute 30 and second 15 and leaves the
        // date untouched; those seconds are kept through later time-picker changes, because the
        // picker only sets hour and minute.
        if(getIntent().hasExtra("time")) {
            try {
                SimpleDateFormat extraTimeFormat = new SimpleDateFormat("HH:mm:ss");
                java.util.Date time = extraTimeFormat.parse(getIntent().getStringExtra("time"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                datetime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                datetime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                datetime.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        et_date.setText(dateFormat.format(datetime.getTime()));
        et_time.setText(timeFormat.format(datetime.getTime()));

        octopusCollectionDevices = new ArrayList<OctopusCollectionDevices>();
        // The list must exist before the request's callback runs, because the callback clears and
        // refills it.
        loadChoicesOfOctopusCollectionDevice();
    }

    public void loadChoicesOfOctopusCollectionDevice(){
        JSONObject jsonObject = new JSONObject();
        // The response must hold an "octopusCollectionDevices" array of objects with
        // "octopusCollectionDeviceNo". Any missing key or bad JSON ends in the error dialog, and
        // then loadRecord is never reached.
        HttpTask httpTask = new HttpTask(this,"https://api.example:8443/api/staff/octopusCollectionDevice.php?action=list",jsonObject,true,new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    Bundle bundle = msg.getData();
                    JSONObject jsonObj = new JSONObject(bundle.getString("data"));
                    // Clearing first keeps a repeated load from adding each device twice.
                    octopusCollectionDevices.clear();
                    JSONArray array;
                    array = jsonObj.getJSONArray("octopusCollectionDevices");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        octopusCollectionDevices.add(new OctopusCollectionDevices(object.getString("octopusCollectionDeviceNo")));
                    }
                    // Each entry uses the device number for all three keys: "label" is what the
                    // dropdown row shows, "keyword" is what the filter matches, and "value" is
                    // what a tap writes into the field.
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < octopusCollectionDevices.size(); i++){
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("label",octopusCollectionDevices.get(i).getOctopusCollectionDeviceNo());
                        hashMap.put("keyword",octopusCollectionDevices.get(i).getOctopusCollectionDeviceNo());
                        hashMap.put("value",octopusCollectionDevices.get(i).getOctopusCollectionDeviceNo());
                        list.add(hashMap);
                    }
                    final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(OctopusTransactionUploadRecordDetailActivity.this, list);
                    et_octopusCollectionDeviceNo.setAdapter(adapter);
                    et_octopusCollectionDeviceNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> map = adapter.getItem(position);
                            et_octopusCollectionDeviceNo.setText(map.get("value"));
                            // Moves the cursor to the end of the inserted number so further typing
                            // appends.
                            et_octopusCollectionDeviceNo.setSelection(et_octopusCollectionDeviceNo.getEditableText().toString().length());
                        }
                    });
                    // Called here, not from onCreate, so an existing record's device number is set
                    // only after the adapter is in place.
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
    }

    /**
     * Replaces the form contents with the stored record when an id was passed. The server's "time"
     * overrides any date or time taken from the intent extras.
     */
    private void loadRecord() {
        if(id > -1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                HttpTask httpTask = new HttpTask(this,"https://api.example:8443/api/staff/octopusTransactionUploadRecord.php?action=get",jsonObject,true,new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            Bundle bundle = msg.getData();
                            JSONObject jsonObj = new JSONObject(bundle.getString("data"));
                            JSONObject record = jsonObj.getJSONObject("octopusTransactionUploadRecord");
                            et_octopusCollectionDeviceNo.setText(record.getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"));
                            DateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The whole Calendar is reset from the server string, including
                            // seconds. Both text fields are then rewritten so they agree with it.
                            datetime.setTime(sqlDateFormat.parse(record.getString("time")));
                            et_date.setText(dateFormat.format(datetime.getTime()));
                            et_time.setText(timeFormat.format(datetime.getTime()));
                            et_remark.setText(record.getString("remark"));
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
    }

    /**
     * Handles taps on the date field, the time field and the save button; the device field has its
     * own listener.
     */
    @Override
    public void onClick(View view) {
        if(view == et_date){
            // DatePickerDialog months are zero-based like Calendar.MONTH, so the values pass
            // straight through in both directions.
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    datetime.set(Calendar.YEAR, year);
                    datetime.set(Calendar.MONTH, month);
                    datetime.set(Calendar.DAY_OF_MONTH, day);
                    et_date.setText(dateFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.YEAR), datetime.get(Calendar.MONTH), datetime.get(Calendar.DAY_OF_MONTH)).show();
        } else if(view == et_time) {
            // The final true selects a 24-hour picker, matching the HH:mm display format.
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    datetime.set(Calendar.HOUR_OF_DAY, hour);
                    datetime.set(Calendar.MINUTE, minute);
                    et_time.setText(timeFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.HOUR_OF_DAY), datetime.get(Calendar.MINUTE), true).show();
        } else if(view == btn_save){
            // Only a completely empty field is rejected. Text of spaces passes, and the device
            // number is sent untrimmed while the remark is trimmed.
            if (et_octopusCollectionDeviceNo.getEditableText().toString().equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("收數機編號");
                builder.setMessage(getString(R.string.please_input) + " 收數機編號");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else {
                // The non-cancelable loading dialog blocks input until the request ends. Every
                // exit path below dismisses it.
                loadingDialog.show();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The presence of "id" lets the same save action update an existing record;
                    // without it the request carries only the field values.
                    if(id > -1) {
                        jsonObject.put("id", id);
                    }
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    jsonObject.put("time", sdf.format(datetime.getTime()));
                    jsonObject.put("octopusCollectionDeviceNo", et_octopusCollectionDeviceNo.getEditableText().toString());
                    jsonObject.put("remark", et_remark.getEditableText().toString().trim());
                    HttpTask httpTask = new HttpTask(this, "https://api.example:8443/api/staff/octopusTransactionUploadRecord.php?action=save", jsonObject, true, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                JSONObject jsonObj = new JSONObject(msg.getData().getString("data"));
                                loadingDialog.dismiss();
                                // Only error 0 closes the screen. Any other code keeps the form
                                // filled so the user can retry, and a missing "error" key falls
                                // into the catch.
                                if (jsonObj.getInt("error") == 0) {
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
                    loadingDialog.dismiss();
                    showErrorDialog();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Generic failure dialog used by all three requests. Its button only dismisses the dialog, and
     * the user stays on the form.
     */
    private void showErrorDialog(){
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

    // Adapter whose filter matches the typed text anywhere in each item's keyword

    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {

        /**
         * Each dropdown row uses the platform single-line layout, whose TextView has the id text1.
         */
        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;

        private Context context;
        private ArrayList<HashMap<String,String>> list;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> resultList) {
            super(context, resourceId, resultList);

            this.context = context;
            // ArrayAdapter keeps the list passed to super as its live data, and publishResults
            // clears and refills that list. The clone keeps a separate full copy, so every search
            // runs against all devices and not the last result.
            this.list = (ArrayList<HashMap<String, String>>)resultList.clone();
        }

        class CustomFilter extends Filter {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test, so typing "a1" matches a keyword
                // "XA12".
                if(constraint != null) {
                    ArrayList<HashMap<String,String>> filteredList=new ArrayList<HashMap<String,String>>();
                    for(int i = 0; i<list.size(); i++){
                        if (list.get(i).get("keyword").toUpperCase().contains(constraint.toString().toUpperCase()))
                            filteredList.add(list.get(i));
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                    return filterResults;
                } else {
                    // A null constraint yields empty results with count 0, which publishResults
                    // treats as no match.
                    return new FilterResults();
                }

            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // With no matches the items are not cleared. The adapter only reports invalid
                // data, so the dropdown shows nothing new.
                if(results.count > 0) {
                    clear();
                    addAll((ArrayList<HashMap<String,String>>) results.values);
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        }

        @Override
        public Filter getFilter() {
            // Returns a new filter on each call; the filter keeps no state of its own and reads
            // the shared full copy.
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the row shows the
            // entry's "label".
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(getItem(position).get("label"));
            return convertView;
        }

    }
}
