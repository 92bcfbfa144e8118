package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selretix.app.DrivingRecord.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CashBoxRecordTest extends StandInTestCase {
    private static final int BLUE = Color.parseColor("#0033CC");
    private static final int GREEN = Color.parseColor("#006600");
    private static final int RED = Color.parseColor("#CC0000");

    /** The list's rows, each as the texts of the given views joined by "|". */
    static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                text.append(text.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static List<Integer> colours(ListView list, int id) {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            colours.add(((ColorDrawable) list.getAdapter().getView(i, null, list).findViewById(id).getBackground()).getColor());
        }
        return colours;
    }

    /** A day some days before today, then the time, as the lists show it. */
    static String day(int daysAgo, String time) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()) + " " + time;
    }

    /** Clicks an item of the latest list dialog. */
    static void chooseItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(null, position, 0);
        idle();
    }

    /** Sets the date of the picker that the field opens, as the user would. */
    static void pickDate(Activity activity, int field, int daysAgo) {
        click(activity, field);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(POSITIVE).performClick();
        idle();
    }

    private static CashBoxRecordDetailActivity newRecord() {
        CashBoxRecordActivity overview = login("X001");
        shadowOf(overview).clickMenuItem(R.id.action_create);
        return start(nextStarted());
    }

    /** Picks in the picker that the field opens: types the keyword, checks the rows and clicks the first. */
    private static void pick(CashBoxRecordDetailActivity detail, int field, String keyword, String... rows) {
        click(detail, field);
        Intent request = nextStarted();
        Activity picker = start(request);
        type(picker, R.id.et_keyword, keyword);
        ListView list = picker.findViewById(R.id.listView);
        assertEquals(Arrays.asList(rows), rows(list, android.R.id.text1));
        clickRow(list, 0);
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static JSONObject saved(int id) {
        return StubServer.store.table("cashBoxRecord").get(id);
    }

    @Test
    public void overviewByCashBoxOrBusListsTheRecordsOfOneUntilBack() {
        CashBoxRecordActivity screen = login("X001");
        ListView list = screen.findViewById(R.id.listView);
        Button filter = screen.findViewById(R.id.btn_filter);
        assertEquals(Arrays.asList("CB01|AB1234", "CB02|", "CB03|"), rows(list, R.id.tv_cashBoxNo, R.id.tv_licensePlate));
        assertEquals(Arrays.asList(BLUE, GREEN, RED), colours(list, R.id.ll_cashBoxNo));

        clickRow(list, 0);
        assertEquals("CB01", filter.getText().toString());
        assertEquals(Arrays.asList("CB01|AB1234|" + day(1, "07:00") + "|", "CB01|CD5678|" + day(2, "06:30") + "|" + day(2, "19:45")),
                rows(list, R.id.tv_cashBoxNo, R.id.tv_licensePlate, R.id.tv_startDatetime, R.id.tv_endDatetime));
        screen.onBackPressed();
        idle();
        assertEquals("概覽", filter.getText().toString());
        assertEquals(3, list.getAdapter().getCount());

        click(screen, R.id.btn_filter_type);
        chooseItem(1);
        assertEquals("車牌", ((Button) screen.findViewById(R.id.btn_filter_type)).getText().toString());
        assertEquals(Arrays.asList("AB1234|CB01|" + day(1, "07:00"), "CD5678||", "EF9012||", "GH3456||"),
                rows(list, R.id.tv_licensePlate, R.id.tv_cashBoxNo, R.id.tv_startDatetime));
        assertEquals(Arrays.asList(BLUE, GREEN, GREEN, GREEN), colours(list, R.id.ll_licensePlate));

        click(screen, R.id.btn_filter);
        chooseItem(1);
        assertEquals("AB1234", filter.getText().toString());
        assertEquals(Arrays.asList("CB01|AB1234", "CB02|AB1234"), rows(list, R.id.tv_cashBoxNo, R.id.tv_licensePlate));
        screen.onBackPressed();
        idle();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("概覽", filter.getText().toString());
    }

    @Test
    public void createPicksTheCashBoxAndThePlateByKeyword() throws Exception {
        CashBoxRecordDetailActivity detail = newRecord();
        pick(detail, R.id.et_cashBox, "3", "CB03");
        pick(detail, R.id.et_licensePlate, "ef", "EF9012");
        type(detail, R.id.et_remark, "新錢箱");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        JSONObject record = saved(1);
        assertEquals("CB03", record.getJSONObject("cashBox").getString("cashBoxNo"));
        assertEquals("EF9012", record.getJSONObject("bus").getString("licensePlate"));
        assertTrue(record.isNull("endTime"));
        assertEquals("新錢箱", record.getString("remark"));
    }

    @Test
    public void editOneAndEndIt() throws Exception {
        CashBoxRecordActivity screen = login("X001");
        ListView list = screen.findViewById(R.id.listView);
        clickRow(list, 0);
        clickRow(list, 0);
        CashBoxRecordDetailActivity detail = start(nextStarted());
        assertEquals("CB01", ((TextView) detail.findViewById(R.id.et_cashBox)).getText().toString());
        assertEquals("AB1234", ((TextView) detail.findViewById(R.id.et_licensePlate)).getText().toString());
        assertEquals(day(1, "07:00"), ((TextView) detail.findViewById(R.id.et_startDate)).getText() + " "
                + ((TextView) detail.findViewById(R.id.et_startTime)).getText());

        ((Spinner) detail.findViewById(R.id.spinner_ended)).setSelection(1);
        type(detail, R.id.et_amount, "1234.5");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        JSONObject record = saved(901);
        assertEquals("CB01", record.getJSONObject("cashBox").getString("cashBoxNo"));
        assertTrue(record.getString("endTime").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())));
        assertEquals(1234.5, record.getDouble("amount"), 0);
    }

    @Test
    public void saveRefusesAnEndBeforeTheStartAndAnAmountNotANonNegativeNumber() throws Exception {
        CashBoxRecordDetailActivity detail = newRecord();
        ((Spinner) detail.findViewById(R.id.spinner_ended)).setSelection(1);
        pickDate(detail, R.id.et_endDate, 1);
        click(detail, R.id.btn_save);
        assertEquals("結束時間 不可早於 開始時間", dialogMessage());

        pickDate(detail, R.id.et_endDate, 0);
        for (String amount : new String[] {"-1", "1.2.3"}) {
            type(detail, R.id.et_amount, amount);
            click(detail, R.id.btn_save);
            assertEquals(amount, "金額 只可輸入非負數", dialogMessage());
        }
        assertNull(saved(1));

        // Spaces only are no amount.
        type(detail, R.id.et_amount, "  ");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        assertTrue(saved(1).isNull("amount"));
    }
}
