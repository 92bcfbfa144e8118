/*
 * Gives every screen that extends this activity a shared navigation drawer, a toolbar and a menu
 * chosen by the signed-in user's role. When a subclass calls setContentView with a layout id, the
 * drawer layout is inflated, the subclass layout is nested inside it, and the stored login values
 * pick which menu to show and which click handler to attach. The whole drawer is then installed as
 * the window content and the toolbar becomes the action bar. Screens with a declared parent get a
 * back arrow and a locked drawer, while top-level screens get a drawer toggle. All of this shares
 * one private preferences file, which is read here and cleared on logout.
 */
package com.selretix.app.DrivingRecord;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Subclasses must call the layout-id form of setContentView, the only form overridden here, before
 * they touch toolbar or navigationView, because both fields are set only inside that call.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Null until setContentView has run. It is looked up only after the drawer becomes the window
     * content, so subclasses can read it once their own setContentView call returns.
     */
    protected Toolbar toolbar;

    /**
     * Root of the view tree built on each setContentView call. The top-level toolbar listener
     * keeps using it later to open the drawer.
     */
    private DrawerLayout drawerLayout;

    /**
     * Container inside the drawer layout that receives the subclass layout. It is used only while
     * setContentView runs.
     */
    private FrameLayout contentFrame;

    /**
     * Holds the header with the staff number and the role menu. It is protected so subclasses can
     * reach the menu after setup.
     */
    protected NavigationView navigationView;

    // Wraps the given layout in the navigation drawer and fills the menu according to the logged-in role.
    @Override
    public void setContentView(int LayoutResId) {
        // A fresh drawer is built on every call, so calling setContentView twice never stacks two
        // role menus in one NavigationView. With a null parent, the root's own layout attributes
        // are not applied, and super.setContentView later gives it the whole window.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.navigation_drawer, null);
        // The lookups run on drawerLayout rather than on the activity, because the drawer is not
        // attached to the window yet and an activity-level findViewById would not find these
        // views.
        contentFrame = drawerLayout.findViewById(R.id.contentFrame);
        navigationView = drawerLayout.findViewById(R.id.navigationView);

        // With attachToRoot set to true, the subclass layout is added as a child of the content
        // frame and sized with that frame's layout parameters.
        getLayoutInflater().inflate(LayoutResId, contentFrame, true);

        // Role and staff number are both read from this private file. A missing key yields an
        // empty string, so a signed-out state gets past these reads without a null check.
        SharedPreferences preferences = getSharedPreferences("LoginActivity",
                Context.MODE_PRIVATE);

        // The header at index 0 comes from the drawer layout, and its staff-number text view is
        // filled in before any menu is chosen.
        TextView tv_staffNo = navigationView.getHeaderView(0)
                .findViewById(R.id.tv_staffNo);
        // Shows an empty label when no staff number has been stored.
        tv_staffNo.setText(preferences.getString("staffNo", ""));
        // The role is matched exactly and case-sensitively against six known values. Any other
        // value, including an empty or lowercase one such as "driver", inflates no menu and
        // attaches no listener, so the drawer shows only the header.
        if (preferences.getString("role","").equals("DRIVER"))
        {
            // Drivers are split by staff number. A number that begins with the tested prefix gets
            // the shorter driver menu, whose listener handles only staff duty, holiday, mileage,
            // password and logout. Any other driver number falls to the full driver menu below.
            if (preferences.getString("staffNo","").startsWith("NLB"))
            {
                // Each role branch inflates its own menu resource and installs a matching
                // listener. An id found in the menu but handled by no case falls through the
                // switch and does nothing.
                navigationView.inflateMenu(R.menu.navigation_driver_nlb);
                // The listener is an anonymous inner class, so BaseActivity.this is needed to name
                // the activity when building intents and starting screens.
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId())
                        {
                            // Every navigation case follows the same steps. It starts the target,
                            // passes zero to overridePendingTransition so the swap shows no
                            // animation, then calls finish so Back does not return to this screen.
                            // Choosing the item for the screen already shown starts a new copy of
                            // it and closes the old one.
                            case R.id.action_staff_duty:
                                Intent staffDuty = new Intent();
                                staffDuty.setClass(BaseActivity.this, StaffDutyActivity.class);
                                startActivity(staffDuty);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            case R.id.action_holiday_application:
                                Intent holidayApplication = new Intent();
                                holidayApplication.setClass(BaseActivity.this, HolidayApplicationActivity.class);
                                startActivity(holidayApplication);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            case R.id.action_vehicle_mileage_record:
                                Intent vehicleMileageRecord = new Intent();
                                vehicleMileageRecord.setClass(BaseActivity.this, VehicleMileageRecordActivity.class);
                                startActivity(vehicleMileageRecord);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            case R.id.action_change_password:
                                Intent modifyPassword = new Intent();
                                modifyPassword.setClass(BaseActivity.this, ChangePasswordActivity.class);
                                startActivity(modifyPassword);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            // Logout appears in all six role menus and runs the same steps in
                            // each.
                            case R.id.action_logout:
                                SharedPreferences preferences = getSharedPreferences("LoginActivity",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // clear removes every key in the file, not only role and staff
                                // number. commit writes synchronously, so the values are gone
                                // before the login screen starts and reads them.
                                editor.clear();
                                editor.commit();

                                Intent login = new Intent(BaseActivity.this, LoginActivity.class);
                                // CLEAR_TASK combined with NEW_TASK empties the current task
                                // before the login screen starts, which removes this activity as
                                // well. That is why this case needs no finish call, and Back from
                                // the login screen cannot reach a signed-in screen.
                                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseActivity.this.startActivity(login);
                                break;
                        }
                        // Returning false leaves the tapped item unmarked as selected in the
                        // drawer. The activity is normally being replaced anyway.
                        return false;
                    }
                });
            }
            else
            {
                // Full driver menu. It adds check-in, travel and refuel screens that no other
                // role's listener opens.
                navigationView.inflateMenu(R.menu.navigation_driver);
                navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId())
                        {
                            case R.id.action_staff_duty:
                                Intent staffDuty = new Intent();
                                staffDuty.setClass(BaseActivity.this, StaffDutyActivity.class);
                                startActivity(staffDuty);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            // Check-in records open only from this full driver menu. Drivers on
                            // the short menu cannot reach this screen from the drawer.
                            case R.id.action_check_in_record:
                                Intent checkInRecord = new Intent();
                                checkInRecord.setClass(BaseActivity.this, CheckInRecordActivity.class);
                                startActivity(checkInRecord);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            case R.id.action_holiday_application:
                                Intent holidayApplication = new Intent();
                                holidayApplication.setClass(BaseActivity.this, HolidayApplicationActivity.class);
                                startActivity(holidayApplication);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            // Travel records open only from this full driver menu.
                            case R.id.action_travel_record:
                                Intent travelRecord = new Intent();
                                travelRecord.setClass(BaseActivity.this, TravelRecordActivity.class);
                                startActivity(travelRecord);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            // Refuel records open only from this full driver menu.
                            case R.id.action_refuel_record:
                                Intent refuelRecord = new Intent();
                                refuelRecord.setClass(BaseActivity.this, RefuelRecordActivity.class);
                                startActivity(refuelRecord);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            // Mileage records appear in both driver menus and in no other role's
                            // menu.
                            case R.id.action_vehicle_mileage_record:
                                Intent vehicleMileageRecord = new Intent();
                                vehicleMileageRecord.setClass(BaseActivity.this, VehicleMileageRecordActivity.class);
                                startActivity(vehicleMileageRecord);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            case R.id.action_change_password:
                                Intent modifyPassword = new Intent();
                                modifyPassword.setClass(BaseActivity.this, ChangePasswordActivity.class);
                                startActivity(modifyPassword);
                                overridePendingTransition(0, 0);
                                finish();
                                break;
                            // Same logout as in the other role menus: it clears the stored login
                            // and replaces the whole task with the login screen.
                            case R.id.action_logout:
                                SharedPreferences preferences = getSharedPreferences("LoginActivity",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.commit();

                                Intent login = new Intent(BaseActivity.this, LoginActivity.class);
                                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                BaseActivity.this.startActivity(login);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
        else if(preferences.getString("role","").equals("REGULATOR"))
        {
            // The regulator menu has the widest reach, with twelve handled items covering staff,
            // scheduling, station, transaction, cleaning and lost-and-found screens.
            navigationView.inflateMenu(R.menu.navigation_regulator);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId())
                    {
                        // Staff duty and holiday application are shared with both driver menus and
                        // the cleaner menu.
                        case R.id.action_staff_duty:
                            Intent staffDuty = new Intent();
                            staffDuty.setClass(BaseActivity.this, StaffDutyActivity.class);
                            startActivity(staffDuty);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_holiday_application:
                            Intent holidayApplication = new Intent();
                            holidayApplication.setClass(BaseActivity.this, HolidayApplicationActivity.class);
                            startActivity(holidayApplication);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // Both travel-scheduling screens open from the regulator, administrator
                        // and operator menus only.
                        case R.id.action_schedule_travel:
                            Intent scheduleTravel = new Intent();
                            scheduleTravel.setClass(BaseActivity.this, ScheduleTravelActivity.class);
                            startActivity(scheduleTravel);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_schedule_travel_generate:
                            Intent scheduleTravelGenerate = new Intent();
                            scheduleTravelGenerate.setClass(BaseActivity.this, ScheduleTravelGenerateActivity.class);
                            startActivity(scheduleTravelGenerate);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // Station records open from the regulator and cash box operator menus
                        // only.
                        case R.id.action_station_record:
                            Intent stationRecord = new Intent();
                            stationRecord.setClass(BaseActivity.this, StationRecordActivity.class);
                            startActivity(stationRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // Both transaction record screens, this one and the next, open only from
                        // the regulator menu.
                        case R.id.action_octopus_transaction_collection_record:
                            Intent octopusTransactionCollectionRecord = new Intent();
                            octopusTransactionCollectionRecord.setClass(BaseActivity.this, OctopusTransactionCollectionRecordActivity.class);
                            startActivity(octopusTransactionCollectionRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_octopus_transaction_upload_record:
                            Intent octopusTransactionUploadRecord = new Intent();
                            octopusTransactionUploadRecord.setClass(BaseActivity.this, OctopusTransactionUploadRecordActivity.class);
                            startActivity(octopusTransactionUploadRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // Driver and bus schedules open from the regulator, administrator and
                        // operator menus.
                        case R.id.action_driver_schedule:
                            Intent driverSchedule = new Intent();
                            driverSchedule.setClass(BaseActivity.this, DriverScheduleActivity.class);
                            startActivity(driverSchedule);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_bus_schedule:
                            Intent busScheduleRecord = new Intent();
                            busScheduleRecord.setClass(BaseActivity.this, BusScheduleActivity.class);
                            startActivity(busScheduleRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // Cleaning records are shared with the cleaner menu.
                        case R.id.action_cleaning_record:
                            Intent cleaningRecord = new Intent();
                            cleaningRecord.setClass(BaseActivity.this, CleaningRecordActivity.class);
                            startActivity(cleaningRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // Lost-and-found records open only from the regulator menu.
                        case R.id.action_lost_and_found_record:
                            Intent lostAndFoundRecord = new Intent();
                            lostAndFoundRecord.setClass(BaseActivity.this, LostAndFoundRecordActivity.class);
                            startActivity(lostAndFoundRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_change_password:
                            Intent modifyPassword = new Intent();
                            modifyPassword.setClass(BaseActivity.this, ChangePasswordActivity.class);
                            startActivity(modifyPassword);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_logout:
                            SharedPreferences preferences = getSharedPreferences("LoginActivity",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.commit();

                            Intent login = new Intent(BaseActivity.this, LoginActivity.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseActivity.this.startActivity(login);
                            break;
                    }
                    return false;
                }
            });
        }
        else if(preferences.getString("role","").equals("ADMINISTRATOR"))
        {
            // The administrator menu covers scheduling, cash box, attendant scheduling and free
            // tickets, but not staff duty or holiday application.
            navigationView.inflateMenu(R.menu.navigation_administrator);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId())
                    {
                        case R.id.action_bus_schedule:
                            Intent busScheduleRecord = new Intent();
                            busScheduleRecord.setClass(BaseActivity.this, BusScheduleActivity.class);
                            startActivity(busScheduleRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_schedule_travel:
                            Intent scheduleTravel = new Intent();
                            scheduleTravel.setClass(BaseActivity.this, ScheduleTravelActivity.class);
                            startActivity(scheduleTravel);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_schedule_travel_generate:
                            Intent scheduleTravelGenerate = new Intent();
                            scheduleTravelGenerate.setClass(BaseActivity.this, ScheduleTravelGenerateActivity.class);
                            startActivity(scheduleTravelGenerate);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // Cash box records open from the administrator and cash box operator menus
                        // only.
                        case R.id.action_cash_box_record:
                            Intent cashBoxRecord = new Intent();
                            cashBoxRecord.setClass(BaseActivity.this, CashBoxRecordActivity.class);
                            startActivity(cashBoxRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_driver_schedule:
                            Intent driverSchedule = new Intent();
                            driverSchedule.setClass(BaseActivity.this, DriverScheduleActivity.class);
                            startActivity(driverSchedule);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // Running-attendant schedules open from the administrator and operator
                        // menus only.
                        case R.id.action_running_attendant_schedule:
                            Intent runningAttendantSchedule = new Intent();
                            runningAttendantSchedule.setClass(BaseActivity.this, RunningAttendantScheduleActivity.class);
                            startActivity(runningAttendantSchedule);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        // The free ticket screen opens only from the administrator menu.
                        case R.id.action_free_ticket:
                            Intent freeTicket = new Intent();
                            freeTicket.setClass(BaseActivity.this, FreeTicketActivity.class);
                            startActivity(freeTicket);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_change_password:
                            Intent modifyPassword = new Intent();
                            modifyPassword.setClass(BaseActivity.this, ChangePasswordActivity.class);
                            startActivity(modifyPassword);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_logout:
                            SharedPreferences preferences = getSharedPreferences("LoginActivity",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.commit();

                            Intent login = new Intent(BaseActivity.this, LoginActivity.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseActivity.this.startActivity(login);
                            break;
                    }
                    return false;
                }
            });
        }
        else if(preferences.getString("role","").equals("OPERATOR"))
        {
            // The operator menu holds only scheduling screens besides password and logout: travel
            // scheduling, its generation step, and bus, driver and attendant schedules.
            navigationView.inflateMenu(R.menu.navigation_operator);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId())
                    {
                        case R.id.action_schedule_travel:
                            Intent scheduleTravel = new Intent();
                            scheduleTravel.setClass(BaseActivity.this, ScheduleTravelActivity.class);
                            startActivity(scheduleTravel);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_schedule_travel_generate:
                            Intent scheduleTravelGenerate = new Intent();
                            scheduleTravelGenerate.setClass(BaseActivity.this, ScheduleTravelGenerateActivity.class);
                            startActivity(scheduleTravelGenerate);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_bus_schedule:
                            Intent busScheduleRecord = new Intent();
                            busScheduleRecord.setClass(BaseActivity.this, BusScheduleActivity.class);
                            startActivity(busScheduleRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_driver_schedule:
                            Intent driverSchedule = new Intent();
                            driverSchedule.setClass(BaseActivity.this, DriverScheduleActivity.class);
                            startActivity(driverSchedule);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_running_attendant_schedule:
                            Intent runningAttendantSchedule = new Intent();
                            runningAttendantSchedule.setClass(BaseActivity.this, RunningAttendantScheduleActivity.class);
                            startActivity(runningAttendantSchedule);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_change_password:
                            Intent modifyPassword = new Intent();
                            modifyPassword.setClass(BaseActivity.this, ChangePasswordActivity.class);
                            startActivity(modifyPassword);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_logout:
                            SharedPreferences preferences = getSharedPreferences("LoginActivity",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.commit();

                            Intent login = new Intent(BaseActivity.this, LoginActivity.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseActivity.this.startActivity(login);
                            break;
                    }
                    return false;
                }
            });
        }
        else if(preferences.getString("role","").equals("CLEANER"))
        {
            // The cleaner menu holds staff duty, holiday application and cleaning records, plus
            // password and logout.
            navigationView.inflateMenu(R.menu.navigation_cleaner);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId())
                    {
                        case R.id.action_staff_duty:
                            Intent staffDuty = new Intent();
                            staffDuty.setClass(BaseActivity.this, StaffDutyActivity.class);
                            startActivity(staffDuty);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_holiday_application:
                            Intent holidayApplication = new Intent();
                            holidayApplication.setClass(BaseActivity.this, HolidayApplicationActivity.class);
                            startActivity(holidayApplication);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_cleaning_record:
                            Intent cleaningRecord = new Intent();
                            cleaningRecord.setClass(BaseActivity.this, CleaningRecordActivity.class);
                            startActivity(cleaningRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_change_password:
                            Intent modifyPassword = new Intent();
                            modifyPassword.setClass(BaseActivity.this, ChangePasswordActivity.class);
                            startActivity(modifyPassword);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_logout:
                            SharedPreferences preferences = getSharedPreferences("LoginActivity",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.commit();

                            Intent login = new Intent(BaseActivity.this, LoginActivity.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseActivity.this.startActivity(login);
                            break;
                    }
                    return false;
                }
            });
        }
        else if(preferences.getString("role","").equals("CASHBOX_OPERATOR"))
        {
            // The cash box operator menu holds cash box and station records, plus password and
            // logout.
            navigationView.inflateMenu(R.menu.navigation_cashbox_operator);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId())
                    {
                        case R.id.action_cash_box_record:
                            Intent cashBoxRecord = new Intent();
                            cashBoxRecord.setClass(BaseActivity.this, CashBoxRecordActivity.class);
                            startActivity(cashBoxRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_station_record:
                            Intent stationRecord = new Intent();
                            stationRecord.setClass(BaseActivity.this, StationRecordActivity.class);
                            startActivity(stationRecord);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_change_password:
                            Intent modifyPassword = new Intent();
                            modifyPassword.setClass(BaseActivity.this, ChangePasswordActivity.class);
                            startActivity(modifyPassword);
                            overridePendingTransition(0, 0);
                            finish();
                            break;
                        case R.id.action_logout:
                            SharedPreferences preferences = getSharedPreferences("LoginActivity",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.commit();

                            Intent login = new Intent(BaseActivity.this, LoginActivity.class);
                            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseActivity.this.startActivity(login);
                            break;
                    }
                    return false;
                }
            });
        }

        // Installing the drawer as the window content has to come before the toolbar lookup,
        // because the activity's findViewById only searches views already attached to the window.
        super.setContentView(drawerLayout);
        // The toolbar is looked up across the whole installed tree, so it can come from either the
        // drawer layout or the nested subclass layout.
        toolbar = findViewById(R.id.toolbar);
        // AppCompat rejects this call if the window already has a theme-supplied action bar, so
        // these screens need a theme without one.
        setSupportActionBar(toolbar);

        // A parent intent exists when the manifest declares a parent activity for this screen.
        // Such child screens get an up arrow instead of the drawer.
        if (getSupportParentActivityIntent() != null)
        {
            // getSupportActionBar is non-null here because the toolbar was just installed as the
            // action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow goes back through the existing back stack rather than launching
                    // the declared parent. For example, after screen A starts child B, tapping the
                    // arrow on B returns to A as it was.
                    onBackPressed();
                }
            });
            // Locking the drawer closed stops an edge swipe from opening it, so child screens
            // cannot jump sideways through the role menu.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else
        {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // START resolves to the left edge in left-to-right layouts and to the right
                    // edge in right-to-left layouts.
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });

            // The toggle draws the drawer icon on the toolbar. The two string resources describe
            // the open and close actions for accessibility services.
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,  R.string.open_navigation, R.string.close_navigation)
            {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView)
                {
                    super.onDrawerOpened(drawerView);
                }
            };

            // As a drawer listener, the toggle receives slide events and can animate its icon
            // between the open and closed states.
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            // Matches the toggle's icon to the drawer's current state. Without this call the
            // indicator may not be shown correctly right after setup.
            actionBarDrawerToggle.syncState();
        }
    }
}
