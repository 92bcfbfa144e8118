/*
 * Lists one day's check-in records and lets the user step a day back or forward, pick a date, or
 * open CheckInRecordDetailActivity from the menu or a row. filter_date is the shared state: each
 * date change updates btn_date's label and calls loadRecords. onResume also calls loadRecords, so
 * the list refreshes after returning from the detail screen. loadRecords posts the day as
 * yyyy-MM-dd and, in its Handler callback, refills the list owned by CustomListAdapter in place
 * and notifies the adapter.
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

public class CheckInRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Button btn_date, btn_date_previous, btn_date_next;

    private ListView listView;
    /**
     * The selected day, changed in place by set and add; only its date part reaches the request
     * and the labels.
     */
    private Calendar filter_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_record);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);

        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);

        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // The adapter keeps this same list object, which loadRecords later reaches through
        // getAdapter and clears and refills instead of creating a new adapter.
        ArrayList list = new ArrayList<CheckInRecord>();
        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        // Starts at the current moment; the time of day it carries is ignored by every format used
        // on it.
        filter_date = Calendar.getInstance();

        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(dateFormat.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is where the first load happens as well
        // as every refresh on return.
        loadRecords();
    }

    public void loadRecords() {
        try {
            getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
            JSONObject params = new JSONObject();
            // Sends only the day, formatted without time, as the "date" parameter.
            params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
            HttpTask httpTask = new HttpTask(this, "https://staff-portal.example:8443/api/staff/checkInRecord.php?action=list", params, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                        ArrayList<CheckInRecord> list = ((CustomListAdapter)listView.getAdapter()).list;
                        // Cleared before parsing, so a failure partway leaves only the records
                        // parsed so far; the catch still notifies the adapter so the ListView
                        // matches the list.
                        list.clear();
                        JSONArray checkInRecords = jsonObject.getJSONArray("checkInRecords");
                        for (int i=0;i<checkInRecords.length();i++) {
                            JSONObject checkInRecord = checkInRecords.getJSONObject(i);
                            DateFormat sdf_db = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar datetime = Calendar.getInstance();
                            // Each "time" must match yyyy-MM-dd HH:mm:ss; a value that does not
                            // throws ParseException and stops the loop.
                            datetime.setTime(sdf_db.parse(checkInRecord.getString("time")));
                            // Staff number and name come from a nested "staff" object; the adapter
                            // row shows only the time.
                            list.add(new CheckInRecord(checkInRecord.getInt("id"), new Staff(checkInRecord.getJSONObject("staff").getString("staffNo"), checkInRecord.getJSONObject("staff").getString("name")), datetime));
                        }
                        ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();
                    }
                    return false;
                }
            }));
            httpTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_date) {
            // The picker opens on the current filter_date; Calendar and the picker both count
            // months from 0, so monthOfYear passes straight through.
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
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
            // Calendar.add rolls across month and year boundaries, so stepping back from the 1st
            // lands on the last day of the previous month.
            filter_date.add(Calendar.DAY_OF_MONTH, -1);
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
        getMenuInflater().inflate(R.menu.check_in_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_create:
                Intent mainIntent =  new Intent(this, CheckInRecordDetailActivity.class);
                // A new record is opened with only the current filter day as "date"; a row tap
                // also passes "checkInRecordId" and "time".
                mainIntent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
                startActivity(mainIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CheckInRecord> list;

        public CustomListAdapter(Context context, ArrayList<CheckInRecord> list){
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
            // A fresh row view is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.listview_item_check_in_record, parent, false);

            CheckInRecord checkInRecord = (CheckInRecord) getItem(position);
            TextView tv_sendDatetime = view.findViewById(R.id.tv_sendDatetime);
            // Shows the date with hours and minutes only; seconds are dropped from the row.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            tv_sendDatetime.setText(sdf.format(checkInRecord.getDatetime().getTime()));

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckInRecord checkInRecord = (CheckInRecord) parent.getItemAtPosition(position);

        Intent mainIntent =  new Intent(this, CheckInRecordDetailActivity.class);
        mainIntent.putExtra("checkInRecordId", checkInRecord.getId());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The pattern starts with a space, so appending "time" to "date" gives the same yyyy-MM-dd
        // HH:mm:ss layout that loadRecords parses.
        DateFormat timeFormat = new SimpleDateFormat(" HH:mm:ss");
        mainIntent.putExtra("date", dateFormat.format(checkInRecord.getDatetime().getTime()));
        mainIntent.putExtra("time", timeFormat.format(checkInRecord.getDatetime().getTime()));
        startActivity(mainIntent);
    }
}
