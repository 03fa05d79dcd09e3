/*
 * Hosts the firewall fragment in a plain activity and checks its off and on layouts, the guide
 * popup and the activities its buttons start. show builds a new host and fragment on each call and
 * stores the host in a field, so nextActivity reads intents started from the latest host. The
 * fragment and the screens it opens share state through PreferenceManager keys. A posted
 * GuideEvent makes the tab show the new stored state.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.firewall.activity.FirewallDetailActivity;
import com.jb.networkspeed.function.firewall.activity.FirewallRecordActivity;
import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The firewall tab: its on/off state, the first-run guide, and its entries to the detail and
 * record screens.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallFragmentTest {

    /**
     * Replaced on each show call; started intents are read from it.
     */
    private FragmentActivity host;

    private View show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FirewallFragment fragment = new FirewallFragment();
        // commitNow attaches the fragment at once, so its view exists when it is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Marks the fragment as visible, as a view pager would do for the tab on screen.
        fragment.setUserVisibleHint(true);
        // Runs the main-thread work the fragment posted while it was attaching.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent nextActivity() {
        // Returns and removes the oldest started intent not yet read, so each call consumes one.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void offStateShowsGuideOnceAndOpenLeadsToDetail() {
        View root = show();
        assertEquals(host.getString(R.string.firewall_off_status), text(root, R.id.tv_firewall_status));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_firewall_open).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_firewall_on_operate_container).getVisibility());

        // With the guide-close key unset, opening the tab must show the guide popup.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuidePopup && guide.isShowing());
        guide.findViewById(R.id.tv_guide_ok).performClick();
        // Tapping OK stores the close key, which keeps the guide from showing again.
        assertTrue(PreferenceManager.getInstance(host).getBoolean("key_is_firewall_guide_close", false));

        root.findViewById(R.id.tv_firewall_open).performClick();
        Intent intent = nextActivity();
        assertEquals(FirewallDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The open button shown in the off state passes entrance value 1.
        assertEquals(1, intent.getIntExtra("param_entrance_key", 0));
    }

    @Test
    public void detailChangeRefreshesTabAndOnStateEntries() {
        // Marks the guide as closed before the tab opens, so no popup is in the way.
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("key_is_firewall_guide_close", true);
        View root = show();
        root.findViewById(R.id.fl_firewall_circle_container).performClick();
        // Consumes the intent started by the circle tap, so the next read returns the detail
        // intent below.
        nextActivity();
        // The detail screen turned the firewall on and posted GuideEvent.
        PreferenceManager.getInstance(host).putBoolean("key_firewall_on", true);
        // The tab is expected to show the new on state only after this event is posted and the
        // looper idles.
        TheApplication.postEvent(new GuideEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.firewall_on_status), text(root, R.id.tv_firewall_status));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_firewall_on_operate_container).getVisibility());

        root.findViewById(R.id.tv_firewall_detail).performClick();
        Intent detail = nextActivity();
        assertEquals(FirewallDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail button shown in the on state passes entrance value 2, unlike the open
        // button's 1.
        assertEquals(2, detail.getIntExtra("param_entrance_key", 0));
        root.findViewById(R.id.tv_firewall_record).performClick();
        assertEquals(FirewallRecordActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
