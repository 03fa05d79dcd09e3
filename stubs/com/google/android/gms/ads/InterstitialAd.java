// Stand-in for the AdMob SDK's InterstitialAd: only show(), which the fake full screen calls.
// The ad SDK stand-in never delivers one (AdMob is outside), so nothing makes an instance.
package com.google.android.gms.ads;

public abstract class InterstitialAd {

    public abstract void show();
}
