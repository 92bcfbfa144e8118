/*
 * Edits or creates one collection record made of a date, a time, three identifiers picked from
 * server-supplied lists, and a remark. onCreate sets up the views and seeds the shared Calendar
 * `datetime` from optional intent extras. It then starts a chain of requests: buses, then
 * machines, then collection devices, then the stored record when an id was passed. Each step
 * starts the next only after its reply parses, so a failure stops the chain and shows the error
 * dialog. The pickers write into `datetime`, and save checks the three identifiers before posting
 * all fields, closing the screen on success.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * Registered as the click listener for the date field, the time field and the save button; onClick
 * tells them apart by reference.
 */
public class OctopusTransactionCollectionRecordDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Record id from the intent, or -1 when the extra is absent. With -1, loadRecord fetches
	 * nothing and save sends no id parameter.
	 */
	private int id;
	/**
	 * These formats are for display only; the values read from and sent to the server use a
	 * separate yyyy-MM-dd HH:mm:ss pattern built where it is needed.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Holds the record's date and time. The date and time fields only mirror it, and save formats
	 * this Calendar rather than parsing the text in those fields.
	 */
	private Calendar datetime;
	private EditText et_date;
	private EditText et_time;
	private AutoCompleteTextView et_licensePlate;
	private AutoCompleteTextView et_octopusMachineNo;
	private AutoCompleteTextView et_octopusCollectionDeviceNo;
	private EditText et_remark;
    private Button btn_save;
	private ProgressDialog loadingDialog;

    /**
     * Parsed options from each list request. Each list is cleared before it is refilled, so
     * loading it again does not duplicate entries.
     */
    private ArrayList<Bus> buses;
    private ArrayList<OctopusMachine> octopusMachines;
    private ArrayList<OctopusCollectionDevices> octopusCollectionDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_octopus_transaction_collection_record_detail);

        // Shown only while a save request runs; it cannot be cancelled, so it blocks the form
        // until the reply handler dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

		id = getIntent().getIntExtra("octopusTransactionCollectionRecordId", -1);

		et_date = findViewById(R.id.et_date);
		// Taps on the date and time fields are routed to onClick, which opens the matching picker.
		et_date.setOnClickListener(this);
		et_time = findViewById(R.id.et_time);
		et_time.setOnClickListener(this);

        et_licensePlate = findViewById(R.id.et_licensePlate);
        // AllCaps upper-cases typed input. The adapter's filter also upper-cases both sides, so
        // matching ignores case either way.
        et_licensePlate.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        // Opening the dropdown on click and on focus lists the options before anything is typed.
        et_licensePlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_licensePlate.showDropDown();
            }
        });
        et_licensePlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_licensePlate.showDropDown();
                }
            }
        });

        // Same upper-casing and open-on-click or focus setup as the plate field.
        et_octopusMachineNo = findViewById(R.id.et_octopusMachineNo);
        et_octopusMachineNo.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        et_octopusMachineNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_octopusMachineNo.showDropDown();
            }
        });
        et_octopusMachineNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_octopusMachineNo.showDropDown();
                }
            }
        });

        // Same setup again, for the collection device field.
        et_octopusCollectionDeviceNo = findViewById(R.id.et_octopusCollectionDeviceNo);
        et_octopusCollectionDeviceNo.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        et_octopusCollectionDeviceNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_octopusCollectionDeviceNo.showDropDown();
            }
        });
        et_octopusCollectionDeviceNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_octopusCollectionDeviceNo.showDropDown();
                }
            }
        });

        et_remark = findViewById(R.id.et_remark);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // Starts from the current moment with seconds and milliseconds zeroed, so a new record
        // saved without a time extra has a whole-minute time.
        datetime = Calendar.getInstance();
		datetime.set(Calendar.SECOND, 0);
        datetime.set(Calendar.MILLISECOND, 0);

        // The optional date extra replaces only year, month and day. A value that fails to parse
        // is logged, and the current date stays.
        if (getIntent().hasExtra("date")) {
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                datetime.set(Calendar.YEAR, c.get(Calendar.YEAR));
                datetime.set(Calendar.MONTH, c.get(Calendar.MONTH));
                datetime.set(Calendar.DATE,	c.get(Calendar.DATE));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The optional time extra replaces hour, minute and second. Seconds taken from it are kept
        // in datetime and sent on save, even though the time field shows only hours and minutes.
        if (getIntent().hasExtra("time")) {
            try {
                Date t = new SimpleDateFormat("HH:mm:ss").parse(getIntent().getStringExtra("time"));
                Calendar c = Calendar.getInstance();
                c.setTime(t);
                datetime.set(Calendar.HOUR_OF_DAY,	c.get(Calendar.HOUR_OF_DAY));
                datetime.set(Calendar.MINUTE,	c.get(Calendar.MINUTE));
                datetime.set(Calendar.SECOND,	c.get(Calendar.SECOND));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
		// The fields are filled now so they show a value before any reply arrives; loadRecord
		// later overwrites them for an existing record.
		et_date.setText(dateFormat.format(datetime.getTime()));
		et_time.setText(timeFormat.format(datetime.getTime()));

        buses = new ArrayList<>();
        octopusMachines = new ArrayList<>();
        octopusCollectionDevices = new ArrayList<>();

        // Starts the request chain. Each later load is started from the previous success callback,
        // not from here.
        loadChoicesOfLicensePlate();
	}

    /**
     * Fetches the bus list, builds the plate dropdown, then starts the machine list request. Any
     * exception, including a null or malformed body or a missing key, shows the error dialog and
     * ends the chain, so the later dropdowns and the record are not loaded.
     */
    public void loadChoicesOfLicensePlate() {
        new HttpTask(this, "https://staff.example:8443/api/staff/bus.php?action=list", new JSONObject(), true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // The reply body arrives as a string under the data key of the message bundle.
                    String jsonStr = msg.getData().getString("data");
                    JSONObject jsonResponse = new JSONObject(jsonStr);
                    buses.clear();
                    JSONArray ary = jsonResponse.getJSONArray("buses");
                    for (int i = 0; i < ary.length(); i++) {
                        JSONObject o = ary.getJSONObject(i);
                        buses.add(new Bus(o.getString("licensePlate")));
                    }
                    // Each option map uses label for the dropdown text, keyword for filtering and
                    // value for what is written into the field. Here all three are the plate.
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < buses.size(); i++) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("label", buses.get(i).getLicensePlate());
                        hm.put("keyword", buses.get(i).getLicensePlate());
                        hm.put("value", buses.get(i).getLicensePlate());
                        list.add(hm);
                    }
                    // Declared final so the item listener below can look up the tapped entry in
                    // this adapter.
                    final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(OctopusTransactionCollectionRecordDetailActivity.this, list);
                    et_licensePlate.setAdapter(adapter);
                    et_licensePlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes the adapter's current, filtered contents, so
                            // getItem returns the tapped entry rather than the entry at that index
                            // in the full list.
                            HashMap<String, String> map = adapter.getItem(position);
                            et_licensePlate.setText(map.get("value"));
                            // Moves the cursor to the end of the inserted text.
                            et_licensePlate.setSelection(et_licensePlate.getEditableText().toString().length());
                        }
                    });

                    // Next link in the chain, reached only after the bus list parsed and the
                    // dropdown was set.
                    loadChoicesOfOctopusMachine();

                    return true;
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        })).execute();
    }

    /**
     * Same pattern as the bus list, for machine numbers. On success it continues with the
     * collection device list.
     */
    public void loadChoicesOfOctopusMachine() {
        new HttpTask(this, "https://staff.example:8443/api/staff/octopusMachine.php?action=list", new JSONObject(), true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String jsonStr = msg.getData().getString("data");
                    JSONObject jsonResponse = new JSONObject(jsonStr);
                    octopusMachines.clear();
                    JSONArray ary = jsonResponse.getJSONArray("octopusMachines");
                    for (int i = 0; i < ary.length(); i++) {
                        JSONObject o = ary.getJSONObject(i);
                        octopusMachines.add(new OctopusMachine(o.getString("octopusMachineNo")));
                    }
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < octopusMachines.size(); i++) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("label", octopusMachines.get(i).getOctopusMachineNo());
                        hm.put("keyword", octopusMachines.get(i).getOctopusMachineNo());
                        hm.put("value", octopusMachines.get(i).getOctopusMachineNo());
                        list.add(hm);
                    }
                    final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(OctopusTransactionCollectionRecordDetailActivity.this, list);
                    et_octopusMachineNo.setAdapter(adapter);
                    et_octopusMachineNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> map = adapter.getItem(position);
                            et_octopusMachineNo.setText(map.get("value"));
                            et_octopusMachineNo.setSelection(et_octopusMachineNo.getEditableText().toString().length());
                        }
                    });

                    // Next link in the chain, reached only after the machine list parsed.
                    loadChoicesOfOctopusCollectionDevice();

                    return true;
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        })).execute();
    }

    /**
     * Same pattern, for collection device numbers. On success it calls loadRecord, so a stored
     * record's values are written only after all three dropdowns exist.
     */
    public void loadChoicesOfOctopusCollectionDevice() {
        new HttpTask(this, "https://staff.example:8443/api/staff/octopusCollectionDevice.php?action=list", new JSONObject(), true, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String jsonStr = msg.getData().getString("data");
                    JSONObject jsonResponse = new JSONObject(jsonStr);
                    octopusCollectionDevices.clear();
                    JSONArray ary = jsonResponse.getJSONArray("octopusCollectionDevices");
                    for (int i = 0; i < ary.length(); i++) {
                        JSONObject o = ary.getJSONObject(i);
                        octopusCollectionDevices.add(new OctopusCollectionDevices(o.getString("octopusCollectionDeviceNo")));
                    }
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < octopusCollectionDevices.size(); i++) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("label", octopusCollectionDevices.get(i).getOctopusCollectionDeviceNo());
                        hm.put("keyword", octopusCollectionDevices.get(i).getOctopusCollectionDeviceNo());
                        hm.put("value", octopusCollectionDevices.get(i).getOctopusCollectionDeviceNo());
                        list.add(hm);
                    }
                    final CustomAutoCompleteTextViewAdapter adapter = new CustomAutoCompleteTextViewAdapter(OctopusTransactionCollectionRecordDetailActivity.this, list);
                    et_octopusCollectionDeviceNo.setAdapter(adapter);
                    et_octopusCollectionDeviceNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> map = adapter.getItem(position);
                            et_octopusCollectionDeviceNo.setText(map.get("value"));
                            et_octopusCollectionDeviceNo.setSelection(et_octopusCollectionDeviceNo.getEditableText().toString().length());
                        }
                    });

                    // Last link. For a new record (id -1) this returns without a request.
                    loadRecord();

                    return true;
                } catch (Exception e) {
                    showErrorDialog();
                    e.printStackTrace();
                    return false;
                }
            }
        })).execute();
    }

	/**
	 * Runs only for an existing record (id > -1). It fills every field from the server's record
	 * and replaces datetime wholesale with the stored time, seconds included.
	 */
	private void loadRecord() {
		if (id > -1) {
			try {
				JSONObject params = new JSONObject();
				params.put("id", id);
				new HttpTask(this, "https://staff.example:8443/api/staff/octopusTransactionCollectionRecord.php?action=get", params, true, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						try {
							final String jsonStr = msg.getData().getString("data");
							JSONObject jsonResponse = new JSONObject(jsonStr);
                            JSONObject o = jsonResponse.getJSONObject("octopusTransactionCollectionRecord");
                            // Reads nested objects. A missing bus, machine or device object throws
                            // and shows the error dialog; fields set before the failing key keep
                            // their new values.
                            Bus b = new Bus(o.getJSONObject("bus").getString("licensePlate"));
                            et_licensePlate.setText(b.getLicensePlate());
                            OctopusMachine octopusMachine = new OctopusMachine(o.getJSONObject("octopusMachine").getString("octopusMachineNo"));
                            et_octopusMachineNo.setText(octopusMachine.getOctopusMachineNo());
                            et_octopusCollectionDeviceNo.setText(o.getJSONObject("octopusCollectionDevice").getString("octopusCollectionDeviceNo"));
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Parsed with the server pattern. For example, a value ending in
                            // 14:05:30 sets hour 14, minute 5 and second 30, and the time field
                            // then shows 14:05.
                            datetime.setTime(df.parse(o.getString("time")));
                            et_date.setText(dateFormat.format(datetime.getTime()));
                            et_time.setText(timeFormat.format(datetime.getTime()));
                            et_remark.setText(o.getString("remark"));
							return true;
						} catch (Exception e) {
							showErrorDialog();
							e.printStackTrace();
							return false;
						}
					}
				})).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the date field, the time field and the save button, compared by identity. Any other
	 * view falls through with no action.
	 */
	@Override
	public void onClick(View v) {
        if (v == et_date) {
            // The picker opens on the current datetime values. MONTH is zero-based in both
            // Calendar and DatePickerDialog, so it passes through unchanged.
            new DatePickerDialog(OctopusTransactionCollectionRecordDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int y, int m, int d) {
                    datetime.set(Calendar.YEAR, y);
                    datetime.set(Calendar.MONTH, m);
                    // Only the date parts change; the time of day in datetime is kept.
                    datetime.set(Calendar.DAY_OF_MONTH, d);
                    et_date.setText(dateFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.YEAR), datetime.get(Calendar.MONTH), datetime.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v == et_time) {
            // Opens in 24-hour mode. Setting the hour and minute leaves the seconds already in
            // datetime as they were.
            new TimePickerDialog(OctopusTransactionCollectionRecordDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int h, int m) {
                    datetime.set(Calendar.HOUR_OF_DAY, h);
                    datetime.set(Calendar.MINUTE, m);
                    et_time.setText(timeFormat.format(datetime.getTime()));
                }
            }, datetime.get(Calendar.HOUR_OF_DAY), datetime.get(Calendar.MINUTE), true).show();
        } else if (v == btn_save) {
            // The required identifiers are checked in order. Only the first empty one is reported,
            // and nothing is sent. The text is not trimmed here, so a field holding only spaces
            // passes.
            if (et_licensePlate.getEditableText().toString().equals("")) {
                AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
                alert_builder.setTitle("車牌");
                alert_builder.setMessage(getString(R.string.please_input) + " 車牌");
                alert_builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                AlertDialog alert = alert_builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else if (et_octopusMachineNo.getEditableText().toString().equals("")) {
                AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
                alert_builder.setTitle("八達通機編號");
                alert_builder.setMessage(getString(R.string.please_input) + " 八達通機編號");
                alert_builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                AlertDialog alert = alert_builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else if (et_octopusCollectionDeviceNo.getEditableText().toString().equals("")) {
                AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
                alert_builder.setTitle("收數機編號");
                alert_builder.setMessage(getString(R.string.please_input) + " 收數機編號");
                alert_builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                AlertDialog alert = alert_builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else {
                // Shown before the params are built, so each failure path below can dismiss it.
                loadingDialog.show();
                try {
                    JSONObject params = new JSONObject();
                    // The id is sent only for an existing record; a new record goes without it.
                    if (id > -1)
                        params.put("id", id);
                    // The time comes from datetime, not from the text fields, in the same pattern
                    // loadRecord parses.
                    params.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(datetime.getTime()));
                    params.put("licensePlate", et_licensePlate.getEditableText().toString());
                    params.put("octopusMachineNo", et_octopusMachineNo.getEditableText().toString());
                    params.put("octopusCollectionDeviceNo", et_octopusCollectionDeviceNo.getEditableText().toString());
                    // Only the remark is trimmed; the identifiers are sent exactly as typed.
                    params.put("remark", et_remark.getEditableText().toString().trim());
                    new HttpTask(this, "https://staff.example:8443/api/staff/octopusTransactionCollectionRecord.php?action=save", params, true, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                final String jsonStr = msg.getData().getString("data");
                                JSONObject jsonResponse = new JSONObject(jsonStr);
                                // Dismissed before the result is checked, so it is gone on both
                                // the success and the error path.
                                loadingDialog.dismiss();
                                // An error value of 0 closes the screen. Any other value shows the
                                // generic error and leaves the form filled so the user can retry.
                                // A reply without an error key throws and lands in the catch
                                // below.
                                if (jsonResponse.getInt("error") == 0) {
                                    finish();
                                } else {
                                    showErrorDialog();
                                }
                                return true;
                            } catch (Exception e) {
                                loadingDialog.dismiss();
                                showErrorDialog();
                                e.printStackTrace();
                                return false;
                            }
                        }
                    })).execute();
                } catch (JSONException e) {
                    // Reached if building the params throws; the request was never started, so the
                    // dialog is closed here.
                    loadingDialog.dismiss();
                    showErrorDialog();
                    e.printStackTrace();
                }
            }
        }
	}

    /**
     * One generic message for every failure; the server's reason is not shown. The confirm button
     * and a tap outside both just close it.
     */
    private void showErrorDialog() {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
        alert_builder.setTitle(R.string.error);
        alert_builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        alert_builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        AlertDialog alert = alert_builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Keeps its own copy of the full option list, so filtering always searches every option while
     * the ArrayAdapter's contents are replaced by the current matches.
     */
    private class CustomAutoCompleteTextViewAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context context;
        private int resourceId;
        private ArrayList<HashMap<String, String>> list;

        public CustomAutoCompleteTextViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, android.R.layout.simple_dropdown_item_1line, list);
            this.context = context;
            this.resourceId = android.R.layout.simple_dropdown_item_1line;
            // A shallow copy. The base adapter holds the passed list, which publishResults clears
            // and refills. Without this copy, the filter would search only the last set of
            // matches.
            this.list = (ArrayList) list.clone();
        }

        @Override
        public Filter getFilter() {
            return new CustomFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call without reusing convertView, and shows the label
            // entry of the map at that position.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(resourceId, parent, false);
            TextView text = view.findViewById(android.R.id.text1);
            text.setText(getItem(position).get("label"));
            return view;
        }

        class CustomFilter extends android.widget.Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results;
                if (constraint != null) {
                    ArrayList<HashMap<String, String>> newList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        HashMap<String, String> hm = list.get(i);
                        if (hm.get("keyword").toUpperCase().contains(constraint.toString().toUpperCase())) {
                            newList.add(list.get(i));
                        }
                    }
                    results = new FilterResults();
                    results.values = newList;
                    results.count = newList.size();
                } else {
                    results = new FilterResults();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When there are no matches, including the null-constraint case, the adapter's
                // contents are left as they were and it is only marked invalid.
                if (results.count > 0) {
                    clear();
                    addAll((ArrayList) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

}
