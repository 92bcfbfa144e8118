package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class RunningAttendantScheduleTest extends ListScreenTestCase {
    @Test
    public void aDaysListOfAttendantsWithTheClockColoursAndOtherDays() {
        RunningAttendantScheduleActivity list = drawer(login("A001"), R.id.action_running_attendant_schedule);
        assertRow(list, 0, "A01 早更 跟車", "R002\n何永康", Color.parseColor("#22B14C"), Color.parseColor("#CC80FF"));
        assertRow(list, 1, "A02 晚更 跟車", "", Color.TRANSPARENT, Color.TRANSPARENT);
        click(list, R.id.btn_date_next);
        LocalDate day = LocalDate.now().plusDays(1);
        assertEquals(DateTimeFormatter.ofPattern("yyyy年MM月dd日").format(day), text(list, R.id.btn_date));
        assertEquals(2, rows(list));
        assertTrue(StubServer.store.table("runningAttendantSchedule " + day).size() > 0);
    }

    @Test
    public void assignAnAttendantThenClearHim() throws Exception {
        RunningAttendantScheduleActivity list = drawer(login("O001"), R.id.action_running_attendant_schedule);
        RunningAttendantScheduleDetailActivity detail = open(list, 1);
        assertEquals(LocalDate.now() + " NLB A02 晚更 跟車 ", text(detail, R.id.tv_date) + " " + text(detail, R.id.tv_attendantScheduleGroup) + " "
                + text(detail, R.id.tv_attendantScheduleNo) + " " + text(detail, R.id.tv_attendantScheduleName) + " " + text(detail, R.id.et_staffNo));
        type(detail, R.id.et_staffNo, "R001 ");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        resume(list);
        assertRow(list, 1, "A02 晚更 跟車", "R001\n張美玲", Color.parseColor("#ED1C24"), Color.parseColor("#ED1C24"));

        detail = open(list, 1);
        assertEquals("R001", text(detail, R.id.et_staffNo));
        type(detail, R.id.et_staffNo, "");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        assertTrue(StubServer.store.table("runningAttendantSchedule " + LocalDate.now()).get(2).isNull("attendant"));
        resume(list);
        assertEquals("", text(row(list, 1), R.id.tv_staff));
    }

    private static RunningAttendantScheduleDetailActivity open(Activity list, int row) {
        clickRow(list, row);
        return start(nextStarted());
    }

    private static void assertRow(Activity list, int i, String schedule, String attendant, int onDuty, int offDuty) {
        View row = row(list, i);
        assertEquals(schedule, text(row, R.id.tv_schedule));
        assertEquals(attendant, text(row, R.id.tv_staff));
        assertEquals(onDuty, background(row, R.id.ll_onDuty));
        assertEquals(offDuty, background(row, R.id.ll_offDuty));
    }
}
