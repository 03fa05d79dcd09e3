/*
 * Runs a timed Wi-Fi security check as four steps (DNS, ARP, SSL, encryption), driven by the state
 * field. attach stores the view and host, then startDetection advances state and runs the step,
 * which animates and posts its result callback on the host's handler after a delay. Each callback
 * copies its outcome from flags set earlier by bus events, tells the view, and then either starts
 * the next step or ends the run, reporting to the host through connectNetwork. onStart cancels
 * pending posts, unregisters from the bus and drops the view and host, so a callback still in
 * flight does nothing.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.jb.networkspeed.TheApplication;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSecurityPresenter implements WifiScanContract.WifiConnectListener {

    private WifiCallbacks2.WifiScanView view;
    private WifiCallbacks2.WifiHost environment;

    private Handler handler;
    /**
     * 0 means idle and 1 to 4 name the step in progress. The start methods, nextState and onActivityEvent
     * all rely on this numbering.
     */
    private int state = 0;

    /**
     * Results of finished steps. They are not cleared between runs and are sent as the three-flag
     * array on every report.
     */
    private boolean dnsChecked;
    private boolean arpChecked;
    private boolean sslChecked;
    private boolean encryptionEnabled;
    private int encryptionType;
    /**
     * Set when a run ends; while it is true, onActivityEvent sends no interim report.
     */
    private boolean finished;

    /**
     * Inputs that each step copies when its delay ends, changed by bus events. With the default of
     * 1 the encryption step fails unless an event changes it.
     */
    private int encryptionSetting = 1;
    private boolean dnsEnabled = true;
    private boolean arpEnabled = true;
    private boolean sslEnabled = true;

    /**
     * Connection snapshot taken once in attach; every report uses its BSSID and SSID and is
     * skipped when it is null.
     */
    private WifiInfo wifiInfo;

    /**
     * Registration happens at construction, before attach, so flag events posted before a run
     * starts are already applied.
     */
    public WifiSecurityPresenter() {
        if (!TheApplication.getEventBus().isRegistered(eventSubscriber)) {
            TheApplication.getEventBus().register(eventSubscriber);
        }
    }

    /**
     * Returns false and changes nothing if either argument is null. Otherwise it returns the
     * result of advancing state: the first attach moves 0 to 1 and returns true, but attaching
     * again while state is 4 moves it to 0 and returns false.
     */
    @Override
    public boolean attach(WifiCallbacks2.WifiScanView scanView, WifiCallbacks2.WifiHost host) {
        boolean result = false;
        if (scanView != null && host != null) {
            this.view = scanView;
            this.environment = host;
            this.handler = environment.getHandler();
            this.wifiInfo = environment.getWifiInfo();
            result = startDetection();
        }
        return result;
    }

    /**
     * Advances state one step and starts that step. It returns false when the advance wraps to 0,
     * so from state 4 it ends the sequence without starting anything.
     */
    public boolean startDetection() {
        state = nextState();
        return runCurrentStep();
    }

    /**
     * Resets state to idle so the next attach begins at DNS. Clearing the handler's callbacks
     * drops a step result that is still waiting, and nulling view and host makes any running
     * callback a no-op.
     */
    @Override
    public void onStart() {
        if (TheApplication.getEventBus().isRegistered(eventSubscriber)) {
            TheApplication.getEventBus().unregister(eventSubscriber);
        }
        state = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (view != null) {
            view = null;
        }
        if (environment != null) {
            environment = null;
        }
    }

    /**
     * While a run is in progress, reports a partial result with encryption 0 and the current
     * flags. Steps not yet done hold false on a first run: at state 2, ARP and SSL are false, so
     * the host stores security type 7. Once finished is set, the switch takes case 0 and nothing
     * is reported.
     */
    @Override
    public void onActivityEvent() {
        if (view != null && environment != null) {
            switch (finished ? 0 : state) {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (wifiInfo != null) {
                        environment.connectNetwork(wifiInfo.getBSSID(), wifiInfo.getSSID(), 0, new boolean[]{dnsChecked, arpChecked, sslChecked});
                    }
                    break;
            }
            // The view is hidden once the SSL or encryption step is reached, and shown otherwise.
            if (state == 3 || state == 4) {
                view.hide();
            } else {
                view.show();
            }
        }
    }

    /**
     * Each start method acts only when state matches its step, so an out-of-order call does
     * nothing; this first step also clears finished to mark a new run.
     */
    private void startDnsCheck() {
        if (state == 1) {
            finished = false;
            playStepAnimation(1, 1, 1000);
            if (handler != null) {
                // The result arrives after the same 1000 ms the animation runs; with no handler,
                // the step never completes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDnsChecked();
                    }
                }, 1000);
            }
        }
    }

    private void startArpCheck() {
        if (state == 2) {
            playStepAnimation(2, 1, 1000);
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onArpChecked();
                    }
                }, 1000);
            }
        }
    }

    private void startSslCheck() {
        if (state == 3) {
            playStepAnimation(3, 1, 1000);
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSslChecked();
                    }
                }, 1000);
            }
        }
    }

    private void startEncryptionCheck() {
        if (state == 4) {
            playStepAnimation(4, 1, 1500);
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onEncryptionChecked();
                    }
                }, 1500);
            }
        }
    }

    private void onDnsChecked() {
        if (view != null && environment != null) {
            // The step's outcome is the value dnsEnabled holds when the delay ends.
            dnsChecked = dnsEnabled;
            view.setEnabledFlag(dnsChecked);
            startDetection();
        }
    }

    private void onArpChecked() {
        if (view != null && environment != null) {
            arpChecked = arpEnabled;
            view.setLoading(arpChecked);
            startDetection();
        }
    }

    private void onSslChecked() {
        if (view != null && environment != null) {
            sslChecked = sslEnabled;
            view.setErrorFlag(sslChecked);
            // A failed SSL check ends the run at state 3, which finishDetection reports as
            // encryption 7; a pass moves on to the encryption step.
            if (sslChecked) {
                startDetection();
            } else {
                finishDetection();
            }
        }
    }

    private void onEncryptionChecked() {
        if (view != null && environment != null) {
            encryptionType = encryptionSetting;
            // Only types 2, 3 and 4 pass. For example, the default encryptionSetting of 1 fails
            // and ends the run at state 4 through finishDetection.
            encryptionEnabled = encryptionType == 2
                    || encryptionType == 4
                    || encryptionType == 3;
            view.showState(encryptionType);
            view.setSuccessFlag(encryptionEnabled);
            if (!encryptionEnabled) {
                finishDetection();
            } else {
                // In this branch encryption has passed, so cancelable reflects whether DNS, ARP
                // and SSL all passed too.
                view.setCancelable(encryptionEnabled && dnsChecked && arpChecked && sslChecked);
                // Setting finished before reporting stops a later onActivityEvent from sending an
                // interim report over this final one.
                finished = true;
                if (wifiInfo != null) {
                    environment.connectNetwork(wifiInfo.getBSSID(), wifiInfo.getSSID(), encryptionType, new boolean[]{dnsChecked, arpChecked, sslChecked});
                }
            }
        }
    }

    private boolean runCurrentStep() {
        // Returns true for states 1 to 4, even when the step's own guard or a missing handler
        // keeps it from posting; any other state gives false.
        boolean result = true;
        switch (state) {
            case 1:
                startDnsCheck();
                break;
            case 2:
                startArpCheck();
                break;
            case 3:
                startSslCheck();
                break;
            case 4:
                startEncryptionCheck();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    // Steps run in order DNS (1), ARP (2), SSL (3), encryption (4); anything else ends the run
    private int nextState() {
        int next = 0;
        switch (state) {
            case 0:
                next = 1;
                break;
            case 1:
                next = 2;
                break;
            case 2:
                next = 3;
                break;
            case 3:
                next = 4;
                break;
        }
        return next;
    }

    private void finishDetection() {
        // Reports according to the step the run stopped on: at 3 (SSL failed) with encryption 7,
        // at 4 (encryption failed) with the checked type. At any other state nothing is reported,
        // but the view is still hidden.
        finished = true;
        if (environment != null) {
            switch (state) {
                case 3:
                    if (wifiInfo != null) {
                        environment.connectNetwork(wifiInfo.getBSSID(), wifiInfo.getSSID(), 7, new boolean[]{dnsChecked, arpChecked, sslChecked});
                    }
                    break;
                case 4:
                    if (wifiInfo != null) {
                        environment.connectNetwork(wifiInfo.getBSSID(), wifiInfo.getSSID(), encryptionType, new boolean[]{dnsChecked, arpChecked, sslChecked});
                    }
                    break;
            }
        }
        if (view != null) {
            view.hide();
        }
    }

    private EventSubscriber<ScanFlags> eventSubscriber = new EventSubscriber<ScanFlags>() {
        // Delivered on the main thread. Modes 1 to 3 set the DNS, ARP and SSL flags from enabled,
        // mode 4 sets encryptionSetting from level, and other modes are ignored. A step copies its
        // flag when its delay ends, so an event arriving before then changes that step's result.
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(ScanFlags flags) {
            switch (flags.mode) {
                case 4:
                    encryptionSetting = flags.level;
                    Logger.debug("SecurityPresenter:onEventMainThread", "[TYPE_ENCRYPTION]:" + flags.enabled + flags.level);
                    break;
                case 1:
                    dnsEnabled = flags.enabled;
                    Logger.debug("SecurityPresenter:onEventMainThread", "[TYPE_DNS]:" + flags.enabled);
                    break;
                case 2:
                    arpEnabled = flags.enabled;
                    Logger.debug("SecurityPresenter:onEventMainThread", "[TYPE_ARP]:" + flags.enabled);
                    break;
                case 3:
                    sslEnabled = flags.enabled;
                    Logger.debug("SecurityPresenter:onEventMainThread", "[TYPE_SSL]:" + flags.enabled);
                    break;
            }
        }
    };

    /**
     * Shared with the update listener: the start channel values and per-channel deltas of two
     * colours, the step divisor, and the last progress drawn.
     */
    private float lastProgress;
    private int steps;
    private int startRed;
    private int startGreen;
    private int startBlue;
    private int secondStartRed;
    private int secondStartGreen;
    private int secondStartBlue;
    private int firstRedDelta;
    private int firstGreenDelta;
    private int firstBlueDelta;
    private int secondRedDelta;
    private int secondGreenDelta;
    private int secondBlueDelta;

    private ValueAnimator animator;

    /**
     * Animates the view's two colours for a step over duration ms, only while a view exists and is
     * not active. Each gradient ends where the next step's begins; for example, step 1 ends at
     * #ffe133 and step 2 starts there. Step 1 builds a new animator without cancelling any earlier
     * one.
     */
    public void playStepAnimation(int step, int extra, long duration) {
        if (view != null && !view.isActive()) {
            switch (step) {
                case 1:
                    setupColorAnimation("#ffa53f", "#ffe133", "#ff8700", "#f5cb00", 1);
                    animator.setDuration(duration);
                    animator.start();
                    break;
                case 2:
                    if (animator != null) {
                        animator.cancel();
                    }
                    setupColorAnimation("#ffe133", "#c7e34b", "#f5cb00", "#00c975", 1);
                    animator.setDuration(duration);
                    animator.start();
                    break;
                case 3:
                    animator.cancel();
                    setupColorAnimation("#c7e34b", "#2AD294", "#00c975", "#1CB4B4", 1);
                    animator.setDuration(duration);
                    animator.start();
                    break;
                case 4:
                    animator.cancel();
                    setupColorAnimation("#2AD294", "#2aacd2", "#1CB4B4", "#1c72b4", 1);
                    animator.setDuration(duration);
                    animator.start();
                    break;
            }
        }
    }

    // Colours are "#rrggbb"; each pair is parsed into a start value and a per-channel delta
    private void setupColorAnimation(String startColor, String endColor, String secondStartColor, String secondEndColor, int steps) {
        this.steps = steps;
        this.startRed = Integer.parseInt(startColor.substring(1, 3), 16);
        this.startGreen = Integer.parseInt(startColor.substring(3, 5), 16);
        this.startBlue = Integer.parseInt(startColor.substring(5, 7), 16);
        int endRed = Integer.parseInt(endColor.substring(1, 3), 16);
        int endGreen = Integer.parseInt(endColor.substring(3, 5), 16);
        int endBlue = Integer.parseInt(endColor.substring(5, 7), 16);
        // For step 1, #ffa53f to #ffe133 gives red 255 to 255 (delta 0), green 165 to 225 (delta
        // 60) and blue 63 to 51 (delta -12).
        this.firstRedDelta = endRed - startRed;
        this.firstGreenDelta = endGreen - startGreen;
        this.firstBlueDelta = endBlue - startBlue;
        this.secondStartRed = Integer.parseInt(secondStartColor.substring(1, 3), 16);
        this.secondStartGreen = Integer.parseInt(secondStartColor.substring(3, 5), 16);
        this.secondStartBlue = Integer.parseInt(secondStartColor.substring(5, 7), 16);
        int secondEndRed = Integer.parseInt(secondEndColor.substring(1, 3), 16);
        int secondEndGreen = Integer.parseInt(secondEndColor.substring(3, 5), 16);
        int secondEndBlue = Integer.parseInt(secondEndColor.substring(5, 7), 16);
        this.secondRedDelta = secondEndRed - secondStartRed;
        this.secondGreenDelta = secondEndGreen - secondStartGreen;
        this.secondBlueDelta = secondEndBlue - secondStartBlue;
        // A fresh animator from 0 to 1 on each call; the caller sets the duration and starts it.
        this.animator = ValueAnimator.ofFloat(0, 1);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (float) valueAnimator.getAnimatedValue();
                // A redraw happens only after progress has moved at least 0.05 from the last drawn
                // value; lastProgress carries over from one animation to the next.
                if (Math.abs(floatValue - lastProgress) < 0.05) {
                    return;
                }
                // The delta is divided by steps in integer arithmetic, scaled by progress, then
                // truncated. With steps 1 and the step-1 green delta of 60, progress 0.5 gives 165
                // + 30 = 195.
                int curRed = (int) (startRed + (firstRedDelta / WifiSecurityPresenter.this.steps) * floatValue);
                int curGreen = (int) (startGreen + (firstGreenDelta / WifiSecurityPresenter.this.steps) * floatValue);
                int curBlue = (int) (startBlue + (firstBlueDelta / WifiSecurityPresenter.this.steps) * floatValue);
                int curSecondRed = (int) (secondStartRed + (secondRedDelta / WifiSecurityPresenter.this.steps) * floatValue);
                int curSecondGreen = (int) (secondStartGreen + (secondGreenDelta / WifiSecurityPresenter.this.steps) * floatValue);
                int curSecondBlue = (int) (secondStartBlue + (secondBlueDelta / WifiSecurityPresenter.this.steps) * floatValue);
                Logger.debug("WifiDetectPresenter:onAnimationUpdate", "[animation]:" + floatValue);
                int color = Color.rgb(curRed, curGreen, curBlue);
                int secondColor = Color.rgb(curSecondRed, curSecondGreen, curSecondBlue);
                if (view != null) {
                    view.showStateDetail(color, secondColor);
                }
                lastProgress = floatValue;
            }
        });
    }
}
