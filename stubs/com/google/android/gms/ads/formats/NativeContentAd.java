// Stand-in for the AdMob SDK's content native ad: the fields the app binds. The ad SDK stand-in
// never delivers one (AdMob is outside), so nothing makes an instance.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getLogo();

    public abstract List<Image> getImages();
}
