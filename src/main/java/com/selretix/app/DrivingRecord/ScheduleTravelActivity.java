/*
 * Shows one day's scheduled travels as a list and lets the user step to the previous or next day
 * or pick a day. The Calendar filter_date holds the day being shown. Each date change relabels the
 * date button, empties the adapter's list and calls loadRecords, which posts that day as
 * yyyy-MM-dd and refills the same list from the reply's scheduleTravels array. Tapping a row opens
 * the detail screen with that travel's id, date and time, and the create menu item opens the
 * generate screen with the current day. The list object the adapter holds is created once in
 * onCreate and afterwards only cleared and refilled, never replaced.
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

public class ScheduleTravelActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Button btn_date_previous;
    private Button btn_date_next;
    private Button btn_date;
    private ListView listView;
    /**
     * Day being shown; it starts as the current instant in onCreate, and since only the date part
     * is ever formatted, its time of day has no effect on labels or requests.
     */
    private Calendar filter_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_travel);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // The empty list is handed to the adapter, and loadRecords later reaches this same object
        // through listView.getAdapter() rather than through a field of its own.
        ArrayList<ScheduleTravel> list = new ArrayList<>();
        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        this.filter_date = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(dateFormat.format(this.filter_date.getTime()));

        loadRecords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume means travels created on the generate screen appear when the user
        // comes back to this list.
        loadRecords();
    }

    public void loadRecords() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("date", new SimpleDateFormat("yyyy-MM-dd").format(this.filter_date.getTime()));
            // The Handler callback reads the message's "data" string as the JSON reply and
            // rebuilds the rows from its scheduleTravels array.
            HttpTask httpTask = new HttpTask(ScheduleTravelActivity.this, "https://bus-staff.example:8443/api/staff/scheduleTravel.php?action=list", postData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject json = new JSONObject(msg.getData().getString("data"));
                        // The adapter's own list is cleared in place so the ListView keeps the
                        // same backing object; every row is rebuilt from the reply.
                        ArrayList<ScheduleTravel> list = ((CustomListAdapter) listView.getAdapter()).list;
                        list.clear();
                        JSONArray scheduleTravels = json.getJSONArray("scheduleTravels");
                        for(int i = 0; i < scheduleTravels.length(); i++) {
                            JSONObject item = scheduleTravels.getJSONObject(i);
                            String departureDate = item.getString("departureDate");
                            // Route id, variant and time table fields are only read to check them; the list does not keep them
                            if (!item.isNull("routeId")) {
                                item.getInt("routeId");
                            }
                            // A null routeNo becomes an empty string, so the row's route number
                            // cell shows nothing instead of the parse failing.
                            String routeNo = item.isNull("routeNo") ? "" : item.getString("routeNo");
                            String routeName = item.getString("routeName");
                            if (!item.isNull("routeVariant")) {
                                item.getInt("routeVariant");
                            }
                            String variantName = item.isNull("variantName") ? "" : item.getString("variantName");
                            if (!item.isNull("timeTableId")) {
                                item.getInt("timeTableId");
                            }
                            if (!item.isNull("timeTableDepartureTime")) {
                                item.getString("timeTableDepartureTime");
                            }
                            String departureTime = item.getString("departureTime");
                            // lastDeparture arrives as an integer flag, and only the value 1
                            // counts as true; 0 or any other number gives false.
                            boolean lastDeparture = item.getInt("lastDeparture") == 1;
                            String licensePlate = item.getString("licensePlate");
                            // A null driver stays null in the model and the adapter then shows an
                            // empty driver cell; otherwise staffNo and name are read from the
                            // nested driver object.
                            Staff driver = item.isNull("driver") ? null : new Staff(item.getJSONObject("driver").getString("staffNo"), item.getJSONObject("driver").getString("name"));
                            // Route id, variant id and time table id are passed as -1 and the time
                            // table departure time as "", because the list only fills the fields
                            // its rows display.
                            list.add(new ScheduleTravel(item.getInt("id"), departureDate, -1, routeNo, routeName, -1, variantName, -1, "", departureTime, lastDeparture, licensePlate, driver));
                        }
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        // Returning true tells the Handler the message is handled; the false
                        // returned on failure lets Handler.handleMessage run as well.
                        return true;
                    } catch (Exception e) {
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        // When parsing fails partway, the list keeps the rows added before the
                        // failure, and the notify just above makes the view match that partial
                        // list.
                        e.printStackTrace();
                        return false;
                    }
                }
            }));
            httpTask.execute();
        } catch(JSONException e) {
            // Only building postData can throw here; in that case no request is sent and the list
            // stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == btn_date) {
            // The picker opens on the current filter day; Calendar.MONTH and the picker's month
            // are both zero-based, so values pass through in both directions unchanged.
            DatePickerDialog datePickerDialog = new DatePickerDialog(ScheduleTravelActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    ScheduleTravelActivity.this.filter_date.set(Calendar.YEAR, year);
                    ScheduleTravelActivity.this.filter_date.set(Calendar.MONTH, month);
                    // Setting YEAR, MONTH and DATE separately leaves the time of day in
                    // filter_date as it was.
                    ScheduleTravelActivity.this.filter_date.set(Calendar.DATE, dayOfMonth);

                    DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    ScheduleTravelActivity.this.btn_date.setText(dateFormat.format(ScheduleTravelActivity.this.filter_date.getTime()));

                    ((CustomListAdapter)listView.getAdapter()).list.clear();
                    ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();

                    // The list was emptied and notified before this call, so the previous day's
                    // rows do not stay visible while the new day is fetched.
                    loadRecords();
                }
            }, this.filter_date.get(Calendar.YEAR), this.filter_date.get(Calendar.MONTH), this.filter_date.get(Calendar.DATE));
            datePickerDialog.show();
        } else if(v == btn_date_previous) {
            // Calendar.add rolls over month and year boundaries, so stepping back from the 1st of
            // a month lands on the last day of the previous month.
            this.filter_date.add(Calendar.DATE, -1);
            DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            this.btn_date.setText(dateFormat.format(ScheduleTravelActivity.this.filter_date.getTime()));

            ((CustomListAdapter)this.listView.getAdapter()).list.clear();
            ((CustomListAdapter)this.listView.getAdapter()).notifyDataSetChanged();

            loadRecords();
        } else if(v == btn_date_next) {
            // Same as the previous-day step but forward; stepping forward from the last day of a
            // month lands on the 1st of the next.
            this.filter_date.add(Calendar.DATE, 1);
            DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            this.btn_date.setText(dateFormat.format(ScheduleTravelActivity.this.filter_date.getTime()));

            ((CustomListAdapter)this.listView.getAdapter()).list.clear();
            ((CustomListAdapter)this.listView.getAdapter()).notifyDataSetChanged();

            loadRecords();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule_travel, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_create) {
            Intent intent = new Intent(this, ScheduleTravelGenerateActivity.class);
            // The generate screen receives the shown day as yyyy-MM-dd and parses it back with the
            // same pattern.
            intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(this.filter_date.getTime()));
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the activity's ScheduleTravel list. Being an inner class, it lets the activity
     * read and clear its list field directly.
     */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ScheduleTravel> list;

        public CustomListAdapter(Context context, ArrayList<ScheduleTravel> list){
            this.context = context;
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
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and ignores convertView, so no state from a recycled
            // view carries over between rows.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.listview_item_schedule_travel, parent, false);

            ScheduleTravel scheduleTravel = (ScheduleTravel) getItem(position);

            TextView tv_departureTime = view.findViewById(R.id.tv_departureTime);
            // The date and time are joined with one space in a single cell.
            tv_departureTime.setText(scheduleTravel.getDepartureDate()+" "+scheduleTravel.getDepartureTime());
            TextView tv_routeNo = view.findViewById(R.id.tv_routeNo);
            tv_routeNo.setText(scheduleTravel.getRouteNo());
            TextView tv_routeName = view.findViewById(R.id.tv_routeName);
            tv_routeName.setText(scheduleTravel.getRouteName());
            TextView tv_licensePlate = view.findViewById(R.id.tv_licensePlate);
            tv_licensePlate.setText(scheduleTravel.getLicensePlate());
            TextView tv_driver = view.findViewById(R.id.tv_driver);
            if(scheduleTravel.getDriver() != null) {
                // The driver cell shows the staff number and name on two lines.
                tv_driver.setText(scheduleTravel.getDriver().getId()+"\n"+scheduleTravel.getDriver().getName());
            } else {
                tv_driver.setText("");
            }

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter through getItemAtPosition. The detail screen reads the
        // id as scheduleTravelId and fetches the record only when it is 0 or more.
        ScheduleTravel scheduleTravel = (ScheduleTravel)parent.getItemAtPosition(position);
        Intent intent = new Intent(ScheduleTravelActivity.this, ScheduleTravelDetailActivity.class);
        intent.putExtra("scheduleTravelId", scheduleTravel.getId());
        intent.putExtra("date", scheduleTravel.getDepartureDate());
        intent.putExtra("time", scheduleTravel.getDepartureTime());
        startActivity(intent);
    }
}
