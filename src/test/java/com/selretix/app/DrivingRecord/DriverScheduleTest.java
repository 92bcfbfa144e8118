/*
 * Covers the driver schedule list and its detail form. The list is checked for A001 on one group
 * and day: each row's number and shift, its driver and two colours, a group change through a
 * dialog, day moves by buttons and by picker, and the description dialog. The detail tests assign,
 * change and clear a driver with extra overtime and read the stored record through saved(). Others
 * check overtime validation, the operator's landing screen and a stored row that lacks its id.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.WebView;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;

public class DriverScheduleTest extends StandInTestCase {
    /**
     * Colours are compared as the int values parseColor returns, the same form the views report.
     */
    private static final int GREEN = Color.parseColor("#22B14C"), BLUE = Color.parseColor("#00A2E8"),
            PURPLE = Color.parseColor("#CC80FF"), RED = Color.parseColor("#ED1C24");

    @Test
    public void aGroupsDayListWithTheClockColoursTheLegendOtherGroupsAndDays() {
        DriverScheduleActivity list = login("A001");
        // A row is checked by number and shift, the driver's number and name on two lines, and two
        // colours; a row with no driver shows empty text and TRANSPARENT for both colours.
        assertScheduleRow(list, 0, "N01 早更", "NLB001\n黃家強", GREEN, GREEN);
        assertScheduleRow(list, 1, "N02 晚更", "D001\n陳大文", BLUE, BLUE);

        click(list, R.id.btn_scheduleGroup);
        assertEquals("字軌組別", dialogTitle());
        // Item 1 of the group dialog switches the list to group B2.
        pickItem(1);
        assertEquals("B2", text(list, R.id.btn_scheduleGroup));
        assertScheduleRow(list, 0, "B201 早更", "D002\n李志明", PURPLE, RED);
        assertScheduleRow(list, 1, "B202 中更", "", Color.TRANSPARENT, Color.TRANSPARENT);

        LocalDate day = LocalDate.now().plusDays(1);
        click(list, R.id.btn_date_next);
        assertEquals(shownDate(day), text(list, R.id.btn_date));
        // The next day also has two rows.
        assertEquals(2, rowCount(list));
        click(list, R.id.btn_date_previous);
        click(list, R.id.btn_date_previous);
        // Two steps back from tomorrow lands on yesterday.
        assertEquals(shownDate(day.minusDays(2)), text(list, R.id.btn_date));
        day = LocalDate.of(2030, 2, 3);
        pickDate(list, R.id.btn_date, day);
        assertEquals(shownDate(day), text(list, R.id.btn_date));
        // The store keys a day's schedule as "driverSchedule " plus the ISO date, so a picked day
        // far ahead has its own table with rows in it.
        assertTrue(StubServer.store.table("driverSchedule " + day).size() > 0);
        assertScheduleRow(list, 0, "B201 早更", "D002\n李志明", PURPLE, RED);

        click(list, R.id.btn_description);
        assertEquals("說明", dialogTitle());
        // The description dialog's content is a WebView.
        assertTrue(shadowOf(dialog()).getView() instanceof WebView);
    }

    @Test
    public void assignADriverWithExtraOvertimeThenClearHim() throws Exception {
        DriverScheduleActivity list = login("A001");
        // Row 1 is N02 of group NLB, held by D001 with zero overtime.
        DriverScheduleDetailActivity detail = openRow(list, 1);
        // The five field texts are joined with single spaces, so one comparison checks them all.
        assertEquals("NLB N02 晚更 D001 0", text(detail, R.id.tv_scheduleGroup) + " " + text(detail, R.id.tv_scheduleNo) + " "
                + text(detail, R.id.tv_scheduleName) + " " + text(detail, R.id.et_staffNo) + " " + text(detail, R.id.et_extraOvertime));
        type(detail, R.id.et_staffNo, "D002");
        type(detail, R.id.et_extraOvertime, "0.1");
        type(detail, R.id.et_extraOvertimeRemark, "塞車");
        saveWithScheduleReminder(detail);
        JSONObject saved = saved();
        assertEquals("D002 0.1 塞車", saved.getJSONObject("driver").getString("staffNo") + " " + saved.get("extraOvertime") + " "
                + saved.getString("extraOvertimeRemark"));
        backTo(list);
        // With the new driver and extra overtime, both colours of the row become RED.
        assertScheduleRow(list, 1, "N02 晚更", "D002\n李志明", RED, RED);

        detail = openRow(list, 1);
        assertEquals("0.1 塞車", text(detail, R.id.et_extraOvertime) + " " + text(detail, R.id.et_extraOvertimeRemark));
        // A single space clears the driver and turns off the overtime field.
        type(detail, R.id.et_staffNo, " ");
        assertFalse(detail.findViewById(R.id.et_extraOvertime).isEnabled());
        saveWithScheduleReminder(detail);
        // Clearing stores a null driver, overtime 0 and an empty remark, which is why the joined
        // text is "0 " with nothing after the space.
        assertTrue(saved().isNull("driver"));
        assertEquals("0 ", saved().get("extraOvertime") + " " + saved().getString("extraOvertimeRemark"));
        backTo(list);
        assertScheduleRow(list, 1, "N02 晚更", "", Color.TRANSPARENT, Color.TRANSPARENT);
    }

    @Test
    public void saveRefusesAnOvertimeNegativeOrNotANumberAndTakesABlankOneAsNone() throws Exception {
        // R001 reaches the same list through the drawer and opens row 1.
        DriverScheduleDetailActivity detail = openRow(openFromDrawer(login("R001"), R.id.action_driver_schedule), 1);
        // A negative value and text that is not a number get the same dialog title and message,
        // and the form stays open.
        for (String overtime : new String[] {"-1", "abc"}) {
            type(detail, R.id.et_extraOvertime, overtime);
            click(detail, R.id.btn_save);
            assertEquals("額外補鐘", dialogTitle());
            assertEquals("額外補鐘 只可輸入非負數", dialogMessage());
            assertFalse(detail.isFinishing());
        }
        type(detail, R.id.et_extraOvertime, "");
        saveWithScheduleReminder(detail);
        // A blank overtime is written back as "0" and stored as 0.
        assertEquals("0", text(detail, R.id.et_extraOvertime));
        assertEquals(0, saved().getInt("extraOvertime"));
    }

    @Test
    public void theOperatorLandsOnIt() {
        Activity list = login("O001");
        assertEquals(DriverScheduleActivity.class, list.getClass());
        assertEquals(2, rowCount(list));
    }

    @Test
    public void aScheduleWithoutItsIdLeavesTheListInStepWithItsAdapter() throws Exception {
        DriverScheduleActivity list = login("A001");
        // Stores under key 0 of today's table a schedule that has only its group and no id.
        StubServer.store.table("driverSchedule " + LocalDate.now()).put(0, new JSONObject().put("schedule", new JSONObject().put("scheduleGroup", "NLB")));
        backTo(list);
        assertListInStep(list);
    }

    /** Today's schedule N02, as kept by the stand-in. */
    private static JSONObject saved() {
        // Record 2 of today's table, keyed as at the list's picked date.
        return saved("driverSchedule " + LocalDate.now(), 2);
    }
}
