/*
 * Runs a screen-on native ad flow that fetches an ad for function id 103 and opens
 * FakeFullScreenActivity to show it. showAd reads the remote config and the persisted show time
 * and count, and lets the config decide whether to request an ad through AdManager. The result
 * comes back asynchronously as an AdLoadEvent. Three listeners, registered on the default EventBus
 * when the singleton is built and run on the main thread, share currentAd and activity: one stores
 * the first loaded item and starts the activity, one handles clicks on that ad, and one handles
 * closing. recordShowTime keeps the per-day count that the next showAd passes to the config.
 */
package com.jb.networkspeed.function.fakefullscreen;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdCacheManager;
import unnamed.AdManager;
import unnamed.AdDataFactory;
import unnamed.AdData;
import unnamed.AdItem;
import unnamed.AdUtils;
import unnamed.AdLoadEvent;
import unnamed.AdClickEvent;
import unnamed.AdCloseEvent;
import unnamed.RemoteConfigManager;
import unnamed.FakeFullScreenConfig;
import unnamed.EventCallback;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.DateUtils;

/**
 * 模拟插屏广告的管理类
 */
class FakeFullScreenManager {
    /**
     * Created on the first getInstance call; creating it also registers the three listeners.
     */
    private static FakeFullScreenManager sInstance;
    /**
     * The ad now on offer. Each successful load replaces it, and releaseAd releases it and sets it
     * to null.
     */
    private AdData currentAd;
    /**
     * Set through setActivity and cleared by reset; the click handler uses it to tell the screen
     * to dismiss.
     */
    private FakeFullScreenActivity activity;
    /**
     * Receives load results. Events for other function ids return at once.
     */
    private final Object mainThreadListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent adLoadEvent) {
            int functionId = adLoadEvent.getFunctionId();
            if (!(functionId == 103)) {
                return;
            }
            ArrayList<AdItem> adList = adLoadEvent.getAdList();
            AdModuleInfoBean adModule = adLoadEvent.getModuleInfoBean();

            // AdManager is told the load finished before the list is checked, so it hears of it
            // even when the list is null or empty.
            AdManager.getInstance().onAdLoadFinished(functionId);

            // Only a non-empty list replaces the ad. The old ad is force-released, even if cached,
            // and only the first item is used.
            if (adList != null && adList.size() > 0) {
                if (currentAd != null) {
                    releaseAd(true);
                }
                currentAd = AdDataFactory.create(adList.get(0), adModule);
                FakeFullScreenActivity.start(TheApplication.getInstance());
            }
            // The cache manager is told about the module whether or not an ad was produced.
            AdCacheManager.getInstance().onAdModuleLoaded(adModule);
        }
    };

    private final EventCallback<AdClickEvent> adClickListener = new EventCallback<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (!(event.getFunctionId() == 103)) {
                return;
            }
            // The event's ad object is matched to the current ad by reference, so a click on any
            // other ad object is ignored.
            if (currentAd != null && currentAd.getAdObject() == event.getAdObject()) {
                AdUtils.onAdClick(TheApplication.getInstance(), currentAd);
                reportAdClick("7");
                if (activity != null) {
                    activity.onAdDismissed(currentAd);
                }
            }
        }
    };

    private final EventCallback<AdCloseEvent> closeListener = new EventCallback<AdCloseEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdCloseEvent event) {
            if (!(event.getFunctionId() == 103)) {
                return;
            }
            // A close with no current ad neither reports nor releases anything.
            if (currentAd != null) {
                reportCloseClick();
                releaseAd(true);
            }
        }
    };

    private FakeFullScreenManager() {
        EventBus.getDefault().register(mainThreadListener);
        EventBus.getDefault().register(adClickListener);
        EventBus.getDefault().register(closeListener);
    }


    public static FakeFullScreenManager getInstance() {
        if (sInstance == null) {
            sInstance = new FakeFullScreenManager();
        }
        return sInstance;
    }

    /**
     * With force set, the ad is always released. Without it, a cached ad is kept, so reset leaves
     * a cached currentAd in place for the next show.
     */
    private void releaseAd(boolean force) {
        // 非强制释放时保留缓存的广告
        if (currentAd != null && (force || !currentAd.isCached())) {
            AdUtils.release(currentAd);
            currentAd = null;
        }
    }

    void reset() {
        releaseAd(false);
        activity = null;
    }

    /**
     * Returns quietly when no remote config exists. Missing preferences read as time 0 and count
     * 0. The ad itself arrives later through mainThreadListener, not from this call.
     */
    void showAd() {
        final FakeFullScreenConfig fakeFullScreenConfig = RemoteConfigManager.getInstance().getFakeScreenConfig();

        if (fakeFullScreenConfig == null) {
            return ;
        }

        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getInstance());
        long lastShowTime = preferenceManager.getLong("key_last_show_fake_full_screen_time", 0L);
        int showTimes = preferenceManager.getInt("key_fake_full_screen_show_times", 0);

        if (fakeFullScreenConfig.isFunctionEnabled()
                && fakeFullScreenConfig.shouldShowFakeScreen(lastShowTime, showTimes)) {
            // Maps the native ad's icon, main image, title, text, call-to-action and privacy icon
            // onto views in the fake fullscreen layout for the MoPub renderer.
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.plugin_fake_fullscreen_mopub_ad_style)
                    .iconImageId(R.id.img_icon)
                    .mainImageId(R.id.img_banner)
                    .titleId(R.id.text_title)
                    .textId(R.id.text_detail)
                    .callToActionId(R.id.text_button)
                    .privacyInformationIconImageId(R.id.iv_ad_choice)
                    .build();

            MoPubStaticNativeAdRenderer nativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            MoPubNativeConfig moPubNativeConfig = new MoPubNativeConfig(nativeAdRenderer, null);
            MoPubAdConfig moPubAdConfig = new MoPubAdConfig().moPubNativeConfig(moPubNativeConfig);
            AdManager.getInstance().loadAd(103, 1, moPubAdConfig, true);
        }
    }

    /**
     * Updates the daily counter. If the last show was on the same day as now, the count goes up by
     * one, so 2 becomes 3. Otherwise it restarts at 1, so yesterday's 5 becomes 1. Both branches
     * store the current time.
     */
    static void recordShowTime() {
        long currentTime = System.currentTimeMillis();
        PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getInstance());
        long lastShowTime = preferenceManager.getLong("key_last_show_fake_full_screen_time", 0L);
        if (DateUtils.isSameDay(lastShowTime, currentTime)) {
            int showTimes = preferenceManager.getInt("key_fake_full_screen_show_times", 0);
            preferenceManager.putLong("key_last_show_fake_full_screen_time", currentTime);
            preferenceManager.putInt("key_fake_full_screen_show_times", showTimes + 1);
        } else {
            preferenceManager.putLong("key_last_show_fake_full_screen_time", currentTime);
            preferenceManager.putInt("key_fake_full_screen_show_times", 1);
        }
    }

    void setActivity(FakeFullScreenActivity activity) {
        this.activity = activity;
    }

    AdData getCurrentAd() {
        return currentAd;
    }

    /**
     * Unregisters each listener that is still registered on the default bus.
     */
    @Override
    protected void finalize() throws Throwable {
        if (EventBus.getDefault().isRegistered(mainThreadListener)) {
            EventBus.getDefault().unregister(mainThreadListener);
        }
        if (EventBus.getDefault().isRegistered(adClickListener)) {
            EventBus.getDefault().unregister(adClickListener);
        }
        if (EventBus.getDefault().isRegistered(closeListener)) {
            EventBus.getDefault().unregister(closeListener);
        }
        super.finalize();
    }

    /**
     * Reports an ad click under the given entrance value.
     */
    private void reportAdClick(String adEntrance) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "f000_ad_click";
        statisticsBean.entrance = adEntrance;
        StatisticsReporter.report(statisticsBean);
    }

    private void reportCloseClick() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_full_scr_close";
        StatisticsReporter.report(statisticsBean);
    }
}
