/*
 * Drives the settings screen under Robolectric and checks each toggle row against the value its
 * feature reads back. The first test clicks every row in a fixed order and compares the switch's
 * selected state with that reader before and after each click. It then drains the application's
 * started-service queue to find the real-time speed service, and builds a second activity to
 * confirm the switches load the flipped values. A @Before step clears DayReportManager's static
 * instance. The second test changes the shadow SIM state between two clicks on the data plan
 * entry, checking first the toast and then the started activity.
 */
package com.jb.networkspeed.function.setting;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkspeed.manager.PreferenceManager;
import com.jb.networkspeed.service.RealTimeNetworkSpeedService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import unnamed.DayReportManager;
import unnamed.RemoteConfigManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: each row flips its switch, the feature reads the new value, and the
 * screen shows it again when reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * DayReportManager is a process singleton that remembers registering its receiver; a test
     * process starts a new application per test, so each test starts with a fresh one.
     */
    @Before
    public void freshDayReportManager() {
        ReflectionHelpers.setStaticField(DayReportManager.class, "INSTANCE", null);
    }

    @Test
    public void eachRowSwitchesWhatItNames() throws Exception {
        // The application and both singletons are captured once and read inside the lambdas below,
        // so each call() returns the current state at that moment rather than a value taken when
        // the map was built.
        final Application app = RuntimeEnvironment.getApplication();
        final PreferenceManager preferences = PreferenceManager.getInstance(app);
        final RemoteConfigManager config = RemoteConfigManager.getInstance();
        // row id, switch id -> what the feature itself reads
        Map<int[], Callable<Boolean>> rows = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so rows are clicked top to bottom as listed. The
        // int[] keys compare by identity, which is enough because the map is only iterated, never
        // looked up. Index 0 is the clickable row and index 1 its switch.
        rows.put(new int[]{R.id.rl_setting_real_time, R.id.ib_setting_real_time_speed},
                () -> preferences.getBoolean("key_open_real_time_speed", false));
        rows.put(new int[]{R.id.rl_setting_charge_booster, R.id.ib_setting_charge_booster},
                () -> ChargeLockerAPI.getLockerSwitch(app, CLProductType.GoNetworkSecurity, "1"));
        rows.put(new int[]{R.id.rl_setting_network_boost, R.id.ib_setting_network_boost},
                () -> preferences.getBoolean("key_open_network_boost_shortcut", true));
        rows.put(new int[]{R.id.rl_setting_wifi_auto_scan, R.id.ib_setting_wifi_auto_scan},
                () -> config.getWifiConfig().isEnabled());
        rows.put(new int[]{R.id.rl_setting_new_locker, R.id.ib_setting_new_locker},
                () -> config.getFirewallConfig().isEnabled());
        rows.put(new int[]{R.id.rl_setting_permission_alarm, R.id.ib_setting_permission_alarm},
                () -> config.getPermissionConfig().isEnabled());
        rows.put(new int[]{R.id.rl_setting_day_report, R.id.ib_setting_day_report},
                () -> config.getReportConfig().isFunctionEnabled());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Per row, the switch must first mirror the reader. A click on the row, not on the switch,
        // must then change the reader's value, and the switch must show the new value.
        for (Map.Entry<int[], Callable<Boolean>> row : rows.entrySet()) {
            boolean before = row.getValue().call();
            assertEquals(before, activity.findViewById(row.getKey()[1]).isSelected());
            activity.findViewById(row.getKey()[0]).performClick();
            // assertNotEquals proves the click reached the stored setting, not just the view's
            // selected flag.
            assertNotEquals(before, row.getValue().call());
            assertEquals(row.getValue().call(), activity.findViewById(row.getKey()[1]).isSelected());
        }
        Intent started;
        String realTime = null;
        // getNextStartedService pops one intent per call and returns null when the queue is empty,
        // so every service started during the clicks is visited. realTime stays null unless one of
        // them is RealTimeNetworkSpeedService.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(RealTimeNetworkSpeedService.class.getName())) {
                realTime = started.getComponent().getClassName();
            }
        }
        assertEquals(RealTimeNetworkSpeedService.class.getName(), realTime);

        // A new activity instance is built from scratch. After the loop each reader holds its
        // flipped value, so the switches pass only if the screen reads stored state on creation.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (Map.Entry<int[], Callable<Boolean>> row : rows.entrySet()) {
            assertEquals(row.getValue().call(), reopened.findViewById(row.getKey()[1]).isSelected());
        }
    }

    @Test
    public void dataPlanNeedsSimCard() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM state is changed on the shadow TelephonyManager after the activity is built, so
        // the screen must look at it when the entry is clicked; with no SIM the click must show
        // the no-SIM toast.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        activity.findViewById(R.id.tv_setting_date_plan).performClick();
        assertEquals(app.getString(R.string.setting_tips_no_sim_card), ShadowToast.getTextOfLatestToast());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Advancing the shadow clock by one second separates the two clicks in time as the screen
        // sees them. With the SIM now ready, the second click must start FlowSetUpActivity.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.tv_setting_date_plan).performClick();
        assertEquals(FlowSetUpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
