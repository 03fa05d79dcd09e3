/*
 * Checks that the block records screen lists rows inserted through the VPN service's record
 * provider, with the row that has the later end time first. A helper inserts rows through the
 * application's content resolver before the activity is built, so the activity's list can read
 * them when it is set up.
 */
package com.jb.networkspeed.function.firewall.activity;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.firewall.service.LocalVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The block records screen lists vpn_block_record, the latest first.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallRecordActivityTest {

    /**
     * Inserts one block record through the content resolver. Blocked bytes are fixed at 2048
     * because the test checks only the count and the order.
     */
    private void record(String packageName, long endTime, int requests) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("end_time", endTime);
        values.put("request_mobile_times", requests);
        values.put("blocked_mobile_bytes", 2048);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LocalVPNService.RECORD_URI, values);
    }

    @Test
    public void listsBlockRecords() {
        record("com.example.old", 1000L, 1);
        record("com.example.mail", 2000L, 3);
        // The activity is built after both inserts so its list sees both rows. Row 0 must be the
        // record with end time 2000, the later one.
        FirewallRecordActivity activity = Robolectric.buildActivity(FirewallRecordActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_firewall_record);
        assertEquals(2, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_firewall_record_name);
        assertEquals("com.example.mail", name.getText().toString());
    }
}
