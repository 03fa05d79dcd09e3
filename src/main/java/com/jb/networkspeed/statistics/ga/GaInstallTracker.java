/*
 * Sends a one-time install page view to Google Analytics 30 seconds after initTracker creates the
 * singleton, remembering in a boolean preference that it was sent. The analytics tracker is built
 * lazily on the first send. reTrackInstalled clears that preference and sends again right away
 * through the same instance, so it relies on initTracker having run.
 */
package com.jb.networkspeed.statistics.ga;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import unnamed.Logger;

public class GaInstallTracker {

  private static GaInstallTracker instance;
  private GoogleAnalyticsTracker tracker;

  private static final String TAG = GaInstallTracker.class.getSimpleName();

  public static void initTracker() {
    instance = new GaInstallTracker();
  }

  private GaInstallTracker() {
    scheduleInstallTracking();
  }

  private GoogleAnalyticsTracker getTracker() {
    if (tracker == null) {
      tracker = GoogleAnalyticsTracker.getInstance();
      tracker.setDebug(Logger.DEBUG);
      tracker.startNewSession("UA-XXXXXXXX-X", 600, TheApplication.getInstance());
    }
    return tracker;
  }

  /**
   * 延时 30 s 统计安装事件
   */
  private void scheduleInstallTracking() {
      TheApplication.postToMainDelayed(new Runnable() {
        @Override
        public void run() {
          Logger.log(TAG, "delayTrackInstalled -> run");
          trackInstalled();
        }
      }, 30 * 1000);
  }

  /**
   * 统计安装事件
   */
  private void trackInstalled() {
    Logger.log(TAG, "trackInstalled");
    // Example: if reTrackInstalled runs 10 s after start, it sends and sets the flag, and the
    // delayed run at 30 s then sends nothing.
    if (!isInstalledTracked()) {
      getTracker().trackPageView("/NetworkMasterInstalled");
      setInstalledFlag(true);
    }
  }

  private void setInstalledFlag(boolean trackedFlag) {
    PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getInstance());
    preferenceManager.putBoolean("key_ga_had_track_installed", trackedFlag);
  }

  private boolean isInstalledTracked() {
    PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getInstance());
    return preferenceManager.getBoolean("key_ga_had_track_installed", false);
  }

  /**
   * 清除已统计标记，重新统计安装事件
   */
  public static void reTrackInstalled() {
    instance.doReTrack();
  }

  private void doReTrack() {
    forceReTrackInstalled();
  }

  private void forceReTrackInstalled() {
    Logger.log(TAG, "doReReTrackInstalled");
    // Clearing the flag first is what lets the following trackInstalled call send again.
    setInstalledFlag(false);
    trackInstalled();
  }
}
