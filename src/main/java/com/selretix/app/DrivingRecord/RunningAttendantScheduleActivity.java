package com.selretix.app.DrivingRecord;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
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
 * Lists the running attendant schedules of one day. There is no create: a schedule is opened to
 * set its attendant.
 */
public class RunningAttendantScheduleActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Button btn_date;
    private Button btn_date_previous;
    private Button btn_date_next;
    private Calendar filter_date;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_attendant_schedule);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        ArrayList<RunningAttendantSchedule> records = new ArrayList<RunningAttendantSchedule>();
        CustomListAdapter adapter = new CustomListAdapter(this, records);
        listView.setAdapter(adapter);

        filter_date = Calendar.getInstance();
        DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(formatter.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, so changes made on the detail screen show up.
        loadRecords();
    }

    public void loadRecords() {
        try {
            JSONObject jsonObject = new JSONObject();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            jsonObject.put("date", sdf.format(filter_date.getTime()));

            HttpTask task = new HttpTask(
                    this,
                    "https://server.example:8443/api/staff/runningAttendantSchedule.php?action=list",
                    jsonObject,
                    true,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            try {
                                JSONObject jsonObject = new JSONObject(message.getData().getString("data"));
                                // Parsed into a new list first, so a bad item leaves the shown
                                // list as it was.
                                ArrayList<RunningAttendantSchedule> records = new ArrayList<RunningAttendantSchedule>();

                                JSONArray runningAttendantSchedules = jsonObject.getJSONArray("runningAttendantSchedules");
                                for (int i = 0; i < runningAttendantSchedules.length(); i++) {
                                    JSONObject item = runningAttendantSchedules.getJSONObject(i);
                                    JSONObject attendantSchedule = item.getJSONObject("attendantSchedule");
                                    Staff attendant = item.isNull("attendant") ? null : new Staff(item.getJSONObject("attendant").getString("staffNo"), item.getJSONObject("attendant").getString("name"));
                                    // As in the driver schedules, a missing clock record is 2 on
                                    // duty and -2 off duty.
                                    int onDutyOnTime = item.isNull("onDuty") ? 2 : item.getJSONObject("onDuty").getInt("onTime");
                                    int offDutyOnTime = item.isNull("offDuty") ? -2 : item.getJSONObject("offDuty").getInt("onTime");
                                    records.add(new RunningAttendantSchedule(attendantSchedule.getInt("id"), attendantSchedule.getString("attendantScheduleNo"), attendantSchedule.getString("attendantScheduleName"), attendant, onDutyOnTime, offDutyOnTime));
                                }
                                ArrayList<RunningAttendantSchedule> list = ((CustomListAdapter) listView.getAdapter()).list;
                                list.clear();
                                list.addAll(records);
                                ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                            return true;
                        }
                    })
            );
            task.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_date) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    filter_date.set(Calendar.YEAR, year);
                    filter_date.set(Calendar.MONTH, month);
                    filter_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                    btn_date.setText(formatter.format(filter_date.getTime()));
                    loadRecords();
                }
            }, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH), filter_date.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } else if (v == btn_date_previous) {
            filter_date.add(Calendar.DATE, -1);
            DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(formatter.format(filter_date.getTime()));
            loadRecords();
        } else if (v == btn_date_next) {
            filter_date.add(Calendar.DATE, 1);
            DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(formatter.format(filter_date.getTime()));
            loadRecords();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RunningAttendantSchedule schedule = (RunningAttendantSchedule) parent.getItemAtPosition(position);

        // The detail screen needs the date: without it, it cannot parse one.
        Intent intent = new Intent(this, RunningAttendantScheduleDetailActivity.class);
        intent.putExtra("attendantScheduleId", schedule.getAttendantScheduleId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        intent.putExtra("date", sdf.format(filter_date.getTime()));
        startActivity(intent);
    }

    private class CustomListAdapter extends BaseAdapter {
        private ArrayList<RunningAttendantSchedule> list;
        private Context context;

        public CustomListAdapter(Context context, ArrayList<RunningAttendantSchedule> list) {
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
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_item_running_attendant_schedule, parent, false);

            RunningAttendantSchedule schedule = (RunningAttendantSchedule) getItem(position);
            TextView tv_schedule = rowView.findViewById(R.id.tv_schedule);
            tv_schedule.setText(schedule.getAttendantScheduleNo() + " " + schedule.getAttendantScheduleName());

            TextView tv_staff = rowView.findViewById(R.id.tv_staff);
            LinearLayout ll_onDuty = rowView.findViewById(R.id.ll_onDuty);
            LinearLayout ll_offDuty = rowView.findViewById(R.id.ll_offDuty);
            if (schedule.getAttendant() == null) {
                tv_staff.setText("");
                ll_onDuty.setBackgroundColor(Color.TRANSPARENT);
                ll_offDuty.setBackgroundColor(Color.TRANSPARENT);
            } else {
                tv_staff.setText(schedule.getAttendant().getId() + "\n" + schedule.getAttendant().getName());
                // Same colours as the driver schedules: on duty -1 early, 1 late; off duty the reverse.
                if (schedule.getOnDutyOnTime() == 0) {
                    ll_onDuty.setBackgroundColor(Color.parseColor("#22B14C"));
                } else if (schedule.getOnDutyOnTime() == -1) {
                    ll_onDuty.setBackgroundColor(Color.parseColor("#00A2E8"));
                } else if (schedule.getOnDutyOnTime() == 1) {
                    ll_onDuty.setBackgroundColor(Color.parseColor("#CC80FF"));
                } else {
                    ll_onDuty.setBackgroundColor(Color.parseColor("#ED1C24"));
                }

                if (schedule.getOffDutyOnTime() == 0) {
                    ll_offDuty.setBackgroundColor(Color.parseColor("#22B14C"));
                } else if (schedule.getOffDutyOnTime() == -1) {
                    ll_offDuty.setBackgroundColor(Color.parseColor("#CC80FF"));
                } else if (schedule.getOffDutyOnTime() == 1) {
                    ll_offDuty.setBackgroundColor(Color.parseColor("#00A2E8"));
                } else {
                    ll_offDuty.setBackgroundColor(Color.parseColor("#ED1C24"));
                }
            }

            return rowView;
        }
    }
}
