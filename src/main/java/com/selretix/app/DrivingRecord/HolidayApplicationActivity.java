/*
 * Lists holiday applications for a month the user picks and opens their detail screens.
 * filter_date holds the chosen date and is shown as year and month on btn_date. The previous and
 * next buttons shift it by one month, and the picker sets an exact day; each change calls
 * loadRecords. onResume also calls loadRecords, which posts the date and refills the adapter's
 * list in place from the response. The menu opens one of two entry screens by holiday type with
 * the filter date; tapping a row opens the screen for that application's type with its id.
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

public class HolidayApplicationActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private Button btn_date;
    private Button btn_date_previous;
    private Button btn_date_next;
    private ListView listView;

    /**
     * Starts as the current moment; only year and month are displayed, but the full day is posted,
     * so the 15th of month 3 is sent as yyyy-03-15.
     */
    private Calendar    filter_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_holiday_application);

        btn_date = findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_date_previous = findViewById(R.id.btn_date_previous);
        btn_date_previous.setOnClickListener(this);
        btn_date_next = findViewById(R.id.btn_date_next);
        btn_date_next.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // The adapter keeps this list; loadRecords reaches it through listView.getAdapter() and
        // refills it in place, so the adapter never has to be replaced.
        final ArrayList<HolidayApplication> list = new ArrayList<HolidayApplication>();
        final CustomListAdapter customListAdapter = new CustomListAdapter(this, list);
        listView.setAdapter(customListAdapter);

        filter_date = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        btn_date.setText(simpleDateFormat.format(filter_date.getTime()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreate covers the first display, since onResume follows
        // onCreate, and also refreshes the list after returning from a detail screen.
        loadRecords();
    }

    public void loadRecords() {
        try {
            getSharedPreferences("LoginActivity", MODE_PRIVATE);
            JSONObject postData = new JSONObject();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The whole date is sent as yyyy-MM-dd, although the button shows only year and month.
            postData.put("date", simpleDateFormat.format(filter_date.getTime()));

            final String url = "https://staff-api.example:8443/api/staff/holidayApplication.php?action=list";
            HttpTask httpTask = new HttpTask(HolidayApplicationActivity.this, url, postData, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    try {
                        String jsonStr = message.getData().getString("data");
                        JSONObject jsonData = new JSONObject(jsonStr);
                        // The list is cleared before parsing, so if parsing fails midway it keeps
                        // only the entries read before the failing one; the catch still notifies
                        // the adapter so the rows match.
                        final ArrayList<HolidayApplication> list = ((CustomListAdapter) listView.getAdapter()).list;
                        list.clear();
                        JSONArray holidayApplications = jsonData.getJSONArray("holidayApplications");
                        for (int i = 0; i < holidayApplications.length(); i++) {
                            JSONObject holidayApplicationObj = holidayApplications.getJSONObject(i);

                            // startDate and endDate must be in yyyy-MM-dd form; a parse failure
                            // throws and ends the loop in the catch below.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar startDate = Calendar.getInstance();
                            startDate.setTime(simpleDateFormat.parse(holidayApplicationObj.getString("startDate")));
                            Calendar endDate = Calendar.getInstance();
                            endDate.setTime(simpleDateFormat.parse(holidayApplicationObj.getString("endDate")));
                            // The staff number and name are read from the nested "staff" object of
                            // each entry.
                            list.add(new HolidayApplication(holidayApplicationObj.getInt("id"),
                                    new Staff(holidayApplicationObj.getJSONObject("staff").getString("staffNo"),
                                            holidayApplicationObj.getJSONObject("staff").getString("name")),
                                    holidayApplicationObj.getString("holidayType"),startDate, endDate,
                                    holidayApplicationObj.getString("remark")));
                        }

                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();

                        return true;
                    }
                    catch (Exception ex) {
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                        ex.printStackTrace();
                    }
                    return false;
                }
            }));
            httpTask.execute();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_date) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Store the selected date as the filter date
                            filter_date.set(Calendar.YEAR, year);
                            // monthOfYear from the picker is zero-based like Calendar.MONTH, so it
                            // is stored without adjustment.
                            filter_date.set(Calendar.MONTH, monthOfYear);
                            filter_date.set(Calendar.DATE, dayOfMonth);

                            // Show the chosen date in the date field
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
                            btn_date.setText(simpleDateFormat.format(filter_date.getTime()));
                            // Reloads for the newly picked date right away, without waiting for
                            // onResume.
                            loadRecords();
                        }
                    }, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH),
                    filter_date.get(Calendar.DATE));
            datePickerDialog.show();
        }
        else if (v == btn_date_previous) {
            // Calendar.add carries across years and clamps the day: 31 March minus one month gives
            // the last day of February, and January goes back to December of the year before.
            filter_date.add(Calendar.MONTH, -1);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
            btn_date.setText(simpleDateFormat.format(filter_date.getTime()));
            loadRecords();
        }
        else if (v == btn_date_next) {
            // Adding one month to 31 January likewise lands on the last day of February, and that
            // shorter day stays for later steps.
            filter_date.add(Calendar.MONTH, 1);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
            btn_date.setText(simpleDateFormat.format(filter_date.getTime()));
            loadRecords();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.holiday_application, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_create) {
            // Index 0 opens HolidayApplicationHActivity, the screen onItemClick uses for type "H";
            // any other index opens HolidayApplicationDetailActivity.
            CharSequence[] holidayList = {"例假", "大假"};

            AlertDialog.Builder builder=new AlertDialog.Builder(HolidayApplicationActivity.this);
            builder.setTitle("假期種類");
            builder.setItems(holidayList, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == 0) {
                        Intent intent = new Intent(HolidayApplicationActivity.this, HolidayApplicationHActivity.class);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // Only the filter date is passed here, with no holidayApplicationId,
                        // unlike the row-tap path.
                        intent.putExtra("date", simpleDateFormat.format(filter_date.getTime()));
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(HolidayApplicationActivity.this, HolidayApplicationDetailActivity.class);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        intent.putExtra("date", simpleDateFormat.format(filter_date.getTime()));
                        startActivity(intent);
                    }
                }
            });
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HolidayApplication holidayApplication = (HolidayApplication) parent.getItemAtPosition(position);
        Intent intent;
        // Only the exact code "H" picks the H screen; every other code, such as "AL", goes to the
        // detail screen.
        if (holidayApplication.getHolidayType().equals("H")) {
            intent = new Intent(this, HolidayApplicationHActivity.class);
        }
        else {
            intent = new Intent(this, HolidayApplicationDetailActivity.class);
        }
        intent.putExtra("holidayApplicationId", holidayApplication.getId());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date passed is the application's own start date, not the filter date.
        intent.putExtra("date", simpleDateFormat.format(holidayApplication.getStartDate().getTime()));
        startActivity(intent);
    }

    /**
     * Serves the activity's shared list, which loadRecords fills; each getView call inflates a new
     * row and ignores convertView.
     */
    private class CustomListAdapter extends BaseAdapter {
        private ArrayList<HolidayApplication> list;
        private Context context;

        public CustomListAdapter(Context context, ArrayList<HolidayApplication> list) {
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
            View rowView = inflater.inflate(R.layout.listview_item_holiday_application, parent, false);

            final HolidayApplication item = (HolidayApplication) getItem(position);

            // Both row dates use this pattern, which includes the day, unlike the year-month label
            // on btn_date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");

            TextView tv_startDate = rowView.findViewById(R.id.tv_startDate);
            tv_startDate.setText(simpleDateFormat.format(item.getStartDate().getTime()));
            TextView tv_endDate = rowView.findViewById(R.id.tv_endDate);
            tv_endDate.setText(simpleDateFormat.format(item.getEndDate().getTime()));
            TextView tv_holidayType = rowView.findViewById(R.id.tv_holidayType);
            // Maps type codes to display labels: "H" shows the first label and "AL" the second.
            String dayTypes[][] = {
                    {"H", "例假",},
                    {"AL", "大假"},
            };
            // The raw code is shown first and replaced only on a match, so an unknown code such as
            // "X" is shown as "X".
            tv_holidayType.setText(item.getHolidayType());
            for (int i = 0; i < dayTypes.length; i++) {
                if (dayTypes[i][0].equals(item.getHolidayType())) {
                    tv_holidayType.setText(dayTypes[i][1]);
                }
            }

            return rowView;
        }
    }
}
