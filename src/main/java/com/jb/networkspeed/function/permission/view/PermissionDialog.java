/*
 * Adds a single text banner through the window manager and keeps it in guideView until it is
 * removed. show always removes the current banner first, so at most one is on screen. isOpen
 * reports whether a banner was added and not yet removed. Holding the application context keeps
 * the banner independent of any activity's lifetime.
 */
package com.jb.networkspeed.function.permission.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.jb.networkspeed.R;

import unnamed.Logger;

/**
 * A guide shown over the system settings page while the user grants a permission: which switch to
 * turn on (notification access or accessibility). It stays until setOpen(false).
 */
public class PermissionDialog {
    private final Context context;
    private TextView guideView;

    public PermissionDialog(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Guides the user to the notification access switch. */
    public void setTracking(boolean tracking) {
        show(tracking, R.string.permission_guide_notification);
    }

    /** Guides the user to the accessibility switch. */
    public void setNeedAccessibility(boolean need) {
        show(need, R.string.permission_guide_accessibility);
    }

    /**
     * Only false has an effect: it removes the banner if there is one. guideView is cleared even
     * if removal throws, so isOpen turns false either way.
     */
    public void setOpen(boolean open) {
        if (!open && guideView != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                manager.removeView(guideView);
            } catch (Exception e) {
                Logger.e("PermissionDialog", "remove guide: " + e);
            }
            guideView = null;
        }
    }

    public boolean isOpen() {
        return guideView != null;
    }

    private void show(boolean show, int textId) {
        setOpen(false);
        // A false argument only removes the banner; this is how setTracking(false) and
        // setNeedAccessibility(false) hide it.
        if (!show) {
            return;
        }
        TextView view = new TextView(context);
        view.setText(textId);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xCC1565C0);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // The window type is an application overlay from Android O on and a toast before it. Being
        // neither focusable nor touchable lets taps and keys reach the settings page underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
            // guideView is set only after addView succeeds. A failed add is logged and leaves
            // isOpen false.
            guideView = view;
        } catch (Exception e) {
            Logger.e("PermissionDialog", "show guide: " + e);
        }
    }
}
