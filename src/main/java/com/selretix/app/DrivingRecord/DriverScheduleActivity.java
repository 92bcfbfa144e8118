/*
 * Shows the driver schedules for one date and one schedule group, fetched as JSON from a server
 * and drawn as rows with colored on-duty and off-duty cells. The two filters, filter_date and
 * scheduleGroup, are fields shared by all the handlers. Each control that changes a filter clears
 * the shown list, updates its button text and calls loadRecords, whose callback refills the
 * adapter's list in place. onCreate sets the date to today and picks the first group through
 * loadChoicesOfScheduleGroup, and onResume fetches again, so returning from another screen
 * refetches the rows. Tapping a row opens the detail screen for that schedule id and date.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

public class DriverScheduleActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Each entry is {value sent to the server, label shown on the button and in the chooser}; for
     * every current group the two are equal.
     */
    private ArrayList<String[]> scheduleGroups;

    private Button btn_description;
    private Button btn_scheduleGroup;
    private Button btn_date;
    private Button btn_date_previous;
    private Button btn_date_next;
    /**
     * Starts empty, so loadChoicesOfScheduleGroup finds no match and falls back to the first
     * group.
     */
    private String scheduleGroup;
    /**
     * Only year, month and day are used: the request, the button text and the detail screen all
     * format it as a date alone.
     */
    private Calendar filter_date;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_schedule);

        scheduleGroup = "";
        btn_description = findViewById(R.id.btn_description);
        btn_description.setOnClickListener(this);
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

        // The adapter keeps this list object itself. Later loads clear and refill it in place
        // rather than replacing the adapter.
        ArrayList<DriverSchedule> records = new ArrayList<DriverSchedule>();
        CustomListAdapter adapter = new CustomListAdapter(this, records);
        listView.setAdapter(adapter);

        scheduleGroups = new ArrayList<String[]>();

        filter_date = Calendar.getInstance();
        DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        btn_date.setText(formatter.format(filter_date.getTime()));

        loadChoicesOfScheduleGroup();
    }

    /**
     * Rebuilds the fixed group list, keeps the current group if it is still in the list and
     * otherwise falls back to index 0, then loads records. For example, with scheduleGroup "" no
     * entry matches, so index stays 0 and the group becomes NLB.
     */
    public void loadChoicesOfScheduleGroup() {
        scheduleGroups.clear();
        scheduleGroups.add(new String[]{"NLB", "NLB"});
        scheduleGroups.add(new String[]{"B2", "B2"});
        scheduleGroups.add(new String[]{"B2P", "B2P"});
        scheduleGroups.add(new String[]{"B2X", "B2X"});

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
        loadRecords();
    }

    /**
     * Sends {date as yyyy-MM-dd, scheduleGroup} to the list endpoint and fills the adapter when
     * the reply arrives. The Handler is bound to the thread that calls this method, which is the
     * UI thread for every shown caller, so the callback can change the list view directly.
     */
    public void loadRecords() {
        try {
            JSONObject jsonObject = new JSONObject();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            jsonObject.put("date", sdf.format(filter_date.getTime()));
            jsonObject.put("scheduleGroup", scheduleGroup);

            HttpTask task = new HttpTask(
                    this,
                    "https://server.example:8443/api/staff/driverSchedule.php?action=list",
                    jsonObject,
                    true,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            try {
                                // The reply body arrives as a JSON string under the bundle key
                                // "data".
                                JSONObject jsonObject = new JSONObject(message.getData().getString("data"));
                                ArrayList<DriverSchedule> list = ((CustomListAdapter) listView.getAdapter()).list;
                                // Clearing here makes each reply replace the previous rows rather
                                // than append to them.
                                list.clear();

                                JSONArray driverSchedules = jsonObject.getJSONArray("driverSchedules");
                                for (int i = 0; i < driverSchedules.length(); i++) {
                                    JSONObject item = driverSchedules.getJSONObject(i);
                                    // A null driver gives a row with no driver, and getView then
                                    // leaves both duty cells transparent.
                                    Staff driver = item.isNull("driver") ? null : new Staff(item.getJSONObject("driver").getString("staffNo"), item.getJSONObject("driver").getString("name"));
                                    // A missing on-duty or off-duty record becomes 2 or -2, both
                                    // outside 0, -1 and 1, so getView gives it the fallback color.
                                    // For example, an item with "onDuty": null gets onDutyOnTime
                                    // 2.
                                    int onDutyOnTime = item.isNull("onDuty") ? 2 : item.getJSONObject("onDuty").getInt("onTime");
                                    int offDutyOnTime = item.isNull("offDuty") ? -2 : item.getJSONObject("offDuty").getInt("onTime");
                                    // The schedule object is required. If it or any of its three
                                    // fields is missing, a getter throws and the catch below ends
                                    // parsing.
                                    DriverSchedule driverSchedule = new DriverSchedule(item.getJSONObject("schedule").getInt("id"), item.getJSONObject("schedule").getString("scheduleNo"), item.getJSONObject("schedule").getString("scheduleName"), driver, onDutyOnTime, offDutyOnTime);
                                    list.add(driverSchedule);
                                }
                                ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Rows parsed before the exception stay in the list.
                                ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                                // Returning false lets the Handler's own handleMessage run as
                                // well; returning true stops there.
                                return false;
                            }
                            return true;
                        }
                    })
            );
            // Rows reach the list only through the Handler callback above, not when this call
            // returns.
            task.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_description) {

            // Builds an HTML legend: each of the first three icons pairs a window around report
            // time with a window around finish time, and the fourth icon marks a punch outside all
            // of these windows. Blank rows separate the groups.
            String content = "<style>body { margin: 10px 25px 10px 25px; }</style>" +
                    "<table>" + "<tr>" +
                    "<td style=\"vertical-align: top;\">" +
                    "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAAgSURBVDhPY1Ta6MNACmCC0kSDUQ3EgFENxABaa2BgAACgxQE/N4HqNAAAAABJRU5ErkJggg==\" style=\"height: 15px;\">:&nbsp;&nbsp;</td>" +
                    "<td>於 報到時間前30分鐘 至 報到時間後5分鐘 之時段内打卡</td>" +
                    "</tr>";
            content += "<tr>";
            content += "<td></td>";
            content += "<td>於 收工時間前20分鐘 至 收工時間後15分鐘 之時段内打卡</td>";
            content += "</tr>";

            content += "<tr>";
            content += "<td colspan=\"2\">&nbsp;</td>";
            content += "</tr>";

            content += "<tr>";
            content += "<td style=\"vertical-align: top;\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAAzSURBVDhPlccxDQAgEAAx/Mt4dS+DvQMXki49Z/aPTz755JNPPvnkk08++eSTTz75t9kLjlaKEDCmBK0AAAAASUVORK5CYII=\" style=\"height: 15px;\">:&nbsp;&nbsp;</td>";
            content += "<td>於 報到時間前3小時 之時段内打卡</td>";
            content += "</tr>";

            content += "<tr>";
            content += "<td></td>";
            content += "<td>於 收工時間後3小時 之時段内打卡</td>";
            content += "</tr>";

            content += "<tr>";
            content += "<td colspan=\"2\">&nbsp;</td>";
            content += "</tr>";

            content += "<tr>";
            content += "<td style=\"vertical-align: top;\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH4gYPBhgU3DfFSQAAAB1pVFh0Q29tbWVudAAAAAAAQ3JlYXRlZCB3aXRoIEdJTVBkLmUHAAAAGklEQVQoz2M80/CfgRTAxEAiGNUwqmHoaAAANWACay4WZ6YAAAAASUVORK5CYII=\" style=\"height: 15px;\">:&nbsp;&nbsp;</td>";
            content += "<td>於 報到時間後3小時 之時段内打卡</td>";
            content += "</tr>";

            content += "<tr>";
            content += "<td></td>";
            content += "<td>於 收工時間前3小時 之時段内打卡</td>";
            content += "</tr>";

            content += "<tr>";
            content += "<td colspan=\"2\">&nbsp;</td>";
            content += "</tr>";

            content += "<tr>";
            content += "<td style=\"vertical-align: top;\"><img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAAaSURBVDhPY3gro0ISGtVADBrVQAwadBpkVADPEy0Q0V9lSAAAAABJRU5ErkJggg==\" style=\"height: 15px;\">:&nbsp;&nbsp;</td>";
            content += "<td>未有於上述時段内打卡</td>";
            content += "</tr>";
            content += "</table>";

            WebView webView = new WebView(this);
            // The charset in the MIME type lets the Chinese text render. The HTML is passed as is,
            // not base64-encoded.
            webView.loadData(content, "text/html; charset=UTF-8", null);
            webView.setScrollContainer(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("說明");
            builder.setView(webView);
            // An empty listener is enough, since the dialog dismisses itself when this button is
            // tapped.
            builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        } else if (v == btn_scheduleGroup) {
            // The chooser shows labels. The tapped index points back to the same entry in
            // scheduleGroups, whose value becomes the filter.
            String[] choice = new String[scheduleGroups.size()];
            for (int i = 0; i < scheduleGroups.size(); i++) {
                choice[i] = scheduleGroups.get(i)[1];
            }

            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Emptying the list before loading keeps the old group's rows from showing
                    // while the new request is pending.
                    scheduleGroup = scheduleGroups.get(which)[0];
                    btn_scheduleGroup.setText(scheduleGroups.get(which)[1]);
                    ((CustomListAdapter) listView.getAdapter()).list.clear();
                    ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                    loadRecords();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("字軌組別");
            builder.setItems(choice, clickListener);
            AlertDialog alert = builder.create();
            alert.show();

        } else if (v == btn_date) {
            // The picker opens at the current filter date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    filter_date.set(Calendar.YEAR, year);
                    // DatePicker months are 0-based like Calendar.MONTH, so the value goes in
                    // unchanged; for example, picking March gives 2.
                    filter_date.set(Calendar.MONTH, month);
                    filter_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                    btn_date.setText(formatter.format(filter_date.getTime()));
                    ((CustomListAdapter) listView.getAdapter()).list.clear();
                    ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                    loadRecords();
                }
            }, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH), filter_date.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } else if (v == btn_date_previous) {
            // Calendar.add rolls over months and years; for example, 1 January minus one day gives
            // 31 December of the year before.
            filter_date.add(Calendar.DATE, -1);
            DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(formatter.format(filter_date.getTime()));
            ((CustomListAdapter) listView.getAdapter()).list.clear();
            ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
            loadRecords();
        } else if (v == btn_date_next) {
            // Same as the previous-day step, but one day forward.
            filter_date.add(Calendar.DATE, 1);
            DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            btn_date.setText(formatter.format(filter_date.getTime()));
            ((CustomListAdapter) listView.getAdapter()).list.clear();
            ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
            loadRecords();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter's getItem, so it is the DriverSchedule shown at that
        // row.
        DriverSchedule driverSchedule = (DriverSchedule) parent.getItemAtPosition(position);

        Intent intent = new Intent(this, DriverScheduleDetailActivity.class);
        intent.putExtra("scheduleId", driverSchedule.getScheduleId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The date is passed in the same yyyy-MM-dd form that the list request used.
        intent.putExtra("date", sdf.format(filter_date.getTime()));
        startActivity(intent);
    }

    /**
     * Adapter over a list that the activity clears and refills directly. Callers must call
     * notifyDataSetChanged after each change.
     */
    private class CustomListAdapter extends BaseAdapter {
        private ArrayList<DriverSchedule> list;
        private Context context;

        public CustomListAdapter(Context context, ArrayList<DriverSchedule> list) {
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
            // Every row reports id 0, so the id passed to onItemClick tells nothing; rows are told
            // apart by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row view.
            View rowView = inflater.inflate(R.layout.listview_item_driver_schedule, parent, false);

            DriverSchedule driverSchedule = (DriverSchedule) getItem(position);
            TextView tv_schedule = rowView.findViewById(R.id.tv_schedule);
            tv_schedule.setText(driverSchedule.getScheduleNo() + " " + driverSchedule.getScheduleName());

            TextView tv_staff = rowView.findViewById(R.id.tv_staff);
            if (driverSchedule.getDriver() != null) {
                // With a driver, the cell shows the driver's getId() and name on two lines;
                // without one, it is blanked.
                tv_staff.setText(driverSchedule.getDriver().getId() + "\n" + driverSchedule.getDriver().getName());
            } else {
                tv_staff.setText("");
            }

            LinearLayout ll_onDuty = rowView.findViewById(R.id.ll_onDuty);
            LinearLayout ll_offDuty = rowView.findViewById(R.id.ll_offDuty);
            // With no driver, both duty cells stay transparent whatever their codes are.
            if (driverSchedule.getDriver() == null) {
                ll_onDuty.setBackgroundColor(Color.TRANSPARENT);
                ll_offDuty.setBackgroundColor(Color.TRANSPARENT);
            } else {
                // 開工
                if (driverSchedule.getOnDutyOnTime() == 0) {
                    // On duty: 0 gives #22B14C, -1 gives #00A2E8, 1 gives #CC80FF, and any other
                    // value, including the 2 used for a missing record, gives #ED1C24.
                    ll_onDuty.setBackgroundColor(Color.parseColor("#22B14C"));
                } else if (driverSchedule.getOnDutyOnTime() == -1) {
                    ll_onDuty.setBackgroundColor(Color.parseColor("#00A2E8"));
                } else if (driverSchedule.getOnDutyOnTime() == 1) {
                    ll_onDuty.setBackgroundColor(Color.parseColor("#CC80FF"));
                } else {
                    ll_onDuty.setBackgroundColor(Color.parseColor("#ED1C24"));
                }

                // 收工
                if (driverSchedule.getOffDutyOnTime() == 0) {
                    // Off duty swaps two of these: -1 gives #CC80FF and 1 gives #00A2E8. 0 still
                    // gives #22B14C, and any other value, including the -2 used for a missing
                    // record, gives #ED1C24.
                    ll_offDuty.setBackgroundColor(Color.parseColor("#22B14C"));
                } else if (driverSchedule.getOffDutyOnTime() == -1) {
                    ll_offDuty.setBackgroundColor(Color.parseColor("#CC80FF"));
                } else if (driverSchedule.getOffDutyOnTime() == 1) {
                    ll_offDuty.setBackgroundColor(Color.parseColor("#00A2E8"));
                } else {
                    ll_offDuty.setBackgroundColor(Color.parseColor("#ED1C24"));
                }
            }

            return rowView;
        }
    }
}
