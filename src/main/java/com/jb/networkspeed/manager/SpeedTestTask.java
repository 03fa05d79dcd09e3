package com.jb.networkspeed.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.Logger;

/**
 * Measures the download speed: fetches the test file from the speed server on a worker thread for
 * at most MAX_DURATION_MS, reports the average speed so far (bytes/s) about every SAMPLE_MS, and
 * at the end the final average. A failed download reports only onTestFinished. Callbacks run on
 * the main thread; none come after stop().
 * <p>
 * The server address is the system property {@value #URL_PROPERTY} when set, else DEFAULT_URL
 * (the local speed server's default address).
 */
public class SpeedTestTask {

    /**
     * Hears one test run.
     */
    public interface Listener {
        void onSpeedUpdate(long bytesPerSecond);

        void onFinalSpeed(long bytesPerSecond);

        void onTestFinished();
    }

    public static final String URL_PROPERTY = "networkspeed.speedtest.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:18090/speedtest/download";
    /** Ends the download before the speed screen's 7 s timeout. */
    static final long MAX_DURATION_MS = 6000;
    static final long SAMPLE_MS = 250;
    private static final int TIMEOUT_MS = 5000;

    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;
    private Thread worker;

    private SpeedTestTask(Listener listener) {
        this.listener = listener;
    }

    public static SpeedTestTask create(Listener listener) {
        return new SpeedTestTask(listener);
    }

    static String getTestUrl() {
        return System.getProperty(URL_PROPERTY, DEFAULT_URL);
    }

    /**
     * Starts the download once; later calls do nothing.
     */
    public synchronized void start() {
        if (worker != null || stopped) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                measure();
            }
        }, "SpeedTestTask");
        worker.start();
    }

    public void stop() {
        stopped = true;
        mainHandler.removeCallbacksAndMessages(null);
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void measure() {
        long total = 0;
        long begin = System.nanoTime();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(getTestUrl()).openConnection();
            connection = c;
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setUseCaches(false);
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("speed server answered " + c.getResponseCode());
            }
            begin = System.nanoTime();
            long lastSample = begin;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = c.getInputStream()) {
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    total += n;
                    long now = System.nanoTime();
                    if (now - lastSample >= SAMPLE_MS * 1000000L) {
                        lastSample = now;
                        post(true, speed(total, now - begin));
                    }
                    if (now - begin >= MAX_DURATION_MS * 1000000L) {
                        break;
                    }
                }
            }
            long speed = speed(total, System.nanoTime() - begin);
            Logger.d("SpeedTestTask", total + " bytes, " + speed + " B/s");
            post(true, speed);
            post(false, speed);
        } catch (IOException e) {
            Logger.d("SpeedTestTask", "speed test failed: " + e);
            if (!stopped) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            listener.onTestFinished();
                        }
                    }
                });
            }
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /**
     * Bytes per second over the elapsed nanoseconds.
     */
    static long speed(long bytes, long elapsedNanos) {
        return bytes * 1000000000L / Math.max(1L, elapsedNanos);
    }

    private void post(final boolean update, final long speed) {
        if (stopped) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                if (update) {
                    listener.onSpeedUpdate(speed);
                } else {
                    listener.onFinalSpeed(speed);
                }
            }
        });
    }
}
