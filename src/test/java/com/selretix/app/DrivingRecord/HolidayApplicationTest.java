/*
 * Covers holiday applications: a date-range leave of type 1 edited in a detail form, and single
 * days of type 0 picked on a calendar in HolidayApplicationHActivity, each saved as a one-day
 * record. Other tests check refusals of a backward range and of a range across two months, a
 * stored row that lacks its end date, and an id that is no longer held. All dates derive from
 * month, so saving and listing stay within the current month.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.selretix.app.DrivingRecord.stub.HolidayApplicationApi;
import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HolidayApplicationTest extends StandInTestCase {
    private static final String TABLE = "holidayApplication";
    /**
     * The first of the current month; plusDays up to 20 reaches at most the 21st, which every
     * month has, and plusMonths(1) is the first of the next month.
     */
    private final LocalDate month = LocalDate.now().withDayOfMonth(1);

    @Test
    public void createEditAndDeleteAnAnnualLeave() throws Exception {
        HolidayApplicationActivity list = openFromDrawer(login("D001"), R.id.action_holiday_application);
        // D001 starts with no applications.
        assertEquals(0, rowCount(list));
        HolidayApplicationDetailActivity detail = create(list, 1);
        // A new form hides delete, while a form opened from a row shows it.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());
        setDates(detail, month.plusDays(1), month.plusDays(2));
        type(detail, R.id.et_remark, "探親");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        backTo(list);
        assertEquals(1, rowCount(list));
        // A row's start, end and type texts are joined and compared at once.
        assertEquals(shownDate(month.plusDays(1)) + shownDate(month.plusDays(2)) + "大假",
                text(row(list, 0), R.id.tv_startDate) + text(row(list, 0), R.id.tv_endDate) + text(row(list, 0), R.id.tv_holidayType));

        detail = openRow(list, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(shownDate(month.plusDays(2)), text(detail, R.id.et_end_date));
        assertEquals("探親", text(detail, R.id.et_remark));
        setDates(detail, month.plusDays(1), month.plusDays(3));
        type(detail, R.id.et_remark, "探親延長");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        // The edit updates the one record in place: the first stored record carries the new end
        // date and remark.
        JSONObject saved = savedRecords(TABLE).get(0);
        // The stored type code is "AL", and both dates are in ISO form.
        assertEquals("D001 AL " + month.plusDays(1) + " " + month.plusDays(3) + " 探親延長",
                saved.getJSONObject("staff").getString("staffNo") + " " + saved.getString("holidayType") + " "
                        + saved.getString("startDate") + " " + saved.getString("endDate") + " " + saved.getString("remark"));

        backTo(list);
        deleteRow(list, 0, R.string.holiday_application);
        assertEquals(0, rowCount(list));
        assertTrue(savedRecords(TABLE).isEmpty());
    }

    @Test
    public void saveRefusesAnEndBeforeTheStartAndARangeAcrossTwoMonths() {
        HolidayApplicationDetailActivity detail = create(openFromDrawer(login("C001"), R.id.action_holiday_application), 1);
        // An end date one day before the start.
        setDates(detail, month.plusDays(5), month.plusDays(4));
        click(detail, R.id.btn_save);
        assertEquals("結束日期", dialogTitle());
        // The message names the end date field, then the cannot_earlier_than text, then the start
        // date field.
        assertEquals("結束日期 " + detail.getString(R.string.cannot_earlier_than) + " 開始日期", dialogMessage());

        // From the 21st to the 1st of the next month, which crosses a month boundary.
        setDates(detail, month.plusDays(20), month.plusMonths(1));
        click(detail, R.id.btn_save);
        assertEquals(detail.getString(R.string.holiday_application), dialogTitle());
        assertEquals("假期申請如跨更期, 請分開提交申請", dialogMessage());
        assertFalse(detail.isFinishing());
        assertTrue(savedRecords(TABLE).isEmpty());
    }

    @Test
    public void pickDaysOnTheCalendarWithRemarksSaveThemAndRemoveOne() throws Exception {
        HolidayApplicationActivity list = openFromDrawer(login("R001"), R.id.action_holiday_application);
        HolidayApplicationHActivity h = create(list, 0);
        // Rows stay in day order. After days 12 and 5 the rows are 5 and 12, so row 1 is day 12;
        // after day 10 the rows are 5, 10 and 12, so row 0 is day 5.
        tapDay(h, 12);
        tapDay(h, 5);
        remark(h, 1, "覆診");
        tapDay(h, 10);
        remark(h, 0, "家事");
        assertRows(h, "5 家事", "10 ", "12 覆診");
        click(h, R.id.btn_save);
        assertTrue(h.isFinishing());
        // Each picked day is stored as its own record, three in all.
        assertEquals(3, savedRecords(TABLE).size());

        backTo(list);
        assertEquals(3, rowCount(list));
        // The list shows one row for each saved day, and row 1 carries the calendar type's label.
        assertEquals("例假", text(row(list, 1), R.id.tv_holidayType));
        // Opening any one day's row brings back the calendar screen with all three days.
        h = openRow(list, 1);
        assertRows(h, "5 家事", "10 ", "12 覆診");
        ((ViewGroup) h.findViewById(R.id.ll_holidays)).getChildAt(1).findViewById(R.id.btn_remove).performClick();
        // Removing row 1 drops day 10.
        assertRows(h, "5 家事", "12 覆診");
        click(h, R.id.btn_save);
        List<String> days = new ArrayList<>();
        for (JSONObject saved : savedRecords(TABLE)) {
            days.add(saved.getString("holidayType") + " " + saved.getString("startDate") + " " + saved.getString("endDate") + " " + saved.getString("remark"));
        }
        // Only days 5 and 12 are left, each a one-day record of type "H"; month.plusDays(4) is the
        // 5th and plusDays(11) the 12th.
        assertEquals(List.of("H " + month.plusDays(4) + " " + month.plusDays(4) + " 家事",
                "H " + month.plusDays(11) + " " + month.plusDays(11) + " 覆診"), days);
    }

    @Test
    public void anApplicationWithoutItsEndDateLeavesTheListInStepWithItsAdapter() throws Exception {
        // The save goes through the API as D001, so the list loads a real row first.
        new HolidayApplicationApi().handle("save", new JSONObject().put("holidayType", "AL").put("startDate", month.toString())
                .put("endDate", month.toString()), StubServer.store.staff("D001"));
        HolidayApplicationActivity list = openFromDrawer(login("D001"), R.id.action_holiday_application);
        // Key 0 is then overwritten with an entry that has a start date and no end date.
        StubServer.store.table(TABLE).put(0, new JSONObject().put("owner", "D001").put("startDate", month.toString()));
        backTo(list);
        assertListInStep(list);
    }

    @Test
    public void anApplicationNoLongerHeldShowsTheErrorInsteadOfAnEmptyForm() {
        login("D001");
        // Id 9 is not held by the store.
        start(new Intent(RuntimeEnvironment.getApplication(), HolidayApplicationDetailActivity.class).putExtra("holidayApplicationId", 9));
        // The error text and the retry text are joined by a newline.
        assertEquals(string(R.string.error_occurred) + "\n" + string(R.string.please_try_again), dialogMessage());
    }

    /** Chooses the holiday type (0 例假, 1 大假) on the list's create menu and starts the screen that it opens. */
    private static <T extends Activity> T create(HolidayApplicationActivity list, int type) {
        // The create menu opens a type dialog, and the picked item starts the matching screen.
        clickMenu(list, R.id.action_create);
        pickItem(type);
        // T is fixed by the caller; if the started screen is of another class, the cast fails at
        // the call site.
        return start(nextStarted());
    }

    private static void setDates(Activity detail, LocalDate start, LocalDate end) {
        pickDate(detail, R.id.et_start_date, start);
        pickDate(detail, R.id.et_end_date, end);
    }

    /** Taps the day of the month on the calendar (a day view is a CheckedTextView). */
    private static void tapDay(Activity h, int day) {
        dayView(h.findViewById(R.id.calendarView), String.valueOf(day)).performClick();
        idle();
    }

    /**
     * A depth-first search for a visible, enabled CheckedTextView whose text equals the day; a
     * hidden or disabled cell with the same number is passed over. Returns null when no cell
     * matches.
     */
    private static View dayView(View view, String day) {
        if (view instanceof CheckedTextView && ((CheckedTextView) view).getText().toString().equals(day)
                && view.getVisibility() == View.VISIBLE && view.isEnabled()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayView(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sets the remark straight into the row's EditText, with no typing.
     */
    private static void remark(Activity h, int row, String remark) {
        ((EditText) ((ViewGroup) h.findViewById(R.id.ll_holidays)).getChildAt(row).findViewById(R.id.et_remark)).setText(remark);
    }

    /** The H screen's rows, each "day remark", with the date shown in the screen's display format. */
    private void assertRows(Activity h, String... rows) {
        ViewGroup holidays = h.findViewById(R.id.ll_holidays);
        assertEquals(rows.length, holidays.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            // The limit of -1 keeps a trailing empty field, so "10 " splits into "10" and an empty
            // remark instead of a single element.
            String[] row = rows[i].split(" ", -1);
            // The day number is turned into a date in month and formatted with shownDate before it
            // is compared.
            assertEquals(shownDate(month.withDayOfMonth(Integer.parseInt(row[0]))) + " " + row[1],
                    text(holidays.getChildAt(i), R.id.tv_date) + " " + text(holidays.getChildAt(i), R.id.et_remark));
        }
    }
}
