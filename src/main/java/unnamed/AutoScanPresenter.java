/*
 * Runs a timed seven-step network check whenever the device joins a Wi-Fi access point whose BSSID
 * passes the model's isKnownMachine test, and places an ad on the result screen. onWifiConnected
 * and onUserPresent lead to tryStartScan, which asks the view to open. startScan then runs the
 * checks in a chain on the model's worker thread through continueDetect, while scheduleDetection
 * posts main-thread runnables at fixed offsets that show each step and read the flags the worker
 * has set. scanStep, the check flags and wifiPortalResult are shared between the two threads.
 * Results go back to the model through onWifiResultDetailed or onWifiResult, including a partial
 * result when Wi-Fi drops mid-scan, and the ad arrives through EventBus subscribers that
 * registerSubscribers adds.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.ScanTasks;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for auto wifi scan screen.
 */
public class AutoScanPresenter implements ScanTasks.ScanCallbacks,
    AutoScanContract.AutoScanListener {
  /**
   * Seconds for waiting.
   */
  private static final int WAIT_SECOND = 5;

  /**
   * Milliseconds for waiting.
   */
  private static final int WAIT_MILLI_SECOND = WAIT_SECOND * 1000;

  /**
   * When true, no new scan is started.
   */
  public static boolean sScanBlocked = false;

  /**
   * When true, no new scan is started.
   */
  public static boolean sWifiPaused = false;

  public static boolean sDebugMode = false;

  /**
   * Log tag.
   */
  private final String tag = "AutoScanPresenter";

  /**
   * True if ad is ready to present.
   */
  private boolean isAdReady = false;

  /**
   * True once the scan result has been shown.
   */
  private boolean isConnectHandled = false;

  /**
   * True if device screen is on and false otherwise.
   */
  private boolean isScreenOn = true;

  /**
   * True if the keyguard is not locked.
   */
  private boolean isNetworkChecked = false;

  /**
   * Loaded ad.
   */
  private AdData wifiItem;

  /**
   * True if a scan waits for the screen to be on and unlocked.
   */
  private boolean pendingReconnect = false;

  /**
   * Model of the auto wifi scan.
   */
  private AutoScanContract.WifiScanListener scanner;

  /**
   * View to present auto wifi scan.
   */
  private AutoScanContract.AutoScanView view;

  /**
   * Allows the scan screen when there is no model, or when the model's isDebug check reports
   * false.
   */
  @Override
  public boolean canShowScan() {
    return scanner == null || !scanner.isDebug();
  }

  /**
   * True if scan is started, otherwise false.
   */
  private boolean isScanStarted = false;

  /**
   * True if auto scan is turned on, false otherwise.
   */
  private boolean isAutoScanOn = true;

  /**
   * True if skipping first event while first start, otherwise false.
   */
  private boolean skipFirstEvent = true;

  /**
   * Step currently performing in scanning process.
   */
  private volatile int scanStep;

  /**
   * Result of the wifi portal check.
   */
  private volatile int wifiPortalResult = 0;

  /**
   * Last wifi Bssid.
   */
  private String lastBssid;

  /**
   * Last Wi-Fi ssid.
   */
  private String lastSsid;

  /**
   * Delay of the next scheduled step.
   */
  private long scheduleDelay = 0;

  /**
   * Scan type.
   */
  private int scanType;

  /**
   * Last connected Wi-Fi info.
   */
  private WifiInfo wifiInfo;

  /**
   * Time when scan is started.
   */
  private long scanStartTime = 0;

  /**
   * True if first verification passed, otherwise false.
   */
  private boolean firstCheckOk = false;

  /**
   * True if second verification passed, otherwise false.
   */
  private volatile boolean secondCheckOk = false;

  /**
   * True if third verification passed, otherwise false.
   */
  private boolean thirdCheckOk = false;

  /**
   * True if the last verification passed, otherwise false.
   */
  private boolean finalCheckOk = false;

  /**
   * True if scan process is completed, otherwise false.
   */
  private boolean scanCompleted;

  /**
   * Results of the fourth, fifth and sixth checks.
   */
  private boolean checkResult4 = false;
  /**
   * Set on the worker thread by runFifthCheck and read later by the fifth result runnable in
   * scheduleDetection, so the worker must reach step 5 before that runnable fires or false is
   * shown.
   */
  private boolean checkResult5 = false;
  /**
   * Set by runSixthCheck; unlike checks four and five, a false value here ends the timeline
   * through finishWithWarning.
   */
  private boolean checkResult6 = false;

  /**
   * Event subscriber for Ad loaded event.
   */
  private final EventSubscriber<AdLoadEvent> adLoadedSubscriber = new EventSubscriber<AdLoadEvent>() {
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdLoadEvent event) {
      int moduleId = event.getType();
      // Only module 104 is handled, and the subscriber unregisters itself so it gets no further
      // load events until registerSubscribers adds it again.
      if (moduleId == 104) {
        if (EventBus.getDefault().isRegistered(this)) {
          EventBus.getDefault().unregister(this);
        }
        ArrayList<AdItem> items = event.getItems();
        AdModuleInfoBean info = event.getModuleInfo();
        AdManager.getInstance().remove(moduleId);
        if (items != null && items.size() > 0) {
          // Only the first loaded item is used; showAd does nothing if the factory returns null,
          // and in that case isAdReady stays false.
          wifiItem = AdDataFactory.create(items.get(0), info);
          showAd();
          if (wifiItem != null) {
            isAdReady = true;
            view.onDeviceAdded(wifiItem);
            view.onDeviceShow();
          }
        }
        // The module info is cached whether or not any items arrived.
        AdCacheManager.getInstance().store(info);
      }
    }
  };

  /**
   * Event subscriber for ad clicked.
   */
  private final EventSubscriber<AdClickEvent> adClickSubscriber = new EventSubscriber<AdClickEvent>() {
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdClickEvent event) {
      // A click counts only when its ad id matches the ad currently held; it is recorded, reported
      // with entrance "3" and passed on to the view.
      if (wifiItem != null && wifiItem.getAdId() == event.getAdId()) {
        AdUtils.markClicked(TheApplication.getAppContext(), wifiItem);
        reportAdClick("3");
        view.onDeviceBusyCheck();
      }
    }
  };

  /**
   * Constructor of presenter for auto wifi scan screen.
   *
   * @param view View to display auto wifi scan screen.
   * @param scanner Model of the auto wifi scan.
   */
  public AutoScanPresenter(AutoScanContract.AutoScanView view,
      AutoScanContract.WifiScanListener scanner) {
    this.view = view;
    this.scanner = scanner;
    // Reads the screen state once at construction so isScreenOn is right before the first
    // onScreenStateChanged call.
    initMainProcess();
  }

  private void initMainProcess() {
    PowerManager powerManager = (PowerManager) TheApplication.getAppContext()
        .getSystemService(Context.POWER_SERVICE);
    // isInteractive exists from API 20; older devices fall back to the deprecated isScreenOn.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      isScreenOn = powerManager.isInteractive();
    } else {
      isScreenOn = powerManager.isScreenOn();
    }
  }

  @Override
  public void init() {
    // The ViewBinder maps the ad layout's views onto the MoPub static native renderer before
    // module 104 is loaded; registerSubscribers later asks AdManager to post that module once it
    // reports an ad.
    if (scanner.isWifiAvailable()) {
      ViewBinder viewBinder = new ViewBinder.Builder(R.layout.layout_permission_alarm_ad)
          .iconImageId(R.id.ad_icon)
          .mainImageId(R.id.ad_head)
          .titleId(R.id.ad_info_title)
          .textId(R.id.ad_info_detail)
          .callToActionId(R.id.ad_action)
          .privacyInformationIconImageId(R.id.ad_mopub_logo)
          .build();
      MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(viewBinder);
      MoPubAdConfig adConfig = new MoPubAdConfig().moPubNativeConfig(
          new MoPubNativeConfig(renderer, null));
      AdManager.getInstance().load(104, 1, adConfig, true);
    }

    if (scanner != null && scanner.isDebug()) {
      view.showScanStart();
    }
  }

  @Override
  public void unregisterEvents() {
    // Each unregister is guarded by isRegistered, so calling this when neither subscriber is
    // registered does nothing.
    if (EventBus.getDefault().isRegistered(adClickSubscriber)) {
      EventBus.getDefault().unregister(adClickSubscriber);
    }
    if (EventBus.getDefault().isRegistered(adLoadedSubscriber)) {
      EventBus.getDefault().unregister(adLoadedSubscriber);
    }
  }

  @Override
  public void loadAutoScanState() {
    if (view == null || scanner == null) {
      return;
    }
    // The saved preference (true when never set) drives both the local flag and the view's toggle.
    isAutoScanOn = scanner.hasPermission();
    view.setDeviceVisible(isAutoScanOn);
  }

  @Override
  public void startScan() {
    // Every flag from the previous run is reset first, because the timeline runnables read them
    // and would otherwise show stale results.
    scanStep = 0;
    wifiPortalResult = 0;
    firstCheckOk = false;
    secondCheckOk = false;
    thirdCheckOk = false;
    finalCheckOk = false;
    checkResult4 = false;
    checkResult5 = false;
    checkResult6 = false;
    // Start time for the minimum wait that onWifiDisconnected enforces before it shows a result.
    scanStartTime = System.currentTimeMillis();
    Integer[] intArray = new Integer[0];
    // The presenter is passed as the task's callbacks; onWifiPortalChecked stores the portal
    // result that the second and third timeline checks read.
    ScanTasks.startScanTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intArray);
    if (scanner != null) {
      // The check chain runs on the model's worker thread: each passing check calls continueDetect
      // again, so with every check passing the steps go 1, 2, ... 7 in one call stack, and the
      // first failing check leaves scanStep and every later flag where they are.
      scanner.postTask(new Runnable() {
        @Override
        public void run() {
          Logger.debug(tag, "scan time >> ");
          continueDetect();
        }
      });
    }

    if (view != null) {
      Logger.debug(tag, "showScanStart time >> ");
      // wifiPortalResult was just set to 0, so unless the portal callback has already arrived,
      // scheduleDetection picks its 3000 ms wait for the second check.
      scheduleDetection();
    }
  }

  @Override
  public void stopScan() {
    // onScanStopped interrupts the worker chain and onScanStarted clears every pending timeline
    // runnable on the main handler, so both halves of the scan stop; the held ad is then released.
    if (view != null && isScanStarted) {
      view.onDeviceStop();
      view.onDeviceBusyCheck();
    }
    if (scanner != null) {
      scanner.onScanStopped();
      scanner.onScanStarted();
    }
    if (wifiItem != null) {
      AdUtils.release(wifiItem);
      wifiItem = null;
    }
  }

  @Override
  public void onWifiConnected(WifiInfo wifiInfo) {
    if (scanner == null || wifiInfo == null) {
      return;
    }
    // On the first run the event only clears the first-run flag and is dropped; in either case the
    // first event a new presenter sees never starts a scan.
    if (scanner.isFirstRun()) {
      scanner.showDialog();
      skipFirstEvent = false;
      return;
    }
    if (skipFirstEvent) {
      skipFirstEvent = false;
      return;
    }
    // The connection counts as unchanged when a previous WifiInfo exists and either BSSID is null
    // or both match; for example, previous "aa" and new "aa" means unchanged, and no previous info
    // means changed.
    boolean connectionChanged = true;
    if (this.wifiInfo != null && (wifiInfo.getBSSID() == null || this.wifiInfo.getBSSID() == null
        || wifiInfo.getBSSID().equals(this.wifiInfo.getBSSID()))) {
      connectionChanged = false;
    }
    // Stored even when unchanged, so that tryStartScan compares the live connection with the
    // latest event.
    this.wifiInfo = wifiInfo;
    if (!connectionChanged) {
      return;
    }
    String bssid = wifiInfo.getBSSID();
    // Only BSSIDs accepted by the model's time-window check go on; others are ignored without
    // setting pendingReconnect.
    boolean known = scanner.isKnownMachine(bssid);
    if (known) {
      if (isScreenOn) {
        // isSupported reports a locked keyguard, so an unlocked, lit screen starts at once, while
        // a locked or dark one sets pendingReconnect for onUserPresent to pick up.
        isNetworkChecked = !scanner.isSupported();
        if (isNetworkChecked) {
          tryStartScan();
        } else if (this.wifiInfo == null || connectionChanged) {
          pendingReconnect = true;
        }
      } else {
        if (this.wifiInfo == null || connectionChanged) {
          pendingReconnect = true;
        }
      }
    }
  }

  /**
   * Try to start scan process.
   */
  private void tryStartScan() {
    WifiInfo info = scanner.getWifiInfo();
    // Starts only if the live connection still has the same BSSID as the stored event, no scan is
    // open, and neither static block flag is set.
    if (wifiInfo == null || wifiInfo.getBSSID() == null || info == null
        || info.getBSSID() == null || (!info.getBSSID().equals(wifiInfo.getBSSID()))
        || view == null || isScanStarted || sScanBlocked || sWifiPaused) {
      return;
    }
    // The view decides whether the scan screen actually opened; if it did not, nothing is reset or
    // recorded.
    isScanStarted = view.onDeviceReady();
    if (!isScanStarted) {
      return;
    }
    isConnectHandled = false;
    isAdReady = false;
    scanCompleted = false;
    // WifiInfo.getSSID wraps UTF-8 names in double quotes, which are stripped for display here and
    // in the other view calls.
    view.onDeviceStart(wifiInfo.getSSID().replace("\"", ""));
    view.onDeviceAdded2();
    // In the model this stores the current time under the BSSID, the value isKnownMachine later
    // reads back.
    scanner.onError(wifiInfo.getBSSID());
  }

  @Override
  public void onScanViewClosed() {
    // Clearing the flag lets tryStartScan open the screen again on a later connection.
    isScanStarted = false;
  }

  @Override
  public void toggleAutoScan() {
    // The model saves the new value and starts or stops the background service to match.
    isAutoScanOn = !isAutoScanOn;
    if (view != null) {
      view.setDeviceVisible(isAutoScanOn);
    }
    if (scanner != null) {
      scanner.setScanEnabled(isAutoScanOn);
    }
  }

  @Override
  public void onWifiDisconnected() {
    // Does nothing once the final timeline runnable has set scanCompleted; before that, a running
    // scan is reported and stopped according to how far the worker chain got.
    if (!scanCompleted) {
      Logger.debug(tag, "断网处理");
      if (wifiInfo != null) {
        lastBssid = wifiInfo.getBSSID();
        lastSsid = wifiInfo.getSSID();
      }
      if (isScanStarted) {
        String curSsid = lastSsid;
        // secondCheckOk and thirdCheckOk are set by the timeline runnables, not by the worker, so
        // this depends on how far the on-screen timeline has progressed.
        boolean secondOk = firstCheckOk && secondCheckOk && thirdCheckOk;
        switch (scanStep) {
          case 1:
          case 2:
          case 3:
            // Steps 1 to 3 report result 0, which the model never stores, so only a BusEvent is
            // posted.
            if (!TextUtils.isEmpty(curSsid) && !TextUtils.isEmpty(lastBssid)) {
              scanner.onWifiResultDetailed(0, lastBssid, curSsid, 8, (boolean[]) new boolean[]{
                  checkResult4, checkResult5, checkResult6
              });
            }
            break;
          case 4:
          case 5:
            // Steps 4 and 5 pass strength 8, so the model saves only the connection state; for
            // example, all of the first three checks passed gives 11, otherwise 10.
            if (!TextUtils.isEmpty(curSsid) && !TextUtils.isEmpty(lastBssid)) {
              Logger.warn("dealWifiUnvalibe1", "----" + String.valueOf(secondOk));
              scanner.onWifiResultDetailed(secondOk ? 11 : 10, lastBssid, curSsid, 8,
                  (boolean[]) new boolean[]{
                      checkResult4, checkResult5, checkResult6
                  });
            }
            break;
          case 6:
            if (!TextUtils.isEmpty(curSsid) && !TextUtils.isEmpty(lastBssid)) {
              Logger.warn("dealWifiUnvalibe2", "----" + String.valueOf(secondOk));
              scanner.onWifiResultDetailed(secondOk ? 11 : 10, lastBssid, curSsid, 7,
                  (boolean[]) new boolean[]{
                      checkResult4, checkResult5, checkResult6
                  });
            }
            break;
          case 7:
            if (!TextUtils.isEmpty(curSsid) && !TextUtils.isEmpty(lastBssid)) {
              Logger.warn("dealWifiUnvalibe3", "----" + String.valueOf(secondOk));
              scanner.onWifiResultDetailed(secondOk ? 11 : 10, lastBssid, curSsid,
                  scanner.getSignalStrength(),
                  (boolean[]) new boolean[]{checkResult4, checkResult5, checkResult6});
            }
            break;
          default:
            break;
        }
        // The handler is cleared before the delayed result is posted; in the reverse order the
        // clear would also remove that result.
        scanner.onScanStopped();
        scanner.onScanStarted();
        Logger.debug(tag, "暂停任务");
        // For example, a scan that began 3200 ms ago waits 1800 ms more, while one that began 6000
        // ms ago shows its result at once.
        long elapsed = System.currentTimeMillis() - scanStartTime;
        if (elapsed >= WAIT_MILLI_SECOND) {
          handleDisconnect(lastSsid);
        } else {
          // Show the result only after the minimal waiting time has passed.
          scanner.postDelayedTask(new Runnable() {
            @Override
            public void run() {
              // lastSsid is read when the runnable runs, not when it is posted.
              handleDisconnect(lastSsid);
            }
          }, WAIT_MILLI_SECOND - elapsed);
        }
      }
    }
  }

  private void handleDisconnect(String ssid) {
    // Marks the result as shown and registers the ad subscribers so an ad can fill the result
    // screen; step 6 and the other steps lead to different view calls, and a null SSID skips the
    // name.
    isConnectHandled = true;
    registerSubscribers();
    view.onDeviceCancel();
    if (ssid != null) {
      if (scanStep == 6) {
        view.onDeviceSelected(ssid.replace("\"", ""));
      } else {
        view.onDeviceRenamed(ssid.replace("\"", ""));
      }
    }
    view.onDeviceStop();
  }

  private void checkStep1() {
    if (scanner != null) {
      runFirstCheck();
    }
  }

  /**
   * checkStep2 to checkStep7 re-check scanStep, so a call for the wrong step does nothing and the
   * chain stops there.
   */
  private void checkStep2() {
    if (scanStep == 2) {
      runSecondCheck();
    }
  }

  private void checkStep3() {
    if (scanStep == 3 && scanner != null) {
      runThirdCheck();
    }
  }

  private void checkStep4() {
    if (scanStep == 4 && scanner != null) {
      runFourthCheck();
    }
  }

  private void checkStep5() {
    if (scanStep == 5 && scanner != null) {
      runFifthCheck();
    }
  }

  private void checkStep6() {
    if (scanStep == 6 && scanner != null) {
      runSixthCheck();
    }
  }

  private void checkStep7() {
    if (scanStep == 7 && scanner != null) {
      runSeventhCheck();
    }
  }

  private void runFirstCheck() {
    if (view != null && scanner != null) {
      // The model backs this with its scan-enabled setting; a false value ends the chain at step
      // 1, and the timeline's 1500 ms runnable then reports the failure.
      firstCheckOk = scanner.isLocationEnabled();
      if (firstCheckOk) {
        continueDetect();
      }
    }
  }

  /**
   * Stores the failed result and shows it.
   */
  private void finishWithFailure() {
    // Runs inside a timeline runnable; clearing the main handler first cancels every later step,
    // including the final one, so scanCompleted stays false.
    scanner.onScanStarted();
    isConnectHandled = true;
    if (wifiInfo != null) {
      scanner.onWifiResult(10, wifiInfo.getBSSID(), wifiInfo.getSSID());
      view.showScanFailed(wifiInfo.getSSID().replace("\"", ""));
    }
    view.onDeviceStop();
  }

  /**
   * Steps 2 and 3 only advance the chain; their results come from wifiPortalResult in the
   * timeline.
   */
  private void runSecondCheck() {
    if (view != null && scanner != null) {
      continueDetect();
    }
  }

  private void runThirdCheck() {
    if (view != null && scanner != null) {
      continueDetect();
    }
  }

  private void runFourthCheck() {
    if (view != null && scanner != null) {
      // A false result stops the chain at step 4, leaving checks five and six false, so the sixth
      // timeline runnable ends the scan through finishWithWarning.
      checkResult4 = scanner.isConnected();
      if (checkResult4) {
        continueDetect();
      }
    }
  }

  private void runFifthCheck() {
    if (view != null && scanner != null) {
      checkResult5 = scanner.isScanning();
      if (checkResult5) {
        continueDetect();
      }
    }
  }

  private void runSixthCheck() {
    if (view != null && scanner != null) {
      checkResult6 = scanner.isNetworkAvailable();
      if (checkResult6) {
        continueDetect();
      }
    }
  }

  /**
   * Stores the result of a scan that failed in one of the last checks and shows it.
   */
  private void finishWithWarning() {
    // Stores a result only when the worker stopped at step 6 (strength 7) or step 7 (the model's
    // strength); at other steps nothing is stored, but the view is still cancelled and the result
    // is shown.
    int result = 10;
    scanner.onScanStarted();
    isConnectHandled = true;
    if (wifiInfo != null) {
      boolean allOk = firstCheckOk && secondCheckOk && thirdCheckOk;
      switch (scanStep) {
        case 6:
          Logger.warn("dealWifiUnvalibe4", "----" + String.valueOf(allOk));
          scanner.onWifiResultDetailed(allOk ? 11 : result, wifiInfo.getBSSID(),
              wifiInfo.getSSID(), 7, new boolean[]{checkResult4, checkResult5, checkResult6});
          break;
        case 7:
          Logger.warn("dealWifiUnvalibe5", "----" + String.valueOf(allOk));
          scanner.onWifiResultDetailed(allOk ? 11 : result, wifiInfo.getBSSID(),
              wifiInfo.getSSID(), scanner.getSignalStrength(),
              new boolean[]{checkResult4, checkResult5, checkResult6});
          break;
        default:
          break;
      }
      view.onDeviceCancel();
      view.onDeviceSelected(wifiInfo.getSSID().replace("\"", ""));
    }
    view.onDeviceStop();
  }

  /**
   * Does not call continueDetect, so the chain ends here with scanStep at 7.
   */
  private void runSeventhCheck() {
    if (view != null && scanner != null) {
      // Later failing checks override earlier ones: if the connection check and the network check
      // both fail, scanType ends as 7.
      scanType = scanner.getSignalStrength();
      if (!scanner.isConnected()) {
        scanType = 5;
      }
      if (!scanner.isScanning()) {
        scanType = 6;
      }
      if (!scanner.isNetworkAvailable()) {
        scanType = 7;
      }
      // Because && binds tighter than ||, this is true exactly for scanType 2, 3 or 4; for
      // example, 3 gives true and 5 gives false.
      finalCheckOk = scanType == 2 || scanType == 4
          || scanType == 3 && scanType != 5 && scanType != 6 && scanType != 7;
    }
  }

  private void registerSubscribers() {
    // Registration is guarded by isRegistered, so repeated calls from several result paths add
    // each subscriber once; AdManager is then asked to post module 104 if it reports an ad.
    if (scanner.isWifiAvailable()) {
      if (!EventBus.getDefault().isRegistered(adClickSubscriber)) {
        EventBus.getDefault().register(adClickSubscriber);
      }
      if (!EventBus.getDefault().isRegistered(adLoadedSubscriber)) {
        EventBus.getDefault().register(adLoadedSubscriber);
      }
      if (AdManager.getInstance().hasAd(104)) {
        AdManager.getInstance().postAd(104);
      }
    }
  }

  @Override
  public void onWifiPortalChecked(int result) {
    // Volatile because the main-thread timeline runnables read it, and the second check's wait was
    // fixed at scheduling time.
    this.wifiPortalResult = result;
    Logger.debug(tag, "isWifiPortal >> " + result);
  }

  private boolean continueDetect() {
    Logger.debug(tag, "start continueDetect >>");
    boolean result;
    // onScanStopped calls shutdownNow, which interrupts the worker, so the chain stops before
    // moving to the next step.
    if (Thread.currentThread().isInterrupted()) {
      Logger.debug(tag, "\u4e2d\u65ad\u5904\u7406 \u4efb\u52a1\u9000\u51fa");
      result = false;
    } else {
      // The step is advanced before it runs, so a check failing at step N leaves scanStep at N,
      // the value that onWifiDisconnected and finishWithWarning switch on.
      scanStep = nextStep();
      Logger.debug(tag, " end continueDetect >>");
      result = runCurrentStep();
    }
    return result;
  }

  private boolean runCurrentStep() {
    boolean result = true;
    switch (scanStep) {
      case 1:
        checkStep1();
        break;
      case 2:
        checkStep2();
        break;
      case 3:
        checkStep3();
        break;
      case 4:
        checkStep4();
        break;
      case 5:
        checkStep5();
        break;
      case 6:
        checkStep6();
        break;
      case 7:
        checkStep7();
        break;
      default:
        result = false;
        break;
    }
    return result;
  }

  /**
   * Steps 0 to 6 advance by one and 7 becomes 8; any other value wraps to 0.
   */
  private int nextStep() {
    int step;
    switch (scanStep) {
      case 0:
        step = 1;
        break;
      case 1:
        step = 2;
        break;
      case 2:
        step = 3;
        break;
      case 3:
        step = 4;
        break;
      case 4:
        step = 5;
        break;
      case 5:
        step = 6;
        break;
      case 6:
        step = 7;
        break;
      case 7:
        step = 8;
        break;
      default:
        step = 0;
        break;
    }
    return step;
  }

  private void showAd() {
    if (wifiItem != null) {
      view.prepareAdView();
      // Native ads take priority over banners; anything else uses the view's default ad layout.
      if (wifiItem.isNativeAd()) {
        view.showNativeAd(wifiItem);
      } else if (wifiItem.isBannerAd()) {
        view.showBannerAd(wifiItem);
      } else {
        view.showDefaultAd(wifiItem);
      }
    }
  }

  /**
   * Schedules the animated presentation of the seven checks and their results.
   */
  private void scheduleDetection() {
    view.onDeviceDismiss();
    // All offsets are measured from this call: with a 3000 ms wait, step 1 shows at 500 ms and
    // resolves at 1500, step 2 resolves at 5000, step 3 at 6500, steps 4 to 6 at 7600, 8700 and
    // 9800, and the final result at 11400 ms; with a 2000 ms wait each time from step 2 on is 1000
    // ms earlier.
    scheduleDelay = 500L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (view != null) {
          view.showFirstCheck();
          view.startCheckProgress();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 1000L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        // Reads the flag the worker set; if the worker has not reached step 1 by 1500 ms, this is
        // read as a failure.
        if (firstCheckOk) {
          view.setCheckResult(true);
        } else {
          registerSubscribers();
          view.setCheckResult(false);
          view.onDeviceCancel();
          finishWithFailure();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 500L;
    long maxTime;
    if (wifiPortalResult == 0) {
      maxTime = 3000L;
    } else {
      maxTime = 2000L;
    }
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (view != null) {
          view.showSecondCheck();
          view.startCheckProgress();
        }
      }
    }, scheduleDelay);
    Logger.debug(tag, "maxTime >> " + maxTime);
    scheduleDelay = maxTime + scheduleDelay;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        // Only portal result 2 fails the second check; the third fails on 2 or 3, so result 3
        // passes here and ends the scan at the third check.
        secondCheckOk = wifiPortalResult != 2;
        Logger.debug(tag, "mWifiPortalCheckResult >> " + wifiPortalResult);
        if (secondCheckOk) {
          view.setCheckResult(true);
        } else {
          registerSubscribers();
          view.setCheckResult(false);
          view.onDeviceCancel();
          finishWithFailure();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 500L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (view != null) {
          view.showThirdCheck();
          view.startCheckProgress();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 1000L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        thirdCheckOk = wifiPortalResult != 2 && wifiPortalResult != 3;
        if (thirdCheckOk) {
          view.setCheckResult(true);
        } else {
          registerSubscribers();
          view.setCheckResult(false);
          view.onDeviceCancel();
          finishWithFailure();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 500L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (view != null) {
          view.showFourthCheck();
          view.startCheckProgress();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 600L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        // Checks four and five only mark their result; a failure does not end the timeline.
        if (checkResult4) {
          view.setCheckResult(true);
        } else {
          view.setCheckResult(false);
        }
      }
    }, scheduleDelay);
    scheduleDelay += 500L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (view != null) {
          view.showFifthCheck();
          view.startCheckProgress();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 600L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (checkResult5) {
          view.setCheckResult(true);
        } else {
          view.setCheckResult(false);
        }
      }
    }, scheduleDelay);
    scheduleDelay += 500L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (view != null) {
          view.showSixthCheck();
          view.startCheckProgress();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 600L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (checkResult6) {
          view.setCheckResult(true);
        } else {
          registerSubscribers();
          view.setCheckResult(false);
          finishWithWarning();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 500L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        if (view != null) {
          view.showSeventhCheck();
          view.startCheckProgress();
        }
      }
    }, scheduleDelay);
    scheduleDelay += 1100L;
    scanner.postDelayedTask(new Runnable() {
      @Override
      public void run() {
        registerSubscribers();
        // Registers the ad subscribers first, whichever branch follows; success reports 11 only
        // when the first three checks all passed.
        if (!finalCheckOk) {
          view.setCheckResult(false);
          finishWithWarning();
        } else {
          view.setCheckResult(true);
          view.showScanSuccess();
          view.onDeviceStop();
          if (wifiInfo != null) {
            Logger.warn("dealWifiUnvalibe6",
                "----" + String.valueOf(firstCheckOk) + "===" + String.valueOf(secondCheckOk)
                    + "===" + String.valueOf(thirdCheckOk));
            scanner.onWifiResultDetailed(firstCheckOk && secondCheckOk && thirdCheckOk ? 11 : 10,
                wifiInfo.getBSSID(), wifiInfo.getSSID(), scanType,
                new boolean[]{checkResult4, checkResult5, checkResult6});
          }
        }
        // Set on both branches, so a later disconnect no longer reports; a timeline ended earlier
        // by finishWithFailure or finishWithWarning never reaches this line.
        scanCompleted = true;
      }
    }, scheduleDelay);
  }

  @Override
  public boolean isAdLoaded() {
    // Set only by the load subscriber once an ad item was built.
    return isAdReady;
  }

  @Override
  public boolean isResultShown() {
    // Set by handleDisconnect, finishWithFailure and finishWithWarning, and reset when
    // tryStartScan opens a new scan.
    return isConnectHandled;
  }

  @Override
  public void onScreenStateChanged(boolean screenOn) {
    this.isScreenOn = screenOn;
    // Turning the screen off drops any deferred start, and a running scan is stopped on both the
    // worker and the main handler.
    if (!screenOn) {
      isNetworkChecked = false;
      pendingReconnect = false;
      if (isScanStarted && view != null && scanner != null) {
        scanner.onScanStopped();
        scanner.onScanStarted();
        view.onDeviceStop();
        view.onDeviceBusyCheck();
      }
    }
  }

  @Override
  public void onUserPresent() {
    isNetworkChecked = true;
    // Proceeds with no stored connection or one whose BSSID still passes the time window, and only
    // if onWifiConnected deferred a start.
    boolean canScan = wifiInfo == null || scanner.isKnownMachine(wifiInfo.getBSSID());
    if (pendingReconnect && canScan) {
      tryStartScan();
    }
  }

  private void reportAdClick(String entrance) {
    StatisticsBean bean = StatisticsBean.create();
    bean.operateId = "f000_ad_click";
    bean.entrance = entrance;
    StatisticsReporter.report(bean);
  }
}
