/*
 * Lists the extra records logged at one station for one day, and lets the user change the station
 * or the day, create a record, or open a record. onCreate reads an optional station id and
 * yyyy-MM-dd date from the launching intent, installs an empty adapter, then requests the station
 * list. That reply settles stationId and calls loadRecords, which onResume also calls. Each
 * station or date change updates the shared fields stationId and filter_date, relabels the buttons
 * and calls loadRecords again, and each records reply refills the adapter's list in place.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationExtraRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Station whose records are listed. It is -1 when the intent carries no stationId, until the
     * station list reply replaces it with a listed id. It is also passed to the detail screen when
     * creating a record.
     */
    private int stationId;

    /**
     * Day being viewed. Only its year, month and day reach the server, because loadRecords formats
     * it as yyyy-MM-dd. The date buttons and the picker change it in place.
     */
    private Calendar filter_date;

    /**
     * Station choices from the last list reply, in server order. Index i here is item i of the
     * dialog built in onClick.
     */
    private ArrayList<Station> stations;

    private Button btn_station;
    private Button btn_date;
    private Button btn_date_previous;
    private Button btn_date_next;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_extra_record);

        // -1 means no station was requested, so loadChoicesOfStation falls back to the first
        // listed station.
        stationId = getIntent().getIntExtra("stationId", -1);

        btn_station = findViewById(R.id.btn_station);
        btn_station.setOnClickListener(this);
        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        stations = new ArrayList<>();

        // Starts at the current day. A date extra overwrites only the year, month and day; if
        // parsing throws ParseException, the current day stays.
        filter_date = Calendar.getInstance();
        if(getIntent().hasExtra("date")){
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dateFormat.parse(getIntent().getStringExtra("date"));

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                filter_date.set(Calendar.YEAR, c.get(Calendar.YEAR));
                filter_date.set(Calendar.MONTH, c.get(Calendar.MONTH));
                filter_date.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Label format for btn_date. The same pattern is repeated in each onClick branch, so all
        // of them must change together or the labels will differ.
        java.text.DateFormat dateFormat_show = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText( dateFormat_show.format(filter_date.getTime()));

        // The adapter must exist before any request is sent, because both reply handlers reach the
        // list through listView.getAdapter() and cast it.
        ArrayList<StationExtraRecord> list = new ArrayList<>();
        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        loadChoicesOfStation();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Runs on every return to this screen, so records created or edited in the detail screen
        // show up. On first start it can run before the station list reply has settled stationId.
        loadRecords();
    }

    public void loadChoicesOfStation(){

        // Sends an empty JSON body. The reply's "stations" array is expected as a JSON string
        // under the message's "data" key.
        new HttpTask(StationExtraRecordActivity.this, "https://staff-api.example:8443/api/staff/station.php?action=list", new JSONObject(), true, new Handler( new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try{
                    JSONObject json = new JSONObject(message.getData().getString("data"));

                    // Cleared before refilling so that repeated calls do not duplicate entries. A
                    // missing key or malformed JSON below jumps to the catch, leaving the list
                    // partly filled and skipping loadRecords.
                    stations.clear();

                    JSONArray stationArray = json.getJSONArray("stations");
                    for(int i=0; i<stationArray.length(); i++){
                        JSONObject stationJson = stationArray.getJSONObject(i);
                        Station station = new Station(stationJson.getInt("stationId"), stationJson.getString("stationName"));
                        stations.add(station);
                    }

                    // Example: stationId -1 and listed ids 3 and 5 give no match, so the fallback
                    // sets stationId to 3. With an empty list, stationId and the button text stay
                    // as they were.
                    boolean found = false;
                    for(int i=0; i<stations.size(); i++){
                        if(stationId == stations.get(i).getId()){
                            btn_station.setText(stations.get(i).getStationName());
                            found = true;
                            break;
                        }
                    }

                    // fall back to the first station when the requested one is not in the list
                    if(!found && stations.size() > 0) {
                        stationId = stations.get(0).getId();
                        btn_station.setText(stations.get(0).getStationName());
                    }

                    // Records are requested only after stationId has been matched or replaced.
                    loadRecords();

                    return true;
                }catch (Exception e){
                    e.printStackTrace();
                    return false;
                }
            }
        })).execute();
    }

    /**
     * Posts stationId and filter_date as yyyy-MM-dd. The reply handler rebuilds the adapter's list
     * from "stationExtraRecords".
     */
    public void loadRecords(){

        try {
            JSONObject postDataJson = new JSONObject();
            postDataJson.put("stationId", stationId);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            postDataJson.put("date", dateFormat.format(filter_date.getTime()));

            new HttpTask(StationExtraRecordActivity.this, "https://staff-api.example:8443/api/staff/stationExtraRecord.php?action=list", postDataJson, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    try{
                        JSONObject json = new JSONObject(message.getData().getString("data"));
                        CustomListAdapter adapter = (CustomListAdapter) listView.getAdapter();
                        // The adapter's own list is cleared and refilled rather than replaced,
                        // because the adapter keeps the reference it was given in onCreate.
                        ArrayList<StationExtraRecord> list = adapter.list;
                        list.clear();

                        JSONArray stationExtraRecordArray = json.getJSONArray("stationExtraRecords");
                        for(int i=0; i<stationExtraRecordArray.length(); i++){
                            JSONObject stationExtraRecordJson = stationExtraRecordArray.getJSONObject(i);
                            // Each record must carry station, startStation, endStation, regulator,
                            // driver and bus objects. Any missing key ends the loop at that
                            // record.
                            Station station = new Station(stationExtraRecordJson.getJSONObject("station").getInt("stationId"), stationExtraRecordJson.getJSONObject("station").getString("stationName"));
                            Station startStation = new Station(stationExtraRecordJson.getJSONObject("startStation").getInt("stationId"), stationExtraRecordJson.getJSONObject("startStation").getString("stationName"));
                            Station endStation = new Station(stationExtraRecordJson.getJSONObject("endStation").getInt("stationId"), stationExtraRecordJson.getJSONObject("endStation").getString("stationName"));
                            SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar datetime = Calendar.getInstance();
                            // "time" must match yyyy-MM-dd HH:mm:ss. A value without seconds makes
                            // parse throw, which ends the loop.
                            datetime.setTime(datetimeFormat.parse(stationExtraRecordJson.getString("time")));
                            Staff regulator = new Staff(stationExtraRecordJson.getJSONObject("regulator").getString("staffNo"), stationExtraRecordJson.getJSONObject("regulator").getString("name"));
                            Staff driver = new Staff(stationExtraRecordJson.getJSONObject("driver").getString("staffNo"), stationExtraRecordJson.getJSONObject("driver").getString("name"));
                            Bus bus = new Bus(stationExtraRecordJson.getJSONObject("bus").getString("licensePlate"));

                            StationExtraRecord stationExtraRecord = new StationExtraRecord(stationExtraRecordJson.getInt("id"), station, stationExtraRecordJson.getString("type"), stationExtraRecordJson.getString("description"), startStation, endStation, datetime, regulator, driver, bus, stationExtraRecordJson.getString("remark"));

                            list.add(stationExtraRecord);
                        }

                        adapter.notifyDataSetChanged();
                        return true;
                    }catch (Exception e){
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        e.printStackTrace();
                        return false;
                    }
                }
            })).execute();

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        if(v == btn_station) {
            // Dialog item i shows stations.get(i), so the chosen index maps straight back to a
            // station. Before the list reply arrives, the dialog has no items.
            String [] station_ary = new String[stations.size()];
            for(int i=0; i<stations.size(); i++){
                station_ary[i] = stations.get(i).getStationName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("站頭");

            builder.setItems(station_ary, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    stationId = stations.get(which).getId();
                    btn_station.setText(stations.get(which).getStationName());
                    loadRecords();
                }
            });
            builder.create().show();

        }
        else if(v == btn_date){
            // The picker opens on filter_date. Its month is zero-based like Calendar.MONTH, so the
            // values pass through unchanged.
            new DatePickerDialog(StationExtraRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    filter_date.set(Calendar.YEAR, year);
                    filter_date.set(Calendar.MONTH, month);
                    filter_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    java.text.DateFormat dateFormat_show = new SimpleDateFormat("yyyy年MM月dd日");
                    btn_date.setText( dateFormat_show.format(filter_date.getTime()));
                    loadRecords();
                }
            }, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH), filter_date.get(Calendar.DAY_OF_MONTH)).show();
        }
        else if(v == btn_date_previous){
            // Calendar.add carries across month and year boundaries, so stepping back from day 1
            // lands on the last day of the previous month.
            filter_date.add(Calendar.DATE, -1);
            java.text.DateFormat dateFormat_show = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText( dateFormat_show.format(filter_date.getTime()));
            loadRecords();
        }
        else if(v == btn_date_next){
            filter_date.add(Calendar.DATE, 1);
            java.text.DateFormat dateFormat_show = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText( dateFormat_show.format(filter_date.getTime()));
            loadRecords();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.station_extra_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The current station and day are passed so the detail screen can start from them.
        if (id == R.id.action_create) {
            Intent iStationExtraRecordDetailActivity = new Intent(this, StationExtraRecordDetailActivity.class);
            iStationExtraRecordDetailActivity.putExtra("stationId", stationId);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            iStationExtraRecordDetailActivity.putExtra("date", dateFormat.format(filter_date.getTime()));
            startActivity(iStationExtraRecordDetailActivity);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // getItemAtPosition returns the adapter's getItem result, which is a StationExtraRecord
        // from the shared list.
        StationExtraRecord stationExtraRecord = (StationExtraRecord) a.getItemAtPosition(position);

        Intent iStationExtraRecordDetailActivity = new Intent(this, StationExtraRecordDetailActivity.class);
        iStationExtraRecordDetailActivity.putExtra("stationExtraRecordId", stationExtraRecord.getId());
        java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.text.DateFormat timeFormat = new SimpleDateFormat(" HH:mm:ss");
        // The record's datetime is sent as separate date and time extras, each formatted with its
        // own pattern.
        iStationExtraRecordDetailActivity.putExtra("date", dateFormat.format(stationExtraRecord.getDatetime().getTime()));
        iStationExtraRecordDetailActivity.putExtra("time", timeFormat.format(stationExtraRecord.getDatetime().getTime()));
        startActivity(iStationExtraRecordDetailActivity);
    }

    /**
     * Adapter over the list that loadRecords refills. The same ArrayList is shared, not copied.
     */
    private class CustomListAdapter extends BaseAdapter
    {

        private Context context;
        private ArrayList<StationExtraRecord> list;

        public CustomListAdapter(Context applicationContext, ArrayList<StationExtraRecord> list)
        {
            this.context = applicationContext;
            this.list = list;
        }
        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.listview_item_station_extra_record, parent, false);

            StationExtraRecord stationExtraRecord = (StationExtraRecord) getItem(position);

            java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

            TextView tv_type = v.findViewById(R.id.tv_type);
            // Known type codes map to display labels, and an unknown code is shown as it is. For
            // example, "SHORT" shows the second label, while "OTHER" shows "OTHER".
            String [][] choices_type = { {"EMPTY", "吉車"}, {"SHORT", "短程"} };
            tv_type.setText(stationExtraRecord.getType());
            for(int i=0; i<choices_type.length; i++){
                if(choices_type[i][0].equals(stationExtraRecord.getType())) {
                    tv_type.setText(choices_type[i][1]);
                    break;
                }
            }

            TextView tv_description = v.findViewById(R.id.tv_description);
            // Example: an empty description gives "A > B", and the description "late" gives
            // "late", a line break, then "A > B".
            tv_description.setText(stationExtraRecord.getDescription()+ (stationExtraRecord.getDescription().equals("") ? "" : "\n") + stationExtraRecord.getStartStation().getStationName() + " > " + stationExtraRecord.getEndStation().getStationName());

            TextView tv_datetime = v.findViewById(R.id.tv_datetime);
            tv_datetime.setText(dateFormat.format(stationExtraRecord.getDatetime().getTime()));

            TextView tv_licensePlate = v.findViewById(R.id.tv_licensePlate);
            tv_licensePlate.setText(stationExtraRecord.getBus().getLicensePlate());

            TextView tv_driver = v.findViewById(R.id.tv_driver);
            tv_driver.setText(stationExtraRecord.getDriver().getName());

            return v;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
