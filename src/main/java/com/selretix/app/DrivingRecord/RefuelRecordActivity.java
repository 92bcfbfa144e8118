/*
 * Lists the refuel records of one chosen day and lets the user step through days or open a record.
 * onCreate wires the three date buttons, gives the ListView an empty adapter and sets filter_date
 * to now. onResume and every date change call loadRecords, which posts that day to the server
 * through HttpTask; its Handler callback clears the adapter's list, refills it from the JSON
 * "refuelRecords" array and notifies the view. A row tap or the create menu item starts
 * RefuelRecordDetailActivity, passing the day and, for a row, the record id and time.
 */
package com.selretix.app.DrivingRecord;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class RefuelRecordActivity extends BaseActivity
								  implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private Button btn_date_previous, btn_date, btn_date_next;
	private ListView listView;
	/**
	 * The single day whose records are shown. It drives the button label, the request body and the
	 * detail extras, and only its date part is ever formatted, so its time of day never matters.
	 */
	private Calendar filter_date;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refuel_record);
		
		// UI
		btn_date = findViewById(R.id.btn_date); btn_date.setOnClickListener(this);
		btn_date_previous = findViewById(R.id.btn_date_previous); btn_date_previous.setOnClickListener(this);
		btn_date_next = findViewById(R.id.btn_date_next); btn_date_next.setOnClickListener(this);
		
		// ListView
		listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// The adapter stores this very list object, and loadRecords reaches it again through
		// listView.getAdapter() to clear and refill it in place, so the adapter must stay a
		// CustomListAdapter.
		ArrayList<RefuelRecord> list = new ArrayList<RefuelRecord>();
		CustomListAdapter adapter = new CustomListAdapter(this, list);
		listView.setAdapter(adapter);
		
		// Datetime
		filter_date = Calendar.getInstance();
		DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		btn_date.setText(formatter.format(filter_date.getTime()));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Loading here rather than only in onCreate means the list is fetched again on return from
		// the detail screen.
		this.loadRecords();
	}
	
	public void loadRecords() {
		try {
			JSONObject postData = new JSONObject();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Only the calendar day is sent, as yyyy-MM-dd; the hours and minutes in filter_date
			// are dropped.
			postData.put("date", dateFormat.format(filter_date.getTime()));
			HttpTask task = new HttpTask(this, "https://staff-api.example:8443/api/staff/refuelRecord.php?action=list", postData, true,
					new Handler(new Handler.Callback() {
						
						@Override
						public boolean handleMessage(Message msg) {
							try {
								// The Handler is built inside loadRecords, which is called from
								// onResume and onClick on the main thread, so this callback and
								// its list and adapter changes run on that thread.
								JSONObject result = new JSONObject(msg.getData().getString("data"));
								Log.i("result", String.valueOf(result));
								ArrayList<RefuelRecord> list = ((CustomListAdapter) listView.getAdapter()).list;
								list.clear();
								JSONArray records = result.getJSONArray("refuelRecords");
								for(int i=0; i<records.length(); i++) {
									JSONObject item = records.getJSONObject(i);
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									Calendar datetime = Calendar.getInstance();
									// "time" must match "yyyy-MM-dd HH:mm:ss". A parse or JSON
									// error jumps to the catch, which shows the list as cleared or
									// partly filled.
									datetime.setTime(sdf.parse(item.getString("time")));
									// Each entry needs nested "driver" (staffNo, name) and "bus"
									// (licensePlate) objects; quantity is read as a double and
									// narrowed to float.
									list.add(new RefuelRecord(item.getInt("id"), new Staff(item.getJSONObject("driver").getString("staffNo"), item.getJSONObject("driver").getString("name")), new Bus(item.getJSONObject("bus").getString("licensePlate")), datetime, item.getInt("vehicleMileage"), (float)item.getDouble("quantity")));
								}
								((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
								
								// Returning true marks the message as handled, while the error
								// path below falls through to false.
								return true;
							} catch(Exception e) {
								e.printStackTrace();
								((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
							}
							return false;
						}
					}));
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in onCreate.
		if(v == btn_date) {
			DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Setting the three fields one by one keeps the time of day; monthOfYear is
					// already zero-based, as Calendar.MONTH expects.
					filter_date.set(Calendar.YEAR, year);
					filter_date.set(Calendar.MONTH, monthOfYear);
					filter_date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
					btn_date.setText(formatter.format(filter_date.getTime()));
					loadRecords();
				}
			}, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH), filter_date.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
		} else if(v == btn_date_previous) {
			// Calendar.add carries across month and year ends, so the first of January steps back
			// to the thirty-first of December of the year before.
			filter_date.add(Calendar.DAY_OF_MONTH, -1);
			DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			btn_date.setText(formatter.format(filter_date.getTime()));
			loadRecords();
		} else if(v == btn_date_next) {
			filter_date.add(Calendar.DAY_OF_MONTH, +1);
			DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			btn_date.setText(formatter.format(filter_date.getTime()));
			loadRecords();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.refuel_record, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// A new record gets only the shown day as "date" and no refuelRecordId, which is how it
		// differs from a row tap.
		case R.id.action_create:
			Intent detailIntent = new Intent(this, RefuelRecordDetailActivity.class);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			detailIntent.putExtra("date", df.format(filter_date.getTime()));
			startActivity(detailIntent);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// getItemAtPosition returns the adapter's getItem, so this is the list entry itself.
		RefuelRecord record = (RefuelRecord) parent.getItemAtPosition(position);
		Intent detailIntent = new Intent(this, RefuelRecordDetailActivity.class);
		detailIntent.putExtra("refuelRecordId", record.getId());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// The leading space in this pattern makes the "date" extra followed by the "time" extra
		// read yyyy-MM-dd HH:mm:ss, the same shape parsed in loadRecords.
		SimpleDateFormat tf = new SimpleDateFormat(" HH:mm:ss");
		detailIntent.putExtra("date", df.format(record.getDatetime().getTime()));
		detailIntent.putExtra("time", tf.format(record.getDatetime().getTime()));
		startActivity(detailIntent);
	}
	
	/*
	 * [ Custom List Adapter ]
	 */
	private class CustomListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<RefuelRecord> list;
		
		public CustomListAdapter(Context context, ArrayList<RefuelRecord> list) {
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
			// Every row reports id 0, so onItemClick relies on position, not on the id argument.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row view is inflated on each call; convertView is not used.
			View rowView = inflater.inflate(R.layout.listview_item_refuel_record, parent, false);
			
			RefuelRecord record = (RefuelRecord) getItem(position);
			TextView tv_sendDatetime = rowView.findViewById(R.id.tv_sendDatetime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			tv_sendDatetime.setText(sdf.format(record.getDatetime().getTime()));
			TextView tv_licensePlate = rowView.findViewById(R.id.tv_licensePlate); tv_licensePlate.setText(record.getBus().getLicensePlate());
			// Appending "" turns the numbers into text; quantity uses Java's default float
			// printing, so 40f shows as "40.0" and 45.5f as "45.5".
			TextView tv_vehicleMileage = rowView.findViewById(R.id.tv_vehicleMileage); tv_vehicleMileage.setText(record.getVehicleMileage() + "");
			TextView tv_quantity = rowView.findViewById(R.id.tv_quantity); tv_quantity.setText(record.getQuantity() + "");
			
			return rowView;
		}
	}

}
