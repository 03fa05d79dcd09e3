package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

/**
 * Binds an AdData to a screen's own views (title, description, call to action, icon, cover),
 * makes the given views clickable for it (a click posts an AdClickEvent), and reports shows and
 * clicks to the ad SDK. MoPub ads draw and track themselves, so the text and image binders leave
 * them alone. Several screens call the same step by other names; each of those names runs the
 * one step.
 */
public class AdUtils {

    private static final String TAG = "AdUtils";

    // Text.

    public static void bindTitle(AdData ad, TextView view) {
        if (ad.isFacebookNative()) {
            setText(view, ad.getFacebookNativeAd().getAdTitle());
        } else if (ad.isAdMobAppInstall()) {
            setText(view, ad.getAppInstallAd().getHeadline());
        } else if (ad.isAdMobContent()) {
            setText(view, ad.getContentAd().getHeadline());
        }
    }

    public static void setTitle(AdData ad, TextView view) {
        bindTitle(ad, view);
    }

    public static void bindDescription(AdData ad, TextView view) {
        if (ad.isFacebookNative()) {
            setText(view, ad.getFacebookNativeAd().getAdBody());
        } else if (ad.isAdMobAppInstall()) {
            setText(view, ad.getAppInstallAd().getBody());
        } else if (ad.isAdMobContent()) {
            setText(view, ad.getContentAd().getBody());
        }
    }

    public static void bindDesc(AdData ad, TextView view) {
        bindDescription(ad, view);
    }

    public static void bindBody(AdData ad, TextView view) {
        bindDescription(ad, view);
    }

    public static void setDescription(AdData ad, TextView view) {
        bindDescription(ad, view);
    }

    public static void setDetail(AdData ad, TextView view) {
        bindDescription(ad, view);
    }

    /** Sets the ad's call-to-action text; without one the button keeps the screen's own text. */
    public static void bindCallToAction(AdData ad, TextView view) {
        if (ad.isFacebookNative()) {
            setText(view, ad.getFacebookNativeAd().getAdCallToAction());
        } else if (ad.isAdMobAppInstall()) {
            setText(view, ad.getAppInstallAd().getCallToAction());
        } else if (ad.isAdMobContent()) {
            setText(view, ad.getContentAd().getCallToAction());
        }
    }

    public static void bindAction(AdData ad, TextView view) {
        bindCallToAction(ad, view);
    }

    public static void setAction(AdData ad, TextView view) {
        bindCallToAction(ad, view);
    }

    public static void setCallToAction(AdData ad, TextView view) {
        bindCallToAction(ad, view);
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    // Images.

    public static void loadIcon(Context context, AdData ad, ImageView view) {
        if (view == null) {
            return;
        }
        if (ad.isFacebookNative()) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getFacebookNativeAd().getAdIcon(), view);
        } else if (ad.isAdMobAppInstall()) {
            setImage(view, ad.getAppInstallAd().getIcon());
        } else if (ad.isAdMobContent()) {
            setImage(view, ad.getContentAd().getLogo());
        }
    }

    public static void bindIcon(Context context, AdData ad, ImageView view) {
        loadIcon(context, ad, view);
    }

    public static void loadCover(Context context, AdData ad, ImageView view) {
        if (view == null) {
            return;
        }
        if (ad.isFacebookNative()) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(ad.getFacebookNativeAd().getAdCoverImage(), view);
        } else if (ad.isAdMobAppInstall()) {
            setFirstImage(view, ad.getAppInstallAd().getImages());
        } else if (ad.isAdMobContent()) {
            setFirstImage(view, ad.getContentAd().getImages());
        }
    }

    public static void loadCoverImage(Context context, AdData ad, ImageView view) {
        loadCover(context, ad, view);
    }

    public static void bindImage(Context context, AdData ad, ImageView view) {
        loadCover(context, ad, view);
    }

    private static void setFirstImage(ImageView view, List<NativeAd.Image> images) {
        if (images != null && !images.isEmpty()) {
            setImage(view, images.get(0));
        }
    }

    private static void setImage(ImageView view, NativeAd.Image image) {
        if (image != null) {
            view.setImageDrawable(image.getDrawable());
        }
    }

    // Clicks.

    /** Clears the click views an earlier binding of this ad registered. */
    public static void prepare(AdData ad) {
        for (View view : ad.clickViews) {
            view.setOnClickListener(null);
        }
        ad.clickViews.clear();
    }

    public static void prepareAd(AdData ad) {
        prepare(ad);
    }

    public static void onAdViewBound(AdData ad) {
        prepare(ad);
    }

    /**
     * Makes each given view post an AdClickEvent for the ad when clicked. The SDK object the
     * screen passes along is the ad's own; MoPub ads track their clicks themselves.
     */
    public static void registerViews(Context context, final AdData ad, Object adSource, View... views) {
        if (ad.isMoPubNative() || ad.isMoPubBanner()) {
            return;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().onAdClicked(ad);
            }
        };
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
                ad.clickViews.add(view);
            }
        }
    }

    public static void registerClickViews(Context context, AdData ad, Object adSource, View... views) {
        registerViews(context, ad, adSource, views);
    }

    public static void bindClickable(Context context, AdData ad, Object adSource, View... views) {
        registerViews(context, ad, adSource, views);
    }

    public static void registerViewForInteraction(Context context, AdData ad, Object adSource, View... views) {
        registerViews(context, ad, adSource, views);
    }

    public static void bindViews(Context context, AdData ad, Object adSource, View... views) {
        registerViews(context, ad, adSource, views);
    }

    // Reports.

    /** Reports to the ad SDK that the ad is on screen. */
    public static void onAdShow(Context context, AdData ad) {
        AdSdkApi.showStatistic(context, ad.getModuleInfo(), ad.getAdObject());
    }

    public static void uploadShow(Context context, AdData ad) {
        onAdShow(context, ad);
    }

    public static void uploadAdShow(Context context, AdData ad) {
        onAdShow(context, ad);
    }

    public static void trackImpression(Context context, AdData ad) {
        onAdShow(context, ad);
    }

    public static void notifyShown(Context context, AdData ad) {
        onAdShow(context, ad);
    }

    public static void reportShow(Context context, AdData ad) {
        onAdShow(context, ad);
    }

    /** Reports to the ad SDK that the ad was clicked. */
    public static void onAdClick(Context context, AdData ad) {
        AdSdkApi.clickStatistic(context, ad.getModuleInfo(), ad.getAdObject());
    }

    public static void uploadClick(Context context, AdData ad) {
        onAdClick(context, ad);
    }

    public static void uploadAdClick(Context context, AdData ad) {
        onAdClick(context, ad);
    }

    public static void reportClick(Context context, AdData ad) {
        onAdClick(context, ad);
    }

    public static void markClicked(Context context, AdData ad) {
        onAdClick(context, ad);
    }

    public static void logAdInfo(AdData ad) {
        Logger.d(TAG, "ad " + ad.getAdId() + " of module " + ad.getModuleId() + ": " + ad.getAdObject());
    }

    // Release.

    /** The screen is done with the ad: its click views are cleared. */
    public static void release(AdData ad) {
        prepare(ad);
    }

    public static void destroy(AdData ad) {
        release(ad);
    }

    public static void destroyAd(AdData ad) {
        release(ad);
    }
}
