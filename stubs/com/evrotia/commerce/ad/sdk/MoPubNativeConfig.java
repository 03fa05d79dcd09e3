// Stand-in for the ad SDK's MoPubNativeConfig: the renderer (and request parameters) MoPub native
// ads of a module are drawn with.
package com.evrotia.commerce.ad.sdk;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;

public class MoPubNativeConfig {

    public final MoPubStaticNativeAdRenderer renderer;
    public final Object requestParameters;

    public MoPubNativeConfig(MoPubStaticNativeAdRenderer renderer, Object requestParameters) {
        this.renderer = renderer;
        this.requestParameters = requestParameters;
    }
}
