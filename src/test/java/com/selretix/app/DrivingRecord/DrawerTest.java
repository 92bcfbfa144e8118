/*
 * For each role in ROLES, checks where login lands, what the drawer menu holds, that every drawer
 * item starts the screen SCREENS maps it to, and that logout clears the stored login. Each role
 * logs in afresh after the LoginActivity preferences are wiped, so one role's stored login does
 * not carry into the next. The item check builds a new copy of the landing screen for each item,
 * because choosing an item finishes the screen it was chosen on.
 */
package com.selretix.app.DrivingRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Each role's screen after login, its drawer menu, the drawer's items and logout. */
public class DrawerTest extends StandInTestCase {

    /** Per role: staff number, the screen the login opens, an item only that menu has with that size. */
    private static final Object[][] ROLES = {
            {"D001", TravelRecordActivity.class, R.id.action_refuel_record, 8},
            {"NLB001", StaffDutyActivity.class, R.id.action_vehicle_mileage_record, 5},
            {"R001", StationRecordActivity.class, R.id.action_lost_and_found_record, 13},
            {"A001", DriverScheduleActivity.class, R.id.action_free_ticket, 9},
            {"O001", DriverScheduleActivity.class, R.id.action_running_attendant_schedule, 7},
            {"C001", CleaningRecordActivity.class, R.id.action_cleaning_record, 5},
            {"X001", CashBoxRecordActivity.class, R.id.action_cash_box_record, 4},
    };

    /**
     * Every drawer item except logout needs an entry here. An id missing from the map makes
     * SCREENS.get return null and the item check fail with a NullPointerException.
     */
    private static final Map<Integer, Class<?>> SCREENS = new HashMap<>();
    static {
        SCREENS.put(R.id.action_staff_duty, StaffDutyActivity.class);
        SCREENS.put(R.id.action_check_in_record, CheckInRecordActivity.class);
        SCREENS.put(R.id.action_holiday_application, HolidayApplicationActivity.class);
        SCREENS.put(R.id.action_travel_record, TravelRecordActivity.class);
        SCREENS.put(R.id.action_refuel_record, RefuelRecordActivity.class);
        SCREENS.put(R.id.action_vehicle_mileage_record, VehicleMileageRecordActivity.class);
        SCREENS.put(R.id.action_schedule_travel, ScheduleTravelActivity.class);
        SCREENS.put(R.id.action_schedule_travel_generate, ScheduleTravelGenerateActivity.class);
        SCREENS.put(R.id.action_station_record, StationRecordActivity.class);
        SCREENS.put(R.id.action_octopus_transaction_collection_record, OctopusTransactionCollectionRecordActivity.class);
        SCREENS.put(R.id.action_octopus_transaction_upload_record, OctopusTransactionUploadRecordActivity.class);
        SCREENS.put(R.id.action_driver_schedule, DriverScheduleActivity.class);
        SCREENS.put(R.id.action_bus_schedule, BusScheduleActivity.class);
        SCREENS.put(R.id.action_cleaning_record, CleaningRecordActivity.class);
        SCREENS.put(R.id.action_lost_and_found_record, LostAndFoundRecordActivity.class);
        SCREENS.put(R.id.action_cash_box_record, CashBoxRecordActivity.class);
        SCREENS.put(R.id.action_running_attendant_schedule, RunningAttendantScheduleActivity.class);
        SCREENS.put(R.id.action_free_ticket, FreeTicketActivity.class);
        SCREENS.put(R.id.action_change_password, ChangePasswordActivity.class);
    }

    /** Selects the drawer item as a tap on it would, and returns the screen that it starts. */
    private static Intent select(BaseActivity screen, int itemId) {
        // The queue must be empty first, so that the intent returned is the one this selection
        // started.
        assertNull(nextStarted());
        selectDrawerItem(screen, itemId);
        return nextStarted();
    }

    /** Logs in as the staff from a fresh start, with no earlier role's login stored. */
    private static BaseActivity loginAfresh(String staffNo) {
        // commit writes synchronously, so the clear is done before login reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .clear().commit();
        return login(staffNo);
    }

    @Test
    public void eachRoleLandsOnItsScreenWithItsMenuAndStaffNumber() {
        for (Object[] role : ROLES) {
            String staffNo = (String) role[0];
            BaseActivity screen = loginAfresh(staffNo);
            // The staff number is the assertion message, so a failure names the role.
            assertEquals(staffNo, role[1], screen.getClass());
            Menu menu = screen.navigationView.getMenu();
            assertNotNull(staffNo + " menu", menu.findItem((Integer) role[2]));
            // The size counts every item, logout included. D001's menu, for example, must hold
            // exactly 8.
            assertEquals(staffNo + " menu", role[3], menu.size());
            // The drawer header shows the logged-in staff number.
            assertEquals(staffNo, text(screen.navigationView.getHeaderView(0), R.id.tv_staffNo));
        }
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        for (Object[] role : ROLES) {
            BaseActivity first = loginAfresh((String) role[0]);
            Menu menu = first.navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                int id = menu.getItem(i).getItemId();
                // Logout has its own test below, because it clears the stored login.
                if (id == R.id.action_logout) {
                    continue;
                }
                // A fresh copy of the role's screen for each item, as each item finishes the screen;
                // onCreate builds the drawer.
                BaseActivity screen = Robolectric.buildActivity(first.getClass()).create().get();
                Intent next = select(screen, id);
                // The message joins the role and the item title, which together pinpoint a wrong
                // mapping.
                assertEquals(role[0] + " " + menu.getItem(i).getTitle(), SCREENS.get(id).getName(),
                        next.getComponent().getClassName());
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void logoutClearsTheStoredLoginAndReturnsToLogin() {
        BaseActivity screen = login("D001");
        Intent next = select(screen, R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout leaves the preferences empty, and the login screen started next then opens
        // nothing by itself.
        assertEquals(0, RuntimeEnvironment.getApplication()
                .getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getAll().size());
        start(next);
        assertNull(nextStarted());
    }
}
