/*
 * Lists cleaning records for one day and lets the user step through days, pick a day, open a
 * record or create one. filter_date is the shared day: the date button's label, the list request
 * and the create intent all read it, and each change to it relabels the button and reloads.
 * loadRecords posts that day, plus the staff number for cleaners, and refills the adapter's list
 * in place from the reply. The role read at start also decides what create opens, whether row taps
 * work and whether rows show the staff column.
 */
package com.selretix.app.DrivingRecord;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class CleaningRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    /**
     * Role from the login preferences, empty if absent. The value CLEANER adds the user's staff
     * number to the list request, sends create to the scanning screen and disables row taps.
     */
    private String role;

    private Button btn_date_previous;
    private Button btn_date_next;
    private Button btn_date;

    /**
     * The day being listed. It starts today, and only its date part is sent or shown.
     */
    private Calendar filter_date;

    public CleaningRecordActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaning_record);

        SharedPreferences sharedPreferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);
        role = sharedPreferences.getString("role","");

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);

        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // The adapter keeps this same list object, and loadRecords clears and refills it, so the
        // adapter is never replaced.
        final ArrayList<CleaningRecord> list = new ArrayList<CleaningRecord>();
        CustomListAdapter listAdapter = new CustomListAdapter(this,list);
        listView.setAdapter(listAdapter);

        filter_date = Calendar.getInstance();
        DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(sdf.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume also refreshes the list after returning from a detail or create
        // screen.
        loadRecords();
    }

    /**
     * Asks for the records of filter_date and rebuilds the list in the reply handler.
     * notifyDataSetChanged runs on success and on failure, so the view always matches whatever the
     * list holds.
     */
    public void loadRecords() {
        try {
            JSONObject params = new JSONObject();

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            params.put("date",sdf.format(filter_date.getTime()));

            SharedPreferences sharedPreferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);
            // Cleaners send their own staff number; other roles send only the date.
            if (role.equals("CLEANER")) {
                params.put("staffNo", sharedPreferences.getString("staffNo", ""));
            }

            HttpTask httpTask = new HttpTask(this, "https://staff-api.example:8443/api/staff/cleaningRecord.php?action=list",
                    params, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject response = new JSONObject(msg.getData().getString("data"));
                        final ArrayList<CleaningRecord> list = ((CustomListAdapter)listView.getAdapter()).list;
                        // Cleared before parsing, so a reply that fails mid-way leaves only the
                        // entries added before the failure.
                        list.clear();

                        JSONArray cleaningRecordArray = response.getJSONArray("cleaningRecords");
                        for (int i = 0; i < cleaningRecordArray.length(); i++) {
                            JSONObject cleaningRecord = cleaningRecordArray.getJSONObject(i);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar datetime = Calendar.getInstance();
                            // The time must be yyyy-MM-dd HH:mm:ss; a mismatch throws and ends the
                            // loop at that entry.
                            datetime.setTime(sdf.parse(cleaningRecord.getString("time")));

                            list.add(new CleaningRecord(cleaningRecord.getInt("id"),
                                    new Staff(cleaningRecord.getJSONObject("staff").getString("staffNo"),
                                            cleaningRecord.getJSONObject("staff").getString("name")),
                                    new Bus(cleaningRecord.getJSONObject("bus").getString("licensePlate")),
                                    datetime));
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

    public void onClick(View v) {
        if (v==btn_date) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    filter_date.set(Calendar.YEAR,year);
                    filter_date.set(Calendar.MONTH,monthOfYear);
                    filter_date.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                    DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                    btn_date.setText(sdf.format(filter_date.getTime()));
                    loadRecords();
                }
            },
                    filter_date.get(Calendar.YEAR),
                    filter_date.get(Calendar.MONTH),
                    filter_date.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v==btn_date_previous) {
            // Calendar.add carries across month and year ends, so stepping back from the first of
            // a month lands on the last day of the previous month.
            filter_date.add(Calendar.DATE,-1);
            DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(sdf.format(filter_date.getTime()));
            loadRecords();
        } else if (v==btn_date_next) {
            filter_date.add(Calendar.DATE,1);
            DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(sdf.format(filter_date.getTime()));
            loadRecords();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cleaning_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cleaners start by scanning a plate; other roles go straight to the detail form with the
        // listed day prefilled.
        if (item.getItemId() == R.id.action_create) {
            Intent intent;
            if (role.equals("CLEANER")) {
                intent = new Intent(this, CleaningRecordScanLicensePlateActivity.class);
            } else {
                intent = new Intent(this, CleaningRecordDetailActivity.class);
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                intent.putExtra("date",sdf.format(filter_date.getTime()));
            }
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps do nothing for cleaners.
        if (!role.equals("CLEANER")) {
            CleaningRecord cleaningRecord = (CleaningRecord) parent.getItemAtPosition(position);
            Intent intent = new Intent(this, CleaningRecordDetailActivity.class);
            intent.putExtra("cleaningRecordId", cleaningRecord.getId());
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // This pattern begins with a space, so the time extra reads like " 09:30:15".
            DateFormat timeFormat = new SimpleDateFormat(" HH:mm:ss");
            intent.putExtra("date", dateFormat.format(cleaningRecord.getDatetime().getTime()));
            intent.putExtra("time", timeFormat.format(cleaningRecord.getDatetime().getTime()));
            startActivity(intent);
        }
    }

    /**
     * Adapter over the list passed in; loadRecords reaches that list through this field and
     * changes it directly.
     */
    private class CustomListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CleaningRecord> list;

        public CustomListAdapter(Context context, ArrayList<CleaningRecord> list) {
            this.context=context;
            this.list=list;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Ids are not used; onItemClick reads the record through getItemAtPosition.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row on every call and fills in the staff, time and plate of the record at
         * position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.listview_item_cleaning_record, parent, false);
            CleaningRecord cleaningRecord = (CleaningRecord)getItem(position);

            LinearLayout ll_staffNo = view.findViewById(R.id.ll_staffNo);
            // Non-cleaners get the staff column made visible; for cleaners it keeps the visibility
            // the layout declares.
            if (!role.equals("CLEANER")) {
                ll_staffNo.setVisibility(View.VISIBLE);
            }

            TextView tv_staffNo = view.findViewById(R.id.tv_staffNo);
            // Staff number and name, on two lines.
            tv_staffNo.setText(cleaningRecord.getStaff().getId()+"\n"+cleaningRecord.getStaff().getName());

            // Minutes only, so the stored seconds do not appear in the row.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            TextView tv_sendDatetime = view.findViewById(R.id.tv_sendDatetime);
            tv_sendDatetime.setText(sdf.format(cleaningRecord.getDatetime().getTime()));

            TextView tv_licensePlate = view.findViewById(R.id.tv_licensePlate);
            tv_licensePlate.setText(cleaningRecord.getBus().getLicensePlate());

            return view;
        }
    }
}
