package unnamed;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jb.networkspeed.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The boost whitelist kept in step while the app runs (TheApplication starts the manager): an
 * uninstalled app leaves it, an updated one stays.
 */
@RunWith(RobolectricTestRunner.class)
public class OptimizeManagerTest {

    private static void removed(Application app, String pkg, boolean replacing) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uninstalledAppLeavesTheWhitelist() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager prefs = PreferenceManager.getInstance(app);
        prefs.putString("key_boost_ignore_app_packages", "com.test.alpha;com.test.beta");

        removed(app, "com.test.alpha", true);
        assertEquals("com.test.alpha;com.test.beta", prefs.getString("key_boost_ignore_app_packages", null));
        removed(app, "com.test.alpha", false);
        assertEquals("com.test.beta", prefs.getString("key_boost_ignore_app_packages", null));
    }
}
