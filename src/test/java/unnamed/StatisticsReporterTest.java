package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.privacy.PrivacyPolicy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Statistics wait for the privacy policy and go out on its first AppEvent. StatisticsReporter
 * listens for that one event per process, so this class gets a sandbox of its own (the
 * instrumentedPackages entry names no class; it only keeps other tests' AppEvents away).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed.statisticsreportertest")
public class StatisticsReporterTest {

    @Test
    public void statisticIsQueuedUntilThePolicyIsAcceptedThenFlushed() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_queue_probe";
        bean.entrance = "2";
        StatisticsReporter.upload(bean);

        StatisticsManager sdk = StatisticsManager.getInstance(TheApplication.getAppContext());
        assertFalse(contains(sdk.getRecords(), "c000_queue_probe"));

        PrivacyPolicy.accept();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sdk.getRecords().toString(),
                contains(sdk.getRecords(), "101 568 568||||c000_queue_probe||1||2||||||||"));
    }

    private static boolean contains(List<String> records, String part) {
        for (String record : records) {
            if (record.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
