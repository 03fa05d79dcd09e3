/*
 * Each broadcast it receives asks the FakeFullScreenManager singleton to try to show an ad; the
 * intent's contents are ignored.
 */
package com.jb.networkspeed.function.fakefullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 亮屏时尝试展示广告
 */
public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FakeFullScreenManager.getInstance().showAd();
    }
}
