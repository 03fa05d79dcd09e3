/*
 * Drives one speed test between a view and an environment supplied at attach time. A state value
 * moves from 0 to 5 on isDetecting, which starts the SpeedTestTask and a 7-second timeout on the
 * environment's Handler; the next isDetecting call returns it to 0. The task's callbacks push live
 * speeds to view.setTotalDuration; on the final value, on finish or on timeout, the presenter
 * reports the speed through setStepDuration, saves it through the environment and returns state to
 * 0. stop releases the handler, task, view and environment.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.jb.networkspeed.manager.SpeedTestTask;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;

public class WifiSpeedPresenter implements SpeedTestTask.Listener, WifiDetectContract.Presenter {

    private Handler handler;

    private SpeedTestTask scanTask;

    private WifiDetectContract.View2 view;
    private WifiDetectContract.Environment2 dataSource;

    // 0: idle, 5: speed test running
    private int state;
    /**
     * Last value reported by the task; reset to 0 at each scan start and read by getScanResult
     * after the test ends.
     */
    private long speed;
    /**
     * Snapshot taken once in attach; later network changes are not seen.
     */
    private WifiInfo wifiInfo;

    public WifiSpeedPresenter() {
        speed = 0;
    }

    @Override
    public boolean attach(WifiDetectContract.View2 view, WifiDetectContract.Environment2 dataSource) {
        if (view == null) return false;
        if (dataSource == null) return false;
        // Attaching is refused while a test runs (state 5), so a running scan keeps its original
        // view and environment.
        if (state != 0) return false;

        this.view = view;
        this.dataSource = dataSource;
        this.handler = dataSource.getHandler();
        this.wifiInfo = dataSource.getWifiInfo();

        return true;
    }

    @Override
    public boolean isDetecting() {
        // Toggles state: from 0 it becomes 5, a scan starts and true is returned; from 5 it
        // becomes 0 and false is returned, after which task callbacks are ignored.
        state = nextState();
        return startScanIfNeeded();
    }

    @Override
    public void stop() {
        if (handler != null) {
            // Removes every message on this Handler, including the pending timeout; it is the
            // presenter's own instance from getHandler.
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
        if (dataSource != null) {
            dataSource = null;
        }
        state = 0;
    }

    @Override
    public WiFiScanResultBean getScanResult() {
        WiFiScanResultBean result = new WiFiScanResultBean();
        if (wifiInfo != null) {
            String netName = wifiInfo.getSSID();
            // Android returns a UTF-8 SSID wrapped in double quotes, which are removed here; with
            // wifiInfo null the bean is returned with no setter called.
            if (!TextUtils.isEmpty(netName)) {
                netName = netName.replace("\"", "");
            } else {
                netName = "";
            }
            result.setSuccess(true);
            result.setSpeed(speed);
            result.setSsid(netName);
        }

        return result;
    }

    private void startScan() {
        // Only runs after isDetecting has set state 5.
        if (state != 5) return;
        speed = 0;
        // The task is created once and reused; the environment returns null only for a null
        // listener, and this passes itself.
        if (scanTask == null) {
            scanTask = dataSource.getRecordStore(this);
        }

        scanTask.start();

        // Give up waiting for the test after 7 seconds
        if (handler != null) {
            // On timeout the task is stopped and the last live speed is reported as the final one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onScanTimeout();
                }
            }, 7000);
        }
    }

    private void onScanTimeout() {
        // After stop both are null, so a timeout that fires late does nothing.
        if (view == null || dataSource == null) return;

        if (scanTask != null) {
            scanTask.stop();
            scanTask = null;
        }
        view.setStepDuration(speed);
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
            dataSource.saveScanTime(wifiInfo.getBSSID(), speed);
        }

        // Moves state from 5 back to 0, so callbacks from the stopped task are dropped.
        isDetecting();
    }

    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onFinalSpeed(final long value) {
        if (state == 5) {
            // Cancels the pending timeout so it cannot report a second result.
            cancelTimeout();
            speed = value;
            if (view != null) {
                view.setStepDuration(speed);
                if (wifiInfo != null) {
                    String bssidStr = wifiInfo.getBSSID();
                    // The fragment returns true here on mobile network; then the speed is stored
                    // under the phone id, otherwise under the Wi-Fi BSSID.
                    if (view.isAnimating()) {
                        dataSource.saveDetectTime(dataSource.getPhoneId(), speed);

                    } else {
                        dataSource.saveScanTime(wifiInfo.getBSSID(), speed);
                    }
                }
                // Only reached with a view present; if the view is gone, state stays 5.
                isDetecting();
            }
        }
    }

    @Override
    public void onTestFinished() {
        // Same path as onFinalSpeed, but it keeps the last live speed instead of taking a new
        // value.
        if (state == 5) {
            cancelTimeout();
            if (view != null) {
                view.setStepDuration(speed);
                if (wifiInfo != null) {
                    String bssidStr = wifiInfo.getBSSID();
                    if (view.isAnimating()) {
                        dataSource.saveDetectTime(dataSource.getPhoneId(), speed);

                    } else {
                        dataSource.saveScanTime(wifiInfo.getBSSID(), speed);
                    }
                }
                isDetecting();
            }
        }
    }

    @Override
    public void onSpeedUpdate(long value) {
        // Live values are ignored unless a test is running.
        if (state == 5) {
            speed = value;
            if (view != null) {
                view.setTotalDuration(speed);
            }
        }
    }

    @Override
    public void start() {
        // Saves the current speed under the BSSID, then asks the view to show its result; the
        // fragment calls this from the host's finish listener.
        if (dataSource != null && wifiInfo != null) {
            dataSource.saveScanTime(wifiInfo.getBSSID(), speed);
        }
        if (view != null) {
            view.showResult();
        }
    }

    /**
     * Only state 5 starts a scan; any other state returns false.
     */
    private boolean startScanIfNeeded() {
        boolean started = false;
        switch (state) {
            case 5:
                startScan();
                started = true;
                break;
            default:
                break;
        }
        return started;
    }

    private int nextState() {
        int nextState = 0;
        switch (state) {
            // Only idle (0) leads to 5; every other state maps to 0.
            case 0:
                nextState = 5;
                break;
            default:
                break;
        }

        return nextState;
    }
}
