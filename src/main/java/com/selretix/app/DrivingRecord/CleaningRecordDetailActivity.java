/*
 * Shows a form to create, edit or delete one cleaning record, made of a staff number, a date and
 * time and a bus licence plate. onCreate fills the form from intent extras and the role saved at
 * login. For roles other than CLEANER it starts a chain of requests: the cleaner list, then the
 * bus list, then the existing record. Each step starts the next only after its own reply parses.
 * The shared Calendar datetime holds the chosen moment, and the date and time fields are formatted
 * views of it. Save and delete post to the server and go back to the previous screen when the
 * reply's error code is 0.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so the date field, the time field and all three buttons go
 * through one onClick that dispatches by view identity.
 */
public class CleaningRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog loadingDialog;

    /**
     * Cleaners offered in the staff dropdown. It is also the list checkStaffNo matches typed
     * numbers against, so it must be filled before any value can pass validation.
     */
    private ArrayList<Staff> cleaners;
    /**
     * Buses from the server, used only to build the plate dropdown; typed plates are never checked
     * against this list.
     */
    private ArrayList<Bus> buses;

    /**
     * Id of the record being edited, from the cleaningRecordId extra. It is -1 when the extra is
     * absent, which marks a new record: delete is hidden, no record is loaded and save sends no
     * id.
     */
    private int id;

    private AutoCompleteTextView et_staffNo;
    private EditText et_date;
    private EditText et_time;
    private AutoCompleteTextView et_licensePlate;
    /**
     * Display-only pattern for the date field, with literal characters between year, month and
     * day; the dash pattern used when parsing and sending is built separately where needed.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Single source of the chosen moment: the extras, the pickers and the loaded record write into
     * it, and both text fields are re-rendered from it.
     */
    private Calendar datetime;
    private Button btn_save;
    private Button btn_cancel;
    private Button btn_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaning_record_detail);

        // Modal wait dialog for save and delete. It cannot be cancelled, so it stays up until a
        // reply or error path dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        id = getIntent().getIntExtra("cleaningRecordId", -1);

        et_staffNo = findViewById(R.id.et_staffNo);
        // Uppercases typed letters; checkStaffNo compares with equals, so letter case decides
        // whether a number matches.
        et_staffNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Clicking opens the suggestion list even when no text has been typed yet.
        et_staffNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_staffNo.showDropDown();
            }
        });
        et_staffNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field validates it: any text that is not exactly a loaded staff
                // number is cleared.
                if(hasFocus) et_staffNo.showDropDown();
                else checkStaffNo();
            }
        });

        et_date = findViewById(R.id.et_date);
        et_date.setOnClickListener(this);

        et_time = findViewById(R.id.et_time);
        et_time.setOnClickListener(this);

        et_licensePlate = findViewById(R.id.et_licensePlate);
        et_licensePlate.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        et_licensePlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_licensePlate.showDropDown();
            }
        });
        et_licensePlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the staff field, losing focus does no validation here, so a plate typed
                // freely is kept.
                if(hasFocus) et_licensePlate.showDropDown();
            }
        });

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // Delete applies only to an existing record.
        if(id > -1) btn_delete.setVisibility(View.VISIBLE);
        else btn_delete.setVisibility(View.GONE);

        // Starts at the current moment with seconds and milliseconds zeroed, so a new record saves
        // at a whole minute unless the time extra supplies seconds.
        datetime = Calendar.getInstance();
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);

        // Only year, month and day are copied from the date extra, so the time of day is kept; a
        // malformed value is logged and the current date stays.
        if (getIntent().hasExtra("date")) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                datetime.set(Calendar.YEAR, c.get(Calendar.YEAR));
                datetime.set(Calendar.MONTH, c.get(Calendar.MONTH));
                datetime.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (getIntent().hasExtra("time")) {
            try {
                // The time extra carries seconds: for example 14:30:15 sets hour 14, minute 30 and
                // second 15, while the field below shows only 14:30.
                Date time = new SimpleDateFormat("HH:mm:ss").parse(getIntent().getStringExtra("time"));
                Calendar c = Calendar.getInstance();
                c.setTime(time);
                datetime.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
                datetime.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
                datetime.set(Calendar.SECOND, c.get(Calendar.SECOND));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        et_date.setText(dateFormat.format(datetime.getTime()));
        et_time.setText(timeFormat.format(datetime.getTime()));

        // getStringExtra returns null when the extra is absent, and a TextView shows null text as
        // empty.
        et_licensePlate.setText(getIntent().getStringExtra("licensePlate"));

        // The role and staff number stored at login decide the mode. A CLEANER records only under
        // their own number and cannot change any field, while other roles choose freely.
        SharedPreferences pref = getSharedPreferences("LoginActivity", MODE_PRIVATE);
        if(pref.getString("role", "").equals("CLEANER")) {
            et_staffNo.setText(pref.getString("staffNo", ""));
            btn_cancel.setVisibility(View.VISIBLE);
        } else {
            btn_cancel.setVisibility(View.GONE);
        }

        cleaners = new ArrayList<>();
        buses = new ArrayList<>();

        if(pref.getString("role", "").equals("CLEANER")) {

            et_staffNo.setEnabled(false);
            et_date.setEnabled(false);
            et_time.setEnabled(false);
            et_licensePlate.setEnabled(false);
            // Seeds the cleaner's own number as the only entry, with an empty name, so
            // checkStaffNo accepts it on save without a network list; this branch makes no
            // requests, so the form keeps the values from the extras.
            cleaners.add(new Staff(pref.getString("staffNo", ""), ""));
        } else {
            // Starts the load chain; the record itself is fetched only after both lists have
            // arrived.
            loadChoicesOfCleaner();
        }
    }

    /**
     * Requests staff of type CLEANER, rebuilds cleaners and the staff dropdown from the staffs
     * array, then calls loadChoicesOfLicensePlate. A failure while parsing shows the error dialog
     * and ends the chain; a JSONException while building the request is only logged.
     */
    public void loadChoicesOfCleaner() {
        try {
            JSONObject data = new JSONObject();
            data.put("type", "CLEANER");

            // The Handler is built without a Looper argument on the calling UI thread, so
            // handleMessage runs on that thread and can update views.
            HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/staff.php?action=list", data, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        String result = msg.getData().getString("data");

                        JSONObject jObj = new JSONObject(result);

                        // Cleared before refilling, so loading again does not duplicate entries.
                        cleaners.clear();
                        JSONArray jStaffs = jObj.getJSONArray("staffs");
                        for (int i = 0; i < jStaffs.length(); i++) {
                            JSONObject jStaff = jStaffs.getJSONObject(i);
                            cleaners.add(new Staff(jStaff.getString("staffNo"), jStaff.getString("name")));
                        }

                        // In each row, id is written into the field on selection, label is what
                        // the dropdown shows, and keyword is what the filter searches. Because
                        // keyword is number plus name, a cleaner can be found by typing part of
                        // either.
                        ArrayList<HashMap<String, String>> listViewItems = new ArrayList<>();
                        for (int i = 0; i < cleaners.size(); i++) {
                            HashMap<String, String> listViewItem = new HashMap<>();
                            listViewItem.put("id", cleaners.get(i).getId());
                            listViewItem.put("label", cleaners.get(i).getId() + " " + cleaners.get(i).getName());
                            listViewItem.put("keyword", cleaners.get(i).getId() + " " + cleaners.get(i).getName());
                            listViewItem.put("value", cleaners.get(i).getName());
                            listViewItems.add(listViewItem);
                        }
                        CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(CleaningRecordDetailActivity.this, listViewItems);
                        et_staffNo.setAdapter(adapter);
                        // Puts only the staff number into the field, not the label, and moves the
                        // cursor to its end.
                        et_staffNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                HashMap<String, String> selectedItem = adapter.getItem(position);
                                et_staffNo.setText(selectedItem.get("id"));
                                et_staffNo.setSelection(et_staffNo.getEditableText().toString().length());
                            }
                        });

                        // Chained here rather than run in parallel, so the record loads only after
                        // both dropdowns are ready.
                        loadChoicesOfLicensePlate();
                        return true;

                    } catch(Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                        return false;
                    }
                }
            }));
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests all buses with an empty body, rebuilds buses and the plate dropdown, then continues
     * with loadRecord; a parse failure shows the error dialog and stops there.
     */
    public void loadChoicesOfLicensePlate() {
        JSONObject data = new JSONObject();

        HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/bus.php?action=list", data, true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String result = msg.getData().getString("data");

                    JSONObject jObj = new JSONObject(result);

                    buses.clear();
                    JSONArray jBuses = jObj.getJSONArray("buses");
                    for (int i = 0; i < jBuses.length(); i++) {
                        JSONObject jBus = jBuses.getJSONObject(i);
                        buses.add(new Bus(jBus.getString("licensePlate")));
                    }

                    // label, keyword and value are all the plate, so the filter matches any part
                    // of it regardless of case.
                    ArrayList<HashMap<String, String>> listViewItems = new ArrayList<>();
                    for (int i = 0; i < buses.size(); i++) {
                        HashMap<String, String> listViewItem = new HashMap<>();
                        listViewItem.put("label", buses.get(i).getLicensePlate());
                        listViewItem.put("keyword", buses.get(i).getLicensePlate());
                        listViewItem.put("value", buses.get(i).getLicensePlate());
                        listViewItems.add(listViewItem);
                    }
                    CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(CleaningRecordDetailActivity.this, listViewItems);
                    et_licensePlate.setAdapter(adapter);
                    et_licensePlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> selectedItem = adapter.getItem(position);
                            et_licensePlate.setText(selectedItem.get("value"));
                            et_licensePlate.setSelection(et_licensePlate.getEditableText().toString().length());
                        }
                    });

                    loadRecord();
                    return true;

                } catch(Exception e) {
                    e.printStackTrace();
                    showErrorDialog();
                    return false;
                }
            }
        }));
        task.execute();
    }

    /**
     * Fetches the existing record by id and overwrites datetime and all four fields with the
     * server values, replacing whatever the intent extras set. Does nothing for a new record.
     */
    private void loadRecord() {
        if(id > -1) {
            try {
                JSONObject data = new JSONObject();
                data.put("id", id);

                HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/cleaningRecord.php?action=get", data, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String result = msg.getData().getString("data");

                            JSONObject jobj = new JSONObject(result);
                            jobj = jobj.getJSONObject("cleaningRecord");

                            // Server times use dashes and include seconds. This local variable
                            // hides the display field of the same name, which is why the date
                            // below is formatted through the qualified Activity reference.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            datetime.setTime(dateFormat.parse(jobj.getString("time")));

                            et_staffNo.setText(jobj.getJSONObject("staff").getString("staffNo"));
                            et_date.setText(CleaningRecordDetailActivity.this.dateFormat.format(datetime.getTime()));
                            et_time.setText(timeFormat.format(datetime.getTime()));
                            Bus bus = new Bus(jobj.getJSONObject("bus").getString("licensePlate"));
                            et_licensePlate.setText(bus.getLicensePlate());

                            return true;
                        } catch(Exception e) {
                            e.printStackTrace();
                            showErrorDialog();
                            return false;
                        }
                    }
                }));
                task.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The picker opens at the current date in datetime; confirming changes only the date parts
        // and keeps the chosen time.
        if(v == et_date) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    datetime.set(Calendar.YEAR, year);
                    // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
                    datetime.set(Calendar.MONTH, monthOfYear);
                    datetime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    et_date.setText(dateFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.YEAR), datetime.get(Calendar.MONTH), datetime.get(Calendar.DAY_OF_MONTH)).show();

        } else if(v == et_time) {
            // Opens a 24-hour picker that changes only hour and minute, so seconds set by an extra
            // or a loaded record are kept.
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    datetime.set(Calendar.MINUTE, minute);

                    et_time.setText(timeFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.HOUR_OF_DAY), datetime.get(Calendar.MINUTE), true).show();

        } else if(v == btn_save) {
            // Validates first: checkStaffNo clears an unknown number, so the empty check below
            // catches invalid numbers as well as missing ones.
            checkStaffNo();

            if(et_staffNo.getEditableText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("員工編號");
                builder.setMessage(getString(R.string.please_input) + " " + "員工編號");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                return;
            }

            // The plate is checked only for emptiness; any non-empty text is sent.
            if(et_licensePlate.getEditableText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("車牌");
                builder.setMessage(getString(R.string.please_input) + " " + "車牌");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                return;
            }

            // Shown before the request is built; every failure path below dismisses it.
            loadingDialog.show();
            try {
                JSONObject data = new JSONObject();

                // The id is sent only for an existing record; a new record is saved without one.
                if(id > -1) {
                    data.put("id", id);
                }
                data.put("staffNo", et_staffNo.getEditableText().toString());
                data.put("licensePlate", et_licensePlate.getEditableText().toString());
                // Sent with seconds, in the same pattern loadRecord parses.
                data.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(datetime.getTime()));

                HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/cleaningRecord.php?action=save", data, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String result = msg.getData().getString("data");
                            JSONObject jobj = new JSONObject(result);

                            loadingDialog.dismiss();
                            // Error 0 goes back to the previous screen. Error -1 shows the
                            // server's errorMessage rendered as HTML. Any other code shows the
                            // generic error dialog.
                            if(jobj.getInt("error")==0) {
                                onBackPressed();
                            } else if(jobj.getInt("error")==-1){
                                AlertDialog.Builder builder = new AlertDialog.Builder(CleaningRecordDetailActivity.this);
                                builder.setTitle(R.string.error);
                                builder.setMessage(Html.fromHtml(jobj.getString("errorMessage")));
                                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.setCanceledOnTouchOutside(true);
                                alert.show();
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
                task.execute();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }

        } else if(v == btn_delete) {
            // Asks for confirmation; the delete request is sent only from the Yes button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cleaning_record);
            builder.setMessage(getString(R.string.confirm_to_delete));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    loadingDialog.show();
                    try {
                        JSONObject data = new JSONObject();
                        // The click parameter named id hides the field, so the record id is read
                        // through the qualified Activity reference.
                        data.put("id", CleaningRecordDetailActivity.this.id);

                        HttpTask task = new HttpTask(CleaningRecordDetailActivity.this, "https://staff-api.example:8443/api/staff/cleaningRecord.php?action=delete", data, true, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    String result = msg.getData().getString("data");
                                    JSONObject jobj = new JSONObject(result);

                                    loadingDialog.dismiss();
                                    // The reply is handled the same way as for save: 0 goes back,
                                    // -1 shows the server message, anything else shows the generic
                                    // error.
                                    if(jobj.getInt("error")==0) {
                                        onBackPressed();
                                    } else if(jobj.getInt("error")==-1){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(CleaningRecordDetailActivity.this);
                                        builder.setTitle(R.string.error);
                                        builder.setMessage(Html.fromHtml(jobj.getString("errorMessage")));
                                        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.setCanceledOnTouchOutside(true);
                                        alert.show();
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
                        task.execute();
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        showErrorDialog();
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();

        } else if(v == btn_cancel) {
            // Visible only for the CLEANER role; leaves without saving.
            onBackPressed();
        }
    }

    /**
     * Keeps the staff field only if its text equals the id of some loaded cleaner, and otherwise
     * clears it. With cleaners still empty, as before the network load finishes, any text is
     * cleared.
     */
    private void checkStaffNo() {
        for (int i = 0; i < cleaners.size(); i++) {
            if (et_staffNo.getText().toString().equals(cleaners.get(i).getId())) {
                return;
            }
        }
        et_staffNo.setText("");
    }

    /**
     * Generic error dialog shared by request-building failures, unparsable replies and unexpected
     * error codes.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Dropdown adapter over maps that hold label, keyword and, depending on the field, id or
     * value. Rows display label and the filter searches keyword.
     */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context context;
        private ArrayList<HashMap<String, String>> list;

        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, resourceId, list);

            this.context = context;
            // ArrayAdapter uses the passed list as its own data, and publishResults clears and
            // refills it. Keeping a copy gives every filter pass the full set to search; without
            // it, entries dropped by one narrowing filter could never come back.
            this.list = (ArrayList<HashMap<String, String>>)list.clone();
        }

        @Override
        public Filter getFilter() {
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row shows the label entry rather than the map's toString; a fresh row is
            // inflated on every call.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);

            TextView textView = rowView.findViewById(android.R.id.text1);
            textView.setText(getItem(position).get("label"));

            return rowView;
        }

        class CustomFilter extends Filter {

            @Override
            protected FilterResults performFiltering( CharSequence constraint ) {
                // Matches case-insensitively on substrings of keyword, searching the full copy:
                // constraint "ab" matches keyword "XAB1". A null constraint returns empty results
                // with count 0.
                if( constraint != null ) {
                    ArrayList<HashMap<String, String>> suggestions = new ArrayList<>();
                    for(int i = 0; i < list.size(); i++) {
                        String keyword = list.get(i).get("keyword");
                        if(keyword.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            suggestions.add(list.get(i));
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();

                    return filterResults;
                }

                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With matches, the adapter's items are replaced by them. With none, the items
                // stay as they were and observers are only told the data is invalid.
                if(results.count > 0) {
                    CustomAutoCompleteTextViewAdapter.this.clear();
                    CustomAutoCompleteTextViewAdapter.this.addAll((ArrayList<HashMap<String, String>>)results.values);
                    CustomAutoCompleteTextViewAdapter.this.notifyDataSetChanged();
                } else {
                    CustomAutoCompleteTextViewAdapter.this.notifyDataSetInvalidated();
                }
            }
        }
    }
}
