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
 * Lists the lost-and-found records of one day.
 */
public class LostAndFoundRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Button btn_date, btn_date_previous, btn_date_next;

    private ListView listView;
    private Calendar filter_date;

    /**
     * {status code, label}, the labels of the detail screen.
     */
    private static final String[][] STATUSES = {
            {"PROPERTY_FOUND", "拾獲物品"},
            {"LOST_REPORTED", "接獲報失"},
            {"WAIT_FOR_RETRIEVE", "等待取回"},
            {"RETRIEVED", "已取回"},
            {"DISCARDED", "已丟棄"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_and_found_record);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);

        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);

        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        ArrayList<LostAndFoundRecord> list = new ArrayList<LostAndFoundRecord>();
        CustomListAdapter adapter = new CustomListAdapter(this, list);
        listView.setAdapter(adapter);

        filter_date = Calendar.getInstance();

        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(dateFormat.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecords();
    }

    public void loadRecords() {
        try {
            JSONObject params = new JSONObject();
            params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
            HttpTask httpTask = new HttpTask(this, "https://staff.example:8443/api/staff/lostAndFoundRecord.php?action=list", params, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                        // Parsed into a new list first, so a bad item leaves the shown list as it was.
                        ArrayList<LostAndFoundRecord> records = new ArrayList<LostAndFoundRecord>();
                        JSONArray lostAndFoundRecords = jsonObject.getJSONArray("lostAndFoundRecords");
                        for (int i = 0; i < lostAndFoundRecords.length(); i++) {
                            JSONObject item = lostAndFoundRecords.getJSONObject(i);
                            JSONObject route = item.getJSONObject("route");
                            // The times, the retrieve station and the contact and retriever fields may be null.
                            records.add(new LostAndFoundRecord(item.getInt("id"), item.getString("recordNo"), item.getString("status"),
                                    toCalendar(item, "lostTime"), toCalendar(item, "foundTime"),
                                    item.getString("propertyCategory"), item.getString("propertyDescription"), item.getString("additionalInformation"),
                                    new Route(route.getInt("routeId"), route.getString("routeNo"), route.getString("routeName")),
                                    item.isNull("contactPersonName") ? "" : item.getString("contactPersonName"),
                                    item.isNull("contactPersonPhoneNo") ? "" : item.getString("contactPersonPhoneNo"),
                                    toCalendar(item, "retrievedTime"),
                                    item.isNull("retrieveStationId") ? -1 : item.getInt("retrieveStationId"),
                                    item.isNull("retrieverName") ? "" : item.getString("retrieverName"),
                                    item.isNull("retrieverPhoneNo") ? "" : item.getString("retrieverPhoneNo"),
                                    item.isNull("retrieverIdentityDocumentNo") ? "" : item.getString("retrieverIdentityDocumentNo"),
                                    item.getString("remark")));
                        }
                        ArrayList<LostAndFoundRecord> list = ((CustomListAdapter) listView.getAdapter()).list;
                        list.clear();
                        list.addAll(records);
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }));
            httpTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" time, or null when the key is null.
     */
    private Calendar toCalendar(JSONObject item, String key) throws Exception {
        if (item.isNull(key)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getString(key)));
        return calendar;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_date) {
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
        getMenuInflater().inflate(R.menu.lost_and_found_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create:
                Intent mainIntent = new Intent(this, LostAndFoundRecordDetailActivity.class);
                mainIntent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
                startActivity(mainIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<LostAndFoundRecord> list;

        public CustomListAdapter(Context context, ArrayList<LostAndFoundRecord> list) {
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
            View view = inflater.inflate(R.layout.listview_item_lost_and_found_record, parent, false);

            LostAndFoundRecord record = (LostAndFoundRecord) getItem(position);
            TextView tv_recordNo = view.findViewById(R.id.tv_recordNo);
            tv_recordNo.setText(record.getRecordNo());
            TextView tv_status = view.findViewById(R.id.tv_status);
            tv_status.setText(record.getStatus());
            for (String[] status : STATUSES) {
                if (status[0].equals(record.getStatus())) {
                    tv_status.setText(status[1]);
                }
            }
            // A found time is shown when there is one, else the lost time.
            Calendar datetime = record.getFoundDatetime() != null ? record.getFoundDatetime() : record.getLostDatetime();
            TextView tv_sendDatetime = view.findViewById(R.id.tv_sendDatetime);
            tv_sendDatetime.setText(datetime == null ? "" : new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(datetime.getTime()));
            TextView tv_propertyDescription = view.findViewById(R.id.tv_propertyDescription);
            tv_propertyDescription.setText(record.getPropertyDescription());

            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LostAndFoundRecord record = (LostAndFoundRecord) parent.getItemAtPosition(position);

        Intent mainIntent = new Intent(this, LostAndFoundRecordDetailActivity.class);
        mainIntent.putExtra("lostAndFoundRecordId", record.getId());
        startActivity(mainIntent);
    }
}
