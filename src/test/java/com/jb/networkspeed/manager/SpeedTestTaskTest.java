package com.jb.networkspeed.manager;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.speed.SpeedTestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task measures a real download from the local speed server: updates as it goes and a final
 * speed near the rate served; a server that cannot be reached ends the test without a speed, and
 * a stopped test reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTaskTest {

    private SpeedTestServer server;
    private final List<String> events = new ArrayList<>();

    private final SpeedTestTask.Listener listener = new SpeedTestTask.Listener() {
        @Override public void onSpeedUpdate(long bytesPerSecond) { events.add("update " + bytesPerSecond); }
        @Override public void onFinalSpeed(long bytesPerSecond) { events.add("final " + bytesPerSecond); }
        @Override public void onTestFinished() { events.add("finished"); }
    };

    @After
    public void tearDown() {
        System.clearProperty(SpeedTestTask.URL_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private void waitFor(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void measuresTheServedRate() throws Exception {
        server = new SpeedTestServer(0, 1024 * 1024).start();
        System.setProperty(SpeedTestTask.URL_PROPERTY, server.getUrl() + "?size=" + (768 * 1024));
        SpeedTestTask.create(listener).start();
        waitFor("final");

        String last = events.get(events.size() - 1);
        assertTrue(events.toString(), last.startsWith("final "));
        assertTrue(events.toString(), events.get(0).startsWith("update "));
        long speed = Long.parseLong(last.substring(6));
        // 1 MB/s served; loopback and scheduling leave it within a broad band
        assertTrue("speed " + speed, speed > 300 * 1024 && speed < 1300 * 1024);
    }

    @Test
    public void unreachableServerEndsWithoutASpeedAndStopSilences() throws Exception {
        server = new SpeedTestServer(0, 0).start();
        String url = "http://127.0.0.1:" + server.getPort() + "/nothing-here";
        System.setProperty(SpeedTestTask.URL_PROPERTY, url);
        SpeedTestTask.create(listener).start();
        waitFor("finished");
        assertEquals("[finished]", events.toString());

        events.clear();
        server.stop();
        server = new SpeedTestServer(0, 64 * 1024).start();
        System.setProperty(SpeedTestTask.URL_PROPERTY, server.getUrl());
        SpeedTestTask task = SpeedTestTask.create(listener);
        task.start();
        task.stop();
        TimeUnit.MILLISECONDS.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", events.toString());
    }
}
