/*
 * Shows one lost-and-found record as an editable form, either blank for a new record or filled
 * from the server for an existing one, and posts the edited form back. onCreate seeds three
 * date-time calendars and then starts a chain of loads where each step calls the next only on
 * success: status choices, property categories, routes, stations, the record itself and finally
 * its photo. The status spinner drives which rows are visible, and the same status decides which
 * timestamps are sent on save. Saving trims the text inputs, checks them, optionally
 * Base64-encodes a newly taken photo off the main thread, and closes the screen once the server
 * replies with error 0.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and item-selected listener, so onClick and onItemSelected tell
 * their sources apart by comparing the view reference against each field.
 */
public class LostAndFoundRecordDetailActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Shown only while a save is in flight. It is not cancelable, so the form cannot be edited
     * again until the save path dismisses it.
     */
    private ProgressDialog loadingDialog;

    /**
     * Record id from the launching intent, or -1 for a new record. Above -1 it turns on loadRecord
     * and loadPhoto and adds "id" to the save body; it is also passed to the photo screen.
     */
    private int id;

    private TextView tv_recordNo;
    private Spinner spinner_status;
    private LinearLayout ll_lostTime;
    private EditText et_lostDate;
    private EditText et_lostTime;
    private LinearLayout ll_foundTime;
    private EditText et_foundDate;
    private EditText et_foundTime;
    private Spinner spinner_propertyCategory;
    private ImageView iv_photo;
    private Button btn_photo;
    private EditText et_propertyDescription;
    private EditText et_additionalInformation;
    private Spinner spinner_route;
    private LinearLayout ll_contactPersonName;
    private EditText et_contactPersonName;
    private LinearLayout ll_contactPersonPhoneNo;
    private EditText et_contactPersonPhoneNo;
    private LinearLayout ll_retrievedTime;
    private EditText et_retrievedDate;
    private EditText et_retrievedTime;
    private LinearLayout ll_retrieveStation;
    private Spinner spinner_retrieveStation;
    private LinearLayout ll_retrieverName;
    private EditText et_retrieverName;
    private LinearLayout ll_retrieverPhoneNo;
    private EditText et_retrieverPhoneNo;
    private LinearLayout ll_retrieverIdentityDocumentNo;
    private EditText et_retrieverIdentityDocumentNo;
    private EditText et_remark;
    private Button btn_save;

    /**
     * Each calendar holds the chosen value for one date-time pair of edit texts. The edit texts
     * only show formatted copies, so pickers write to the calendar first and then refresh the text
     * from it.
     */
    private Calendar lostDatetime;
    private Calendar foundDatetime;
    private Calendar retrievedDatetime;

    /**
     * Used only to show values in the form. Parsing server values and building the save body use a
     * separate yyyy-MM-dd HH:mm:ss format.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Set by LoadPhotoFromUrl when the server returned a decodable image. Together with photoPath
     * it lets save skip the description check.
     */
    private boolean photoExisting;
    /**
     * Local path of a photo returned by the photo screen. An empty string means no new photo, and
     * then nothing is uploaded.
     */
    private String photoPath;

    /**
     * Each entry is {server code, label}. Spinner positions equal list indices because the adapter
     * is built from this list in the same order, which is why code is always looked up via
     * getSelectedItemPosition.
     */
    private ArrayList<String[]> choicesOfStatus;
    private ArrayList<String[]> choicesOfPropertyCategory;
    /**
     * Filled from the server response. The route and station spinner adapters are built from these
     * lists in order, so a spinner position is used directly as a list index when saving.
     */
    private ArrayList<Route> routes;
    private ArrayList<Station> retrieveStations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every view field would be null.
        setContentView(R.layout.activity_lost_and_found_record_detail);

        // The dialog is only configured here; btn_save shows it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Parse data.
        id = getIntent().getIntExtra("lostAndFoundRecordId", -1);

        // Initialize views.
        tv_recordNo = findViewById(R.id.tv_recordNo);
        spinner_status = findViewById(R.id.spinner_status);
        spinner_status.setOnItemSelectedListener(this);
        ll_lostTime = findViewById(R.id.ll_lostTime);
        et_lostDate = findViewById(R.id.et_lostDate);
        et_lostDate.setOnClickListener(this);
        et_lostTime = findViewById(R.id.et_lostTime);
        et_lostTime.setOnClickListener(this);
        ll_foundTime = findViewById(R.id.ll_foundTime);
        et_foundDate = findViewById(R.id.et_foundDate);
        et_foundDate.setOnClickListener(this);
        et_foundTime = findViewById(R.id.et_foundTime);
        et_foundTime.setOnClickListener(this);
        spinner_propertyCategory = findViewById(R.id.spinner_propertyCategory);
        iv_photo = findViewById(R.id.iv_photo);
        btn_photo = findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(this);
        et_propertyDescription = findViewById(R.id.et_propertyDescription);
        et_additionalInformation = findViewById(R.id.et_additionalInformation);
        spinner_route = findViewById(R.id.spinner_route);
        ll_contactPersonName = findViewById(R.id.ll_contactPersonName);
        et_contactPersonName = findViewById(R.id.et_contactPersonName);
        ll_contactPersonPhoneNo = findViewById(R.id.ll_contactPersonPhoneNo);
        et_contactPersonPhoneNo = findViewById(R.id.et_contactPersonPhoneNo);
        ll_retrievedTime = findViewById(R.id.ll_retrievedTime);
        et_retrievedDate = findViewById(R.id.et_retrievedDate);
        et_retrievedDate.setOnClickListener(this);
        et_retrievedTime = findViewById(R.id.et_retrievedTime);
        et_retrievedTime.setOnClickListener(this);
        ll_retrieveStation = findViewById(R.id.ll_retrieveStation);
        spinner_retrieveStation = findViewById(R.id.spinner_retrieveStation);
        ll_retrieverName = findViewById(R.id.ll_retrieverName);
        et_retrieverName = findViewById(R.id.et_retrieverName);
        ll_retrieverPhoneNo = findViewById(R.id.ll_retrieverPhoneNo);
        et_retrieverPhoneNo = findViewById(R.id.et_retrieverPhoneNo);
        ll_retrieverIdentityDocumentNo = findViewById(R.id.ll_retrieverIdentityDocumentNo);
        et_retrieverIdentityDocumentNo = findViewById(R.id.et_retrieverIdentityDocumentNo);
        et_remark = findViewById(R.id.et_remark);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // Seconds and milliseconds are zeroed so the sent timestamps end in :00, matching a form
        // that only edits hours and minutes.
        lostDatetime = Calendar.getInstance();
        lostDatetime.set(Calendar.SECOND, 0);
        lostDatetime.set(Calendar.MILLISECOND, 0);
        // A yyyy-MM-dd "date" extra replaces only the year, month and day. The time of day stays
        // at now, so a screen opened at 14:37 keeps 14:37 on the given day.
        if (getIntent().hasExtra("date")) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar temp = Calendar.getInstance();
                temp.setTime(date);
                lostDatetime.set(Calendar.YEAR, temp.get(Calendar.YEAR));
                lostDatetime.set(Calendar.MONTH, temp.get(Calendar.MONTH));
                lostDatetime.set(Calendar.DAY_OF_MONTH, temp.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) { e.printStackTrace(); }
        }
        et_lostDate.setText(dateFormat.format(lostDatetime.getTime()));
        et_lostTime.setText(timeFormat.format(lostDatetime.getTime()));

        // Same rule as lostDatetime: now with seconds cleared, then the day from the optional
        // "date" extra.
        foundDatetime = Calendar.getInstance();
        foundDatetime.set(Calendar.SECOND, 0);
        foundDatetime.set(Calendar.MILLISECOND, 0);
        if (getIntent().hasExtra("date")) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(getIntent().getStringExtra("date"));
                Calendar temp = Calendar.getInstance();
                temp.setTime(date);
                foundDatetime.set(Calendar.YEAR, temp.get(Calendar.YEAR));
                foundDatetime.set(Calendar.MONTH, temp.get(Calendar.MONTH));
                foundDatetime.set(Calendar.DAY_OF_MONTH, temp.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) { e.printStackTrace(); }
        }
        et_foundDate.setText(dateFormat.format(foundDatetime.getTime()));
        et_foundTime.setText(timeFormat.format(foundDatetime.getTime()));

        // The retrieved time takes no "date" extra and always starts at the current day and
        // minute.
        retrievedDatetime = Calendar.getInstance();
        retrievedDatetime.set(Calendar.SECOND, 0);
        retrievedDatetime.set(Calendar.MILLISECOND, 0);
        et_retrievedDate.setText(dateFormat.format(retrievedDatetime.getTime()));
        et_retrievedTime.setText(timeFormat.format(retrievedDatetime.getTime()));

        // No photo is known until loadPhoto succeeds or the photo screen returns a path.
        photoExisting = false;
        photoPath = "";

        // The lists are created empty here and filled by the load chain, which reuses them and
        // clears them before each fill.
        choicesOfStatus = new ArrayList<>();
        choicesOfPropertyCategory = new ArrayList<>();
        routes = new ArrayList<>();
        retrieveStations = new ArrayList<>();

        // Starts the load chain. Each step calls the next at its end, so record values are only
        // matched against spinners that already have adapters.
        loadChoicesOfStatus();
    }

    /**
     * The statuses are fixed in code, not fetched. Setting the adapter makes the spinner select
     * position 0 once it is laid out, and onItemSelected then applies the PROPERTY_FOUND row
     * layout until a loaded record changes it.
     */
    public void loadChoicesOfStatus() {
        choicesOfStatus.clear();
        choicesOfStatus.add(new String[]{"PROPERTY_FOUND", "拾獲物品"});
        choicesOfStatus.add(new String[]{"LOST_REPORTED", "接獲報失"});
        choicesOfStatus.add(new String[]{"WAIT_FOR_RETRIEVE", "等待取回"});
        choicesOfStatus.add(new String[]{"RETRIEVED", "已取回"});
        choicesOfStatus.add(new String[]{"DISCARDED", "已丟棄"});

        // The spinner shows only the labels (index 1); the codes (index 0) stay in choicesOfStatus
        // at the same positions.
        String[] choicesOfText = new String[choicesOfStatus.size()];
        for (int index = 0; index < choicesOfStatus.size(); index++) {
            choicesOfText[index] = choicesOfStatus.get(index)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choicesOfText);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_status.setAdapter(adapter);

        // Called synchronously, because the category list needs no network.
        loadChoicesOfPropertyCategory();
    }

    /**
     * Property categories are also fixed pairs of {server code, label}, and the spinner keeps the
     * same index alignment as the status list.
     */
    public void loadChoicesOfPropertyCategory() {
        choicesOfPropertyCategory.clear();
        choicesOfPropertyCategory.add(new String[]{"LUGGAGE", "行李箱﹑背包"});
        choicesOfPropertyCategory.add(new String[]{"WALLET", "錢包﹑證件﹑銀行卡﹑八達通"});
        choicesOfPropertyCategory.add(new String[]{"ELECTRONIC_PRODUCT", "電子產品﹑電話﹑相機"});
        choicesOfPropertyCategory.add(new String[]{"CLOTHING", "衣物﹑雨傘"});
        choicesOfPropertyCategory.add(new String[]{"OTHER", "其他"});

        String[] choicesOfText = new String[choicesOfPropertyCategory.size()];
        for (int index = 0; index < choicesOfPropertyCategory.size(); index++) {
            choicesOfText[index] = choicesOfPropertyCategory.get(index)[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choicesOfText);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_propertyCategory.setAdapter(adapter);

        // The first network step of the chain; every later step runs from an HTTP callback.
        loadChoicesOfRoute();
    }

    /**
     * The callback reads the response body from the "data" key. A missing key or malformed JSON
     * lands in the catch, the spinner keeps its old adapter and the chain stops here with the
     * error dialog.
     */
    public void loadChoicesOfRoute() {
        // The handler callback runs with the response body under the "data" key of the message
        // bundle.
        HttpTask httpTask = new HttpTask(
                LostAndFoundRecordDetailActivity.this,
                "https://staff.example:8443/api/staff/route.php?action=list",
                new JSONObject(), true,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            Bundle bundle = message.getData();
                            JSONObject jObject = new JSONObject(bundle.getString("data"));
                            // The list is cleared only after the body has parsed as JSON, and it
                            // is refilled in server order.
                            routes.clear();
                            JSONArray routesJsonArray = jObject.getJSONArray("routes");
                            for (int index = 0; index < routesJsonArray.length(); index++) {
                                JSONObject jsonObject = routesJsonArray.getJSONObject(index);
                                // Each route needs routeId, routeNo and routeName. One missing key
                                // throws, which aborts the whole list and the rest of the chain.
                                routes.add(new Route(
                                        jsonObject.getInt("routeId"),
                                        jsonObject.getString("routeNo"),
                                        jsonObject.getString("routeName")
                                ));
                            }
                            String[] choicesOfText = new String[routes.size()];
                            for (int index = 0; index < routes.size(); index++) {
                                // The label is the number and name joined by a space, so route
                                // number "7" with name "Harbour" shows as "7 Harbour".
                                choicesOfText[index] = routes.get(index).getRouteNo() + " " + routes.get(index).getRouteName();
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(LostAndFoundRecordDetailActivity.this, android.R.layout.simple_spinner_item, choicesOfText);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_route.setAdapter(adapter);

                            // Stations load only after routes succeed, which keeps the chain
                            // strictly sequential.
                            loadChoicesOfStation();
                            return true;
                        } catch (Exception exception) {
                            showErrorDialog();
                            exception.printStackTrace();
                            return false;
                        }
                    }
                }));
        httpTask.execute();
    }

    /**
     * Works like loadChoicesOfRoute: it posts an empty JSON body, rebuilds retrieveStations and
     * its spinner from the "stations" array, then continues the chain. A failure shows the error
     * dialog and stops there.
     */
    public void loadChoicesOfStation() {
        HttpTask httpTask = new HttpTask(
                LostAndFoundRecordDetailActivity.this,
                "https://staff.example:8443/api/staff/station.php?action=list",
                new JSONObject(), true,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            Bundle bundle = message.getData();
                            JSONObject jObject = new JSONObject(bundle.getString("data"));
                            // Entries need stationId and stationName. The label is the name alone,
                            // while the id is what gets matched and saved.
                            retrieveStations.clear();
                            JSONArray stationsJsonArray = jObject.getJSONArray("stations");
                            for (int index = 0; index < stationsJsonArray.length(); index++) {
                                JSONObject jsonObject = stationsJsonArray.getJSONObject(index);
                                retrieveStations.add(new Station(
                                        jsonObject.getInt("stationId"),
                                        jsonObject.getString("stationName")
                                ));
                            }
                            String[] choicesOfText = new String[retrieveStations.size()];
                            for (int index = 0; index < retrieveStations.size(); index++) {
                                choicesOfText[index] = retrieveStations.get(index).getStationName();
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(LostAndFoundRecordDetailActivity.this, android.R.layout.simple_spinner_item, choicesOfText);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_retrieveStation.setAdapter(adapter);

                            // loadRecord runs only after both server lists are in place, because
                            // it selects spinner items by matching ids against them.
                            loadRecord();
                            return true;
                        } catch (Exception exception) {
                            showErrorDialog();
                            exception.printStackTrace();
                            return false;
                        }
                    }
                }));
        httpTask.execute();
    }

    /**
     * For a new record (id -1) nothing is requested, so the form keeps its onCreate defaults and
     * loadPhoto never runs.
     */
    private void loadRecord() {
        if (id > -1) {
            try {
                JSONObject jObject = new JSONObject();
                // The request body is just {"id": id}; the same shape is used for the photo
                // request.
                jObject.put("id", id);

                HttpTask httpTask = new HttpTask(
                        LostAndFoundRecordDetailActivity.this,
                        "https://staff.example:8443/api/staff/lostAndFoundRecord.php?action=get",
                        jObject, true,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                try {
                                    Bundle bundle = message.getData();
                                    JSONObject jObject = new JSONObject(bundle.getString("data"));
                                    // Every field below is read from the "lostAndFoundRecord"
                                    // object. An exception at any point leaves the fields set so
                                    // far and shows the error dialog.
                                    JSONObject lostAndFoundRecordJson = jObject.getJSONObject("lostAndFoundRecord");

                                    tv_recordNo.setText(lostAndFoundRecordJson.getString("recordNo"));
                                    // The status is matched by server code. An unknown code leaves
                                    // the current selection. A match calls setSelection, which in
                                    // turn fires onItemSelected and so applies that status's row
                                    // layout.
                                    for (int index = 0; index < choicesOfStatus.size(); index++) {
                                        if (choicesOfStatus.get(index)[0].equals(lostAndFoundRecordJson.getString("status"))) {
                                            spinner_status.setSelection(index);
                                            break;
                                        }
                                    }
                                    // Server timestamps use this pattern. A value that does not
                                    // parse throws ParseException, which lands in the catch below.
                                    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // isNull is true for a missing key and for JSON null, and in
                                    // both cases the calendar keeps its onCreate default.
                                    if (!lostAndFoundRecordJson.isNull("lostTime")) {
                                        lostDatetime.setTime(simpleDateFormat.parse(lostAndFoundRecordJson.getString("lostTime")));
                                        et_lostDate.setText(dateFormat.format(lostDatetime.getTime()));
                                        et_lostTime.setText(timeFormat.format(lostDatetime.getTime()));
                                    }
                                    if (!lostAndFoundRecordJson.isNull("foundTime")) {
                                        foundDatetime.setTime(simpleDateFormat.parse(lostAndFoundRecordJson.getString("foundTime")));
                                        et_foundDate.setText(dateFormat.format(foundDatetime.getTime()));
                                        et_foundTime.setText(timeFormat.format(foundDatetime.getTime()));
                                    }
                                    // Matched by category code, the same way as the status. No
                                    // match keeps the current selection.
                                    for (int index = 0; index < choicesOfPropertyCategory.size(); index++) {
                                        if (choicesOfPropertyCategory.get(index)[0].equals(lostAndFoundRecordJson.getString("propertyCategory"))) {
                                            spinner_propertyCategory.setSelection(index);
                                            break;
                                        }
                                    }
                                    // These two keys have no null guard, so a missing key fails
                                    // the whole load.
                                    et_propertyDescription.setText(lostAndFoundRecordJson.getString("propertyDescription"));
                                    et_additionalInformation.setText(lostAndFoundRecordJson.getString("additionalInformation"));
                                    // The route object is built only to read its id. The "route"
                                    // key and all three of its fields are required here, even
                                    // though only the id is compared.
                                    Route route = new Route(
                                            lostAndFoundRecordJson.getJSONObject("route").getInt("routeId"),
                                            lostAndFoundRecordJson.getJSONObject("route").getString("routeNo"),
                                            lostAndFoundRecordJson.getJSONObject("route").getString("routeName"));
                                    // Selection goes by id, not position, because the server's
                                    // order of the route list and the record's route are
                                    // independent. No match leaves the spinner where it was.
                                    for (int index = 0; index < routes.size(); index++) {
                                        if (routes.get(index).getId() == route.getId()) {
                                            spinner_route.setSelection(index);
                                            break;
                                        }
                                    }
                                    // Contact and retriever fields are optional. When they are
                                    // missing, the edit texts keep whatever they held, which is
                                    // empty for a freshly created form.
                                    if (!lostAndFoundRecordJson.isNull("contactPersonName")) {
                                        et_contactPersonName.setText(lostAndFoundRecordJson.getString("contactPersonName"));
                                    }
                                    if (!lostAndFoundRecordJson.isNull("contactPersonPhoneNo")) {
                                        et_contactPersonPhoneNo.setText(lostAndFoundRecordJson.getString("contactPersonPhoneNo"));
                                    }
                                    if (!lostAndFoundRecordJson.isNull("retrievedTime")) {
                                        retrievedDatetime.setTime(simpleDateFormat.parse(lostAndFoundRecordJson.getString("retrievedTime")));
                                        et_retrievedDate.setText(dateFormat.format(retrievedDatetime.getTime()));
                                        et_retrievedTime.setText(timeFormat.format(retrievedDatetime.getTime()));
                                    }
                                    // The station id is compared as an int against each loaded
                                    // station, and the first match wins.
                                    if (!lostAndFoundRecordJson.isNull("retrieveStationId")) {
                                        for (int index = 0; index < retrieveStations.size(); index++) {
                                            if (retrieveStations.get(index).getId() == lostAndFoundRecordJson.getInt("retrieveStationId")) {
                                                spinner_retrieveStation.setSelection(index);
                                                break;
                                            }
                                        }
                                    }
                                    if (!lostAndFoundRecordJson.isNull("retrieverName")) {
                                        et_retrieverName.setText(lostAndFoundRecordJson.getString("retrieverName"));
                                    }
                                    if (!lostAndFoundRecordJson.isNull("retrieverIdentityDocumentNo")) {
                                        et_retrieverIdentityDocumentNo.setText(lostAndFoundRecordJson.getString("retrieverIdentityDocumentNo"));
                                    }
                                    if (!lostAndFoundRecordJson.isNull("retrieverPhoneNo")) {
                                        et_retrieverPhoneNo.setText(lostAndFoundRecordJson.getString("retrieverPhoneNo"));
                                    }
                                    // remark is required like propertyDescription. The photo is
                                    // fetched only after every field has been applied without
                                    // error.
                                    et_remark.setText(lostAndFoundRecordJson.getString("remark"));
                                    loadPhoto();
                                    return true;
                                } catch (Exception exception) {
                                    showErrorDialog();
                                    exception.printStackTrace();
                                    return false;
                                }
                            }
                        }));
                httpTask.execute();
            } catch (JSONException exception) { exception.printStackTrace(); }
        }
    }

    /**
     * Posts {"id": id} and hands it to LoadPhotoFromUrl. Only a JSONException from building the
     * body is caught here; network failures are handled inside the task.
     */
    private void loadPhoto() {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("id", id);
            LoadPhotoFromUrl loadPhotoFromUrl = new LoadPhotoFromUrl("https://staff.example:8443/api/staff/lostAndFoundRecord.php?action=getPhoto", jObject);
            loadPhotoFromUrl.execute();
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Only spinner_status registers this listener, so the parent check filters for it. Each status
     * shows or hides the nine optional rows as one fixed set; hidden rows keep their values.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == spinner_status) {
            // The status code is read from the spinner's own selected position, which equals the
            // position argument for this spinner.
            if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("PROPERTY_FOUND")) {
                ll_lostTime.setVisibility(View.GONE);
                ll_foundTime.setVisibility(View.VISIBLE);
                ll_contactPersonName.setVisibility(View.GONE);
                ll_contactPersonPhoneNo.setVisibility(View.GONE);
                ll_retrievedTime.setVisibility(View.GONE);
                ll_retrieveStation.setVisibility(View.GONE);
                ll_retrieverName.setVisibility(View.GONE);
                ll_retrieverIdentityDocumentNo.setVisibility(View.GONE);
                ll_retrieverPhoneNo.setVisibility(View.GONE);
            }
            else if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("LOST_REPORTED")) {
                // LOST_REPORTED shows the lost time and contact rows and hides the found and
                // retrieval rows.
                ll_lostTime.setVisibility(View.VISIBLE);
                ll_foundTime.setVisibility(View.GONE);
                ll_contactPersonName.setVisibility(View.VISIBLE);
                ll_contactPersonPhoneNo.setVisibility(View.VISIBLE);
                ll_retrievedTime.setVisibility(View.GONE);
                ll_retrieveStation.setVisibility(View.GONE);
                ll_retrieverName.setVisibility(View.GONE);
                ll_retrieverIdentityDocumentNo.setVisibility(View.GONE);
                ll_retrieverPhoneNo.setVisibility(View.GONE);
            }
            else if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("WAIT_FOR_RETRIEVE")) {
                // WAIT_FOR_RETRIEVE shows both the lost and found times plus the contact rows, but
                // still none of the retrieval rows.
                ll_lostTime.setVisibility(View.VISIBLE);
                ll_foundTime.setVisibility(View.VISIBLE);
                ll_contactPersonName.setVisibility(View.VISIBLE);
                ll_contactPersonPhoneNo.setVisibility(View.VISIBLE);
                ll_retrievedTime.setVisibility(View.GONE);
                ll_retrieveStation.setVisibility(View.GONE);
                ll_retrieverName.setVisibility(View.GONE);
                ll_retrieverIdentityDocumentNo.setVisibility(View.GONE);
                ll_retrieverPhoneNo.setVisibility(View.GONE);
            }
            else if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("RETRIEVED")) {
                // RETRIEVED is the only status that shows all nine rows.
                ll_lostTime.setVisibility(View.VISIBLE);
                ll_foundTime.setVisibility(View.VISIBLE);
                ll_contactPersonName.setVisibility(View.VISIBLE);
                ll_contactPersonPhoneNo.setVisibility(View.VISIBLE);
                ll_retrievedTime.setVisibility(View.VISIBLE);
                ll_retrieveStation.setVisibility(View.VISIBLE);
                ll_retrieverName.setVisibility(View.VISIBLE);
                ll_retrieverIdentityDocumentNo.setVisibility(View.VISIBLE);
                ll_retrieverPhoneNo.setVisibility(View.VISIBLE);
                ((TextView)ll_retrievedTime.getChildAt(0)).setText("取回時間:");
            }
            else if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("DISCARDED")) {
                // DISCARDED reuses the retrieved-time row as a discard time and relabels it, while
                // keeping the found time visible.
                ll_lostTime.setVisibility(View.GONE);
                ll_foundTime.setVisibility(View.VISIBLE);
                ll_contactPersonName.setVisibility(View.GONE);
                ll_contactPersonPhoneNo.setVisibility(View.GONE);
                ll_retrievedTime.setVisibility(View.VISIBLE);
                ll_retrieveStation.setVisibility(View.GONE);
                ll_retrieverName.setVisibility(View.GONE);
                ll_retrieverIdentityDocumentNo.setVisibility(View.GONE);
                ll_retrieverPhoneNo.setVisibility(View.GONE);
                ((TextView)ll_retrievedTime.getChildAt(0)).setText("丟棄時間:");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * The four date and time edit texts open pickers instead of taking typed input. The photo
     * button opens the photo screen, and the save button validates and posts the form.
     */
    @Override
    public void onClick(View view) {
        if (view == et_lostDate) {
            // The picker is seeded from the calendar. Month is zero-based in both Calendar and
            // DatePickerDialog, so it passes through unchanged. Only the date fields change; hour
            // and minute are kept.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    lostDatetime.set(Calendar.YEAR, year);
                    lostDatetime.set(Calendar.MONTH, month);
                    lostDatetime.set(Calendar.DAY_OF_MONTH, day);
                    et_lostDate.setText(dateFormat.format(lostDatetime.getTime()));
                }
            }, lostDatetime.get(Calendar.YEAR), lostDatetime.get(Calendar.MONTH), lostDatetime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
        else if (view == et_lostTime) {
            // The time picker uses the 24-hour mode, matching the HH:mm display. Seconds stay at
            // zero from onCreate.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int hour, int minute) {
                    lostDatetime.set(Calendar.HOUR_OF_DAY, hour);
                    lostDatetime.set(Calendar.MINUTE, minute);
                    et_lostTime.setText(timeFormat.format(lostDatetime.getTime()));
                }
            }, lostDatetime.get(Calendar.HOUR_OF_DAY), lostDatetime.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        }
        else if (view == et_foundDate) {
            // Found date and time follow the same picker pattern, writing into foundDatetime and
            // refreshing only their own edit text.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    foundDatetime.set(Calendar.YEAR, year);
                    foundDatetime.set(Calendar.MONTH, month);
                    foundDatetime.set(Calendar.DAY_OF_MONTH, day);
                    et_foundDate.setText(dateFormat.format(foundDatetime.getTime()));
                }
            }, foundDatetime.get(Calendar.YEAR), foundDatetime.get(Calendar.MONTH), foundDatetime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
        else if (view == et_foundTime) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int hour, int minute) {
                    foundDatetime.set(Calendar.HOUR_OF_DAY, hour);
                    foundDatetime.set(Calendar.MINUTE, minute);
                    et_foundTime.setText(timeFormat.format(foundDatetime.getTime()));
                }
            }, foundDatetime.get(Calendar.HOUR_OF_DAY), foundDatetime.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        }
        else if (view == btn_photo) {
            // Request code 1 is the one onActivityResult checks. The current photoPath is passed
            // so the photo screen can show a photo that was already taken.
            Intent intent = new Intent(LostAndFoundRecordDetailActivity.this, LostAndFoundRecordPhotoActivity.class);
            intent.putExtra("lostAndFoundRecordId", id);
            intent.putExtra("photoPath", photoPath);
            startActivityForResult(intent, 1);
        }
        else if (view == et_retrievedDate) {
            // Retrieved date and time use the same picker pattern. For DISCARDED these same fields
            // hold the discard time.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    retrievedDatetime.set(Calendar.YEAR, year);
                    retrievedDatetime.set(Calendar.MONTH, month);
                    retrievedDatetime.set(Calendar.DAY_OF_MONTH, day);
                    et_retrievedDate.setText(dateFormat.format(retrievedDatetime.getTime()));
                }
            }, retrievedDatetime.get(Calendar.YEAR), retrievedDatetime.get(Calendar.MONTH), retrievedDatetime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
        else if (view == et_retrievedTime) {
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int hour, int minute) {
                    retrievedDatetime.set(Calendar.HOUR_OF_DAY, hour);
                    retrievedDatetime.set(Calendar.MINUTE, minute);
                    et_retrievedTime.setText(timeFormat.format(retrievedDatetime.getTime()));
                }
            }, retrievedDatetime.get(Calendar.HOUR_OF_DAY), retrievedDatetime.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        }
        else if (view == btn_save) {
            // The trimmed text is written back into the views, so whitespace-only input counts as
            // empty in the checks below and the sent values match what is shown. Remark is not
            // trimmed.
            et_propertyDescription.setText(et_propertyDescription.getEditableText().toString().trim());
            et_additionalInformation.setText(et_additionalInformation.getEditableText().toString().trim());
            et_contactPersonName.setText(et_contactPersonName.getEditableText().toString().trim());
            et_contactPersonPhoneNo.setText(et_contactPersonPhoneNo.getEditableText().toString().trim());
            et_retrieverName.setText(et_retrieverName.getEditableText().toString().trim());
            et_retrieverIdentityDocumentNo.setText(et_retrieverIdentityDocumentNo.getEditableText().toString().trim());
            et_retrieverPhoneNo.setText(et_retrieverPhoneNo.getEditableText().toString().trim());

            // The checks run in order, and the first one that fails shows its dialog and returns
            // before the loading dialog appears. Here a description, a photo from the server or a
            // newly taken photo is enough to pass.
            if (et_propertyDescription.getEditableText().toString().equals("") && !photoExisting && photoPath.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LostAndFoundRecordDetailActivity.this);
                builder.setTitle("物品描述");
                builder.setMessage(getString(R.string.please_input) + " 物品描述 或 拍攝 物品的照片");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                return;
            }
            // LOST_REPORTED and WAIT_FOR_RETRIEVE both require a contact name, through two
            // separate but identical checks.
            if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("LOST_REPORTED") && et_contactPersonName.getEditableText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LostAndFoundRecordDetailActivity.this);
                builder.setTitle("聯絡人姓名");
                builder.setMessage(getString(R.string.please_input) + " 聯絡人姓名");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                return;
            }
            if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("WAIT_FOR_RETRIEVE") && et_contactPersonName.getEditableText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LostAndFoundRecordDetailActivity.this);
                builder.setTitle("聯絡人姓名");
                builder.setMessage(getString(R.string.please_input) + " 聯絡人姓名");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                return;
            }
            // Only RETRIEVED requires a retriever name; the other retriever fields are never
            // checked.
            if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("RETRIEVED") && et_retrieverName.getEditableText().toString().equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LostAndFoundRecordDetailActivity.this);
                builder.setTitle("取回者姓名");
                builder.setMessage(getString(R.string.please_input) + " 取回者姓名");
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                return;
            }

            // From here on, every failure path dismisses this dialog before it shows the error.
            loadingDialog.show();

            try {
                JSONObject jObject = new JSONObject();
                // A new record is sent without "id".
                if (id > -1) {
                    jObject.put("id", id);
                }

                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                jObject.put("status", choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0]);
                // The lost time is sent exactly for the statuses that show its row, so for
                // PROPERTY_FOUND or DISCARDED the key is absent rather than stale.
                if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("LOST_REPORTED")
                        || choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("WAIT_FOR_RETRIEVE")
                        || choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("RETRIEVED")) {
                    jObject.put("lostTime", simpleDateFormat.format(lostDatetime.getTime()));
                }
                // The found time is sent for every status except LOST_REPORTED, again matching the
                // row visibility.
                if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("PROPERTY_FOUND")
                        || choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("WAIT_FOR_RETRIEVE")
                        || choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("RETRIEVED")
                        || choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("DISCARDED")) {
                    jObject.put("foundTime", simpleDateFormat.format(foundDatetime.getTime()));
                }
                // The category code comes from the spinner position, using the same index
                // alignment as the status list.
                jObject.put("propertyCategory", choicesOfPropertyCategory.get(spinner_propertyCategory.getSelectedItemPosition())[0]);
                jObject.put("propertyDescription", et_propertyDescription.getEditableText().toString());
                jObject.put("additionalInformation", et_additionalInformation.getEditableText().toString());
                // The spinner position indexes routes directly, so the route list must be loaded,
                // non-empty and selected; else the error dialog is shown.
                jObject.put("routeId", routes.get(spinner_route.getSelectedItemPosition()).getId());
                // The contact and retriever text fields are sent for every status, even when their
                // rows are hidden, so values left over from an earlier status are sent too.
                jObject.put("contactPersonName", et_contactPersonName.getEditableText().toString());
                jObject.put("contactPersonPhoneNo", et_contactPersonPhoneNo.getEditableText().toString());
                // retrievedTime is sent for RETRIEVED, and as the discard time for DISCARDED.
                if (choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("RETRIEVED")
                        || choicesOfStatus.get(spinner_status.getSelectedItemPosition())[0].equals("DISCARDED")) {
                    jObject.put("retrievedTime", simpleDateFormat.format(retrievedDatetime.getTime()));
                }
                // The station id is sent for every status. An empty station list or no selection
                // makes get throw IndexOutOfBoundsException, which the catch turns into the error
                // dialog.
                jObject.put("retrieveStationId", retrieveStations.get(spinner_retrieveStation.getSelectedItemPosition()).getId());
                jObject.put("retrieverName", et_retrieverName.getEditableText().toString());
                jObject.put("retrieverIdentityDocumentNo", et_retrieverIdentityDocumentNo.getEditableText().toString());
                jObject.put("retrieverPhoneNo", et_retrieverPhoneNo.getEditableText().toString());
                jObject.put("remark", et_remark.getEditableText().toString());
                // The staff number comes from the "LoginActivity" preferences and is an empty
                // string when it is not stored.
                jObject.put("staffNo", getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("staffNo", ""));

                // A photo is uploaded only when one was newly taken. A photo that already exists
                // on the server is not sent again, so the save body then has no "photo" key.
                if (!photoPath.equals("")) {
                    // The photo is encoded in the background, and saving continues in this
                    // callback, which gets the result under the "data" key.
                    EncodePhotoToBase64 encodePhotoToBase64 = new EncodePhotoToBase64(new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            try {
                                Bundle bundle = message.getData();
                                String data  = bundle.getString("data");
                                // If encoding failed, data is an empty string: nothing is saved
                                // and the catch shows the error.
                                if (data.equals("")) {
                                    throw new IOException("photo not readable");
                                }
                                // The Base64 text is added to the same body that was built above,
                                // and then the combined body is saved.
                                jObject.put("photo", data);
                                saveRecord(jObject);
                            } catch (Exception exception) {
                                loadingDialog.dismiss();
                                showErrorDialog();
                                exception.printStackTrace();
                                return false;
                            }
                            return true;
                        }
                    }), photoPath);
                    encodePhotoToBase64.execute();
                }
                else {
                    saveRecord(jObject);
                }
            } catch (JSONException | IndexOutOfBoundsException exception) {
                loadingDialog.dismiss();
                showErrorDialog();
                exception.printStackTrace();
            }
        }
    }

    /**
     * Posts the body to the save endpoint. An "error" value of 0 closes the screen. Any other
     * value, or a response that cannot be parsed, keeps the form open with the error dialog so the
     * user can retry.
     */
    private void saveRecord(JSONObject jObject) {
        HttpTask httpTask = new HttpTask(
                LostAndFoundRecordDetailActivity.this,
                "https://staff.example:8443/api/staff/lostAndFoundRecord.php?action=save",
                jObject, true,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        try {
                            Bundle bundle = message.getData();
                            JSONObject jObject = new JSONObject(bundle.getString("data"));

                            // The loading dialog is dismissed before branching, so it closes
                            // whether the save succeeded or was rejected.
                            loadingDialog.dismiss();
                            if (jObject.getInt("error") == 0) {
                                finish();
                            }
                            else {
                                showErrorDialog();
                            }
                        } catch (Exception exception) {
                            loadingDialog.dismiss();
                            showErrorDialog();
                            exception.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                }));
        httpTask.execute();
    }

    /**
     * One generic message is shared by every load and save failure. The neutral button has no
     * action and just closes the dialog, as does a touch outside it.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LostAndFoundRecordDetailActivity.this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Only a RESULT_OK from request 1 is handled. A returned empty path still replaces photoPath,
     * but it leaves the image view as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                photoPath = data.getStringExtra("photoPath");
                if (!photoPath.equals("")) {
                    // The local file is shown right away by URI. It is not uploaded until save
                    // encodes it.
                    iv_photo.setImageURI(Uri.parse(photoPath));
                    iv_photo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * An inner class, so onPostExecute writes straight into the activity's iv_photo and
     * photoExisting.
     */
    class LoadPhotoFromUrl extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private String data;

        /**
         * A null body becomes an empty string, so the request still writes a (blank) body.
         */
        public LoadPhotoFromUrl(String url, JSONObject data) {
            this(url, data == null ? "" : data.toString());
        }
        public LoadPhotoFromUrl(String url, String data) {
            this.url = url;
            this.data = data == null ? "" : data;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                Bitmap bitmap;

                // The JSON body is sent as a POST, and the response body is read as raw image
                // bytes, not JSON.
                HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setUseCaches(false);

                // Try-with-resources closes the writer, and with it the request stream, before the
                // response is read.
                try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"))) {
                    writer.write(data);
                    writer.flush();
                }

                try (InputStream inputStream = conn.getInputStream()) {
                    // decodeStream returns null when the body is not a decodable image, for
                    // example an error text, and that counts as having no photo.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    // The connection is dropped in finally, so it is released even when reading
                    // the response throws.
                    conn.disconnect();
                }
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            iv_photo.setImageBitmap(bitmap);
            if (bitmap != null) {
                iv_photo.setVisibility(View.VISIBLE);
                photoExisting = true;
            }
            else {
                iv_photo.setVisibility(View.GONE);
                photoExisting = false;
            }
        }
    };

    /**
     * Does the file decode, JPEG compression and Base64 encoding off the main thread, then
     * delivers the result through the given handler.
     */
    private class EncodePhotoToBase64 extends AsyncTask<Void, Void, String> {
        private Handler handler;
        private String photoPath;

        public EncodePhotoToBase64(Handler handler, String photoPath) {
            this.handler = handler;
            this.photoPath = photoPath;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // decodeFile returns null for an unreadable path, so compress then throws; the
                // catch turns that, and any other failure, into an empty string.
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Quality 100 means the image is re-encoded at full JPEG quality, whatever format
                // the file was in.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                // Base64.DEFAULT inserts line breaks into the output, and that text goes into the
                // JSON body as it is.
                return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            } catch (Exception exception) {
                exception.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    };

}
