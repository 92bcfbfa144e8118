/*
 * Lets a user create, edit or delete one station record: when a bus was at a station, its route
 * and variant, the regulator, and either the driver, plate and passenger count or a
 * missed-schedule reason. onCreate reads the intent extras and seeds the date and time, then
 * starts a chain of loaders that fills every choice list and ends in loadRecord. loadRecord either
 * fills the form from the stored record or applies defaults for a new one. Route and variant lists
 * load on demand from the selected station and route. Save and delete post to the server and close
 * the screen when it replies with error 0.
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
import android.widget.LinearLayout;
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

/**
 * Acts as the click listener for the date, time, save and delete controls. It also acts as the
 * selection listener for the missed-schedule spinner and, once routes have loaded, for the station
 * spinner. The fields id, standardDepartureId, routeId and stationId hold intent extras, with -1
 * meaning the extra was absent. The choice lists keep the same order as their spinner entries, so
 * a spinner's selected position indexes straight into its list.
 */
public class StationRecordDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private int id;
    private int standardDepartureId;
    private int routeId;
    private int stationId;
    private ArrayList<Station> stations;
    /**
     * These formats are for display only. The date field shows year, month and day with unit
     * characters, and the time field shows 24-hour hours and minutes. Seconds never appear on
     * screen, although datetime keeps them and save sends them.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private ArrayList<Route> routes;
    /**
     * Each entry is {Integer variant number, String variant name}. The number is cast back to int
     * when matching and is posted unchanged on save.
     */
    private ArrayList<Object[]> routeVariants;
    private ArrayList<Staff> drivers;
    private ArrayList<Bus> buses;
    /**
     * Entries are {code, label} pairs: the spinner shows the label, and the code is what gets
     * compared or sent. In the missed-schedule list, index 0 is FALSE and index 1 is TRUE, and
     * loadRecord selects by those positions.
     */
    private ArrayList<String[]> choicesOfMissedSchedule;
    private ArrayList<String[]> choicesOfMissedScheduleReason;
    private ArrayList<Staff> regulators;
    private EditText et_date;
    private EditText et_time;
    private Spinner spinner_station;
    private Spinner spinner_route;
    private Spinner spinner_routeVariant;
    private LinearLayout ll_driver;
    private AutoCompleteTextView et_driverName;
    private LinearLayout ll_licensePlate;
    private AutoCompleteTextView et_licensePlate;
    private EditText et_noOfPassenger;
    private Spinner spinner_regulator;
    private Spinner spinner_missedSchedule;
    private LinearLayout ll_missedScheduleReason;
    private Spinner spinner_missedScheduleReason;
    private Button btn_save;
    private Button btn_delete;
    private EditText et_remark;
    private LinearLayout ll_noOfPassenger;

    /**
     * Shown only while a save or delete request is in flight. Each completion and failure path of
     * those requests dismisses it.
     */
    private ProgressDialog loadingDialog;

    /**
     * Holds the record's date and time. It is set from the extras, the loaded record or the
     * pickers, and it is read by the suggestion request and by save. Example: a time extra of
     * 08:15:30 shows as 08:15. If the user then picks 09:00, save still sends 09:00:30, because
     * the time picker leaves seconds untouched.
     */
    private Calendar datetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_record_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // An id above -1 puts the screen in edit mode: the delete button is shown and loadRecord
        // fetches the record. A standardDepartureId above -1 ties the record to a timetable
        // departure. That keeps the missed-schedule spinner enabled, locks the variant, and for
        // new records fetches a driver and plate suggestion.
        id = getIntent().getIntExtra("stationRecordId", -1);
        standardDepartureId = getIntent().getIntExtra("standardDepartureId", -1);
        routeId = getIntent().getIntExtra("routeId", -1);
        stationId = getIntent().getIntExtra("stationId", -1);

        et_date = findViewById(R.id.et_date);
        et_date.setOnClickListener(this);
        et_time = findViewById(R.id.et_time);
        et_time.setOnClickListener(this);
        spinner_station = findViewById(R.id.spinner_station);
        // The station and route spinners are disabled, so their selections change only through
        // code. loadRecord picks the station and loadChoicesOfRoute picks the route.
        spinner_station.setEnabled(false);
        spinner_route = findViewById(R.id.spinner_route);
        spinner_route.setEnabled(false);
        spinner_routeVariant = findViewById(R.id.spinner_routeVariant);
        spinner_missedSchedule = findViewById(R.id.spinner_missedSchedule);
        // Attached before any adapter is set, so selections made from code in loadRecord also
        // toggle which field group is visible.
        spinner_missedSchedule.setOnItemSelectedListener(this);
        spinner_missedScheduleReason = findViewById(R.id.spinner_missedScheduleReason);
        ll_missedScheduleReason = findViewById(R.id.ll_missedScheduleReason);
        et_driverName = findViewById(R.id.et_driverName);
        // Opens the dropdown on tap and on focus, so an entry can be picked without typing. The
        // same pair of listeners is set up for the plate field below.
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
        ll_driver = findViewById(R.id.ll_driver);
        et_licensePlate = findViewById(R.id.et_licensePlate);
        // Upper-cases letters as they enter the field, so the plate text that is saved is upper
        // case whatever is typed.
        et_licensePlate.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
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
        ll_licensePlate = findViewById(R.id.ll_licensePlate);
        et_noOfPassenger = findViewById(R.id.et_noOfPassenger);
        ll_noOfPassenger = findViewById(R.id.ll_noOfPassenger);
        spinner_regulator = findViewById(R.id.spinner_regulator);
        // Disabled because the regulator is chosen by code: from the logged-in staff number for a
        // new record, or from the loaded record otherwise.
        spinner_regulator.setEnabled(false);
        et_remark = findViewById(R.id.et_remark);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // Delete is offered only when an existing record id was passed in.
        if (id > -1) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        // Starts from now with seconds and milliseconds zeroed, so a new record without a time
        // extra is saved at a whole minute.
        datetime = Calendar.getInstance();
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);
        // Copies only year, month and day, keeping the current time of day. A date extra that
        // fails to parse is logged, and today's date stays.
        if (getIntent().hasExtra("date")) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar parsedCalendar = Calendar.getInstance();
                parsedCalendar.setTime(date);
                datetime.set(Calendar.YEAR, parsedCalendar.get(Calendar.YEAR));
                datetime.set(Calendar.MONTH, parsedCalendar.get(Calendar.MONTH));
                datetime.set(Calendar.DATE, parsedCalendar.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Unlike the time picker, this path also copies seconds. The HH:mm display hides them, but
        // save sends them.
        if (getIntent().hasExtra("time")) {
            try {
                Date time = new SimpleDateFormat("HH:mm:ss").parse(getIntent().getStringExtra("time"));
                Calendar parsedCalendar = Calendar.getInstance();
                parsedCalendar.setTime(time);
                datetime.set(Calendar.HOUR_OF_DAY, parsedCalendar.get(Calendar.HOUR_OF_DAY));
                datetime.set(Calendar.MINUTE, parsedCalendar.get(Calendar.MINUTE));
                datetime.set(Calendar.SECOND, parsedCalendar.get(Calendar.SECOND));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        et_date.setText(dateFormat.format(datetime.getTime()));
        et_time.setText(timeFormat.format(datetime.getTime()));

        // The lists are created empty before any loading, so callbacks and save always have a list
        // to index. Indexing an empty list with position -1 throws IndexOutOfBoundsException.
        routes = new ArrayList<>();
        routeVariants = new ArrayList<>();
        stations = new ArrayList<>();
        choicesOfMissedSchedule = new ArrayList<>();
        choicesOfMissedScheduleReason = new ArrayList<>();
        drivers = new ArrayList<>();
        buses = new ArrayList<>();
        regulators = new ArrayList<>();

        // Each loader starts the next one only from its own success callback, so they run strictly
        // in this order: missed-schedule choices, reasons, regulators, drivers, buses, stations,
        // then loadRecord. loadRecord matches against the regulator and station lists, so it must
        // stay last. A failed response shows the error dialog and returns false, and every later
        // step is skipped.
        loadChoicesOfMissedSchedule();
    }

    public void loadChoicesOfMissedSchedule() {

        // Built locally with no request. The FALSE-then-TRUE order matters: loadRecord selects 0
        // for no and 1 for yes, and both onItemSelected and save read the code at the selected
        // index.
        choicesOfMissedSchedule.clear();
        choicesOfMissedSchedule.add(new String[]{"FALSE", getString(R.string.no)});
        choicesOfMissedSchedule.add(new String[]{"TRUE", getString(R.string.yes)});
        String[] choices = new String[choicesOfMissedSchedule.size()];
        for (int i = 0; i < choicesOfMissedSchedule.size(); i++) {
            choices[i] = choicesOfMissedSchedule.get(i)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_missedSchedule.setAdapter(adapter);

        // Continues the chain directly, since nothing in these two local lists waits on the
        // network.
        loadChoicesOfMissedScheduleReason();
    }

    public void loadChoicesOfMissedScheduleReason() {
        // The first column holds the codes that save posts and that loadRecord matches against a
        // stored reason. The second column is the display label. VEHICLE_BREAKDOWN at index 0 is
        // the default for new records.
        choicesOfMissedScheduleReason.clear();
        choicesOfMissedScheduleReason.add(new String[]{"VEHICLE_BREAKDOWN", "車輛故障"});
        choicesOfMissedScheduleReason.add(new String[]{"VEHICLE_SHORTAGE", "車輛短缺"});
        choicesOfMissedScheduleReason.add(new String[]{"TRAFFIC_CONGESTION", "交通擁塞"});
        choicesOfMissedScheduleReason.add(new String[]{"ACCIDENT", "交通意外"});
        choicesOfMissedScheduleReason.add(new String[]{"REDEPLOYMENT_OF_BUSES", "巴士調配"});
        choicesOfMissedScheduleReason.add(new String[]{"STAFF_SHORTAGE", "人手不足"});
        choicesOfMissedScheduleReason.add(new String[]{"INCLEMENT_WEATHER", "天氣惡劣"});
        choicesOfMissedScheduleReason.add(new String[]{"PUBLIC_EVENT", "公眾活動"});
        choicesOfMissedScheduleReason.add(new String[]{"UNPLANNED_PUBLIC_EVENT", "未能預計的公眾活動"});
        choicesOfMissedScheduleReason.add(new String[]{"OTHER", "其他"});
        String[] choices = new String[choicesOfMissedScheduleReason.size()];
        for (int i = 0; i < choicesOfMissedScheduleReason.size(); i++) {
            choices[i] = choicesOfMissedScheduleReason.get(i)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_missedScheduleReason.setAdapter(adapter);

        loadChoicesOfRegulator();
    }

    public void loadChoicesOfRegulator() {
        try {
            // Requests the staff list filtered by type REGULATOR. The same endpoint with type
            // DRIVER feeds the driver dropdown.
            JSONObject postData = new JSONObject();
            postData.put("type", "REGULATOR");

            // The reply arrives through this Handler as a JSON string under the key data. A
            // Handler built without a Looper argument binds to the creating thread's Looper, which
            // here is the main thread, so the callback may touch views.
            HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/staff.php?action=list", postData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // A missing "data" value or missing "staffs" array throws. The handler
                        // logs it, shows the error dialog, returns false, and the chain stops.
                        String data = msg.getData().getString("data");
                        JSONObject response = new JSONObject(data);
                        // Cleared before refilling, so a repeated load does not duplicate entries.
                        regulators.clear();
                        JSONArray staffs = response.getJSONArray("staffs");
                        for (int i = 0; i < staffs.length(); i++) {
                            JSONObject jo = staffs.getJSONObject(i);
                            regulators.add(new Staff(jo.getString("staffNo"), jo.getString("name")));
                        }
                        // Each spinner label is the staff number and name joined by a space, kept
                        // in list order. An index into regulators is therefore also the spinner
                        // position.
                        String[] choices = new String[regulators.size()];
                        for (int i = 0; i < regulators.size(); i++) {
                            choices[i] = regulators.get(i).getId() + " " + regulators.get(i).getName();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(StationRecordDetailActivity.this, android.R.layout.simple_spinner_item, choices);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_regulator.setAdapter(adapter);

                        // Driver loading starts only after the regulator spinner is filled. A
                        // failure anywhere above skips this call and all later loaders.
                        loadChoicesOfDriver();

                        return true;
                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                    }
                    return false;
                }
            }));
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void loadChoicesOfDriver() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("type", "DRIVER");

            HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/staff.php?action=list", postData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        String data = msg.getData().getString("data");
                        JSONObject response = new JSONObject(data);
                        drivers.clear();
                        JSONArray staffs = response.getJSONArray("staffs");
                        for (int i = 0; i < staffs.length(); i++) {
                            JSONObject jo = staffs.getJSONObject(i);
                            drivers.add(new Staff(jo.getString("staffNo"), jo.getString("name")));
                        }

                        // Each dropdown entry carries three strings: label is shown, keyword is
                        // searched, and value is written into the field. Example: staff number 123
                        // named X gives label and keyword "123 X" and value "X". Typing 123 finds
                        // the driver, but only the name is put in the field and saved.
                        ArrayList<HashMap<String, String>> formattedList = new ArrayList<>();
                        for (int i = 0; i < drivers.size(); i++) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("label", drivers.get(i).getId() + " " + drivers.get(i).getName());
                            item.put("keyword", drivers.get(i).getId() + " " + drivers.get(i).getName());
                            item.put("value", drivers.get(i).getName());
                            formattedList.add(item);
                        }

                        // The adapter keeps its own copy of formattedList to filter against.
                        final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(StationRecordDetailActivity.this, formattedList);
                        et_driverName.setAdapter(adapter);
                        // After a pick, this replaces the text AutoCompleteTextView inserts by
                        // default, which is the entry's string form, with the value alone. It then
                        // moves the cursor to the end.
                        et_driverName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // getItem reads the adapter's current, possibly filtered,
                                // contents, which are the items at the positions the dropdown
                                // showed.
                                HashMap<String, String> selectedItem = adapter.getItem(position);
                                et_driverName.setText(selectedItem.get("value"));
                                et_driverName.setSelection(et_driverName.getEditableText().toString().length());
                            }
                        });

                        loadChoicesOfLicensePlate();

                        return true;
                    } catch (Exception e) {
                        showErrorDialog();
                        e.printStackTrace();
                    }
                    return false;
                }
            }));
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void loadChoicesOfLicensePlate() {

        // Sends an empty JSON body and keeps only each bus's licensePlate.
        HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/bus.php?action=list", new JSONObject(), true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String data = msg.getData().getString("data");
                    JSONObject response = new JSONObject(data);
                    buses.clear();
                    JSONArray busesArray = response.getJSONArray("buses");
                    for (int i = 0; i < busesArray.length(); i++) {
                        JSONObject jo = busesArray.getJSONObject(i);
                        buses.add(new Bus(jo.getString("licensePlate")));
                    }

                    // Plates use one string for label, keyword and value, so what is searched is
                    // exactly what is shown and saved.
                    ArrayList<HashMap<String, String>> formattedList = new ArrayList<>();
                    for (int i = 0; i < buses.size(); i++) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put("label", buses.get(i).getLicensePlate());
                        item.put("keyword", buses.get(i).getLicensePlate());
                        item.put("value", buses.get(i).getLicensePlate());
                        formattedList.add(item);
                    }

                    final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(StationRecordDetailActivity.this, formattedList);
                    et_licensePlate.setAdapter(adapter);
                    et_licensePlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> selectedItem = adapter.getItem(position);
                            et_licensePlate.setText(selectedItem.get("value"));
                            et_licensePlate.setSelection(et_licensePlate.getEditableText().toString().length());
                        }
                    });

                    loadChoicesOfStation();

                    return true;
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                }
                return false;
            }
        }));
        task.execute();
    }

    public void loadChoicesOfStation() {

        HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/station.php?action=list", new JSONObject(), true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String data = msg.getData().getString("data");
                    JSONObject response = new JSONObject(data);
                    stations.clear();
                    JSONArray stationsArray = response.getJSONArray("stations");
                    for (int i = 0; i < stationsArray.length(); i++) {
                        JSONObject jo = stationsArray.getJSONObject(i);
                        // Station ids are kept beside their names, so a spinner position maps to
                        // the id sent in route and save requests.
                        stations.add(new Station(jo.getInt("stationId"), jo.getString("stationName")));
                    }
                    String[] choices = new String[stations.size()];
                    for (int i = 0; i < stations.size(); i++) {
                        choices[i] = stations.get(i).getStationName();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(StationRecordDetailActivity.this, android.R.layout.simple_spinner_item, choices);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting the adapter leaves station 0 selected. loadRecord moves the
                    // selection to the wanted station before any route request reads it.
                    spinner_station.setAdapter(adapter);

                    loadRecord();

                    return true;
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                }
                return false;
            }
        }));
        task.execute();
    }

    /**
     * routeId shadows the field and is the route to preselect, or -1 to keep the first entry.
     * routeVariant is passed on unchanged to variant loading.
     */
    public void loadChoicesOfRoute(final int routeId, final int routeVariant) {

        // Routes are requested for the station the spinner shows at call time, so callers set the
        // station selection first.
        try {
            JSONObject postData = new JSONObject();
            postData.put("stationId", stations.get(spinner_station.getSelectedItemPosition()).getId());

            HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/station.php?action=getRoutes", postData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        String data = msg.getData().getString("data");
                        JSONObject response = new JSONObject(data);
                        routes.clear();
                        JSONArray routesArray = response.getJSONArray("routes");
                        for (int i = 0; i < routesArray.length(); i++) {
                            JSONObject jo = routesArray.getJSONObject(i);
                            routes.add(new Route(jo.getInt("routeId"), jo.getString("routeNo"), jo.getString("routeName")));
                        }
                        String[] choices = new String[routes.size()];
                        for (int i = 0; i < routes.size(); i++) {
                            choices[i] = routes.get(i).getRouteNo() + " " + routes.get(i).getRouteName();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(StationRecordDetailActivity.this, android.R.layout.simple_spinner_item, choices);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_route.setAdapter(adapter);
                        
                        // This selection must happen before loadChoicesOfRouteVariant, which reads
                        // the route spinner's position to decide whose variants to fetch. If
                        // routeId is -1 or not in the list, the first route stays selected.
                        if (routeId > -1) {
                            for (int i = 0; i < routes.size(); i++) {
                                if (routes.get(i).getId() == routeId) {
                                    spinner_route.setSelection(i);
                                    break;
                                }
                            }
                        }

                        loadChoicesOfRouteVariant(routeVariant);
                        
                        // From here on, each station selection reloads routes through
                        // onItemSelected, which preselects using the routeId field.
                        spinner_station.setOnItemSelectedListener(StationRecordDetailActivity.this);
                        
                        return true;
                    } catch (Exception e) {
                        // A failure here is only logged; unlike the load chain, no error dialog is
                        // shown.
                        e.printStackTrace();
                    }
                    return false;
                }
            }));
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadChoicesOfRouteVariant(final int routeVariant) {
        try {
            JSONObject postData = new JSONObject();
            // Variants are fetched for the route at the spinner's current position.
            postData.put("routeId", routes.get(spinner_route.getSelectedItemPosition()).getId());

            HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/route.php?action=getRouteVariants", postData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        String data = msg.getData().getString("data");
                        JSONObject response = new JSONObject(data);
                        routeVariants.clear();
                        JSONArray routeVariantsArray = response.getJSONArray("routeVariants");
                        for (int i = 0; i < routeVariantsArray.length(); i++) {
                            JSONObject jo = routeVariantsArray.getJSONObject(i);
                            // getInt returns an int that is boxed into an Integer inside Object[],
                            // which is why matching below casts back with (int).
                            routeVariants.add(new Object[]{jo.getInt("routeVariant"), jo.getString("variantName")});
                        }
                        String[] choices = new String[routeVariants.size()];
                        for (int i = 0; i < routeVariants.size(); i++) {
                            choices[i] = routeVariants.get(i)[0] + " " + routeVariants.get(i)[1];
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(StationRecordDetailActivity.this, android.R.layout.simple_spinner_item, choices);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_routeVariant.setAdapter(adapter);

                        // A routeVariant of -1, or one not in the list, keeps the first variant
                        // selected.
                        if (routeVariant > -1) {
                            for (int i = 0; i < routeVariants.size(); i++) {
                                if ((int)routeVariants.get(i)[0] == routeVariant) {
                                    spinner_routeVariant.setSelection(i);
                                    break;
                                }
                            }
                        }

                        // For a timetable departure, the variant comes from the record or the
                        // timetable and is locked.
                        if (standardDepartureId > -1) {
                            spinner_routeVariant.setEnabled(false);
                        }

                    } catch (Exception e) {
                        // On failure it returns before re-attaching the station listener;
                        // loadChoicesOfRoute's success path has already attached it.
                        e.printStackTrace();
                        return false;
                    }

                    spinner_station.setOnItemSelectedListener(StationRecordDetailActivity.this);

                    return true;
                }
            }));
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadRecord() {

        // Has two paths. With an id, it fetches the record and fills every field from it. Without
        // one, it applies defaults from the intent and the saved login, then loads routes.
        if (id > -1) {
            try {
                JSONObject postData = new JSONObject();
                postData.put("id", id);

                HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/stationRecord.php?action=get", postData, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String data = msg.getData().getString("data");
                            JSONObject response = new JSONObject(data);
                            // The stored time includes seconds, so datetime takes them too, while
                            // the fields show only the date and hours and minutes.
                            JSONObject result = response.getJSONObject("stationRecord");
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            datetime.setTime(df.parse(result.getString("time")));
                            et_date.setText(dateFormat.format(datetime.getTime()));
                            et_time.setText(timeFormat.format(datetime.getTime()));
                            // Prefixing an empty string turns the int into text for the field.
                            et_noOfPassenger.setText("" + result.getInt("noOfPassenger"));
                            et_remark.setText(result.getString("remark"));

                            // The regulator is matched by staff number only. A number not in the
                            // loaded list leaves the first regulator selected.
                            Staff regulator = new Staff(result.getJSONObject("regulator").getString("staffNo"), result.getJSONObject("regulator").getString("name"));
                            for (int i = 0; i < regulators.size(); i++) {
                                if (regulators.get(i).getId().equals(regulator.getId())) {
                                    spinner_regulator.setSelection(i);
                                    break;
                                }
                            }

                            // Driver and bus may be JSON null, in which case their fields keep
                            // whatever text they already had.
                            if (!result.isNull("driver")) {
                                Staff driver = new Staff(result.getJSONObject("driver").getString("staffNo"), result.getJSONObject("driver").getString("name"));
                                et_driverName.setText(driver.getName());
                            }
                            if (!result.isNull("bus")) {
                                Bus bus = new Bus(result.getJSONObject("bus").getString("licensePlate"));
                                et_licensePlate.setText(bus.getLicensePlate());
                            }

                            // The station is selected before loadChoicesOfRoute, because that
                            // request reads the station spinner's position.
                            Station station = new Station(result.getJSONObject("station").getInt("stationId"), result.getJSONObject("station").getString("stationName"));
                            for (int i = 0; i < stations.size(); i++) {
                                if (stations.get(i).getId() == station.getId()) {
                                    spinner_station.setSelection(i);
                                    break;
                                }
                            }

                            Route route = new Route(result.getJSONObject("route").getInt("routeId"), result.getJSONObject("route").getString("routeNo"), result.getJSONObject("route").getString("routeName"));
                            int routeVariant = result.getJSONObject("route").getInt("routeVariant");
                            // Passes the record's route and variant so both spinners preselect
                            // them once their lists arrive.
                            loadChoicesOfRoute(route.getId(), routeVariant);

                            // Starts at no. A stored reason switches it to yes after the matching
                            // reason is picked. If no code matches, reason index 1 stays selected.
                            spinner_missedSchedule.setSelection(0);
                            if (!result.isNull("missedScheduleReason")) {
                                spinner_missedScheduleReason.setSelection(1);

                                for (int i = 0; i < choicesOfMissedScheduleReason.size(); i++) {
                                    if (choicesOfMissedScheduleReason.get(i)[0].equals(result.getString("missedScheduleReason"))) {
                                        spinner_missedScheduleReason.setSelection(i);
                                        break;
                                    }
                                }

                                spinner_missedSchedule.setSelection(1);
                            }

                            // A record not tied to a departure keeps the missed-schedule state it
                            // was loaded with.
                            if (standardDepartureId == -1) {
                                spinner_missedSchedule.setEnabled(false);
                            }

                            return true;
                        } catch (Exception e) {
                            showErrorDialog();
                            e.printStackTrace();
                        }
                        return false;
                    }
                }));
                task.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // The logged-in staff number is read from the LoginActivity preferences. A number not
            // found among the regulators leaves the first one selected.
            SharedPreferences shared = getSharedPreferences("LoginActivity", MODE_PRIVATE);
            String staffNo = shared.getString("staffNo", "");
            for (int i = 0; i < regulators.size(); i++) {
                if (regulators.get(i).getId().equals(staffNo)) {
                    spinner_regulator.setSelection(i);
                    break;
                }
            }

            // stationId from the intent picks the station. With -1 or an unknown id the first
            // station stays, and routes are loaded for it.
            for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i).getId() == stationId) {
                    spinner_station.setSelection(i);
                    break;
                }
            }

            // For a timetable departure, the variant comes from the timetable reply, while the
            // route still comes from the routeId extra.
            if (standardDepartureId > -1) {
                try {
                    JSONObject postData = new JSONObject();
                    postData.put("standardDepartureId", standardDepartureId);

                    HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/timeTable.php?action=getRoute", postData, true, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                String data = msg.getData().getString("data");
                                JSONObject response = new JSONObject(data);
                                JSONObject result = response.getJSONObject("route");
                                // routeId here is the field, since this callback has no parameter
                                // of that name. A failure is only logged, and routes stay
                                // unloaded.
                                loadChoicesOfRoute(routeId, result.getInt("routeVariant"));
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }));
                    task.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                loadChoicesOfRoute(routeId, -1);
            }

            // New records start with reason index 0 and missed schedule set to no.
            spinner_missedScheduleReason.setSelection(0);
            spinner_missedSchedule.setSelection(0);
            
            // Without a departure the missed-schedule spinner stays at no and disabled. With one,
            // a suggested driver and plate are fetched.
            if (standardDepartureId == -1) {
                spinner_missedSchedule.setEnabled(false);
            } else {
                loadSuggestionOfDriverNameAndLicensePlate();
            }
        }
    }

    private void loadSuggestionOfDriverNameAndLicensePlate() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("standardDepartureId", standardDepartureId);
            // The date sent is datetime's date at this moment, which is the date extra or today.
            // Changing the date afterwards does not fetch a new suggestion.
            postData.put("date", new SimpleDateFormat("yyyy-MM-dd").format(datetime.getTime()));

            HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/stationRecord.php?action=getSuggestionOfDriverNameAndLicensePlate", postData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        String data = msg.getData().getString("data");
                        JSONObject response = new JSONObject(data);
                        // Overwrites both fields, including anything typed meanwhile. A missing
                        // key throws, and the failure is only logged.
                        et_driverName.setText(response.getString("driverName"));
                        et_licensePlate.setText(response.getString("licensePlate"));
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }));
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // The two spinners that use this listener are told apart by reference. A station change
        // reloads routes, preselecting the routeId field and the first variant.
        if (parent == spinner_station) {
            loadChoicesOfRoute(routeId, -1);
        } else if (parent == spinner_missedSchedule) {
            // Reads the code at the selected index rather than the label. TRUE hides the driver,
            // plate and passenger fields and shows the reason; FALSE does the reverse. Save checks
            // the same code, so hidden fields are neither validated nor sent.
            if (choicesOfMissedSchedule.get(spinner_missedSchedule.getSelectedItemPosition())[0].equals("TRUE")) {
                ll_driver.setVisibility(View.GONE);
                ll_licensePlate.setVisibility(View.GONE);
                ll_noOfPassenger.setVisibility(View.GONE);

                ll_missedScheduleReason.setVisibility(View.VISIBLE);
            } else {
                ll_driver.setVisibility(View.VISIBLE);
                ll_licensePlate.setVisibility(View.VISIBLE);
                ll_noOfPassenger.setVisibility(View.VISIBLE);
                ll_missedScheduleReason.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // The picker's month is zero-based, as is Calendar.MONTH, so values pass through
        // unchanged. Only the date changes; hour, minute and second stay.
        if (v == et_date) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                    datetime.set(Calendar.YEAR, year);
                    datetime.set(Calendar.MONTH, month);
                    datetime.set(Calendar.DATE, dayOfMonth);

                    et_date.setText(dateFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.YEAR), datetime.get(Calendar.MONTH), datetime.get(Calendar.DATE)).show();
        } else if (v == et_time) {
            // Opens in 24-hour mode with datetime's hour and minute. Only those two fields change.
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    datetime.set(Calendar.MINUTE, minute);

                    et_time.setText(timeFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.HOUR_OF_DAY), datetime.get(Calendar.MINUTE), true).show();
        } else if (v == btn_save) {
            // Stays 0 for a missed departure, where the count is not sent.
            int noOfPassenger = 0;
            if (!choicesOfMissedSchedule.get(spinner_missedSchedule.getSelectedItemPosition())[0].equals("TRUE")) {
                // The trimmed text is written back first, so a field holding only spaces counts as
                // empty and the trimmed value is what gets posted.
                et_driverName.setText(et_driverName.getEditableText().toString().trim());
                et_licensePlate.setText(et_licensePlate.getEditableText().toString().trim());
                // The checks run in order: driver, plate, passenger count. The first failure shows
                // its dialog and stops the save before the loading dialog appears.
                if (et_driverName.getEditableText().toString().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("司機姓名");
                    builder.setMessage(getString(R.string.please_input) + " 司機姓名");
                    builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }
                if (et_licensePlate.getEditableText().toString().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("車牌");
                    builder.setMessage(getString(R.string.please_input) + " 車牌");
                    builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }
                if (et_noOfPassenger.getEditableText().toString().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("乘客數量");
                    builder.setMessage(getString(R.string.please_input) + " 乘客數量");
                    builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }
                try {
                    // The range is 0 to 180 inclusive. An out-of-range number throws
                    // NumberFormatException so it reaches the same dialog as unparsable text.
                    // Examples: 180 passes, while 181 and "abc" both show the range message.
                    noOfPassenger = Integer.parseInt(et_noOfPassenger.getEditableText().toString().trim());
                    if (noOfPassenger < 0 || noOfPassenger > 180) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("乘客數量");
                    builder.setMessage("乘客數量 只可輸入介乎 0 至 180 之間的整數");
                    builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return;
                }
            }
            // The dialog cannot be cancelled. It blocks input until a path below dismisses it:
            // success, server error, unreadable response, or a JSONException or an unloaded list
            // while building the request.
            loadingDialog.show();
            try {
                JSONObject postData = new JSONObject();
                if (id > -1) {
                    postData.put("id", id);
                }
                // Each get uses a spinner's position. An empty list gives position -1, so get
                // throws IndexOutOfBoundsException, which the catch below handles.
                postData.put("stationId", stations.get(spinner_station.getSelectedItemPosition()).getId());
                postData.put("routeId", routes.get(spinner_route.getSelectedItemPosition()).getId());
                postData.put("routeVariant", routeVariants.get(spinner_routeVariant.getSelectedItemPosition())[0]);
                // standardDepartureId is always sent, as -1 when absent. id is sent only when
                // editing.
                postData.put("standardDepartureId", standardDepartureId);
                postData.put("regulatorNo", regulators.get(spinner_regulator.getSelectedItemPosition()).getId());
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The full timestamp from datetime, including seconds the screen does not show.
                postData.put("time", df.format(datetime.getTime()));
                // Only one group is posted, chosen by the missed-schedule code: the reason code,
                // or the driver, plate and passenger count.
                if (choicesOfMissedSchedule.get(spinner_missedSchedule.getSelectedItemPosition())[0].equals("TRUE")) {
                    postData.put("missedScheduleReason", choicesOfMissedScheduleReason.get(spinner_missedScheduleReason.getSelectedItemPosition())[0]);
                } else {
                    postData.put("driverName", et_driverName.getEditableText().toString());
                    postData.put("licensePlate", et_licensePlate.getEditableText().toString());
                    postData.put("noOfPassenger", noOfPassenger);
                }
                postData.put("remark", et_remark.getEditableText().toString().trim());

                HttpTask task = new HttpTask(this, "https://staff-portal.example:8443/api/staff/stationRecord.php?action=save", postData, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String data = msg.getData().getString("data");
                            JSONObject response = new JSONObject(data);
                            loadingDialog.dismiss();
                            // Error 0 closes the screen. -1 shows the server's errorMessage
                            // rendered as HTML. Any other code shows the generic error. In every
                            // error case the form stays open for another attempt.
                            if (response.getInt("error") == 0) {
                                finish();
                            } else if (response.getInt("error") == -1){
                                AlertDialog.Builder builder = new AlertDialog.Builder(StationRecordDetailActivity.this);
                                builder.setTitle(R.string.error);
                                builder.setMessage(Html.fromHtml(response.getString("errorMessage")));
                                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog errorDialog = builder.create();
                                errorDialog.setCanceledOnTouchOutside(true);
                                errorDialog.show();

                            } else {
                                showErrorDialog();
                            }

                            return true;
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            showErrorDialog();
                            e.printStackTrace();
                        }
                        return false;
                    }
                }));
                task.execute();
            } catch (JSONException | IndexOutOfBoundsException e) {
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }
        } else if (v == btn_delete) {
            // Asks for confirmation first; the delete request is sent only from the yes button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.station_record);
            builder.setMessage(getString(R.string.confirm_to_delete));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadingDialog.show();
                    try {
                        JSONObject postData = new JSONObject();
                        // id is above -1 here, since the delete button is visible only in edit
                        // mode.
                        postData.put("id", id);

                        HttpTask task = new HttpTask(StationRecordDetailActivity.this, "https://staff-portal.example:8443/api/staff/stationRecord.php?action=delete", postData, true, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    String data = msg.getData().getString("data");
                                    JSONObject response = new JSONObject(data);
                                    loadingDialog.dismiss();
                                    // Handles the reply exactly as save does: 0 closes, -1 shows
                                    // the HTML message, and anything else shows the generic error.
                                    if (response.getInt("error") == 0) {
                                        finish();
                                    } else if (response.getInt("error") == -1){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(StationRecordDetailActivity.this);
                                        builder.setTitle(R.string.error);
                                        builder.setMessage(Html.fromHtml(response.getString("errorMessage")));
                                        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        AlertDialog errorDialog = builder.create();
                                        errorDialog.setCanceledOnTouchOutside(true);
                                        errorDialog.show();

                                    } else {
                                        showErrorDialog();
                                    }

                                    return true;
                                } catch (Exception e) {
                                    loadingDialog.dismiss();
                                    showErrorDialog();
                                    e.printStackTrace();
                                }
                                return false;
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
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Shows a generic error built from string resources. The load chain uses it, and so do save
     * and delete when a reply cannot be read or the request cannot be built.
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
        AlertDialog errorDialog = builder.create();
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.show();
    }

    /**
     * A dropdown adapter for maps holding label, keyword and value. The superclass is given list
     * as its backing storage, and clear and addAll in publishResults change that storage. A
     * separate copy is therefore kept so each filter pass searches every entry.
     */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {

        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;
        private Context context;
        private ArrayList<HashMap<String, String>> list;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, resourceId, list);
            this.context = context;
            // ArrayList.clone is shallow: the maps are shared, and only the list itself is
            // separate.
            this.list = (ArrayList<HashMap<String, String>>) list.clone();
        }

        @Override
        public Filter getFilter() {
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new one-line row on every call and shows only the label.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resourceId, parent, false);

            HashMap<String, String> item = getItem(position);

            TextView label = rowView.findViewById(android.R.id.text1);

            label.setText(item.get("label"));

            return rowView;
        }

        class CustomFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // A null constraint returns empty results with count 0.
                if (constraint != null) {
                    ArrayList<HashMap<String, String>> matchedList = new ArrayList<>();

                    // Case-insensitive substring match against the full, unfiltered list
                    for (int i = 0; i < list.size(); i++) {
                        // Example: the constraint "ab" becomes "AB" and matches the keyword
                        // "XAB1".
                        if (list.get(i).get("keyword").toUpperCase().contains(constraint.toString().toUpperCase())) {
                            matchedList.add(list.get(i));
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matchedList;
                    filterResults.count = matchedList.size();
                    return filterResults;
                }
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no match, the current items are kept and the view is only invalidated.
                // Otherwise the adapter's contents are replaced by the matches.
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
