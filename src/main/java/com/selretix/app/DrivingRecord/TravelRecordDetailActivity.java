/*
 * Shows one travel record for creating or editing, loads its choice lists and the record from a
 * server, checks the form, and saves or deletes the record. onCreate wires the views, seeds the
 * start and end times from intent extras, and starts a chain of requests. Each callback in the
 * chain fills a list field and its spinner, then calls the next step, and the chain ends with
 * loadRecord. Later, onItemSelected and the save branch of onClick index those list fields by
 * spinner position, so each spinner's order must match its list's order. A nested adapter gives
 * the plate field case-insensitive substring suggestions.
 */
package com.selretix.app.DrivingRecord;

import android.app.Activity;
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

public class TravelRecordDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Record id from the intent, or -1 when the extra is missing, which means a new record. Any
     * value above -1 shows the delete button, makes loadRecord fetch the record, and adds "id" to
     * the save request.
     */
    private int id;
    /**
     * Modal wait dialog shown only around the save and delete requests. Every response path of
     * those requests dismisses it, including the exception paths.
     */
    private ProgressDialog loadingDialog;

    private Button btn_delete;
    private Button btn_save;

    private EditText et_startDate;
    private EditText et_startTime;
    private EditText et_endDate;
    private EditText et_endTime;
    private AutoCompleteTextView et_licensePlate;
    private Spinner spinner_specialTravel;

    private LinearLayout ll_route;
    private Spinner spinner_route;

    private LinearLayout ll_specialTravelName;
    private EditText et_specialTravelName;

    private LinearLayout ll_specialTravelStartStation;
    private Spinner spinner_specialTravelStartStation;

    private LinearLayout ll_specialTravelEndStation;
    private Spinner spinner_specialTravelEndStation;

    private EditText et_startPassenger;
    private EditText et_totalPassenger;
    private EditText et_totalPassengerElderly;
    private EditText et_totalPassengerDisability;
    private EditText et_remark;

    /**
     * Starts as the value stored under "staffNo" in the "LoginActivity" preferences, or an empty
     * string if none is stored. loadRecord replaces it with the staff number of the record's
     * driver.
     */
    private String staffNo;
    /**
     * Display formats for the four date and time fields. Times going to and from the server use a
     * separate "yyyy-MM-dd HH:mm:ss" format, built locally wherever it is needed.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * These two calendars hold the times that save sends. The pickers change only the calendars
     * and then re-render the matching text field, so the text fields are never parsed back.
     */
    private Calendar startDatetime;
    private Calendar endDatetime;

    /**
     * Filled from the bus list response. Each plate also becomes a suggestion row for the plate
     * field.
     */
    private ArrayList<Bus> buses;
    /**
     * Pairs of code and label. The code ("TRUE" or "FALSE") is what the logic compares. The list
     * index equals the spinner position because the spinner labels are built from this list in the
     * same order.
     */
    private ArrayList<String[]> choicesOfSpecialTravel;
    private ArrayList<Route> routes;
    /**
     * The start and end station lists both come from the same station request but are kept apart.
     * Each station spinner is indexed against its own list.
     */
    private ArrayList<Station> specialTravelStartStations;
    private ArrayList<Station> specialTravelEndStations;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_record_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        id = getIntent().getIntExtra("travelRecordId", -1);

        SharedPreferences sharedPreferences = getSharedPreferences("LoginActivity", Activity.MODE_PRIVATE);
        staffNo = sharedPreferences.getString("staffNo", "");

        et_startDate = findViewById(R.id.et_startDate);
        et_startDate.setOnClickListener(this);

        et_startTime = findViewById(R.id.et_startTime);
        et_startTime.setOnClickListener(this);

        et_endDate = findViewById(R.id.et_endDate);
        et_endDate.setOnClickListener(this);

        et_endTime = findViewById(R.id.et_endTime);
        et_endTime.setOnClickListener(this);

        et_licensePlate = findViewById(R.id.et_licensePlate);
        // The AllCaps filter upper-cases typed letters, so typing "ab12" shows "AB12". The
        // suggestion filter compares case-insensitively in any case.
        et_licensePlate.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        // Opening the dropdown on a click and again on gaining focus lists the suggestions before
        // anything is typed. The rows shown are whatever the adapter's last filter left in it.
        et_licensePlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_licensePlate.showDropDown();
            }
        });
        et_licensePlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true)
                    et_licensePlate.showDropDown();
            }
        });

        spinner_specialTravel = findViewById(R.id.spinner_specialTravel);
        spinner_specialTravel.setOnItemSelectedListener(this);

        ll_route = findViewById(R.id.ll_route);
        spinner_route = findViewById(R.id.spinner_route);

        ll_specialTravelName = findViewById(R.id.ll_specialTravelName);
        et_specialTravelName = findViewById(R.id.et_specialTravelName);

        ll_specialTravelStartStation = findViewById(R.id.ll_specialTravelStartStation);
        spinner_specialTravelStartStation = findViewById(R.id.spinner_specialTravelStartStation);

        ll_specialTravelEndStation = findViewById(R.id.ll_specialTravelEndStation);
        spinner_specialTravelEndStation = findViewById(R.id.spinner_specialTravelEndStation);

        et_startPassenger = findViewById(R.id.et_startPassenger);
        et_totalPassenger = findViewById(R.id.et_totalPassenger);
        et_totalPassengerElderly = findViewById(R.id.et_totalPassengerElderly);
        et_totalPassengerDisability = findViewById(R.id.et_totalPassengerDisability);
        et_remark = findViewById(R.id.et_remark);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // Delete applies only to an existing record, so the button is hidden when id is -1.
        if (id > -1)
            btn_delete.setVisibility(View.VISIBLE);
        else
            btn_delete.setVisibility(View.GONE);

        // Seconds and milliseconds are zeroed so the default start is the current minute. The
        // optional "date" and "time" extras then overwrite parts of it. For example, a "time"
        // extra of "08:30:15" sets 08:30 with 15 seconds. The 15 seconds remain after the user
        // picks a new hour and minute, because the time picker sets only those two fields.
        startDatetime = Calendar.getInstance();
        startDatetime.set(Calendar.SECOND, 0);
        startDatetime.set(Calendar.MILLISECOND, 0);

        if (getIntent().hasExtra("date") == true)
        {
            try
            {
                // This local SimpleDateFormat named dateFormat hides the field of the same name,
                // but only inside this block. It reads the "yyyy-MM-dd" extra, and only the year,
                // month and day are copied, leaving the time of day untouched. On a parse failure
                // the stack trace is printed and the calendar keeps today's date.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dateFormat.parse(getIntent().getStringExtra("date"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                startDatetime.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                startDatetime.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                startDatetime.set(Calendar.DATE, calendar.get(Calendar.DATE));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        if (getIntent().hasExtra("time") == true)
        {
            try
            {
                // Reads an "HH:mm:ss" extra and copies hour, minute and second. On a parse failure
                // the calendar keeps the current time, with seconds and milliseconds still zeroed.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                Date time = dateFormat.parse(getIntent().getStringExtra("time"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);

                startDatetime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                startDatetime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                startDatetime.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        // Outside the blocks above, dateFormat is the field again, so the display uses the
        // day-month-year pattern.
        et_startDate.setText(dateFormat.format(startDatetime.getTime()));
        et_startTime.setText(timeFormat.format(startDatetime.getTime()));

        // The end time is seeded from the same extras in the same way, so a new record opens with
        // the end equal to the start. That passes the save check, which rejects only an end
        // strictly earlier than the start.
        endDatetime = Calendar.getInstance();
        endDatetime.set(Calendar.SECOND, 0);
        endDatetime.set(Calendar.MILLISECOND, 0);

        if (getIntent().hasExtra("date") == true)
        {
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dateFormat.parse(getIntent().getStringExtra("date"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                endDatetime.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                endDatetime.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                endDatetime.set(Calendar.DATE, calendar.get(Calendar.DATE));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        if (getIntent().hasExtra("time") == true)
        {
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                Date time = dateFormat.parse(getIntent().getStringExtra("time"));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);

                endDatetime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                endDatetime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                endDatetime.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        et_endDate.setText(dateFormat.format(endDatetime.getTime()));
        et_endTime.setText(timeFormat.format(endDatetime.getTime()));

        // The lists start empty rather than null. The save branch's isEmpty check and the index
        // lookups can therefore run even if a load step never finished.
        buses = new ArrayList<>();
        choicesOfSpecialTravel = new ArrayList<>();
        routes = new ArrayList<>();
        specialTravelStartStations = new ArrayList<>();
        specialTravelEndStations = new ArrayList<>();

        // Starts the loading chain: plates, special-travel choices, routes, start stations, end
        // stations, then the record. Each step starts the next one only from its success path. A
        // failure in any step, such as bad JSON or a missing key, stops the chain there with the
        // error dialog. Every later list then stays empty and the record is not loaded.
        loadChoicesOfLicensePlate();
    }

    /**
     * Requests the bus list with an empty JSON body. As in every request here, the Handler
     * callback reads the raw response text from the "data" key of the message bundle. The callback
     * rebuilds buses, installs a new suggestion adapter, and only then calls
     * loadChoicesOfSpecialTravel. A response without a "buses" array, or a bus without
     * "licensePlate", throws inside the try. The catch then shows the generic error and returns
     * false.
     */
    public void loadChoicesOfLicensePlate()
    {
        JSONObject JSON = new JSONObject();

        HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/bus.php?action=list", JSON, true, new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message message)
            {
                try
                {
                    Bundle resultData = message.getData();
                    String data = resultData.getString("data");

                    JSONObject JSON = new JSONObject(data);

                    // Clearing before refilling keeps the list from collecting duplicates if this
                    // callback runs again.
                    buses.clear();

                    JSONArray busesArray = JSON.getJSONArray("buses");
                    for (int i=0; i<busesArray.length(); ++i)
                    {
                        JSONObject busObject = busesArray.getJSONObject(i);

                        buses.add(new Bus(busObject.getString("licensePlate")));
                    }

                    // Each plate fills all three keys with the same text. "label" is what getView
                    // shows, "keyword" is what the filter matches, and "value" is what an item
                    // click writes into the field.
                    ArrayList<HashMap<String, String>> auto_complete_licensePlate = new ArrayList<>();
                    for (int i=0; i<buses.size(); ++i)
                    {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("label", buses.get(i).getLicensePlate());
                        map.put("keyword", buses.get(i).getLicensePlate());
                        map.put("value", buses.get(i).getLicensePlate());

                        auto_complete_licensePlate.add(map);
                    }
                    // Declared final so the click listener can read the picked row back by
                    // position. That position indexes the adapter's current filtered rows, not the
                    // buses list.
                    final CustomAutoCompleteTextViewAdapter auto_complete_licensePlateAdapter = new CustomAutoCompleteTextViewAdapter(TravelRecordDetailActivity.this, auto_complete_licensePlate);
                    et_licensePlate.setAdapter(auto_complete_licensePlateAdapter);
                    et_licensePlate.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                        {
                            HashMap<String, String> hashMap = auto_complete_licensePlateAdapter.getItem(position);

                            et_licensePlate.setText(hashMap.get("value"));
                            // Moves the cursor to the end of the plate just set, so further typing
                            // appends to it.
                            et_licensePlate.setSelection(et_licensePlate.getEditableText().toString().length());
                        }
                    });
                    loadChoicesOfSpecialTravel();

                    return true;
                }
                catch (Exception e)
                {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        }));
        httpTask.execute();
    }

    /**
     * Builds the yes/no list locally, without a request, then continues the chain with
     * loadChoicesOfRoute. Index 0 is "FALSE" (a regular route) and index 1 is "TRUE" (special
     * travel). loadRecord relies on this order when it calls setSelection(0) or setSelection(1).
     */
    public void loadChoicesOfSpecialTravel()
    {
        // Clearing first keeps the list at exactly two entries however many times this runs.
        choicesOfSpecialTravel.clear();
        choicesOfSpecialTravel.add(new String[] { "FALSE", getString(R.string.no) });
        choicesOfSpecialTravel.add(new String[] { "TRUE", getString(R.string.yes) });

        String[] choicesOfSpecialTravelString = new String[choicesOfSpecialTravel.size()];
        for (int i=0; i<choicesOfSpecialTravel.size(); ++i)
            choicesOfSpecialTravelString[i] = choicesOfSpecialTravel.get(i)[1];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choicesOfSpecialTravelString);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_specialTravel.setAdapter(adapter);

        loadChoicesOfRoute();
    }

    /**
     * Requests the routes. Each entry needs routeId, routeNo and routeName, or the catch shows the
     * error and the chain stops. A spinner label joins number and name with a space, so routeNo
     * "12" and routeName "X" show as "12 X". Spinner position i refers to routes index i, which
     * both the save branch and loadRecord use.
     */
    public void loadChoicesOfRoute()
    {
        JSONObject JSON = new JSONObject();

        HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/route.php?action=list", JSON, true, new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message message)
            {
                try
                {
                    Bundle resultData = message.getData();
                    String data = resultData.getString("data");

                    JSONObject JSON = new JSONObject(data);

                    routes.clear();

                    JSONArray routesArray = JSON.getJSONArray("routes");
                    for (int i=0; i<routesArray.length(); ++i)
                    {
                        JSONObject routeObject = routesArray.getJSONObject(i);

                        routes.add(new Route(routeObject.getInt("routeId"), routeObject.getString("routeNo"), routeObject.getString("routeName")));
                    }

                    String[] routesString = new String[routes.size()];
                    for (int i=0; i<routes.size(); ++i)
                        routesString[i] = routes.get(i).getRouteNo() + " " + routes.get(i).getRouteName();
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(TravelRecordDetailActivity.this, android.R.layout.simple_spinner_item, routesString);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_route.setAdapter(adapter);

                    loadChoicesOfSpecialTravelStartStation();

                    return true;
                }
                catch (Exception e)
                {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        }));
        httpTask.execute();
    }

    /**
     * Requests the station list for the start spinner. Each station needs stationId and
     * stationName. Labels are names only, so two stations sharing a name look alike in the spinner
     * but are still told apart by index.
     */
    public void loadChoicesOfSpecialTravelStartStation()
    {
        JSONObject JSON = new JSONObject();

        HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/station.php?action=list", JSON, true, new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message message)
            {
                try
                {
                    Bundle resultData = message.getData();
                    String data = resultData.getString("data");

                    JSONObject JSON = new JSONObject(data);

                    specialTravelStartStations.clear();

                    JSONArray stationsArray = JSON.getJSONArray("stations");
                    for (int i=0; i<stationsArray.length(); ++i)
                    {
                        JSONObject stationObject = stationsArray.getJSONObject(i);

                        specialTravelStartStations.add(new Station(stationObject.getInt("stationId"), stationObject.getString("stationName")));
                    }

                    String[] specialTravelStartStationsString = new String[specialTravelStartStations.size()];
                    for (int i=0; i<specialTravelStartStations.size(); ++i)
                        specialTravelStartStationsString[i] = specialTravelStartStations.get(i).getStationName();
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(TravelRecordDetailActivity.this, android.R.layout.simple_spinner_item, specialTravelStartStationsString);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_specialTravelStartStation.setAdapter(adapter);

                    loadChoicesOfSpecialTravelEndStation();

                    return true;
                }
                catch (Exception e)
                {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        }));
        httpTask.execute();
    }

    /**
     * Sends the same station request again to fill the separate end list. On success it continues
     * with loadRecord, the last step of the chain.
     */
    public void loadChoicesOfSpecialTravelEndStation()
    {
        JSONObject JSON = new JSONObject();

        HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/station.php?action=list", JSON, true, new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message message)
            {
                try
                {
                    Bundle resultData = message.getData();
                    String data = resultData.getString("data");

                    JSONObject JSON = new JSONObject(data);

                    specialTravelEndStations.clear();

                    JSONArray stationsArray = JSON.getJSONArray("stations");
                    for (int i=0; i<stationsArray.length(); ++i)
                    {
                        JSONObject stationObject = stationsArray.getJSONObject(i);

                        specialTravelEndStations.add(new Station(stationObject.getInt("stationId"), stationObject.getString("stationName")));
                    }

                    String[] specialTravelEndStationsString = new String[specialTravelEndStations.size()];
                    for (int i=0; i<specialTravelEndStations.size(); ++i)
                        specialTravelEndStationsString[i] = specialTravelEndStations.get(i).getStationName();
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(TravelRecordDetailActivity.this, android.R.layout.simple_spinner_item, specialTravelEndStationsString);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_specialTravelEndStation.setAdapter(adapter);

                    // loadRecord runs only here, after every list has been filled, because it
                    // selects spinner entries by searching routes and both station lists. Called
                    // earlier, its loops would find nothing to select.
                    loadRecord();

                    return true;
                }
                catch (Exception e)
                {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        }));
        httpTask.execute();
    }

    /**
     * Does nothing for a new record, so the form keeps the defaults from onCreate. For an existing
     * record it sends {"id": id}. A JSONException from building that body is only printed: no
     * request is sent and no dialog appears.
     */
    private void loadRecord()
    {
        if (id > -1)
        {
            try
            {
                JSONObject JSON = new JSONObject();
                JSON.put("id", id);

                HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/travelRecord.php?action=get", JSON, true, new Handler(new Handler.Callback()
                {
                    @Override
                    public boolean handleMessage(Message message)
                    {
                        try
                        {
                            Bundle resultData = message.getData();
                            String data = resultData.getString("data");

                            JSONObject JSON = new JSONObject(data);

                            JSONObject travelRecordObject = JSON.getJSONObject("travelRecord");

                            // Replaces the logged-in staff number with the number of the record's
                            // own driver.
                            staffNo = travelRecordObject.getJSONObject("driver").getString("staffNo");

                            // Unlike the intent extras, which set only some fields, the server's
                            // full "yyyy-MM-dd HH:mm:ss" strings replace each calendar entirely,
                            // seconds included. A ParseException jumps to the catch and leaves
                            // every later field as it was.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            startDatetime.setTime(simpleDateFormat.parse(travelRecordObject.getString("startTime")));
                            et_startDate.setText(dateFormat.format(startDatetime.getTime()));
                            et_startTime.setText(timeFormat.format(startDatetime.getTime()));

                            endDatetime.setTime(simpleDateFormat.parse(travelRecordObject.getString("endTime")));
                            et_endDate.setText(dateFormat.format(endDatetime.getTime()));
                            et_endTime.setText(timeFormat.format(endDatetime.getTime()));

                            // The plate is written as text and not matched against buses, so a
                            // plate missing from the suggestion list still shows.
                            Bus bus = new Bus(travelRecordObject.getJSONObject("bus").getString("licensePlate"));
                            et_licensePlate.setText(bus.getLicensePlate());

                            // Resets to the regular-route choice first. The special branch below
                            // switches to position 1 after setting its station spinners, and each
                            // selection change reaches onItemSelected, which swaps the visible
                            // layouts.
                            spinner_specialTravel.setSelection(0);

                            // isNull is true both when "route" is absent and when it is JSON null,
                            // and either case is read as special travel. That branch then requires
                            // specialTravelName and both station objects, or the catch shows the
                            // error.
                            if (travelRecordObject.isNull("route") == false)    // is not special travel
                            {
                                Route route = new Route(travelRecordObject.getJSONObject("route").getInt("routeId"), travelRecordObject.getJSONObject("route").getString("routeNo"), travelRecordObject.getJSONObject("route").getString("routeName"));

                                // Matches by routeId, not by position or name. If no route in the
                                // list has that id, the loop ends without a match and the spinner
                                // keeps its current selection. The station loops below follow the
                                // same rule.
                                for (int i=0; i<routes.size(); ++i)
                                {
                                    if (routes.get(i).getId() == route.getId())
                                    {
                                        spinner_route.setSelection(i);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                et_specialTravelName.setText(travelRecordObject.getString("specialTravelName"));

                                Station specialTravelStartStation = new Station(travelRecordObject.getJSONObject("specialTravelStartStation").getInt("stationId"), travelRecordObject.getJSONObject("specialTravelStartStation").getString("stationName"));
                                for (int i=0; i<specialTravelStartStations.size(); ++i)
                                {
                                    if (specialTravelStartStations.get(i).getId() == specialTravelStartStation.getId())
                                    {
                                        spinner_specialTravelStartStation.setSelection(i);
                                        break;
                                    }
                                }

                                Station specialTravelEndStation = new Station(travelRecordObject.getJSONObject("specialTravelEndStation").getInt("stationId"), travelRecordObject.getJSONObject("specialTravelEndStation").getString("stationName"));
                                for (int i=0; i<specialTravelEndStations.size(); ++i)
                                {
                                    if (specialTravelEndStations.get(i).getId() == specialTravelEndStation.getId())
                                    {
                                        spinner_specialTravelEndStation.setSelection(i);
                                        break;
                                    }
                                }

                                spinner_specialTravel.setSelection(1);
                            }

                            // The four counts must be present as integers, and "remark" must be
                            // present too. Concatenating with "" turns each count into text, so 25
                            // becomes "25".
                            et_startPassenger.setText("" + travelRecordObject.getInt("startPassenger"));
                            et_totalPassenger.setText("" + travelRecordObject.getInt("totalPassenger"));
                            et_totalPassengerElderly.setText("" + travelRecordObject.getInt("totalPassengerElderly"));
                            et_totalPassengerDisability.setText("" + travelRecordObject.getInt("totalPassengerDisability"));
                            et_remark.setText(travelRecordObject.getString("remark"));

                            return true;
                        }
                        catch (Exception e)
                        {
                            showErrorDialog();
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                httpTask.execute();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts only to the special-travel spinner and reads the code at its selected position.
     * Position 1 ("TRUE") hides the route row and shows the name and both station rows; any other
     * code does the reverse. Hidden layouts keep their values, so save decides from this spinner,
     * not from visibility, which inputs to send.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent == spinner_specialTravel)
        {
            if (choicesOfSpecialTravel.get(spinner_specialTravel.getSelectedItemPosition())[0].equals("TRUE") == true)
            {
                ll_route.setVisibility(View.GONE);

                ll_specialTravelName.setVisibility(View.VISIBLE);

                ll_specialTravelStartStation.setVisibility(View.VISIBLE);

                ll_specialTravelEndStation.setVisibility(View.VISIBLE);
            }
            else
            {
                ll_route.setVisibility(View.VISIBLE);

                ll_specialTravelName.setVisibility(View.GONE);

                ll_specialTravelStartStation.setVisibility(View.GONE);

                ll_specialTravelEndStation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing to do: the layouts keep whatever visibility the last selection gave them.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Dispatches by view identity to the four pickers, the save handler or the delete
     * confirmation.
     */
    @Override
    public void onClick(View view)
    {
        if (view == et_startDate)
        {
            // DatePicker months are zero-based like Calendar.MONTH, so values pass straight
            // through in both directions. Calendar month 0 opens the picker on the first month,
            // and picking the first month writes 0 back.
            DatePickerDialog datePickerDialog = new DatePickerDialog(TravelRecordDetailActivity.this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day)
                {
                    startDatetime.set(Calendar.YEAR, year);
                    startDatetime.set(Calendar.MONTH, month);
                    startDatetime.set(Calendar.DATE, day);
                    et_startDate.setText(dateFormat.format(startDatetime.getTime()));
                }
            }, startDatetime.get(Calendar.YEAR), startDatetime.get(Calendar.MONTH), startDatetime.get(Calendar.DATE));
            datePickerDialog.show();
        }
        else if (view == et_startTime)
        {
            // The final true makes the picker 24-hour. Only hour and minute are set, so any
            // seconds already in the calendar are kept and sent on save.
            TimePickerDialog timePickerDialog = new TimePickerDialog(TravelRecordDetailActivity.this, new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute)
                {
                    startDatetime.set(Calendar.HOUR_OF_DAY, hour);
                    startDatetime.set(Calendar.MINUTE, minute);
                    et_startTime.setText(timeFormat.format(startDatetime.getTime()));
                }
            }, startDatetime.get(Calendar.HOUR_OF_DAY), startDatetime.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        }
        else if (view == et_endDate)
        {
            DatePickerDialog datePickerDialog = new DatePickerDialog(TravelRecordDetailActivity.this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day)
                {
                    endDatetime.set(Calendar.YEAR, year);
                    endDatetime.set(Calendar.MONTH, month);
                    endDatetime.set(Calendar.DATE, day);
                    et_endDate.setText(dateFormat.format(endDatetime.getTime()));
                }
            }, endDatetime.get(Calendar.YEAR), endDatetime.get(Calendar.MONTH), endDatetime.get(Calendar.DATE));
            datePickerDialog.show();
        }
        else if (view == et_endTime)
        {
            TimePickerDialog timePickerDialog = new TimePickerDialog(TravelRecordDetailActivity.this, new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute)
                {
                    endDatetime.set(Calendar.HOUR_OF_DAY, hour);
                    endDatetime.set(Calendar.MINUTE, minute);
                    et_endTime.setText(timeFormat.format(endDatetime.getTime()));
                }
            }, endDatetime.get(Calendar.HOUR_OF_DAY), endDatetime.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        }
        else if (view == btn_save)
        {
            // Compares full timestamps, dates included, so an equal end passes. Start 23:00 and
            // end 01:00 on the same date are rejected until the end date is moved to the next day.
            if (endDatetime.getTimeInMillis() < startDatetime.getTimeInMillis())
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("到達時間");
                alertDialogBuilder.setMessage("到達時間 " + getString(R.string.cannot_earlier_than) + " 開出時間");
                alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                return;
            }

            // The special-travel choices are filled once the plates have loaded; until then (or
            // when that request failed) save shows the error.
            if (choicesOfSpecialTravel.isEmpty())
            {
                showErrorDialog();
                return;
            }

            // The trimmed name is written back to the field before the empty test, so a name made
            // of spaces counts as empty and the trimmed text is what gets sent.
            if (choicesOfSpecialTravel.get(spinner_specialTravel.getSelectedItemPosition())[0].equals("TRUE") == true)
                et_specialTravelName.setText(et_specialTravelName.getEditableText().toString().trim());

            // The checks run one at a time, and only the first failing field's dialog appears. The
            // order is: name (special travel only), plate, start count, total count, elderly
            // count, disability count.
            if (choicesOfSpecialTravel.get(spinner_specialTravel.getSelectedItemPosition())[0].equals("TRUE") == true && et_specialTravelName.getEditableText().toString().equals("") == true)
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("服務名稱");
                alertDialogBuilder.setMessage(getString(R.string.please_input) + " 服務名稱");
                alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
            else if (et_licensePlate.getEditableText().toString().equals("") == true)
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("車牌");
                alertDialogBuilder.setMessage(getString(R.string.please_input) + " 車牌");
                alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
            else if (et_startPassenger.getEditableText().toString().equals("") == true)
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("總站上車人數");
                alertDialogBuilder.setMessage(getString(R.string.please_input) + " 總站上車人數");
                alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
            else
            {
                // "12" and " 12 " both give 12. "181", "-1", "1.5" and "abc" all end as a
                // NumberFormatException, thrown either by parseInt or by the range test, and the
                // single catch shows the 0 to 180 message and returns. Both ends of the range are
                // allowed.
                int startPassenger;
                try
                {
                    startPassenger = Integer.parseInt(et_startPassenger.getEditableText().toString().trim());
                    if (startPassenger < 0 || startPassenger > 180)
                        throw new NumberFormatException();
                }
                catch (NumberFormatException e)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("總站上車人數");
                    alertDialogBuilder.setMessage("總站上車人數 只可輸入介乎 0 至 180 之間的整數");
                    alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                    return;
                }

                // Each count is checked only against its own 0 to 180 range; no count is compared
                // with another.
                if (et_totalPassenger.getEditableText().toString().equals("") == true)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("連中途各站總人數");
                    alertDialogBuilder.setMessage(getString(R.string.please_input) + " 連中途各站總人數");
                    alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                }
                else
                {
                    int totalPassenger;
                    try
                    {
                        totalPassenger = Integer.parseInt(et_totalPassenger.getEditableText().toString().trim());
                        if (totalPassenger < 0 || totalPassenger > 180)
                            throw new NumberFormatException();
                    }
                    catch (NumberFormatException e)
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle("連中途各站總人數");
                        alertDialogBuilder.setMessage("連中途各站總人數 只可輸入介乎 0 至 180 之間的整數");
                        alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {

                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                        return;
                    }

                    // Elderly and disability counts are optional. A blank field is set to "0" on
                    // screen and then parses as 0. A field of only spaces is not blank by this
                    // test, so after trimming it fails the parse and shows the range message.
                    if (et_totalPassengerElderly.getEditableText().toString().equals("") == true)
                        et_totalPassengerElderly.setText("0");

                    int totalPassengerElderly;
                    try
                    {
                        totalPassengerElderly = Integer.parseInt(et_totalPassengerElderly.getEditableText().toString().trim());
                        if (totalPassengerElderly < 0 || totalPassengerElderly > 180)
                            throw new NumberFormatException();
                    }
                    catch (NumberFormatException e)
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle("連中途各站高龄總人數");
                        alertDialogBuilder.setMessage("連中途各站高龄總人數 只可輸入介乎 0 至 180 之間的整數");
                        alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {

                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                        return;
                    }

                    if (et_totalPassengerDisability.getEditableText().toString().equals("") == true)
                        et_totalPassengerDisability.setText("0");

                    int totalPassengerDisability;
                    try
                    {
                        totalPassengerDisability = Integer.parseInt(et_totalPassengerDisability.getEditableText().toString().trim());
                        if (totalPassengerDisability < 0 || totalPassengerDisability > 180)
                            throw new NumberFormatException();
                    }
                    catch (NumberFormatException e)
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle("連中途各站傷残總人數");
                        alertDialogBuilder.setMessage("連中途各站傷残總人數 只可輸入介乎 0 至 180 之間的整數");
                        alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {

                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                        return;
                    }

                    // Shown before the body is built, so the catch below has to dismiss it as
                    // well.
                    loadingDialog.show();

                    try
                    {
                        JSONObject JSON = new JSONObject();
                        // Only an existing record's request carries "id"; a new record's request
                        // has none.
                        if (id > -1)
                        {
                            JSON.put("id", id);
                        }
                        JSON.put("licensePlate", et_licensePlate.getEditableText().toString());
                        // Sends either the special-travel name and both station ids, or the
                        // routeId, never both, each looked up by spinner position. A spinner with
                        // nothing selected reports position -1, and get(-1) throws an
                        // IndexOutOfBoundsException, which the catch below handles.
                        if (choicesOfSpecialTravel.get(spinner_specialTravel.getSelectedItemPosition())[0].equals("TRUE"))   // is special travel
                        {
                            JSON.put("specialTravelName", et_specialTravelName.getEditableText().toString());
                            JSON.put("specialTravelStartStationId", specialTravelStartStations.get(spinner_specialTravelStartStation.getSelectedItemPosition()).getId());
                            JSON.put("specialTravelEndStationId", specialTravelEndStations.get(spinner_specialTravelEndStation.getSelectedItemPosition()).getId());
                        }
                        else
                            JSON.put("routeId", routes.get(spinner_route.getSelectedItemPosition()).getId());
                        // Formats the calendars, seconds included, into the same pattern
                        // loadRecord parses.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        JSON.put("startTime", simpleDateFormat.format(startDatetime.getTime()));
                        JSON.put("endTime", simpleDateFormat.format(endDatetime.getTime()));
                        JSON.put("startPassenger", startPassenger);
                        JSON.put("totalPassenger", totalPassenger);
                        JSON.put("totalPassengerElderly", totalPassengerElderly);
                        JSON.put("totalPassengerDisability", totalPassengerDisability);
                        JSON.put("remark", et_remark.getEditableText().toString());
                        // The callback dismisses the wait dialog before branching. An "error" of 0
                        // finishes the screen. An "error" of -1 shows the server's "errorMessage"
                        // rendered as HTML. Any other value shows the generic error. A bad
                        // response or a missing key also dismisses the dialog, shows the generic
                        // error and returns false.
                        HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/travelRecord.php?action=save", JSON, true, new Handler(new Handler.Callback()
                        {
                            @Override
                            public boolean handleMessage(Message message)
                            {
                                try
                                {
                                    Bundle resultData = message.getData();
                                    String data = resultData.getString("data");

                                    JSONObject JSON = new JSONObject(data);
                                    int error = JSON.getInt("error");

                                    loadingDialog.dismiss();

                                    if (error == 0)
                                        finish();
                                    else if (error == -1)
                                    {
                                        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(TravelRecordDetailActivity.this);
                                        errorDialogBuilder.setTitle(R.string.error);
                                        String errorMessage = JSON.getString("errorMessage");
                                        errorDialogBuilder.setMessage(Html.fromHtml(errorMessage));
                                        errorDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {

                                            }
                                        });
                                        AlertDialog errorDialog = errorDialogBuilder.create();
                                        errorDialog.setCanceledOnTouchOutside(true);
                                        errorDialog.show();
                                    }
                                    else if (error == -1)
                                    {
                                        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(TravelRecordDetailActivity.this);
                                        errorDialogBuilder.setTitle(R.string.error);
                                        String errorMessage = JSON.getString("errorMessage");
                                        errorDialogBuilder.setMessage(Html.fromHtml(errorMessage));
                                        errorDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {

                                            }
                                        });
                                        AlertDialog errorDialog = errorDialogBuilder.create();
                                        errorDialog.setCanceledOnTouchOutside(true);
                                        errorDialog.show();
                                    }
                                    else
                                        showErrorDialog();
                                }
                                catch (Exception e)
                                {
                                    loadingDialog.dismiss();
                                    showErrorDialog();
                                    e.printStackTrace();
                                    return false;
                                }
                                return true;
                            }
                        }));
                        httpTask.execute();
                    }
                    catch (JSONException | IndexOutOfBoundsException e)
                    {
                        loadingDialog.dismiss();
                        showErrorDialog();
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (view == btn_delete)
        {
            // Asks for confirmation first. Only the yes button sends the request; the no button or
            // a tap outside just closes the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.travel_record);
            alertDialogBuilder.setMessage(getString(R.string.confirm_to_delete));
            alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // The body holds only the id. The response is handled like a save: 0 finishes,
                    // -1 shows the server's HTML message, and anything else or any exception shows
                    // the generic error.
                    loadingDialog.show();

                    try
                    {
                        JSONObject JSON = new JSONObject();
                        JSON.put("id", id);
                        HttpTask httpTask = new HttpTask(TravelRecordDetailActivity.this, "https://staff-api.example:8443/api/staff/travelRecord.php?action=delete", JSON, true, new Handler(new Handler.Callback()
                        {
                            @Override
                            public boolean handleMessage(Message message)
                            {
                                try
                                {
                                    Bundle resultData = message.getData();
                                    String data = resultData.getString("data");

                                    JSONObject JSON = new JSONObject(data);
                                    int error = JSON.getInt("error");

                                    loadingDialog.dismiss();

                                    if (error == 0)
                                        finish();
                                    else if (error == -1)
                                    {
                                        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(TravelRecordDetailActivity.this);
                                        errorDialogBuilder.setTitle(R.string.error);
                                        String errorMessage = JSON.getString("errorMessage");
                                        errorDialogBuilder.setMessage(Html.fromHtml(errorMessage));
                                        errorDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {

                                            }
                                        });
                                        AlertDialog errorDialog = errorDialogBuilder.create();
                                        errorDialog.setCanceledOnTouchOutside(true);
                                        errorDialog.show();
                                    }
                                    else
                                        showErrorDialog();
                                }
                                catch (Exception e)
                                {
                                    loadingDialog.dismiss();
                                    showErrorDialog();
                                    e.printStackTrace();
                                    return false;
                                }
                                return true;
                            }
                        }));
                        httpTask.execute();
                    }
                    catch (JSONException e)
                    {
                        loadingDialog.dismiss();
                        showErrorDialog();
                        e.printStackTrace();
                    }
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    }

    /**
     * Shared error dialog for every failed request and for an early save. It restores or retries
     * nothing. Within this class only onCreate starts the loading chain, so lists left empty by a
     * failure stay empty while the screen is open.
     */
    private void showErrorDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.error);
        alertDialogBuilder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        alertDialogBuilder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Suggestion adapter over the plate rows. It keeps a full copy of the rows for filtering,
     * while its own items shrink and grow with each filter result.
     */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>>
    {
        /**
         * Platform one-line dropdown layout; getView fills its android.R.id.text1 TextView.
         */
        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;

        private Context context;
        private ArrayList<HashMap<String, String>> list;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list)
        {
            super(context, resourceId, list);
            this.context = context;
            // A shallow clone: the rows are shared, the list is separate. publishResults calls
            // clear() and addAll() on the adapter's own items, so filtering from this copy means
            // earlier narrowing never loses rows. For example, typing "A" may narrow the items to
            // two rows, and erasing back to "" matches every row in this copy again.
            this.list = (ArrayList<HashMap<String, String>>) list.clone();
        }

        @Override
        public Filter getFilter()
        {
            // Creates a new filter each time. The filter holds no state of its own and reads the
            // list above.
            return new CustomFilter();
        }

        /**
         * Inflates a new row on every call without reusing convertView, and shows the row's
         * "label" value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = layoutInflater.inflate(resourceId, parent, false);
            TextView label = rowView.findViewById(android.R.id.text1);
            HashMap<String, String> entry = getItem(position);
            label.setText(entry.get("label"));
            return rowView;
        }

        class CustomFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Upper-cases both the keyword and the typed text, then tests substring
                // containment. "b1" matches "AB12" and "B1", and "" matches every row. A null
                // constraint returns empty results with a count of 0.
                FilterResults results;
                if (constraint != null)
                {
                    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
                    for (int i=0; i<list.size(); ++i)
                    {
                        String keyword = list.get(i).get("keyword");
                        if (keyword.toUpperCase().contains(constraint.toString().toUpperCase()))
                            filteredList.add(list.get(i));
                    }
                    results = new FilterResults();
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                else
                    results = new FilterResults();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Only non-empty results replace the items. With zero matches, or a null
                // constraint, the previous items stay in the adapter and only
                // notifyDataSetInvalidated is called.
                if (results.count > 0)
                {
                    clear();
                    addAll((ArrayList<HashMap<String, String>>)results.values);
                    notifyDataSetChanged();
                }
                else
                    notifyDataSetInvalidated();
            }
        }
    }
}
