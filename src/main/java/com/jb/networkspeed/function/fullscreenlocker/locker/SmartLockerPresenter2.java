/*
 * Decides what the locker page shows and delivers an ad for id 105 to it. attach stores the view
 * and settings, registers an EventBus subscriber and chooses a normal page, a traffic warning or
 * an ad. When no ad is ready, loading starts through the SmartLockerPresenter singleton, and the
 * ad arrives later through the subscriber, which shows it unless a warning is up. detach nulls the
 * references that most other methods dereference, so those must run between attach and detach.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import android.telephony.TelephonyManager;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdCacheManager;
import unnamed.AdData;
import unnamed.AdDataFactory;
import unnamed.AdItem;
import unnamed.AdLoadEvent;
import unnamed.AdManager;
import unnamed.AdUtils;
import unnamed.Logger;
import unnamed.SettingsStore;

import com.jb.networkspeed.manager.AppManager;

public class SmartLockerPresenter2 {

    private boolean isWarningShowing = false;
    private LockerContracts.LockerSettings dataSource;
    private LockerContracts.LockerListener view;
    private AdData currentAd;

    /**
     * Releases the singleton and destroys any held ad, whereas detach only drops references and
     * the subscription.
     */
    public void destroy() {
        SmartLockerPresenter.getInstance().release();
        if (currentAd != null) {
            AdUtils.destroyAd(currentAd);
            currentAd = null;
        }
    }

    public void attach(LockerContracts.LockerListener view, LockerContracts.LockerSettings settings) {
        // Only the first view and settings are kept; later calls leave them unchanged until detach
        // sets them to null.
        if (this.view == null) {
            this.view = view;
        }
        // The subscriber may have unregistered itself after an earlier ad event, so registration
        // is checked on each attach.
        if (!EventBus.getDefault().isRegistered(this.adSubscriber)) {
            Logger.debug("SmartLockerPresenter:startDetect", "注册广告监听了:");
            EventBus.getDefault().register(this.adSubscriber);
        }
        if (dataSource == null) {
            dataSource = settings;
        }
        changePageState();
    }

    private void changePageState() {
        boolean firewallOn = isFirewallOn();
        boolean warningShown = dataSource.isWarningShowed();

        // On mobile with the firewall on, or on any other connection, the first showing gets the
        // normal page and later showings try for an ad. On mobile with the firewall off, an ad is
        // tried once the warning has been shown. Otherwise the warning appears only when some
        // app's traffic changed, the SIM is ready and mobile is still connected.
        if (dataSource.isMobileConnected()) {
            if (firewallOn) {
                if (this.isFirstShow()) {
                    Logger.debug("SmartLockerPresenter:changePageState", "[流量情况下]:第一次不展示广告");
                    this.view.showNormalPage();
                } else {
                    Logger.debug("SmartLockerPresenter:changePageState", "[流量情况下]:不是第一次了 去去广告或者展示正常页面");
                    this.showAdOrDefault();
                }
            } else {
                if (warningShown) {
                    Logger.debug("SmartLockerPresenter:changePageState", "[流量情况下]:警告展示过了  去取广告或者展示正常页面了");
                    this.showAdOrDefault();
                } else if (getChangedAppCount() == 0 || !isSimReady() || !isMobileConnected()) {
                    Logger.debug("SmartLockerPresenter:changePageState", "[流量情况下]:防火墙未开启  警告未展示 所以不请求广告");
                    view.showNormalPage();
                } else {
                    this.view.showWarning();
                }
            }
        } else {
            if (this.isFirstShow()) {
                Logger.debug("SmartLockerPresenter:changePageState", "[WiFi情况下]:第一次不展示广告");
                this.view.showNormalPage();
            } else {
                Logger.debug("SmartLockerPresenter:changePageState", "[WiFi情况下]:不是第一次了 去去广告或者展示正常页面");
                this.showAdOrDefault();
            }
        }
    }

    private void showAdOrDefault() {
        // If the ad is not ready, handleAdResult starts loading; if it is ready, the ad is marked
        // used. The normal page is shown while no ad object is held, and a loaded ad reaches the
        // view later through adSubscriber.
        boolean ready = AdManager.getInstance().isAdReady(105);
        handleAdResult(ready);
        if (!ready || this.currentAd == null) {
            this.view.showNormalPage();
            return;
        }
        this.view.showAd(this.currentAd);
    }

    public void detach() {
        if (EventBus.getDefault().isRegistered(this.adSubscriber)) {
            EventBus.getDefault().unregister(this.adSubscriber);
        }
        if (dataSource != null) {
            dataSource = null;
        }
        if (view != null) {
            view = null;
        }

    }

    public int getRecordCount() {
        return dataSource != null ? dataSource.getRecordCount() : 0;
    }

    public String[] getTrafficSummary() {
        return dataSource != null ? dataSource.getTrafficSummary() : new String[2];
    }

    public int getChangedAppCount() {
        return dataSource != null ? dataSource.getChangedAppCount() : 0;
    }

    public void setLockerOpen(boolean isOpen) {
        // Records that the user changed this setting, in addition to storing the open state.
        SettingsStore.getInstance().putBoolean("key_firewall_lock_user_has_change", true);
        SettingsStore.getInstance().putBoolean("key_is_locker_open", isOpen);
    }

    public boolean isFirewallOn() {
        return dataSource.isFirewallOn();
    }

    public void setWarningShowing(boolean isShowing) {
        // The field decides whether an arriving ad is shown. The stored flag is what
        // changePageState reads on the next attach.
        this.isWarningShowing = isShowing;
        dataSource.setWarningShowed(isShowing);
    }

    public String getRecord() {
        return dataSource.getRecord();
    }

    public boolean isFlowSetUp() {
        return dataSource.isFlowSetUp();
    }

    public boolean isFirstShow() {
        return dataSource.isFirstShow();
    }

    public void setFirstShow(boolean isFirstShow) {
        dataSource.setFirstShow(isFirstShow);
    }

    public boolean isMobileConnected() {
        return dataSource.isMobileConnected();
    }

    public boolean isSimReady() {
        TelephonyManager manager = AppManager.getInstance().getSystemServices().getTelephonyManager();
        // A missing telephony service counts as not ready.
        return null != manager && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    // 注册广告监听处理广告
    private final Object adSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            // Events for other ad ids are ignored; for 105 the subscriber unregisters itself, so
            // only the first result is handled.
            int adId = event.getAdId();
            if (adId == 105) {
                if (EventBus.getDefault().isRegistered(adSubscriber)) {
                    EventBus.getDefault().unregister(adSubscriber);
                }
                Logger.debug("SmartLockerPresenter:startDetect", "收到消息了:");
                ArrayList<AdItem> items = event.getAdItems();
                AdModuleInfoBean module = event.getModuleInfo();
                AdManager.getInstance().markAdLoaded(adId);
                if (null != items && items.size() > 0) {
                    Logger.debug("SmartLockerPresenter:startDetect", "有广告了:");
                    // Only one ad is held at a time: the previous one is destroyed before the
                    // first item of the new result replaces it.
                    if (currentAd != null) {
                        AdUtils.destroyAd(currentAd);
                    }
                    currentAd = AdDataFactory.create(items.get(0), module);
                    try {
                        Logger.debug("SmartLockerPresenter:startDetect", "mIsWarningShowing:" + isWarningShowing);
                        // If showing throws, the module's cache is cleared but currentAd is kept.
                        if (view != null && !isWarningShowing) {
                            Logger.debug("SmartLockerPresenter:startDetect", "展示广告了:");
                            view.showAd(currentAd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdCacheManager.getInstance().clearCache(module);
                    }
                }
            }
        }
    };

    public void handleAdResult(boolean ready) {
        if (!ready) {
            Logger.debug("SmartLockerPresenter:startDetect", "去拿广告了:");
            SmartLockerPresenter.getInstance().startDetect();
        } else {
            AdManager.getInstance().markAdUsed(105);
        }
    }
}
