/*
 * Edit screen for one station extra record: it creates a new record, or loads, saves and deletes
 * an existing one through HTTP posts. onCreate wires the views and sets a default date and time,
 * then starts a fixed chain: type choices (built locally), regulators, drivers, license plates,
 * stations and finally loadRecord. Each later step starts only from the success callback of the
 * step before it. The shared lists back the spinners by position, so spinner index i always means
 * entry i of its list, and the single Calendar datetime holds the date and time that the pickers
 * edit and save sends.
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
import android.widget.Spinner;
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

public class StationExtraRecordDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Not cancelable, and shown only while save or delete is waiting. Every failure path of those
     * two actions dismisses it before showing an error dialog.
     */
    private ProgressDialog loadingDialog;

    private EditText et_date, et_time, et_description, et_remark;
    private AutoCompleteTextView et_driverName, et_licensePlate;
    private Spinner spinner_station, spinner_type, spinner_startStation, spinner_endStation, spinner_regulator;
    private Button btn_save, btn_delete;


    /**
     * id comes from the "stationExtraRecordId" extra, and -1 means a new record: it hides delete,
     * skips the fetch in loadRecord and leaves id out of the save request. stationId is read only
     * for new records, to preselect all three station spinners.
     */
    private int id, stationId;
    /**
     * These two formats are for display in the text fields only. The server exchange uses a
     * separate "yyyy-MM-dd HH:mm:ss" format, both when parsing a loaded record and when saving.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Holds the record's date and time together. The date picker changes only year, month and day,
     * and the time picker changes only hour and minute, so each keeps the other's part.
     */
    private Calendar datetime;

    /**
     * Each entry is {code, label}. The spinner shows the label, element 1, while save and
     * loadRecord compare and send the code, element 0.
     */
    private ArrayList<String[]> choicesOfType;
    /**
     * Filled by the loading callbacks and read by spinner position. Each list must stay in the
     * same order as the adapter built from it, or selections map to the wrong entry.
     */
    private ArrayList<Station> stations;
    private ArrayList<Staff> drivers, regulators;
    private ArrayList<Bus> buses;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_extra_record_detail);

        loadingDialog = new ProgressDialog(StationExtraRecordDetailActivity.this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // A missing extra yields -1 for both values, so a missing record id opens the screen in
        // create mode.
        id = getIntent().getIntExtra("stationExtraRecordId", -1);
        stationId = getIntent().getIntExtra("stationId", -1);

        et_date = findViewById(R.id.et_date);
        et_date.setOnClickListener(this);
        et_time = findViewById(R.id.et_time);
        et_time.setOnClickListener(this);
        spinner_type = findViewById(R.id.spinner_type);
        et_description = findViewById(R.id.et_description);
        spinner_station = findViewById(R.id.spinner_station);
        // The user cannot change the station. Its selection is set in loadRecord, either from the
        // loaded record or from the stationId extra.
        spinner_station.setEnabled(false);
        spinner_startStation = findViewById(R.id.spinner_startStation);
        spinner_endStation = findViewById(R.id.spinner_endStation);

        et_driverName = findViewById(R.id.et_driverName);
        // Opening the suggestion list on tap and on focus lets the user pick a driver without
        // typing first.
        et_driverName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_driverName.showDropDown();
            }
        });
        et_driverName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_driverName.showDropDown();
                }
            }
        });
        et_licensePlate = findViewById(R.id.et_licensePlate);
        // Forces typed plates to upper case. The suggestion filter also compares in upper case, so
        // matching does not depend on this filter.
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
                if (hasFocus) {
                    et_licensePlate.showDropDown();
                }
            }
        });
        spinner_regulator = findViewById(R.id.spinner_regulator);
        // The regulator is chosen only by code: the record's regulator when editing, or the
        // logged-in staff number when creating.
        spinner_regulator.setEnabled(false);
        et_remark = findViewById(R.id.et_remark);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // Only an existing record can be deleted, so the delete handler can rely on id being a
        // real record id.
        if (id > -1) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        // Defaults to the current moment, with seconds and milliseconds cleared so the saved time
        // has whole minutes unless a time extra sets the seconds.
        datetime = Calendar.getInstance();
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);
        // Only year, month and day are copied from the "yyyy-MM-dd" extra, so the time of day is
        // kept. If parsing fails, only a stack trace is printed and today's date stays.
        if (getIntent().hasExtra("date")) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(date);
                datetime.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
                datetime.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
                datetime.set(Calendar.DAY_OF_MONTH, dateCalendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Copies hour, minute and second, which overwrites the zero second set above. For example
        // "14:05:30" shows 14:05 while 30 seconds stay in datetime and are sent on save.
        if (getIntent().hasExtra("time")) {
            try {
                Date time = new SimpleDateFormat("HH:mm:ss").parse(getIntent().getStringExtra("time"));
                Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTime(time);
                datetime.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
                datetime.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
                datetime.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both fields are refreshed together here, and again in loadRecord, so they always reflect
        // datetime rather than any earlier text.
        et_date.setText(dateFormat.format(datetime.getTime()));
        et_time.setText(timeFormat.format(datetime.getTime()));

        // The lists must exist before the chain starts, because each callback clears and refills
        // its own list.
        choicesOfType = new ArrayList<>();
        stations = new ArrayList<>();
        drivers = new ArrayList<>();
        buses = new ArrayList<>();
        regulators = new ArrayList<>();

        // Starts the loading chain. Nothing else is loaded unless each step succeeds in turn.
        loadChoicesOfType();
    }

    /**
     * Builds the two type choices locally, with no network call, then continues with the
     * regulators. Calling it again clears and rebuilds the list, so entries are not duplicated.
     */
    public void loadChoicesOfType() {
        choicesOfType.clear();
        choicesOfType.add(new String[]{"EMPTY", "吉車"});
        choicesOfType.add(new String[]{"SHORT", "短程"});

        // The options follow choicesOfType order, so spinner position i maps straight back to
        // choicesOfType.get(i).
        String[] options = new String[choicesOfType.size()];
        for (int i = 0; i < choicesOfType.size(); i++) {
            options[i] = choicesOfType.get(i)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(StationExtraRecordDetailActivity.this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type.setAdapter(adapter);

        loadChoicesOfRegulator();
    }

    /**
     * Posts type REGULATOR to the staff list action. On success it fills regulators and the
     * regulator spinner, then moves on to the drivers.
     */
    public void loadChoicesOfRegulator() {
        try {
            JSONObject JSONPost = new JSONObject();
            JSONPost.put("type", "REGULATOR");

            HttpTask task = new HttpTask(StationExtraRecordDetailActivity.this, "https://staff-portal.example:8443/api/staff/staff.php?action=list", JSONPost, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // The reply arrives as a JSON string under "data" in the message bundle. A
                        // missing "staffs" array or any missing field throws into the catch below.
                        JSONObject data = new JSONObject(msg.getData().getString("data"));
                        regulators.clear();
                        JSONArray staffsJsonArray = data.getJSONArray("staffs");
                        for (int i = 0; i < staffsJsonArray.length(); i++) {
                            JSONObject staffJsonObject = staffsJsonArray.getJSONObject(i);
                            regulators.add(new Staff(staffJsonObject.getString("staffNo"), staffJsonObject.getString("name")));
                        }

                        String[] regulatorOptions = new String[regulators.size()];
                        for (int i = 0; i < regulators.size(); i++) {
                            // Each option reads "staffNo name" and is built in regulators order,
                            // so the selected position indexes regulators directly when saving.
                            regulatorOptions[i] = regulators.get(i).getId() + " " + regulators.get(i).getName();
                        }
                        ArrayAdapter<String> regulatorAdapter = new ArrayAdapter<String>(StationExtraRecordDetailActivity.this, android.R.layout.simple_spinner_item, regulatorOptions);
                        regulatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_regulator.setAdapter(regulatorAdapter);

                        // The next list loads only after this one succeeds. If any step throws,
                        // the chain stops with the error dialog and every later list stays empty.
                        loadChoicesOfDriver();
                        return true;

                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                        // Returning false here ends this step without calling the next loader.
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
     * Posts type DRIVER to the same list action. It fills drivers and the driver suggestion
     * adapter, then loads the license plates.
     */
    public void loadChoicesOfDriver() {
        try {
            JSONObject JSONPost = new JSONObject();
            JSONPost.put("type", "DRIVER");

            HttpTask task = new HttpTask(StationExtraRecordDetailActivity.this, "https://staff-portal.example:8443/api/staff/staff.php?action=list", JSONPost, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject data = new JSONObject(msg.getData().getString("data"));
                        drivers.clear();
                        JSONArray staffsJsonArray = data.getJSONArray("staffs");
                        for (int i = 0; i < staffsJsonArray.length(); i++) {
                            JSONObject staffJsonObject = staffsJsonArray.getJSONObject(i);
                            drivers.add(new Staff(staffJsonObject.getString("staffNo"), staffJsonObject.getString("name")));
                        }
                        // Each suggestion has three keys: "label" is shown in the dropdown,
                        // "keyword" is matched by the filter, and "value" is written into the
                        // field. For example, staff number 0123 with name "Driver A" gets label
                        // and keyword "0123 Driver A" and value "Driver A", so typing "0123" finds
                        // it and picking it fills in only the name.
                        ArrayList<HashMap<String, String>> autoCompleteTextViewSuggestionList = new ArrayList<>();
                        for (int i = 0; i < drivers.size(); i++) {
                            HashMap<String, String> suggestion = new HashMap<>();
                            suggestion.put("label", drivers.get(i).getId() + " " + drivers.get(i).getName());
                            suggestion.put("keyword", drivers.get(i).getId() + " " + drivers.get(i).getName());
                            suggestion.put("value", drivers.get(i).getName());
                            autoCompleteTextViewSuggestionList.add(suggestion);
                        }

                        // The adapter keeps its own copy of the suggestion list as the unfiltered
                        // source for filtering.
                        final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(StationExtraRecordDetailActivity.this, autoCompleteTextViewSuggestionList);
                        et_driverName.setAdapter(adapter);
                        et_driverName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The row is taken from the adapter, not from drivers, because
                                // after filtering the adapter's positions refer only to the
                                // filtered matches.
                                HashMap<String, String> row = adapter.getItem(position);
                                et_driverName.setText(row.get("value"));
                                // Moves the cursor to the end of the text that was just set.
                                et_driverName.setSelection(et_driverName.getEditableText().toString().length());
                            }
                        });

                        loadChoicesOfLicensePlate();
                        return true;

                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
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
     * Posts an empty body to the bus list action. There is no try here because no put call can
     * throw while building the request.
     */
    public void loadChoicesOfLicensePlate() {
        JSONObject JSONPost = new JSONObject();

        HttpTask task = new HttpTask(StationExtraRecordDetailActivity.this, "https://staff-portal.example:8443/api/staff/bus.php?action=list", JSONPost, true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    JSONObject data = new JSONObject(msg.getData().getString("data"));
                    buses.clear();
                    JSONArray busesJsonArray = data.getJSONArray("buses");
                    for (int i = 0; i < busesJsonArray.length(); i++) {
                        JSONObject busJsonObject = busesJsonArray.getJSONObject(i);
                        buses.add(new Bus(busJsonObject.getString("licensePlate")));
                    }
                    ArrayList<HashMap<String, String>> autoCompleteTextViewSuggestionList = new ArrayList<>();
                    for (int i = 0; i < buses.size(); i++) {
                        HashMap<String, String> suggestion = new HashMap<>();
                        // For plates, label, keyword and value are all the plate, so the field
                        // receives exactly the text it matched on.
                        suggestion.put("label", buses.get(i).getLicensePlate());
                        suggestion.put("keyword", buses.get(i).getLicensePlate());
                        suggestion.put("value", buses.get(i).getLicensePlate());
                        autoCompleteTextViewSuggestionList.add(suggestion);
                    }

                    final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(StationExtraRecordDetailActivity.this, autoCompleteTextViewSuggestionList);
                    et_licensePlate.setAdapter(adapter);
                    et_licensePlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> row = adapter.getItem(position);
                            et_licensePlate.setText(row.get("value"));
                            et_licensePlate.setSelection(et_licensePlate.getEditableText().toString().length());
                        }
                    });

                    // Stations load only after plates succeed.
                    loadChoicesOfStation();
                    return true;

                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        }));
        task.execute();
    }

    /**
     * Loads the station list, gives each of the three station spinners its own adapter over the
     * same names, then calls loadRecord.
     */
    public void loadChoicesOfStation() {
        JSONObject JSONPost = new JSONObject();

        HttpTask task = new HttpTask(StationExtraRecordDetailActivity.this, "https://staff-portal.example:8443/api/staff/station.php?action=list", JSONPost, true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    JSONObject data = new JSONObject(msg.getData().getString("data"));
                    stations.clear();
                    JSONArray stationsJsonArray = data.getJSONArray("stations");
                    for (int i = 0; i < stationsJsonArray.length(); i++) {
                        JSONObject stationJsonObject = stationsJsonArray.getJSONObject(i);
                        stations.add(new Station(stationJsonObject.getInt("stationId"), stationJsonObject.getString("stationName")));
                    }

                    // All three spinners use this one order, so a selected position i in any of
                    // them resolves to stations.get(i) on save.
                    String[] stationOptions = new String[stations.size()];
                    for (int i = 0; i < stations.size(); i++) {
                        stationOptions[i] = stations.get(i).getStationName();
                    }
                    ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(StationExtraRecordDetailActivity.this, android.R.layout.simple_spinner_item, stationOptions);
                    stationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_station.setAdapter(stationAdapter);

                    ArrayAdapter<String> startStationAdapter = new ArrayAdapter<String>(StationExtraRecordDetailActivity.this, android.R.layout.simple_spinner_item, stationOptions);
                    startStationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_startStation.setAdapter(startStationAdapter);

                    ArrayAdapter<String> endStationAdapter = new ArrayAdapter<String>(StationExtraRecordDetailActivity.this, android.R.layout.simple_spinner_item, stationOptions);
                    endStationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_endStation.setAdapter(endStationAdapter);

                    // loadRecord runs last because it selects positions in the station, type and
                    // regulator spinners, which need their lists to be filled.
                    loadRecord();
                    return true;

                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        }));
        task.execute();
    }

    /**
     * With an existing id, it fetches the record and fills every field from it. Otherwise it only
     * preselects the regulator and stations for a new record.
     */
    private void loadRecord() {
        if (id > -1) {
            try {
                JSONObject JSONPost = new JSONObject();
                JSONPost.put("id", id);

                HttpTask task = new HttpTask(StationExtraRecordDetailActivity.this, "https://staff-portal.example:8443/api/staff/stationExtraRecord.php?action=get", JSONPost, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            // Any missing key throws a JSONException. The remaining fields then
                            // stay at their earlier values, the error dialog says so and false is
                            // returned.
                            JSONObject data = new JSONObject(msg.getData().getString("data")).getJSONObject("stationExtraRecord");

                            // station
                            Station station = new Station(data.getJSONObject("station").getInt("stationId"), data.getJSONObject("station").getString("stationName"));
                            // Matched by id. If no station matches, the spinner keeps its current
                            // selection and no error is raised.
                            for (int i = 0; i < stations.size(); i++) {
                                if (stations.get(i).getId() == station.getId()) {
                                    spinner_station.setSelection(i);
                                    break;
                                }
                            }

                            // type
                            for (int i = 0; i < choicesOfType.size(); i++) {
                                // The record's type code is compared with the code column. An
                                // unknown code leaves the type spinner unchanged.
                                if (choicesOfType.get(i)[0].equals(data.getString("type"))) {
                                    spinner_type.setSelection(i);
                                    break;
                                }
                            }

                            // description
                            et_description.setText(data.getString("description"));

                            // select start station
                            {
                                // Start and end stations are matched against the same stations
                                // list, each in its own block so the local names do not clash.
                                Station startStation = new Station(data.getJSONObject("startStation").getInt("stationId"), data.getJSONObject("startStation").getString("stationName"));
                                for (int i = 0; i < stations.size(); i++) {
                                    if (stations.get(i).getId() == startStation.getId()) {
                                        spinner_startStation.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            // select end station
                            {
                                Station endStation = new Station(data.getJSONObject("endStation").getInt("stationId"), data.getJSONObject("endStation").getString("stationName"));
                                for (int i = 0; i < stations.size(); i++) {
                                    if (stations.get(i).getId() == endStation.getId()) {
                                        spinner_endStation.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            // show date time
                            {
                                // parse replaces the whole of datetime, including seconds. A parse
                                // failure throws ParseException into the catch, and the fields
                                // after this point are not filled.
                                SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                datetime.setTime(datetimeFormat.parse(data.getString("time")));
                                et_date.setText(dateFormat.format(datetime.getTime()));
                                et_time.setText(timeFormat.format(datetime.getTime()));
                            }

                            // show license plate
                            {
                                // Plate and driver go straight into the text fields as text. They
                                // are not checked against the loaded buses or drivers.
                                Bus bus = new Bus(data.getJSONObject("bus").getString("licensePlate"));
                                et_licensePlate.setText(bus.getLicensePlate());
                            }

                            // show driver name
                            {
                                Staff driver = new Staff(data.getJSONObject("driver").getString("staffNo"), data.getJSONObject("driver").getString("name"));
                                // Only the name is shown, matching the "value" that a picked
                                // driver suggestion writes, so saving unchanged sends the same
                                // driver name back.
                                et_driverName.setText(driver.getName());
                            }

                            // show remark
                            et_remark.setText(data.getString("remark"));

                            // select regulator
                            {
                                Staff regulator = new Staff(data.getJSONObject("regulator").getString("staffNo"), data.getJSONObject("regulator").getString("name"));
                                for (int i = 0; i < regulators.size(); i++) {
                                    // The staff number is compared with equals, as a string. With
                                    // no match, the regulator spinner keeps its current selection.
                                    if (regulators.get(i).getId().equals(regulator.getId())) {
                                        spinner_regulator.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            return true;

                        } catch (Exception e) {
                            showErrorDialog();
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                task.execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // select current user staff no
            {
                // Reads the staffNo stored under the "LoginActivity" preferences. If it is absent
                // or matches no regulator, the spinner keeps its current selection.
                SharedPreferences sharedPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
                String staffNo = sharedPreferences.getString("staffNo", "");
                for (int i = 0; i < regulators.size(); i++) {
                    if (regulators.get(i).getId().equals(staffNo)) {
                        spinner_regulator.setSelection(i);
                        break;
                    }
                }
            }

            // select station
            for (int i = 0; i < stations.size(); i++) {
                // A new record starts with the station, start station and end station all set to
                // the station passed in.
                if (stations.get(i).getId() == stationId) {
                    spinner_station.setSelection(i);
                    spinner_startStation.setSelection(i);
                    spinner_endStation.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Adapter for the two autocomplete fields. It filters on each row's "keyword", shows "label",
     * and holds the full list apart from the rows it currently displays.
     */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {
        /**
         * One text-line dropdown layout whose android.R.id.text1 view is filled in getView.
         */
        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;

        private Context context;
        /**
         * Full unfiltered copy. The list passed to super holds the displayed rows, which
         * publishResults clears and refills, while filtering always searches this copy.
         */
        private ArrayList<HashMap<String, String>> list;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, resourceId, list);
            this.context = context;
            this.list = (ArrayList<HashMap<String, String>>) list.clone();
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. It keeps no state of its own and reads the
            // adapter's list field.
            return new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              Filter.FilterResults results) {

                    // With matches, the displayed rows are replaced by them. With none, the rows
                    // stay as they were and only an invalidation is sent.
                    if (results.count > 0) {
                        clear();
                        addAll((ArrayList<HashMap<String, String>>) results.values);
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint returns an empty result with count 0, which publishResults
                    // treats as no matches.
                    if (constraint != null) {
                        ArrayList<HashMap<String, String>> filterResultsArrayList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            // A case-insensitive substring test on the keyword. For example,
                            // constraint "driver" matches keyword "0123 Driver A", because both
                            // sides are upper-cased before contains.
                            if (list.get(i).get("keyword").toUpperCase().contains(constraint.toString().toUpperCase())) {
                                filterResultsArrayList.add(list.get(i));
                            }
                        }
                        FilterResults filterResults = new FilterResults();
                        filterResults.values = filterResultsArrayList;
                        filterResults.count = filterResultsArrayList.size();
                        return filterResults;
                    } else {
                        return new FilterResults();
                    }
                }
            };
        }

        /**
         * Inflates a new row on every call and does not reuse the recycled view, then shows the
         * row's "label".
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(resourceId, parent, false);
            TextView autoCompleteTextViewItem = view.findViewById(android.R.id.text1);
            autoCompleteTextViewItem.setText(getItem(position).get("label"));
            return view;
        }
    }

    /**
     * Dispatches by comparing the view's identity with each field and button, since the activity
     * is the shared click listener for four views.
     */
    @Override
    public void onClick(View v) {
        if (v == et_date) {
            // The picker opens on the date currently in datetime. Its month is zero-based like
            // Calendar.MONTH, so it is passed through unchanged.
            new DatePickerDialog(StationExtraRecordDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    datetime.set(Calendar.YEAR, year);
                    datetime.set(Calendar.MONTH, monthOfYear);
                    datetime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    et_date.setText(dateFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.YEAR), datetime.get(Calendar.MONTH), datetime.get(Calendar.DAY_OF_MONTH)).show();

        } else if (v == et_time) {
            // The true argument selects a 24-hour picker. Seconds in datetime are left as they
            // were.
            new TimePickerDialog(StationExtraRecordDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    datetime.set(Calendar.MINUTE, minute);
                    et_time.setText(timeFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.HOUR_OF_DAY), datetime.get(Calendar.MINUTE), true).show();

        } else if (v == btn_save) {
            // The trimmed text is written back into the fields before the checks, so
            // whitespace-only input counts as empty and the text sent matches what is shown.
            et_driverName.setText(et_driverName.getEditableText().toString().trim());
            et_licensePlate.setText(et_licensePlate.getEditableText().toString().trim());

            // The driver is checked before the plate, so only the first empty field is reported
            // and nothing is sent.
            if (et_driverName.getEditableText().toString().equals("")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(StationExtraRecordDetailActivity.this);
                alertDialog.setTitle("司機姓名");
                alertDialog.setMessage(getString(R.string.please_input) + " 司機姓名");
                alertDialog.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();

            } else if (et_licensePlate.getEditableText().toString().equals("")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(StationExtraRecordDetailActivity.this);
                alertDialog.setTitle("車牌");
                alertDialog.setMessage(getString(R.string.please_input) + " 車牌");
                alertDialog.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();

            } else {
                // Shown before the request is built. Every exit below, success or failure,
                // dismisses it.
                loadingDialog.show();

                try {
                    JSONObject JSONPost = new JSONObject();

                    // A new record sends no id at all, rather than -1.
                    if (id > -1) {
                        JSONPost.put("id", id);
                    }

                    // This needs the station, type and regulator lists to have loaded, because the
                    // spinner positions index straight into them; until then it shows the error.
                    JSONPost.put("stationId", stations.get(spinner_station.getSelectedItemPosition()).getId());
                    // The type code, not its label, is sent.
                    JSONPost.put("type", choicesOfType.get(spinner_type.getSelectedItemPosition())[0]);
                    JSONPost.put("description", et_description.getEditableText().toString().trim());
                    JSONPost.put("startStationId", stations.get(spinner_startStation.getSelectedItemPosition()).getId());
                    JSONPost.put("endStationId", stations.get(spinner_endStation.getSelectedItemPosition()).getId());
                    JSONPost.put("regulatorNo", regulators.get(spinner_regulator.getSelectedItemPosition()).getId());
                    // Same format that loadRecord parses, so the time makes a full round trip
                    // including seconds.
                    SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    JSONPost.put("time", dbFormat.format(datetime.getTime()));
                    // Driver and plate are sent as free text, just as typed or picked, not as ids
                    // from the loaded lists.
                    JSONPost.put("driverName", et_driverName.getEditableText().toString());
                    JSONPost.put("licensePlate", et_licensePlate.getEditableText().toString());
                    JSONPost.put("remark", et_remark.getEditableText().toString().trim());

                    HttpTask task = new HttpTask(StationExtraRecordDetailActivity.this, "https://staff-portal.example:8443/api/staff/stationExtraRecord.php?action=save", JSONPost, true, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                JSONObject data = new JSONObject(msg.getData().getString("data"));
                                loadingDialog.dismiss();
                                // Reply codes: 0 closes the screen, -1 shows the server's
                                // errorMessage rendered as HTML, and any other value shows the
                                // generic error dialog.
                                if (data.getInt("error") == 0) {
                                    finish();

                                } else if (data.getInt("error") == -1) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(StationExtraRecordDetailActivity.this);
                                    alertDialog.setTitle(R.string.error);
                                    alertDialog.setMessage(Html.fromHtml(data.getString("errorMessage")));
                                    alertDialog.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    AlertDialog alert = alertDialog.create();
                                    alert.setCanceledOnTouchOutside(true);
                                    alert.show();

                                } else {
                                    showErrorDialog();
                                }
                                // Returns true for every parsed reply, including error codes. Only
                                // a parsing failure reaches the catch.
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

                } catch (JSONException | IndexOutOfBoundsException e) {
                    // Building the request can fail on an out-of-range spinner position, so the
                    // dialog is dismissed here as well, before the error is shown.
                    loadingDialog.dismiss();
                    showErrorDialog();
                    e.printStackTrace();
                }
            }

        } else if (v == btn_delete) {
            // Asks for confirmation first. This branch is only reachable when the button is
            // visible, that is when id > -1.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(StationExtraRecordDetailActivity.this);
            alertDialog.setTitle(R.string.station_record);
            alertDialog.setMessage(getString(R.string.confirm_to_delete));
            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The loading dialog appears only after the user confirms. Choosing no sends
                    // nothing.
                    loadingDialog.show();

                    try {
                        JSONObject JSONPost = new JSONObject();
                        // Only the record id is sent to the delete action.
                        JSONPost.put("id", id);

                        HttpTask task = new HttpTask(StationExtraRecordDetailActivity.this, "https://staff-portal.example:8443/api/staff/stationExtraRecord.php?action=delete", JSONPost, true, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    JSONObject data = new JSONObject(msg.getData().getString("data"));
                                    loadingDialog.dismiss();
                                    // Same reply handling as save: 0 closes the screen, -1 shows
                                    // the server message, and any other value shows the generic
                                    // error.
                                    if (data.getInt("error") == 0) {
                                        finish();

                                    } else if (data.getInt("error") == -1) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(StationExtraRecordDetailActivity.this);
                                        alertDialog.setTitle(R.string.error);
                                        alertDialog.setMessage(Html.fromHtml(data.getString("errorMessage")));
                                        alertDialog.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        AlertDialog alert = alertDialog.create();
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
                }
            });
            alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    }

    /**
     * Shared generic error dialog for the loading chain, save and delete. It does not dismiss
     * loadingDialog, so save and delete dismiss it before calling this.
     */
    private void showErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(StationExtraRecordDetailActivity.this);
        alertDialog.setTitle(R.string.error);
        alertDialog.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        alertDialog.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
}
