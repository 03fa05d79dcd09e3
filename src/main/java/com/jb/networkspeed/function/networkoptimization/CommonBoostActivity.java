/*
 * Shows the boost animation: a dark background spins without end while icons fly out from the
 * center for five seconds each. There is one 48dp icon per package in the "needKilledApps" extra,
 * plus a memory icon when "isClearSysCache" is set. totalIconCount is fixed while the icons are
 * added, and each finished icon animation raises finishedIconCount. When the two meet,
 * finishIfAllDone opens BoostResultActivity with the boost percentage and counts and closes this
 * screen. Home and back presses are reported as statistics, and pausing finishes the activity.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;

import java.util.ArrayList;
import java.util.Random;

import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.SpinAnimation;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

/**
 * 普通优化加速页
 */

public class CommonBoostActivity extends BaseActivity {
    private ImageView blackBackground; // 旋转的暗色背景
    private ObjectAnimator rotateAnimator;       // 旋转动画

    private RelativeLayout rootLayout; // 容纳所有view的父容器

    private Drawable sysCacheIcon; // 系统缓存图标

    /**
     * Set in registerLocaleReceiver before any icon animation can end; finishIfAllDone compares
     * finishedIconCount against it.
     */
    private int totalIconCount; // 被杀掉的应用图标数量（包括系统缓存）
    private int finishedIconCount; // 杀掉过程已完成的数量

    private boolean clearSysCache; // 是否清理系统缓存
    private int boostPercent; // 加速比例
    private HomeWatcherReceiver homeWatcher3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_common_boost);
        sysCacheIcon = getResources().getDrawable(R.drawable.memory);
        initViews();
        registerLocaleReceiver();
    }

    /**
     * 启动旋转动画，根据intent extra获取数据
     */
    private void registerLocaleReceiver() {
        rotateAnimator = createRotateAnimator();
        rotateAnimator.start();

        Intent intent = getIntent();

        clearSysCache = intent.getBooleanExtra("isClearSysCache", false);
        boostPercent = intent.getIntExtra("boostPercent", 0);

        ArrayList<String> killedApps = intent.getStringArrayListExtra("needKilledApps");
        // With no packages and no cache clearing, totalIconCount stays 0 and no icon animation
        // runs, so finishIfAllDone is never called and only pausing closes the screen.
        if (killedApps != null && killedApps.size() > 0) {
            totalIconCount = killedApps.size();
            PackageManager pm = TheApplication.getAppContext().getPackageManager();
            Drawable drawable;
            for (String appName : killedApps) {
                try {
                    drawable = pm.getApplicationIcon(appName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Falls back to the default icon so every listed package still gets one flying
                    // icon and the count stays equal to the list size.
                    drawable = pm.getDefaultActivityIcon();
                }
                addFlyingIcon(drawable);
            }
        }

        if (clearSysCache) {
            // The cache icon is counted like an app icon, so 3 packages plus cache gives 4 here;
            // finishIfAllDone subtracts it back out and reports 3 killed apps.
            totalIconCount++;
            addFlyingIcon(sysCacheIcon);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rotation repeats forever, so it must be cancelled here or it would keep running and
        // holding blackBackground after the activity is gone.
        cancelRotation();
    }


    private void cancelRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllListeners();
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator = null;
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        blackBackground = (ImageView) findViewById(R.id.id_iv_black);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        homeWatcher3 = new HomeWatcherReceiver();
        homeWatcher3.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                // Entrance "3" marks leaving through the home key, while onBackPressed reports
                // "2".
                reportStat("t000_speed_nor_quit","3",null);
            }
        });
    }

    /* 旋转动画的动画时间 */
    private final static int ROTATION_DURATION = 1000;

    /**
     * 背景旋转动画效果
     *
     * @return objectAnimator
     */
    private ObjectAnimator createRotateAnimator() {
        ObjectAnimator obj = ObjectAnimator.ofFloat(blackBackground, "rotation", 0, 360);
        obj.setDuration(ROTATION_DURATION);
        obj.setRepeatCount(ValueAnimator.INFINITE);
        // Linear interpolation gives one full turn per ROTATION_DURATION at constant speed, so the
        // repeats join without slowing at each 360-degree boundary.
        obj.setInterpolator(new LinearInterpolator());
        return obj;
    }

    /**
     * 显示飞的图标效果
     *
     * @param drawable drawable
     */
    private void addFlyingIcon(Drawable drawable) {

        // 随机角度：0~10 份，每份 36 度
        final SpinAnimation rotateAnimation = new SpinAnimation((float) Math.toRadians(new Random().nextInt(11)) * 36.0F);
        // The angle above is nextInt(11) turned into radians and then scaled by 36, which equals
        // n×36 degrees in radians. For n = 3 that is 108 degrees, about 1.885, and both 0 and 10
        // give the same direction.
        rotateAnimation.setRotationCenter(0, 0);
        rotateAnimation.setDuration(5000);

        final ImageView imageView = new ImageView(this);
        // Each icon is a 48dp square centered in rootLayout, so all icons start stacked at the
        // same point.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DensityUtil.dpToPx(48, TheApplication.getAppContext()),
                DensityUtil.dpToPx(48, TheApplication.getAppContext()));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(drawable);
        // Keeps each icon at its final transformed position after the five seconds instead of
        // snapping back to the center.
        rotateAnimation.setFillAfter(true);
        rootLayout.addView(imageView);
        imageView.startAnimation(rotateAnimation);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishedIconCount++;
                finishIfAllDone();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * once all icon animations are done, open the result page and finish this activity
     */
    private void finishIfAllDone() {
        if (finishedIconCount >= totalIconCount) {

            Intent goToResultPageIntent = new Intent(this, BoostResultActivity.class);
            goToResultPageIntent.putExtra("BOOST_VALUE", boostPercent);
            goToResultPageIntent.putExtra("KILLED_APP_COUNT", clearSysCache ? totalIconCount - 1 : totalIconCount);
            goToResultPageIntent.putExtra("DISCONNECT_COUNT", 0);
            goToResultPageIntent.putExtra("SYSCACHE", clearSysCache);
            goToResultPageIntent.putExtra("opeateId","f000_speed_nor_res");
            startActivity(goToResultPageIntent);
            Logger.log("CommonBoostActivity:goToComomResultPage","[]:");
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(homeWatcher3 != null && !homeWatcher3.isRegistered()) {
            // ACTION_CLOSE_SYSTEM_DIALOGS is sent when the home key is pressed. Registering here
            // and unregistering in onPause, both guarded by isRegistered, keeps a single
            // registration while the screen is visible.
            homeWatcher3.register(getApplicationContext(),new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(homeWatcher3 != null && homeWatcher3.isRegistered()) {
            homeWatcher3.unregister(getApplicationContext());
        }
        // The boost screen is never kept in the background: any pause finishes it, including going
        // home or opening the result page.
        finish();
    }

    /**
     * 返回键点击进行统计
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super.onBackPressed, which already finishes the activity.
        reportStat("t000_speed_nor_quit","2",null);
    }

    /**
     * 进行统计，把参数都给置上
     * @param operateId 操作ID
     * @param entrance 入口
     * @param tab 三级入口
     */
    private void reportStat(String operateId , String entrance , String tab){
        StatisticsBean statisticsBean = StatisticsBean.create();
        // A null argument leaves whatever StatisticsBean.create() put in that field.
        if(operateId != null) statisticsBean.operateId = operateId;
        if(entrance != null) statisticsBean.entrance = entrance;
        if(tab != null) statisticsBean.tab = tab;
        StatisticsReporter.report(statisticsBean);
    }
}
