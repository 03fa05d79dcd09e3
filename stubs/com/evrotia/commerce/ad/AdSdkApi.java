// Stand-in for the commerce ad SDK's AdSdkApi (com.evrotia.commerce.ad), which loads ads for an
// ad module from outside ad networks. None can be reached here, so by default every load answers
// "no ad" through the failure callback. Only a test's own call to deliverNext hands it
// an ad (title, text, icon), which the next load then delivers through the success callback, as
// a Facebook native ad, the way a real load would. Show and click reports are logged.
package com.evrotia.commerce.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdSdkApi {

    private static final String TAG = "AdSdkApi";

    /** Error code of a load that found no ad. */
    public static final int ERROR_NO_FILL = 1;

    /** Answers of a load, on the main thread. */
    public interface AdListener {
        void onAdLoaded(AdModuleInfoBean moduleInfo);

        void onAdFailed(int moduleId, int errorCode);
    }

    private static final LinkedList<Object> nextAds = new LinkedList<Object>();

    /** Keeps nothing but a log line: the values describe the product to the outside ad server. */
    public static void initSDK(Context context, String processName, String goId, String cid,
            String appName, String channel, String dataChannel, String entrance) {
        Log.i(TAG, "initSDK " + processName + " cid " + cid + " channel " + channel);
    }

    /**
     * Hands the SDK an ad to deliver to the next load (runs and tests only; nothing in the app
     * calls it).
     */
    public static void deliverNext(String title, String text, Bitmap icon) {
        synchronized (nextAds) {
            nextAds.add(new NativeAd(title, text, icon));
        }
    }

    /**
     * Loads up to count ads for the module and answers on the main thread: the ads handed in by
     * deliverNext, else "no ad". The cache flag and the MoPub settings only matter to real
     * networks.
     */
    public static void loadAd(Context context, final int moduleId, final int count,
            MoPubAdConfig moPubAdConfig, boolean useCache, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Object> ads = new ArrayList<Object>();
                synchronized (nextAds) {
                    while (ads.size() < count && !nextAds.isEmpty()) {
                        ads.add(nextAds.poll());
                    }
                }
                if (ads.isEmpty()) {
                    Log.i(TAG, "module " + moduleId + ": no ad");
                    listener.onAdFailed(moduleId, ERROR_NO_FILL);
                } else {
                    listener.onAdLoaded(new AdModuleInfoBean(moduleId, ads));
                }
            }
        });
    }

    /** Reports that an ad was shown (logged). */
    public static void showStatistic(Context context, AdModuleInfoBean moduleInfo, Object ad) {
        Log.i(TAG, "show " + (moduleInfo == null ? -1 : moduleInfo.getModuleId()) + " " + ad);
    }

    /** Reports that an ad was clicked (logged). */
    public static void clickStatistic(Context context, AdModuleInfoBean moduleInfo, Object ad) {
        Log.i(TAG, "click " + (moduleInfo == null ? -1 : moduleInfo.getModuleId()) + " " + ad);
    }
}
