/*
 * Checks the data plan set-up screen. The save button is enabled only once a plan size is typed,
 * and the start-day grid picks a day of the month. Saving writes the plan in bytes and the start
 * day to Settings.System, sets the flow_set_up preference and finishes with RESULT_OK. Further
 * cases show that a fractional size is accepted, and that reopening with a stored plan shows it in
 * MB and saves the used amount.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plan set-up: size with unit and start day from the grid; saving stores the plan and returns.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowSetUpActivityTest {

    @Test
    public void savesPlanAndReturns() {
        Application app = RuntimeEnvironment.getApplication();
        FlowSetUpActivity activity = Robolectric.buildActivity(FlowSetUpActivity.class).setup().get();
        Button save = (Button) activity.findViewById(R.id.flow_set_up_btn_save);
        // The plan field is empty, so save starts disabled.
        assertFalse(save.isEnabled());

        ((EditText) activity.findViewById(R.id.flow_set_up_et_plan)).setText("2");
        assertTrue(save.isEnabled());
        activity.findViewById(R.id.flow_set_up_start_day_row).performClick();
        GridView grid = (GridView) activity.findViewById(R.id.flow_set_up_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // 31 cells, one for each possible day of the month.
        assertEquals(31, grid.getAdapter().getCount());
        // Position 4 is day 5, since the grid counts from day 1 at position 0.
        grid.performItemClick(null, 4, 4);
        assertEquals("5", ((TextView) activity.findViewById(R.id.flow_set_up_tv_start_day)).getText().toString());
        save.performClick();

        // 2 typed in the default unit is stored as 2 × 1024³ = 2147483648 bytes, so the default
        // unit is GB.
        assertEquals(2L * 1024 * 1024 * 1024,
                Settings.System.getLong(app.getContentResolver(), "month_total_traffic", 0));
        // The default of 1 is returned only if the key is missing, so reading 5 proves the value
        // was written.
        assertEquals(5, Settings.System.getInt(app.getContentResolver(), "record_start_day", 1));
        assertTrue(PreferenceManager.getInstance(app).getBoolean("flow_set_up", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void savesAPlanWithADecimalPoint() {
        FlowSetUpActivity activity = Robolectric.buildActivity(FlowSetUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.flow_set_up_et_plan)).setText("1.5");
        activity.findViewById(R.id.flow_set_up_btn_save).performClick();
        // 1.5 GB becomes 1.5 × 1024 = 1536 MB, which is stored as 1536 × 1024² bytes.
        assertEquals(1536L * 1024 * 1024, Settings.System.getLong(
                RuntimeEnvironment.getApplication().getContentResolver(), "month_total_traffic", 0));
    }

    @Test
    public void editingShowsStoredPlanAndStoresUsedAmount() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putLong(app.getContentResolver(), "month_total_traffic", 1536L * 1024 * 1024);
        // With flow_set_up true, the screen opens for editing: it shows the stored plan and the
        // used-amount block.
        PreferenceManager.getInstance(app).putBoolean("flow_set_up", true);
        FlowSetUpActivity activity = Robolectric.buildActivity(FlowSetUpActivity.class).setup().get();
        // 1.5 GB does not fit the whole-number input, so it shows as 1536 MB.
        assertEquals("1536", ((EditText) activity.findViewById(R.id.flow_set_up_et_plan)).getText().toString());
        assertEquals("MB", ((TextView) activity.findViewById(R.id.flow_set_up_tv_plan_unit)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flow_set_up_used_block).getVisibility());

        ((EditText) activity.findViewById(R.id.flow_set_up_et_used)).setText("100");
        // The 100 typed as the used amount is stored as 100 MB in bytes, 100 × 1024² = 104857600,
        // under unrecord_used_traffic.
        activity.findViewById(R.id.flow_set_up_btn_save).performClick();
        assertEquals(100L * 1024 * 1024,
                Settings.System.getLong(app.getContentResolver(), "unrecord_used_traffic", 0));
    }
}
