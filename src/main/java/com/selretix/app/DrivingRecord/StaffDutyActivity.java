/*
 * Shows staff duty records for a month chosen by the user, fetched from the server and listed one
 * row per day. filter_date is the shared state: the date picker and the previous/next buttons
 * change it, refresh the month label, and call loadRecords, which also runs on every onResume. The
 * response handler refills the list owned by the adapter and notifies it. Tapping a row opens a
 * dialog with the date, the duty and its detail. The row array layout written by loadRecords must
 * match the indexes read in getView and onItemClick.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffDutyActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Button btn_date;
	private Button btn_date_previous;
	private Button btn_date_next;
	private ListView listView;
	/**
	 * The currently selected date; only its year and month appear on the label, but the request
	 * sends the full yyyy-MM-dd value.
	 */
	private Calendar filter_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_duty);
		btn_date = findViewById(R.id.btn_date);
		btn_date.setOnClickListener(this);
		btn_date_previous = findViewById(R.id.btn_date_previous);
		btn_date_previous.setOnClickListener(this);
		btn_date_next = findViewById(R.id.btn_date_next);
		btn_date_next.setOnClickListener(this);
		listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		CustomListAdapter adapter = new CustomListAdapter(this, list);
		// The adapter keeps this list by reference, and loadRecords later fills that same list
		// through the adapter.
		listView.setAdapter(adapter);
		filter_date = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
		// No fetch happens here; onResume runs right after onCreate and performs the first load.
		btn_date.setText(dateFormat.format(filter_date.getTime()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads whenever the screen returns to the foreground, so the records are fetched again
		// after another screen is closed.
		loadRecords();
	}

	public void loadRecords() {
		try {
			JSONObject json = new JSONObject();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			json.put("date", dateFormat.format(filter_date.getTime()));
			HttpTask httpTask = new HttpTask(this, "https://staff-portal.example:8443/api/staff/staffDuty.php?action=list", json, true, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					try {
						JSONObject json = new JSONObject(message.getData().getString("data"));
						// Works on the adapter's own list, so notifyDataSetChanged is enough and
						// no new adapter is needed.
						ArrayList<Object[]> list = ((CustomListAdapter)listView.getAdapter()).list;
						list.clear();
						JSONArray duties = json.getJSONArray("duties");
						for (int i = 0; i < duties.length(); i ++) {
							JSONObject dutyJson = duties.getJSONObject(i);
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							Calendar date = Calendar.getInstance();
							// Only the date part is parsed, so the Calendar is set to midnight of
							// that day in the default time zone.
							date.setTime(dateFormat.parse(dutyJson.getString("date")));
							list.add(new Object[] {
									date,
									dutyJson.getInt("publicHoliday"),
									dutyJson.getString("duty"),
									dutyJson.getString("duty2"),
									dutyJson.getString("dutyDetail")
							});
						}
						((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();
						return true;
					} catch (Exception e) {
						((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();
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
	public void onClick(View view) {
		if (view == btn_date) {
			DatePickerDialog datePickerDialog = new DatePickerDialog(StaffDutyActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int day) {
					filter_date.set(Calendar.YEAR, year);
					// DatePicker months are zero-based like Calendar.MONTH, so the value is passed
					// through unchanged.
					filter_date.set(Calendar.MONTH, month);
					filter_date.set(Calendar.DAY_OF_MONTH, day);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
					btn_date.setText(dateFormat.format(filter_date.getTime()));
					loadRecords();
				}
			}, filter_date.get(Calendar.YEAR), filter_date.get(Calendar.MONTH), filter_date.get(Calendar.DATE));
			datePickerDialog.show();
		} else if (view == btn_date_previous) {
			// Calendar.add clamps the day of month, e.g. 31 March minus one month becomes the last
			// day of February.
			filter_date.add(Calendar.MONTH, -1);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
			btn_date.setText(dateFormat.format(filter_date.getTime()));
			loadRecords();
		} else if (view == btn_date_next) {
			filter_date.add(Calendar.MONTH, 1);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");
			btn_date.setText(dateFormat.format(filter_date.getTime()));
			loadRecords();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// The item is the row array from the adapter: index 2 is the duty and index 4 the detail
		// shown below.
		Object[] item = (Object[])adapterView.getItemAtPosition(position);
		Calendar date = (Calendar)item[0];
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		String dateString = dateFormat.format(date.getTime());
		switch (date.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				dateString += " (日)";
				break;
			case Calendar.MONDAY:
				dateString += " (一)";
				break;
			case Calendar.TUESDAY:
				dateString += " (二)";
				break;
			case Calendar.WEDNESDAY:
				dateString += " (三)";
				break;
			case Calendar.THURSDAY:
				dateString += " (四)";
				break;
			case Calendar.FRIDAY:
				dateString += " (五)";
				break;
			case Calendar.SATURDAY:
				dateString += " (六)";
				break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(dateString + "\n\n" + item[2] + "\n\n" + item[4]);
		// The empty listener still closes the dialog, since AlertDialog buttons dismiss it by
		// default.
		builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The message view is looked up after show(), because the dialog content is built when it
		// is first shown.
		TextView tv = dialog.findViewById(android.R.id.message);
		tv.setTextAppearance(this, android.R.style.TextAppearance_Large);
	}

	private class CustomListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Object[]> list; // {$date, $publicHoliday, $duty, $duty2, $dutyDetail}

		public CustomListAdapter(Context context, ArrayList<Object[]> list) {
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
			// Every row reports id 0; the click handling uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated for every position, so the colour set below is always chosen
			// anew.
			View rowView = inflater.inflate(R.layout.listview_item_staff_duty, parent, false);
			Object[] item = (Object[])getItem(position);
			Calendar date = (Calendar)item[0];
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			String dateString = dateFormat.format(date.getTime());
			switch (date.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					dateString += " (日)";
					break;
				case Calendar.MONDAY:
					dateString += " (一)";
					break;
				case Calendar.TUESDAY:
					dateString += " (二)";
					break;
				case Calendar.WEDNESDAY:
					dateString += " (三)";
					break;
				case Calendar.THURSDAY:
					dateString += " (四)";
					break;
				case Calendar.FRIDAY:
					dateString += " (五)";
					break;
				case Calendar.SATURDAY:
					dateString += " (六)";
					break;
			}
			TextView tv_date = rowView.findViewById(R.id.tv_date);
			tv_date.setText(dateString);
			TextView tv_duty = rowView.findViewById(R.id.tv_duty);
			tv_duty.setText(item[2] + " " + item[3]);
			// Unboxes the Integer stored from getInt("publicHoliday"). Only the value 1 counts as
			// a holiday, and any other value is treated as a normal day.
			int publicHoliday = (int)item[1];
			// Sundays and public holidays are shown in red
			if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || publicHoliday == 1) {
				tv_date.setTextColor(Color.RED);
			} else {
				tv_date.setTextColor(Color.BLACK);
			}
			return rowView;
		}
	}
}
