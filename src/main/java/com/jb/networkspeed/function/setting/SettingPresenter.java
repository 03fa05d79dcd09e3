/*
 * Sits between the settings view (WifiDetectHost) and the state source (CountdownListener). attach
 * stores both, has the view find its views, pushes every current state, then applies the
 * row-hiding rules for buy users and picks the description texts. The toggle and getter methods
 * pass straight to the provider without a null check, so they need a successful attach first. The
 * two refresh methods check for null and push the new state to the view themselves. detach drops
 * both references.
 */
package com.jb.networkspeed.function.setting;

import com.jb.networkspeed.function.setting.SettingContract.CountdownListener;
import com.jb.networkspeed.function.setting.SettingContract.WifiDetectHost;

/**
 * 设置页面的presenter
 */
public class SettingPresenter {
    private WifiDetectHost view;
    private CountdownListener provider;

    /**
     * If either argument is null, nothing is stored and false is returned, so the caller can try
     * again later.
     */
    public boolean attach(WifiDetectHost mView, CountdownListener mProvider) {
        boolean result = false;
        if (mView != null && mProvider != null) {
            result = true;
            view = mView;
            this.provider = mProvider;
            mView.initViews();
            view.showRealTimeSpeed(provider.isRealTimeSpeedOn());
            view.showChargeBooster(provider.isChargeBoosterOn());
            view.setChargeBoosterVisible(provider.canShowChargeBooster());
            view.showNetworkBoost(provider.isNetworkBoostOn());
            view.showWifiAutoScan(provider.isWifiAutoScanOn());
            view.showPermissionAlarm(provider.isPermissionAlarmOn());
            view.showDayReport(provider.isDayReportOn());
            view.showLocker(provider.isLockerOn());
            // This runs after the individual show calls and passes the same real-time value once
            // more.
            view.refreshRealTimeSpeed(provider.isRealTimeSpeedOn());
            // Only buy users have rows hidden. Wi-Fi auto-scan is always hidden for them. The
            // locker row is hidden when shouldHideLocker is true, and the permission-alarm and
            // day-report rows are hidden unless their buy-user-show flags are set. Non-buy users
            // keep every row.
            boolean bReducerTab = provider.isBuyUser();
            if (bReducerTab) {
                view.hideWifiAutoScan();
                if (provider.shouldHideLocker()) {
                    view.hideLocker();
                }
                if (!provider.isPermissionAlertShownForBuyUser()) {
                    view.hidePermissionAlarm();
                }
                if (!provider.isDayReportShownForBuyUser()) {
                    view.hideDayReport();
                }
            }
            // The description texts are chosen last, after the visibility rules, based on
            // shouldShowAdDescription.
            view.showAdDescription(provider.shouldShowAdDescription());
        }
        return result;
    }

    /**
     * 解除绑定
     */
    public void detach() {
        if (view != null) {
            view = null;
        }
        if (provider != null) {
            provider = null;
        }
    }

    /**
     * toggle实时网速
     */
    public void toggleRealTimeSpeed() {
        provider.toggleRealTimeSpeed();
    }

    /**
     * 获取是否开启实时网速
     *
     * @return 是否开启实时网速
     */
    public boolean isRealTimeSpeedOn() {
        return provider.isRealTimeSpeedOn();
    }

    /**
     * 获取是否开启充电加速
     *
     * @return 是否开启充电加速
     */
    public boolean isChargeBoosterOn() {
        return provider.isChargeBoosterOn();
    }

    /**
     * 获取是否有SimCard
     *
     * @return 是否有SimCard
     */
    public boolean hasSimCard() {
        return provider.hasSimCard();
    }

    /**
     * toggle网络加速
     */
    public void toggleNetworkBoost() {
        provider.toggleNetworkBoost();
    }

    /**
     * 获取是否开启网络加速
     *
     * @return 是否开启网络加速
     */
    public boolean isNetworkBoostOn() {
        return provider.isNetworkBoostOn();
    }

    /**
     * 获取是否开启Wifi自动扫描
     *
     * @return 是否开启Wifi自动扫描
     */
    public boolean isWifiAutoScanOn() {
        return provider.isWifiAutoScanOn();
    }

    /**
     * toggle wifi自动扫描
     */
    public void toggleWifiAutoScan() {
        provider.toggleWifiAutoScan();
    }

    /**
     * 获取是否开启新锁屏
     *
     * @return 是否开启新锁屏
     */
    public boolean isLockerOn() {
        return provider.isLockerOn();
    }

    /**
     * toggle 新锁屏
     */
    public void toggleLocker() {
        provider.toggleLocker();
    }

    /**
     * 刷新权限的报警设置
     */
    public void refreshPermissionAlarm() {
        if (provider != null && view != null) {
            // switchPermissionAlarm's return value is taken as the new state. After detach both
            // fields are null, so this call does nothing.
            view.showPermissionAlarm(provider.switchPermissionAlarm());
        }
    }

    /**
     * 刷新每日报告
     */
    public void refreshDayReport() {
        if (provider != null && view != null) {
            // As with the permission alarm, the value returned by switchDayReport is shown as the
            // new state.
            view.showDayReport(provider.switchDayReport());
        }
    }


}
