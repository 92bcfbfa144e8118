/*
 * Checks HttpTask against the staff endpoint, both for logging in and for a call that needs a
 * session. send() builds a Handler on the main looper that copies the message's "data" string into
 * a one-slot array, runs the task, and calls idle() so the handler has run before the slot is
 * read. The login test reads the JSON answer for a correct and a wrong password. The session test
 * first stores the returned token in the "LoginActivity" preferences, because a request made with
 * the session flag is expected to carry it.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpTaskTest extends StandInTestCase {
    private static final String STAFF = "https://app.example:8443/api/staff/staff.php?action=";

    /** Sends the request through HttpTask and returns what its handler gets under "data". */
    private static String send(String url, JSONObject request, boolean withSession) {
        // A one-element array, because the lambda can only capture an effectively final local, so
        // it writes its result into the slot instead.
        String[] data = new String[1];
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            data[0] = message.getData().getString("data");
            return true;
        });
        new HttpTask(RuntimeEnvironment.getApplication(), url, request, withSession, handler).execute();
        // Without idle() the handler's message is still queued, and data[0] would be returned as
        // null.
        idle();
        return data[0];
    }

    @Test
    public void loginAnswersStaffRoleAndTokenAndRefusesAWrongPassword() throws Exception {
        JSONObject answer = new JSONObject(send(STAFF + "login",
                new JSONObject().put("staffNo", "R001").put("password", MainApplication.sha1(PASSWORD)), false));
        assertEquals(0, answer.getInt("error"));
        assertEquals("R001", answer.getString("staffNo"));
        assertEquals("REGULATOR", answer.getString("role"));
        assertFalse(answer.getString("sessionToken").isEmpty());

        JSONObject refused = new JSONObject(send(STAFF + "login",
                new JSONObject().put("staffNo", "R001").put("password", MainApplication.sha1("wrong")), false));
        // A wrong password still gets a JSON answer, with error 1 instead of 0.
        assertEquals(1, refused.getInt("error"));
    }

    @Test
    public void sessionCallsCarryTheStoredTokenAndFailWithoutIt() throws Exception {
        JSONObject login = new JSONObject(send(STAFF + "login",
                new JSONObject().put("staffNo", "R001").put("password", MainApplication.sha1(PASSWORD)), false));
        // commit() writes synchronously, so the stored token is already there when the next send
        // runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("staffNo", "R001").putString("sessionToken", login.getString("sessionToken")).commit();

        JSONObject drivers = new JSONObject(send(STAFF + "list", new JSONObject().put("type", "DRIVER"), true));
        assertEquals("D001", drivers.getJSONArray("staffs").getJSONObject(0).getString("staffNo"));

        // Without the session flag the handler gets an empty string rather than JSON, so the
        // string is compared directly instead of being parsed.
        assertEquals("", send(STAFF + "list", new JSONObject().put("type", "DRIVER"), false));
    }
}
