package com.jb.networkspeed.newwifidetect.wifidetecttogether.contract;

import com.jb.networkspeed.newwifidetect.wifidetecttogether.WifiDetectContract;

/**
 * The view side of the combined Wi-Fi check, as the screen implements it.
 */
public interface WifiScanListener extends WifiDetectContract.WifiDetectView {
}
