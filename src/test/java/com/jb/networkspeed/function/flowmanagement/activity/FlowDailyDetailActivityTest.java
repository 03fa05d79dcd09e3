/*
 * Exercises the daily traffic detail screen and its system-apps screen against traffic stored for
 * today through FlowTestData. setUp installs two user apps and one system app and stores their
 * bytes, so the main list holds the two user apps and the system app appears in a separate row.
 * Item clicks lead to an app dialog, which the tests wait for through FlowTestData.awaitDialog.
 * Each screen receives the day as the date extra.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import unnamed.AppTrafficDetailAdapter;
import unnamed.SpeedFormatter;

import static com.jb.networkspeed.function.flowmanagement.activity.FlowTestData.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Daily detail: the day's apps by mobile then Wi-Fi traffic, the system-apps row and its screen,
 * and an app's dialog with its size and traffic.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowDailyDetailActivityTest {
    /**
     * Both the stored rows and the date extra use this one instant, so they fall on the same day.
     */
    private final Date today = new Date();

    @Before
    public void setUp() {
        // A ready SIM makes the screen show traffic rather than its no-SIM layout.
        FlowTestData.setSim(TelephonyManager.SIM_STATE_READY);
        FlowTestData.install("com.example.video", "Video", false);
        FlowTestData.install("com.example.chat", "Chat", false);
        // Flagged as a system app, so it is left out of the main list and shows only through the
        // system-apps row and its screen.
        FlowTestData.install("com.example.updater", "Updater", true);
        FlowTestData.store(today, "com.example.video", "Video", 5 * MB, 0);
        // Chat ties Video at 5 MB of mobile traffic and has 8 MB of Wi-Fi, so the expected order
        // chat, video checks the Wi-Fi tie-break.
        FlowTestData.store(today, "com.example.chat", "Chat", 5 * MB, 8 * MB);
        FlowTestData.store(today, "com.example.updater", "Updater", 2 * MB, 0);
    }

    @Test
    public void listsTheDaysAppsAndOpensTheAppDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowDailyDetailActivity.class);
        intent.putExtra("date", today);
        FlowDailyDetailActivity activity = Robolectric.buildActivity(FlowDailyDetailActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.flow_daily_detail_lv);
        AppTrafficDetailAdapter adapter = (AppTrafficDetailAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("com.example.chat", adapter.getPackageName(0));
        assertEquals("com.example.video", adapter.getPackageName(1));
        View row = adapter.getView(1, null, list);
        // The row shows the split value and its unit joined with no space between them.
        String[] mobile = SpeedFormatter.split(5 * MB);
        assertEquals(mobile[0] + mobile[1], text(row, R.id.item_monthly_detail_mobile_traffic));
        // tv_app_count on the main screen shows the system apps' total, which is Updater's 2 MB.
        assertEquals(SpeedFormatter.formatBytes(2 * MB), text(activity.getWindow().getDecorView(), R.id.tv_app_count));

        // Clicking position 1 opens Video's dialog, which shows its name and its 5 MB.
        list.performItemClick(row, 1, 1);
        AlertDialog dialog = FlowTestData.awaitDialog();
        assertEquals("Video", text(dialog.getWindow().getDecorView(), R.id.flow_daily_detail_dialog_name));
        assertEquals(SpeedFormatter.formatBytes(5 * MB),
                text(dialog.getWindow().getDecorView(), R.id.flow_daily_detail_dialog_traffic));

        // The system-apps row starts FlowDailyDetailSystemAPPActivity and passes the date on to
        // it.
        activity.findViewById(R.id.item_lv_ignore_apps_last_item).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowDailyDetailSystemAPPActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("date"));
    }

    @Test
    public void systemAppsScreenListsThemAndOpensTheDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowDailyDetailSystemAPPActivity.class);
        intent.putExtra("date", today);
        FlowDailyDetailSystemAPPActivity activity =
                Robolectric.buildActivity(FlowDailyDetailSystemAPPActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.flow_daily_detail_lv);
        // Only Updater is a system app, so the list has one entry, and clicking it opens Updater's
        // dialog.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = FlowTestData.awaitDialog();
        assertEquals("Updater", text(dialog.getWindow().getDecorView(), R.id.flow_daily_detail_dialog_name));
    }

    @Test
    public void withoutSimOnlyBackIsShown() {
        // Set before the activity is built, so it starts in its no-SIM layout. No date extra is
        // passed in this case.
        FlowTestData.setSim(TelephonyManager.SIM_STATE_ABSENT);
        FlowDailyDetailActivity activity = Robolectric.buildActivity(FlowDailyDetailActivity.class).setup().get();
        activity.findViewById(R.id.flow_daily_detail_no_sim_iv_back).performClick();
        assertEquals(true, activity.isFinishing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
