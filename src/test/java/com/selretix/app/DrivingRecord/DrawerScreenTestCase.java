package com.selretix.app.DrivingRecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the tests of screens that a role opens from its drawer and returns to. */
public abstract class DrawerScreenTestCase extends StandInTestCase {
    /**
     * Logs in and opens the drawer item, or with item 0 takes the screen that the login opens.
     * Returns the screen's controller, so that a test can bring it back to the front.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(String staffNo, int item) throws Exception {
        if (item == 0) {
            typeLogin(staffNo, PASSWORD);
        } else {
            BaseActivity landing = login(staffNo);
            landing.navigationView.getMenu().performIdentifierAction(item, 0);
        }
        Intent next = nextStarted();
        ActivityController<T> screen = Robolectric.buildActivity(
                (Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        idle();
        return screen;
    }

    /** Back at the screen from the one it started: it pauses and resumes, which reloads a list. */
    public static void back(ActivityController<?> screen) {
        screen.pause().resume();
        idle();
    }

    /** The text of the view id in each row of the screen's list. */
    public static List<String> rows(Activity activity, int id) {
        ListView listView = activity.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            texts.add(((TextView) listView.getAdapter().getView(i, null, listView).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Picks in the latest date picker (year, month from 0, day) or time picker (hour, minute) shown. */
    public static void pick(int... values) {
        Dialog picker = ShadowDialog.getLatestDialog();
        if (picker instanceof DatePickerDialog) {
            ((DatePickerDialog) picker).updateDate(values[0], values[1], values[2]);
        } else {
            ((TimePickerDialog) picker).updateTime(values[0], values[1]);
        }
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }
}
