package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selretix.app.DrivingRecord.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the driver's record screens: a list of a day, its create action and rows, and a form. */
public abstract class DriverRecordTestCase extends StandInTestCase {
    /** Logs in as the driver and opens the drawer item, or with item 0 stays on the screen that the login opens. */
    static <T extends Activity> ActivityController<T> reach(String staffNo, int item) {
        typeLogin(staffNo, PASSWORD);
        ActivityController<T> screen = open(nextStarted());
        if (item != 0) {
            ((BaseActivity) screen.get()).navigationView.getMenu().performIdentifierAction(item, 0);
            screen = open(nextStarted());
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The form that the list's create action opens. */
    static Activity create(ActivityController<?> list) {
        shadowOf(list.get()).clickMenuItem(R.id.action_create);
        return open(nextStarted()).get();
    }

    /** The form that a tap on the list's row opens. */
    static Activity row(ActivityController<?> list, int position) {
        ListView listView = list.get().findViewById(R.id.listView);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
        return open(nextStarted()).get();
    }

    /** Comes back to the list, as after its form closed. */
    static void back(ActivityController<?> list) {
        list.pause().resume();
        idle();
    }

    /** The rows of the list on screen, each the texts of its fields. */
    static List<String> rows(ActivityController<?> list) {
        ListView listView = list.get().findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            rows.add(texts(listView.getAdapter().getView(i, null, listView)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof ViewGroup) {
            String text = "";
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += texts(((ViewGroup) view).getChildAt(i));
            }
            return text;
        }
        return view instanceof TextView && view.getId() != View.NO_ID ? " " + ((TextView) view).getText() : "";
    }

    /** Checks the list's rows of today and yesterday, reached by previous, next and the date picker. */
    static void assertDays(ActivityController<?> list, List<String> today, List<String> yesterday) {
        assertEquals(today, rows(list));
        click(list.get(), R.id.btn_date_previous);
        assertEquals(day(-1), text(list.get(), R.id.btn_date));
        assertEquals(yesterday, rows(list));
        click(list.get(), R.id.btn_date_next);
        assertEquals(today, rows(list));
        pickDate(list.get(), R.id.btn_date, -1);
        assertEquals(day(-1), text(list.get(), R.id.btn_date));
        assertEquals(yesterday, rows(list));
        pickDate(list.get(), R.id.btn_date, 1);
        assertEquals(new ArrayList<String>(), rows(list));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A day as the screens show it, days from today. */
    static String day(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
    }

    /** Today's date and the time as the stand-in keeps them. */
    static String today(String time) {
        return LocalDate.now() + " " + time;
    }

    /** Clicks the field or button that opens a date picker and picks the day, days from today. */
    static void pickDate(Activity activity, int id, int days) {
        click(activity, id);
        LocalDate day = LocalDate.now().plusDays(days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks the field that opens a time picker and picks the time. */
    static void pickTime(Activity activity, int id, int hour, int minute) {
        click(activity, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the texts into the fields: pairs of id and text. */
    static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(activity, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
    }

    /** Clicks delete and confirms with yes; checks the confirmation asked first. */
    static void delete(Activity form, int title) {
        click(form, R.id.btn_delete);
        AlertDialog confirm = dialog();
        assertEquals(form.getString(title), shadowOf(confirm).getTitle().toString());
        assertEquals(form.getString(R.string.confirm_to_delete), dialogMessage());
        clickDialog(POSITIVE);
    }

    /** The record of the stand-in's table with the id, or null. */
    static JSONObject saved(String table, int id) {
        return StubServer.store.table(table).get(id);
    }

    /** The record that the stand-in's table got last. */
    static JSONObject last(String table) {
        return StubServer.store.table(table).lastEntry().getValue();
    }
}
