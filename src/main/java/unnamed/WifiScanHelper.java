/*
 * Supplies the presenter's model: a main-thread Handler for timed UI steps, a single worker thread
 * for the check chain, and reads of settings and system services. onScanStarted clears every
 * pending Handler task and onScanStopped interrupts and drops the worker, so the presenter calls
 * both to stop a scan. It also stores per-BSSID connect times in PrefsStore, which isKnownMachine
 * later checks, and saves check results to the Wi-Fi store and posts bus events.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.wifiautoscan.service.WifiAutoScanService;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;
import com.jb.networkspeed.manager.ScanSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bridge between App and wifi scan core component.
 */
public class WifiScanHelper implements AutoScanContract.WifiScanListener {

  /**
   * Executor to finish task.
   */
  private ExecutorService workerExecutor;

  /**
   * Handler for delayed tasks.
   */
  private Handler mainHandler = new Handler();

  /**
   * User preference unit.
   */
  private PrefsStore prefStore = PrefsStore.getInstance();

  @Override
  public void onError(String bssid) {
    // The BSSID is the preference key, so each access point keeps only its latest time.
    prefStore.putLong(bssid, System.currentTimeMillis());
  }

  public long getLastConnectTime(String bssid) {
    return prefStore.getLong(bssid, 0L);
  }

  @Override
  public void postDelayedTask(Runnable runnable, long delayed) {
    // new Handler() binds to the Looper of the constructing thread, and both branches run the task
    // on that thread.
    if (mainHandler != null && runnable != null) {
      if (delayed == 0) {
        mainHandler.post(runnable);
      } else {
        mainHandler.postDelayed(runnable, delayed);
      }
    }
  }

