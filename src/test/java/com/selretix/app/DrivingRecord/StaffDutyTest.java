package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StaffDutyTest extends StandInTestCase {
    /**
     * Month-day tails of ISO dates, matched against date.toString().substring(5), so the same days
     * count every year.
     */
    private static final List<String> PUBLIC_HOLIDAYS = Arrays.asList("01-01", "05-01", "07-01", "10-01", "12-25", "12-26");
    /**
     * Indexed by getDayOfWeek().getValue() % 7: Sunday's value 7 gives index 0, Monday's 1 gives
     * index 1.
     */
    private static final String WEEKDAYS = "日一二三四五六";

    @Test
    public void aMonthsDutiesWithSundaysAndHolidaysInRedOtherMonthsAndADaysDetail() {
        StaffDutyActivity duty = openFromDrawer(login("D001"), R.id.action_staff_duty);
        LocalDate today = LocalDate.now();
        assertMonth(duty, today);
        click(duty, R.id.btn_date_next);
        assertMonth(duty, today.withDayOfMonth(1).plusMonths(1));
        click(duty, R.id.btn_date_previous);
        // Two presses of previous go from next month past this one to the month before.
        click(duty, R.id.btn_date_previous);
        assertMonth(duty, today.withDayOfMonth(1).minusMonths(1));

        // December of next year always lies beyond the months the buttons reached, so the picker
        // must jump there.
        LocalDate christmas = LocalDate.of(today.getYear() + 1, 12, 25);
        pickDate(duty, R.id.btn_date, christmas);
        assertMonth(duty, christmas);

        // Row 24 is the 25th, since row i holds day i + 1.
        clickRow(duty, 24);
        // Values 6 and 7 are Saturday and Sunday, which show rest instead of N02's report time and
        // route.
        boolean weekend = christmas.getDayOfWeek().getValue() >= 6;
        assertEquals(shownDate(christmas) + " (" + weekday(christmas) + ")\n\n"
                + (weekend ? "休息\n\n休息日" : "N02\n\n12:45 報到\n1號線 市中心 - 碼頭"), dialogMessage());
    }

    @Test
    public void theNlbDriverLandsOnHisDuties() {
        Activity duty = login("NLB001");
        assertEquals(StaffDutyActivity.class, duty.getClass());
        // nextOrSame counts the 1st itself when it is a Monday; if the 1st is a Wednesday, the
        // Monday is the 6th and its row is 5.
        LocalDate monday = LocalDate.now().withDayOfMonth(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
        assertEquals("N01 06:00-14:00", text(row(duty, monday.getDayOfMonth() - 1), R.id.tv_duty));
    }

    @Test
    public void aDutyWithoutItsHoursLeavesTheListInStepWithItsAdapter() {
        StaffDutyActivity list = openFromDrawer(login("D001"), R.id.action_staff_duty);
        StubServer.store.find("dutyTemplates", "code", "N02").remove("duty2");
        backTo(list);
        assertListInStep(list);
    }

    /** D001's duties of the day's month: N02 on weekdays, rest at weekends; Sundays and public holidays red. */
    private static void assertMonth(Activity duty, LocalDate day) {
        assertEquals(day.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(duty, R.id.btn_date));
        // One row per day of the month, 28 to 31.
        assertEquals(day.lengthOfMonth(), rowCount(duty));
        for (int i = 0; i < rowCount(duty); i++) {
            LocalDate date = day.withDayOfMonth(i + 1);
            View row = row(duty, i);
            assertEquals(shownDate(date) + " (" + weekday(date) + ")", text(row, R.id.tv_date));
            // Rest days carry a trailing space where the hours would go.
            assertEquals(date.getDayOfWeek().getValue() >= 6 ? "休息 " : "N02 13:00-21:00", text(row, R.id.tv_duty));
            // For example, a 25 December date gives "12-25", which the holiday list holds.
            boolean red = date.getDayOfWeek() == DayOfWeek.SUNDAY || PUBLIC_HOLIDAYS.contains(date.toString().substring(5));
            assertEquals(red ? Color.RED : Color.BLACK, ((TextView) row.findViewById(R.id.tv_date)).getCurrentTextColor());
        }
    }

    private static char weekday(LocalDate date) {
        return WEEKDAYS.charAt(date.getDayOfWeek().getValue() % 7);
    }
}
