package com.jb.networkspeed.function.networkoptimization.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.jb.networkspeed.R;

import unnamed.Logger;

/**
 * The force boost's hands: stopApp opens an app's details page in the system settings; while a
 * stop is pending, this service presses the page's force stop button, confirms the dialog, goes
 * back and tells the callback. An app that is already stopped (its button is disabled) is only
 * left. The button labels are the settings app's own ("force_stop", "dlg_ok"), else this app's.
 */
public class BoostAccessibilityService extends AccessibilityService {

    private static final String TAG = "BoostAccessibilityService";
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private static final int STATE_IDLE = 0;
    private static final int STATE_FORCE_STOP = 1;
    private static final int STATE_CONFIRM = 2;

    private static BoostAccessibilityService instance;
    private static BoostAccessibilityCallback callback;
    private static int state = STATE_IDLE;

    /**
     * True when the service runs or the system lists it among the enabled accessibility services.
     */
    public static boolean isEnabled(Context context) {
        if (instance != null) {
            return true;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName self = new ComponentName(context, BoostAccessibilityService.class);
        return enabled != null && (enabled.contains(self.flattenToString())
                || enabled.contains(self.flattenToShortString()));
    }

    public static void setCallback(BoostAccessibilityCallback boostCallback) {
        callback = boostCallback;
    }

    /**
     * Opens the app's details page; the service stops it from there.
     */
    public static void stopApp(Context context, String packageName) {
        Logger.d(TAG, "stop " + packageName);
        state = STATE_FORCE_STOP;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * Ends the force boost: a pending stop is dropped.
     */
    public static void stopBoost(Context context) {
        state = STATE_IDLE;
    }

    /**
     * Drops the callback and any pending stop.
     */
    public static void release() {
        callback = null;
        state = STATE_IDLE;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (state == STATE_IDLE) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            root = event.getSource();
        }
        if (root == null) {
            return;
        }
        if (state == STATE_FORCE_STOP) {
            AccessibilityNodeInfo button = find(root, label("force_stop", R.string.boost_force_stop_label));
            if (button == null) {
                return;
            }
            if (button.isEnabled()) {
                button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                state = STATE_CONFIRM;
            } else {
                finishAction();
            }
        } else if (state == STATE_CONFIRM) {
            AccessibilityNodeInfo ok = find(root, label("dlg_ok", android.R.string.ok));
            if (ok != null && ok.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                finishAction();
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    private void finishAction() {
        state = STATE_IDLE;
        performGlobalAction(GLOBAL_ACTION_BACK);
        if (callback != null) {
            callback.onActionFinished();
        }
    }

    /**
     * The first clickable node under root (itself included) showing that text.
     */
    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, String text) {
        if (node == null) {
            return null;
        }
        if (node.isClickable() && text.equalsIgnoreCase(String.valueOf(node.getText()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The settings app's label of that name in the current language, else this app's.
     */
    private String label(String settingsName, int ownId) {
        try {
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = res.getIdentifier(settingsName, "string", SETTINGS_PACKAGE);
            if (id != 0) {
                return res.getString(id);
            }
        } catch (Exception e) {
            Logger.d(TAG, "no settings label " + settingsName);
        }
        return getString(ownId);
    }
}
