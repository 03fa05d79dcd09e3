package com.jb.networkspeed.function.setting;

/**
 * MVP contract of the settings screen: the host draws each row's switch, the listener reads and
 * flips the stored switches the rows name.
 */
public class SettingContract {

    /**
     * The settings screen as the presenter sees it.
     */
    public interface WifiDetectHost {
        void initViews();

        void showRealTimeSpeed(boolean open);

        void refreshRealTimeSpeed(boolean open);

        void showWifiAutoScan(boolean open);

        void showLocker(boolean open);

        void showChargeBooster(boolean open);

        void setChargeBoosterVisible(boolean show);

        void showNetworkBoost(boolean open);

        void showPermissionAlarm(boolean open);

        void showDayReport(boolean open);

        void showAdDescription(boolean show);

        void hideWifiAutoScan();

        void hideLocker();

        void hidePermissionAlarm();

        void hideDayReport();
    }

    /**
     * The stored state behind each settings row.
     */
    public interface CountdownListener {
        void toggleRealTimeSpeed();

        boolean isRealTimeSpeedOn();

        boolean isChargeBoosterOn();

        boolean canShowChargeBooster();

        boolean hasSimCard();

        boolean isWifiAutoScanOn();

        void toggleWifiAutoScan();

        boolean isNetworkBoostOn();

        void toggleNetworkBoost();

        boolean isLockerOn();

        void toggleLocker();

        boolean isBuyUser();

        boolean shouldHideLocker();

        boolean isDayReportShownForBuyUser();

        boolean isPermissionAlertShownForBuyUser();

        boolean shouldShowAdDescription();

        boolean isPermissionAlarmOn();

        /**
         * @return the new state
         */
        boolean switchPermissionAlarm();

        boolean isDayReportOn();

        /**
         * @return the new state
         */
        boolean switchDayReport();
    }
}
