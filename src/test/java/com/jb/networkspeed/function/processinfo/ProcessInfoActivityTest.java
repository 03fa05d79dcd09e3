/*
 * One test starts ProcessInfoActivity and checks that its CPU load matches in all three places it
 * appears: the activity's result code, the saved preference and the CPU text view. It also checks
 * that the process list has at least one row.
 */
package com.jb.networkspeed.function.processinfo;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen shows the CPU load and the running processes and hands the load back as its result
 * code, also kept for the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessInfoActivityTest {

    @Test
    public void showsCpuAndProcessesAndReturnsTheLoad() {
        Application app = RuntimeEnvironment.getApplication();
        ProcessInfoActivity activity = Robolectric.buildActivity(ProcessInfoActivity.class).setup().get();

        // getResultCode reads what the page passed to setResult while it was set up.
        int cpu = shadowOf(activity).getResultCode();
        assertTrue(cpu >= 1 && cpu <= 100);
        // The default -1 lies outside 1 to 100, so a missing key cannot pass.
        assertEquals(cpu, PreferenceManager.getInstance(app).getInt("key_last_cpu_scan_result", -1));
        String shown = ((TextView) activity.findViewById(R.id.process_info_cpu)).getText().toString();
        // The shown text only has to contain the number and a percent sign, for example "37%" for
        // a load of 37; the text itself is the failure message.
        assertTrue(shown, shown.contains(cpu + "%"));
        ListView list = activity.findViewById(R.id.process_info_list);
        assertTrue(list.getAdapter().getCount() >= 1);
    }
}
