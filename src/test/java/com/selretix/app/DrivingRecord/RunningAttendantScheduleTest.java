package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;

import org.junit.Test;

public class RunningAttendantScheduleTest extends StandInTestCase {
    @Test
    public void aDaysListOfAttendantsWithTheClockColoursAndOtherDays() {
        RunningAttendantScheduleActivity list = openFromDrawer(login("A001"), R.id.action_running_attendant_schedule);
        assertScheduleRow(list, 0, "A01 早更 跟車", "R002\n何永康", Color.parseColor("#22B14C"), Color.parseColor("#CC80FF"));
        // A row with no staff shows an empty staff field and transparent backgrounds on both
        // clocks.
        assertScheduleRow(list, 1, "A02 晚更 跟車", "", Color.TRANSPARENT, Color.TRANSPARENT);
        click(list, R.id.btn_date_next);
        LocalDate day = LocalDate.now().plusDays(1);
        assertEquals(shownDate(day), text(list, R.id.btn_date));
        assertEquals(2, rowCount(list));
        assertTrue(StubServer.store.table("runningAttendantSchedule " + day).size() > 0);
    }

    @Test
    public void assignAnAttendantThenClearHim() throws Exception {
        RunningAttendantScheduleActivity list = openFromDrawer(login("O001"), R.id.action_running_attendant_schedule);
        RunningAttendantScheduleDetailActivity detail = openRow(list, 1);
        // The trailing space before the closing quote is the empty staff field, since row 1 has no
        // attendant yet.
        assertEquals(LocalDate.now() + " NLB A02 晚更 跟車 ", text(detail, R.id.tv_date) + " " + text(detail, R.id.tv_attendantScheduleGroup) + " "
                + text(detail, R.id.tv_attendantScheduleNo) + " " + text(detail, R.id.tv_attendantScheduleName) + " " + text(detail, R.id.et_staffNo));
        // The trailing space in "R001 " is dropped on save: the reopened form reads "R001".
        type(detail, R.id.et_staffNo, "R001 ");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        backTo(list);
        assertScheduleRow(list, 1, "A02 晚更 跟車", "R001\n張美玲", Color.parseColor("#ED1C24"), Color.parseColor("#ED1C24"));

        detail = openRow(list, 1);
        assertEquals("R001", text(detail, R.id.et_staffNo));
        type(detail, R.id.et_staffNo, "");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        // Record id 2 of today's table backs list row 1, and an emptied staff field is saved as a
        // JSON null attendant.
        assertTrue(saved("runningAttendantSchedule " + LocalDate.now(), 2).isNull("attendant"));
        backTo(list);
        assertEquals("", text(row(list, 1), R.id.tv_staff));
    }
}
