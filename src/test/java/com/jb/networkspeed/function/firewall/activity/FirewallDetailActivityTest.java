/*
 * Tests FirewallDetailActivity with three installed apps that request INTERNET. Rows are tapped by
 * laying out the expandable list and clicking a visible row, and the outcome is read from the
 * stored black list, the key_firewall_on preference and the services the shadow saw started or
 * stopped. One test blocks two apps, opens the firewall, unblocks one and closes it; the other
 * checks the at-least-one toast, waiting for VPN consent before turning on, and that the last
 * blocked app stays blocked while on.
 */
package com.jb.networkspeed.function.firewall.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.firewall.service.LocalVPNService;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

import unnamed.FirewallAppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firewall detail screen: taps keep the black list, Open asks VPN consent and starts the VPN
 * service, a rule change while on restarts it, Close stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallDetailActivityTest {

    /**
     * Set in setUp before any helper runs; every helper reads it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each app requests INTERNET and has its own uid.
        install("com.example.mail", "Mail", 10101);
        install("com.example.video", "Video", 10102);
        install("com.example.chat", "Chat", 10103);
        // A null prepare result means VPN consent is already given, so Open can start the service
        // without asking.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void tearDown() {
        // The shadow's prepare result is static, so it is reset to keep a consent intent from
        // leaking into the next test.
        ShadowVpnService.reset();
    }

    private void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private FirewallDetailActivity start() {
        Intent intent = new Intent(app, FirewallDetailActivity.class).putExtra("param_entrance_key", 1);
        return Robolectric.buildActivity(FirewallDetailActivity.class, intent).setup().get();
    }

    /**
     * Taps the row of the named app and returns its check mark.
     */
    private View tap(Activity activity, String appName) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.el_firewall_detail_black_list);
        // Measuring and laying out at an exact 1080x4000 makes the list create rows for what fits,
        // so getChildCount covers the rows searched below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View name = row.findViewById(R.id.tv_firewall_detail_list_item_name);
            if (name != null && appName.equals(((android.widget.TextView) name).getText().toString())) {
                // Child i sits at flat position firstVisible + i; performItemClick needs that flat
                // position and its id.
                int flat = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
                // Runs anything the click posted before the check mark is read.
                shadowOf(Looper.getMainLooper()).idle();
                return row.findViewById(R.id.cb_firewall_detail_list_item_checked);
            }
        }
        // Reached when no visible row carries that label.
        throw new AssertionError("no row " + appName);
    }

    private List<String> blackList() {
        List<String> packages = new ArrayList<>();
        // Reads through a new FirewallRuleStore instance, so the result reflects what was stored
        // rather than the activity's own objects.
        for (FirewallAppInfo info : new FirewallRuleStore().getBlackList()) {
            packages.add(info.packageName);
        }
        // Sorted so the comparison does not depend on the store's order.
        java.util.Collections.sort(packages);
        return packages;
    }

    private boolean firewallOn() {
        return PreferenceManager.getInstance(app).getBoolean("key_firewall_on", false);
    }

    /**
     * Whether LocalVPNService was started (or stopped) since the last call; other services the
     * app starts or stops are passed over.
     */
    private boolean vpn(boolean stopped) {
        boolean found = false;
        Intent intent;
        // Drains the whole queue on each call, so the next call sees only starts or stops that
        // happen after this one.
        while ((intent = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null) {
            // |= keeps draining after a match, so no other service stays queued.
            found |= LocalVPNService.class.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    @Test
    public void blocksTwoAppsStartsVpnRebuildsAndStops() {
        FirewallDetailActivity activity = start();
        // tap returns the check mark; isSelected shows the tap turned it on.
        assertTrue(tap(activity, "Mail").isSelected());
        assertTrue(tap(activity, "Video").isSelected());
        assertEquals(java.util.Arrays.asList("com.example.mail", "com.example.video"), blackList());
        // Blocking apps while the firewall is off must not start the VPN service.
        assertFalse(vpn(false));

        activity.findViewById(R.id.tv_firewall_detail_open).performClick();
        assertTrue(firewallOn());
        // With consent already given, Open turns the preference on and starts the service.
        assertTrue(vpn(false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_firewall_detail_close).getVisibility());

        // Unblocking one while on restarts the service, which rebuilds its tunnel.
        assertFalse(tap(activity, "Video").isSelected());
        assertEquals(java.util.Collections.singletonList("com.example.mail"), blackList());
        assertTrue(vpn(false));

        activity.findViewById(R.id.tv_firewall_detail_close).performClick();
        assertFalse(firewallOn());
        // Close turns the preference off and stops the service.
        assertTrue(vpn(true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_firewall_detail_open).getVisibility());
    }

    @Test
    public void keepsAtLeastOneAppAndWaitsForConsent() {
        FirewallDetailActivity activity = start();
        // With no app blocked, Open only shows the toast.
        activity.findViewById(R.id.tv_firewall_detail_open).performClick();
        assertEquals(app.getString(R.string.firewall_detail_at_least_one), ShadowToast.getTextOfLatestToast());
        assertFalse(firewallOn());

        tap(activity, "Chat");
        Intent consent = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result means consent is needed, so Open must launch that intent for a
        // result and stay off.
        ShadowVpnService.setPrepareResult(consent);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(R.id.tv_firewall_detail_open).performClick();
        assertFalse(firewallOn());
        assertEquals(consent.getAction(), shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Returning RESULT_OK for the consent request is what turns the firewall on.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertTrue(firewallOn());

        // The last blocked app can't be freed while the firewall runs.
        ShadowToast.reset();
        assertTrue(tap(activity, "Chat").isSelected());
        assertEquals(app.getString(R.string.firewall_detail_at_least_one), ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Collections.singletonList("com.example.chat"), blackList());
    }
}
