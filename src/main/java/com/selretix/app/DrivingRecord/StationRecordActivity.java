/*
 * Shows one day's timetable for one station and route, pairing each scheduled departure or extra
 * run with the record logged for it. It can show one list, or two lists side by side for two
 * routes in two-column mode. On creation it fetches the station list, then that station's routes,
 * then the records, and each step starts from the previous response callback so that it sends the
 * ids just resolved. The station, route and date buttons re-run the later part of that chain, and
 * tapping a row or a create menu item opens the detail screen with the current station, route and
 * date. Layout mode and automatic scrolling are stored in private preferences, and changing the
 * layout restarts the activity.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own button clicks and row taps: onClick tells buttons apart by
 * comparing the view fields by identity, and onItemClick compares parent with listView to tell the
 * columns apart.
 */
public class StationRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled by the station-list response and read by the station dialog; until that response
     * arrives it is empty, so the dialog offers no items.
     */
    private ArrayList<Station> stations;
    /**
     * Filled by the route response for the current station and shared by both route dialogs, so
     * both columns choose from the same station's routes.
     */
    private ArrayList<Route> routes;
    private Button btn_station;
    private Button btn_route;
    /**
     * Looked up only in two-column mode and null otherwise; the same holds for listView2.
     */
    private Button btn_route2;
    private Button btn_date;
    private Button btn_date_previous;
    private Button btn_date_next;
    private ListView listView;
    private ListView listView2;
    /**
     * The day whose records are requested; every request and extra formats only its date part, as
     * yyyy-MM-dd.
     */
    private Calendar filter_date;
    /**
     * Start from the intent extras, or -1 when absent; a -1 matches no listed id, so the response
     * callbacks replace it with the first listed id.
     */
    private int routeId;
    private int routeId2;
    private int stationId;
    /**
     * Loaded from preferences and toggled from the menu; read in the record callbacks each time a
     * list is rebuilt.
     */
    private boolean automaticScroll;
    /**
     * Read once in onCreate to pick the layout; the menu toggle writes the preference and restarts
     * the activity instead of changing this field in place.
     */
    private boolean twoColumnMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read preference setting
        SharedPreferences sharedPrefs = getSharedPreferences("StationRecordActivity", Context.MODE_PRIVATE);
        // Defaults to false, which gives the single-list layout.
        twoColumnMode = sharedPrefs.getBoolean("twoColumnMode", false);

        // The layout must be set before any findViewById call; only in this mode does the code
        // look up btn_route2 and listView2.
        if(twoColumnMode){
            setContentView(R.layout.activity_station_record_2);
        }else{
            setContentView(R.layout.activity_station_record);
        }

        // read preference setting
        sharedPrefs = getSharedPreferences("StationRecordActivity", Context.MODE_PRIVATE);
        // Defaults to true, so lists scroll to the current time unless the user has turned it off.
        automaticScroll = sharedPrefs.getBoolean("automaticScroll", true);

        stationId = getIntent().getIntExtra("stationId", -1);
        routeId = getIntent().getIntExtra("routeId", -1);
        routeId2 = getIntent().getIntExtra("routeId2", -1);

        btn_station = findViewById(R.id.btn_station);
        btn_station.setOnClickListener(this);
        btn_route = findViewById(R.id.btn_route);
        btn_route.setOnClickListener(this);
        if(twoColumnMode){
            btn_route2 = findViewById(R.id.btn_route2);
            btn_route2.setOnClickListener(this);
        }
        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        if(twoColumnMode) {
            listView2 = findViewById(R.id.listView2);
            listView2.setOnItemClickListener(this);
        }

        stations = new ArrayList<>();
        routes = new ArrayList<>();

        // Starts the load chain; its results arrive through callbacks after onCreate has returned,
        // so the buttons show their labels only once the responses arrive.
        loadChoicesOfStation();

        // filter_date starts at the current date and time of day, or at the "date" extra's day
        // (the mode toggle passes the day shown), and only its date part is ever formatted.
        filter_date = Calendar.getInstance();
        // A date extra that fails to parse is only logged, and filter_date stays on the current
        // day. Calendar.MONTH is copied between two Calendars, so its zero-based month needs no
        // adjustment.
        if(getIntent().hasExtra("date")){
            try {
                Calendar c = Calendar.getInstance();
                c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date")));
                filter_date.set(Calendar.YEAR, c.get(Calendar.YEAR));
                filter_date.set(Calendar.MONTH, c.get(Calendar.MONTH));
                filter_date.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        // The display pattern for the date button; the same pattern is applied again each time
        // filter_date changes.
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(df.format(filter_date.getTime()));

        // The adapters start with empty lists that the record loaders later clear and refill in
        // place, so these list objects must stay the ones the adapters hold.
        ArrayList<Object[]> list = new ArrayList<>();

        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        if(twoColumnMode) {
            ArrayList<Object[]> list2 = new ArrayList<>();
            CustomListAdapter adapter2 = new CustomListAdapter(this, list2);
            listView2.setAdapter(adapter2);
        }
    }

    /**
     * Requests the station list, sets stationId and its button label from it, then continues the
     * chain by loading routes. Any bad or incomplete response lands in the catch block and returns
     * false, and the chain stops there, so routes and records are not fetched.
     */
    public void loadChoicesOfStation(){
        HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/station.php?action=list", new JSONObject(), true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                JSONObject jsonObject = null;
                try {
                    // The response body arrives as the "data" string of the message bundle and is
                    // parsed as JSON here.
                    jsonObject = new JSONObject(msg.getData().getString("data"));

                    // Clearing first makes a repeated call replace the list instead of appending
                    // to it.
                    stations.clear();

                    JSONArray jsonArray = jsonObject.getJSONArray("stations");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject o = jsonArray.getJSONObject(index);
                        stations.add(new Station(o.getInt("stationId"), o.getString("stationName")));
                    }

                    // The index is declared outside the loop, so afterwards it shows whether a
                    // match was found: it equals the list size when none was.
                    int index = 0;
                    for (; index < stations.size(); index++) {
                        if (stationId == stations.get(index).getId()) {
                            btn_station.setText(stations.get(index).getStationName());
                            break;
                        }
                    }

                    // fall back to the first station when the requested one is not listed
                    if(index >= stations.size() && stations.size() > 0) {
                        stationId = stations.get(0).getId();
                        btn_station.setText(stations.get(0).getStationName());
                    }

                    // This must run after stationId is settled, because the route request sends
                    // it.
                    loadChoicesOfRoute();

                    return true;
                }catch(Exception e){
                    e.printStackTrace();
                }

                return false;
            }
        }));
        httpTask.execute();
    }

    /**
     * Requests the routes of stationId, resolves routeId (and routeId2 in two-column mode) against
     * them, then reloads the record lists. It is called from the station callback and from the
     * station dialog. After a station change a route id is kept if the new station also lists it;
     * otherwise the id falls back to the first route.
     */
    public void loadChoicesOfRoute(){
        try {
            JSONObject jsonObject = new JSONObject();
            // Only put can throw a JSONException before the request starts, and the outer catch
            // logs it, so in that case no request is sent.
            jsonObject.put("stationId", stationId);

            HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/station.php?action=getRoutes", jsonObject, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.getData().getString("data"));

                        routes.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("routes");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject o = jsonArray.getJSONObject(index);
                            routes.add(new Route(o.getInt("routeId"), o.getString("routeNo"), o.getString("routeName")));
                        }

                        int index = 0;
                        for (; index < routes.size(); index++) {
                            if (routeId == routes.get(index).getId()) {
                                btn_route.setText(routes.get(index).getRouteNo() + " " + routes.get(index).getRouteName());
                                break;
                            }
                        }

                        // fall back to the first route when the requested one is not listed
                        if(index >= routes.size() && routes.size() > 0) {
                            routeId = routes.get(0).getId();
                            btn_route.setText(routes.get(0).getRouteNo() + " " + routes.get(0).getRouteName());
                        }

                        // The second column is resolved on its own against the same route list.
                        // Both columns may end on the same route, for example when both ids were
                        // -1 and both fall back to the first route.
                        if(twoColumnMode) {
                            for (index = 0; index < routes.size(); index++) {
                                if (routeId2 == routes.get(index).getId()) {
                                    btn_route2.setText(routes.get(index).getRouteNo() + " " + routes.get(index).getRouteName());
                                    break;
                                }
                            }

                            if(index >= routes.size() && routes.size() > 0) {
                                routeId2 = routes.get(0).getId();
                                btn_route2.setText(routes.get(0).getRouteNo() + " " + routes.get(0).getRouteName());
                            }
                        }

                        // Records load only after the route ids are final, since each record
                        // request sends its route id.
                        loadRecords();
                        if(twoColumnMode) {
                            loadRecords2();
                        }

                        return true;
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    return false;
                }
            }));
            httpTask.execute();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Checked on every resume, including on return from the detail screen. The record reload
        // after it makes a record saved there show up.
        lastLoginCheck();

        loadRecords();
        if(twoColumnMode) {
            loadRecords2();
        }
    }

    /**
     * Sends the user back to login once 12 hours have passed since the stored login time. A
     * missing lastLogin reads as 0, so the difference equals the current epoch time, far above the
     * limit, and login is forced. For example, a login 13 hours ago gives 46800000, which is at
     * least 43200000, so the user is redirected. The task flags clear the back stack, so Back
     * cannot return to this screen.
     */
    private void lastLoginCheck() {
        SharedPreferences sharedPrefs = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
        long sinceLastLogin = System.currentTimeMillis() - sharedPrefs.getLong("lastLogin", 0);
        if(sinceLastLogin >= 43200000 /* 12 hours (milliseconds) */) {
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Requests the timetable for stationId, routeId and the day of filter_date, then rebuilds the
     * first column. Each response entry becomes Object[]{standard departure id or -1, its time or
     * null, its station record or null}. The adapter and onItemClick read rows by these indexes.
     */
    public void loadRecords(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stationId", stationId);
            jsonObject.put("routeId", routeId);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            jsonObject.put("date", sdf.format(filter_date.getTime()));

            HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/timeTable.php?action=list", jsonObject, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.getData().getString("data"));

                        // The list is taken from the adapter, not from a field, so the list the
                        // adapter actually displays is the one cleared and refilled before
                        // notifyDataSetChanged.
                        ArrayList<Object[]> list = ((CustomListAdapter)listView.getAdapter()).list;

                        list.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("timeTable");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject o = jsonArray.getJSONObject(index);

                            // The -1 and the nulls mark a missing part: an extra run with no
                            // schedule leaves [1] null, and a schedule with nothing recorded yet
                            // leaves [2] null.
                            int standardDepartureId = -1;
                            Calendar standardDeparture = null;
                            StationRecord stationRecord = null;

                            // Server times are parsed with the full date-time pattern. A
                            // ParseException jumps to the catch block below, which ends the loop
                            // and keeps the rows added so far.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            if(!o.isNull("standardDeparture")) {
                                standardDepartureId = o.getJSONObject("standardDeparture").getInt("id");
                                standardDeparture = Calendar.getInstance();
                                standardDeparture.setTime(sdf.parse(o.getJSONObject("standardDeparture").getString("time")));
                            }

                            if(!o.isNull("stationRecord")) {
                                JSONObject jsonObjectStationRecord = o.getJSONObject("stationRecord");

                                Calendar datetime = Calendar.getInstance();
                                datetime.setTime(sdf.parse(jsonObjectStationRecord.getString("time")));
                                Station station = new Station(jsonObjectStationRecord.getJSONObject("station").getInt("stationId"), jsonObjectStationRecord.getJSONObject("station").getString("stationName"));
                                // The station and regulator objects are read without a null check,
                                // while driver, bus and reason may each be JSON null.
                                Staff regulator = new Staff(jsonObjectStationRecord.getJSONObject("regulator").getString("staffNo"), jsonObjectStationRecord.getJSONObject("regulator").getString("name"));
                                Staff driver = null;
                                if(!jsonObjectStationRecord.isNull("driver")) {
                                    driver = new Staff(jsonObjectStationRecord.getJSONObject("driver").getString("staffNo"), jsonObjectStationRecord.getJSONObject("driver").getString("name"));

                                    // The trained sub-object and each of its two keys are
                                    // optional; for any key that is absent the matching setter is
                                    // simply not called.
                                    if(jsonObjectStationRecord.getJSONObject("driver").has("trained")){
                                        if(jsonObjectStationRecord.getJSONObject("driver").getJSONObject("trained").has("routes")){
                                            driver.setTrainedRoutes(jsonObjectStationRecord.getJSONObject("driver").getJSONObject("trained").getString("routes"));
                                        }
                                        if(jsonObjectStationRecord.getJSONObject("driver").getJSONObject("trained").has("vehicleModels")){
                                            driver.setTrainedVehicleModels(jsonObjectStationRecord.getJSONObject("driver").getJSONObject("trained").getString("vehicleModels"));
                                        }
                                    }
                                }
                                Bus bus = null;
                                if(!jsonObjectStationRecord.isNull("bus")) {
                                    bus = new Bus(jsonObjectStationRecord.getJSONObject("bus").getString("licensePlate"));
                                }
                                String missedScheduleReason = null;
                                if(!jsonObjectStationRecord.isNull("missedScheduleReason")) {
                                    missedScheduleReason = jsonObjectStationRecord.getString("missedScheduleReason");
                                }
                                // getInt and getString throw when id, noOfPassenger or remark is
                                // missing, which ends the loop the same way as a parse failure.
                                stationRecord = new StationRecord(jsonObjectStationRecord.getInt("id"), station, regulator, driver, bus, datetime, jsonObjectStationRecord.getInt("noOfPassenger"), missedScheduleReason, jsonObjectStationRecord.getString("remark"));
                            }

                            list.add(new Object[]{standardDepartureId, standardDeparture, stationRecord});
                        }

                        ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();

                        if(automaticScroll) {
                            DateFormat sdf2 = new SimpleDateFormat("HH:mm");
                            // The current clock time, such as "08:45", to compare against each
                            // row.
                            String nowTime = sdf2.format(Calendar.getInstance().getTime());

                            // scroll to the entry just before the first one later than now
                            int position = list.size() - 1;
                            for (int index = 0; index < list.size(); index++) {
                                // Zero-padded 24-hour "HH:mm" strings sort in time order, so
                                // String.compareTo works. Only the time of day is compared, so on
                                // another filter date the list still scrolls by today's clock. A
                                // row matches on either its scheduled time or its recorded time.
                                if ((list.get(index)[1] != null && sdf2.format(((Calendar) list.get(index)[1]).getTime()).compareTo(nowTime) > 0)
                                        || (list.get(index)[2] != null && sdf2.format(((StationRecord) list.get(index)[2]).getDatetime().getTime()).compareTo(nowTime) > 0)) {
                                    position = index - 1;
                                    break;
                                }
                            }
                            // A match at the first row gives -1, and so does an empty list; both
                            // are clamped to 0.
                            if (position < 0) {
                                position = 0;
                            }
                            listView.setSelection(position);
                        }

                        return true;
                    }catch(Exception e){
                        ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();
                        e.printStackTrace();
                    }

                    return false;
                }
            }));
            httpTask.execute();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as loadRecords but sends routeId2 and fills listView2. It is called only
     * when twoColumnMode is set, since listView2 is null otherwise.
     */
    public void loadRecords2(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stationId", stationId);
            jsonObject.put("routeId", routeId2);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            jsonObject.put("date", sdf.format(filter_date.getTime()));

            HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/timeTable.php?action=list", jsonObject, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.getData().getString("data"));

                        ArrayList<Object[]> list = ((CustomListAdapter)listView2.getAdapter()).list;

                        list.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("timeTable");
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject o = jsonArray.getJSONObject(index);

                            int standardDepartureId = -1;
                            Calendar standardDeparture = null;
                            StationRecord stationRecord = null;

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            if(!o.isNull("standardDeparture")) {
                                standardDepartureId = o.getJSONObject("standardDeparture").getInt("id");
                                standardDeparture = Calendar.getInstance();
                                standardDeparture.setTime(sdf.parse(o.getJSONObject("standardDeparture").getString("time")));
                            }

                            if(!o.isNull("stationRecord")) {
                                JSONObject jsonObjectStationRecord = o.getJSONObject("stationRecord");

                                Calendar datetime = Calendar.getInstance();
                                datetime.setTime(sdf.parse(jsonObjectStationRecord.getString("time")));
                                Station station = new Station(jsonObjectStationRecord.getJSONObject("station").getInt("stationId"), jsonObjectStationRecord.getJSONObject("station").getString("stationName"));
                                Staff regulator = new Staff(jsonObjectStationRecord.getJSONObject("regulator").getString("staffNo"), jsonObjectStationRecord.getJSONObject("regulator").getString("name"));
                                Staff driver = null;
                                if(!jsonObjectStationRecord.isNull("driver")) {
                                    driver = new Staff(jsonObjectStationRecord.getJSONObject("driver").getString("staffNo"), jsonObjectStationRecord.getJSONObject("driver").getString("name"));
                                    if(jsonObjectStationRecord.getJSONObject("driver").has("trained")){
                                        if(jsonObjectStationRecord.getJSONObject("driver").getJSONObject("trained").has("routes")){
                                            driver.setTrainedRoutes(jsonObjectStationRecord.getJSONObject("driver").getJSONObject("trained").getString("routes"));
                                        }
                                        if(jsonObjectStationRecord.getJSONObject("driver").getJSONObject("trained").has("vehicleModels")){
                                            driver.setTrainedVehicleModels(jsonObjectStationRecord.getJSONObject("driver").getJSONObject("trained").getString("vehicleModels"));
                                        }
                                    }
                                }
                                Bus bus = null;
                                if(!jsonObjectStationRecord.isNull("bus")) {
                                    bus = new Bus(jsonObjectStationRecord.getJSONObject("bus").getString("licensePlate"));
                                }
                                String missedScheduleReason = null;
                                if(!jsonObjectStationRecord.isNull("missedScheduleReason")) {
                                    missedScheduleReason = jsonObjectStationRecord.getString("missedScheduleReason");
                                }
                                stationRecord = new StationRecord(jsonObjectStationRecord.getInt("id"), station, regulator, driver, bus, datetime, jsonObjectStationRecord.getInt("noOfPassenger"), missedScheduleReason, jsonObjectStationRecord.getString("remark"));
                            }

                            list.add(new Object[]{standardDepartureId, standardDeparture, stationRecord});
                        }

                        ((CustomListAdapter)listView2.getAdapter()).notifyDataSetChanged();

                        if(automaticScroll) {
                            DateFormat sdf2 = new SimpleDateFormat("HH:mm");
                            String nowTime = sdf2.format(Calendar.getInstance().getTime());

                            // scroll to the entry just before the first one later than now
                            int position = list.size() - 1;
                            for (int index = 0; index < list.size(); index++) {
                                if ((list.get(index)[1] != null && sdf2.format(((Calendar) list.get(index)[1]).getTime()).compareTo(nowTime) > 0)
                                        || (list.get(index)[2] != null && sdf2.format(((StationRecord) list.get(index)[2]).getDatetime().getTime()).compareTo(nowTime) > 0)) {
                                    position = index - 1;
                                    break;
                                }
                            }
                            if (position < 0) {
                                position = 0;
                            }
                            listView2.setSelection(position);
                        }

                        return true;
                    }catch(Exception e){
                        ((CustomListAdapter)listView2.getAdapter()).notifyDataSetChanged();
                        e.printStackTrace();
                    }

                    return false;
                }
            }));
            httpTask.execute();
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on which button was tapped; each dialog writes the chosen id and label, then
     * reloads only the part of the chain that depends on it.
     */
    public void onClick(View v) {
        if(v == btn_station) {
            // The dialog items follow the order of stations, so the tapped index which selects the
            // station directly.
            String[] dialog_data = new String[stations.size()];
            for (int index = 0; index < stations.size(); index++) {
                dialog_data[index] = stations.get(index).getStationName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("站頭");
            builder.setItems(dialog_data, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    stationId = stations.get(which).getId();
                    btn_station.setText(stations.get(which).getStationName());

                    // A new station reloads its routes, which resolves both route ids again and
                    // reloads every visible column.
                    loadChoicesOfRoute();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }else if(v == btn_route){
            String[] dialog_data = new String[routes.size()];
            for(int index = 0 ; index < routes.size() ; index++){
                dialog_data[index] = routes.get(index).getRouteNo() + " " + routes.get(index).getRouteName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("路線");
            builder.setItems(dialog_data, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    routeId = routes.get(which).getId();
                    btn_route.setText(routes.get(which).getRouteNo() + " " + routes.get(which).getRouteName());

                    // Only the first column reloads, because station and date are unchanged.
                    loadRecords();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }else if(v == btn_route2){
            String[] dialog_data = new String[routes.size()];
            for(int index = 0 ; index < routes.size() ; index++){
                dialog_data[index] = routes.get(index).getRouteNo() + " " + routes.get(index).getRouteName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("路線");
            builder.setItems(dialog_data, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    routeId2 = routes.get(which).getId();
                    btn_route2.setText(routes.get(which).getRouteNo() + " " + routes.get(which).getRouteName());

                    // The dialog's callback checks twoColumnMode again before loading the second
                    // list.
                    if(twoColumnMode) {
                        loadRecords2();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }else if(v == btn_date){
            // DatePicker months are zero-based like Calendar.MONTH, so they pass through unchanged
            // in both directions, and the time of day in filter_date is kept.
            DatePickerDialog date_picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    filter_date.set(Calendar.YEAR, year);
                    filter_date.set(Calendar.MONTH, monthOfYear);
                    filter_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
                    btn_date.setText(df.format(filter_date.getTime()));

                    loadRecords();
                    if(twoColumnMode) {
                        loadRecords2();
                    }
                }
            }, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH), filter_date.get(Calendar.DAY_OF_MONTH));

            date_picker.show();
        }else if(v == btn_date_previous){
            // Calendar.add rolls over month and year boundaries, so going back from the first day
            // of a month lands on the last day of the previous month.
            filter_date.add(Calendar.DAY_OF_MONTH, -1);

            DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(df.format(filter_date.getTime()));

            loadRecords();
            if(twoColumnMode) {
                loadRecords2();
            }
        }else if(v == btn_date_next){
            filter_date.add(Calendar.DAY_OF_MONTH, 1);

            DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(df.format(filter_date.getTime()));

            loadRecords();
            if(twoColumnMode) {
                loadRecords2();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_record, menu);

        MenuItem create_item = menu.findItem(R.id.action_create);
        MenuItem create_item_left = menu.findItem(R.id.action_create_left);
        MenuItem create_item_right = menu.findItem(R.id.action_create_right);

        MenuItem twoColumnModeItem = menu.findItem(R.id.action_two_column_mode);
        if(twoColumnMode){
            create_item.setVisible(false);
            create_item_left.setVisible(true);
            create_item_right.setVisible(true);
            twoColumnModeItem.setChecked(true);
        }else{
            create_item.setVisible(true);
            create_item_left.setVisible(false);
            create_item_right.setVisible(false);
            twoColumnModeItem.setChecked(false);
        }

        MenuItem automaticScrollItem = menu.findItem(R.id.action_automatic_scroll);
        if(automaticScroll){
            automaticScrollItem.setChecked(true);
        }else{
            automaticScrollItem.setChecked(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_two_column_mode){
            SharedPreferences sharedPreferences = getSharedPreferences("StationRecordActivity", MODE_PRIVATE);
            SharedPreferences.Editor editor =  sharedPreferences.edit();
            if(twoColumnMode){
                editor.putBoolean("twoColumnMode", false);
            }else {
                editor.putBoolean("twoColumnMode", true);
            }
            // commit writes the preference at once, so the onCreate of the new instance reads the
            // toggled value.
            editor.commit();

            // routeId2 is not put in this intent, so a new two-column instance starts it at -1 and
            // falls back to the first route.
            Intent intent = new Intent(this, StationRecordActivity.class);
            intent.putExtra("routeId", routeId);
            intent.putExtra("stationId", stationId);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            intent.putExtra("date",  sdf.format(filter_date.getTime()));
            startActivity(intent);
            // Finishing removes the old instance, leaving only the restarted activity in the back
            // stack.
            finish();

            return true;
        }else if(id == R.id.action_automatic_scroll){
            automaticScroll = !automaticScroll;

            SharedPreferences sharedPreferences = getSharedPreferences("StationRecordActivity", MODE_PRIVATE);
            SharedPreferences.Editor editor =  sharedPreferences.edit();
            editor.putBoolean("automaticScroll", automaticScroll);
            editor.commit();

            // Only the check mark and the flag change here. The list already shown is not scrolled
            // again; the new flag takes effect at the next record load.
            item.setChecked(automaticScroll);

            return true;
        }else if(id == R.id.action_create || id == R.id.action_create_left){
            Intent intent = new Intent(this, StationRecordDetailActivity.class);
            intent.putExtra("routeId", routeId);
            intent.putExtra("stationId", stationId);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            intent.putExtra("date",  sdf.format(filter_date.getTime()));
            startActivity(intent);

            return true;
        }else if(id == R.id.action_create_right){
            Intent intent = new Intent(this, StationRecordDetailActivity.class);
            intent.putExtra("routeId", routeId2);
            intent.putExtra("stationId", stationId);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            intent.putExtra("date",  sdf.format(filter_date.getTime()));
            startActivity(intent);

            return true;
        }else if(id == R.id.action_passenger_statistics){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("stationId", stationId);
                jsonObject.put("routeId", routeId);
                // The second route is sent only in two-column mode, so the statistics cover
                // whichever routes are on screen.
                if(twoColumnMode){
                    jsonObject.put("routeId2", routeId2);
                }
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                jsonObject.put("date", sdf.format(filter_date.getTime()));

                HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/stationRecord.php?action=getPassengerStatistics", jsonObject, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            // This response is used as HTML text rather than JSON and is rendered
                            // by Html.fromHtml in the dialog.
                            String htmlText = msg.getData().getString("data");

                            AlertDialog.Builder builder = new AlertDialog.Builder(StationRecordActivity.this);
                            builder.setTitle(R.string.passenger_statistics);
                            builder.setMessage(Html.fromHtml(htmlText));
                            builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();

                            return true;
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        return false;
                    }
                }));
                httpTask.execute();
            }catch(JSONException e){
                e.printStackTrace();
            }

            // Returns true even when building the request failed and nothing was sent.
            return true;
        }else if(id == R.id.action_station_extra_record){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Intent intent = new Intent(this, StationExtraRecordActivity.class);
            intent.putExtra("stationId", stationId);
            intent.putExtra("date", sdf.format(filter_date.getTime()));
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Element [0] is a boxed Integer and is unboxed here; it is -1 for an extra run with no
        // standard departure.
        int standardDepartureId = (int)((Object[])parent.getItemAtPosition(position))[0];
        StationRecord stationRecord = (StationRecord)((Object[])parent.getItemAtPosition(position))[2];

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The leading space makes the date extra followed by the time extra read as yyyy-MM-dd
        // HH:mm:ss.
        SimpleDateFormat sdf2 = new SimpleDateFormat(" HH:mm:ss");
        // A logged record opens with its stationRecordId and its own recorded date and time.
        // Otherwise the detail screen gets the scheduled time, and no record id is sent.
        if(stationRecord != null) {
            Intent intent = new Intent(this, StationRecordDetailActivity.class);
            // The tapped column decides which route id goes with the row.
            if(parent == listView){
                intent.putExtra("routeId", routeId);
            }else{
                intent.putExtra("routeId", routeId2);
            }
            intent.putExtra("stationId", stationId);
            intent.putExtra("standardDepartureId", standardDepartureId);
            intent.putExtra("stationRecordId", stationRecord.getId());
            intent.putExtra("date", sdf.format(stationRecord.getDatetime().getTime()));
            intent.putExtra("time", sdf2.format(stationRecord.getDatetime().getTime()));
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, StationRecordDetailActivity.class);
            if(parent == listView){
                intent.putExtra("routeId", routeId);
            }else{
                intent.putExtra("routeId", routeId2);
            }
            intent.putExtra("stationId", stationId);
            intent.putExtra("standardDepartureId", standardDepartureId);
            // For a row without a record, the scheduled departure time supplies both the date and
            // the time.
            intent.putExtra("date", sdf.format(((Calendar)((Object[])parent.getItemAtPosition(position))[1]).getTime()));
            intent.putExtra("time", sdf2.format(((Calendar)((Object[])parent.getItemAtPosition(position))[1]).getTime()));
            startActivity(intent);
        }
    }

    /**
     * Renders the rows built by the record loaders; its list is the same object those loaders
     * clear and refill, so they must call notifyDataSetChanged after changing it.
     */
    private class CustomListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Object[]> list;

        public CustomListAdapter(Context context, ArrayList<Object[]> list){
            this.context = context;
            this.list = list;
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return this.list.get(position);
        }

        public long getItemId(int position) {
            // Always 0; onItemClick uses the position and the row contents, never this id.
            return 0;
        }

        /**
         * Builds one row from the Object[] entry. Each call inflates a new view rather than using
         * convertView, and each branch below sets every field it shows.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_item_station_record, parent, false);

            Calendar standardDeparture = (Calendar)((Object[])getItem(position))[1];
            final StationRecord stationRecord = (StationRecord)((Object[])getItem(position))[2];

            DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

            LinearLayout ll_standard_departure_datetime = row.findViewById(R.id.ll_standard_departure_datetime);
            TextView tv_standard_departure_datetime = row.findViewById(R.id.tv_standardDepartureDatetime);
            TextView tv_send_datetime = row.findViewById(R.id.tv_sendDatetime);
            LinearLayout ll_licensePlate = row.findViewById(R.id.ll_licensePlate);
            TextView tv_licensePlate = row.findViewById(R.id.tv_licensePlate);
            LinearLayout ll_driver = row.findViewById(R.id.ll_driver);
            TextView tv_driver = row.findViewById(R.id.tv_driver);
            ImageButton btn_driver_trained = row.findViewById(R.id.btn_driverTrained);
            LinearLayout ll_passenger = row.findViewById(R.id.ll_noOfPassenger);
            TextView tv_passenger = row.findViewById(R.id.tv_noOfPassenger);
            LinearLayout ll_missed_schedule_reason = row.findViewById(R.id.ll_missedScheduleReason);
            TextView tv_missed_schedule_reason = row.findViewById(R.id.tv_missedScheduleReason);

            // The header shows the scheduled time on one background colour, or the extra-run label
            // on another when the row has no schedule.
            if(standardDeparture != null) {
                ll_standard_departure_datetime.setBackgroundColor(Color.parseColor("#006600"));
                tv_standard_departure_datetime.setText(sdf.format(standardDeparture.getTime()));
            }else{
                ll_standard_departure_datetime.setBackgroundColor(Color.parseColor("#0033CC"));
                tv_standard_departure_datetime.setText("加班車");
            }
            // Visibility defaults before the branches: bus, driver and passenger shown, reason
            // hidden.
            ll_licensePlate.setVisibility(View.VISIBLE);
            ll_driver.setVisibility(View.VISIBLE);
            ll_passenger.setVisibility(View.VISIBLE);
            ll_missed_schedule_reason.setVisibility(View.GONE);
            if(stationRecord != null){
                tv_send_datetime.setText(sdf.format(stationRecord.getDatetime().getTime()));
                // A missed-schedule reason overrides the header background, hides bus, driver and
                // passenger, and shows the reason instead.
                if(stationRecord.getMissedScheduleReason() != null){
                    ll_standard_departure_datetime.setBackgroundColor(Color.parseColor("#CC0000"));
                    ll_licensePlate.setVisibility(View.GONE);
                    ll_driver.setVisibility(View.GONE);
                    ll_passenger.setVisibility(View.GONE);
                    ll_missed_schedule_reason.setVisibility(View.VISIBLE);
                    tv_licensePlate.setText("");
                    tv_driver.setText("");
                    btn_driver_trained.setVisibility(View.GONE);
                    tv_passenger.setText("");

                    // reason code -> display text
                    String missedScheduleReasons[][] = {
                            {"VEHICLE_BREAKDOWN", "車輛故障"},
                            {"VEHICLE_SHORTAGE", "車輛短缺"},
                            {"TRAFFIC_CONGESTION", "交通擠塞"},
                            {"ACCIDENT", "交通意外"},
                            {"REDEPLOYMENT_OF_BUSES", "巴士調配"},
                            {"STAFF_SHORTAGE", "人手不足"},
                            {"INCLEMENT_WEATHER", "天氣惡劣"},
                            {"PUBLIC_EVENT", "公眾活動"},
                            {"UNPLANNED_PUBLIC_EVENT", "未能預計的公眾活動"},
                            {"OTHER", "其他"}};
                    // The raw reason code is set first and replaced only when it matches a code in
                    // the table, so an unknown code is shown as it came from the server.
                    tv_missed_schedule_reason.setText(stationRecord.getMissedScheduleReason());
                    for(int i = 0; i < missedScheduleReasons.length; i++){
                        if(missedScheduleReasons[i][0].equals(stationRecord.getMissedScheduleReason())){
                            tv_missed_schedule_reason.setText(missedScheduleReasons[i][1]);
                        }
                    }
                }else {
                    ll_licensePlate.setVisibility(View.VISIBLE);
                    ll_driver.setVisibility(View.VISIBLE);
                    ll_passenger.setVisibility(View.VISIBLE);
                    ll_missed_schedule_reason.setVisibility(View.GONE);
                    // A record without a missed-schedule reason shows its bus, driver and
                    // passenger count, with the driver's training available from the button.
                    // A null bus or driver shows blank, and no training button.
                    tv_licensePlate.setText(stationRecord.getBus() == null ? "" : stationRecord.getBus().getLicensePlate());
                    tv_driver.setText(stationRecord.getDriver() == null ? "" : stationRecord.getDriver().getName());
                    btn_driver_trained.setVisibility(stationRecord.getDriver() == null ? View.GONE : View.VISIBLE);
                    // The listener is attached even when there is no driver, but the button is
                    // hidden in that case. The listener reads the driver only when the button is
                    // tapped.
                    btn_driver_trained.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(StationRecordActivity.this);
                            builder.setTitle(stationRecord.getDriver().getName());
                            builder.setMessage(Html.fromHtml(
                                    "<b>已完成訓練:</b><br />" +
                                            "路線:<br />" + stationRecord.getDriver().getTrainedRoutes() + "<br />" +
                                            "車型:<br />" + stationRecord.getDriver().getTrainedVehicleModels()
                            ));
                            builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    });
                    // Concatenating with "" turns the int into text; passing a bare int to setText
                    // would be taken as a string resource id.
                    tv_passenger.setText("" + stationRecord.getNoOfPassenger());
                    tv_missed_schedule_reason.setText("");
                }
            }else {
                // A row with no record keeps its scheduled header and shows every record field
                // blank, with the training button hidden.
                ll_licensePlate.setVisibility(View.VISIBLE);
                ll_driver.setVisibility(View.VISIBLE);
                ll_passenger.setVisibility(View.VISIBLE);
                ll_missed_schedule_reason.setVisibility(View.GONE);
                tv_send_datetime.setText("");
                tv_licensePlate.setText("");
                tv_driver.setText("");
                btn_driver_trained.setVisibility(View.GONE);
                tv_passenger.setText("");
                tv_missed_schedule_reason.setText("");
            }

            return row;
        }
    }

}