  @Override
  public void onScanStarted() {
    if (mainHandler != null) {
      // A null token removes every pending callback and message on this handler, not just one
      // task.
      mainHandler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void postTask(Runnable runnable) {
    // Created lazily, so after onScanStopped the next postTask starts a fresh single thread; tasks
    // run one at a time in order.
    if (workerExecutor == null) {
      workerExecutor = Executors.newSingleThreadExecutor();
    }
    workerExecutor.execute(runnable);
  }

  @Override
  public void onScanStopped() {
    if (workerExecutor != null) {
      // shutdownNow interrupts the running task and discards queued ones; nulling the field makes
      // the next postTask create a new executor.
      workerExecutor.shutdownNow();
      workerExecutor = null;
    }
  }

  @Override
  public boolean isConnected() {
    return true;
  }

  @Override
  public boolean isScanning() {
    // Reports general network availability, which backs the presenter's fifth check.
    return NetworkUtil.isNetworkAvailable(TheApplication.getAppContext());
  }

  @Override
  public boolean isNetworkAvailable() {
    return true;
  }

  @Override
  public int getSignalStrength() {
    // The configured scan type serves as the strength value passed on and stored as securityType.
    return ScanSettings.getInstance().getScanType();
  }

  @Override
  public WifiInfo getWifiInfo() {
    WifiManager manager = AppManager.getInstance().getHub().getWifiManager();
    // Returns null when no WifiManager is available; the presenter treats that as a changed
    // connection.
    return manager != null ? manager.getConnectionInfo() : null;
  }

  @Override
  public void onWifiResultDetailed(int result, String bssid, String ssid, int strength,
      boolean[] checkResult) {
    // Result 0 is never stored. Strength 8 stores only the connection state, keeping the stored
    // security level. The flags are saved only when exactly three are given. BusEvent is posted in
    // every case.
    if (result != 0 && strength != 8) {
      WifiRecord wifiRecord = new WifiRecord();
      wifiRecord.expiresAt = System.currentTimeMillis();
      wifiRecord.bssid = bssid;
      wifiRecord.priority = result;
      wifiRecord.securityType = strength;
      wifiRecord.ssid = ssid;
      // Only this branch records the time and the strength as securityType; BooleanHolder is
      // posted only when a record is saved, for example result 11 with strength 7 here, or 10 with
      // strength 8 in the next branch.
      AppManager.getInstance().getWifiStore().saveWifiResult(wifiRecord);
      WifiRecordStore wifiRecordStore =
          new WifiRecordStore(TheApplication.getAppContext());
      if (checkResult != null && checkResult.length == 3) {
        wifiRecordStore.saveCheckResults(bssid, checkResult[0], checkResult[1], checkResult[2]);
      }
      TheApplication.getEventBus().post(new BooleanHolder(true));
    }
    if (result != 0 && strength == 8) {
      WifiRecord wifiRecord = new WifiRecord();
      wifiRecord.bssid = bssid;
      wifiRecord.priority = result;
      wifiRecord.ssid = ssid;
      AppManager.getInstance().getWifiStore().saveWifiConnection(wifiRecord);
      WifiRecordStore wifiRecordStore =
          new WifiRecordStore(TheApplication.getAppContext());
      if (checkResult != null && checkResult.length == 3) {
        wifiRecordStore.saveCheckResults(bssid, checkResult[0], checkResult[1], checkResult[2]);
      }
      TheApplication.getEventBus().post(new BooleanHolder(true));
    }
    TheApplication.getEventBus().post(new BusEvent());
  }

  @Override
  public void onWifiResult(int result, String bssid, String ssid) {
    // Result 0 posts only the BusEvent; any other result is saved as a connection record with the
    // current time.
    if (result != 0) {
      WifiRecord record = new WifiRecord();
      record.priority = result;
      record.bssid = bssid;
      record.ssid = ssid;
      record.expiresAt = System.currentTimeMillis();
      AppManager.getInstance().getWifiStore().saveWifiConnection(record);
    }
    TheApplication.getEventBus().post(new BusEvent());
  }

  @Override
  public boolean isLocationEnabled() {
    // Backs the presenter's first check with the scan-enabled setting.
    return ScanSettings.getInstance().isScanEnabled();
  }

  @Override
  public boolean hasPermission() {
    PreferenceManager manager =
        PreferenceManager.getInstance(TheApplication.getAppContext());
    return manager.getBoolean("key_auto_scan_wifi_enable", true);
  }

  @Override
  public void setScanEnabled(boolean enable) {
    PreferenceManager manager =
        PreferenceManager.getInstance(TheApplication.getAppContext());
    manager.putBoolean("key_auto_scan_wifi_enable", enable);
    // The second key records that the user changed the setting; the auto-scan service is then
    // started or stopped to match.
    manager.putBoolean("key_auto_scan_wifi_user_has_change", true);
    Intent intent = new Intent(TheApplication.getAppContext(),
        WifiAutoScanService.class);
    if (enable) {
      TheApplication.getAppContext().startService(intent);
    } else {
      TheApplication.getAppContext().stopService(intent);
    }
  }

  @Override
  public boolean isFirstRun() {
    return prefStore.isFirstRun();
  }

  @Override
  public void showDialog() {
    // Only clears the first-run flag in PrefsStore.
    prefStore.setFirstRun(false);
  }

  @Override
  public boolean isSupported() {
    KeyguardManager keyguardManager =
        (KeyguardManager) TheApplication.getAppContext()
            .getSystemService(Context.KEYGUARD_SERVICE);
    // True while the keyguard restricts input; the presenter then defers the scan until the user
    // is present.
    return keyguardManager.inKeyguardRestrictedInputMode();
  }

  @Override
  public boolean isKnownMachine(String bssid) {
    long time = getLastConnectTime(bssid);
    // A BSSID without a stored time reaches isInTimeWindow as 0.
    return RemoteConfigManager.getInstance().getWifiConfig().isInTimeWindow(time);
  }

  @Override
  public boolean isWifiAvailable() {
    return true;
  }

  @Override
  public boolean isDebug() {
    // When the ad config is enabled, the presenter's canShowScan returns false and init calls
    // showScanStart.
    return AdConfig.getInstance().isEnabled();
  }
}
