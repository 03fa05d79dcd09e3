// Stand-in for the MoPub SDK's NativeAd: makes its view from the renderer the app configured.
// The ad SDK stand-in never delivers one (MoPub is outside), so nothing makes an instance.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class NativeAd {

    private final MoPubStaticNativeAdRenderer renderer;

    protected NativeAd(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    /** Fills the asset views of a view made by createAdView. */
    public abstract void renderAdView(View view);

    /** Starts impression and click tracking on the view. */
    public abstract void prepare(View view);
}
