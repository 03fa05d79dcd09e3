// Stand-in for the AdMob SDK's app-install native ad: the fields the app binds. The ad SDK
// stand-in never delivers one (AdMob is outside), so nothing makes an instance.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract Double getStarRating();
}
