/*
 * Checks NewOptimizeDetailActivity against fake installs and running processes. install registers
 * a package with or without INTERNET, run fills the ActivityManager's running list, scan starts
 * the page and waits out its background scan, and rows reads the listed app names. The
 * common-boost test follows the hand-over from the scan page through CommonBoostActivity to
 * BoostResultActivity, building each next activity from the intent the previous one started.
 * install is static and package-private, so the other boost tests reuse it.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.networkoptimization.accessibility.BoostAccessibilityService;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.GuideDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The boost scan page: it lists the running apps that use the network (not the ignored ones),
 * a common boost stops the checked apps and goes through the common boost page to the result
 * with its percent, an empty choice only toasts, and the force boost asks for what it lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class NewOptimizeDetailActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    static void install(Context context, String packageName, String label, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Asking for INTERNET or nothing is what makes an app a network app to the scan or not.
        info.requestedPermissions = internet ? new String[]{Manifest.permission.INTERNET} : new String[0];
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label the package manager hands back as is, and it is the name
        // the rows show.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void run(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : packages) {
            // Each process is named after its package, lists only that package and gets pid 1000
            // plus its index, so three packages get 1000, 1001 and 1002.
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 1000 + processes.size(), new String[]{pkg}));
        }
        // setProcesses replaces the whole list, so a second call drops the earlier processes.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Starts the page and waits for its scan (on the scanner's own thread) to come back. */
    private NewOptimizeDetailActivity scan() throws InterruptedException {
        NewOptimizeDetailActivity activity = Robolectric.buildActivity(NewOptimizeDetailActivity.class).setup().get();
        // Up to 200 rounds of 10 ms real sleep, about 2 s. The scan thread runs in real time, but
        // its posted result only lands when the main looper is idled. If the content never shows,
        // the loop returns after the last round and the assertions fail.
        for (int i = 0; i < 200 && activity.findViewById(R.id.sv_content).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static List<String> rows(NewOptimizeDetailActivity activity) {
        LinearLayout apps = activity.findViewById(R.id.ll_apps_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getChildCount(); i++) {
            // tv_describe holds each row's app label.
            names.add(((TextView) apps.getChildAt(i).findViewById(R.id.tv_describe)).getText().toString());
        }
        return names;
    }

    @Test
    public void scanListsRunningNetworkAppsButNotIgnoredOnes() throws Exception {
        install(app, "com.test.alpha", "Alpha", true);
        install(app, "com.test.beta", "Beta", true);
        install(app, "com.test.gamma", "Gamma", true);
        install(app, "com.test.offline", "Offline", false);
        install(app, "com.test.idle", "Idle", true);
        // Five are installed and four run. offline lacks INTERNET, idle is not running and gamma
        // is ignored below, so only Alpha and Beta remain.
        run("com.test.alpha", "com.test.beta", "com.test.gamma", "com.test.offline");
        // The ignore list is written before scan(), so the scan reads it.
        PreferenceManager.getInstance(app).putString("key_boost_ignore_app_packages", "com.test.gamma");

        NewOptimizeDetailActivity activity = scan();

        List<String> names = rows(activity);
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("Alpha", "Beta")));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_app_count)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_force_speed).getVisibility());
    }

    @Test
    public void commonBoostOfTwoAppsEndsOnResultWithItsPercent() throws Exception {
        install(app, "com.test.alpha", "Alpha", true);
        install(app, "com.test.beta", "Beta", true);
        run("com.test.alpha", "com.test.beta");
        NewOptimizeDetailActivity activity = scan();

        activity.findViewById(R.id.tv_common_speed).performClick();

        Intent common = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonBoostActivity.class.getName(), common.getComponent().getClassName());
        assertEquals(2, common.getStringArrayListExtra("needKilledApps").size());
        // Both apps and the cache freed: 3 of 4 shares (2 apps, the cache, the foreground).
        assertEquals(75, common.getIntExtra("boostPercent", 0));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // getBackgroundPackage is the package last passed to killBackgroundProcesses, so a kill of
        // one listed app was issued before the hand-over.
        assertTrue(common.getStringArrayListExtra("needKilledApps").contains(shadowOf(am).getBackgroundPackage()));
        assertTrue(activity.isFinishing());

        CommonBoostActivity boosting = Robolectric.buildActivity(CommonBoostActivity.class, common).setup().get();
        // 5.5 s covers the boost page's timed run before it starts the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        Intent resultIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        assertEquals(2, resultIntent.getIntExtra("KILLED_APP_COUNT", 0));
        assertTrue(boosting.isFinishing());

        BoostResultActivity result = Robolectric.buildActivity(BoostResultActivity.class, resultIntent).setup().get();
        // 75% matches the boostPercent above, carried through the result intent.
        assertEquals("75%", ((TextView) result.findViewById(R.id.tv_boost_value)).getText().toString());
    }

    @Test
    public void nothingCheckedOnlyToasts() throws Exception {
        install(app, "com.test.alpha", "Alpha", true);
        run("com.test.alpha");
        NewOptimizeDetailActivity activity = scan();
        LinearLayout apps = activity.findViewById(R.id.ll_apps_container);
        // The app row and the cache start checked, as the test above shows by boosting them
        // untouched, so one click on each unchecks it.
        apps.getChildAt(0).performClick();
        activity.findViewById(R.id.rl_sys_cache_container).performClick();

        // Called directly rather than through the button, so only its own empty-choice check is
        // under test.
        activity.startCommonBoost();

        assertEquals(app.getString(R.string.no_select_optimize), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forceBoostAsksForAccessibilityThenOverlayThenStarts() throws Exception {
        install(app, "com.test.alpha", "Alpha", true);
        run("com.test.alpha");
        NewOptimizeDetailActivity activity = scan();

        // Back from the accessibility settings (request 101) with the service still off.
        activity.onActivityResult(101, 0, null);
        // With the service still off, the page brings up the guide dialog; its confirm tries to
        // open the accessibility settings, which cannot be resolved here.
        GuideDialog guide = (GuideDialog) ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.tv_guide_confirm).performClick();
        // No accessibility settings screen here: the page says so.
        assertEquals(app.getString(R.string.can_not_find_setting), ShadowToast.getTextOfLatestToast());

        // The enabled-services value uses the package/class form that Android reads from this
        // setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + BoostAccessibilityService.class.getName());
        ShadowSettings.setCanDrawOverlays(false);
        activity.onActivityResult(101, 0, null);
        // A different dialog, for the overlay permission, is now showing.
        assertTrue(ShadowDialog.getLatestDialog() != guide && ShadowDialog.getLatestDialog().isShowing());

        ShadowSettings.setCanDrawOverlays(true);
        activity.onActivityResult(101, 0, null);
        // With both granted, the force boost starts the result page at once, with the strong-boost
        // id and the one chosen package.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("f000_speed_str_res", result.getStringExtra("opeateId"));
        assertEquals(Arrays.asList("com.test.alpha"), result.getStringArrayListExtra("needKilledApps"));
    }
}
