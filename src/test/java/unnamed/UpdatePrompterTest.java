/*
 * Writes a configuration file whose "update" entry names version code 35, serves it from a local
 * configuration server and points Config's host at that server, then builds an UpdatePrompter on a
 * plain activity. The test polls the "update_version_code" preference until the fetched 35
 * appears, and only then calls check and runs the main looper so the dialog can show. The server
 * field is shared with the @After method, which stops it after each run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;
import com.tortetix.http.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import localserver.conf.ConfigurationServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update prompt as the home page drives it: the prompter made with the page fetches the
 * "update" configuration from the local configuration server, the page's resume shows the
 * dialog, and "update" opens the store.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePrompterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigurationServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newerVersionShowsTheDialogAndUpdateOpensTheStore() throws Exception {
        File file = folder.newFile("configurations.json");
        Files.write(file.toPath(), ("{\"update\":{\"version_code\":35,\"way\":2,\"detail\":\"Faster Wi-Fi checks\","
                + "\"url\":\"market://details?id=com.jb.networkspeed&v=35\"}}").getBytes("UTF-8"));
        server = new ConfigurationServer(file);
        // Port 0 leaves the choice of port to the server, so the host below is read back with
        // getUrl rather than built by hand.
        server.start(0);
        Config.init(TheApplication.getAppContext());
        // Set after Config.init, so the fetch started by the prompter goes to the file written
        // above.
        Config.sConfHost = server.getUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager prefs = PreferenceManager.getInstance(TheApplication.getAppContext());

        UpdatePrompter prompter = new UpdatePrompter(activity);
        // Polls at most 100 times, 100 ms apart (about 10 seconds), until the fetched version code
        // is stored; the fetch runs off the test thread, and calling check before it lands would
        // find no update.
        for (int i = 0; i < 100 && prefs.getInt("update_version_code", 0) != 35; i++) {
            Thread.sleep(100);
        }
        prompter.check();
        // Runs posted and delayed main-thread work for one second so the dialog can be shown.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("Faster Wi-Fi checks",
                ((TextView) dialog.findViewById(R.id.dialog_builder_message)).getText().toString());
        dialog.findViewById(R.id.dialog_builder_positive).performClick();

        // The click on the positive button starts an activity, which the shadow records; it must
        // be a VIEW intent for the config's URL aimed at the Play store package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jb.networkspeed&v=35", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }
}
