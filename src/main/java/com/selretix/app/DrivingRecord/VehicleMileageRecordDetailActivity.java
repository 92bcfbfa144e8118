/*
 * Shows a form for creating, editing or deleting one vehicle mileage record, made of a date, a
 * time, a license plate and a mileage reading. onCreate seeds the shared datetime calendar from
 * optional intent extras and then fetches the bus list. Once that list arrives, it feeds the plate
 * autocomplete, and only then does loadRecord fetch an existing record if an id was passed. The
 * date and time pickers, the loaded record and the save request all read or write the same
 * datetime calendar, so the two text fields are only display copies of it. Save and delete post
 * JSON and close the screen when the response carries error 0.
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
 * An id of -1, the default when the intent has no vehicleMileageRecordId extra, marks a new
 * record: the delete button stays hidden and save sends no id.
 */
public class VehicleMileageRecordDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Blocking, non-cancelable dialog shown while a save or delete request is pending; each save
     * and delete response branch and each JSONException catch dismisses it.
     */
    private ProgressDialog loadingDialog;
    private int id;
    /**
     * Starts as the staff number stored under the LoginActivity preferences, or empty, and is
     * replaced by the record's staff number when a record is loaded.
     */
    private String staffNo;

    private EditText et_date;
    private EditText et_time;
    private AutoCompleteTextView et_licensePlate;
    private EditText et_vehicleMileage;
    private Button btn_save;
    private Button btn_delete;

    /**
     * Display-only formats for the two text fields; requests use the separate yyyy-MM-dd HH:mm:ss
     * pattern, so changing these does not change what is sent.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Single source of truth for the record's moment; seconds and milliseconds are zeroed at
     * start, so a new record saves whole minutes unless a time extra or a loaded record supplies
     * seconds.
     */
    private Calendar datetime;

    /**
     * Refilled by each bus list response; only its plates reach the adapter.
     */
    private ArrayList<Bus> buses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_mileage_record_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        id = getIntent().getIntExtra("vehicleMileageRecordId", -1);
        staffNo = this.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("staffNo", "");

        et_date = findViewById(R.id.et_date);
        et_date.setOnClickListener(this);

        et_time = findViewById(R.id.et_time);
        et_time.setOnClickListener(this);

        et_licensePlate = findViewById(R.id.et_licensePlate);
        // AllCaps uppercases typed plates; the filter also compares in upper case, so matching
        // works the same whatever case the keyword holds.
        et_licensePlate.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        et_licensePlate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Show all license plates when user clicks on the text field
                et_licensePlate.showDropDown();
            }
        });
        et_licensePlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Show all license plates when user focus on the text field
                    et_licensePlate.showDropDown();
                }
            }
        });
        et_vehicleMileage = findViewById(R.id.et_vehicleMileage);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        if (id > -1) {
            btn_delete.setVisibility(View.VISIBLE);
        }
        else {
            btn_delete.setVisibility(View.GONE);
        }

        datetime = Calendar.getInstance();
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);
        // A date extra in yyyy-MM-dd form overrides only year, month and day; an unparsable value
        // is logged and the current date stays in place.
        if (this.getIntent().hasExtra("date")) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dateFormat.parse(this.getIntent().getStringExtra("date"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                datetime.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                datetime.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                datetime.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A time extra must include seconds, in HH:mm:ss form; for example 07:30:15 sets hour 7,
        // minute 30 and second 15.
        if (this.getIntent().hasExtra("time")) {
            try {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                Date date = timeFormat.parse(this.getIntent().getStringExtra("time"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                datetime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                datetime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                datetime.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        et_date.setText(dateFormat.format(datetime.getTime()));
        et_time.setText(timeFormat.format(datetime.getTime()));

        // The list must exist before the request, because the response handler clears and refills
        // it.
        buses = new ArrayList<>();
        loadChoicesOfLicensePlate();
    }

    /**
     * Fetches all buses with an empty JSON body and, on success, installs the plate adapter and
     * then calls loadRecord. The Handler is created here on the main thread, so its callback runs
     * on that thread's looper and may touch the views.
     */
    public void loadChoicesOfLicensePlate() {
        JSONObject json = new JSONObject();
        HttpTask task = new HttpTask(this, "https://transit.example:8443/api/staff/bus.php?action=list", json, true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String data = msg.getData().getString("data");
                    JSONObject responseJSON = new JSONObject(data);
                    // Cleared before refilling so a repeated call does not duplicate plates.
                    buses.clear();

                    JSONArray busesJSON = responseJSON.getJSONArray("buses");
                    for (int i = 0; i < busesJSON.length(); i++) {
                        JSONObject busJSON = busesJSON.getJSONObject(i);

                        buses.add(new Bus(busJSON.getString("licensePlate")));
                    }

                    // Each entry holds the plate three times: label is what getView shows, keyword
                    // is what CustomFilter matches, and value is what a tap writes into the field.
                    ArrayList<HashMap<String, String>> hashMapList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < buses.size(); i++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("label", buses.get(i).getLicensePlate());
                        hashMap.put("keyword", buses.get(i).getLicensePlate());
                        hashMap.put("value", buses.get(i).getLicensePlate());

                        hashMapList.add(hashMap);
                    }

                    // Declared final so the item listener below can read the tapped entry from
                    // this adapter.
                    final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(VehicleMileageRecordDetailActivity.this, hashMapList);
                    et_licensePlate.setAdapter(adapter);
                    et_licensePlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> hashMap = adapter.getItem(position);
                            et_licensePlate.setText(hashMap.get("value"));
                            // Moves the cursor after the inserted plate, e.g. to index 6 for a
                            // six-character plate, so typing continues at the end.
                            et_licensePlate.setSelection(et_licensePlate.getEditableText().toString().length());
                        }
                    });

                    // Chained here rather than in onCreate so a record's plate is set after the
                    // adapter exists; if parsing the bus list throws, this call is skipped and the
                    // form keeps its defaults.
                    loadRecord();

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog();
                    return false;
                }
            }
        }));
        task.execute();
    }

    /**
     * Does nothing for a new record; otherwise it posts a JSON body holding only the id and copies
     * the response into the form.
     */
    private void loadRecord() {
        if (id > -1) {
            try {
                JSONObject postJSON = new JSONObject();
                postJSON.put("id", id);
                HttpTask task = new HttpTask(this, "https://transit.example:8443/api/staff/vehicleMileageRecord.php?action=get", postJSON, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String data = msg.getData().getString("data");
                            JSONObject responseJSON = new JSONObject(data);
                            JSONObject recordJSON = responseJSON.getJSONObject("vehicleMileageRecord");

                            JSONObject staffJSON = recordJSON.getJSONObject("staff");
                            staffNo = staffJSON.getString("staffNo");

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The server time replaces the whole calendar, seconds included, so a
                            // later save sends the loaded seconds unless they are changed.
                            datetime.setTime(format.parse(recordJSON.getString("time")));
                            et_date.setText(dateFormat.format(datetime.getTime()));
                            et_time.setText(timeFormat.format(datetime.getTime()));
                            // Concatenation turns the integer into its decimal text for the field.
                            et_vehicleMileage.setText(recordJSON.getInt("vehicleMileage") + "");

                            JSONObject busJSON = recordJSON.getJSONObject("bus");
                            Bus bus = new Bus(busJSON.getString("licensePlate"));
                            // Setting the text directly does not go through the item click
                            // listener; only the plate string is copied.
                            et_licensePlate.setText(bus.getLicensePlate());

                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog();

                            return false;
                        }
                    }
                }));
                task.execute();
            } catch (JSONException error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Dispatches by comparing the clicked view with the fields; the plate field has its own click
     * listener, so it never reaches this method.
     */
    @Override
    public void onClick(View v) {
        if (v == et_date) {
            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker reports months zero-based like Calendar.MONTH, so the values go
                    // straight in; hour, minute and second are untouched.
                    datetime.set(Calendar.YEAR, year);
                    datetime.set(Calendar.MONTH, monthOfYear);
                    datetime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    et_date.setText(dateFormat.format(datetime.getTime()));
                }
            };

            // The dialog opens on the calendar's current date rather than on whatever the field
            // text says.
            new DatePickerDialog(this, date, datetime.get(Calendar.YEAR), datetime.get(Calendar.MONTH),
                    datetime.get(Calendar.DAY_OF_MONTH)).show();
        }
        else if (v == et_time) {
            TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Seconds are left as they were, so a record loaded with 08:15:42 and changed
                    // to 09:00 is saved as 09:00:42.
                    datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    datetime.set(Calendar.MINUTE, minute);
                    et_time.setText(timeFormat.format(datetime.getTime()));
                }
            };

            // The final true selects the 24-hour picker, matching the HH:mm display.
            new TimePickerDialog(this, time,
                    datetime.get(Calendar.HOUR_OF_DAY),
                    datetime.get(Calendar.MINUTE),
                    true
            ).show();
        }
        else if (v == btn_save) {
            // Validation runs in order (plate, mileage text, then mileage number), and each
            // failure shows its own dialog and returns before anything is sent.
            String licensePlate = et_licensePlate.getEditableText().toString();
            if (licensePlate.equals("")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("車牌");
                alert.setMessage(getString(R.string.please_input) + " " + "車牌");
                alert.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                AlertDialog dialog = alert.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                return;
            }

            String vehicleMileageText = et_vehicleMileage.getEditableText().toString();
            // An empty field gets the please-input message; non-numeric text falls through to the
            // parse below.
            if (vehicleMileageText.equals("")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("咪數");
                alert.setMessage(getString(R.string.please_input) + " " + "咪數");
                alert.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                AlertDialog dialog = alert.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                return;
            }

            int vehicleMileage;
            try {
                // Trimmed before parsing, so " 1200 " becomes 1200. Text above Integer.MAX_VALUE
                // or with a decimal point throws NumberFormatException, and negatives are routed
                // to the same catch by the throw below, leaving zero and up as the accepted range.
                vehicleMileage = Integer.parseInt(et_vehicleMileage.getEditableText().toString().trim());
                if (vehicleMileage < 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("咪數");
                alert.setMessage("咪數 " + getString(R.string.required_positive_integer));
                alert.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                AlertDialog dialog = alert.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                return;
            }

            // Shown before the request is built so the modal dialog covers the form while it runs;
            // each response branch and the catch below dismisses it.
            loadingDialog.show();
            try {
                JSONObject postJSON = new JSONObject();
                // The id key is present only when editing, so a new record's body has just
                // licensePlate, time and vehicleMileage.
                if (id > -1) {
                    postJSON.put("id", id);
                }
                postJSON.put("licensePlate", licensePlate);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Sends the full calendar with seconds, in the same pattern loadRecord parses.
                postJSON.put("time", format.format(datetime.getTime()));
                postJSON.put("vehicleMileage", vehicleMileage);
                HttpTask task = new HttpTask(this, "https://transit.example:8443/api/staff/vehicleMileageRecord.php?action=save", postJSON, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String data = msg.getData().getString("data");
                            JSONObject responseJSON = new JSONObject(data);

                            loadingDialog.dismiss();

                            // Error 0 closes the screen; -1 shows the server's errorMessage
                            // rendered from HTML; any other code falls to the generic dialog, and
                            // a missing error key throws into the catch, which does the same.
                            if (responseJSON.getInt("error") == 0) {
                                finish();
                            }
                            else if (responseJSON.getInt("error") == -1) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(VehicleMileageRecordDetailActivity.this);
                                alert.setTitle(R.string.error);
                                alert.setMessage(Html.fromHtml(responseJSON.getString("errorMessage")));

                                alert.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                });
                                AlertDialog alertDialog = alert.create();
                                alertDialog.setCanceledOnTouchOutside(true);
                                alertDialog.show();
                            }
                            else {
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
            } catch (JSONException error) {
                loadingDialog.dismiss();

                showErrorDialog();
                error.printStackTrace();
            }
        }
        else if (v == btn_delete) {
            // Asks for confirmation first; only Yes sends the request, while No or a tap outside
            // just closes the dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.vehicle_mileage_record);
            alert.setMessage(getString(R.string.confirm_to_delete));

            alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    loadingDialog.show();
                    try {
                        JSONObject postJSON = new JSONObject();
                        // Delete posts only the id; the button is hidden when id is -1, so here it
                        // is the loaded record's id.
                        postJSON.put("id", id);
                        HttpTask task = new HttpTask(VehicleMileageRecordDetailActivity.this, "https://transit.example:8443/api/staff/vehicleMileageRecord.php?action=delete", postJSON, true, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    String data = msg.getData().getString("data");
                                    JSONObject responseJSON = new JSONObject(data);

                                    loadingDialog.dismiss();

                                    // Response handling mirrors save: 0 finishes, -1 shows the
                                    // server message, and anything else shows the generic error.
                                    if (responseJSON.getInt("error") == 0) {
                                        finish();
                                    }
                                    else if (responseJSON.getInt("error") == -1) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(VehicleMileageRecordDetailActivity.this);
                                        alert.setTitle(R.string.error);
                                        alert.setMessage(Html.fromHtml(responseJSON.getString("errorMessage")));

                                        alert.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        });
                                        AlertDialog alertDialog = alert.create();
                                        alertDialog.setCanceledOnTouchOutside(true);
                                        alertDialog.show();
                                    }
                                    else {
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
                    } catch (JSONException error) {
                        loadingDialog.dismiss();

                        showErrorDialog();
                        error.printStackTrace();
                    }
                }
            });
            alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            AlertDialog dialog = alert.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Shared fallback for network, parsing and unexpected response codes; it does not dismiss
     * loadingDialog, so the save and delete paths dismiss it before calling this.
     */
    private void showErrorDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.error);
        alert.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));

        alert.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Dropdown adapter over the plate maps that replaces ArrayAdapter's own filtering with
     * case-insensitive substring matching on keyword.
     */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context context;
        private ArrayList<HashMap<String, String>> list;
        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, resourceId, list);
            this.context = context;
            // ArrayAdapter keeps the passed list as its backing list, and publishResults clears
            // and refills it. The filter therefore searches this private copy, so every plate
            // stays available to later queries.
            this.list = (ArrayList<HashMap<String, String>>) list.clone();
        }

        @Override
        public Filter getFilter() {
            // Returns a new filter on each call; each one reads the same full copy.
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resourceId, parent, false);

            TextView textView = convertView.findViewById(android.R.id.text1);
            // The position indexes the currently displayed, possibly filtered, items, and only the
            // label is shown.
            HashMap<String, String> hashMap = getItem(position);
            textView.setText(hashMap.get("label"));

            return convertView;
        }

        class CustomFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint yields empty results with count 0, which publishResults treats
                // as no match.
                if (constraint != null) {
                    ArrayList<HashMap<String, String>> filteredArrayList = new ArrayList<HashMap<String, String>>();

                    for (int i = 0; i < list.size(); i++) {
                        // Substring match in upper case: for example, constraint "b12" matches
                        // keyword "AB1234" because "AB1234" contains "B12".
                        if ((list.get(i).get("keyword")).toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filteredArrayList.add(list.get(i));
                        }
                    }

                    FilterResults results = new FilterResults();
                    results.values = filteredArrayList;
                    results.count = filteredArrayList.size();
                    return results;
                }
                else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With matches, the displayed items are replaced by the filtered ones; with none,
                // the previous items stay in the adapter and observers are told the data is
                // invalid.
                if (results.count > 0) {
                    clear();
                    addAll((ArrayList<HashMap<String, String>>) results.values);
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
