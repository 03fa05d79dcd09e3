package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The model copies a finished sample with display texts and a signal level, and turns itself off
 * when the sample is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiScanModelTest {

    private static OptimizeItem item(String name, long bytes) {
        OptimizeItem item = new OptimizeItem();
        item.name = name;
        item.bytes = bytes;
        return item;
    }

    @Test
    public void copiesAFinishedSampleAndStopsOnCancel() {
        OptimizeScanner.init(RuntimeEnvironment.getApplication());
        WifiScanModel model = new WifiScanModel();
        model.startScan();
        OptimizeScanner.getInstance().setItems(Arrays.asList(item("Mail", 300), item("Maps", 100)));

        model.onMonitorChanged(true);

        assertEquals(2, model.getWifiList().size());
        assertEquals(SpeedFormatter.format(300), model.getWifiList().get(0).speedText);
        // no device total to compare with: the lowest level above "nothing moved"
        assertEquals(3, model.getSignalLevel());
        assertTrue(model.isEnabled());
        assertFalse(model.isFirstScan());

        model.onMonitorChanged(false);
        assertFalse(model.isEnabled());
    }
}
