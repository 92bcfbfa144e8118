package com.selretix.app.DrivingRecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests: the server stand-in runs in this JVM, each test starts from its seed data,
 * and every AsyncTask runs its background work in place, so that idle() runs a screen's whole
 * chain of calls to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {
    public static final String PASSWORD = "password1";

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    @Before
    public void resetStandIn() throws Exception {
        StubServer.store.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until nothing is left to do. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the intent names, as the app would, and lets its loading finish. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen that any activity started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the app at LoginActivity and logs in with the given staff number and password. */
    public static LoginActivity typeLogin(String staffNo, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_staffNo, staffNo);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    /** Logs in as the staff and returns the screen that the login opens. */
    public static <T extends Activity> T login(String staffNo) {
        typeLogin(staffNo, PASSWORD);
        Intent next = nextStarted();
        if (next == null) {
            throw new AssertionError("login of " + staffNo + " opened no screen");
        }
        return start(next);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** The latest message dialog shown, leaving out the loading and picker dialogs. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && !(d instanceof DatePickerDialog)
                    && !(d instanceof TimePickerDialog)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The latest dialog's message text. */
    public static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    public static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    public static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
}
