/*
 * Builds the main activity on a faked, connected Wi-Fi named Home, then finds the home fragment
 * and reads its views. Before the build, the test saves a fresh Wi-Fi check record and a stored
 * speed entry for the same BSSID. Nothing later in the test asks the page to reload, so the
 * connection and records must exist before setup. The assertions pin the ball and chip texts and
 * the list size, then follow two taps to the activities they start.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.function.netspeedprotect.activity.NetProtectActivity;
import com.jb.networkspeed.function.privacy.PrivacyPolicy;
import com.jb.networkspeed.homepage.MainActivity;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.WifiDetectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a Wi-Fi checked safe a moment ago, the home page shows the network as safe in its ball, the
 * three chips from the stored check and speed, and its six-row list; a row and the ball open
 * their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    @Test
    public void showsCheckedWifiAndOpensScreens() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The record's SSID and BSSID match the faked connection, and expiresAt set to now makes
        // it the check done a moment ago.
        WifiRecord record = new WifiRecord();
        record.ssid = "Home";
        record.bssid = "02:00:00:00:00:01";
        record.priority = 11;
        record.securityType = 3;
        record.expiresAt = System.currentTimeMillis();
        AppManager.getInstance().getWifiStore().saveWifiResult(record);
        // The speed entry is keyed by the same BSSID. Its createdTime, 1536 * 1024 = 1572864, is
        // 1.5 times 1024 * 1024, and the page is expected to show it as 1.5 MB/s.
        CacheEntry speed = new CacheEntry();
        speed.key = "02:00:00:00:00:01";
        speed.createdTime = 1536 * 1024;
        speed.expiresAt = System.currentTimeMillis() - 1000;
        AppManager.getInstance().getCacheManager().save(speed);
        PrivacyPolicy.accept();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so the fragment and its views are
        // in place before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        HomePageFragment home = null;
        // Keeps the last HomePageFragment found; if there is none, home stays null and the getView
        // call below fails with a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) {
                home = (HomePageFragment) f;
            }
        }
        android.view.View root = home.getView();

        assertEquals("Home is safe", text(root, R.id.tv_wifi_name));
        assertEquals("Connected", text(root, R.id.tv_wifi_connect_status));
        assertEquals("Safe", text(root, R.id.tv_wifi_safe_status));
        assertEquals("1.5 MB/s", text(root, R.id.tv_wifi_speed_status));
        ListView list = root.findViewById(R.id.lv_main);
        assertEquals(6, list.getAdapter().getCount());

        // Drains the activities the app started on its own, so each nextStarted call below sees
        // only what the tap just before it started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the app's own start-up screens
        }
        // Clicks the row at position 1, the second of the six, with id 1; it is expected to open
        // NetProtectActivity.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(NetProtectActivity.class.getName(), nextStarted(app));
        root.findViewById(R.id.iv_main_wifi_bg).performClick();
        assertEquals(WifiDetectActivity.class.getName(), nextStarted(app));
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String nextStarted(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Null when nothing was started, so the assertion fails on a mismatch instead of a
        // NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }
}
