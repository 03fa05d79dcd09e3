/*
 * Base for the app's activities. onCreate registers three listeners: a receiver that finishes the
 * activity on a locale change, a home-key watcher that calls onHomePressed, and an event-bus
 * subscriber that calls onPermissionChanged. onDestroy unregisters each of them before calling
 * super. All three setContentView overloads end by switching the window to a translucent pixel
 * format, and startActivity adds a fixed enter/exit animation. Subclasses override the empty hooks
 * instead of registering these listeners themselves.
 */
package com.jb.networkspeed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.networkspeed.function.permission.marshmallow.PermissionChangedEvent;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ClickGuard;
import unnamed.EventCallback;

public class BaseActivity extends AppCompatActivity {
    protected Activity activity;
    protected ClickGuard helper;
    protected BroadcastReceiver localeReceiver;
    /**
     * Set in onDestroy. isDestroyed reads it only below API 17, where the platform method does not
     * exist.
     */
    protected boolean destroyed;
    private HomeWatcherReceiver homeWatcher;
    /**
     * Kept in a field so onDestroy can test and unregister the same instance that onCreate
     * registered.
     */
    private EventCallback<PermissionChangedEvent> permissionSubscriber =
            new EventCallback<PermissionChangedEvent>() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                @Override
                public void onEventMainThread(PermissionChangedEvent ignored) {
                    onPermissionChanged();
                }
            };

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void setContentView(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // A null parent means layout params on the XML root are not applied. Going through
        // setContentView(View) keeps the translucent-format step in one place.
        View view = inflater.inflate(layoutId, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        helper = new ClickGuard();

        // Registered on the activity's own context, so it must be unregistered in onDestroy or the
        // activity leaks.
        registerLocaleReceiver();
        homeWatcher = new HomeWatcherReceiver();
        homeWatcher.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                BaseActivity.this.onHomePressed();
            }
        });
        // The watcher listens on the application context for the close-system-dialogs broadcast.
        // That context outlives the activity, so onDestroy has to unregister it explicitly.
        if (!homeWatcher.isRegistered()) {
            homeWatcher.register(getApplicationContext(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        // The greenrobot EventBus throws if the same subscriber is registered twice, hence the
        // check.
        if (!TheApplication.getEventBus().isRegistered(permissionSubscriber)) {
            TheApplication.getEventBus().register(permissionSubscriber);
        }
    }

    protected void onHomePressed() {
    }

    private void registerLocaleReceiver() {
        localeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any locale change closes the screen, so it is rebuilt with the new language's
                // resources the next time it opens.
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, finish is used instead, so the press still closes
        // the screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (localeReceiver != null) {
            unregisterReceiver(localeReceiver);
        }
        // Set before super.onDestroy, so on older platforms isDestroyed already reports true
        // during teardown.
        destroyed = true;
        if (helper != null) {
            helper = null;
        }

        // The watcher is nulled only when it was registered. An unregistered watcher stays
        // referenced until the activity is collected.
        if (homeWatcher != null && homeWatcher.isRegistered()) {
            homeWatcher.unregister(getApplicationContext());
            homeWatcher = null;
        }

        if (TheApplication.getEventBus().isRegistered(permissionSubscriber)) {
            TheApplication.getEventBus().unregister(permissionSubscriber);
        }
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        }
        return destroyed;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Only this one-argument overload applies the custom transition. Other ways of starting an
        // activity keep the default animation.
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    protected void onPermissionChanged() {

    }

}
