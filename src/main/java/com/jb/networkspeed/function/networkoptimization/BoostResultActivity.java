/*
 * Shows the outcome of a network boost: a percentage, a text line built from the intent extras, a
 * staggered entrance animation and, for results below 100, one ad that replaces the result text.
 * For the "f000_speed_str_res" id it also shows an overlay and drives the accessibility service to
 * stop each listed app in turn. When the overlay is dismissed the page relaunches itself with
 * "restart". pageState, fixed in onCreate, decides whether onResume builds and plays the
 * animators, and the content animator's end schedules the ad load. Ad events arrive over the
 * default EventBus on the main thread, and onDestroy tears down the handler queue, animators,
 * overlay, service and ad.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.common.ui.RotatedImageView2;
import com.jb.networkspeed.common.ui.RoundImageView;
import com.jb.networkspeed.function.networkoptimization.accessibility.BoostAccessibilityCallback;
import com.jb.networkspeed.function.networkoptimization.accessibility.BoostAccessibilityService;
import com.jb.networkspeed.manager.PreferenceManager;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdBinder;
import unnamed.AdData;
import unnamed.AdChoicesOpener;
import unnamed.AdInfo;
import unnamed.AdLoadEvent;
import unnamed.AdManager;
import unnamed.AdStatistics;
import unnamed.StatisticsReporter;
import unnamed.CubicBezierInterpolator;
import unnamed.AdDataFactory;
import unnamed.AdClickEvent;
import unnamed.EventSubscriber;
import unnamed.Logger;
import unnamed.SpeedStatsController;
import unnamed.StatisticsBean;

public class BoostResultActivity extends BaseActivity {

    /**
     * Percentage from the BOOST_VALUE extra, 0 when absent. 100 is the best state, which skips
     * boost statistics, the content line, the app-stopping task, ad registration and quit
     * reporting.
     */
    private int boostValue;

    /**
     * Number formatted into the content line. Zero or less, with no system-cache boost, hides that
     * line.
     */
    private int killedAppCount;

    /**
     * Read from the extras and only passed on when the page relaunches itself after the overlay
     * closes.
     */
    private int disconnectCount;

    /**
     * Taken from the "opeateId" extra key. It selects the app-stopping task ("f000_speed_str_res")
     * or the power-boost time stamp ("f000_speed_nor_res"), and which quit event is reported. A
     * relaunched page gets no id, so it reports no quit events.
     */
    private String operateId;

    /**
     * Registered in onResume and unregistered in onPause, so Home presses are only seen while this
     * page is in front.
     */
    private HomeWatcherReceiver homeWatcher2;

    /**
     * Created on the main thread in onCreate and used for the 1 s delays of the stop loop and the
     * ad load. It is nulled in onDestroy after its queue is cleared, which is why queued work
     * checks it for null.
     */
    private Handler handler;
    /**
     * Comes from the SYSCACHE extra. It picks which half of the content text is shown and is
     * handed to the overlay.
     */
    private boolean sysCacheBoost = false;

    /**
     * Overlay shown while apps are stopped. It is told of each finished stop and destroyed in
     * onDestroy.
     */
    private BoostViewBase boostTask;

    private static final int PAGE_STATE_POWER_BOOST = 0;
    private static final int PAGE_STATE_BOOST = 1;
    private static final int PAGE_STATE_NONE = 2;
    private static final int PAGE_STATE_RESTART_POWER = 4;
    /**
     * Set once in onCreate. NONE disables all animations and therefore the ad load. It stays NONE
     * for a result below 100 whose id is not "f000_speed_nor_res" and that has no restart extra.
     * For example, the first "f000_speed_str_res" launch stays NONE, and its relaunch gets
     * RESTART_POWER.
     */
    private int pageState = PAGE_STATE_NONE;

    /**
     * Set after the first start and never reset. Animators cancelled in onPause are therefore not
     * replayed on a later resume.
     */
    private boolean animationStarted = false;
    /**
     * True from the overlay's onShow until after the relaunch in onDismiss. While set, onKeyDown
     * and onBackPressed keep the user on this page.
     */
    private boolean powerBoosting;//是否正在清理应用
    /**
     * Names passed one at a time to BoostAccessibilityService.stopApp. The head stays in the list
     * until its stop is reported, then it is removed.
     */
    private ArrayList<String> needKilledApps;
    /**
     * Hidden once an ad is shown, so the ad takes the result text's place.
     */
    private LinearLayout resultLayout;

    // 动画
    private TextView valueText;
    private TextView contentText;
    private TextView percentDescribeText;
    private RelativeLayout animationContainer;
    private ImageView earthImage;

    /**
     * The five animators are built lazily by prepareAnimations and nulled by releaseAnimators.
     * Null means not yet built, or already released.
     */
    private ObjectAnimator earthAnimator;
    private ObjectAnimator containerAnimator;
    private ObjectAnimator percentAnimator;
    private ObjectAnimator valueAnimator;
    private ObjectAnimator contentAnimator;

    /**
     * The one ad currently shown. It is set by adLoadSubscriber, compared with click events by
     * identity, and destroyed in onDestroy.
     */
    private AdData adData;

    // 广告
    private FrameLayout adPlaceholder;
    /**
     * The ad view fields point into whichever layout showAdView last inflated. The banner branch
     * does not touch them, so they stay null if a banner is the first ad.
     */
    private View adRoot;
    private View adContainer;
    private RotatedImageView2 adCover;
    private RoundImageView adIcon;
    private TextView adTitle;
    private TextView adDescription;
    private TextView adDownloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stamped on every creation, including the best state and the self-relaunch.
        PreferenceManager.getInstance(TheApplication.getAppContext()).putLong("key_last_network_boost_time", System.currentTimeMillis());

        // Announces that a result page opened to receivers of this action, with boostResult set to
        // true.
        Intent intent = new Intent("com.jb.networkspeed.boostresult");
        intent.putExtra("boostResult", true);
        sendBroadcast(intent);

        setContentView(R.layout.activity_boost_result);

        // 检测Home键
        homeWatcher2 = new HomeWatcherReceiver() { };
        // A Home press counts as a quit with entrance "3", the same event the back button sends
        // with "1" and the back key with "2". It is only reported for results below 100 carrying
        // one of the two known ids.
        homeWatcher2.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                if (BoostResultActivity.this.boostValue != 100) {
                    if ("f000_speed_str_res".equals(operateId)) {
                        reportBoostStatistics("t000_speed_str_res_quit", "3", null);
                    } else if ("f000_speed_nor_res".equals(operateId)) {
                        reportBoostStatistics("t000_speed_nor_res_quit", "3", null);
                    }
                }
            }
        });

        handler = new Handler();

        // Must run before the setText and visibility calls below, which use the bound views.
        bindViews();
        // 默认百分比为0
        final Intent intent1 = getIntent();
        operateId = intent1.getStringExtra("opeateId");

        boostValue = intent1.getIntExtra("BOOST_VALUE", 0);
        killedAppCount = intent1.getIntExtra("KILLED_APP_COUNT", 0);
        disconnectCount = intent1.getIntExtra("DISCONNECT_COUNT", 0);
        sysCacheBoost = intent1.getBooleanExtra("SYSCACHE", false);
        String restart = intent1.getStringExtra("restart");
        // For example, boostValue 87 gives "87%" in the default locale's digits.
        valueText.setText(String.format(Locale.getDefault(), "%d%%", boostValue));
        // The best state uses POWER_BOOST. Since the content animator is never built for it, the
        // ad load is never scheduled, and the ad-click subscriber is not registered either.
        if (boostValue == 100) {
            // 如果是最佳状态的文案做特殊处理
            percentDescribeText.setText(getResources().getString(R.string.optimize_result_boost_best));
            //最佳状态文案不显示
            contentText.setVisibility(View.INVISIBLE);
            pageState = PAGE_STATE_POWER_BOOST;
        } else {
            String content = getResources().getString(R.string.optimize_boost_result_boost_content);
            // The resource is used as two comma-separated halves. The first half is shown for a
            // cache cleanup, and the second is formatted with the count. With both, the whole
            // string is formatted. With neither, the line is hidden. For example, sysCacheBoost
            // false and killedAppCount 3 show the second half formatted with 3.
            if (sysCacheBoost && killedAppCount > 0) {
                contentText.setText(String.format(content, killedAppCount));
            } else if (!sysCacheBoost && killedAppCount <= 0) {
                contentText.setVisibility(View.INVISIBLE);
            } else {
                String[] strings = content.split(",");
                if (strings.length > 0 && sysCacheBoost) {
                    contentText.setText(strings[0]);
                } else if (strings.length > 1 && killedAppCount > 0) {
                    contentText.setText(String.format(strings[1], killedAppCount));
                }
            }

            reportBoostStatistics(operateId, null, null);
            Logger.debug("统计","---" + operateId);
            SpeedStatsController.setBoostDone(true);

            // The list is only read for the strong boost id. A null list is logged, and the task
            // still starts: the overlay shows, but no app is stopped.
            if ("f000_speed_str_res".equals(operateId)) {
                needKilledApps = intent1.getStringArrayListExtra("needKilledApps");
                if (needKilledApps == null) {
                    Logger.debug("BoostResultActivity:accessTask", "[没取到数据]:");
                } else {
                    Logger.debug("BoostResultActivity:accessTask", "[取到了数据]:" + needKilledApps.size());
                }
                startAccessibilityTask();
            }

            // 记录提速时间
            if ("f000_speed_nor_res".equals(operateId)) {
                PreferenceManager.getInstance(TheApplication.getAppContext()).putLong("key_last_power_boost_time", System.currentTimeMillis());
                pageState = PAGE_STATE_BOOST;
            } else if ("restart".equals(restart)) {
                pageState = PAGE_STATE_RESTART_POWER;
            }

            // 广告
            EventBus.getDefault().register(eventSubscriber);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key-down while apps are being stopped. Otherwise the
        // default handling decides.
        return (powerBoosting || super.onKeyDown(keyCode, event));
    }

    private void startAccessibilityTask() {
        if (needKilledApps == null) {
            Logger.debug("BoostResultActivity:accessTask", "[]:");
        } else {
            Logger.debug("BoostResultActivity:accessTask", "[]:" + needKilledApps.size());
        }
        // The overlay is built with the application context and shares the same list instance that
        // the stop loop below shrinks.
        boostTask = new PowerBoostView(TheApplication.getAppContext(), sysCacheBoost, needKilledApps);
        boostTask.setCallback(new BoostViewBase.Callback() {
            @Override
            public void onShow() {
                powerBoosting = true;
            }

            // The relaunch repeats the numeric extras and adds "restart", but omits the operation
            // id. The new instance therefore takes the restart branch: no app task, pageState
            // RESTART_POWER, and the animations and ad load then run.
            @Override
            public void onDismiss() {
                // 重新打开当前页
                final Intent intent2 = new Intent(TheApplication.getAppContext(), BoostResultActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                intent2.putExtra("BOOST_VALUE", boostValue);
                intent2.putExtra("KILLED_APP_COUNT", killedAppCount);
                intent2.putExtra("DISCONNECT_COUNT", disconnectCount);
                intent2.putExtra("SYSCACHE", sysCacheBoost);
                intent2.putExtra("restart", "restart");
                // The power-boost time is stamped again when the overlay closes, the same key the
                // normal boost stamps in onCreate.
                PreferenceManager.getInstance(TheApplication.getAppContext()).putLong("key_last_power_boost_time", System.currentTimeMillis());
                startActivity(intent2);
                powerBoosting = false;
            }
        });
        if (boostTask != null) {
            boostTask.show();
        }

        // Reported whenever the task starts, even when the list is null or empty.
        reportBoostStatistics("f000_speed_str", null, null);

        // With nothing to stop, no service callback is installed, so the loop never begins.
        if (needKilledApps == null || needKilledApps.size() == 0) {
            return;
        } else {
            // Each finished action waits 1 s on the handler before the next step. For example,
            // with [a, b]: stopApp(a) runs now. After its finish and 1 s, a is removed and
            // reported, and stopApp(b) runs. After b's finish and 1 s, the list is empty and the
            // service is released. Once onDestroy has nulled the handler, finish reports are
            // ignored.
            BoostAccessibilityService.setCallback(new BoostAccessibilityCallback() {
                @Override
                public void onActionFinished() {
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The head is the app whose stop just finished: the overlay is
                                // told and it leaves the list. Once the list is empty, the service
                                // is released and no further stops are scheduled.
                                boostTask.onAppStopped(needKilledApps.remove(0));
                                if (needKilledApps == null || needKilledApps.size() == 0) {
                                    BoostAccessibilityService.release();
                                    Logger.debug("lqf", "再次开启本页面");
                                    if (boostTask != null) {
                                        Logger.debug("lqf", "清理完成,关闭悬浮窗");
                                    }
                                } else {
                                    if (needKilledApps != null && needKilledApps.size() > 0) {
                                        BoostAccessibilityService.stopApp(TheApplication.getAppContext(), needKilledApps.get(0));
                                    }
                                }
                            }
                        }, 1000);
                    }
                }
            });
            // The first app is stopped here; it stays at the head until its stop is reported.
            BoostAccessibilityService.stopApp(TheApplication.getAppContext(), needKilledApps.get(0));
        }
    }

    private void startAnimations() {
        // Both guards together keep the set from starting twice and keep NONE pages still.
        if (animationStarted || pageState == PAGE_STATE_NONE) {
            //protect, dont start animation twice
            return;
        }
        // All animators start at once. Their own start delays stagger them: container and earth at
        // 0 ms, content at 400 ms, value and percent at 500 ms. The content animator is null in
        // the best state.
        if (containerAnimator != null) {
            containerAnimator.start();
        }
        if (earthAnimator != null) {
            earthAnimator.start();
        }
        if (percentAnimator != null) {
            percentAnimator.start();
        }
        if (valueAnimator != null) {
            valueAnimator.start();
        }
        if (contentAnimator != null) {
            contentAnimator.start();
        }
        animationStarted = true;
    }

    private void prepareAnimations() {
        // 创建尚未创建的动画
        if (pageState == PAGE_STATE_NONE) {
            return;
        }
        // Only missing animators are built, so resuming does not replace existing ones or their
        // listeners.
        if (containerAnimator == null) {
            createContainerAnimator();
        }
        if (earthAnimator == null) {
            createEarthAnimator();
        }
        if (percentAnimator == null) {
            createPercentAnimator();
        }
        if (valueAnimator == null) {
            createValueAnimator();
        }
        // Skipped in the best state, which hides the content text. Because that animator's end is
        // what triggers the ad load, no ad is requested there.
        if (contentAnimator == null && pageState != PAGE_STATE_POWER_BOOST) {
            createContentAnimator();
        }
    }

    private void pauseAnimations() {
        if (pageState == PAGE_STATE_NONE) {
            return;
        }
        Logger.debug("pauseAnimation", "暂停一次");
        // ObjectAnimator.cancel also calls onAnimationEnd on listeners. Pausing while the content
        // animator has started therefore still schedules the ad load.
        if (containerAnimator != null) {
            containerAnimator.cancel();
        }
        if (earthAnimator != null) {
            earthAnimator.cancel();
        }
        if (percentAnimator != null) {
            percentAnimator.cancel();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (contentAnimator != null) {
            contentAnimator.cancel();
        }
    }

    public void releaseAnimators() {
        //onDestroy时释放动画所有资源
        if (containerAnimator != null) {
            // The first two cancel before removing listeners. The last three remove listeners
            // first, so cancelling the content animator here cannot call its onAnimationEnd and
            // queue an ad load during destruction.
            containerAnimator.cancel();
            containerAnimator.removeAllListeners();
            containerAnimator.removeAllUpdateListeners();
            containerAnimator = null;
        }
        if (earthAnimator != null) {
            earthAnimator.cancel();
            earthAnimator.removeAllListeners();
            earthAnimator.removeAllUpdateListeners();
            earthAnimator = null;
        }
        if (percentAnimator != null) {
            percentAnimator.removeAllListeners();
            percentAnimator.removeAllUpdateListeners();
            percentAnimator.cancel();
            percentAnimator = null;
        }
        if (valueAnimator != null) {
            valueAnimator.removeAllListeners();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
            valueAnimator = null;
        }
        if (contentAnimator != null) {
            contentAnimator.removeAllListeners();
            contentAnimator.removeAllUpdateListeners();
            contentAnimator.cancel();
            contentAnimator = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("pauseAnimation", "出现一次");
        // Resume 切换步骤表动画
        prepareAnimations();
        startAnimations();

        if (homeWatcher2 != null && !homeWatcher2.isRegistered()) {
            // The system sends ACTION_CLOSE_SYSTEM_DIALOGS when Home is pressed. The isRegistered
            // check keeps repeated resumes from registering twice.
            homeWatcher2.register(getApplicationContext(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeWatcher2 != null && homeWatcher2.isRegistered()) {
            homeWatcher2.unregister(getApplicationContext());
        }

        // Pause 去掉步骤表动画
        pauseAnimations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 去掉广告
        if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
            // Still registered only if an ad load was requested and no matching result arrived.
            EventBus.getDefault().unregister(adLoadSubscriber);
        }

        // 去掉步骤表动画
        releaseAnimators();

        //关闭辅助功能
        BoostAccessibilityService.release();
        if (handler != null) {
            // Drops any queued stop step or ad load, so none of them runs against the destroyed
            // page.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (boostTask != null) {
            boostTask.destroy();
            boostTask = null;
        }

        // The ad's resources are freed through AdBinder before the reference is dropped.
        if (adData != null) {
            AdBinder.destroy(adData);
            adData = null;
        }

        homeWatcher2 = null;
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(eventSubscriber);
        if (homeWatcher2 != null && homeWatcher2.isRegistered()) {
            homeWatcher2.unregister(getApplicationContext());
        }
    }

    //清理应用时屏蔽手机返回键
    @Override
    public void onBackPressed() {
        // Back-key quit events use entrance "2" and, as with Home and the back button, only for
        // results below 100 with a known id.
        if (boostValue != 100) {
            if ("f000_speed_str_res".equals(operateId)) {
                reportBoostStatistics("t000_speed_str_res_quit", "2", null);
            } else if ("f000_speed_nor_res".equals(operateId)) {
                reportBoostStatistics("t000_speed_nor_res_quit", "2", null);
            }
        }
        Logger.debug("lqf", "mIsPowerBoost" + powerBoosting);
        // While apps are being stopped, the back key is reported but does not leave the page.
        if (!powerBoosting) {
            super.onBackPressed();
        }
    }

    private void bindViews() {

        resultLayout = (LinearLayout) findViewById(R.id.ll_boost_result);
        valueText = (TextView) findViewById(R.id.tv_boost_value);
        contentText = (TextView) findViewById(R.id.tv_result_content);
        percentDescribeText = (TextView) findViewById(R.id.tv_boost_percent_describe);
        earthImage = (ImageView) findViewById(R.id.iv_earth);
        animationContainer = (RelativeLayout) findViewById(R.id.rl_boost_result_animation_container);
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_ad_placeholder);

        ImageButton backButton = (ImageButton) findViewById(R.id.iv_back);
        assert backButton != null;
        // The on-screen back button reports entrance "1" and always finishes, even while apps are
        // being stopped.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boostValue != 100) {
                    if ("f000_speed_str_res".equals(operateId)) {
                        reportBoostStatistics("t000_speed_str_res_quit", "1", null);
                    } else if ("f000_speed_nor_res".equals(operateId)) {
                        reportBoostStatistics("t000_speed_nor_res_quit", "1", null);
                    }
                }
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(R.string.optimizatoin_title);
        }
    }

    private void showAdView() {
        // Called only after an ad loads. It hides the result text and clears the placeholder so
        // that exactly one ad view is attached, then picks a layout by ad kind.
        if (adData != null) {
            resultLayout.setVisibility(View.GONE);
            adPlaceholder.removeAllViews();

            // Both AdMob kinds register the found views with the native ad view before
            // setNativeAd. The app-install kind uses the round image as the icon, and the content
            // kind uses it as the logo.
            if (adData.isAdMobAppInstall()) {
                // AdMob 应用安装
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app, null);
                adRoot = adView.findViewById(R.id.nca_ad_root);
                adContainer = adView.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescription = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adView.setHeadlineView(adTitle);
                adView.setImageView(adCover);
                adView.setBodyView(adDescription);
                adView.setCallToActionView(adDownloadButton);
                adView.setIconView(adIcon);
                adView.setNativeAd(adData.getAdMobAppInstallAd());
                adPlaceholder.addView(adView);
                adCover.setEnabled(false);
            } else if (adData.isAdMobContent()) {
                // AdMob 内容
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content, null);
                adRoot = adView.findViewById(R.id.nca_ad_root);
                adContainer = adView.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescription = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adView.setHeadlineView(adTitle);
                adView.setImageView(adCover);
                adView.setBodyView(adDescription);
                adView.setCallToActionView(adDownloadButton);
                adView.setLogoView(adIcon);
                adView.setNativeAd(adData.getAdMobContentAd());
                adPlaceholder.addView(adView);
                adCover.setEnabled(false);
            } else if (adData.isFacebookNative()) {
                // This kind uses the shared ad layout and wires its choices icon to open a fixed
                // external page.
                FrameLayout adLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);

                ImageView choices = (ImageView) adLayout.findViewById(R.id.iv_ad_choice);
                if (choices != null) {
                    choices.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdChoicesOpener.openUrl(BoostResultActivity.this, "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                adRoot = adLayout.findViewById(R.id.fl_ad_root);
                adContainer = adLayout.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) adLayout.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) adLayout.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adLayout.findViewById(R.id.tv_ad_title);
                adDescription = (TextView) adLayout.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adLayout.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adPlaceholder.addView(adLayout);
            } else if (adData.isNativeWithoutChoices()) {
                // This kind also uses the shared layout, with the choices icon and subscript
                // hidden.
                FrameLayout adLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);

                ImageView choices = (ImageView) adLayout.findViewById(R.id.iv_ad_choice);
                if (choices != null) {
                    choices.setVisibility(View.GONE);
                }
                View subscript = adLayout.findViewById(R.id.ad_layout_subscript);
                if (subscript != null) {
                    subscript.setVisibility(View.GONE);
                }

                adRoot = adLayout.findViewById(R.id.fl_ad_root);
                adContainer = adLayout.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) adLayout.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) adLayout.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adLayout.findViewById(R.id.tv_ad_title);
                adDescription = (TextView) adLayout.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adLayout.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adPlaceholder.addView(adLayout);
            } else if (adData.isMoPubBanner()) {
                // A banner is added as is. The ad view fields keep their earlier values, which is
                // why it is bound without the entrance animation.
                MoPubView adView = adData.getMoPubView();
                adPlaceholder.addView(adView);
            } else if (adData.isMoPubNative()) {
                NativeAd pubNativeAd = adData.getMoPubNativeAd();
                // The native ad creates and renders its own view. The same view ids are then
                // looked up in it, and prepare is called before the view is attached.
                View adView = pubNativeAd.createAdView(TheApplication.getInstance(), null);
                pubNativeAd.renderAdView(adView);

                adRoot = adView.findViewById(R.id.fl_ad_root);
                adContainer = adView.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescription = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                pubNativeAd.prepare(adView);
                adPlaceholder.addView(adView);
            }
        }
    }

    private void playAdEntrance() {
        // All five views must be non-null here, so this is reached only for layouts that contain
        // every id.
        View[] views = new View[] {
                adCover, adIcon, adTitle, adDescription, adDownloadButton
        };

        // Hidden first, so each view stays invisible during its start delay until its own animator
        // shows it.
        for (View v : views) {
            v.setVisibility(View.INVISIBLE);
        }

        AnimatorSet[] animatorSets = new AnimatorSet[views.length];
        for (int i = 0; i < views.length; i++) {
            animatorSets[i] = createEntranceAnimator(views[i]);
            // Delays are i * 100 + 220 ms: 220, 320, 420, 520 and 620 ms, from cover to button.
            animatorSets[i].setStartDelay(i * 100 + 220);
            animatorSets[i].start();
        }
    }

    private AnimatorSet createEntranceAnimator(final View target) {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        AnimatorSet animatorSet = new AnimatorSet();

        // The target is placed one full screen height below its rest position. For a 1920-pixel
        // screen it slides from 1920 to 0 while fading in over 1500 ms.
        target.setTranslationY(screenHeight);
        ObjectAnimator animatorOne = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), 0);
        animatorOne.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                target.setVisibility(View.VISIBLE);
            }
        });
        animatorOne.setDuration(1500);
        ObjectAnimator animatorFade = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        animatorFade.setDuration(1500);
        animatorSet.setInterpolator(new CubicBezierInterpolator(0, 1, 0, 1));
        // The fade and the slide play together, sharing the set's interpolator.
        animatorSet.play(animatorFade).with(animatorOne);

        return animatorSet;
    }

    private void bindAdData(boolean shouldAnimate) {
        // The views are filled, then AdBinder.prepare runs, then the views are registered with the
        // module info, then the ad is reported as bound. The entrance animation, when requested,
        // plays between registration and that report.
        if (adData != null) {
            Context context = getApplicationContext();
            AdBinder.bindTitle(adData, adTitle);
            AdBinder.bindDescription(adData, adDescription);
            AdBinder.bindCallToAction(adData, adDownloadButton);
            AdBinder.bindIcon(context, adData, adIcon);
            AdBinder.bindCover(context, adData, adCover);
            AdBinder.prepare(adData);
            AdBinder.registerViews(context, adData, adData.getModuleInfo(), adContainer, adCover, adIcon, adDescription, adTitle, adDownloadButton, adRoot);
            if (shouldAnimate) {
                playAdEntrance();
            }

            AdBinder.onAdBound(getApplicationContext(), adData);
        }
    }

    /**
     * Null arguments leave the matching field as StatisticsBean.create set it.
     */
    private void reportBoostStatistics(String functionId, String entrance, String testSrc) {
        // For example, ("t000_speed_str_res_quit", "2", null) sets the id and the entrance and
        // leaves the tab field as created.
        StatisticsBean statEvent = StatisticsBean.create();
        if (functionId != null) {
            statEvent.operateId = functionId;
        }
        if (entrance != null) {
            statEvent.entrance = entrance;
        }
        if (testSrc != null) {
            statEvent.tab = testSrc;
        }
        StatisticsReporter.report(statEvent);
    }

        private void createContainerAnimator() {
        // The container rises 100 px to rest over 700 ms and is made visible when the animator
        // starts. The earth animator below does the same.
        containerAnimator = ObjectAnimator.ofFloat(animationContainer, "translationY", 100, 0);
        containerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationContainer.setVisibility(View.VISIBLE);
            }
        });
        containerAnimator.setDuration(700);
        containerAnimator.setInterpolator(new DecelerateInterpolator());
    }

    private void createEarthAnimator() {
        earthAnimator = ObjectAnimator.ofFloat(earthImage, "translationY", 100, 0);
        earthAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                earthImage.setVisibility(View.VISIBLE);
            }
        });
        earthAnimator.setDuration(700);
        earthAnimator.setInterpolator(new DecelerateInterpolator());
    }

    private void createValueAnimator() {
        // The value text rises 200 px over 700 ms after a 500 ms delay. The percent animator below
        // matches it.
        valueAnimator = ObjectAnimator.ofFloat(valueText, "translationY", 200, 0);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                valueText.setVisibility(View.VISIBLE);
            }
        });
        valueAnimator.setDuration(700);
        valueAnimator.setStartDelay(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
    }

    private void createPercentAnimator() {
        percentAnimator = ObjectAnimator.ofFloat(percentDescribeText, "translationY", 200, 0);
        percentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                percentDescribeText.setVisibility(View.VISIBLE);
            }
        });
        percentAnimator.setDuration(700);
        percentAnimator.setStartDelay(500);
        percentAnimator.setInterpolator(new DecelerateInterpolator());
    }

    private void createContentAnimator() {
        // 动画结束后加载广告
        contentAnimator = ObjectAnimator.ofFloat(contentText, "translationY", 200, 0);
        contentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                contentText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.debug("onAnimationEnd", "onAnimationEnd触发一次");
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("onAnimationEnd", "postDelayed触发一次");
                            // The subscriber is registered before the load request, so a result
                            // delivered right away is not missed.
                            if (!EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                                EventBus.getDefault().register(adLoadSubscriber);
                            }

                            // Module 101 is tried first, and 105 only when 101 is disabled. With
                            // both disabled, nothing is requested and the subscriber waits until
                            // onDestroy.
                            if (AdManager.getInstance().isAdEnabled(101)) {
                                AdManager.getInstance().loadAd(101);
                            } else if (AdManager.getInstance().isAdEnabled(105)) {
                                AdManager.getInstance().loadAd(105);
                            }
                        }
                    }, 1000);
                }
            }
        });
        contentAnimator.setDuration(500);
        contentAnimator.setStartDelay(400);
        contentAnimator.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * The entrance is "10" for module 101 and "2" otherwise. reportAdShow below uses the same
     * split.
     */
    private void reportAdClick(String entrance) {
        StatisticsBean statEvent = StatisticsBean.create();
        statEvent.operateId = "f000_ad_click";
        statEvent.entrance = entrance;
        StatisticsReporter.report(statEvent);
    }

    private void reportAdShow(String entrance) {
        StatisticsBean statEvent = StatisticsBean.create();
        statEvent.operateId = "f000_ad_show";
        statEvent.entrance = entrance;
        StatisticsReporter.report(statEvent);
    }

    private final EventSubscriber<AdClickEvent> eventSubscriber = new EventSubscriber<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            // Only a click whose ad object is the same instance as the shown ad counts. Clicks
            // from other pages' ads pass through ignored.
            if (adData != null && adData.getAdObject() == event.getAdObject()) {
                AdBinder.uploadClick(getApplicationContext(), adData);
                if (event.getFunctionId() == 101) {
                    reportAdClick("10");
                } else {
                    reportAdClick("2");
                }
            }
        }
    };

    private final Object adLoadSubscriber = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int state = event.getModuleId();
            // Only results for the two modules this page requests are handled. The subscriber
            // unregisters itself, so only the first such result is used.
            if (state == 101 || state == 105) {
                if (EventBus.getDefault().isRegistered(adLoadSubscriber)) {
                    EventBus.getDefault().unregister(adLoadSubscriber);
                }
                ArrayList<AdInfo> adInfos = event.getAdInfos();
                AdModuleInfoBean adModuleInfoBean = event.getModuleInfoBean();
                // Called even when the result holds no ads. In that case the statistics are still
                // recorded, and the result text stays.
                AdManager.getInstance().onAdLoaded(state);
                if (adInfos != null && adInfos.size() > 0) {
                    // Only the first ad of the result is shown.
                    adData = AdDataFactory.create(adInfos.get(0), adModuleInfoBean);
                    showAdView();

                    // Banners are bound without the entrance animation, since the ad view fields
                    // do not point into a banner.
                    if (adData != null && adData.isMoPubBanner()) {
                        bindAdData(false);
                    } else {
                        bindAdData(true);
                    }
                    if (state == 101) {
                        reportAdShow("10");
                    } else {
                        reportAdShow("2");
                    }
                }
                AdStatistics.getInstance().record(adModuleInfoBean);
            }
        }
    };
}
