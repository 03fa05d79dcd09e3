package unnamed;

import android.view.View;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad ready to show: the SDK's ad object, the module it was loaded for and an id that click
 * events carry. The type tests tell the screens which layout to use; the getters hand out the
 * ad object as its SDK type (null when it is another type).
 */
public class AdData {

    private static int nextId = 1;

    private final int adId;
    private final AdInfo adInfo;
    private final AdModuleInfoBean moduleInfo;
    private final Object adObject;

    /** The views AdUtils made clickable for this ad. */
    final List<View> clickViews = new ArrayList<View>();

    AdData(AdInfo adInfo, AdModuleInfoBean moduleInfo) {
        synchronized (AdData.class) {
            this.adId = nextId++;
        }
        this.adInfo = adInfo;
        this.moduleInfo = moduleInfo;
        this.adObject = adInfo.getAdObject();
    }

    public int getAdId() {
        return adId;
    }

    public int getId() {
        return adId;
    }

    /** The module id this ad was loaded for, or -1 when the module is unknown. */
    public int getModuleId() {
        return moduleInfo == null ? -1 : moduleInfo.getModuleId();
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public Object getAdObject() {
        return adObject;
    }

    public Object getRawAd() {
        return adObject;
    }

    public Object getAdSource() {
        return adObject;
    }

    public Object getAdProvider() {
        return adObject;
    }

    public boolean isCached() {
        return adInfo.isCached();
    }

    // AdMob app-install ad (notification list type two).

    public boolean isAdMobAppInstall() {
        return adObject instanceof NativeAppInstallAd;
    }

    public boolean isAdMobAppInstallAd() {
        return isAdMobAppInstall();
    }

    public boolean isAdmobInstallAd() {
        return isAdMobAppInstall();
    }

    public boolean isAppInstallAd() {
        return isAdMobAppInstall();
    }

    public boolean isTypeTwo() {
        return isAdMobAppInstall();
    }

    public NativeAppInstallAd getAppInstallAd() {
        return isAdMobAppInstall() ? (NativeAppInstallAd) adObject : null;
    }

    public NativeAppInstallAd getAdMobAppInstallAd() {
        return getAppInstallAd();
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return getAppInstallAd();
    }

    public NativeAppInstallAd getNativeAd() {
        return getAppInstallAd();
    }

    // AdMob content ad (notification list type three).

    public boolean isAdMobContent() {
        return adObject instanceof NativeContentAd;
    }

    public boolean isAdMobContentAd() {
        return isAdMobContent();
    }

    public boolean isAdmobContentAd() {
        return isAdMobContent();
    }

    public boolean isContentAd() {
        return isAdMobContent();
    }

    public boolean isTypeThree() {
        return isAdMobContent();
    }

    public NativeContentAd getContentAd() {
        return isAdMobContent() ? (NativeContentAd) adObject : null;
    }

    public NativeContentAd getAdMobContentAd() {
        return getContentAd();
    }

    public NativeContentAd getNativeContentAd() {
        return getContentAd();
    }

    // Facebook native ad (notification list type one).

    public boolean isFacebookNative() {
        return adObject instanceof com.facebook.ads.NativeAd;
    }

    public boolean isFacebookAd() {
        return isFacebookNative();
    }

    public boolean isFacebookNativeAd() {
        return isFacebookNative();
    }

    public boolean isTypeOne() {
        return isFacebookNative();
    }

    public com.facebook.ads.NativeAd getFacebookNativeAd() {
        return isFacebookNative() ? (com.facebook.ads.NativeAd) adObject : null;
    }

    // The ad SDK's own ad: a native ad without the ad-choices icon (notification list type four).

    public boolean isOwnAd() {
        return adObject instanceof AdInfoBean;
    }

    public boolean isNativeAd() {
        return isOwnAd();
    }

    public boolean isNativeWithoutChoice() {
        return isOwnAd();
    }

    public boolean isNativeWithoutChoices() {
        return isOwnAd();
    }

    public boolean isNoChoiceAd() {
        return isOwnAd();
    }

    public boolean isTypeFour() {
        return isOwnAd();
    }

    public AdInfoBean getOwnAdInfo() {
        return isOwnAd() ? (AdInfoBean) adObject : null;
    }

    // MoPub native ad.

    public boolean isMoPubNative() {
        return adObject instanceof NativeAd;
    }

    public boolean isMopubNative() {
        return isMoPubNative();
    }

    public boolean isMoPubNativeAd() {
        return isMoPubNative();
    }

    public NativeAd getMoPubNativeAd() {
        return isMoPubNative() ? (NativeAd) adObject : null;
    }

    public NativeAd getMopubNativeAd() {
        return getMoPubNativeAd();
    }

    // MoPub banner.

    public boolean isMoPubBanner() {
        return adObject instanceof MoPubView;
    }

    public boolean isMopubBanner() {
        return isMoPubBanner();
    }

    public boolean isMoPubBannerAd() {
        return isMoPubBanner();
    }

    public boolean isBannerAd() {
        return isMoPubBanner();
    }

    public MoPubView getMoPubView() {
        return isMoPubBanner() ? (MoPubView) adObject : null;
    }

    public MoPubView getMopubView() {
        return getMoPubView();
    }

    // Full-screen ads.

    public boolean isInterstitialAd() {
        return adObject instanceof InterstitialAd;
    }

    public InterstitialAd getInterstitialAd() {
        return isInterstitialAd() ? (InterstitialAd) adObject : null;
    }

    public boolean isFullscreenAd() {
        return adObject instanceof MoPubInterstitial;
    }

    public MoPubInterstitial getFullscreenAd() {
        return isFullscreenAd() ? (MoPubInterstitial) adObject : null;
    }

    // Notification-list styles the SDK has no ads for.

    public boolean isFilterStatus() {
        return false;
    }

    public boolean isGuideStatus() {
        return false;
    }
}
