/*
 * Exercises the cash box record screens against the stub server. The tests cover the overview
 * grouped by cash box or by plate, filtering to one entry and going back, taps made between
 * replies, creating a record through keyword pickers, and editing and ending a record. They also
 * cover the error and validation dialogs at save time. Saved records are read back by id from the
 * cashBoxRecord table, where a newly created record is stored under id 1.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CashBoxRecordTest extends StandInTestCase {
    private static final String TABLE = "cashBoxRecord";
    /**
     * Expected backgrounds of the cash box or plate cell in each overview row, compared as parsed
     * colour ints.
     */
    private static final int BLUE = Color.parseColor("#0033CC");
    private static final int GREEN = Color.parseColor("#006600");
    private static final int RED = Color.parseColor("#CC0000");

    /** The background colour of the view id in each row of the list. */
    private static List<Integer> backgrounds(Activity list, int id) {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < rowCount(list); i++) {
            colours.add(background(row(list, i), id));
        }
        return colours;
    }

    /** Picks in the picker that the field opens: types the keyword, checks the rows and clicks the first. */
    private static void pick(CashBoxRecordDetailActivity detail, int field, String keyword, String... rows) {
        click(detail, field);
        // The detail only requests the picker. The test takes that intent, starts the picker from
        // it, and later delivers the picker's result to the detail using the same request.
        Intent request = nextStarted();
        Activity picker = start(request);
        type(picker, R.id.et_keyword, keyword);
        assertEquals(Arrays.asList(rows), rows(picker, android.R.id.text1));
        clickRow(picker, 0);
        // Only a picker that finished after the click has a result to hand back.
        assertTrue(picker.isFinishing());
        deliverResult(detail, request, picker);
    }

    @Test
    public void overviewByCashBoxOrBusListsTheRecordsOfOneUntilBack() {
        // login returns this screen, which opens on the cash box overview with three rows.
        CashBoxRecordActivity screen = login("X001");
        assertEquals(Arrays.asList("CB01 AB1234", "CB02 ", "CB03 "), rows(screen, R.id.tv_cashBoxNo, R.id.tv_licensePlate));
        assertEquals(Arrays.asList(BLUE, GREEN, RED), backgrounds(screen, R.id.ll_cashBoxNo));

        // Tapping an overview row filters to that cash box. Back returns to the overview instead
        // of leaving, as the label and row count then show.
        clickRow(screen, 0);
        assertEquals("CB01", text(screen, R.id.btn_filter));
        assertEquals(Arrays.asList("CB01 AB1234 " + shownDate(-1) + " 07:00 ", "CB01 CD5678 " + shownDate(-2) + " 06:30 " + shownDate(-2) + " 19:45"),
                rows(screen, R.id.tv_cashBoxNo, R.id.tv_licensePlate, R.id.tv_startDatetime, R.id.tv_endDatetime));
        screen.onBackPressed();
        idle();
        assertEquals("概覽", text(screen, R.id.btn_filter));
        assertEquals(3, rowCount(screen));

        // Filter type 1 groups by plate; plates without a cash box show empty cash box and start
        // columns.
        click(screen, R.id.btn_filter_type);
        pickItem(1);
        assertEquals("車牌", text(screen, R.id.btn_filter_type));
        assertEquals(Arrays.asList("AB1234 CB01 " + shownDate(-1) + " 07:00", "CD5678  ", "EF9012  ", "GH3456  "),
                rows(screen, R.id.tv_licensePlate, R.id.tv_cashBoxNo, R.id.tv_startDatetime));
        assertEquals(Arrays.asList(BLUE, GREEN, GREEN, GREEN), backgrounds(screen, R.id.ll_licensePlate));

        click(screen, R.id.btn_filter);
        pickItem(1);
        assertEquals("AB1234", text(screen, R.id.btn_filter));
        assertEquals(Arrays.asList("CB01 AB1234", "CB02 AB1234"), rows(screen, R.id.tv_cashBoxNo, R.id.tv_licensePlate));
        screen.onBackPressed();
        idle();
        assertEquals(4, rowCount(screen));
        assertEquals("概覽", text(screen, R.id.btn_filter));
    }

    @Test
    public void aPlateAskedForByTheIntentIsKeptUntilTheBusesArrive() {
        login("X001");
        // The plate in the intent must be kept until the bus list loads, then select that plate's
        // records.
        CashBoxRecordActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), CashBoxRecordActivity.class).putExtra("licensePlate", "AB1234"));
        assertEquals("AB1234", text(screen, R.id.btn_filter));
        assertEquals(Arrays.asList("CB01 AB1234", "CB02 AB1234"), rows(screen, R.id.tv_cashBoxNo, R.id.tv_licensePlate));
    }

    @Test
    public void aRowTappedBeforeTheNextReplyActsOnTheRowShown() {
        CashBoxRecordActivity screen = login("X001");
        // Clicks go straight to the ListView without idling, so each tap lands while the next
        // reply is still pending.
        ListView listView = listView(screen);
        clickRow(screen, 0);
        // Back to the overview, and CB01's first record tapped before the overview arrives.
        screen.onBackPressed();
        listView.performItemClick(row(screen, 0), 0, 0);
        // 901 is CB01's first record, the row still shown when tapped, so the detail intent
        // carries the shown row's id.
        assertEquals(901, nextStarted().getIntExtra("cashBoxRecordId", -1));
        idle();
        // CB01 chosen, and the overview's CB02 tapped before CB01's records arrive.
        listView.performItemClick(row(screen, 0), 0, 0);
        // Two taps before idling; the second, on the overview's CB02 row, decides where the filter
        // ends.
        listView.performItemClick(row(screen, 1), 1, 0);
        idle();
        assertEquals("CB02", text(screen, R.id.btn_filter));
    }

    @Test
    public void createPicksTheCashBoxAndThePlateByKeyword() throws Exception {
        CashBoxRecordDetailActivity detail = openFromMenu(login("X001"), R.id.action_create);
        // Keyword 3 narrows the cash boxes to CB03, and the lowercase ef still finds EF9012.
        pick(detail, R.id.et_cashBox, "3", "CB03");
        pick(detail, R.id.et_licensePlate, "ef", "EF9012");
        type(detail, R.id.et_remark, "新錢箱");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        JSONObject record = saved(TABLE, 1);
        assertEquals("CB03", record.getJSONObject("cashBox").getString("cashBoxNo"));
        assertEquals("EF9012", record.getJSONObject("bus").getString("licensePlate"));
        // spinner_ended was left at its first choice, so the new record is stored with no end
        // time.
        assertTrue(record.isNull("endTime"));
        assertEquals("新錢箱", record.getString("remark"));
    }

    @Test
    public void editOneAndEndIt() throws Exception {
        CashBoxRecordActivity screen = login("X001");
        clickRow(screen, 0);
        CashBoxRecordDetailActivity detail = openRow(screen, 0);
        assertEquals("CB01", text(detail, R.id.et_cashBox));
        assertEquals("AB1234", text(detail, R.id.et_licensePlate));
        assertEquals(shownDate(-1) + " 07:00", text(detail, R.id.et_startDate) + " " + text(detail, R.id.et_startTime));

        // Choice 1 marks the record ended, and the saved end time then starts with today's ISO
        // date.
        select(detail, R.id.spinner_ended, 1);
        type(detail, R.id.et_amount, "1234.5");
        click(detail, R.id.btn_save);

        assertTrue(detail.isFinishing());
        JSONObject record = saved(TABLE, 901);
        assertEquals("CB01", record.getJSONObject("cashBox").getString("cashBoxNo"));
        assertTrue(record.getString("endTime").startsWith(isoDate(0)));
        assertEquals(1234.5, record.getDouble("amount"), 0);
    }

    @Test
    public void editOfARecordDeletedMeanwhileShowsTheError() {
        login("X001");
        start(new Intent(RuntimeEnvironment.getApplication(), CashBoxRecordDetailActivity.class).putExtra("cashBoxRecordId", 999));
        // Opening an id the stub server does not hold gives the generic error with a retry hint.
        assertEquals(string(R.string.error_occurred) + "\n" + string(R.string.please_try_again), dialogMessage());
    }

    @Test
    public void saveBeforeTheChoicesHaveLoadedShowsTheError() {
        // Not logged in: the stand-in refuses the lists, so the form never gets its choices.
        CashBoxRecordDetailActivity detail = start(CashBoxRecordDetailActivity.class);
        // The dialog from the failed list load is kept so the next check can tell that save opened
        // a new one.
        AlertDialog listsFailed = dialog();
        click(detail, R.id.btn_save);
        assertNotSame(listsFailed, dialog());
        assertEquals(string(R.string.error_occurred) + "\n" + string(R.string.please_try_again), dialogMessage());
        // Nothing is stored under the first new id, so save made no record.
        assertNull(saved(TABLE, 1));
    }

    @Test
    public void saveRefusesAnEndBeforeTheStartAndAnAmountNotANonNegativeNumber() throws Exception {
        CashBoxRecordDetailActivity detail = openFromMenu(login("X001"), R.id.action_create);
        select(detail, R.id.spinner_ended, 1);
        // An end date one day before today must be refused against the form's start.
        pickDate(detail, R.id.et_endDate, LocalDate.now().minusDays(1));
        click(detail, R.id.btn_save);
        assertEquals("結束時間 不可早於 開始時間", dialogMessage());

        pickDate(detail, R.id.et_endDate, LocalDate.now());
        // -1 is negative and 1.2.3 is not a number. The amount string is passed as the assertion
        // message, so a failure names the input that broke.
        for (String amount : new String[] {"-1", "1.2.3"}) {
            type(detail, R.id.et_amount, amount);
            click(detail, R.id.btn_save);
            assertEquals(amount, "金額 只可輸入非負數", dialogMessage());
        }
        assertNull(saved(TABLE, 1));

        // Spaces only are no amount.
        type(detail, R.id.et_amount, "  ");
        click(detail, R.id.btn_save);
        assertTrue(detail.isFinishing());
        // An amount of spaces only still lets the record save, and its amount is stored as null
        // rather than zero.
        assertTrue(saved(TABLE, 1).isNull("amount"));
    }
}
