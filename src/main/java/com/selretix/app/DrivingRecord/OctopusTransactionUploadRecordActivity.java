/*
 * Lists the upload records for one chosen day in a ListView, fetched from the server, and lets the
 * user move the day, open a record or start a new one. filter_date is set to today in onCreate,
 * and onResume, the date picker and the previous/next buttons each call loadRecords for whatever
 * day it holds. loadRecords sends the day as yyyy-MM-dd through HttpTask, and the Handler callback
 * clears and refills the adapter's own list from the JSON reply. Row clicks pass the record id and
 * the create action passes the filter day to the detail screen.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for both the date buttons and the list rows; onClick distinguishes the three
 * buttons by reference.
 */
public class OctopusTransactionUploadRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octopus_transaction_upload_record);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // The adapter keeps this exact list; later loads clear and refill it in place, so it must
        // not be swapped for a new object.
        ArrayList<OctopusTransactionUploadRecord> list = new ArrayList<OctopusTransactionUploadRecord>();
        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        // Must be set before onResume runs loadRecords, which formats it immediately.
        filter_date = Calendar.getInstance();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(sf.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading each time the screen returns to the foreground picks up records created or
        // changed in the detail screen.
        loadRecords();
    }

    public void loadRecords() {
        try {
            JSONObject request = new JSONObject();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            request.put("date", sf.format(filter_date.getTime()));

            // The reply is read from the message bundle key "data" and must be a JSON object
            // holding an octopusTransactionUploadRecords array.
            HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/octopusTransactionUploadRecord.php?action=list", request, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject responseJson = new JSONObject(msg.getData().getString("data"));
                        ArrayList<OctopusTransactionUploadRecord> list = ((CustomListAdapter) listView.getAdapter()).list;
                        // Cleared before parsing, so an error part-way leaves only the entries
                        // read so far.
                        list.clear();
                        JSONArray octopusTransactionUploadRecordsJsonArray = responseJson.getJSONArray("octopusTransactionUploadRecords");
                        for(int i = 0; i < octopusTransactionUploadRecordsJsonArray.length(); i++) {
                            JSONObject octopusTransactionUploadRecordJSONObject = octopusTransactionUploadRecordsJsonArray.getJSONObject(i);
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar datetime = Calendar.getInstance();
                            // The time string must match yyyy-MM-dd HH:mm:ss and is read in the
                            // device's default time zone; a mismatch throws and ends the loop.
                            datetime.setTime(sf.parse(octopusTransactionUploadRecordJSONObject.getString("time")));
                            // Each entry needs id, time, remark and a nested
                            // octopusCollectionDevice object with octopusCollectionDeviceNo; any
                            // missing key throws JSONException.
                            OctopusTransactionUploadRecord octopusTransactionUploadRecord = new OctopusTransactionUploadRecord(
                                    octopusTransactionUploadRecordJSONObject.getInt("id"),
                                    octopusTransactionUploadRecordJSONObject.getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"),
                                    datetime,
                                    octopusTransactionUploadRecordJSONObject.getString("remark")
                            );
                            list.add(octopusTransactionUploadRecord);
                        }
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        return true;
                    }
                    catch(Exception e) {
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        e.printStackTrace();
                    }
                    // Reached only after an exception; the adapter has already been notified, so
                    // the view shows the emptied or partial list.
                    return false;
                }
            }));
            task.execute();
        }
        catch(JSONException e) {
            // Only building the request can fail here; then nothing is sent and the list stays as
            // it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == btn_date) {
            new DatePickerDialog(
                    this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            filter_date.set(Calendar.YEAR, year);
                            // monthOfYear is zero-based, the same convention as Calendar.MONTH, so
                            // it is stored as is.
                            filter_date.set(Calendar.MONTH, monthOfYear);
                            filter_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
                            btn_date.setText(sf.format(filter_date.getTime()));
                            loadRecords();
                        }
                    },
                    filter_date.get(Calendar.YEAR),
                    filter_date.get(Calendar.MONTH),
                    filter_date.get(Calendar.DAY_OF_MONTH)
            ).show();
        }
        else if(v == btn_date_previous) {
            // Calendar.add carries across month and year ends, so one day back from the first of a
            // month gives the previous month's last day.
            filter_date.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(sf.format(filter_date.getTime()));
            loadRecords();
        }
        else if(v == btn_date_next) {
            filter_date.add(Calendar.DAY_OF_MONTH, 1);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(sf.format(filter_date.getTime()));
            loadRecords();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.octopus_transaction_upload_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the create item is handled; the new-record screen gets the filter day as a
        // yyyy-MM-dd string under "date".
        if(id == R.id.action_create) {
            Intent intent = new Intent(this, OctopusTransactionUploadRecordDetailActivity.class);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            intent.putExtra("date", sf.format(filter_date.getTime()));
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the record up by position, because getItemId gives 0 for every row and the id
        // argument carries nothing.
        OctopusTransactionUploadRecord item = (OctopusTransactionUploadRecord) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, OctopusTransactionUploadRecordDetailActivity.class);
        // Passes the JSON id under "octopusTransactionUploadRecordId"; the create path sends
        // "date" instead.
        intent.putExtra("octopusTransactionUploadRecordId", item.getId());
        startActivity(intent);
    }

    /**
     * Thin adapter over the shared list; the activity reaches into its private list field to
     * refill it.
     */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<OctopusTransactionUploadRecord> list;

        public CustomListAdapter(Context context, ArrayList<OctopusTransactionUploadRecord> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row every time, without reusing convertView.
            View view = inflater.inflate(R.layout.listview_item_octopus_transaction_upload_record, parent, false);

            OctopusTransactionUploadRecord item = (OctopusTransactionUploadRecord) getItem(position);

            // Shows the date to the minute; seconds parsed from the server are not displayed.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            TextView tv_sendDatetime = view.findViewById(R.id.tv_sendDatetime);
            tv_sendDatetime.setText(sf.format(item.getDatetime().getTime()));

            TextView tv_octopusCollectionDeviceNo = view.findViewById(R.id.tv_octopusCollectionDeviceNo);
            tv_octopusCollectionDeviceNo.setText(item.getOctopusCollectionDeviceNo());

            return view;
        }
    }

    private ListView listView;
    private Button btn_date;
    private Button btn_date_previous;
    private Button btn_date_next;
    /**
     * Single filter day, assigned once in onCreate and afterwards only changed in place by the
     * picker and the previous/next buttons.
     */
    private Calendar filter_date;
}
