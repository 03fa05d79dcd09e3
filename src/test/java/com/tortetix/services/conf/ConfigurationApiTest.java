/*
 * Starts a local configuration server over a temporary JSON file, points the HTTP config at it and
 * sends two asynchronous requests. One asks for a section the file holds and the other for a
 * section it lacks. Each callback stores its result or exception in its own slot of a shared array
 * and counts down a latch. The test waits on that latch for both callbacks before asserting.
 */
package com.tortetix.services.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tortetix.http.Config;
import com.tortetix.http.ServicesCallback;
import com.tortetix.http.exception.ServiceException;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.conf.ConfigurationServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The single-configuration request (v5) against the local configuration server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigurationApiTest {
    /**
     * Gives each test a fresh folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigurationServer server;

    @After
    public void stopServer() {
        // Shuts down the local server once the test ends, whether it passed or failed.
        server.stop();
    }

    @Test
    public void sectionIsServedAndAnUnknownOneIsAServiceError() throws Exception {
        File file = folder.newFile("configurations.json");
        Files.write(file.toPath(), "{\"update\":{\"version_code\":35}}".getBytes("UTF-8"));
        server = new ConfigurationServer(file);
        // Port 0 lets the system choose a free port, and getUrl then reports the port that was
        // chosen.
        server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Config.init(app);
        // sConfHost is a static field, so from here on requests in this process go to the local
        // server.
        Config.sConfHost = server.getUrl();

        // Index 0 receives the "update" outcome and index 1 the "nope" outcome. The latch starts
        // at 2, one count per request.
        final Object[] results = new Object[2];
        final CountDownLatch done = new CountDownLatch(2);
        ConfigurationApi.skipConfiguation(app, "update", new HashMap<String, Object>(), callback(results, 0, done));
        ConfigurationApi.skipConfiguation(app, "nope", new HashMap<String, Object>(), callback(results, 1, done));
        // The wait is bounded, so a callback that never fires fails the test after 10 seconds
        // instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // Only the requested section's JSON comes back, not the whole file.
        assertEquals("{\"version_code\":35}", results[0]);
        assertTrue(results[1] instanceof ServiceException);
        String message = ((Exception) results[1]).getMessage();
        assertTrue(message, message.contains("status:404; error:not_found"));
    }

    private static ServicesCallback<String> callback(final Object[] results, final int index, final CountDownLatch done) {
        return new ServicesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Trimmed so that trailing whitespace or a newline in the response does not break
                // the comparison.
                results[index] = result.trim();
                done.countDown();
            }

            @Override
            public void onError(Exception ex) {
                results[index] = ex;
                done.countDown();
            }
        };
    }
}
