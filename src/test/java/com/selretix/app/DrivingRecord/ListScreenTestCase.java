package com.selretix.app.DrivingRecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.LocalDate;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the list screens' tests: the drawer, list rows, the date picker, coming back to a screen. */
public abstract class ListScreenTestCase extends StandInTestCase {
    /** Taps the drawer item, as BaseActivity wires it, and starts the screen that it opens. */
    public static <T extends Activity> T drawer(Activity from, int item) {
        ((BaseActivity) from).navigationView.getMenu().performIdentifierAction(item, 0);
        return start(nextStarted());
    }

    public static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** The row view that the list's adapter makes for position i. */
    public static View row(Activity activity, int i) {
        ListView listView = activity.findViewById(R.id.listView);
        return listView.getAdapter().getView(i, null, listView);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static int background(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    public static void clickRow(Activity activity, int i) {
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(row(activity, i), i, 0);
        idle();
    }

    /** Sets the date on the date picker dialog shown last and confirms it. */
    public static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(POSITIVE).performClick();
        idle();
    }

    /** Picks the item of the list dialog shown last. */
    public static void pickItem(int i) {
        shadowOf(dialog()).clickOnItem(i);
        idle();
    }

    /** Comes back to a screen, as after a detail screen finishes. */
    public static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }
}
