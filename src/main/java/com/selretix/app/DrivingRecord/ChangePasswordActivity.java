/*
 * Lets the signed-in staff member change their password. onCreate wires the three password fields
 * and prepares a progress dialog, and onClick checks the input locally before anything is sent.
 * Only when the current password is non-empty, the new one has at least 8 characters, and the
 * confirmation matches does it send a request. That request carries the staff number stored in the
 * "LoginActivity" preferences and both passwords passed through MainApplication.sha1. The reply
 * reaches a Handler callback that dismisses the progress dialog and branches on the response's
 * "error" code; success clears the stored login and returns to LoginActivity.
 */
package com.selretix.app.DrivingRecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once in onCreate, shown just before the request is built and dismissed on every exit
     * from the response handler and on a request-building failure.
     */
    private ProgressDialog loadingDialog;

    private EditText et_originalPassword, et_newPassword, et_confirmPassword;
    private Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.please_wait));
        // Back and outside taps cannot close it, so the user cannot start a second change while
        // one is pending.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        et_originalPassword = findViewById(R.id.et_originalPassword);
        et_newPassword = findViewById(R.id.et_newPassword);
        et_confirmPassword = findViewById(R.id.et_confirmPassword);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_confirm registers this listener, but the identity check keeps other views from
        // triggering a request.
        if (v == btn_confirm) {
            // All three fields are trimmed, so a field of only spaces counts as empty, and
            // surrounding spaces never reach MainApplication.sha1.
            final String originalPassword = et_originalPassword.getEditableText().toString().trim();
            String newPassword = et_newPassword.getEditableText().toString().trim();
            String confirmPassword = et_confirmPassword.getEditableText().toString().trim();
            // The checks run in order and only the first failure is reported; an empty current
            // password with a 5-character new one shows only the current-password dialog.
            if (originalPassword.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.current_password);
                builder.setMessage(getString(R.string.incorrect_current_password));
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else if (newPassword.length() < 8) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.new_password);
                builder.setMessage(getString(R.string.required_new_password_minimum_characters));
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else if (!newPassword.equals(confirmPassword)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.confirm_new_password);
                builder.setMessage(getString(R.string.confirm_new_password_not_match));
                builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } else {
                try {
                    // Shown before the params are built, which is why the JSONException handler
                    // below has to dismiss it too.
                    loadingDialog.show();
                    JSONObject params = new JSONObject();
                    // Falls back to "" when no staff number is stored; this is the same
                    // preferences file that a successful change clears.
                    params.put("staffNo", getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("staffNo", ""));
                    params.put("originalPassword", MainApplication.sha1(originalPassword));
                    params.put("newPassword", MainApplication.sha1(newPassword));
                    // The Handler is created in onClick on the main thread and so uses its Looper,
                    // which lets the callback show and dismiss dialogs directly.
                    HttpTask httpTask = new HttpTask(this, "https://staff-portal.example:8443/api/staff/staff.php?action=changePassword", params, false, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                // Expects the message Bundle to carry the JSON reply under "data";
                                // a missing or malformed reply throws and goes to the catch below.
                                JSONObject response = new JSONObject(msg.getData().getString("data"));
                                loadingDialog.dismiss();
                                // Code 0 means success and -1 a wrong current password; any other
                                // code shows the generic error. A reply with no "error" field
                                // throws from getInt and lands in the catch.
                                if (response.getInt("error") == 0) {
                                    // Password changed: drop the stored login so the user has to sign in again
                                    SharedPreferences.Editor editor = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit();
                                    // commit writes synchronously, so the stored login is already
                                    // gone before LoginActivity starts.
                                    editor.clear();
                                    editor.commit();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                                    builder.setTitle(R.string.current_password);
                                    builder.setMessage(getString(R.string.password_changed_successfully_please_login_again_with_new_password));
                                    builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent mainIntent =  new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                            // NEW_TASK together with CLEAR_TASK drops this
                                            // activity and its back stack, so Back cannot return
                                            // to screens of the old session.
                                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(mainIntent);
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    // Unlike the other dialogs, a touch outside does not close
                                    // this one, so a stray tap cannot skip the redirect that the
                                    // button performs.
                                    alert.setCanceledOnTouchOutside(false);
                                    alert.show();
                                } else if (response.getInt("error") == -1) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                                    builder.setTitle(R.string.current_password);
                                    builder.setMessage(getString(R.string.incorrect_current_password));
                                    builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.setCanceledOnTouchOutside(true);
                                    alert.show();
                                } else {
                                    showErrorDialog();
                                }
                                // Returning true marks the message handled; the false below is
                                // reached only after an exception.
                                return true;
                            } catch (Exception e) {
                                // Dismissed here as well because parsing can fail before the
                                // dismiss call above runs.
                                loadingDialog.dismiss();
                                showErrorDialog();
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }));
                    httpTask.execute();
                } catch (JSONException e) {
                    loadingDialog.dismiss();
                    showErrorDialog();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared fallback for unexpected error codes, unparsable replies and request-building
     * failures; its button only closes the dialog.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        builder.setMessage(getString(R.string.error_occurred) + "\n" + getString(R.string.please_try_again));
        builder.setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
}
