package unnamed;

import static org.junit.Assert.assertTrue;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;
import com.tortetix.http.Config;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.conf.ConfigurationServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote configuration fetched from the local configuration server (its sample file in
 * stubs/), after a fetch that failed.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    private final ConfigurationServer server =
            new ConfigurationServer(new File("stubs/localserver/conf/configurations.json"));
    private final Updates updates = new Updates();

    public static class Updates {
        final CountDownLatch received = new CountDownLatch(1);

        @Subscribe
        public void onEvent(ConfigUpdatedEvent event) {
            received.countDown();
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(updates);
        server.stop();
    }

    @Test
    public void configIsFetchedStoredAndAnnouncedAfterAFailedFetch() throws Exception {
        Config.init(TheApplication.getAppContext());
        EventBus.getDefault().register(updates);
        // First a fetch from a loopback port nobody listens on: it fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Config.sConfHost = "http://127.0.0.1:" + closed.getLocalPort();
        RemoteConfigManager manager = RemoteConfigManager.getInstance();
        manager.getWifiConfig();

        // Then the server is up; the failed fetch must not block the next one.
        server.start(0);
        Config.sConfHost = server.getUrl();
        for (int i = 0; i < 100 && !updates.received.await(100, TimeUnit.MILLISECONDS); i++) {
            manager.getWifiConfig();
        }

        assertTrue(updates.received.await(0, TimeUnit.MILLISECONDS));
        PreferenceManager prefs = PreferenceManager.getInstance(TheApplication.getAppContext());
        JSONObject stored = new JSONObject(prefs.getString("key_remote_setting_str", ""));
        assertTrue(stored.has("wifi") && stored.has("notification_page"));
        assertTrue(prefs.getLong("key_remote_request_time", 0L) > 0);
        // The served "origin" block turns the Wi-Fi auto scan on.
        assertTrue(manager.getWifiConfig().isEnabled());
    }
}
