/*
 * Shows cash box records in a list filtered either by cash box number or by license plate, with an
 * overview mode for each filter. onCreate reads optional selections from the intent. It then
 * starts a chain in which the cash box list reply triggers the license plate request, and that
 * reply triggers loadRecords. loadRecords checks the stored selection against those lists and
 * requests either an overview, drawn by CustomListAdapter2 or CustomListAdapter3, or the record
 * list, drawn by CustomListAdapter. Dialogs, list taps and the back button change filterType,
 * cashBoxNo or licensePlate and then call loadRecords again, so these three fields are the state
 * that every reload reads.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both filter buttons and for list rows; which branch runs
 * depends on the view passed in or on the type of the tapped row.
 */
public class CashBoxRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Selected cash box number, where "" means overview; it is never null after onCreate because
     * loadRecords calls equals on it.
     */
    private String cashBoxNo;
    /**
     * Selected license plate, where "" means overview; like cashBoxNo, it is kept non-null because
     * loadRecords compares it with equals.
     */
    private String licensePlate;
    /**
     * Labels for the two filter modes; the index is the value held in filterType, 0 for cash box
     * and 1 for license plate, and the filter-type dialog lists them in this order.
     */
    private String[] filterTypes = new String[] {"錢箱", "車牌"};
    private int filterType;
    private Button btn_filter_type;
    private Button btn_filter;
    private ListView listView;

    /**
     * Choices for the filter dialogs, also used by loadRecords to check a stored selection; they
     * stay empty until their list requests reply.
     */
    private ArrayList<CashBox> cashBoxes;
    private ArrayList<Bus> buses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_box_record);

        // Cash box mode is the default; a licensePlate extra switches to plate mode below, even if
        // a cashBoxNo extra is also present.
        filterType = 0;
        cashBoxNo = getIntent().getStringExtra("cashBoxNo");
        // An absent extra becomes "", which loadRecords treats as the overview for that mode.
        if (cashBoxNo == null) {
            cashBoxNo = "";
        }
        licensePlate = getIntent().getStringExtra("licensePlate");
        if (licensePlate == null) {
            licensePlate = "";
        }
        else {
            filterType = 1;
        }

        btn_filter_type = findViewById(R.id.btn_filter_type);
        btn_filter_type.setOnClickListener(this);
        btn_filter = findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(this);

        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        btn_filter_type.setText(filterTypes[filterType]);

        cashBoxes = new ArrayList<CashBox>();
        buses = new ArrayList<Bus>();

        // Starts the chained choice requests; when both lists have arrived, loadRecords runs again
        // with them filled.
        loadChoicesOfCashBox();

        // An empty record adapter gives the list something to show until the first reply replaces
        // the adapter.
        ArrayList<CashBoxRecord> list = new ArrayList<CashBoxRecord>();
        CashBoxRecordActivity.CustomListAdapter adapter = new CashBoxRecordActivity.CustomListAdapter(this, list);
        listView.setAdapter(adapter);
    }

    public void loadChoicesOfCashBox() {
        JSONObject jsonObject = new JSONObject();
        // The reply is read as a JSON string under "data" in the message bundle; on any exception
        // the stack trace is printed and false returned, and the chain stops, so the plate list is
        // not requested by this path.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.getData().getString("data"));

                    // Cleared first so a repeated call replaces the choices instead of appending
                    // duplicates.
                    cashBoxes.clear();
                    JSONArray _cashBoxes = jsonObject.getJSONArray("cashBoxes");
                    for (int i = 0; i < _cashBoxes.length(); i++) {
                        JSONObject _cashBox = _cashBoxes.getJSONObject(i);
                        CashBox cashBox = new CashBox(_cashBox.getString("cashBoxNo"));
                        cashBoxes.add(cashBox);
                    }

                    // Called only after the cash boxes are stored, so the two list requests run
                    // one after the other, not in parallel.
                    loadChoicesOfLicensePlate();
                    return true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        // The request body is an empty JSON object; the reply goes to the handler above.
        HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/cashBox.php?action=list", jsonObject, true, handler);
        task.execute();
    }

    public void loadChoicesOfLicensePlate() {
        JSONObject jsonObject = new JSONObject();
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.getData().getString("data"));

                    // Cleared before refilling for the same reason as cashBoxes, so the dialog
                    // never shows a plate twice from repeated loads.
                    buses.clear();
                    JSONArray _buses = jsonObject.getJSONArray("buses");
                    for (int i = 0; i < _buses.length(); i++) {
                        JSONObject _bus = _buses.getJSONObject(i);
                        Bus bus = new Bus(_bus.getString("licensePlate"));
                        buses.add(bus);
                    }

                    // Reloads now that both lists are filled, so a selection that came from the
                    // intent can be checked against them.
                    loadRecords();
                    return true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/bus.php?action=list", jsonObject, true, handler);
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs before loading; if it starts the login screen, loadRecords below still
        // runs because nothing returns early.
        lastLoginCheck();

        // On the first resume both choice lists are still empty, so loadRecords keeps any intent
        // selection and requests its records; the choice chain reloads again later.
        loadRecords();
    }

    private void lastLoginCheck() {
        SharedPreferences preferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
        // A missing value reads as 0, so a device that never stored a login time is always sent to
        // login.
        long lastLogin = preferences.getLong("lastLogin", 0);
        long now = System.currentTimeMillis();
        // 1000 × 60 × 60 × 12 = 43,200,000 ms, which fits in an int before it is widened to long.
        long twelveHours = 1000 * 60 * 60 * 12;

        // Because of >=, exactly twelve hours since the last login already counts as expired.
        if (now - lastLogin >= twelveHours) {
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the existing task stack, so pressing back
            // from login does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A stored selection survives only if it appears in the loaded cashBoxes or buses list.
     * Otherwise it is cleared to "" and the overview is shown. Before that list has arrived, the
     * selection is kept.
     */
    public void loadRecords() {
        // Refreshed on every call because the filter-type dialog changes filterType and then comes
        // here.
        btn_filter_type.setText(filterTypes[filterType]);
        if (filterType == 1) {
            int i = 0;
            for (; i < buses.size(); i++) {
                // A match leaves i below the list size, which skips the fallback below and shows
                // the plate itself on the button.
                if (licensePlate.equals(buses.get(i).getLicensePlate())) {
                    btn_filter.setText(buses.get(i).getLicensePlate());
                    break;
                }
            }
            // No matching bus: fall back to the overview
            if (i >= buses.size() && (buses.size() > 0 || licensePlate.equals(""))) {
                licensePlate = "";
                btn_filter.setText("概覽");
            }
        }
        else {
            int i = 0;
            for (; i < cashBoxes.size(); i++) {
                // Same matching as in plate mode; a hit stops the loop early so the fallback test
                // sees i below the size.
                if (cashBoxNo.equals(cashBoxes.get(i).getCashBoxNo())) {
                    btn_filter.setText(cashBoxes.get(i).getCashBoxNo());
                    break;
                }
            }
            // No matching cash box: fall back to the overview
            if (i >= cashBoxes.size() && (cashBoxes.size() > 0 || cashBoxNo.equals(""))) {
                cashBoxNo = "";
                btn_filter.setText("概覽");
            }
        }
        // An empty selection in the active mode requests the overview; otherwise the records for
        // that one cash box or plate are requested.
        if ((filterType == 0 && cashBoxNo.equals("")) || (filterType == 1 && licensePlate.equals(""))) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (filterType == 1) {
                    // The "by" value picks the overview shape: a "buses" array in plate mode and a
                    // "cashBoxes" array in cash box mode, matching the arrays read in the handler.
                    jsonObject.put("by", "bus");
                }
                else {
                    jsonObject.put("by", "cashBox");
                }
                HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/cashBoxRecord.php?action=overview", jsonObject, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            JSONObject jsonObject = new JSONObject(message.getData().getString("data"));

                            // filterType is read when the reply arrives, not when the request was
                            // sent, and it decides which array is looked up and which adapter is
                            // built.
                            if (filterType == 1) {
                                ArrayList<Object[]> list = new ArrayList<Object[]>();

                                JSONArray _buses = jsonObject.getJSONArray("buses");
                                for (int i = 0; i < _buses.length(); i++) {
                                    JSONObject _bus = _buses.getJSONObject(i);
                                    String licensePlate = _bus.getString("licensePlate");
                                    CashBox cashBox = null;
                                    Calendar startDatetime = null;
                                    // A bus without a cash box gives a row whose cash box and
                                    // start time are null; CustomListAdapter2 shows that row with
                                    // blank fields.
                                    if (_bus.isNull("cashBox") == false) {
                                        JSONObject _cashBox = _bus.getJSONObject("cashBox");
                                        cashBox = new CashBox(_cashBox.getString("cashBoxNo"));
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        startDatetime = Calendar.getInstance();
                                        // The start time must match "yyyy-MM-dd HH:mm:ss"; a
                                        // ParseException falls to the catch below, and the list
                                        // keeps its previous adapter.
                                        startDatetime.setTime(sdf.parse(_cashBox.getString("startTime")));
                                    }
                                    // Row layout is [plate, CashBox or null, Calendar or null];
                                    // onItemClick reads index 0 as the plate to select.
                                    list.add(new Object[] {licensePlate, cashBox, startDatetime});
                                }

                                CashBoxRecordActivity.CustomListAdapter2 adapter = new CashBoxRecordActivity.CustomListAdapter2(CashBoxRecordActivity.this, list);
                                listView.setAdapter(adapter);
                            }
                            else {
                                ArrayList<Object[]> list = new ArrayList<Object[]>();

                                JSONArray _cashBoxes = jsonObject.getJSONArray("cashBoxes");
                                for (int i = 0; i < _cashBoxes.length(); i++) {
                                    JSONObject _cashBox = _cashBoxes.getJSONObject(i);
                                    String cashBoxNo = _cashBox.getString("cashBoxNo");
                                    String status = _cashBox.getString("status");
                                    String licensePlate = "";
                                    // The plate is read only for status "U"; for any other status
                                    // it stays "" and the key is not required in the reply.
                                    if (status.equals("U")) {
                                        licensePlate = _cashBox.getString("licensePlate");
                                    }
                                    // Row layout is [cashBoxNo, status, plate]; onItemClick reads
                                    // index 0 as the cash box to select.
                                    list.add(new Object[] {cashBoxNo, status, licensePlate});
                                }

                                CashBoxRecordActivity.CustomListAdapter3 adapter = new CashBoxRecordActivity.CustomListAdapter3(CashBoxRecordActivity.this, list);
                                listView.setAdapter(adapter);
                            }
                            return true;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                task.execute();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                JSONObject jsonObject = new JSONObject();
                if (filterType == 1) {
                    // Only the active mode's key is sent, so the request carries either
                    // licensePlate or cashBoxNo, never both.
                    jsonObject.put("licensePlate", licensePlate);
                } else {
                    jsonObject.put("cashBoxNo", cashBoxNo);
                }
                HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/cashBoxRecord.php?action=list", jsonObject, true, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            JSONObject jsonObject = new JSONObject(message.getData().getString("data"));

                            ArrayList<CashBoxRecord> records = new ArrayList<CashBoxRecord>();

                            JSONArray _cashBoxRecords = jsonObject.getJSONArray("cashBoxRecords");
                            for (int i = 0; i < _cashBoxRecords.length(); i++) {
                                JSONObject _cashBoxRecord = _cashBoxRecords.getJSONObject(i);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Calendar startDatetime = Calendar.getInstance();
                                // startTime is required and parsed like the overview times; a
                                // missing key or a bad format drops the whole reply through the
                                // catch.
                                startDatetime.setTime(sdf.parse(_cashBoxRecord.getString("startTime")));
                                Calendar endDatetime = null;
                                // A null endTime leaves endDatetime null, and CustomListAdapter
                                // then shows an empty end time for that record.
                                if (_cashBoxRecord.isNull("endTime") == false) {
                                    endDatetime = Calendar.getInstance();
                                    endDatetime.setTime(sdf.parse(_cashBoxRecord.getString("endTime")));
                                }
                                Float amount = null;
                                if (_cashBoxRecord.isNull("amount") == false) {
                                    // amount stays null when the reply has JSON null; otherwise
                                    // the double is narrowed to float.
                                    amount = (float) _cashBoxRecord.getDouble("amount");
                                }
                                // The nested cashBox and bus objects and the id and remark keys
                                // must all be present; any missing one throws, and no records from
                                // this reply are shown.
                                CashBoxRecord record = new CashBoxRecord(
                                        _cashBoxRecord.getInt("id"),
                                        new CashBox(_cashBoxRecord.getJSONObject("cashBox").getString("cashBoxNo")),
                                        new Bus(_cashBoxRecord.getJSONObject("bus").getString("licensePlate")),
                                        startDatetime, endDatetime,
                                        amount,
                                        _cashBoxRecord.getString("remark"));
                                records.add(record);
                            }

                            // Each reply builds a new adapter instead of updating the old one, so
                            // the list always shows only the latest reply.
                            CashBoxRecordActivity.CustomListAdapter adapter = new CashBoxRecordActivity.CustomListAdapter(CashBoxRecordActivity.this, records);
                            listView.setAdapter(adapter);

                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }));
                task.execute();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_filter_type) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("分類方法");
            alertDialogBuilder.setItems(filterTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    // position is the index into filterTypes, so it is 0 or 1; the selection
                    // already stored for the new mode is kept and checked by loadRecords.
                    filterType = position;
                    loadRecords();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else if (view == btn_filter) {
            if (filterType == 1) {
                // The array has one extra slot for the overview entry; for example, buses [A, B]
                // give the options [overview, A, B].
                String[] licensePlateOptions = new String[buses.size() + 1];
                licensePlateOptions[0] = getString(R.string.overview);
                for (int i = 0; i < buses.size(); i++) {
                    licensePlateOptions[i + 1] = buses.get(i).getLicensePlate();
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("車牌");
                alertDialogBuilder.setItems(licensePlateOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        // Position 0 is the overview entry and clears the selection.
                        if (position == 0) {
                            licensePlate = "";
                        }
                        else {
                            // Subtracting 1 undoes the overview slot; in the example, tapping
                            // position 2 picks buses.get(1), which is B.
                            licensePlate = buses.get(position - 1).getLicensePlate();
                        }
                        loadRecords();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            else {
                // Built like the plate options: index 0 is the overview label and index i + 1
                // holds cashBoxes.get(i).
                String[] cashBoxNoOptions = new String[cashBoxes.size() + 1];
                cashBoxNoOptions[0] = getString(R.string.overview);
                for (int i = 0; i < cashBoxes.size(); i++) {
                    cashBoxNoOptions[i + 1] = cashBoxes.get(i).getCashBoxNo();
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("錢箱");
                alertDialogBuilder.setItems(cashBoxNoOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        if (position == 0) {
                            cashBoxNo = "";
                        }
                        else {
                            // The same offset as in plate mode: position 1 maps to the first cash
                            // box in the list.
                            cashBoxNo = cashBoxes.get(position - 1).getCashBoxNo();
                        }
                        loadRecords();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cash_box_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Opens the detail screen without a cashBoxRecordId extra, unlike a row tap, which passes
        // the record id.
        if (id == R.id.action_create) {
            Intent intent = new Intent(CashBoxRecordActivity.this, CashBoxRecordDetailActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first clears a selection in the active mode and returns to its overview; only when
        // already on the overview does it leave the screen.
        if (filterType == 0 && cashBoxNo.equals("") == false) {
            cashBoxNo = "";
            loadRecords();
        }
        else if (filterType == 1 && licensePlate.equals("") == false) {
            licensePlate = "";
            loadRecords();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Overview rows are Object[] with the key to select at index 0, so a tap on an overview
        // row narrows the list to that entry.
        if (filterType == 0 && parent.getItemAtPosition(position) instanceof Object[]) {
            cashBoxNo = (String) (((Object[]) parent.getItemAtPosition(position))[0]);
            loadRecords();
        }
        else if (filterType == 1 && parent.getItemAtPosition(position) instanceof Object[]) {
            licensePlate = (String) (((Object[]) parent.getItemAtPosition(position))[0]);
            loadRecords();
        }
        else {
            // The row decides, not the selection: until a reply arrives the list still holds the
            // rows of the previous selection. Here the adapter is the CashBoxRecord list.
            CashBoxRecord record = (CashBoxRecord) parent.getItemAtPosition(position);
            Intent intent = new Intent(CashBoxRecordActivity.this, CashBoxRecordDetailActivity.class);
            // The record id goes to the detail screen as the cashBoxRecordId extra.
            intent.putExtra("cashBoxRecordId", record.getId());
            startActivity(intent);
        }
    }

    /**
     * Draws one CashBoxRecord per row, showing its cash box number, plate, start time and end
     * time.
     */
    private class CustomListAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<CashBoxRecord> list;

        public CustomListAdapter(Context context, ArrayList<CashBoxRecord> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return this.list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row id is 0; onItemClick works from position and the row object, not from the
            // id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated for every call, with viewGroup passed as parent and not
            // attached.
            View rowView = inflater.inflate(R.layout.listview_item_cash_box_record, viewGroup, false);

            CashBoxRecord record = (CashBoxRecord) getItem(i);

            TextView cashBoxNoTextView = rowView.findViewById(R.id.tv_cashBoxNo);
            cashBoxNoTextView.setText(record.getCashBox().getCashBoxNo());

            TextView licensePlateTextView = rowView.findViewById(R.id.tv_licensePlate);
            licensePlateTextView.setText(record.getBus().getLicensePlate());

            // Times are shown with the pattern "yyyy年MM月dd日 HH:mm", so the seconds parsed from the
            // reply are not displayed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            TextView startDatetimeTextView = rowView.findViewById(R.id.tv_startDatetime);
            startDatetimeTextView.setText(sdf.format(record.getStartDatetime().getTime()));

            TextView endDatetimeTextView = rowView.findViewById(R.id.tv_endDatetime);
            // A record without an end time shows an empty end field.
            if (record.getEndDatetime() != null) {
                endDatetimeTextView.setText(sdf.format(record.getEndDatetime().getTime()));
            }
            else {
                endDatetimeTextView.setText("");
            }

            return rowView;
        }

    }

    /**
     * Draws the plate-mode overview rows built as [plate, CashBox or null, Calendar or null].
     */
    private class CustomListAdapter2 extends BaseAdapter {

        private Context context;
        private ArrayList<Object[]> list;

        public CustomListAdapter2(Context context, ArrayList<Object[]> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return this.list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_item_cash_box_record_2, viewGroup, false);

            Object[] result = (Object[]) getItem(i);
            String licensePlate = (String) result[0];
            CashBox cashBox = (CashBox) result[1];
            Calendar startDatetime = (Calendar) result[2];

            TextView licensePlateTextView = rowView.findViewById(R.id.tv_licensePlate);
            licensePlateTextView.setText(licensePlate);

            LinearLayout licensePlateLinearLayout = rowView.findViewById(R.id.ll_licensePlate);
            TextView cashBoxNoTextView = rowView.findViewById(R.id.tv_cashBoxNo);
            TextView startDatetimeTextView = rowView.findViewById(R.id.tv_startDatetime);

            // The background colour depends only on whether a cash box is attached; startDatetime
            // is formatted only in this branch because it is null when cashBox is null.
            if (cashBox != null) {
                licensePlateLinearLayout.setBackgroundColor(Color.parseColor("#0033CC"));
                cashBoxNoTextView.setText(cashBox.getCashBoxNo());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                startDatetimeTextView.setText(sdf.format(startDatetime.getTime()));
            }
            else {
                licensePlateLinearLayout.setBackgroundColor(Color.parseColor("#006600"));
                cashBoxNoTextView.setText("");
                startDatetimeTextView.setText("");
            }

            return rowView;
        }

    }

    /**
     * Draws the cash-box-mode overview rows built as [cashBoxNo, status, plate].
     */
    private class CustomListAdapter3 extends BaseAdapter {

        private Context context;
        private ArrayList<Object[]> list;

        public CustomListAdapter3(Context context, ArrayList<Object[]> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return this.list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_item_cash_box_record_3, viewGroup, false);

            Object[] result = (Object[]) getItem(i);
            String cashBoxNo = (String) result[0];
            String status = (String) result[1];
            String licensePlate = (String) result[2];

            TextView cashBoxNoTextView = rowView.findViewById(R.id.tv_cashBoxNo);
            cashBoxNoTextView.setText(cashBoxNo);

            LinearLayout cashBoxNoLinearLayout = rowView.findViewById(R.id.ll_cashBoxNo);
            // Status "U", status "C" and any other status each get their own background colour;
            // the plate field is "" for every status but "U".
            if (status.equals("U")) {
                cashBoxNoLinearLayout.setBackgroundColor(Color.parseColor("#0033CC"));
            }
            else if (status.equals("C")){
                cashBoxNoLinearLayout.setBackgroundColor(Color.parseColor("#CC0000"));
            }
            else {
                cashBoxNoLinearLayout.setBackgroundColor(Color.parseColor("#006600"));
            }

            TextView licensePlateTextView = rowView.findViewById(R.id.tv_licensePlate);
            licensePlateTextView.setText(licensePlate);

            return rowView;
        }

    }

}
