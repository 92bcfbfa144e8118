/*
 * Shows one day's travel records in a list and lets the user step between days or open a record.
 * onCreate wires the three date buttons and the list to this activity as listener, gives the list
 * an adapter over an empty ArrayList, and sets filter_date to now. On every resume, date pick or
 * previous/next click, loadRecords runs: it posts filter_date as a yyyy-MM-dd date and, when the
 * reply arrives, refills the adapter's list in place. Item clicks and the create menu open
 * TravelRecordDetailActivity, and coming back resumes this activity, which reloads the day.
 */
package com.selretix.app.DrivingRecord;

import android.app.DatePickerDialog;
import android.content.Context;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the travel records of one day. The server returns the logged-in driver's own records.
 */
public class TravelRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The middle button both shows the chosen day and opens the date picker; the other two move
     * the day by one.
     */
    private Button btn_date, btn_date_previous, btn_date_next;

    private ListView listView;
    /**
     * The day whose records are listed. Only its date part is sent or shown, though it also keeps
     * the time of day taken in onCreate.
     */
    private Calendar filter_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_record);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);

        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);

        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // The adapter keeps a reference to this list, and loadRecords refills this same object
        // through the adapter, so the list stays empty until the first reply.
        ArrayList<TravelRecord> list = new ArrayList<TravelRecord>();
        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        // Starts at today. The first load comes from onResume, which runs after onCreate, so no
        // request is made here.
        filter_date = Calendar.getInstance();

        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(dateFormat.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume also picks up changes made while another screen, such as the
        // detail screen, was in front.
        loadRecords();
    }

    /**
     * Requests the records of filter_date's day and swaps them into the list only when the whole
     * reply parses. On any failure the shown rows stay as they were.
     */
    public void loadRecords() {
        try {
            JSONObject params = new JSONObject();
            // Only the date is sent; for example, 07:30 on a given day still sends just that day's
            // yyyy-MM-dd string.
            params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
            // The Handler is built without a Looper argument, so its callback runs on the thread
            // that calls loadRecords. Every caller here is a lifecycle or click method on the UI
            // thread, where the adapter may be changed.
            HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/travelRecord.php?action=list", params, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // The reply body arrives as a string under the key data in the message's
                        // bundle. A missing or malformed body throws and lands in the catch below.
                        JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                        // Parsed into a new list first, so a bad item leaves the shown list as it was.
                        ArrayList<TravelRecord> records = new ArrayList<TravelRecord>();
                        JSONArray travelRecords = jsonObject.getJSONArray("travelRecords");
                        for (int i = 0; i < travelRecords.length(); i++) {
                            JSONObject item = travelRecords.getJSONObject(i);
                            // Server times use the shape yyyy-MM-dd HH:mm:ss; any other shape
                            // makes parse throw a ParseException, which the general catch below
                            // takes.
                            DateFormat sdf_db = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar startDatetime = Calendar.getInstance();
                            startDatetime.setTime(sdf_db.parse(item.getString("startTime")));
                            Calendar endDatetime = Calendar.getInstance();
                            endDatetime.setTime(sdf_db.parse(item.getString("endTime")));
                            // A null route means a special travel, which has a name and two stations instead.
                            Route route = item.isNull("route") ? null : new Route(item.getJSONObject("route").getInt("routeId"), item.getJSONObject("route").getString("routeNo"), item.getJSONObject("route").getString("routeName"));
                            // An absent or JSON-null name becomes an empty string, and that is the
                            // route text a row shows when its route is also null.
                            String specialTravelName = item.isNull("specialTravelName") ? "" : item.getString("specialTravelName");
                            // Each special-travel station is null unless the reply has an object
                            // here. An object that lacks stationId or stationName throws.
                            Station specialTravelStartStation = item.isNull("specialTravelStartStation") ? null : new Station(item.getJSONObject("specialTravelStartStation").getInt("stationId"), item.getJSONObject("specialTravelStartStation").getString("stationName"));
                            Station specialTravelEndStation = item.isNull("specialTravelEndStation") ? null : new Station(item.getJSONObject("specialTravelEndStation").getInt("stationId"), item.getJSONObject("specialTravelEndStation").getString("stationName"));
                            // id, driver, bus, the four passenger counts and remark are read with
                            // getters that throw on a missing key, so the reply is accepted only
                            // if every item has all of them.
                            records.add(new TravelRecord(item.getInt("id"),
                                    new Staff(item.getJSONObject("driver").getString("staffNo"), item.getJSONObject("driver").getString("name")),
                                    new Bus(item.getJSONObject("bus").getString("licensePlate")),
                                    route, specialTravelName, specialTravelStartStation, specialTravelEndStation,
                                    startDatetime, endDatetime,
                                    item.getInt("startPassenger"), item.getInt("totalPassenger"), item.getInt("totalPassengerElderly"), item.getInt("totalPassengerDisability"),
                                    item.getString("remark")));
                        }
                        // This is the list object made in onCreate. Clearing and refilling it
                        // keeps the adapter's reference valid, and notifyDataSetChanged then
                        // redraws the rows from it.
                        ArrayList<TravelRecord> list = ((CustomListAdapter) listView.getAdapter()).list;
                        list.clear();
                        list.addAll(records);
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a failure, returning false lets Handler run its own handleMessage,
                    // which does nothing for a plain Handler, so a failed reply only prints its
                    // stack trace.
                    return false;
                }
            }));
            httpTask.execute();
        } catch (JSONException e) {
            // Only building params can raise this; failures in the reply are caught inside the
            // callback instead.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_date) {
            // DatePickerDialog months are zero-based like Calendar.MONTH, so picking March gives
            // monthOfYear 2, which goes into filter_date unchanged.
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Calendar recomputes only when it is read. Setting the three fields in turn
                    // therefore lands on the picked day, even when the old day of month was 31 and
                    // the new month is shorter.
                    filter_date.set(Calendar.YEAR, year);
                    filter_date.set(Calendar.MONTH, monthOfYear);
                    filter_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    btn_date.setText(dateFormat.format(filter_date.getTime()));

                    loadRecords();
                }
            }, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH), filter_date.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else if (v == btn_date_previous) {
            // add carries over month and year boundaries, so stepping back from the first of a
            // month gives the last day of the month before.
            filter_date.add(Calendar.DAY_OF_MONTH, -1);
            // The label is refreshed before the request, so it shows the new day while that day's
            // records are loading or if loading fails.
            DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(dateFormat.format(filter_date.getTime()));
            loadRecords();
        } else if (v == btn_date_next) {
            filter_date.add(Calendar.DAY_OF_MONTH, 1);
            DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(dateFormat.format(filter_date.getTime()));
            loadRecords();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.travel_record, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create:
                // Unlike an item click, the intent carries no record id, only the day being viewed
                // in yyyy-MM-dd form.
                Intent mainIntent = new Intent(this, TravelRecordDetailActivity.class);
                mainIntent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
                startActivity(mainIntent);
                return true;
        }
        // Items other than action_create go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads whatever the shared list holds when rows are drawn, so changes appear only after
     * loadRecords calls notifyDataSetChanged.
     */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<TravelRecord> list;

        public CustomListAdapter(Context context, ArrayList<TravelRecord> list) {
            this.context = context;
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int pos) {
            return list.get(pos);
        }
        @Override
        public long getItemId(int pos) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.listview_item_travel_record, parent, false);

            TravelRecord travelRecord = (TravelRecord) getItem(position);
            // Start and end are shown to the minute and the server's seconds are dropped; for
            // example, 07:30:45 shows as 07:30.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            TextView tv_startDatetime = view.findViewById(R.id.tv_startDatetime);
            tv_startDatetime.setText(sdf.format(travelRecord.getStartDatetime().getTime()));
            TextView tv_endDatetime = view.findViewById(R.id.tv_endDatetime);
            tv_endDatetime.setText(sdf.format(travelRecord.getEndDatetime().getTime()));
            TextView tv_licensePlate = view.findViewById(R.id.tv_licensePlate);
            tv_licensePlate.setText(travelRecord.getBus().getLicensePlate());
            TextView tv_route = view.findViewById(R.id.tv_route);
            // A route shows as its number and name joined by one space. Without a route, the
            // special travel name is shown, which may be empty.
            if (travelRecord.getRoute() != null) {
                tv_route.setText(travelRecord.getRoute().getRouteNo() + " " + travelRecord.getRoute().getRouteName());
            } else {
                tv_route.setText(travelRecord.getSpecialTravelName());
            }
            TextView tv_totalPassenger = view.findViewById(R.id.tv_totalPassenger);
            // Appending an empty string turns the count into a String. Calling setText with a bare
            // int would treat it as a string resource id.
            tv_totalPassenger.setText(travelRecord.getTotalPassenger() + "");

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's getItem for that position, which is the
        // TravelRecord from the list.
        TravelRecord travelRecord = (TravelRecord) parent.getItemAtPosition(position);

        Intent mainIntent = new Intent(this, TravelRecordDetailActivity.class);
        // The detail screen gets the record id, plus the record's start split into a date string
        // and a time string.
        mainIntent.putExtra("travelRecordId", travelRecord.getId());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The pattern begins with a space, so the time extra has one too; for example, a 07:30
        // start gives " 07:30:00".
        DateFormat timeFormat = new SimpleDateFormat(" HH:mm:ss");
        mainIntent.putExtra("date", dateFormat.format(travelRecord.getStartDatetime().getTime()));
        mainIntent.putExtra("time", timeFormat.format(travelRecord.getStartDatetime().getTime()));
        startActivity(mainIntent);
    }
}
