/*
 * Places the data-usage fragment in a plain activity under different SIM states, plan settings and
 * stored traffic. Each test checks which layout shows, the numbers in it and which activity each
 * button starts. Plan figures go into system settings plus a preference flag, today's traffic goes
 * into the record store, and an installed package lets the app be named. show replaces the
 * fragment on each call, so a test can change the stored data and call show again to see the new
 * text.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.flowmanagement.activity.FlowDailyDetailActivity;
import com.jb.networkspeed.function.flowmanagement.activity.FlowMonthlyWithoutSimActivity;
import com.jb.networkspeed.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data-usage tab: the no-SIM, not-set-up and set-up layouts, the ball's colour text by what is
 * left of the plan, and the taps that open the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowIndexFragmentTest {
    /**
     * A binary megabyte, 1048576 bytes.
     */
    private static final long MB = 1024L * 1024L;

    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One host activity per test. Each show call swaps a new fragment into it, and started
        // intents are read from it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void noSimShowsWifiButton() {
        // With no SIM, the fragment offers a button that leads to the monthly screen for use
        // without a SIM.
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        View root = show();
        root.findViewById(R.id.flow_nosim_btn).performClick();
        assertStarted(FlowMonthlyWithoutSimActivity.class);
    }

    @Test
    public void notSetUpShowsSetUpButton() {
        // A ready SIM with no set-up flag must show the layout for an unset plan.
        setSim(TelephonyManager.SIM_STATE_READY);
        View root = show();
        assertEquals(View.VISIBLE, root.findViewById(R.id.flow_index_content_unsetted).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.flow_index_content_setted).getVisibility());
        root.findViewById(R.id.flow_unsetted_btn).performClick();
        assertStarted(FlowSetUpActivity.class);
    }

    @Test
    public void setUpShowsPlanAndColourText() {
        setSim(TelephonyManager.SIM_STATE_READY);
        install("com.example.video", "Video");
        // A 1000 MB plan, with nothing used before recording began and the month starting on day
        // 1.
        setPlan(1000 * MB);
        // 300 MB of today's mobile traffic for the single installed app.
        storeToday("com.example.video", 300 * MB);

        View root = show();
        assertEquals(View.VISIBLE, root.findViewById(R.id.flow_index_content_setted).getVisibility());
        // formatParts returns the number and the unit separately. The ball shows what is left:
        // 1000 - 300 = 700 MB.
        String[] left = SpeedFormatter.formatParts(700 * MB);
        assertEquals(left[0], text(root, R.id.flow_index_frag_setted_tv_traffic_used_in_ball));
        assertEquals(left[1], text(root, R.id.flow_index_frag_traffic_used_unit_in_ball));
        String[] plan = SpeedFormatter.formatParts(1000 * MB);
        // In these text fields the number and the unit are joined with no space.
        assertEquals(plan[0] + plan[1], text(root, R.id.flow_index_frag_setted_tv_month_total));
        String[] today = SpeedFormatter.formatParts(300 * MB);
        assertEquals(today[0] + today[1], text(root, R.id.flow_index_frag_tv_today_used));
        // Month usage equals today's usage, because today's row is the only traffic stored.
        assertEquals(today[0] + today[1], text(root, R.id.flow_index_frag_tv_month_used));
        // One app used traffic today, so the button's count is 1.
        assertEquals(app.getString(R.string.flow_index_frag_using_app, 1), text(root, R.id.flow_index_frag_btn_using_traffic));
        // 700 of 1000 MB left is 70%, which gives the "more than ten" text.
        assertEquals(app.getString(R.string.flow_index_more_than_ten_text),
                text(root, R.id.flow_index_frag_setted_tv_month_total_text));

        root.findViewById(R.id.flow_index_frag_btn_using_traffic).performClick();
        Intent next = assertStarted(FlowDailyDetailActivity.class);
        // The daily detail screen is opened with the date as a serializable extra.
        assertNotNull(next.getSerializableExtra("date"));
    }

    @Test
    public void colourTextFollowsWhatIsLeft() {
        setSim(TelephonyManager.SIM_STATE_READY);
        install("com.example.video", "Video");
        setPlan(1000 * MB);
        // 950 MB used leaves 50 MB, 5% of the plan, which gives the ten-percent text.
        storeToday("com.example.video", 950 * MB);
        assertEquals(app.getString(R.string.flow_index_ten_percent_text),
                text(show(), R.id.flow_index_frag_setted_tv_month_total_text));

        // Saved again with 1200 MB. Whether this replaces or adds to the 950 MB row, usage passes
        // the 1000 MB plan, so the zero-percent text shows.
        storeToday("com.example.video", 1200 * MB);
        assertEquals(app.getString(R.string.flow_index_zero_percent_text),
                text(show(), R.id.flow_index_frag_setted_tv_month_total_text));
    }

    private View show() {
        FlowIndexFragment fragment = new FlowIndexFragment();
        // replace rather than add, so a second show swaps out the earlier fragment. commitNow
        // attaches the new one at once.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent assertStarted(Class<?> cls) {
        // Pops the oldest unread started intent. Null means nothing was started, which fails
        // assertNotNull.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private void setSim(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    private void setPlan(long total) {
        // The plan is stored in system settings under these keys, and the fragment's figures
        // follow them.
        Settings.System.putLong(app.getContentResolver(), "month_total_traffic", total);
        Settings.System.putLong(app.getContentResolver(), "unrecord_used_traffic", 0);
        Settings.System.putInt(app.getContentResolver(), "record_start_day", 1);
        // Without this flag the fragment shows the unset layout, as notSetUpShowsSetUpButton
        // checks.
        PreferenceManager.getInstance(app).putBoolean("flow_set_up", true);
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The icon is set alongside the label so the installed app is fully described to the
        // package manager.
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void storeToday(String packageName, long mobileBytes) {
        AppTraffic row = new AppTraffic();
        row.packageName = packageName;
        row.appName = "Video";
        row.date = DateUtils.toDateValue(new Date());
        // Only mobile received bytes are set; the other fields of the row keep their defaults.
        row.mobileReceiveBytes = mobileBytes;
        AppManager.getHub().getRecordStore().saveAppTraffic(Collections.singletonList(row));
    }
}
