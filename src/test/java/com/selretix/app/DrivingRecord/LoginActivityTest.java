/*
 * Drives LoginActivity from its first start. Each test first arranges the state it needs: a stored
 * D001 session through storedLogin(), changes to the seed's "app" object, or both. It then starts
 * the activity and checks which dialog appears and which screen opens next. The launch answer is
 * handled before the automatic login. While a message or update dialog is open nothing else is
 * started, and the button that closes it decides between going on to TravelRecordActivity,
 * finishing, or installing an update.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;

/** The app's start: the launch check, the login form and the stored session. */
public class LoginActivityTest extends StandInTestCase {

    /** The launch settings that the stand-in answers app.php?action=launch from. */
    private static JSONObject app() {
        // Returns the live seed object, so a put() on it changes the next launch answer and must
        // happen before start().
        return StubServer.store.seed.optJSONObject("app");
    }

    /** Logs D001 in, so that the next start finds a stored session. */
    private static void storedLogin() {
        login("D001");
    }

    private static void assertOpened(Class<?> screen) {
        Intent next = nextStarted();
        // A null intent is compared as a null class name, so a screen that was never opened fails
        // as a mismatch rather than with a NullPointerException.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void aStoredSessionLogsInAgainByItselfOnTheNextStart() {
        storedLogin();
        start(LoginActivity.class);
        assertOpened(TravelRecordActivity.class);
    }

    @Test
    public void aLaunchMessageIsConfirmedBeforeTheAutoLogin() throws Exception {
        storedLogin();
        // With a title and a message in the launch answer, a dialog shows first and the automatic
        // login waits for its neutral button.
        app().put("title", "通告").put("message", "明日系統維修");
        start(LoginActivity.class);
        assertEquals("明日系統維修", dialogMessage());
        assertNull(nextStarted());
        clickDialog(NEUTRAL);
        assertOpened(TravelRecordActivity.class);
    }

    @Test
    public void aCriticalMessageExits() throws Exception {
        storedLogin();
        // With "critical" set, the only way out is the neutral button, labelled exit, which
        // finishes the activity and opens nothing.
        app().put("message", "系統暫停服務").put("critical", true);
        LoginActivity login = start(LoginActivity.class);
        assertEquals("系統暫停服務", dialogMessage());
        assertEquals(string(R.string.exit), dialog().getButton(NEUTRAL).getText().toString());
        clickDialog(NEUTRAL);
        assertTrue(login.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void anOptionalUpdateCanBeIgnored() throws Exception {
        storedLogin();
        // A latestVersionCode of 57 on its own gives the optional-update dialog; setting
        // lowestVersionCode to 57 as well turns it into the forced one.
        app().put("latestVersionCode", 57);
        LoginActivity login = start(LoginActivity.class);
        assertEquals(string(R.string.app_update_available), dialogMessage());
        assertNull(nextStarted());
        // Ignoring the update keeps the activity alive, and the stored session then carries on to
        // TravelRecordActivity.
        clickDialog(NEGATIVE);
        assertFalse(login.isFinishing());
        assertOpened(TravelRecordActivity.class);
    }

    @Test
    public void aForcedUpdateOffersOnlyUpdateOrExit() throws Exception {
        storedLogin();
        app().put("latestVersionCode", 57).put("lowestVersionCode", 57);
        LoginActivity login = start(LoginActivity.class);
        assertEquals(string(R.string.app_update_force), dialogMessage());
        assertEquals(string(R.string.exit), dialog().getButton(NEGATIVE).getText().toString());
        clickDialog(NEGATIVE);
        assertTrue(login.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void updateNowDownloadsTheFileAndOpensItsInstallThroughTheFileProvider() throws Exception {
        // No stored login is needed here, because the positive button leads to a download, not to
        // the record screen.
        app().put("latestVersionCode", 57);
        LoginActivity login = start(LoginActivity.class);
        clickDialog(POSITIVE);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.selretix.app.DrivingRecord.fileprovider", install.getData().getAuthority());
        // The downloaded App.apk in the external cache must match stubs/update.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/update.apk")),
                Files.readAllBytes(new File(login.getExternalCacheDir(), "App.apk").toPath()));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        typeLogin("", PASSWORD);
        assertEquals(string(R.string.required_login_id_and_password), dialogMessage());
        // A password of only spaces is refused like an empty one.
        typeLogin("D001", "  ");
        assertEquals(string(R.string.required_login_id_and_password), dialogMessage());
        typeLogin("D001", "wrong-password");
        assertEquals(string(R.string.login_failed), dialogMessage());
        // None of the three refusals opens another screen.
        assertNull(nextStarted());
    }
}
