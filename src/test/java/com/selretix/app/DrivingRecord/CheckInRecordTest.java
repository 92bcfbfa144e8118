package com.selretix.app.DrivingRecord;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class CheckInRecordTest extends DriverRecordTestCase {
    private static ActivityController<?> list() {
        return reach("D001", R.id.action_check_in_record);
    }

    @Test
    public void listsTheDriversOwnCheckInsOfADay() {
        assertDays(list(), asList(day(0) + " 06:30"), asList(day(-1) + " 06:35"));
    }

    @Test
    public void createsACheckIn() throws Exception {
        ActivityController<?> list = list();
        Activity form = create(list);
        assertEquals(View.GONE, form.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(day(0), text(form, R.id.et_date));
        pickTime(form, R.id.et_time, 7, 15);
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        JSONObject saved = last("checkInRecord");
        assertEquals(today("07:15:00"), saved.getString("time"));
        assertEquals("D001", saved.getJSONObject("staff").getString("staffNo"));
        back(list);
        assertEquals(asList(day(0) + " 06:30", day(0) + " 07:15"), rows(list));
    }

    @Test
    public void editsACheckIn() throws Exception {
        ActivityController<?> list = list();
        Activity form = row(list, 0);
        int id = form.getIntent().getIntExtra("checkInRecordId", -1);
        assertEquals("06:30", text(form, R.id.et_time));
        pickDate(form, R.id.et_date, -1);
        pickTime(form, R.id.et_time, 6, 20);
        click(form, R.id.btn_save);

        assertTrue(form.isFinishing());
        assertEquals(LocalDate.now().minusDays(1) + " 06:20:00", saved("checkInRecord", id).getString("time"));
        back(list);
        assertEquals(asList(), rows(list));
    }

    @Test
    public void deletesACheckIn() {
        ActivityController<?> list = list();
        Activity form = row(list, 0);
        int id = form.getIntent().getIntExtra("checkInRecordId", -1);
        delete(form, R.string.check_in_record);

        assertTrue(form.isFinishing());
        assertNull(saved("checkInRecord", id));
        back(list);
        assertEquals(asList(), rows(list));
    }
}
