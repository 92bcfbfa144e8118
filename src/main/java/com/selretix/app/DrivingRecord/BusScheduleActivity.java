/*
 * Lists the bus schedule rows for one day and one schedule group, fetched from the server and
 * shown through an inner adapter. onCreate wires the buttons, sets the date to today and picks a
 * group, which starts the first load, and onResume reloads as well. Changing the group or date
 * updates scheduleGroup or filter_date, empties the adapter's list and requests again, and each
 * reply refills that same list in place. Tapping a row opens the detail screen with the date, the
 * group and that row's coach number.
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

public class BusScheduleActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Button btn_scheduleGroup;
    private Button btn_date_previous;
    private Button btn_date;
    private Button btn_date_next;
    private ListView listView;
    /**
     * Each entry is a pair: index 0 is the code sent to the server and passed on, and index 1 is
     * the label shown on the button and in the picker.
     */
    private ArrayList<String[]> scheduleGroups;
    /**
     * Selected group code; it starts empty so that loadChoicesOfScheduleGroup falls back to the
     * first entry.
     */
    private String scheduleGroup;
    /**
     * Selected day; only its date part is read, by the two date formats and the date picker.
     */
    private Calendar filter_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_schedule);
        scheduleGroup = "";

        btn_scheduleGroup = findViewById(R.id.btn_scheduleGroup);
        btn_scheduleGroup.setOnClickListener(this);
        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // This list belongs to the adapter for the screen's lifetime: later loads and clicks clear
        // and refill this same instance and then notify the adapter, rather than setting a new
        // adapter.
        ArrayList<BusSchedule> list = new ArrayList<>();
        CustomListAdapter customListAdapter = new CustomListAdapter(this, list);
        listView.setAdapter(customListAdapter);

        scheduleGroups = new ArrayList<>();

        filter_date = Calendar.getInstance();
        // The button shows the date in this display pattern, while requests use yyyy-MM-dd; each
        // is formatted separately every time the date changes.
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(df.format(filter_date.getTime()));

        // Chooses the group and then calls loadRecords, so the first list request starts here.
        loadChoicesOfScheduleGroup();
    }

    public void loadChoicesOfScheduleGroup() {
        scheduleGroups.clear();
        scheduleGroups.add(new String[]{"NLB", "NLB"});
        scheduleGroups.add(new String[]{"B2", "B2"});
        scheduleGroups.add(new String[]{"B2P", "B2P"});
        scheduleGroups.add(new String[]{"B2X", "B2X"});

        // Keeps the current group if it is still offered, otherwise falls back to index 0: with
        // scheduleGroup empty no code matches and NLB is chosen, while with B2P the loop stops at
        // index 2.
        int index = 0;
        for (int i = 0; i < scheduleGroups.size(); i++) {
            if (scheduleGroup.equals(scheduleGroups.get(i)[0])) {
                index = i;
                break;
            }
        }

        scheduleGroup = scheduleGroups.get(index)[0];
        btn_scheduleGroup.setText(scheduleGroups.get(index)[1]);

        loadRecords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen returns to the foreground, such as
        // after the detail screen finishes, so the list is fetched anew for the current date and
        // group.
        loadRecords();
    }

    /**
     * Posts the selected date and group. The reply's busSchedules array replaces the list
     * contents. A reply that fails to parse is logged, and the rows parsed before it stay listed.
     */
    public void loadRecords() {
        try {
            JSONObject jsonData = new JSONObject();
            // The server receives the day as yyyy-MM-dd and the group code from index 0 of the
            // chosen pair.
            jsonData.put("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
            jsonData.put("scheduleGroup", scheduleGroup);

            HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/busSchedule.php?action=list", jsonData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // The reply text comes in the message bundle under "data"; any parse
                        // failure or missing key jumps to the catch below.
                        String json = msg.getData().getString("data");
                        JSONObject jsonObject = new JSONObject(json);
                        // The adapter's private list field is reachable because the adapter is an
                        // inner class; rows are replaced in place on that instance.
                        ArrayList<BusSchedule> list = ((CustomListAdapter) listView.getAdapter()).list;
                        list.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("busSchedules");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject busScheduleJson = jsonArray.getJSONObject(i);
                            list.add(new BusSchedule(busScheduleJson.getString("coachNo"), busScheduleJson.getString("licensePlate")));
                        }
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();

                        return true;
                    } catch (Exception e) {
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        if (v == btn_scheduleGroup) {
            // Picker items are the labels, built in the same order as scheduleGroups, so a picked
            // index maps back to the same pair.
            String[] arrayOfNames = new String[scheduleGroups.size()];
            for (int i = 0; i < scheduleGroups.size(); i++) {
                arrayOfNames[i] = scheduleGroups.get(i)[1];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("字軌組別");
            builder.setItems(arrayOfNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scheduleGroup = scheduleGroups.get(which)[0];
                    btn_scheduleGroup.setText(scheduleGroups.get(which)[1]);

                    ((CustomListAdapter) listView.getAdapter()).list.clear();
                    ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                    // The list was emptied just above, so rows of the old group are not shown
                    // while the new request is pending.
                    loadRecords();
                }
            });
            builder.create().show();
        } else if (v == btn_date) {
            // The picker opens on the current filter_date; DatePicker months are zero-based like
            // Calendar's, so the values pass through unchanged in both directions.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    filter_date.set(Calendar.YEAR, year);
                    filter_date.set(Calendar.MONTH, month);
                    filter_date.set(Calendar.DATE, day);
                    DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
                    btn_date.setText(df.format(filter_date.getTime()));

                    ((CustomListAdapter) listView.getAdapter()).list.clear();
                    ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                    // Same clear-then-reload order as the group picker, so the old day's rows
                    // vanish at once.
                    loadRecords();
                }
            }, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH), filter_date.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        } else if (v == btn_date_previous) {
            // Calendar.add rolls over the larger fields: stepping back from the first of a month
            // lands on the last day of the previous month.
            filter_date.add(Calendar.DAY_OF_MONTH, -1);
            DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(df.format(filter_date.getTime()));

            ((CustomListAdapter) listView.getAdapter()).list.clear();
            ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
            loadRecords();
        } else if (v == btn_date_next) {
            filter_date.add(Calendar.DAY_OF_MONTH, 1);
            DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(df.format(filter_date.getTime()));

            ((CustomListAdapter) listView.getAdapter()).list.clear();
            ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
            loadRecords();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusSchedule busSchedule = (BusSchedule) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, BusScheduleDetailActivity.class);
        // The detail screen parses this yyyy-MM-dd string back into its own date and uses it with
        // the group and coach number to fetch and save that one row.
        intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(filter_date.getTime()));
        intent.putExtra("scheduleGroup", scheduleGroup);
        intent.putExtra("coachNo", busSchedule.getCoachNo());
        startActivity(intent);
    }

    /* Adapter for ListView */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<BusSchedule> list;

        public CustomListAdapter(Context context, ArrayList<BusSchedule> list) {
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
            // A new row view is inflated on every call and filled with the coach number and plate
            // of the entry at this position.
            View rowView = inflater.inflate(R.layout.listview_item_bus_schedule, parent, false);

            BusSchedule busSchedule = list.get(position);

            TextView tv_coachNo = rowView.findViewById(R.id.tv_coachNo);
            tv_coachNo.setText(busSchedule.getCoachNo());
            TextView tv_licensePlate = rowView.findViewById(R.id.tv_licensePlate);
            tv_licensePlate.setText(busSchedule.getLicensePlate());

            return rowView;
        }
    }
}
