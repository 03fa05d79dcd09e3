/*
 * Decides whether the locker may show an ad and, if so, asks the ad manager to load a native ad
 * bound to the alarm ad layout. The decision reads the last ad show time, which recordShowTime
 * writes to SettingsStore. It also reads the fake full-screen time that LockerManager's evening
 * rule uses. The presenter is a lazily created, unsynchronized singleton with no state of its own.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.Calendar;
import java.util.Date;

import unnamed.AdManager;
import unnamed.DateUtils;
import unnamed.Logger;
import unnamed.SettingsStore;

public class SmartLockerPresenter {
    private static SmartLockerPresenter instance;

    private SmartLockerPresenter() {
    }

    public static SmartLockerPresenter getInstance(){
        if(instance == null){
            instance = new SmartLockerPresenter();
        }
        return instance;
    }

    public void release(){
    }



    public void startDetect() {
        boolean showAd = shouldShowAd();
        if(showAd){
            Logger.log("SmartLockerPresenter:startDetect","符合条件 去拿广告了:" );
            // The ViewBinder maps each part of the native ad (icon, main image, title, text,
            // action, privacy logo) to a view id in the layout.
            ViewBinder viewBinder = (new ViewBinder.Builder(R.layout.layout_permission_alarm_ad))
                    .iconImageId(R.id.ad_icon)
                    .mainImageId(R.id.ad_head)
                    .titleId(R.id.ad_info_title)
                    .textId(R.id.ad_info_detail)
                    .callToActionId(R.id.ad_action)
                    .privacyInformationIconImageId(R.id.ad_mopub_logo).build();
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

            MoPubAdConfig moPubAdConfig = (new MoPubAdConfig()).moPubNativeConfig(new MoPubNativeConfig
                    (moPubStaticNativeAdRenderer, null));
            AdManager.getInstance().loadAd(105, 1, moPubAdConfig, true);
        }
    }

    public static void recordShowTime() {
        Date now = new Date(System.currentTimeMillis());
        // Stores what DateUtils.toMillis returns for the current date, and shouldShowAd subtracts
        // that value from the current millis.
        long lastShowTime = DateUtils.toMillis(now);
        SettingsStore instance = SettingsStore.getInstance();
        instance.putLong("key_last_locker_ad_show_time",lastShowTime);
    }

    private static boolean shouldShowAd() {
        SettingsStore instance = SettingsStore.getInstance();
        long lastShowTime = instance.getLong("key_last_locker_ad_show_time", 0l);
        int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        long currentTimeMillis = System.currentTimeMillis();
        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
        long lastShowFullScreenTime = preferenceManager.getLong("key_last_show_fake_full_screen_time", 0L);
        // Requires at least two hours since the last recorded show: with the last show at 13:00, a
        // check at 14:30 gives 5,400,000 < 7,200,000 and returns false. The default of 0 lets the
        // first check pass.
        if(currentTimeMillis - lastShowTime>=2*60*60*1000){
            // After that, the same 18:00 to 20:00 rule as in LockerManager applies, tied to the
            // last fake full-screen time.
            return !(hourOfDay>=18 && hourOfDay<20 && currentTimeMillis-lastShowFullScreenTime<2*60*60*1000);
        }else {
            return false;
        }
    }
}
