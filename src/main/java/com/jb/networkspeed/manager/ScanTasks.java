package com.jb.networkspeed.manager;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.Logger;

/**
 * The captive-portal probe: an HTTP request to a page that answers 204 with no body. A 204 means
 * the network reaches the internet freely; any other answer (a redirect or a login page) means a
 * portal sits in between; no answer means no internet.
 * <p>
 * The probe address is the system property {@value #PORTAL_URL_PROPERTY} when set, else
 * DEFAULT_PORTAL_URL.
 */
public class ScanTasks {

    /**
     * Hears the probe's outcome, one of the PORTAL_* values.
     */
    public interface ScanCallbacks {
        void onWifiPortalChecked(int result);
    }

    public static final String PORTAL_URL_PROPERTY = "networkspeed.portal.url";
    public static final String DEFAULT_PORTAL_URL = "http://connectivitycheck.gstatic.com/generate_204";

    public static final int PORTAL_UNKNOWN = 0;
    public static final int PORTAL_OK = 1;
    public static final int PORTAL_CAPTIVE = 2;
    public static final int PORTAL_NO_INTERNET = 3;

    private static final int TIMEOUT_MS = 1500;

    /**
     * A task that probes once in the background and hands the outcome to callbacks from there.
     */
    public static AsyncTask<Integer, Void, Integer> startScanTask(final ScanCallbacks callbacks) {
        return new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                int result = checkPortal();
                if (callbacks != null) {
                    callbacks.onWifiPortalChecked(result);
                }
                return result;
            }
        };
    }

    /**
     * Probes the portal address; blocks for at most two timeouts.
     */
    public static int checkPortal() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty(PORTAL_URL_PROPERTY, DEFAULT_PORTAL_URL));
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            Logger.d("ScanTasks", "portal probe answered " + code);
            return code == HttpURLConnection.HTTP_NO_CONTENT ? PORTAL_OK : PORTAL_CAPTIVE;
        } catch (IOException e) {
            Logger.d("ScanTasks", "portal probe failed: " + e);
            return PORTAL_NO_INTERNET;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
