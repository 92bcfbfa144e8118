/*
 * Lets a staff member pick several days within one month on a multi-select calendar, shows each
 * picked day as a row with a remove button and a remark field, and sends the list to the server's
 * save2 action. onCreate reads the "date" extra, locks the calendar to that date's month and fills
 * a one-entry type spinner. It then calls loadRecords, which fetches existing applications and
 * marks each type-"H" start date as selected. The holidays list holds one {Calendar, remove
 * Button, remark EditText} triple per row, in the same order as the rows in ll_holidays. The date
 * listener and the remove listener both rebuild this list and the rows in ascending date order,
 * carrying remarks across by matching the day string.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayApplicationHActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Base date at midnight. If the "date" extra fails to parse, it stays at today; it fixes the
     * calendar's month and is sent as "date" in both requests.
     */
    private Calendar date;
    private String staffNo;
    /**
     * Display format for row labels: four-digit year, two-digit month and day, each followed by
     * its Chinese unit character.
     */
    private DateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Each entry is {code sent to server, label shown in spinner}; the list index equals the
     * spinner position, which onClick relies on.
     */
    private ArrayList<String[]> choicesOfHolidayType;

    private Spinner spinner_holidayType;

    private ProgressDialog loadingDialog;
    private MaterialCalendarView calendarView;
    private LinearLayout ll_holidays;
    private Button btn_save;
    /**
     * Each entry is {Calendar day, remove Button, remark EditText}. Index 1 finds the row whose
     * remove button was clicked; indexes 0 and 2 are read on save and when remarks are carried
     * over.
     */
    private ArrayList<Object[]> holidays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_application_h);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Zeroes the time fields so the fallback date is midnight, like a parsed yyyy-MM-dd value.
        date=Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY,0);
        date.set(Calendar.MINUTE,0);
        date.set(Calendar.SECOND,0);
        date.set(Calendar.MILLISECOND,0);
        // On a ParseException only the stack trace is printed, and today's date is used.
        try{
            date.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date")));
        }catch (ParseException ex){
            ex.printStackTrace();
        }

        SharedPreferences sp=getSharedPreferences("LoginActivity",MODE_PRIVATE);
        staffNo=sp.getString("staffNo","");

        spinner_holidayType=findViewById(R.id.spinner_holidayType);
        calendarView=findViewById(R.id.calendarView);

        //设置日历
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay calendarDay) {
                return calendarDay.getYear()+"年"+(calendarDay.getMonth()+1)+"月";
            }
        });
        // Hides the month arrows; with the minimum and maximum dates below, the user stays in the
        // base date's month.
        calendarView.setArrowColor(Color.TRANSPARENT);
        // Calendar.MONTH is zero-based, matching the title formatter, which adds 1 for display.
        calendarView.setCurrentDate(CalendarDay.from(date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH)),false);
        // Range runs from day 1 to getActualMaximum, so a February in a leap year ends at 29 and
        // April ends at 30.
        calendarView.state().edit()
                .setMinimumDate(CalendarDay.from(date.get(Calendar.YEAR),date.get(Calendar.MONTH),1))       //设置日历最小日期
                .setMaximumDate(CalendarDay.from(date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.getActualMaximum(Calendar.DAY_OF_MONTH)))      //设置日历最大日期
                .commit();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setSelectionColor(Color.parseColor("#006600"));
        // Fires on each tap. It reads ll_holidays and holidays, which are assigned further down in
        // onCreate, before any tap can reach it.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean b) {
                //获取已选择日期
                List<CalendarDay> selectedDates=calendarView.getSelectedDates();
                ArrayList<CalendarDay> sortedDates=new ArrayList<>();
                sortedDates.addAll(selectedDates);
                // Sorting by Date gives rows and list entries ascending order, whatever order
                // getSelectedDates returns.
                Collections.sort(sortedDates, new Comparator<CalendarDay>() {
                    @Override
                    public int compare(CalendarDay calendarDay, CalendarDay compareCalendarDay) {
                        return calendarDay.getDate().compareTo(compareCalendarDay.getDate());
                    }
                });
                //清除已选择日期，按顺序加入
                calendarView.clearSelection();
                // Old rows are dropped here, but their EditTexts are still referenced by holidays,
                // so remarks can be read back below.
                ll_holidays.removeAllViews();
                ArrayList<Object[]> newHolidays=new ArrayList<>();
                for(int i=0;i<sortedDates.size();i++){
                    // Inflates with a null parent, so the row's layout params come from
                    // ll_holidays when it is added.
                    View view=getLayoutInflater().inflate(R.layout.listview_item_holiday_application_h,null);
                    ((TextView) view.findViewById(R.id.tv_date)).setText(dateFormat.format(sortedDates.get(i).getCalendar().getTime()));
                    Button button=view.findViewById(R.id.btn_remove);
                    button.setOnClickListener(onRemoveHolidayButtonClickListener);
                    EditText editText_remark=view.findViewById(R.id.et_remark);
                    // Linear search of the old list by yyyy-MM-dd string. Comparing strings, not
                    // Calendars, matches the same day even when time fields differ. For example, a
                    // remark typed on the 3rd survives when the 10th is tapped.
                    for(int j=0;j<holidays.size();j++){
                        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                        if(dateFormat.format(sortedDates.get(i).getCalendar().getTime()).equals(dateFormat.format(((Calendar)holidays.get(j)[0]).getTime()))){
                            // Copies the old field's text into the new row before the old view is
                            // discarded.
                            editText_remark.setText(((EditText)holidays.get(j)[2]).getEditableText());
                            break;
                        }
                    }
                    ll_holidays.addView(view);
                    newHolidays.add(new Object[]{sortedDates.get(i).getCalendar(),button,editText_remark});
                    calendarView.setDateSelected(sortedDates.get(i).getCalendar(),true);
                }
                // Swapping in the new list keeps each entry's Button the same instance as the
                // visible row, which the remove listener compares against.
                holidays=newHolidays;
            }
        });

        ll_holidays=findViewById(R.id.ll_holidays);

        btn_save=findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // Both lists must exist before loadChoicesOfHolidayType, which clears one, and before
        // loadRecords' callback, which clears the other.
        choicesOfHolidayType=new ArrayList<>();
        holidays=new ArrayList<>();

        loadChoicesOfHolidayType();
    }

    /**
     * Builds the spinner from a single hard-coded entry, code "H", then starts the record load, so
     * records always load after the spinner has an adapter.
     */
    public void loadChoicesOfHolidayType(){
        choicesOfHolidayType.clear();
        choicesOfHolidayType.add(new String[]{"H","例假"});
        // Copies the labels (index 1) into an array in list order, so spinner position i maps back
        // to entry i.
        String[] list=new String[choicesOfHolidayType.size()];
        for(int i=0;i<choicesOfHolidayType.size();i++){
            list[i]=choicesOfHolidayType.get(i)[1];
        }
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_holidayType.setAdapter(adapter);
        loadRecords();
    }

    /**
     * Requests the base date's applications and rebuilds the calendar selection and rows from the
     * "H" entries in the reply.
     */
    private void loadRecords() {
        try {
            SharedPreferences sp = getSharedPreferences("LoginActivity", MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
            // The Handler is created on the thread running loadRecords, so when onCreate calls it,
            // the callback runs on that thread's looper and may touch views.
            HttpTask httpTask = new HttpTask(this, "https://app.example:8443/api/staff/holidayApplication.php?action=list",
                    jsonObject, true, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        JSONObject responseJSONObject = new JSONObject(msg.getData().getString("data"));
                        // Clears list, selection and rows first, so a reload replaces the previous
                        // state instead of adding to it.
                        holidays.clear();
                        calendarView.clearSelection();
                        ll_holidays.removeAllViews();
                        JSONArray holidayApplications = responseJSONObject.getJSONArray("holidayApplications");
                        for (int i = 0; i < holidayApplications.length(); i++) {
                            JSONObject holidayApplication = holidayApplications.getJSONObject(i);
                            // Only applications whose holidayType is "H" become rows; other types
                            // are skipped.
                            if(!holidayApplication.getString("holidayType").equals("H")){
                                continue;
                            }
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar startDate = Calendar.getInstance();
                            startDate.setTime(dateFormat.parse(holidayApplication.getString("startDate")));
                            Calendar endDate = Calendar.getInstance();
                            endDate.setTime(dateFormat.parse(holidayApplication.getString("endDate")));

                            View view = HolidayApplicationHActivity.this.getLayoutInflater().inflate(R.layout.listview_item_holiday_application_h, null);
                            ((TextView) view.findViewById(R.id.tv_date)).setText(HolidayApplicationHActivity.this.dateFormat.format(startDate.getTime()));
                            Button button = view.findViewById(R.id.btn_remove);
                            button.setOnClickListener(onRemoveHolidayButtonClickListener);
                            EditText editText_remark = view.findViewById(R.id.et_remark);
                            editText_remark.setText(holidayApplication.getString("remark"));
                            HolidayApplicationHActivity.this.ll_holidays.addView(view);
                            HolidayApplicationHActivity.this.holidays.add(new Object[]{startDate, button, editText_remark});

                            // Marks the day on the calendar so later taps and removals see it
                            // among the selected dates.
                            calendarView.setDateSelected(startDate, true);
                        }
                    } catch (Exception ex) {
                        showErrorDialog();
                        ex.printStackTrace();
                        return false;
                    }
                    return true;
                }
            }));
            httpTask.execute();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The save button is the only view registered with this listener.
        if(v==btn_save){
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
            // The progress dialog is shown before the request and dismissed on every reply path
            // and on the local JSON failure.
            loadingDialog.show();
            try{
                JSONObject jsonObject=new JSONObject();
                // The type code is looked up by spinner position in choicesOfHolidayType.
                jsonObject.put("holidayType",choicesOfHolidayType.get(spinner_holidayType.getSelectedItemPosition())[0]);
                jsonObject.put("date",dateFormat.format(date.getTime()));
                JSONArray holidaysJSONArray = new JSONArray();
                // One object per row, in list order, pairing the row's yyyy-MM-dd date with its
                // remark field's content.
                for(int i=0;i<holidays.size();i++){
                    JSONObject holidayJSONObject = new JSONObject();
                    holidayJSONObject.put("date", dateFormat.format(((Calendar)holidays.get(i)[0]).getTime()));
                    holidayJSONObject.put("remark", ((EditText)holidays.get(i)[2]).getEditableText());
                    holidaysJSONArray.put(holidayJSONObject);
                }
                jsonObject.put("holidays",holidaysJSONArray);
                HttpTask httpTask=new HttpTask(this,"https://app.example:8443/api/staff/holidayApplication.php?action=save2",jsonObject,true,new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try{
                            JSONObject responseJSONObject=new JSONObject(msg.getData().getString("data"));
                            loadingDialog.dismiss();
                            // error 0 closes the activity; -1 shows the server's errorMessage; any
                            // other value shows the generic dialog.
                            if(responseJSONObject.getInt("error")==0){
                                finish();
                            }else if(responseJSONObject.getInt("error")==-1){
                                AlertDialog.Builder dialog=new AlertDialog.Builder(HolidayApplicationHActivity.this);
                                dialog.setTitle(R.string.error);
                                // The server message is rendered as HTML, so markup in
                                // errorMessage appears formatted.
                                dialog.setMessage(Html.fromHtml(responseJSONObject.getString("errorMessage")));
                                // The empty handler only lets the button close the dialog.
                                dialog.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog alertDialog= dialog.create();
                                alertDialog.setCanceledOnTouchOutside(true);
                                alertDialog.show();
                            }else{
                                showErrorDialog();
                            }
                        }catch (Exception ex){
                            // Dismissing first keeps the non-cancelable progress dialog from
                            // staying over the error dialog.
                            loadingDialog.dismiss();
                            showErrorDialog();
                            ex.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                }));
                httpTask.execute();
            }catch (JSONException ex){
                loadingDialog.dismiss();
                showErrorDialog();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the generic error message with one confirm button; tapping outside also closes it.
     */
    private void showErrorDialog(){
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setTitle(R.string.error);
        dialog.setMessage(getString(R.string.error_occurred)+"\n"+getString(R.string.please_try_again));
        dialog.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog= dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Unselects the clicked row's day, then rebuilds rows and list from the remaining selection,
     * as the date listener does.
     */
    private View.OnClickListener onRemoveHolidayButtonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for(int i=0;i<holidays.size();i++){
                // Matches by the Button instance stored in the list, so it relies on holidays
                // having been rebuilt with the current rows.
                if(holidays.get(i)[1].equals(v)){
                    calendarView.setDateSelected((Calendar)holidays.get(i)[0],false);
                }
            }
            //获取已选择日期
            List<CalendarDay> selectedDates=calendarView.getSelectedDates();
            ArrayList<CalendarDay> sortedDates=new ArrayList<>();
            sortedDates.addAll(selectedDates);
            Collections.sort(sortedDates, new Comparator<CalendarDay>() {
                @Override
                public int compare(CalendarDay calendarDay, CalendarDay compareCalendarDay) {
                    return calendarDay.getDate().compareTo(compareCalendarDay.getDate());
                }
            });
            //清除已选择日期，按顺序加入
            calendarView.clearSelection();
            ll_holidays.removeAllViews();
            ArrayList<Object[]> newHolidays=new ArrayList<>();
            for(int i=0;i<sortedDates.size();i++){
                View view=getLayoutInflater().inflate(R.layout.listview_item_holiday_application_h,null);
                ((TextView) view.findViewById(R.id.tv_date)).setText(dateFormat.format(sortedDates.get(i).getCalendar().getTime()));
                Button button=view.findViewById(R.id.btn_remove);
                // Each recreated row gets this same listener, so removing works again on the new
                // buttons.
                button.setOnClickListener(onRemoveHolidayButtonClickListener);
                EditText editText_remark=view.findViewById(R.id.et_remark);
                // Same carry-over as in the date listener: remarks of the remaining days are
                // copied from the old rows by day string.
                for(int j=0;j<holidays.size();j++){
                    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                    if(dateFormat.format(sortedDates.get(i).getCalendar().getTime()).equals(dateFormat.format(((Calendar)holidays.get(j)[0]).getTime()))){
                        editText_remark.setText(((EditText)holidays.get(j)[2]).getEditableText());
                        break;
                    }
                }
                ll_holidays.addView(view);
                newHolidays.add(new Object[]{sortedDates.get(i).getCalendar(),button,editText_remark});
                calendarView.setDateSelected(sortedDates.get(i).getCalendar(),true);
            }
            // The removed day has no entry in the new list, so its remark is dropped.
            holidays=newHolidays;
        }
    };
}
