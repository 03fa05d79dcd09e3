/*
 * Runs a timed Wi-Fi check sequence through states 1 to 8: connectivity, captive portal, internet
 * reachability, DNS, ARP and SSL flags, encryption level, then a speed test. runStep moves state
 * on through stepIndex, and dispatchStep starts that step; each step starts a colour animation and
 * posts a delayed callback on the host's handler. The callback reads a result, tells the view, and
 * then calls runStep, stops on a failure, or reports. The DNS, ARP, SSL and encryption values
 * arrive as ScanFlags events, and the portal value as a sticky DefaultIntHolder event. start needs
 * a non-null view and host while idle; stop returns to idle.
 */
package com.jb.networkspeed.newwifidetect.wifidetecttogether;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.SpeedTestTask;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdManager;
import unnamed.BusEvent;
import unnamed.DefaultIntHolder;
import unnamed.EventCallback;
import unnamed.Logger;
import unnamed.ScanFlags;

public class WifiDetectPresenter implements SpeedTestTask.Listener, WifiDetectContract.CountdownListener {

    /**
     * Step values in the order stepIndex walks them; any state outside 0 to 8 maps back to
     * STEP_IDLE.
     */
    private static final int STEP_IDLE = 0;
    private static final int STEP_CONNECTING = 1;
    private static final int STEP_PORTAL = 2;
    private static final int STEP_ARP = 3;
    private static final int STEP_DNS = 4;
    private static final int STEP_SSL = 5;
    private static final int STEP_SECURITY = 6;
    private static final int STEP_ENCRYPTION = 7;
    private static final int STEP_FINAL = 8;

    /**
     * Gradient positions. For PORTAL, SECURITY and ENCRYPTION, showProgress animates from index
     * minus one to index, and setGradient divides each colour delta by the step count it is given.
     */
    private static final int GRADIENT_1 = 1;
    private static final int GRADIENT_2 = 2;
    private static final int GRADIENT_3 = 3;

    private WifiDetectContract.WifiDetectView view;
    private WifiDetectContract.WifiDetectHost host;

    private Handler handler;
    private SpeedTestTask scanTask;
    private ValueAnimator colorAnimator;
    /**
     * 0 means idle. start requires it, and both stop and the end of the speed step restore it.
     */
    protected int state = STEP_IDLE;
    private WifiInfo wifiInfo;

    /**
     * Step outcomes, set by the step callbacks and read by reportStep, buildResultBean and the
     * security check; stop does not reset them.
     */
    protected boolean wifiConnected = false;
    protected boolean portalPassed = false;
    protected boolean networkPassed = false;
    protected boolean securityRisky = false;
    protected boolean dnsResult = false;
    protected boolean arpResult = false;
    protected boolean sslResult = false;

    /**
     * Start and end colours of the two-colour background with their deltas, written by setGradient
     * and read by the animator's update listener.
     */
    private int startRed;
    private int startGreen;
    private int startBlue;
    private int deltaRed;
    private int deltaGreen;
    private int deltaBlue;
    private int endRed;
    private int endGreen;
    private int endBlue;
    private int endDeltaRed;
    private int endDeltaGreen;
    private int endDeltaBlue;
    private int animSteps;

    /**
     * Latest speed value from the scan task; it is sent to the view, saved through recordPortal
     * and copied into the result bean.
     */
    protected long timestamp = 0L;

    /**
     * These hold the latest ScanFlags values and stay safe, or 1, until an event arrives, so a
     * check with no event counts as passed.
     */
    private int encryptionType = 1;
    private boolean dnsSafe = true;

    private boolean arpSafe = true;

    private boolean sslSafe = true;

    /**
     * Fraction at the last colour push, used to skip changes smaller than 0.05.
     */
    private float animFraction;

