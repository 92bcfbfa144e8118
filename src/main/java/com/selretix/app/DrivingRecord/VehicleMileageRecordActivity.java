/*
 * Lists one day's vehicle mileage records and lets the user move between days or open one. The
 * flow matches the travel record list: onCreate sets up the buttons, an adapter over an empty Row
 * list and filter_date at now. Resume, date pick and previous/next clicks each call loadRecords,
 * which sends the day as yyyy-MM-dd and, once the full reply parses, refills the adapter's list in
 * place. Each row keeps only an id, a time, a plate and a mileage, and item clicks and the create
 * menu open VehicleMileageRecordDetailActivity.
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
 * Lists the vehicle mileage records of one day. The server returns the logged-in driver's own
 * records.
 */
public class VehicleMileageRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * btn_date shows the chosen day and opens a date picker; the previous and next buttons shift
     * that day by one.
     */
    private Button btn_date, btn_date_previous, btn_date_next;

    private ListView listView;
    /**
     * Only the date part is used for requests and labels. The time of day left over from onCreate
     * is carried along unused.
     */
    private Calendar filter_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_mileage_record);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);

        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);

        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // The adapter holds this list object for its whole life; loadRecords refills it through
        // the adapter rather than replacing it.
        ArrayList<Row> list = new ArrayList<Row>();
        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        // No load happens here; onResume, which follows onCreate, makes the first request for
        // today.
        filter_date = Calendar.getInstance();

        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(dateFormat.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made while another screen, such as the detail
        // screen, was in front.
        loadRecords();
    }

    /**
     * Asks for the records of filter_date's day. The list changes only if every item in the reply
     * parses, and any failure leaves the old rows on screen.
     */
    public void loadRecords() {
        try {
            JSONObject params = new JSONObject();
            params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
            // The Handler takes no Looper argument, so its callback runs on the thread calling
            // loadRecords, which here is always the UI thread through onResume or a click.
            HttpTask httpTask = new HttpTask(this, "https://transit.example:8443/api/staff/vehicleMileageRecord.php?action=list", params, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // The reply text comes from the message bundle's data key; an absent or
                        // invalid body throws into the catch below.
                        JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                        // Parsed into a new list first, so a bad item leaves the shown list as it was.
                        ArrayList<Row> records = new ArrayList<Row>();
                        JSONArray vehicleMileageRecords = jsonObject.getJSONArray("vehicleMileageRecords");
                        for (int i = 0; i < vehicleMileageRecords.length(); i++) {
                            JSONObject item = vehicleMileageRecords.getJSONObject(i);
                            // The time is expected as yyyy-MM-dd HH:mm:ss; any other shape throws
                            // on parse.
                            DateFormat sdf_db = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Row row = new Row();
                            row.id = item.getInt("id");
                            row.datetime = Calendar.getInstance();
                            row.datetime.setTime(sdf_db.parse(item.getString("time")));
                            row.licensePlate = item.getJSONObject("bus").getString("licensePlate");
                            // getInt throws on a missing or non-numeric value, which aborts the
                            // reply. A decimal mileage such as 1234.7 is cut to 1234.
                            row.vehicleMileage = item.getInt("vehicleMileage");
                            records.add(row);
                        }
                        // Same list object the adapter was built with; clear and addAll keep that
                        // reference, and notifyDataSetChanged redraws from it.
                        ArrayList<Row> list = ((CustomListAdapter) listView.getAdapter()).list;
                        list.clear();
                        list.addAll(records);
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A false return after a failure lets a plain Handler's own handleMessage run,
                    // and that does nothing, so only the stack trace is printed.
                    return false;
                }
            }));
            httpTask.execute();
        } catch (JSONException e) {
            // Only building params can throw this; problems with the reply are handled in the
            // callback.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_date) {
            // The picker's month is zero-based like Calendar.MONTH; choosing March gives
            // monthOfYear 2, used as is.
            DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Fields are set one after another and Calendar resolves them only when read,
                    // so the picked day holds even if the old day of month is past the new month's
                    // end.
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
            // add moves across month and year ends; for example, the first of a month steps back
            // to the last day of the previous month.
            filter_date.add(Calendar.DAY_OF_MONTH, -1);
            // The label changes before the request goes out, so it shows the new day even while
            // loading or after a failed load.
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
        getMenuInflater().inflate(R.menu.vehicle_mileage_record, menu);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create:
                Intent mainIntent = new Intent(this, VehicleMileageRecordDetailActivity.class);
                // A create request passes only the viewed day, with no vehicleMileageRecordId.
                mainIntent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
                startActivity(mainIntent);
                return true;
        }
        // Items other than action_create are left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws rows from the shared Row list as it stands, so refills appear only after
     * notifyDataSetChanged.
     */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Row> list;

        public CustomListAdapter(Context context, ArrayList<Row> list) {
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
            View view = inflater.inflate(R.layout.listview_item_vehicle_mileage_record, parent, false);

            Row row = (Row) getItem(position);
            // The time is shown to the minute; for example, 18:05:59 from the server shows as
            // 18:05.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            TextView tv_sendDatetime = view.findViewById(R.id.tv_sendDatetime);
            tv_sendDatetime.setText(sdf.format(row.datetime.getTime()));
            TextView tv_licensePlate = view.findViewById(R.id.tv_licensePlate);
            tv_licensePlate.setText(row.licensePlate);
            TextView tv_vehicleMileage = view.findViewById(R.id.tv_vehicleMileage);
            // Concatenating with an empty string gives a String; setText with an int would be read
            // as a resource id.
            tv_vehicleMileage.setText(row.vehicleMileage + "");

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Row row = (Row) parent.getItemAtPosition(position);

        Intent mainIntent = new Intent(this, VehicleMileageRecordDetailActivity.class);
        // Like the travel list, passes the record id, then its date and a time string that starts
        // with a space, for example " 18:05:00".
        mainIntent.putExtra("vehicleMileageRecordId", row.id);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat timeFormat = new SimpleDateFormat(" HH:mm:ss");
        mainIntent.putExtra("date", dateFormat.format(row.datetime.getTime()));
        mainIntent.putExtra("time", timeFormat.format(row.datetime.getTime()));
        startActivity(mainIntent);
    }

    /**
     * One list row: only the fields that are shown or passed to the detail screen.
     */
    private static class Row {
        /**
         * These fields are private, but the enclosing activity reads and writes them directly,
         * which Java allows for a nested class.
         */
        private int id;
        private Calendar datetime;
        private String licensePlate;
        private int vehicleMileage;
    }
}
