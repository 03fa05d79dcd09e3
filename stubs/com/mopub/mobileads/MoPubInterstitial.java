// Stand-in for the MoPub SDK's full-screen interstitial: only show(), which the fake full screen
// calls. The ad SDK stand-in never delivers one (MoPub is outside), so nothing makes an instance.
package com.mopub.mobileads;

public abstract class MoPubInterstitial {

    public abstract boolean show();
}
