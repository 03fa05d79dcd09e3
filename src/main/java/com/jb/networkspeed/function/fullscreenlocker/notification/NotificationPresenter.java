/*
 * Connects the notification fragment with NotificationModel and with ad loading. attachView stores
 * both, registers a data-change listener and an ad-load listener, then renders once: the list when
 * the feature is enabled, otherwise the guide. Data-change events re-render the list. The first
 * ad-load event for module 109 turns the first ad item into an AdData, keeps it for releaseAd and
 * hands it to the view. detachView unregisters the listeners and drops the view and model;
 * refreshView and the action methods use them without null checks, so they must not run after
 * detaching.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import com.jb.networkspeed.TheApplication;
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
import unnamed.EventCallback;
import unnamed.Logger;
import unnamed.NotificationDataChangedEvent;

public class NotificationPresenter implements NotificationContract.Presenter {
    private NotificationContract.View2 view;
    private NotificationContract.Model model;
    private AdData currentAd;

    @Override
    public void releaseAd() {
        // Releases the helper first, then destroys the loaded ad; a second call finds currentAd
        // null and skips the destroy.
        NotificationAdHelper.getInstance().release();
        if (currentAd != null) {
            AdUtils.destroyAd(currentAd);
            currentAd = null;
        }
    }

    @Override
    public void attachView(NotificationContract.View2 view, NotificationContract.Model model) {
        this.view = view;
        this.model = model;

        EventBus bus = TheApplication.getEventBus();
        if (!bus.isRegistered(dataChangedListener)) {
            bus.register(dataChangedListener);
        }
        if (!bus.isRegistered(adEventListener)){
            bus.register(adEventListener);
        }

        // Renders at once, so the view's widgets must already be bound when it attaches.
        refreshView();
    }

    @Override
    public void refreshView() {
        if (model.isFunctionEnabled()) {
            view.showList();
            view.showNotifications(model.getNotifications());
        } else {
            view.showGuide();
        }
    }

    @Override
    public void detachView() {
        EventBus bus = TheApplication.getEventBus();
        if (bus.isRegistered(dataChangedListener)) {
            bus.unregister(dataChangedListener);
        }
        if (bus.isRegistered(adEventListener)){
            bus.unregister(adEventListener);
        }

        if (model != null) {
            model = null;
        }

        if (view != null) {
            view = null;
        }
    }

    private EventCallback<NotificationDataChangedEvent> dataChangedListener = new EventCallback<NotificationDataChangedEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(NotificationDataChangedEvent event) {
            if (view != null && model != null) {
                // Re-reads the model on each change event; events that arrive after detachView
                // fail the null check and are ignored.
                NotificationPresenter.this.view.showNotifications(model.getNotifications());
            }
        }
    };

    @Override
    public void clearAll() {
        model.clearAllNotifications();
    }

    @Override
    public void removeNotification(int position) {
        model.dismiss(position);
    }

    @Override
    public void onEnableClicked() {
        // isFunctionEnabled is false when access is missing or the toggle is off. In that case the
        // user is sent to the access screen; otherwise the toggle is written as true.
        if (model.isFunctionEnabled()) {
            model.setFunctionEnabled(true);
        } else {
            view.openNotificationSettings();
        }
    }

    private final Object adEventListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int moduleId = event.getModuleId();
            // Handles only module 109, the id that NotificationAdHelper requests.
            if (moduleId == 109) {
                if (EventBus.getDefault().isRegistered(adEventListener)) {
                    EventBus.getDefault().unregister(adEventListener);
                }

                Logger.debug("SmartLockerPresenter:startDetect", "收到消息了:");
                ArrayList<AdItem> ads = event.getItems();
                AdModuleInfoBean moduleInfo = event.getModuleInfo();
                AdManager.getInstance().clearLoading(moduleId);

                if (ads != null && ads.size() > 0) {
                    Logger.debug("SmartLockerPresenter:startDetect", "有广告了:");
                    // Uses only the first loaded item; any others in the event are ignored.
                    currentAd = AdDataFactory.create(ads.get(0), moduleInfo);

                    // If the view throws while showing the ad, the module info is passed to
                    // AdCacheManager.cacheAd.
                    try {
                        if (view != null) {
                            Logger.debug("SmartLockerPresenter:startDetect", "展示广告了:");
                            view.showAd(currentAd);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdCacheManager.getInstance().cacheAd(moduleInfo);
                    }
                }
            }
        }

    };
}
