/*
 * Drives the forced password change for staff D003, whose login answers with a prompt instead of
 * starting a screen. changePasswordScreen logs in, checks that prompt, dismisses it and starts the
 * change screen; change fills the three fields, taps confirm and returns the message the screen
 * shows. The first test sends each refused input to one screen in turn, and the second completes a
 * change and then logs in again with both passwords.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;

/** The staff who must change the password first (D003) and the change itself. */
public class ChangePasswordActivityTest extends StandInTestCase {
    /**
     * Long enough to pass the minimum-length check that "short" fails.
     */
    private static final String NEW_PASSWORD = "newpassword2";

    /** Logs D003 in, confirms the change-password prompt and returns the screen it opens. */
    private static ChangePasswordActivity changePasswordScreen() {
        typeLogin("D003", PASSWORD);
        assertEquals(string(R.string.required_change_password), dialogMessage());
        // Nothing may start while the prompt is up; only its neutral button opens the change
        // screen.
        assertNull(nextStarted());
        clickDialog(NEUTRAL);
        Intent next = nextStarted();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    private static String change(ChangePasswordActivity screen, String current, String changed, String confirm) {
        type(screen, R.id.et_originalPassword, current);
        type(screen, R.id.et_newPassword, changed);
        type(screen, R.id.et_confirmPassword, confirm);
        click(screen, R.id.btn_confirm);
        return dialogMessage();
    }

    @Test
    public void itChecksItsThreeFields() {
        ChangePasswordActivity screen = changePasswordScreen();
        // Each call overwrites all three fields on the same screen, so each case differs from the
        // valid input by one field. An empty current password gets the same message as a wrong
        // one.
        assertEquals(string(R.string.incorrect_current_password), change(screen, "", NEW_PASSWORD, NEW_PASSWORD));
        assertEquals(string(R.string.required_new_password_minimum_characters), change(screen, PASSWORD, "short", "short"));
        assertEquals(string(R.string.confirm_new_password_not_match), change(screen, PASSWORD, NEW_PASSWORD, "other-password"));
        assertEquals(string(R.string.incorrect_current_password), change(screen, "wrong-password", NEW_PASSWORD, NEW_PASSWORD));
        // None of the refused attempts leaves the screen.
        assertNull(nextStarted());
    }

    @Test
    public void afterAChangeTheNewPasswordLogsInAndTheOldDoesNot() {
        ChangePasswordActivity screen = changePasswordScreen();
        assertEquals(string(R.string.password_changed_successfully_please_login_again_with_new_password),
                change(screen, PASSWORD, NEW_PASSWORD, NEW_PASSWORD));
        clickDialog(NEUTRAL);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        start(next);
        // The login screen started after the change must open nothing by itself, so the logins
        // typed below are what drive it.
        assertNull(nextStarted());

        typeLogin("D003", PASSWORD);
        // After the change the old password is refused.
        assertEquals(string(R.string.login_failed), dialogMessage());
        typeLogin("D003", NEW_PASSWORD);
        assertEquals(TravelRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
