package com.jb.networkspeed.function.networkoptimization.accessibility;

/**
 * Told by {@link BoostAccessibilityService} when the stop of the app it was asked to stop is
 * over (force-stopped, or already stopped) and the settings page has been left.
 */
public interface BoostAccessibilityCallback {
    void onActionFinished();
}
