/*
 * Names ViewPager's page-change callbacks as a type, adding no members.
 */
package com.jb.networkspeed.function.fullscreenlocker.notification;

import android.support.v4.view.ViewPager;

public interface NotificationPageChangeListener extends ViewPager.OnPageChangeListener {
}
