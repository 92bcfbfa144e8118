/*
 * Lists the collection records for one chosen day, fetched from the server and shown in a
 * ListView, and lets the user move the day, open a record, create one or view a per-plate
 * overview. The shared Calendar filter_date drives everything: onCreate sets it to today and
 * labels the date button, then onResume, the picker and the previous/next buttons each change or
 * reuse it and call loadRecords. loadRecords posts the day as a yyyy-MM-dd string through
 * HttpTask, and the Handler callback rebuilds the adapter's own list from the JSON reply. Row
 * clicks and the create action both open the detail screen, passing either the record id or the
 * filter day.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for both the three date buttons and the list rows; onClick tells
 * the buttons apart by reference.
 */
public class OctopusTransactionCollectionRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octopus_transaction_collection_record);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // This list object is the single backing store: the adapter keeps the reference and the
        // response handler clears and refills it in place rather than replacing it.
        ArrayList<OctopusTransactionCollectionRecord> list = new ArrayList<OctopusTransactionCollectionRecord>();
        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        // filter_date must be set here because onResume, which always follows onCreate, calls
        // loadRecords and formats it straight away.
        filter_date = Calendar.getInstance();
        // The button label uses year, month and day with Chinese unit characters, while server
        // requests use yyyy-MM-dd; both are formatted from the same filter_date.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(sf.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means records added or edited in the detail screen show up
        // once the user comes back here.
        loadRecords();
    }

    public void loadRecords() {
        try {
            JSONObject request = new JSONObject();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            request.put("date", sf.format(filter_date.getTime()));

            // The callback below reads the reply text from the message bundle key "data" and
            // parses it as a JSON object holding an octopusTransactionCollectionRecords array.
            HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/octopusTransactionCollectionRecord.php?action=list", request, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject responseJson = new JSONObject(msg.getData().getString("data"));
                        ArrayList<OctopusTransactionCollectionRecord> list = ((CustomListAdapter) listView.getAdapter()).list;
                        // Clearing first means a failure part-way through leaves only the records
                        // parsed before the error, or none at all.
                        list.clear();
                        JSONArray octopusTransactionCollectionRecordsJsonArray = responseJson.getJSONArray("octopusTransactionCollectionRecords");
                        for(int i = 0; i < octopusTransactionCollectionRecordsJsonArray.length(); i++) {
                            JSONObject octopusTransactionCollectionRecordJSONObject = octopusTransactionCollectionRecordsJsonArray.getJSONObject(i);
                            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar datetime = Calendar.getInstance();
                            // Each time string must match yyyy-MM-dd HH:mm:ss and is read in the
                            // device's default time zone; a mismatch throws ParseException, caught
                            // below, which stops the loop.
                            datetime.setTime(sf.parse(octopusTransactionCollectionRecordJSONObject.getString("time")));
                            // The nested objects bus, octopusMachine and octopusCollectionDevice
                            // must all be present; any missing key makes getJSONObject or
                            // getString throw JSONException, which ends the loop. Arguments go in
                            // the order id, plate, machine number, device number, time, remark.
                            OctopusTransactionCollectionRecord octopusTransactionCollectionRecord = new OctopusTransactionCollectionRecord(
                                    octopusTransactionCollectionRecordJSONObject.getInt("id"),
                                    octopusTransactionCollectionRecordJSONObject.getJSONObject("bus").getString("licensePlate"),
                                    octopusTransactionCollectionRecordJSONObject.getJSONObject("octopusMachine").getString("octopusMachineNo"),
                                    octopusTransactionCollectionRecordJSONObject.getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"),
                                    datetime,
                                    octopusTransactionCollectionRecordJSONObject.getString("remark")
                            );
                            list.add(octopusTransactionCollectionRecord);
                        }
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        return true;
                    }
                    catch(Exception e) {
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        e.printStackTrace();
                    }
                    // Returning false reports the message as unhandled when parsing failed; by
                    // then the adapter has already been refreshed to show the emptied or partly
                    // filled list.
                    return false;
                }
            }));
            task.execute();
        }
        catch(JSONException e) {
            // Only request.put can throw here; in that case no request is sent and the list keeps
            // its current contents.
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
                            // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear
                            // is stored without adjustment; the time-of-day fields of filter_date
                            // keep their old values, which no request uses.
                            filter_date.set(Calendar.YEAR, year);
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
            // Calendar.add rolls over month and year boundaries, so stepping back from the first
            // of a month lands on the last day of the previous month.
            filter_date.add(Calendar.DAY_OF_MONTH, -1);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(sf.format(filter_date.getTime()));
            loadRecords();
        }
        else if(v == btn_date_next) {
            // Stepping forward from the last day of December moves to January of the next year;
            // the label and list are then refreshed for the new day.
            filter_date.add(Calendar.DAY_OF_MONTH, 1);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(sf.format(filter_date.getTime()));
            loadRecords();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.octopus_transaction_collection_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Create passes only the current filter day, as a yyyy-MM-dd string under the extra key
        // "date"; no record id is sent, unlike the row-click path.
        if(id == R.id.action_create) {
            Intent intent = new Intent(this, OctopusTransactionCollectionRecordDetailActivity.class);
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            intent.putExtra("date", sf.format(filter_date.getTime()));
            startActivity(intent);
            return true;
        }
        else if(id == R.id.action_overview) {
            // The overview works on the adapter's live list, so sorting it also reorders the rows
            // on screen, which is why the adapter is notified right after.
            ArrayList<OctopusTransactionCollectionRecord> list = ((CustomListAdapter) listView.getAdapter()).list;

            // Sort by the digits of the license plate
            Collections.sort(list, new Comparator<OctopusTransactionCollectionRecord>() {
                public int compare(OctopusTransactionCollectionRecord record1, OctopusTransactionCollectionRecord record2) {
                    // The digits are compared as strings, not numbers: plates reducing to "123"
                    // and "45" put 123 first because '1' precedes '4', and a plate with no digits
                    // reduces to an empty string and sorts ahead of all others.
                    return record1.getLicensePlate().replaceAll("[^0123456789]", "").compareTo(record2.getLicensePlate().replaceAll("[^0123456789]", ""));
                }
            });
            ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();

            // One table row per record is appended in sorted order with plate and machine number;
            // an empty list yields only the date heading and the header row.
            String html = "";
            html += "<style>body { margin: 10px 25px 10px 25px; }</style>";
            html += "<b>" + new SimpleDateFormat("yyyy年MM月dd日").format(filter_date.getTime()) + "</b><br />";
            html += "<br />";
            html += "<table style=\"width: 100%\"><tr><td><b>車牌</b></td><td><b>八達通機編號</b></td></tr>";
            for(int i = 0; i < list.size(); i++) {
                html += "<tr><td>" + list.get(i).getLicensePlate() + "</td><td>" + list.get(i).getOctopusMachineNo() + "</td></tr>";
            }

            WebView wv = new WebView(this);
            // The charset is given inside the MIME type and the encoding argument is null, so the
            // Chinese headings are read as UTF-8.
            wv.loadData(html, "text/html; charset=UTF-8", null);
            wv.setScrollContainer(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.octopus_transaction_collection_record);
            builder.setView(wv);
            // The listener is empty; AlertDialog buttons dismiss the dialog on their own, so
            // pressing it just closes the overview.
            builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        // The overview branch does not return, so it also reaches the superclass handler here, as
        // does any item not matched above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The record is taken by position from the adapter; the id argument is always 0 because
        // getItemId returns 0, so it cannot identify the row.
        OctopusTransactionCollectionRecord item = (OctopusTransactionCollectionRecord) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, OctopusTransactionCollectionRecordDetailActivity.class);
        // The detail screen receives the integer read from the JSON id field under
        // "octopusTransactionCollectionRecordId".
        intent.putExtra("octopusTransactionCollectionRecordId", item.getId());
        startActivity(intent);
    }

    /**
     * Adapter over the list shared with the response handler; the outer activity reads and mutates
     * its private list field directly.
     */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<OctopusTransactionCollectionRecord> list;

        public CustomListAdapter(Context context, ArrayList<OctopusTransactionCollectionRecord> list) {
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
            // A fresh row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.listview_item_octopus_transaction_collection_record, parent, false);

            OctopusTransactionCollectionRecord item = (OctopusTransactionCollectionRecord) getItem(position);

            // The row shows the date and time to the minute; seconds parsed from the server are
            // not displayed.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            TextView tv_sendDatetime = view.findViewById(R.id.tv_sendDatetime);
            tv_sendDatetime.setText(sf.format(item.getDatetime().getTime()));

            TextView tv_licensePlate = view.findViewById(R.id.tv_licensePlate);
            tv_licensePlate.setText(item.getLicensePlate());

            TextView tv_octopusMachineNo = view.findViewById(R.id.tv_octopusMachineNo);
            tv_octopusMachineNo.setText(item.getOctopusMachineNo());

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
     * The one filter day shared by onCreate, loadRecords, the date buttons, the picker and the
     * create intent; after onCreate it is only changed in place, never reassigned.
     */
    private Calendar filter_date;
}
