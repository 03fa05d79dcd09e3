// Stand-in for the ad SDK's MoPubAdConfig: the MoPub settings handed along with a load.
package com.evrotia.commerce.ad.sdk;

public class MoPubAdConfig {

    private MoPubNativeConfig moPubNativeConfig;

    public MoPubAdConfig moPubNativeConfig(MoPubNativeConfig config) {
        moPubNativeConfig = config;
        return this;
    }
}
