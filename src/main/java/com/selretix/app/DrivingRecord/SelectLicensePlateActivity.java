/*
 * Lets the user pick a bus licence plate from a list fetched from the server and returns it to the
 * calling screen. The fetched plates are cached in buses. Each edit of the keyword box re-filters
 * that cache into a fresh adapter without another request. Choosing a row sets the "licensePlate"
 * result extra and finishes the activity.
 */
package com.selretix.app.DrivingRecord;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectLicensePlateActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ProgressDialog loadingDialog;
	private EditText et_keyword;
	private ListView listView;
	/**
	 * Holds the last parsed server list; filtering never changes it, only the adapter built from
	 * it.
	 */
	private ArrayList<Bus> buses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_license_plate);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.please_wait));
		loadingDialog.setCancelable(false);
		// Because the dialog is non-cancelable, the response handler must dismiss it on both
		// success and failure.
		loadingDialog.setCanceledOnTouchOutside(false);

		listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		et_keyword = findViewById(R.id.et_keyword);
		// Input is forced to upper case before it reaches the filter.
		et_keyword.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		et_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters the cached buses on each keystroke; the server is asked only once, from
				// onCreate.
				updateChoicesOfLicensePlate();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		buses = new ArrayList<Bus>();
		loadChoicesOfLicensePlate();
	}

	public void loadChoicesOfLicensePlate() {
		loadingDialog.show();
		HttpTask httpTask = new HttpTask(this, "https://staff-portal.example:8443/api/staff/bus.php?action=list", new JSONObject(), true, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				try {
					JSONObject json = new JSONObject(message.getData().getString("data"));
					// Cleared before parsing so that a repeated call does not duplicate plates. A
					// failure after this point leaves the cache empty while the view still shows
					// the earlier rows.
					buses.clear();
					JSONArray busesJsonArray = json.getJSONArray("buses");
					for (int i = 0; i < busesJsonArray.length(); i ++) {
						JSONObject object = busesJsonArray.getJSONObject(i);
						buses.add(new Bus(object.getString("licensePlate")));
					}
					updateChoicesOfLicensePlate();
					loadingDialog.dismiss();
					return true;
				} catch (Exception e) {
					loadingDialog.dismiss();
					e.printStackTrace();
				}
				return false;
			}
		}));
		httpTask.execute();
	}

	private void updateChoicesOfLicensePlate() {
		ArrayList<String> list = new ArrayList<String>();
		// With no keyword every plate is listed. Otherwise a plate is kept when it contains the
		// keyword exactly, e.g. "12" keeps "AB1234" but not "AB1324".
		if (et_keyword.getEditableText().toString().equals("")) {
			for (int i = 0; i < buses.size(); i ++) {
				list.add(buses.get(i).getLicensePlate());
			}
		} else {
			for (int i = 0; i < buses.size(); i ++) {
				String licensePlate = buses.get(i).getLicensePlate();
				if (licensePlate.contains(et_keyword.getEditableText().toString())) {
					list.add(licensePlate);
				}
			}
		}
		// Replacing the adapter on each call keeps list positions aligned with the filtered
		// plates.
		ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
		listView.setAdapter(arrayAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(this, SelectLicensePlateActivity.class);
		intent.putExtra("licensePlate", (String)adapterView.getItemAtPosition(i));
		// The caller receives RESULT_OK with the selected plate in the "licensePlate" extra.
		setResult(RESULT_OK, intent);
		finish();
	}
}
