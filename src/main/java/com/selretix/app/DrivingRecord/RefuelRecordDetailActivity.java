/*
 * Shows a form for adding or editing one refuel record (date, time, license plate, mileage,
 * quantity) and sends it to a staff web API. onCreate reads the record id and an optional date and
 * time from the launching Intent, fills the date and time fields, and requests the bus list. Only
 * after that list arrives does loadRecord fetch and fill an existing record, so the plate dropdown
 * exists before the saved plate is written. The shared Calendar datetime feeds the date and time
 * fields, both pickers and the saved "time" value. Save and delete show a blocking progress dialog
 * and close the screen when the server answers error 0.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefuelRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_date;
    private EditText et_time;
    private AutoCompleteTextView et_licensePlate;
    private EditText et_vehicleMileage;
    private EditText et_quantity;
    private Button btn_save;
    private Button btn_delete;

    /**
     * Holds the record's date and time together. The date picker changes only year, month and day,
     * and the time picker changes only hour and minute, so each edit keeps the other half.
     */
    private Calendar datetime;
    /**
     * Used only for what the user sees. Requests use the separate "yyyy-MM-dd HH:mm:ss" pattern,
     * so changing this display format does not change what is sent.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Refilled from each bus list response. It is cleared first, so a repeated load does not
     * duplicate plates.
     */
    private ArrayList<Bus> buses;
    /**
     * -1 means a new record. Any value above -1 shows the delete button, fetches the record and is
     * sent with save and delete.
     */
    private int id;
    /**
     * Starts as the stored login staff number and is replaced by the driver's staff number when an
     * existing record loads.
     */
    private String staffNo;
    /**
     * Not cancelable, so the user cannot dismiss it while a save or delete is running. Every
     * response path and every error path below dismisses it.
     */
    private ProgressDialog loadingDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuel_record_detail);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        Intent intent = getIntent();
        // Without the extra, the default -1 puts the screen in new-record mode.
        id = intent.getIntExtra("refuelRecordId", -1);

        // If no staff number is stored, staffNo becomes an empty string.
        SharedPreferences preferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
        staffNo = preferences.getString("staffNo", "");

        et_date =  findViewById(R.id.et_date);
        et_date.setOnClickListener(this);
        et_time =  findViewById(R.id.et_time);
        et_time.setOnClickListener(this);
        et_licensePlate =  findViewById(R.id.et_licensePlate);
        // Typed plate letters become uppercase. The dropdown filter also compares in uppercase, so
        // matching works on either case.
        et_licensePlate.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        // A tap opens the suggestion list even when nothing has been typed.
        et_licensePlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_licensePlate.showDropDown();
            }
        });
        // Gaining focus, for example by keyboard navigation, also opens the list.
        et_licensePlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    et_licensePlate.showDropDown();
            }
        });
        et_vehicleMileage =  findViewById(R.id.et_vehicleMileage);
        et_quantity =  findViewById(R.id.et_quantity);
        btn_save =  findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_delete =  findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        // Only a saved record can be deleted, so the button is hidden for a new one.
        if (id > -1)
            btn_delete.setVisibility(View.VISIBLE);
        else
            btn_delete.setVisibility(View.GONE);

        // Starts from the current moment. Seconds and milliseconds are zeroed so a new record is
        // saved at a whole minute.
        datetime = Calendar.getInstance();
        datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);
        // An optional "date" extra in yyyy-MM-dd form replaces only year, month and day. If it
        // does not parse, the trace is printed and today's date stays.
        if (getIntent().hasExtra("date")) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                datetime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                datetime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                datetime.set(Calendar.DATE, cal.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // An optional "time" extra in HH:mm:ss form sets hour, minute and second. The date part of
        // the parsed value is ignored, and a parse failure keeps the current time.
        if (getIntent().hasExtra("time")) {
            try {
                Date date = new SimpleDateFormat("HH:mm:ss").parse(getIntent().getStringExtra("time"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                datetime.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
                datetime.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
                datetime.set(Calendar.SECOND, cal.get(Calendar.SECOND));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // These initial values are overwritten later if loadRecord fills an existing record.
        et_date.setText(dateFormat.format(datetime.getTime()));
        et_time.setText(timeFormat.format(datetime.getTime()));

        // Created before the request starts, because the response handler clears and fills it.
        buses = new ArrayList<Bus>();

        // loadRecord is not called here. It runs from this request's response handler.
        loadChoicesOfLicensePlate();

    }

    /**
     * Posts an empty JSON body to the bus list endpoint, and HttpTask hands the response body to
     * the Handler under the key "data". If parsing fails, the generic error dialog appears and
     * loadRecord never runs, so an existing record's fields stay empty.
     */
    public void loadChoicesOfLicensePlate() {
        HttpTask task = new HttpTask(
                this,
                "https://staff-api.example:8443/api/staff/bus.php?action=list",
                new JSONObject(),
                true,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            String response = msg.getData().getString("data");
                            JSONObject data = new JSONObject(response);
                            buses.clear();
                            JSONArray array = data.getJSONArray("buses");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                buses.add(new Bus(object.getString("licensePlate")));
                            }

                            // Each plate fills three keys: "label" is the dropdown text, "keyword"
                            // is what the filter searches and "value" is what a pick writes into
                            // the field.
                            ArrayList<HashMap<String, String>> autoCompleteData = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < buses.size(); i++) {
                                HashMap<String, String> item = new HashMap<String, String>();
                                item.put("label", buses.get(i).getLicensePlate());
                                item.put("keyword", buses.get(i).getLicensePlate());
                                item.put("value", buses.get(i).getLicensePlate());
                                autoCompleteData.add(item);
                            }
                            // The adapter copies this list and keeps the copy as the unfiltered
                            // source for every later search.
                            CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(RefuelRecordDetailActivity.this, autoCompleteData);
                            et_licensePlate.setAdapter(adapter);
                            et_licensePlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // getItem reads the adapter's current filtered items, so
                                    // position is the row the user actually saw.
                                    HashMap<String, String> item = adapter.getItem(position);
                                    et_licensePlate.setText(item.get("value"));
                                    // Moves the cursor to the end of the chosen plate so further
                                    // typing appends to it.
                                    et_licensePlate.setSelection(et_licensePlate.getEditableText().toString().length());
                                }
                            });

                            // Runs here so the saved plate is set only after the adapter is
                            // attached.
                            loadRecord();

                            // Returning true marks the message as handled.
                            return true;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog();
                            return false;
                        }
                    }
                })
        );

        task.execute();
    }

    /**
     * Does nothing for a new record. Otherwise it posts {"id": id} to the get endpoint and copies
     * the "refuelRecord" object into the fields. Any missing key or bad time format shows the
     * generic error dialog.
     */
    private void loadRecord() {
        if (id > -1) {
            try {
                JSONObject json = new JSONObject();
                json.put("id", id);
                HttpTask task = new HttpTask(
                        this,
                        "https://staff-api.example:8443/api/staff/refuelRecord.php?action=get",
                        json,
                        true,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    String response = msg.getData().getString("data");
                                    JSONObject data = new JSONObject(response);
                                    JSONObject record = data.getJSONObject("refuelRecord");
                                    // The loaded record's driver replaces the logged-in staff
                                    // number.
                                    staffNo = record.getJSONObject("driver").getString("staffNo");
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // Replaces the whole datetime, seconds included, so later
                                    // picker edits start from the saved moment. A later save sends
                                    // it back in the same pattern.
                                    datetime.setTime(format.parse(record.getString("time")));
                                    et_date.setText(dateFormat.format(datetime.getTime()));
                                    et_time.setText(timeFormat.format(datetime.getTime()));
                                    // Read as an int, so a mileage sent with a fraction would have
                                    // its fraction dropped.
                                    et_vehicleMileage.setText(record.getInt("vehicleMileage") + "");
                                    // Read through float. For example, a quantity of 40 shows as
                                    // "40.0".
                                    et_quantity.setText((float) record.getDouble("quantity") + "");
                                    // Wraps the plate in a Bus only to read it back out.
                                    Bus bus = new Bus(record.getJSONObject("bus").getString("licensePlate"));
                                    et_licensePlate.setText(bus.getLicensePlate());
                                    return true;
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    showErrorDialog();
                                    return false;
                                }
                            }
                        })
                );

                task.execute();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles clicks from the date field, time field, save button and delete button, which are all
     * registered with this listener. The plate field has its own listener.
     */
    @Override
    public void onClick(View v) {
        if (v == et_date) {
            // DatePickerDialog and Calendar both count months from 0, so the month passes through
            // unchanged in both directions.
            DatePickerDialog dialog = new DatePickerDialog(RefuelRecordDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    datetime.set(Calendar.YEAR, year);
                    datetime.set(Calendar.MONTH, month);
                    datetime.set(Calendar.DATE, day);
                    et_date.setText(dateFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.YEAR), datetime.get(Calendar.MONTH), datetime.get(Calendar.DATE));
            dialog.show();
        }
        else if (v == et_time) {
            // The true argument gives a 24-hour picker, which matches the "HH:mm" display.
            TimePickerDialog dialog = new TimePickerDialog(RefuelRecordDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // Seconds are left as they were: zero for a new record, or the value from the
                    // time extra or the loaded record.
                    datetime.set(Calendar.HOUR_OF_DAY, hour);
                    datetime.set(Calendar.MINUTE, minute);
                    et_time.setText(timeFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.HOUR_OF_DAY), datetime.get(Calendar.MINUTE), true);
            dialog.show();
        }
        else if (v == btn_save) {
            // Checks run in this order: plate, mileage empty, mileage valid, quantity empty,
            // quantity valid. The first failure shows a dialog and returns before any request.
            // Only an exactly empty plate is rejected, so text made of spaces passes.
            if (et_licensePlate.getEditableText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("車牌");
                builder.setMessage(getString(R.string.please_input) + " 車牌");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return;
            }
            if (et_vehicleMileage.getEditableText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("咪數");
                builder.setMessage(getString(R.string.please_input) + " 咪數");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return;
            }
            // The text is trimmed before parsing. For example, " 12345 " gives 12345, while "12.5"
            // or "-3" reach the catch and show the positive-integer message. Zero passes because
            // the test is < 0.
            int vehicleMileage;
            try {
                vehicleMileage = Integer.parseInt(et_vehicleMileage.getEditableText().toString().trim());
                // A negative value is thrown as a NumberFormatException so one catch covers both
                // bad text and negative numbers.
                if (vehicleMileage < 0)
                    throw new NumberFormatException();
            }
            catch (NumberFormatException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("咪數");
                builder.setMessage("咪數 " + getString(R.string.required_positive_integer));
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return;
            }
            if (et_quantity.getEditableText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("數量");
                builder.setMessage(getString(R.string.please_input) + " 數量");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return;
            }
            // Parsed as a double, so decimals such as "40.5" are accepted. Negative values are
            // rejected and zero passes.
            double quantity;
            try {
                quantity = Double.parseDouble(et_quantity.getEditableText().toString().trim());
                if (quantity < 0)
                    throw new NumberFormatException();
            }
            catch (NumberFormatException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("數量");
                builder.setMessage("數量 " + getString(R.string.required_positive_number));
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return;
            }

            // Shown only after every check passes, so each exit below has a matching dismiss.
            loadingDialog.show();

            try {
                JSONObject json = new JSONObject();
                // A new record's body has no "id". Only an edit sends it.
                if (id > -1)
                    json.put("id", id);
                json.put("licensePlate", et_licensePlate.getEditableText().toString());
                // The time is sent in the API pattern with seconds, for example a picked 08:05
                // goes as "08:05:00" when seconds are zero.
                json.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(datetime.getTime()));
                json.put("vehicleMileage", vehicleMileage);
                json.put("quantity", quantity);
                HttpTask task = new HttpTask(
                        this,
                        "https://staff-api.example:8443/api/staff/refuelRecord.php?action=save",
                        json,
                        true,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                try {
                                    String response = msg.getData().getString("data");
                                    JSONObject data = new JSONObject(response);

                                    // Dismissed before the result is examined, so it closes on
                                    // every reply.
                                    loadingDialog.dismiss();

                                    // Error 0 closes the screen. Error -1 shows the server's own
                                    // message. Any other code shows the generic error.
                                    if (data.getInt("error") == 0) {
                                        finish();
                                    } else if (data.getInt("error") == -1) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(RefuelRecordDetailActivity.this);
                                        builder.setTitle(R.string.error);
                                        // The server message is rendered through Html.fromHtml, so
                                        // markup in it is shown formatted, not as tags.
                                        builder.setMessage(Html.fromHtml(data.getString("errorMessage")));
                                        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();
                                    } else {
                                        showErrorDialog();
                                    }

                                    // Returns true even for error replies, because the message
                                    // itself was handled.
                                    return true;
                                }
                                catch (Exception e) {
                                    loadingDialog.dismiss();
                                    showErrorDialog();
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        })
                );

                task.execute();
            }
            catch (JSONException e) {
                loadingDialog.dismiss();
                showErrorDialog();
                e.printStackTrace();
            }

        }
        else if (v == btn_delete) {
            // Delete needs a confirmation. Only the Yes button sends the request.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.refuel_record);
            builder.setMessage(getString(R.string.confirm_to_delete));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    loadingDialog.show();

                    try {
                        JSONObject json = new JSONObject();
                        // Written with the activity qualifier because the click parameter named id
                        // hides the field.
                        json.put("id", RefuelRecordDetailActivity.this.id);

                        // The reply is handled the same way as a save: error 0 closes, -1 shows
                        // the server message, anything else shows the generic error.
                        HttpTask task = new HttpTask(
                                RefuelRecordDetailActivity.this,
                                "https://staff-api.example:8443/api/staff/refuelRecord.php?action=delete",
                                json,
                                true,
                                new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        try {
                                            String response = msg.getData().getString("data");
                                            JSONObject data = new JSONObject(response);

                                            loadingDialog.dismiss();

                                            if (data.getInt("error") == 0) {
                                                finish();
                                            } else if (data.getInt("error") == -1) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(RefuelRecordDetailActivity.this);
                                                builder.setTitle(R.string.error);
                                                builder.setMessage(Html.fromHtml(data.getString("errorMessage")));
                                                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                                AlertDialog dialog = builder.create();
                                                dialog.setCanceledOnTouchOutside(true);
                                                dialog.show();
                                            } else {
                                                showErrorDialog();
                                            }

                                            return true;
                                        }
                                        catch (Exception e) {
                                            loadingDialog.dismiss();
                                            showErrorDialog();
                                            e.printStackTrace();
                                            return false;
                                        }
                                    }
                                })
                        );

                        task.execute();
                    }
                    catch (JSONException e) {
                        loadingDialog.dismiss();
                        showErrorDialog();
                        e.printStackTrace();
                    }
                }
            });
            // No only closes the confirmation and sends nothing.
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Shared generic failure message with one confirm button. It is used for network or parse
     * failures and for unknown error codes.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                et_licensePlate.setText(data.getStringExtra("licensePlate"));
            }
        }
    }

    /**
     * An adapter whose filter matches the typed text anywhere inside each item's "keyword",
     * ignoring case. It shows each item's "label" in a one-line platform row.
     */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context context;
        /**
         * Platform one-line dropdown row. Its single TextView is android.R.id.text1.
         */
        private static final int resourceId = android.R.layout.simple_dropdown_item_1line;
        /**
         * The unfiltered source. It is a shallow clone because publishResults clears and refills
         * the list passed to super, which would otherwise empty this source too.
         */
        private ArrayList<HashMap<String, String>> list;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, resourceId, list);
            this.context = context;
            this.list = (ArrayList<HashMap<String, String>>) list.clone();
        }

        @Override
        public Filter getFilter() {
            // A new filter is created on each call. The filter holds no state of its own and reads
            // the source list.
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(resourceId, parent, false);

            TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(this.getItem(position).get("label"));

            return view;
        }

        class CustomFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are uppercased, so typing "ab" matches the keyword "XAB1". A null
                // constraint returns empty results with count 0.
                if(constraint != null) {
                    ArrayList<HashMap<String, String>> matches = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("keyword").toUpperCase().contains(constraint.toString().toUpperCase()))
                            matches.add(list.get(i));
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                    return filterResults;
                }
                else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With matches, the shown items are replaced by them. With none, the items are
                // left as they are and the adapter only reports itself invalidated.
                if (results.count > 0) {
                    clear();
                    addAll((ArrayList<HashMap<String, String>>) results.values);
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
