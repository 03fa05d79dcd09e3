/*
 * Registers one UserPresentReceiver for ACTION_SCREEN_ON with the application context the first
 * time ensureRegistered is called; later calls do nothing. finalize unregisters the receiver.
 */
package com.jb.networkspeed.function.fakefullscreen;

import android.content.Intent;
import android.content.IntentFilter;

import com.jb.networkspeed.TheApplication;

/**
 * 亮屏广播注册器
 */
public class ScreenPresentRegistrar {
    private static ScreenPresentRegistrar sInstance;
    private UserPresentReceiver screenReceiver;

    public static void ensureRegistered() {
        if (sInstance == null) {
            sInstance = new ScreenPresentRegistrar();
        }
    }

    private ScreenPresentRegistrar() {
        screenReceiver = new UserPresentReceiver();
        IntentFilter screenFilter = new IntentFilter();
        // 注册屏幕开启相应
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);

        // Screen-on broadcasts only reach receivers registered at runtime, so this is done in code
        // and not declared statically.
        TheApplication.getInstance().registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    protected void finalize() throws Throwable {
        if (TheApplication.getInstance() != null && screenReceiver != null) {
            TheApplication.getInstance().unregisterReceiver(screenReceiver);
        }
        super.finalize();
    }
}
