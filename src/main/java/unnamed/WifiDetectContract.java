/*
 * Declares the contract for a Wi-Fi detection screen. A presenter is attached to a view and an
 * environment, then started, stopped and asked for its state and scan result. The view takes
 * durations and shows the result. The environment supplies connection info, a handler, a phone id,
 * time-saving calls and a record store.
 */
package unnamed;

import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.jb.networkspeed.manager.SpeedTestTask;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;

public class WifiDetectContract {

    interface Presenter {

        boolean attach(View2 view, Environment2 environment);

        void start();

        void stop();

        boolean isDetecting();

        WiFiScanResultBean getScanResult();

    }

    interface View2 {

        void setTotalDuration(long totalDuration);

        void setStepDuration(long stepDuration);

        void showResult();

        boolean isAnimating();
    }

    interface Environment2 {

        WifiInfo getWifiInfo();

        Handler getHandler();

        String getPhoneId();

        void saveScanTime(String ssid, long currentTimeMillis);

        void saveDetectTime(String bssid, long currentTimeMillis);

        SpeedTestTask getRecordStore(SpeedTestTask.Listener listener);
    }
}
