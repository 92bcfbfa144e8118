/*
 * Drives the staff sign-in screen: each time it resumes it checks the network, asks the server
 * whether this build may run, and then blocks, offers or forces an update, shows a notice, or
 * tries to sign in again with a saved session. Sign-in, by typed password or stored session token,
 * posts a JSON request. On success it saves staffNo, role, sessionToken and lastLogin in the
 * private "LoginActivity" preferences and opens the screen for the returned role in a fresh task.
 * HttpTask and FileDownloader hand their results to Handler callbacks through the message bundle,
 * so every next step runs inside those callbacks. The shared loadingDialog covers login and
 * download, and each callback dismisses it before it branches.
 */
package com.selretix.app.DrivingRecord;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One progress dialog reused by login and appUpdate. Back and outside touches cannot close it,
     * so every path that shows it must dismiss it, including the exception branches.
     */
    private ProgressDialog loadingDialog;
    private EditText et_staffNo;
    private EditText et_password;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo_with_right_padding);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        et_staffNo = findViewById(R.id.et_staffNo);
        // AllCaps upper-cases letters as they are typed, so the staff number sent to the server is
        // already upper case.
        et_staffNo.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        et_password = findViewById(R.id.et_password);

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        // The version label is only for display; a NameNotFoundException is printed and the screen
        // still works.
        try {
            TextView tv_appVersionName = findViewById(R.id.tv_appVersionName);
            tv_appVersionName.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        }
        catch(PackageManager.NameNotFoundException e){e.printStackTrace();}


    }

    @Override
    public void onResume() {
        // onResume runs on first start and again on every return to this screen, such as back from
        // the installer or ChangePasswordActivity. The launch check and auto-login therefore
        // repeat each time.
        super.onResume();
        //Check network connection
        if(checkInternetConnection() == false)
        {
            // With no network the launch check is skipped and a blocking retry-or-exit dialog is
            // shown instead.
            askToCheckInternetConnectionAgain();
        }
        else
        {
            // Auto-login is not called here; it only runs later, from the version check's callback
            // or its dialogs.
            checkAppVersion();
        }
    }

    @Override
    public void onClick(View view) {
        // Only btn_login registers this activity as its listener, so other views never reach the
        // branch below.
        if(view == btn_login)
        {
            // Both fields are trimmed, so leading or trailing spaces in the password are dropped
            // before hashing, and an entry of only spaces counts as empty.
            String staffNo = et_staffNo.getEditableText().toString().trim();
            String password = et_password.getEditableText().toString().trim();

            // An empty field sends nothing and only shows a notice. Its Confirm listener is empty,
            // so the button just closes the dialog.
            if(staffNo.equals("") || password.equals(""))
            {
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle(R.string.login);
                b.setMessage(getString(R.string.required_login_id_and_password));
                b.setNeutralButton(getString(R.string.confirm), new AlertDialog.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog d = b.create();
                d.setCanceledOnTouchOutside(true);
                d.show();
            }
            else
            {
                // Any method other than "SESSION" makes login treat the third argument as a typed
                // password.
                login(staffNo, "PASSWORD", password);
            }
        }
    }

    /**
     * Returns true when the active network is connected or still connecting. No active network
     * (null) gives false.
     */
    public boolean checkInternetConnection()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if(networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Each failed Retry opens a fresh
     * copy of this same dialog, so the screen stays here until the network is back or Exit
     * finishes the activity.
     */
    private void askToCheckInternetConnectionAgain()
    {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.network_connection);
        b.setMessage(getString(R.string.unable_connect_to_network));
        b.setPositiveButton(getString(R.string.retry), new AlertDialog.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if(checkInternetConnection() == false){
                    askToCheckInternetConnectionAgain();
                }
                else
                {
                    checkAppVersion();
                }
            }
        });
        b.setNegativeButton(getString(R.string.exit), new AlertDialog.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        b.setCancelable(false);
        AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * Sends the installed versionCode with a fixed type tag, and the server's reply decides what
     * happens next. If building the request fails, the check is skipped and autoLogin runs
     * directly.
     */
    private void checkAppVersion()
    {
        try {
            JSONObject requestPacket = new JSONObject();
            requestPacket.put("type", "A");
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            requestPacket.put("versionCode", pInfo.versionCode);

            // A Handler built without a Looper uses the calling thread's looper, which is the main
            // thread here, so the callback may touch views and show dialogs.
            HttpTask httpTask = new HttpTask(this, "https://app.example:8443/api/staff/app.php?action=launch", requestPacket, false, new Handler(new Handler.Callback(){
                public boolean handleMessage(@NonNull Message inputMessage){
                    try{
                        Bundle inputBundle = inputMessage.getData();
                        String returnString = inputBundle.getString("data");
                        JSONObject returnPacket = new JSONObject(returnString);

                        // optInt and optString return 0 and "" for missing keys. A reply with
                        // neither key therefore falls through to autoLogin. For example,
                        // {"mode":-1,"message":""} skips the first branch because the message is
                        // empty, skips the confirm branch for the same reason, and ends in
                        // autoLogin.
                        int mode = returnPacket.optInt("mode");
                        String title = returnPacket.optString("title");
                        String message = returnPacket.optString("message");

                        if(mode == -1 && message.equals("") == false)
                        {
                            // Mode -1 with a message is a blocking notice whose only button exits
                            // the app.
                            showLaunchMessage(title, message, true);
                        }
                        else if(mode == -2)
                        {
                            // Mode -2 is an optional update: Ignore continues with autoLogin.
                            showUpdatePrompt(title, message, false);
                        }
                        else if(mode == -3)
                        {
                            // Mode -3 is a forced update that offers only Exit or Update now.
                            showUpdatePrompt(title, message, true);
                        }
                        else if(message.equals("") == false) //confirm prompt
                        {
                            showLaunchMessage(title, message, false);
                        }
                        else
                        {
                            autoLogin();
                        }

                        return true;
                    }
                    catch (Exception e)
                    {
                        // Any exception while reading the reply falls back to autoLogin, so a bad
                        // launch reply does not stop sign-in.
                        e.printStackTrace();
                        autoLogin();
                        return false;
                    }
                }
            }));
            httpTask.execute();
        }
        catch (PackageManager.NameNotFoundException e){e.printStackTrace(); autoLogin();}
        catch (JSONException e){e.printStackTrace(); autoLogin();}
    }

    /**
     * An empty title falls back to the generic update title, and an empty message gets a default
     * text chosen by critical. Critical offers Exit and Update now; non-critical replaces Exit
     * with Ignore, which continues with autoLogin. The dialog cannot be cancelled, so one of its
     * two buttons must be pressed.
     */
    private void showUpdatePrompt(String title, String message, boolean critical)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
        if(title.equals(""))
            alertDialog.setTitle(R.string.app_update);
        else
            alertDialog.setTitle(title);
        // The server text is set first and is replaced below only when it is empty.
        alertDialog.setMessage(message);

        if(critical)
        {
            if(message.equals(""))
                alertDialog.setMessage(getString(R.string.app_update_force));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.exit), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.finish();
                }
            });
        }
        else
        {
            if(message.equals(""))
                alertDialog.setMessage(getString(R.string.app_update_available));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.app_update_ignore), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    autoLogin();
                }
            });
        }

        // Update now goes straight to appUpdate in both the critical and optional case.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.app_update_now), new AlertDialog.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                appUpdate();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shows a single neutral button. When critical it reads Exit and finishes the activity;
     * otherwise Confirm continues with autoLogin. An empty title falls back to the app name.
     */
    private void showLaunchMessage(String title, String message, boolean critical)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
        if(title.equals(""))
            alertDialog.setTitle(R.string.app_name);
        else
            alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        if(critical) //exit
        {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.exit), new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.finish();
                }
            });
        }
        else //confirm
        {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.confirm), new AlertDialog.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    autoLogin();
                }
            });
        }

        alertDialog.show();
    }

    /**
     * Tries a session login only when both the saved staffNo and the sessionToken are non-empty;
     * otherwise it does nothing and leaves the form for typing. Failed logins clear these keys, so
     * a rejected token is not retried on the next resume.
     */
    private void autoLogin()
    {
        //Check whether login before
        SharedPreferences loginActivityPreferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);
        String staffNo = loginActivityPreferences.getString("staffNo", "");
        String sessionToken = loginActivityPreferences.getString("sessionToken", "");

        //login
        if(staffNo.equals("") == false && sessionToken.equals("") == false)
        {
            login(staffNo, "SESSION", sessionToken);
        }
    }

    /**
     * "SESSION" sends the token under sessionToken. Any other method sends MainApplication.sha1 of
     * the typed password under "password". Failures of session logins stay silent, while password
     * logins end in showLoginFailedDialog.
     */
    private void login(final String staffNo, final String method, final String token)
    {
        loadingDialog.show();

        try
        {
            //send HTTP request
            JSONObject requestPacket = new JSONObject();
            requestPacket.put("staffNo", staffNo);
            if(method.equals("SESSION"))
            {
                requestPacket.put("sessionToken", token);
            }
            else
            {
                requestPacket.put("password", MainApplication.sha1(token));
            }

            HttpTask httpTask = new HttpTask(this, "https://app.example:8443/api/staff/staff.php?action=login", requestPacket, false, new Handler(new Handler.Callback(){
                public boolean handleMessage(@NonNull Message inputMessage){
                    try {
                        Bundle inputBundle = inputMessage.getData();
                        String returnString = inputBundle.getString("data");
                        JSONObject returnPacket = new JSONObject(returnString);

                        // Dismissed before any branch, so the next dialog or activity does not
                        // open beneath the progress dialog.
                        loadingDialog.dismiss();

                        // Error codes: 0 is success, -1 means a password change is required, and
                        // anything else is failure. getInt throws when "error" is missing, which
                        // lands in the catch below.
                        if(returnPacket.getInt("error") == 0)
                        {
                            //Save account information
                            SharedPreferences loginActivityPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
                            SharedPreferences.Editor loginActivityEditor = loginActivityPreferences.edit();
                            // Clearing first removes keys left from an earlier account. The values
                            // written come from the reply, so the saved staffNo is the server's,
                            // not the typed one. If a key is missing, getString throws before
                            // commit and the stored data stays unchanged.
                            loginActivityEditor.clear();
                            loginActivityEditor.putString("staffNo", returnPacket.getString("staffNo"));
                            loginActivityEditor.putString("role", returnPacket.getString("role"));
                            loginActivityEditor.putString("sessionToken", returnPacket.getString("sessionToken"));
                            loginActivityEditor.putLong("lastLogin", System.currentTimeMillis());
                            // commit writes synchronously, so the saved session is in place before
                            // the next screen starts.
                            loginActivityEditor.commit();

                            // Routes by the returned role. Drivers are split once more: a returned
                            // staff number that starts with the prefix checked below opens
                            // StaffDutyActivity, and any other opens TravelRecordActivity.
                            if(returnPacket.getString("role").equals("DRIVER"))
                            {
                                if(returnPacket.getString("staffNo").startsWith("NLB"))
                                {
                                    Intent intent = new Intent(LoginActivity.this, StaffDutyActivity.class);
                                    // NEW_TASK with CLEAR_TASK removes this activity and
                                    // everything beneath it, so Back from the role screen does not
                                    // return to login.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                                else
                                {
                                    Intent intent = new Intent(LoginActivity.this, TravelRecordActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }
                            else if(returnPacket.getString("role").equals("REGULATOR"))
                            {
                                Intent intent = new Intent(LoginActivity.this, StationRecordActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if(returnPacket.getString("role").equals("ADMINISTRATOR"))
                            {
                                // ADMINISTRATOR and OPERATOR both open DriverScheduleActivity.
                                Intent intent = new Intent(LoginActivity.this, DriverScheduleActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if(returnPacket.getString("role").equals("OPERATOR"))
                            {
                                Intent intent = new Intent(LoginActivity.this, DriverScheduleActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if(returnPacket.getString("role").equals("CLEANER"))
                            {
                                Intent intent = new Intent(LoginActivity.this, CleaningRecordActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if(returnPacket.getString("role").equals("CASHBOX_OPERATOR"))
                            {
                                Intent intent = new Intent(LoginActivity.this, CashBoxRecordActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if(method.equals("SESSION") == false)
                            {
                                // For a role not listed above, the account data is already saved.
                                // A password login gets the failure dialog; a session login shows
                                // nothing and leaves the form.
                                showLoginFailedDialog();
                            }
                        }
                        else if(returnPacket.getInt("error") == -1)
                        {
                            // The password field is cleared and only staffNo is kept, with no
                            // session token, so autoLogin will not try a session login when the
                            // user comes back.
                            et_password.setText("");
                            SharedPreferences loginActivityPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
                            SharedPreferences.Editor loginActivityEditor = loginActivityPreferences.edit();
                            loginActivityEditor.clear();
                            loginActivityEditor.putString("staffNo", returnPacket.getString("staffNo"));
                            loginActivityEditor.commit();

                            AlertDialog.Builder b = new AlertDialog.Builder(LoginActivity.this);
                            b.setTitle(R.string.change_password);
                            b.setMessage(getString(R.string.required_change_password));
                            // The only button opens ChangePasswordActivity. Outside touches are
                            // ignored, but the builder's default cancelable setting lets Back
                            // close the dialog.
                            b.setNeutralButton(getString(R.string.change_password), new AlertDialog.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                                    startActivity(intent);
                                }
                            });
                            AlertDialog d = b.create();
                            d.setCanceledOnTouchOutside(false);
                            d.show();
                        }
                        else
                        {
                            // Any other error code wipes all saved login data, so autoLogin stops
                            // retrying. Session logins end here silently.
                            SharedPreferences loginActivityPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
                            SharedPreferences.Editor loginActivityEditor = loginActivityPreferences.edit();
                            loginActivityEditor.clear();
                            loginActivityEditor.commit();

                            if(method.equals("SESSION") == false)
                            {
                                showLoginFailedDialog();
                            }
                        }
                        return true;
                    }
                    catch(Exception e){
                        // The progress dialog is dismissed here too, because the exception may
                        // come before the dismiss above.
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        if(method.equals("SESSION") == false)
                        {
                            showLoginFailedDialog();
                        }
                        return false;
                    }
                }
            }));
            httpTask.execute();
        }
        catch (JSONException e){e.printStackTrace(); loadingDialog.dismiss(); if(method.equals("SESSION") == false){showLoginFailedDialog();}}
    }

    /**
     * A plain notice with an empty Confirm listener: the button, or a touch outside, just closes
     * it.
     */
    private void showLoginFailedDialog()
    {
        AlertDialog.Builder b = new AlertDialog.Builder(LoginActivity.this);
        b.setTitle(R.string.login);
        b.setMessage(getString(R.string.login_failed));
        b.setNeutralButton(getString(R.string.confirm), new AlertDialog.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    private void checkExternalStorageAccessible()
    {
        //Check external storage, save file for installing a newly downloaded app
        int permissionCheck = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
            appUpdate();
        } else {
            //if deny before
            if(ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle(R.string.access_storage);
                alertDialog.setMessage(getString(R.string.no_permission_access_storage));

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new AlertDialog.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        checkAppVersion();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.go_to_settings_page), new AlertDialog.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    }
                });

                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
            else
            {
                //first time ask for permission
                ActivityCompat.requestPermissions(LoginActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
            }
        }
    }

    /**
     * Downloads the package into App.apk in the app's external cache directory. The callback reads
     * "filePath": an empty string means the download failed, and any other value opens the system
     * package installer on that file.
     */
    private void appUpdate()
    {
        //Display loading dialog
        loadingDialog.show();

        FileDownloader fileDownloader = new FileDownloader("https://app.example:8443/apk/staff/", new File(getExternalCacheDir(), "App.apk"), new Handler(new Handler.Callback(){
            public boolean handleMessage(@NonNull Message inputMessage){
                try {
                    Bundle inputBundle = inputMessage.getData();
                    String filePath = inputBundle.getString("filePath");

                    // Dismissed before branching, so the failure dialog or installer is not
                    // covered by it.
                    loadingDialog.dismiss();

                    if(filePath.equals(""))
                    {
                        showUpdateFailedDialog();
                        return false;
                    }
                    else
                    {
                        //install new app
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            Uri contentUri = FileProvider.getUriForFile(LoginActivity.this, getPackageName() + ".fileprovider", new File(filePath));
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        else
                        {
                            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                        }

                        startActivity(intent);

                        return true;
                    }
                }
                catch (Exception e)
                {
                    // Any exception, such as a null filePath or a path the FileProvider cannot
                    // map, ends in the failure dialog.
                    e.printStackTrace();
                    showUpdateFailedDialog();
                    return false;
                }
            }
        }));
        fileDownloader.execute();
    }

    /**
     * Confirm only closes the notice, and nothing follows, so the user stays on the login screen.
     * The launch check runs again only on the next onResume.
     */
    private void showUpdateFailedDialog()
    {
        AlertDialog.Builder b = new AlertDialog.Builder(LoginActivity.this);
        b.setTitle(R.string.app_update);
        b.setMessage(getString(R.string.app_update_failed));
        b.setNeutralButton(getString(R.string.confirm), new AlertDialog.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }
}
