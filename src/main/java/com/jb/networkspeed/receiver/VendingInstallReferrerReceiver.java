/*
 * Handles the install referrer broadcast: it stores the referrer extra in ReferrerHolder, then
 * hands one copy of the intent to e.a().a and another copy to a fresh GaTrackerReceiver.
 */
package com.jb.networkspeed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.e;
import com.jb.networkspeed.statistics.ga.GaTrackerReceiver;

import unnamed.ReferrerHolder;

/**
 * 这里接收应用市场传过来的安装渠道信息
 *
 */
public class VendingInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * 为了防止其他组件 多次调用referrer 之后，要调用referrer ，就通过 new 的方式每次都拿一个新的。
         */
        if (intent != null) {
            Intent afIntent = new Intent(intent);
            ReferrerHolder.setReferrer(intent.getStringExtra("referrer"));
            e.a().a(context, afIntent);
        }
        // A null intent reaches neither handler.
        if (intent != null) {
            Intent gaIntent = new Intent(intent);
            new GaTrackerReceiver().onReceive(context, gaIntent);
        }
    }
}
