/*
 * Covers the many-days screen and the two monthly screens against traffic stored through
 * FlowTestData. setUp sets the plan's start day to yesterday's day of the month so both yesterday
 * and today fall in the current period. It then stores today's rows: Video with 5 MB mobile, and
 * Chat with 1 MB mobile and 9 MB Wi-Fi. Tests add rows as needed, build the activity, and compare
 * list counts and shown texts with values formatted by SpeedFormatter and DateUtils.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.flowmanagement.view.SingleDayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import unnamed.DateUtils;
import unnamed.SpeedFormatter;

import static com.jb.networkspeed.function.flowmanagement.activity.FlowTestData.MB;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Many days, monthly detail and monthly without SIM: each lists the period's apps with their
 * bytes; the monthly lists open an app's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowManyDaysActivityTest {
    private final Date today = new Date();
    private Date yesterday;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls over month and year boundaries, so on the 1st, yesterday is the last day
        // of the previous month and its day of the month becomes the start day.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterday = calendar.getTime();
        // The plan period starts yesterday, so both days are in it.
        Settings.System.putInt(app.getContentResolver(), "record_start_day", calendar.get(Calendar.DAY_OF_MONTH));
        FlowTestData.setSim(TelephonyManager.SIM_STATE_READY);
        FlowTestData.install("com.example.video", "Video", false);
        FlowTestData.install("com.example.chat", "Chat", false);
        FlowTestData.store(today, "com.example.video", "Video", 5 * MB, 0);
        FlowTestData.store(today, "com.example.chat", "Chat", 1 * MB, 9 * MB);
    }

    @Test
    public void showsTodayThenEarlierDays() {
        // Yesterday's row is added only here, so the other tests keep a single day of data.
        FlowTestData.store(yesterday, "com.example.video", "Video", 3 * MB, 0);
        FlowManyDaysActivity activity = Robolectric.buildActivity(FlowManyDaysActivity.class).setup().get();
        SingleDayView first = (SingleDayView) activity.findViewById(R.id.flow_many_days_first_day);
        assertEquals(DateUtils.formatDate(today), text(first, R.id.single_day_date));
        // The first card's total is today's mobile traffic only: 5 MB plus 1 MB is 6 MB, and
        // Chat's 9 MB of Wi-Fi is not counted.
        String[] total = SpeedFormatter.formatParts(6 * MB);
        assertEquals(total[0] + total[1], text(first, R.id.single_day_total));
        // Two children, one for each app with traffic today.
        assertEquals(2, ((LinearLayout) first.findViewById(R.id.single_day_list)).getChildCount());

        View more = activity.findViewById(R.id.flow_many_days_btn_show_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Show more must become visible and reveal the list of other days.
        more.performClick();
        LinearLayout others = (LinearLayout) activity.findViewById(R.id.flow_many_days_ll_other_days);
        assertEquals(View.VISIBLE, others.getVisibility());
        // Only yesterday: today is the first card, not repeated below.
        assertEquals(1, others.getChildCount());
        assertEquals(DateUtils.formatDate(yesterday), text(others.getChildAt(0), R.id.single_day_date));
    }

    @Test
    public void monthlyDetailListsAppsAndOpensDialog() throws Exception {
        FlowMonthlyDetailActivity activity = Robolectric.buildActivity(FlowMonthlyDetailActivity.class).setup().get();
        // Idles the main looper so that work the screen posts during setup finishes before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.flow_monthly_detail_left_lv);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is Video, with 5 MB against Chat's 1 MB, so the left list is ordered by mobile
        // bytes.
        assertEquals("Video", text(row, R.id.flow_left_name));
        assertEquals(SpeedFormatter.format(5 * MB), text(row, R.id.flow_left_right_traffic));

        // Position 1 is Chat even though row 0's view is passed. The dialog shows Chat's 10 MB
        // total (1 MB mobile plus 9 MB Wi-Fi) and its 1 MB of mobile traffic.
        list.performItemClick(row, 1, 1);
        AlertDialog dialog = FlowTestData.awaitDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals(SpeedFormatter.formatTraffic(10 * MB), text(content, R.id.flow_monthly_detail_dialog_total_traffic));
        assertEquals(SpeedFormatter.formatTraffic(1 * MB), text(content, R.id.flow_monthly_detail_dialog_traffic));
    }

    @Test
    public void monthlyWithoutSimListsAppsByWifi() {
        // Without a SIM the list puts Chat first, because its 9 MB of Wi-Fi beats Video's none.
        FlowTestData.setSim(TelephonyManager.SIM_STATE_ABSENT);
        FlowMonthlyWithoutSimActivity activity = Robolectric.buildActivity(FlowMonthlyWithoutSimActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.flow_index_nosim_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Chat", text(list.getAdapter().getView(0, null, list), R.id.item_monthly_detail_app_name));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
