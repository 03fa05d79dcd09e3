package com.jb.networkspeed.function.networkoptimization;

public abstract class BoostViewBase {

    public abstract void show();

    public abstract void remove();

    public abstract void setCallback(Callback callback);

    /**
     * Called when an app has been stopped.
     *
     * @param pkg package name, or "cache" for the cache cleaning
     */
    public abstract void onAppStopped(String pkg);

    public void destroy() {
        remove();
    }

    /**
     * Notified when the overlay appears, and when a shown overlay is dismissed at the end of the
     * sequence.
     */
    public interface Callback {
        void onShow();

        void onDismiss();
    }



}
