package com.jb.networkspeed.function.privacy;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import unnamed.AppEvent;

/**
 * Whether the user has agreed to the privacy policy. Until then statistics are held back and the
 * product set-up waits; agreeing stores the answer and posts the AppEvent they wait for.
 */
public class PrivacyPolicy {
    private static final String KEY_ACCEPTED = "key_privacy_policy_accepted";

    public static boolean isAccepted() {
        return PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean(KEY_ACCEPTED, false);
    }

    public static void accept() {
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean(KEY_ACCEPTED, true);
        TheApplication.postEvent(new AppEvent());
    }
}
