package com.jb.networkspeed.newwifidetect.wifidetecttogether.contract;

import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.WifiDetectContract;

/**
 * Controller of the combined Wi-Fi check as the screen drives it: start binds the view and host and
 * runs the first step, runStep moves to the next one, reportStep records and closes a run the
 * Wi-Fi loss interrupted, stop tears everything down.
 */
public interface ScanController {

    boolean start(WifiDetectContract.WifiDetectView view, WifiDetectContract.WifiDetectHost host);

    boolean runStep();

    void stop();

    WiFiScanResultBean buildResultBean();

    void reportStep();
}
