/*
 * Drives SpeedStatsController through a fake ScreenEvents.Listener that records each dialog shown
 * and keeps the listener passed to it, so the test can press that dialog's buttons. Two static
 * flags and the prompt time stored in preferences decide whether refresh shows the first dialog.
 * The test moves that stored time back to let a day pass.
 */
package unnamed;

import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rating prompt comes back to a resumed home page only after something was done, once a day,
 * and not after rating; yes leads to the store dialog, no to the feedback dialog and screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedStatsControllerTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * The last listener given to each show call; pressing it steps the controller's dialog chain.
     */
    private PopupDialog.PopupListener primary;
    private PopupDialog.PopupListener secondary;
    private PopupDialog.PopupListener tertiary;

    private final ScreenEvents.Listener screen = new ScreenEvents.Listener() {
        @Override public void openSpeedTestFromMobile() { }
        @Override public void showPrimaryDialog(PopupDialog.PopupListener l) { calls.add("primary"); primary = l; }
        @Override public void showSecondaryDialog(PopupDialog.PopupListener l) { calls.add("secondary"); secondary = l; }
        @Override public void showTertiaryDialog(PopupDialog.PopupListener l) { calls.add("tertiary"); tertiary = l; }
        @Override public void dismissPrimaryDialog() { }
        @Override public void dismissSecondaryDialog() { }
        @Override public void dismissTertiaryDialog() { }
        @Override public void openFeedback() { calls.add("feedback"); }
        @Override public boolean isLocationOn() { return false; }
    };

    @After
    public void tearDown() {
        // The flags are static, so they are reset here to keep them from leaking into other tests.
        SpeedStatsController.setEnabled(false);
        SpeedStatsController.setBoostDone(false);
    }

    @Test
    public void promptsAfterAResultOnceADayUntilRated() {
        RateRecordStore store = new RateRecordStore();
        SpeedStatsController controller = new SpeedStatsController(screen, store);
        SpeedStatsController.setEnabled(true);
        controller.refresh();
        assertEquals("not before the page was resumed once", "[]", calls.toString());

        // Only once a resume time is set does refresh prompt. Cancelling the first dialog shows
        // the third, whose confirm opens feedback.
        controller.setResumeTime(System.currentTimeMillis());
        controller.refresh();
        primary.onCancel();
        tertiary.onConfirm();
        assertEquals("[primary, tertiary, feedback]", calls.toString());

        // Boost is done but the prompt was already shown today, so nothing new appears.
        SpeedStatsController.setBoostDone(true);
        controller.refresh();
        assertEquals("once a day", 3, calls.size());

        // Moving the prompt 25 hours back passes the once-a-day limit; confirming the first dialog
        // now leads to the second.
        backdatePrompt(System.currentTimeMillis() - 25 * 3600 * 1000L);
        controller.refresh();
        primary.onConfirm();
        secondary.onConfirm();
        assertEquals("[primary, tertiary, feedback, primary, secondary]", calls.toString());

        // Even with the prompt time cleared and boost done, no prompt follows once the second
        // dialog was confirmed.
        backdatePrompt(0);
        SpeedStatsController.setBoostDone(true);
        controller.refresh();
        assertEquals("never after rating", 5, calls.size());
    }

    /** Moves the stored prompt time back, as a day passing would. */
    private static void backdatePrompt(long time) {
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).putLong("key_rate_last", time);
    }
}
