package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.json.JSONObject;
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
 * chain of calls to the stand-in. It also holds the steps that the tests share: the drawer, the options menu,
 * a list's rows, the pickers, coming back to a screen, and the records that the stand-in keeps.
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

    /** The latest dialog's title. */
    public static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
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

    /** The app's string resource. */
    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types the texts into the fields: pairs of id and text. */
    public static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(activity, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
    }

    public static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static int background(View view, int id) {
        return ((ColorDrawable) view.findViewById(id).getBackground()).getColor();
    }

    /** Taps the drawer item, as BaseActivity wires it; the screen it opens is nextStarted(). */
    public static void selectDrawerItem(Activity from, int item) {
        ((BaseActivity) from).navigationView.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Taps the drawer item and starts the screen that it opens. */
    public static <T extends Activity> T openFromDrawer(Activity from, int item) {
        selectDrawerItem(from, item);
        return start(nextStarted());
    }

    public static void clickMenu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        idle();
    }

    /** Clicks the options menu item and starts the screen that it opens. */
    public static <T extends Activity> T openFromMenu(Activity activity, int item) {
        clickMenu(activity, item);
        return start(nextStarted());
    }

    public static ListView listView(Activity list) {
        return list.findViewById(R.id.listView);
    }

    public static int rowCount(Activity list) {
        return listView(list).getAdapter().getCount();
    }

    /** The row view that the list's adapter makes for the position. */
    public static View row(Activity list, int position) {
        ListView listView = listView(list);
        return listView.getAdapter().getView(position, null, listView);
    }

    /** The rows of the list on screen, each the texts of the fields joined by spaces. */
    public static List<String> rows(Activity list, int... fields) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rowCount(list); i++) {
            View row = row(list, i);
            StringJoiner texts = new StringJoiner(" ");
            for (int field : fields) {
                texts.add(text(row, field));
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    /**
     * The user touches the list, which lays out its rows again: ListView throws there when its
     * adapter's rows changed without a notification.
     */
    public static void assertListInStep(Activity list) {
        listView(list).onTouchModeChanged(true);
        assertEquals(rowCount(list), listView(list).getCount());
    }

    public static void clickRow(Activity list, int position) {
        listView(list).performItemClick(row(list, position), position, 0);
        idle();
    }

    /** Taps the list's row and starts the screen that it opens. */
    public static <T extends Activity> T openRow(Activity list, int position) {
        clickRow(list, position);
        return start(nextStarted());
    }

    /** Hands the result of the finished screen to the screen that started it with the request. */
    public static void deliverResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Comes back to the screen from one that it started: it pauses and resumes, which reloads a list. */
    public static void backTo(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
        idle();
    }

    /**
     * The scanner screen just opened asked for the camera; denied for good, the request is answered at
     * once, and the screen, resumed, offers the settings page instead of asking again.
     */
    public static void assertDeniedCameraOffersSettings(Activity scanner) {
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        backTo(scanner);
        assertNull(nextStarted());
        assertEquals(string(R.string.no_permission_use_camera), dialogMessage());
    }

    /** Clicks the field or button that opens a date picker and picks the date. */
    public static void pickDate(Activity activity, int id, LocalDate date) {
        click(activity, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(POSITIVE).performClick();
        idle();
    }

    /** Clicks the field that opens a time picker and picks the time. */
    public static void pickTime(Activity activity, int id, int hour, int minute) {
        click(activity, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(POSITIVE).performClick();
        idle();
    }

    /** Picks the item of the list dialog shown last. */
    public static void pickItem(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /**
     * Opens the list's row, clicks delete and confirms with yes (checking the confirmation asked first), sees the
     * form close and comes back to the list. Returns the closed form.
     */
    public static Activity deleteRow(Activity list, int position, int title) {
        Activity form = openRow(list, position);
        click(form, R.id.btn_delete);
        assertEquals(form.getString(title), dialogTitle());
        assertEquals(form.getString(R.string.confirm_to_delete), dialogMessage());
        clickDialog(POSITIVE);
        assertTrue(form.isFinishing());
        backTo(list);
        return form;
    }

    /**
     * Checks that save refuses each bad case, each {field id, text, message}: types the valid texts (pairs of id and
     * text), then the case's text into its field, saves and expects the message.
     */
    public static void assertSaveRefuses(Activity form, Object[] validIdsAndTexts, Object[][] badCases) {
        for (Object[] bad : badCases) {
            fill(form, validIdsAndTexts);
            fill(form, bad[0], bad[1]);
            click(form, R.id.btn_save);
            assertEquals(bad[1].toString(), bad[2], dialogMessage());
        }
    }

    /** Saves a schedule's detail, acknowledges the reminder to generate the day's trips and sees the screen close. */
    public static void saveWithScheduleReminder(Activity detail) {
        click(detail, R.id.btn_save);
        assertEquals("請緊記每天要根據字軌產生編定的班次", dialogMessage());
        clickDialog(NEUTRAL);
        assertTrue(detail.isFinishing());
    }

    /** The record of the stand-in's table with the id, or null. */
    public static JSONObject saved(String table, int id) {
        return StubServer.store.table(table).get(id);
    }

    /** The record that the stand-in's table got last. */
    public static JSONObject lastSaved(String table) {
        return StubServer.store.table(table).lastEntry().getValue();
    }

    /** The records of the stand-in's table, by id. */
    public static List<JSONObject> savedRecords(String table) {
        return new ArrayList<>(StubServer.store.table(table).values());
    }

    /** The date as the screens show it. */
    public static String shownDate(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
    }

    /** The date, days from today, as the screens show it. */
    public static String shownDate(int daysFromToday) {
        return shownDate(LocalDate.now().plusDays(daysFromToday));
    }

    /** The date, days from today, as the requests and the stand-in give it (yyyy-MM-dd). */
    public static String isoDate(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).toString();
    }

    /** Checks a day list's rows of today and yesterday, reached by previous, next and the date picker. */
    public static void assertDays(Activity list, int[] fields, List<String> today, List<String> yesterday) {
        assertEquals(today, rows(list, fields));
        click(list, R.id.btn_date_previous);
        assertEquals(shownDate(-1), text(list, R.id.btn_date));
        assertEquals(yesterday, rows(list, fields));
        click(list, R.id.btn_date_next);
        assertEquals(today, rows(list, fields));
        pickDate(list, R.id.btn_date, LocalDate.now().minusDays(1));
        assertEquals(shownDate(-1), text(list, R.id.btn_date));
        assertEquals(yesterday, rows(list, fields));
        pickDate(list, R.id.btn_date, LocalDate.now().plusDays(1));
        assertEquals(new ArrayList<String>(), rows(list, fields));
    }

    /** Checks a schedule list's row: the schedule, the staff and the colours of the on- and off-duty clocks. */
    public static void assertScheduleRow(Activity list, int position, String schedule, String staff, int onDuty, int offDuty) {
        View row = row(list, position);
        assertEquals(schedule, text(row, R.id.tv_schedule));
        assertEquals(staff, text(row, R.id.tv_staff));
        assertEquals(onDuty, background(row, R.id.ll_onDuty));
        assertEquals(offDuty, background(row, R.id.ll_offDuty));
    }
}
