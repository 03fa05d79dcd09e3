package unnamed;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AdManager ends every load in an AdLoadEvent: "no ad" unless an ad was handed to the ad SDK, in
 * which case it is delivered, cached until taken, and clickable once bound.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** Collects the ad events posted on the bus. */
    public static class Collector {
        final List<Object> events = new ArrayList<Object>();

        @Subscribe
        public void onLoad(AdLoadEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onClick(AdClickEvent event) {
            events.add(event);
        }
    }

    private final Collector collector = new Collector();

    @Before
    public void setUp() {
        AdManager.init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(collector);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(collector);
    }

    @Test
    public void loadWithNoAdHandedInEndsInAnEmptyEvent() {
        AdManager.getInstance().loadAd(109, 1, null, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, collector.events.size());
        AdLoadEvent event = (AdLoadEvent) collector.events.get(0);
        assertEquals(109, event.getModuleId());
        assertTrue(event.getAdItems().isEmpty());
        assertNull(event.getModuleInfo());
        assertFalse(AdManager.getInstance().hasCache(109));
        assertTrue(AdManager.getInstance().isEnabled(109));
    }

    @Test
    public void handedAdIsDeliveredCachedBoundAndClickable() {
        AdSdkApi.deliverNext("Fast VPN", "Browse safely", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        AdManager.getInstance().loadAd(105, 1, null, true);
        shadowOf(Looper.getMainLooper()).idle();

        AdLoadEvent loaded = (AdLoadEvent) collector.events.get(0);
        AdData ad = AdDataFactory.create(loaded.getAdItems().get(0), loaded.getModuleInfo());
        assertTrue(ad.isFacebookNative());
        assertTrue(AdManager.getInstance().hasCache(105));

        AdManager.getInstance().loadCache(105);
        AdLoadEvent again = (AdLoadEvent) collector.events.get(1);
        assertTrue(again.getAdItems().get(0).isCached());
        AdManager.getInstance().onLoaded(105);
        assertFalse(AdManager.getInstance().hasCache(105));

        TextView title = new TextView(RuntimeEnvironment.getApplication());
        AdUtils.bindTitle(ad, title);
        AdUtils.registerViews(RuntimeEnvironment.getApplication(), ad, ad.getAdObject(), title);
        assertEquals("Fast VPN", title.getText().toString());
        title.performClick();
        AdClickEvent click = (AdClickEvent) collector.events.get(2);
        assertEquals(ad.getAdId(), click.getAdId());
        assertEquals(105, click.getFunctionId());
    }
}
