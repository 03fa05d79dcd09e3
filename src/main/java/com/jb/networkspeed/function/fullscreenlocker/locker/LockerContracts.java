/*
 * Declares the locker screen's two contracts. One is a listener whose default methods forward to
 * its three abstract callbacks: showWarning to onShow, showAd to onResult and showNormalPage to
 * onHide. The other is a source of firewall, traffic, record and first-show settings.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import unnamed.AdData;

public class LockerContracts {
    interface LockerListener {
        void onShow();

        void onResult(AdData adData);

        void onHide();

        default void showWarning() { onShow(); }

        default void showAd(AdData adData) { onResult(adData); }

        default void showNormalPage() { onHide(); }
    }

    interface LockerSettings{
        boolean isFirewallOn();
        int getRecordCount();
        int getChangedAppCount();
        String[] getTrafficSummary();
        boolean isWarningShowed();
        void setWarningShowed(boolean showed);
        String getRecord();
        boolean isFlowSetUp();
        boolean isFirstShow();
        void setFirstShow(boolean firstShow);
        boolean isMobileConnected();
    }
}
