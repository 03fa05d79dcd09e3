/*
 * Drives the daily report overlay by swapping the remote report config through reflection, firing
 * screen-on or user-present broadcasts and reading the views the window manager holds. Setup
 * installs one app, marks the SIM ready and stores 3 MB of today's mobile traffic for that app, so
 * the overlay has data to show. Each test sets a time window, calls refresh so the manager picks
 * it up, then sends the broadcast. Teardown restores the saved config and clears the manager
 * singleton, so the next test starts from a new one.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Daily report: at screen-on inside the remote time window the overlay shows today's mobile data,
 * the top app and what is left; once a day; never outside the window; "stop" switches it off for
 * good, whatever the remote config says.
 */
@RunWith(RobolectricTestRunner.class)
public class DayReportManagerTest {
    /**
     * A binary megabyte, 1048576 bytes.
     */
    private static final long MB = 1024L * 1024L;
    private Application app;
    /**
     * The config the remote config singleton held before the test. tearDown puts it back.
     */
    private Object defaultConfig;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons outlive the test's application: start from a fresh manager and restore the
        // config afterwards.
        defaultConfig = configField().get(RemoteConfigManager.getInstance());
        // Clearing INSTANCE makes getInstance build a new manager, so no state from an earlier
        // test carries over.
        setInstance(null);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.video";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Video";
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        // Installing the package lets the report resolve the "Video" label that the test later
        // expects.
        shadowOf(app.getPackageManager()).installPackage(info);
        AppTraffic row = new AppTraffic();
        row.packageName = "com.example.video";
        row.appName = "Video";
        // Stamped with today's date value so the row counts as today's traffic.
        row.date = DateUtils.toDateValue(new Date());
        // 3 MB received over mobile, the figure the day-flow field must show.
        row.mobileReceiveBytes = 3 * MB;
        AppManager.getHub().getRecordStore().saveAppTraffic(Arrays.asList(row));
    }

    @Test
    public void showsAtScreenOnInsideWindowOncePerDay() throws Exception {
        // A window from 00:00 to 23:59 covers almost any time the test runs.
        setRemoteReport("00:00", "23:59");
        // refresh is called after the config swap so that the manager reads the new window.
        DayReportManager.getInstance().refresh();
        screen(Intent.ACTION_SCREEN_ON);

        List<View> views = windowViews();
        assertEquals(1, views.size());
        View report = views.get(0);
        assertEquals(SpeedFormatter.formatBytes(3 * MB), text(report, R.id.view_day_report_day_flow));
        assertEquals("Video", text(report, R.id.view_day_report_app));
        assertEquals(View.GONE, report.findViewById(R.id.view_day_report_remained_layout).getVisibility());

        report.findViewById(R.id.view_day_report_close).performClick();
        // A second screen-on on the same day must not bring the overlay back once it has been
        // closed.
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(0, windowViews().size());
    }

    @Test
    public void notShownOutsideWindow() throws Exception {
        // Two hours ahead of now, wrapping past midnight. At 23:xx this gives 1, so the window
        // 01:00 to 01:59 cannot contain the current time.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
        // %02d pads to two digits, so 1 becomes "01", matching the HH:mm form the config uses.
        String h = String.format("%02d", hour);
        setRemoteReport(h + ":00", h + ":59");
        DayReportManager.getInstance().refresh();
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(0, windowViews().size());
    }

    @Test
    public void stopTurnsItOffDespiteRemoteSwitch() throws Exception {
        setRemoteReport("00:00", "23:59");
        DayReportManager.getInstance().refresh();
        // The user-present broadcast also brings up the overlay, not only screen-on.
        screen(Intent.ACTION_USER_PRESENT);
        View report = windowViews().get(0);
        // Opens the settings dialog from the overlay; the next click taps that dialog's stop
        // button.
        report.findViewById(R.id.view_day_report_setting).performClick();
        report.findViewById(R.id.dialog_stop_stop).performClick();
        assertEquals(0, windowViews().size());

        // The remote window still allows the report, yet refreshEnabled stays false and the stored
        // preference is false. Stop therefore outlasts the remote config.
        assertFalse(DayReportManager.getInstance().refreshEnabled());
        assertFalse(PreferenceManager.getInstance(app).getBoolean("key_day_report_enable", true));
    }

    @After
    public void tearDown() throws Exception {
        // Restores the config captured in setUp and clears the singleton again.
        configField().set(RemoteConfigManager.getInstance(), defaultConfig);
        setInstance(null);
    }

    private static Field configField() throws Exception {
        // The field is private, so reflection with setAccessible is how the test replaces it.
        Field field = RemoteConfigManager.class.getDeclaredField("reportConfig");
        field.setAccessible(true);
        return field;
    }

    private static void setInstance(DayReportManager manager) throws Exception {
        // INSTANCE is static, so passing null as the target sets it on the class.
        Field field = DayReportManager.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        field.set(null, manager);
    }

    private void setRemoteReport(String start, String end) throws Exception {
        // One section with enable true, delay 0 and a single start/end window. The same section
        // fills both the "buy" and "origin" keys, so the window applies whichever key the manager
        // reads.
        String section = "{\"enable\":true,\"delay\":0,\"time\":[{\"start\":\"" + start + "\",\"end\":\"" + end + "\"}]}";
        configField().set(RemoteConfigManager.getInstance(),
                new DailyReportConfig("{\"buy\":" + section + ",\"origin\":" + section + "}"));
    }

    private void screen(String action) {
        // The broadcast is handled only when the main looper is idled.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windowViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps each view added through the window manager, which is how the test finds
        // the overlay.
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        return shadow.getViews();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
