/*
 * Reads and writes each settings value in its backing store. Real-time speed, Wi-Fi auto-scan,
 * network boost and the buy-user display flags live in PreferenceManager. The charge booster goes
 * through ChargeLockerAPI. The locker is read from the remote firewall config but written to
 * SettingsStore. The permission alarm and daily report are delegated to WifiConfigHolder and
 * DayReportManager. Each toggle gets the new value by negating its own getter and then writes it,
 * so a getter's default is what the first toggle flips.
 */
package com.jb.networkspeed.function.setting;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.setting.SettingContract.CountdownListener;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;
import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import unnamed.AdConfig;
import unnamed.AppInstallTime;
import unnamed.DayReportManager;
import unnamed.RemoteConfigManager;
import unnamed.SettingsStore;
import unnamed.WifiConfigHolder;

/**
 * 设置页当前状态
 */
public class SettingStateProvider implements CountdownListener {

    public Context getAppContext() {
        return TheApplication.getInstance();
    }

    @Override
    public void toggleRealTimeSpeed() {
        // With nothing stored yet, the getter's default of false makes the first toggle write
        // true.
        boolean isSpeedOpen = !isRealTimeSpeedOn();
        PreferenceManager.getInstance(TheApplication
                .getAppContext()).putBoolean("key_open_real_time_speed",
                isSpeedOpen);
    }

    /**
     * 获取是否开启实时网速
     *
     * @return 是否开启实时网速
     */
    @Override
    public boolean isRealTimeSpeedOn() {
        return PreferenceManager.getInstance(TheApplication
                .getAppContext()).getBoolean("key_open_real_time_speed", false);
    }

    /**
     * 获取是否开启充电加速
     *
     * @return 是否开启充电加速
     */
    @Override
    public boolean isChargeBoosterOn() {
        CLProductType typeGo = CLProductType
                .fromValue(CLProductType.GoNetworkSecurity.getValue());
        return ChargeLockerAPI.getLockerSwitch(getAppContext(), typeGo, "1");
    }

    /**
     * 是否要显示充电加速
     */
    @Override
    public boolean canShowChargeBooster() {
        return ChargeLockerAPI.canShowUserLockerSwitch(getAppContext());
    }

    @Override
    public boolean hasSimCard() {
        boolean exists = false;
        //获取telephonyManager
        TelephonyManager telephonyManager = AppManager.getInstance().getSystemServices().getTelephonyManager();
        // A SIM counts only when its state is READY, so an absent, locked or unknown SIM gives
        // false, as does a null TelephonyManager.
        if (telephonyManager != null) {
            //检查当前状态
            exists = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return exists;
    }

    @Override
    public boolean isWifiAutoScanOn() {
        boolean result;
        // The stored value wins when one exists. Otherwise the default is true for buy users and
        // false for everyone else.
        if (isBuyUser()) {
            result = PreferenceManager.getInstance(TheApplication.getAppContext())
                    .getBoolean("key_auto_scan_wifi_enable", true);
        } else {
            result = PreferenceManager.getInstance(TheApplication.getAppContext())
                    .getBoolean("key_auto_scan_wifi_enable", false);
        }
        return result;
    }

    @Override
    public void toggleWifiAutoScan() {
        boolean open = !isWifiAutoScanOn();
        // Records that the user changed the setting before writing the new value.
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean("key_auto_scan_wifi_user_has_change", true);
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean("key_auto_scan_wifi_enable", open);
    }

    @Override
    public boolean isNetworkBoostOn() {
        // The default is true, so the first toggle with nothing stored turns network boost off.
        return PreferenceManager.getInstance(TheApplication.getAppContext())
                .getBoolean("key_open_network_boost_shortcut", true);
    }

    @Override
    public void toggleNetworkBoost() {
        boolean open = !isNetworkBoostOn();
        PreferenceManager.getInstance(TheApplication.getAppContext())
                .putBoolean("key_open_network_boost_shortcut", open);
    }

    @Override
    public boolean isLockerOn() {
        // The value read here comes from the firewall config, while toggleLocker writes the
        // "key_is_locker_open" and "key_firewall_lock_user_has_change" keys to SettingsStore.
        return RemoteConfigManager.getInstance().getFirewallConfig().isLockerOpen();
    }

    @Override
    public void toggleLocker() {
        boolean open = !isLockerOn();
        SettingsStore.getInstance().putBoolean("key_firewall_lock_user_has_change", true);
        SettingsStore.getInstance().putBoolean("key_is_locker_open", open);
    }

    @Override
    public boolean isBuyUser() {
        return AdConfig.getInstance().isBuyUser();
    }

    @Override
    public boolean shouldHideLocker() {
        // Same expression as isLockerOn, so for buy users the locker row is hidden exactly when
        // the locker reads as on.
        return RemoteConfigManager.getInstance().getFirewallConfig().isLockerOpen();
    }

    @Override
    public boolean isDayReportShownForBuyUser() {
        return PreferenceManager.getInstance(TheApplication.getAppContext())
                .getBoolean("key_day_report_switcher_buy_user_show", false);
    }

    @Override
    public boolean isPermissionAlertShownForBuyUser() {
        return PreferenceManager.getInstance(TheApplication.getAppContext())
                .getBoolean("key_permission_alert_switcher_buy_user_show", false);
    }

    @Override
    public boolean shouldShowAdDescription() {
        boolean result = false;
        // 非购买用户且安装不超过30天时为true
        if (!isBuyUser()) {
            long installTime = AppInstallTime.getInstallTime(
                    TheApplication.getInstance(), "com.jb.networkspeed");
            // Integer division rounds down to whole days. Installed 30 days and 23 hours ago gives
            // 30, which is still true; 31 full days gives 31, which is false.
            long inStallDay = (System.currentTimeMillis() - installTime) / (1000 * 60 * 60 * 24);
            result = inStallDay <= 30;
        }
        return result;
    }

    /**
     * 权限提醒是否打开
     */
    @Override
    public boolean isPermissionAlarmOn() {
        return WifiConfigHolder.getInstance().isAlarmOn();
    }

    /**
     * 权限提醒设置
     */
    @Override
    public boolean switchPermissionAlarm() {
        // The returned boolean is taken by the presenter as the alarm's new state.
        return WifiConfigHolder.getInstance().switchAlarm();
    }

    @Override
    public boolean isDayReportOn() {
        // Reads the day-report state through refreshEnabled rather than a plain getter.
        return DayReportManager.getInstance().refreshEnabled();
    }

    @Override
    public boolean switchDayReport() {
        // The returned boolean is taken by the presenter as the report's new state.
        return DayReportManager.getInstance().toggleEnabled();
    }

}
