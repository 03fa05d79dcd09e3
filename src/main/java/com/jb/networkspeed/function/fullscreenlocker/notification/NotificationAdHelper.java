/*
 * Decides whether the notification page may request a native ad and, if so, starts the load. A
 * single shared instance reads the last show time from preferences and the remote
 * notification-page config. showAd requests an ad only when that config is enabled and its
 * interval check passes for the stored time. The ad is not returned here: AdManager loads it and
 * the result arrives later as an event that NotificationPresenter listens for. The fragment calls
 * recordAdShown when it displays a newly loaded ad, and that time feeds the next interval check.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;


import unnamed.AdManager;
import unnamed.Logger;
import unnamed.NotificationConfig;
import unnamed.RemoteConfigManager;

public class NotificationAdHelper {

    private static NotificationAdHelper instance;

    private NotificationAdHelper() {
    }

    /**
     * Creates the single instance lazily on the first call; there is no locking around the null
     * check.
     */
    public static NotificationAdHelper getInstance() {
        if (instance == null) {
            instance = new NotificationAdHelper();
        }
        return instance;
    }

    /**
     * Has an empty body; NotificationPresenter.releaseAd calls it before destroying its own ad.
     */
    public void release() {
    }

    public void showAd() {
        if (canShowAd()) {
            Logger.debug("SmartLockerPresenter:startDetect", "通知管理  符合条件 去拿广告了:");

            // Maps each part of the native ad onto a view id in the permission-alarm ad layout;
            // the renderer built from this binder fills those views.
            ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.layout_permission_alarm_ad)
                    .iconImageId(R.id.ad_icon)
                    .mainImageId(R.id.ad_head)
                    .titleId(R.id.ad_info_title)
                    .textId(R.id.ad_info_detail)
                    .callToActionId(R.id.ad_action)
                    .privacyInformationIconImageId(R.id.ad_mopub_logo);
            MoPubStaticNativeAdRenderer moPubNativeAdRenderer = new MoPubStaticNativeAdRenderer(builder.build());
            MoPubNativeConfig moPubNativeConfig = new MoPubNativeConfig(moPubNativeAdRenderer, null);
            MoPubAdConfig moPubAdConfig = new MoPubAdConfig().moPubNativeConfig(moPubNativeConfig);

            // Requests module 109 with this renderer config; NotificationPresenter's ad listener
            // accepts only load events with the same module id.
            AdManager.getInstance().loadAd(109, 1,
                    moPubAdConfig, true);
        }
    }

    /**
     * Stores the show time in milliseconds, the unit the interval check in canShowAd compares.
     */
    public static void recordAdShown() {
        PreferenceManager.getInstance(TheApplication.getAppContext()).putLong("key_notification_ad_last_show", System.currentTimeMillis());
    }

    private static boolean canShowAd(){
        // A missing key reads as 0, so before any recorded show the interval check is given 0 as
        // the last show time.
        long lastShowTime = PreferenceManager.getInstance(TheApplication.getAppContext()).getLong("key_notification_ad_last_show", 0l);
        NotificationConfig notificationConfig = RemoteConfigManager.getInstance().getNotificationPageConfig();
        boolean notificationShowAdAvailable = notificationConfig.isIntervalElapsed(lastShowTime);
        boolean adOpen = notificationConfig.isEnabled();

        // Both must hold: a disabled config blocks the request even when the interval has passed,
        // and an enabled one still waits for the interval.
        return notificationShowAdAvailable && adOpen;
    }
}