    private EventCallback<ScanFlags> dnsEventListener = new EventCallback<ScanFlags>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(ScanFlags flags) {
            // Modes 1 to 3 set the DNS, ARP and SSL flags from enabled, and mode 4 takes level as
            // the encryption type; other modes are ignored.
            switch (flags.mode) {
                case 1:
                    dnsSafe = flags.enabled;
                    Logger.debug("WifiDetectPresenter:onEventMainThread", "[TYPE_DNS]:" + flags.enabled);
                    break;
                case 2:
                    arpSafe = flags.enabled;
                    Logger.debug("WifiDetectPresenter:onEventMainThread", "[TYPE_ARP]:" + flags.enabled);
                    break;
                case 3:
                    sslSafe = flags.enabled;
                    Logger.debug("WifiDetectPresenter:onEventMainThread", "[TYPE_SSL]:" + flags.enabled);
                    break;
                case 4:
                    encryptionType = flags.level;
                    Logger.debug("WifiDetectPresenter:onEventMainThread", "[TYPE_ENCRYPTION]:" + flags.enabled + flags.level);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 0 means no portal event yet, 2 fails both the portal and internet checks, and 3 fails only
     * the internet check.
     */
    private int portalState = 0;
    private EventCallback<DefaultIntHolder> portalEventListener = new EventCallback<DefaultIntHolder>() {

        @Override
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEventMainThread(DefaultIntHolder defaultIntHolder) {
            Logger.debug("isWifiPortal", "接收事件");
            portalState = defaultIntHolder.value;
        }
    };

    /**
     * Encryption level after the failed-check overrides; the encryption step passes it to
     * recordScan.
     */
    private int securityLevel = 1;

    /**
     * The DNS listener is registered here as well as in start, so results posted before start are
     * still caught.
     */
    public WifiDetectPresenter() {
        if (!TheApplication.getEventBus().isRegistered(dnsEventListener)) {
            TheApplication.getEventBus().register(dnsEventListener);
        }
    }


    @Override
    public boolean start(WifiDetectContract.WifiDetectView view, WifiDetectContract.WifiDetectHost host) {
        boolean started = false;
        // With a null argument, or while a run is already in progress, nothing happens and false
        // is returned.
        if (view != null && host != null && state == STEP_IDLE) {
            if (!TheApplication.getEventBus().isRegistered(dnsEventListener)) {
                TheApplication.getEventBus().register(dnsEventListener);
            }
            this.view = view;
            this.host = host;
            // The handler comes from the host; with WifiDetectAdapter it runs callbacks on the
            // main thread.
            handler = this.host.createHandler();
            wifiInfo = this.host.currentWifiInfo();
            // From idle this moves to STEP_CONNECTING, so the first check starts at once.
            started = runStep();
        }
        return started;
    }

    @Override
    public boolean runStep() {
        // The next step depends only on the current state; from STEP_FINAL it becomes idle, and
        // dispatchStep then returns false.
        state = stepIndex();
        return dispatchStep();
    }

    @Override
    public void stop() {
        if (TheApplication.getEventBus().isRegistered(dnsEventListener)) {
            TheApplication.getEventBus().unregister(dnsEventListener);
        }
        if (TheApplication.getEventBus().isRegistered(portalEventListener)) {
            TheApplication.getEventBus().unregister(portalEventListener);
        }
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator.removeAllUpdateListeners();
            colorAnimator.removeAllListeners();
            colorAnimator = null;
        }

        if (handler != null) {
            // Drops every pending step callback, so no check completes after stop.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (scanTask != null) {
            scanTask.stop();
            scanTask = null;
        }
        if (view != null) {
            view = null;
        }
        if (host != null) {
            host = null;
        }
        // The step and portal state return to their start values, while the check flags and
        // ScanFlags values keep theirs.
        state = STEP_IDLE;
        portalState = 0;

    }

    @Override
    public WiFiScanResultBean buildResultBean() {
        // When there is no Wi-Fi info, the bean is returned without any setter being called.
        WiFiScanResultBean resultBean = new WiFiScanResultBean();
        if (wifiInfo != null) {
            String ssidData = wifiInfo.getSSID();
            String ssid = "";
            if (!TextUtils.isEmpty(ssidData)) {
                // Android reports SSIDs wrapped in double quotes, and they are stripped here.
                ssid = ssidData.replace("\"", "");
            }
            resultBean.setShowAd(true);
            // The bean asks for animation only when connectivity, portal, internet and the risk
            // flag are all true.
            resultBean.setNeedAnimation(!wifiConnected || !portalPassed || !networkPassed || !securityRisky ? false : true);
            resultBean.setTimestamp(timestamp);
            resultBean.setSsid(ssid);
            resultBean.setAutoClose(securityRisky);
        }
        return resultBean;
    }

    @Override
    public void reportStep() {
        if (view == null || host == null) {
            return;
        }
        // The first three steps pass status 0, which the adapter ignores. Later steps pass 11 when
        // connectivity, portal and internet all passed, and 10 otherwise. Encryption 8 routes the
        // save to the connection store; the security step passes 7, and the encryption step passes
        // the computed level.
        switch (state) {
            case STEP_CONNECTING:
            case STEP_PORTAL:
            case STEP_ARP:
                if (wifiInfo != null) {
                    host.recordScan(0, wifiInfo.getBSSID(), wifiInfo.getSSID(), 8, new boolean[]{dnsResult, arpResult, sslResult});
                }
                break;
            case STEP_DNS:
            case STEP_SSL:
                if (wifiInfo != null) {
                    host.recordScan(wifiConnected && portalPassed && networkPassed ? 11 : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), 8, new boolean[]{dnsResult, arpResult, sslResult});
                }
                break;
            case STEP_SECURITY:
                if (wifiInfo != null) {
                    host.recordScan(wifiConnected && portalPassed && networkPassed ? 11 : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), 7, new boolean[]{dnsResult, arpResult, sslResult});
                }
                break;
            case STEP_ENCRYPTION:
                if (wifiInfo != null) {
                    host.recordScan(wifiConnected && portalPassed && networkPassed ? 11 : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), securityLevel, new boolean[]{dnsResult, arpResult, sslResult});
                }
                break;
            default:
                break;
        }
        // The page depends only on the step reached: both security steps report completion, the
        // speed step opens the speed result, and every earlier step opens the safe result page.
        if (state == STEP_SECURITY || state == STEP_ENCRYPTION) {
            view.onWifiCheckDone();
        } else if (state == STEP_FINAL) {
            view.openSpeedResultPage();
        } else {
            view.openSafeResultPage();
        }
    }

    @Override
    public void onFinalSpeed(long ms) {
        // Calls outside STEP_FINAL are ignored, such as a result that arrives after the timeout
        // already ended the run.
        if (state == STEP_FINAL) {
            // Removes the pending onFinalCheckDone timeout so the speed result is not reported
            // twice.
            cancelPending();
            timestamp = ms;
            if (view != null) {
                view.onWifiSpeedFinished(ms);
                if (wifiInfo != null) {
                    String bssid = wifiInfo.getBSSID();
                    host.recordPortal(bssid, timestamp);
                }
                // From STEP_FINAL this returns the presenter to idle.
                runStep();
            }
        }
    }

    /**
     * Same as onFinalSpeed, but it reuses the last timestamp instead of taking a new one.
     */
    @Override
    public void onTestFinished() {
        if (state == STEP_FINAL) {
            cancelPending();
            if (view != null) {
                view.onWifiSpeedFinished(timestamp);
                if (wifiInfo != null) {
                    String bssid = wifiInfo.getBSSID();
                    host.recordPortal(bssid, timestamp);
                }
                runStep();
            }
        }
    }

    @Override
    public void onSpeedUpdate(long ms) {
        // Outside the speed step, updates change neither the stored value nor the view.
        if (state == STEP_FINAL) {
            timestamp = ms;
            if (view != null) {
                view.onWifiSpeedUpdate(ms);
            }
        }
    }

    protected void startInitialCheck() {
        if (handler != null) {
            // The colour animator is created here through setGradient, and later steps reuse it.
            // Without a handler, nothing is started.
            showProgress(STEP_CONNECTING, 1, 500);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onWifiCheckDone();
                }
            }, 500);
        }
    }

    protected void startPortalCheck() {
        // Each start method checks the state again, so a call meant for another step does nothing.
        if (state == STEP_PORTAL) {
            if (!TheApplication.getEventBus().isRegistered(portalEventListener)) {
                Logger.debug("isWifiPortal", "注册事件");
                TheApplication.getEventBus().register(portalEventListener);
            }
            // Waits 2000 ms if no portal value has arrived yet, or 500 ms if the sticky delivery
            // already supplied one.
            long wait = (portalState == 0) ? 2000 : 500;
            showProgress(STEP_PORTAL, GRADIENT_2, wait);
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onPortalCheckDone();
                    }
                }, wait);
            }
        }
    }

    protected void startArpCheck() {
        if (state == STEP_ARP) {
            showProgress(STEP_ARP, GRADIENT_1, 1000);
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onArpCheckDone();
                    }
                }, 1000);
            }
        }
    }

    protected void startDnsCheck() {
        if (state == STEP_DNS) {
            showProgress(STEP_DNS, GRADIENT_1, 500);
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onDnsCheckDone();
                    }
                }, 500);
            }
        }
    }

    protected void startSslCheck() {
        if (state == STEP_SSL) {
            showProgress(STEP_SSL, GRADIENT_1, 500);
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The SSL step's timer stores the ARP flag; the SSL flag is read in the
                        // next step.
                        onArpResult();
                    }
                }, 500);
            }
        }
    }

    protected void startEncryptionCheck() {
        if (state == STEP_SECURITY) {
            showProgress(STEP_SECURITY, GRADIENT_2, 1000);
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // STEP_SECURITY is started here, and its timer reads the SSL flag through
                        // onSslCheckDone.
                        onSslCheckDone();
                    }
                }, 1000);
            }
        }
    }

    protected void startSecurityCheck() {
        if (state == STEP_ENCRYPTION) {
            showProgress(STEP_ENCRYPTION, GRADIENT_3, 1000);
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // STEP_ENCRYPTION is started here, and its timer computes the final
                        // security level.
                        onSecurityCheckDone();
                    }
                }, 1000);
            }
        }
    }

    protected void startFinalCheck() {
        if (state == STEP_FINAL) {
            // The task is created once and reused, but start is called on every run of this step.
            if (scanTask == null) {
                scanTask = host.createScanTask(this);
            }
            scanTask.start();
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onFinalCheckDone();
                    }
                }, 3000 / adDelayFactor() / adDelayFactor());
            }
        }
    }


    protected void onWifiCheckDone() {
        if (view != null && host != null) {
            // Availability is read from the host when the callback runs, 500 ms after the step
            // began.
            wifiConnected = host.isWifiAvailable();
            view.onWifiAvailableChecked(wifiConnected);
            if (wifiConnected) {
                runStep();
            } else {
                reportFailure();
            }
        }
    }

    /**
     * Saves the connection with status 10 and opens the retry page. The state stays on the failed
     * step, so nothing more runs until runStep or stop.
     */
    private void reportFailure() {
        if (wifiInfo != null) {
            host.recordConnection(10, wifiInfo.getBSSID(), wifiInfo.getSSID());
        }
        view.openSpeedRetryPage();
    }

    protected void onPortalCheckDone() {
        // Stops listening once the portal value has been read.
        if (TheApplication.getEventBus().isRegistered(portalEventListener)) {
            TheApplication.getEventBus().unregister(portalEventListener);
        }
        if (view != null && host != null) {
            // Any value except 2 passes, including 0 when no event arrived.
            portalPassed = (portalState != 2);
            view.onWifiPortalChecked(portalPassed);
            if (portalPassed) {
                runStep();
            } else {
                reportFailure();
            }
        }
    }


    protected void onArpCheckDone() {
        if (view != null && host != null) {
            // Example: portalState 3 passes the portal step but fails here.
            networkPassed = (portalState != 2)
                    && (portalState != 3);
            view.onInternetChecked(networkPassed);
            if (networkPassed) {
                // runStep is not called, so the run waits at STEP_ARP until runStep is called
                // again through the contract.
                view.onWifiConnectedResult(!wifiConnected || !portalPassed || !networkPassed ? false : true);
            } else {
                reportFailure();
            }
        }
    }

    private void onDnsCheckDone() {
        if (view != null && host != null) {
            dnsResult = dnsSafe;
            view.onDnsChecked(dnsResult);
            runStep();
        }
    }

    private void onArpResult() {
        if (view != null && host != null) {
            arpResult = arpSafe;
            view.onArpChecked(arpResult);
            runStep();
        }
    }


    private void onSslCheckDone() {
        if (view != null && host != null) {
            sslResult = sslSafe;
            // On success, runStep posts the next step's timer before the view hears the SSL
            // result. On failure, the run ends at STEP_SECURITY, and reportSecurity saves it with
            // encryption 7.
            if (sslResult) {
                runStep();
                view.onSslChecked(sslResult);
                return;
            }
            reportSecurity();
        }
    }

    private void reportSecurity() {
        // Saves the result for the current step and tells the view the check is done; no further
        // step is started.
        switch (state) {
            case STEP_SECURITY:
                if (wifiInfo != null) {
                    host.recordScan(wifiConnected && portalPassed && networkPassed ? 11 : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), 7, new boolean[]{dnsResult, arpResult, sslResult});
                }
                break;
            case STEP_ENCRYPTION:
                if (wifiInfo != null) {
                    host.recordScan(wifiConnected && portalPassed && networkPassed ? 11 : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), securityLevel, new boolean[]{dnsResult, arpResult, sslResult});
                }
                break;
            default:
                break;
        }
        view.onWifiCheckDone();
    }

    protected void onSecurityCheckDone() {
        if (view != null && host != null) {
            // Overrides apply in the order DNS, ARP, SSL, so the last failing check wins; for
            // example, DNS and SSL both failing gives 7.
            securityLevel = encryptionType;
            Logger.debug("WifiDetectPresenter:handleScanResultWifiSecurity", "[]:" + securityLevel);
            // A failed DNS, ARP or SSL check overrides the reported encryption type
            if (!dnsResult) {
                securityLevel = 5;
            }
            if (!arpResult) {
                securityLevel = 6;
            }
            if (!sslResult) {
                securityLevel = 7;
            }
            // In effect, levels 2, 3 and 4 are risky; the default 1 and the failed-check levels 5
            // to 7 are not.
            if (securityLevel == 2 ||
                    securityLevel == 4 ||
                    (securityLevel == 3 && securityLevel != 5 &&
                            securityLevel != 6 && securityLevel != 7)) {
                securityRisky = true;
            } else {
                securityRisky = false;
            }
            view.onWifiSecurityProgress(securityLevel);
            view.onSecurityAvailableChecked(securityLevel == 2 ||
                    securityLevel == 4 ||
                    securityLevel == 3);
            // A risky level saves the scan and posts BusEvent, the latter only when Wi-Fi info
            // exists, and skips view.onWifiCheckDone. Other levels go through reportSecurity,
            // which calls it.
            if (securityRisky) {
                view.onWifiSecurityResult(securityRisky && dnsResult && arpResult && sslResult);
                if (wifiInfo != null) {
                    host.recordScan(wifiConnected && portalPassed && networkPassed ? 11 : 10,
                            wifiInfo.getBSSID(), wifiInfo.getSSID(), securityLevel, new boolean[]{dnsResult, arpResult, sslResult});
                    TheApplication.getEventBus().post(new BusEvent());
                    return;
                }
                return;
            }
            reportSecurity();
        }
    }

    protected void onFinalCheckDone() {
        if (view != null && host != null) {
            view.onWifiSpeedFinished(timestamp);
            // Unlike onFinalSpeed, this skips the save when the BSSID is empty.
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
                String bssid = wifiInfo.getBSSID();
                host.recordPortal(bssid, timestamp);
            }
            // From STEP_FINAL, runStep sets the state to idle and ends the run.
            runStep();
        }
    }

    /**
     * Clears every pending callback on the handler, not only the speed-step timeout.
     */
    protected void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected boolean dispatchStep() {
        // Returns false only when runStep lands on idle, which happens after the speed step.
        switch (state) {
            case STEP_CONNECTING:
                startInitialCheck();
                return true;
            case STEP_PORTAL:
                startPortalCheck();
                return true;
            case STEP_ARP:
                startArpCheck();
                return true;
            case STEP_DNS:
                startDnsCheck();
                return true;
            case STEP_SSL:
                startSslCheck();
                return true;
            case STEP_SECURITY:
                startEncryptionCheck();
                return true;
            case STEP_ENCRYPTION:
                startSecurityCheck();
                return true;
            case STEP_FINAL:
                startFinalCheck();
                return true;
            default:
                return false;
        }
    }

    protected int stepIndex() {
        switch (state) {
            case STEP_CONNECTING:
                return STEP_PORTAL;
            case STEP_PORTAL:
                return STEP_ARP;
            case STEP_ARP:
                return STEP_DNS;
            case STEP_DNS:
                return STEP_SSL;
            case STEP_SSL:
                return STEP_SECURITY;
            case STEP_SECURITY:
                return STEP_ENCRYPTION;
            case STEP_ENCRYPTION:
                return STEP_FINAL;
            case STEP_IDLE:
                return STEP_CONNECTING;
            default:
                return STEP_IDLE;

        }
    }


    public int adDelayFactor() {
        // When ad slot 102 has loaded, this returns 2, which quarters the speed step's fallback
        // delay.
        boolean completed = AdManager.getInstance().isLoaded(102);
        Logger.debug("isAdLoadCompleted", "-----" + completed);
        return completed ? 2 : 1;
    }

    private void showProgress(int state, int index, long ms) {
        // Colours change only while view.isWifiConnected() is false. Every step after
        // STEP_CONNECTING uses the animator that step created, so STEP_CONNECTING must run first.
        if (view != null && !view.isWifiConnected()) {
            int gradientIndex = index;
            switch (state) {
                case STEP_CONNECTING:
                    setGradient("#ffa53f", "#ffe133", "#ff8700", "#f5cb00", GRADIENT_2);
                    colorAnimator.setDuration(ms);
                    colorAnimator.start();
                    return;
                case STEP_PORTAL:
                case STEP_SECURITY:
                case STEP_ENCRYPTION:
                    colorAnimator.cancel();
                    // Example: the connecting gradient has 2 steps and green runs 165 to 225, so
                    // 30 per step. Here PORTAL animates 1 to 2, taking green from 195 to 225 and
                    // continuing where STEP_CONNECTING stopped.
                    colorAnimator.setFloatValues((float) (gradientIndex - GRADIENT_1), (float) gradientIndex);
                    colorAnimator.setDuration(ms);
                    colorAnimator.start();
                    return;
                case STEP_ARP:
                    colorAnimator.cancel();
                    setGradient("#ffe133", "#c7e34b", "#f5cb00", "#00c975", GRADIENT_1);
                    colorAnimator.setDuration(ms);
                    colorAnimator.start();
                    return;
                case STEP_DNS:
                    colorAnimator.cancel();
                    setGradient("#c7e34b", "#2AD294", "#00c975", "#1CB4B4", GRADIENT_1);
                    colorAnimator.setDuration(ms);
                    colorAnimator.start();
                    return;
                case STEP_SSL:
                    colorAnimator.cancel();
                    // With 3 steps, SSL animates 0 to 1 on this gradient, and SECURITY and
                    // ENCRYPTION continue with 1 to 2 and 2 to 3.
                    setGradient("#2AD294", "#2aacd2", "#1CB4B4", "#1c72b4", GRADIENT_3);
                    colorAnimator.setDuration(ms);
                    colorAnimator.start();
                    return;
                default:
            }
        }
    }

    /**
     * Colours must be in "#rrggbb" form, and each pair is parsed as hex. A new animator replaces
     * colorAnimator on every call.
     */
    private void setGradient(String startFromColor, String startToColor, String endFromColor, String endToColor, int steps) {
        animSteps = steps;
        startRed = Integer.parseInt(startFromColor.substring(1, 3), 16);
        startGreen = Integer.parseInt(startFromColor.substring(3, 5), 16);
        startBlue = Integer.parseInt(startFromColor.substring(5, 7), 16);
        int startToRed = Integer.parseInt(startToColor.substring(1, 3), 16);
        int startToGreen = Integer.parseInt(startToColor.substring(3, 5), 16);
        int startToBlue = Integer.parseInt(startToColor.substring(5, 7), 16);
        deltaRed = startToRed - startRed;
        deltaGreen = startToGreen - startGreen;
        deltaBlue = startToBlue - startBlue;

        endRed = Integer.parseInt(endFromColor.substring(1, 3), 16);
        endGreen = Integer.parseInt(endFromColor.substring(3, 5), 16);
        endBlue = Integer.parseInt(endFromColor.substring(5, 7), 16);
        int endToRed = Integer.parseInt(endToColor.substring(1, 3), 16);
        int endToGreen = Integer.parseInt(endToColor.substring(3, 5), 16);
        int endToBlue = Integer.parseInt(endToColor.substring(5, 7), 16);
        endDeltaRed = endToRed - endRed;
        endDeltaGreen = endToGreen - endGreen;
        endDeltaBlue = endToBlue - endBlue;


        colorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Changes smaller than 0.05 from the last pushed fraction are skipped, which
                // limits calls to the view.
                if (!(Math.abs(fraction - animFraction) < 0.05)) {
                    // delta / animSteps is integer division done before the multiply. For the SSL
                    // gradient, green goes from 210 to 172, a delta of -38; -38 / 3 gives -12, so
                    // after three steps green ends at 174, not 172.
                    int red = (int) (startRed + deltaRed / animSteps * fraction);
                    int green = (int) (startGreen + deltaGreen / animSteps * fraction);
                    int blue = (int) (startBlue + deltaBlue / animSteps * fraction);

                    int endRed_ = (int) (endRed + endDeltaRed / animSteps * fraction);
                    int endGreen_ = (int) (endGreen + endDeltaGreen / animSteps * fraction);
                    int endBlue_ = (int) (endBlue + endDeltaBlue / animSteps * fraction);
                    Logger.debug("WifiDetectPresenter:onAnimationUpdate", "[animation]:" + fraction);
                    int startColor = Color.rgb(red, green, blue);
                    int endColor = Color.rgb(endRed_, endGreen_, endBlue_);
                    if (view != null) {
                        view.onBackgroundColorChanged(startColor, endColor);
                    }
                    animFraction = fraction;
                }
            }
        });

    }


}
