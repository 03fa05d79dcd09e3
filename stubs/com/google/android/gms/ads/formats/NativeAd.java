// Stand-in for the AdMob SDK's native-ad base (com.google.android.gms.ads.formats.NativeAd):
// only its Image type, which the install and content ads hand out.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** One image of an ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
