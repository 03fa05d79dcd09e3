package com.jb.networkspeed.function.fullscreenlocker.locker;

import unnamed.AdData;

public class LockerContracts {
    /**
     * Callbacks for the locker being shown, an ad result arriving and the locker being hidden.
     */
    interface LockerListener {
        void onShow();

        void onResult(AdData adData);

        void onHide();
    }

    interface LockerSettings{
        boolean isActive();
        boolean isEnabled();
        boolean isReady();
        boolean isLocked();
        boolean isVisible();
        void setEnabled(boolean enable);
        void setVisible(boolean visible);
        int getMode();
        int getCount();
        String[] getItems();
        String getTitle();
    }
}
