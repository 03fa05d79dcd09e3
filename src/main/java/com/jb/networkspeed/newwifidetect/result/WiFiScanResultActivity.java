/*
 * Shows a Wi-Fi scan result screen. onCreate inflates the layout, reads the "result" bundle from
 * the intent, uses its "type" to decide whether the bottom bar is shown, and hosts a
 * WifiResultFragment built from that same bundle. For types 1, 3 and 5, onResume waits two
 * seconds, then subscribes to ad-load events and asks for a cached ad of the current adEntrance.
 * The first matching event replaces any earlier ad, renders it into the placeholder, then fills,
 * animates and reports it. The static adEntrance is shared by all instances and is reset to 106 in
 * onDestroy.
 */
package com.jb.networkspeed.newwifidetect.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.ContentFrameLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.common.ui.RotatedImageView2;
import com.jb.networkspeed.common.ui.RoundImageView;
import com.jb.networkspeed.function.networkoptimization.NewOptimizeDetailActivity;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdCacheManager;
import unnamed.AdManager;
import unnamed.AdDataFactory;
import unnamed.AdData;
import unnamed.AdItem;
import unnamed.AdUtils;
import unnamed.AdLoadEvent;
import unnamed.AdClickEvent;
import unnamed.CubicBezierInterpolator;
import unnamed.EventCallback;
import unnamed.WifiResultFragment;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.AppInstallTime;
import unnamed.Logger;
import unnamed.ClickGuard;
import unnamed.ViewFinder;

public class WiFiScanResultActivity extends BaseActivity {

    private ClickGuard clickFilter;
    private FrameLayout adPlaceholder;
    private AdData adInfo;
    private View adRootView;
    private View adContainer;
    private RotatedImageView2 adCoverView;
    private RoundImageView adIconView;
    private TextView adTitleView;
    private TextView adDescView;
    private TextView adDownloadButton;
    /**
     * One AnimatorSet per ad view, in the order cover, icon, title, description, button.
     */
    private AnimatorSet[] itemAnimators;
    private View resultPageLayout;
    private View rootView;
    private Handler handler;
    private View bottomLayout;
    private WifiResultFragment contentFragment;
    /**
     * Filled in on the first global layout and used as the start offset of the bottom bar's
     * slide-in.
     */
    private int bottomLayoutHeight;
    /**
     * Is -1 when the bundle has no "type" and stays 0 when there is no bundle at all, so neither
     * case counts as an error type.
     */
    private int resultType;
    // 默认广告入口
    public static int adEntrance = 106;

    /**
     * Registered on the application bus in onCreate and only unregistered in onDestroy, so clicks
     * are handled while the activity is paused too.
     */
    private final EventCallback<AdClickEvent> adClickListener = new EventCallback<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(final AdClickEvent clickEvent) {
            // Only a click on the ad that is shown now counts; with no ad, every click event is
            // ignored.
            if (adInfo == null || adInfo.getAdId() != clickEvent.getAdId()) {
                return;
            }
            if (null != adCoverView) {
                adCoverView.stopAnimation();
            }
            AdUtils.reportClick(activity.getApplicationContext(), adInfo);

            // Maps the entrance to a statistics code: 106 gives "8", 107 gives "11" and 104 gives
            // "12". Any other entrance sends no f000_ad_click, although AdUtils.reportClick has
            // already run.
            if (adEntrance == 106) {
                reportAdClick("8");
            } else if (adEntrance == 107) {
                reportAdClick("11");
            } else if (adEntrance == 104) {
                reportAdClick("12");
            }

        }
    };

    /**
     * Lives on EventBus.getDefault(), not the application bus. It is registered only by the
     * delayed request in onResume and is dropped on the first matching event, in onPause or in
     * onDestroy.
     */
    private final Object adLoadListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(final AdLoadEvent loadEvent) {

            final int entrance = loadEvent.getAdEntrance();
            Logger.d("ScanResultAd", "NormalAdLoadCompleteEvent adEntrance " + adEntrance);
            // Events for other entrances are ignored and the listener stays registered, so it can
            // still take a later matching event.
            if (entrance != adEntrance) {
                return;
            }

            // Unregisters first, so each request takes at most one ad.
            if (EventBus.getDefault().isRegistered(adLoadListener)) {
                EventBus.getDefault().unregister(adLoadListener);
            }

            final ArrayList<AdItem> list = loadEvent.getAdList();
            final AdModuleInfoBean bean = loadEvent.getModuleInfo();
            AdManager.getInstance().onAdConsumed(entrance);

            if (list != null && list.size() > 0) {

                // The previous ad is destroyed before its reference is overwritten.
                if (adInfo != null) {
                    AdUtils.destroy(adInfo);
                }
                adInfo = AdDataFactory.create(list.get(0), bean);
                renderAd();
                // A banner only adds its MoPubView in renderAd and leaves the view fields as they
                // were, so animateAdViews, which touches each of those views, is skipped.
                if (adInfo != null && adInfo.isMoPubBannerAd()) {
                    showAdContent(false);
                } else {
                    showAdContent(true);
                }
            }
            AdCacheManager.getInstance().onAdLoaded(bean);
        }
    };

    /**
     * Affects every instance, because the delayed request and both event handlers read the static
     * field.
     */
    public static void setAdEntrance(int adId) {
        adEntrance = adId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, and onResume posts the delayed ad request to it.
        handler = new Handler();
        rootView = View.inflate(this, R.layout.activity_wifi_result, null);
        setContentView(rootView);

        ImageView backButton = (ImageView) findViewById(R.id.flow_daily_detail_iv_back);
        bottomLayout = findViewById(R.id.activity_wifi_result_bottom_layout);
        Button bottomButton = (Button) findViewById(R.id.wifi_result_bottom_btn);
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_ad_placeholder);
        resultPageLayout = findViewById(R.id.ll_result_page_layout);
        // One guard is shared by the back button and the bottom button, and isFastClick is keyed
        // by view id.
        clickFilter = new ClickGuard();
        if (null != bottomButton) {
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickFilter.isFastClick(v.getId())) {
                        startActivity(new Intent(WiFiScanResultActivity.this
                                , NewOptimizeDetailActivity.class));
                    }
                }
            });
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("result");
        // With no bundle, no fragment is added and showBottomLayout stays false, so no ad is ever
        // requested.
        if (null != bundle) {
            FragmentTransaction fmTransaction = getSupportFragmentManager().beginTransaction();
            resultType = bundle.getInt("type", -1);
            // Types 1, 3 and 5 show the bar and enable the ad request. Types 2, 4, 11 and 12 hide
            // the bar. Any other value leaves the bar as the layout defines it.
            switch (resultType) {
                case 1:
                case 3:
                case 5:
                    showBottomLayout = true;
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        // Waits for the first layout so getHeight returns the real size, and
                        // removes itself at once so it runs only once.
                        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                bottomLayoutHeight = bottomLayout.getHeight();
                                // The slide-in only runs if no ad has arrived by the time of the
                                // first layout.
                                if (adInfo == null) {
                                    registerLocaleReceiver();
                                }
                            }
                        });
                    }
                    break;
                case 2:
                case 4:
                case 11:
                case 12:
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            contentFragment = new WifiResultFragment();
            contentFragment.setArguments(bundle);
            fmTransaction.add(R.id.wifi_result_aty_content, contentFragment);
            fmTransaction.commit();
        }

        if (null != backButton) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickFilter.isFastClick(v.getId())) {
                        // A toolbar back press on an error type is reported with entrance 1.
                        if (isScanErrorType()) {
                            reportScanErrorQuit(1);
                        }
                        finish();
                    }
                }
            });
        }

        TheApplication.getEventBus().register(adClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isScanErrorType()) {
            reportScanErrorQuit(2);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Type 12 also hides the bottom bar but is not counted as a scan error.
     */
    private boolean isScanErrorType() {
        return resultType == 2
                || resultType == 4
                || resultType == 11;
    }

    private void reportScanErrorQuit(int entrance) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "t000_scan_broken_quit";
        statisticsBean.entrance = String.valueOf(entrance);

        StatisticsReporter.report(statisticsBean);
        Logger.e("xiaoyu", "WIFI_RESULT_SCAN_ERROR_QUIT : entrance " + entrance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(homeKeyReceiver, homeFilter);
        // A resume after an ad is already shown requests nothing more.
        if (showBottomLayout && null != handler && adInfo == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The guard prevents a second registration when the screen resumes again.
                    if (!EventBus.getDefault().isRegistered(adLoadListener)) {
                        EventBus.getDefault().register(adLoadListener);
                    }

                    Logger.d("ScanResultAd", "hasAdInCache adEntrance " + adEntrance);

                    // If the cache is empty, the listener stays registered and waits for a later
                    // load event until onPause.
                    if (AdManager.getInstance().hasAdInCache(adEntrance)) {
                        AdManager.getInstance().postCachedAd(adEntrance);
                    }
                }
            }, 2000);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (homeKeyReceiver != null) {
            this.unregisterReceiver(homeKeyReceiver);
        }
        if (handler != null) {
            // Passing null drops every pending callback, including the two-second ad request if
            // the user leaves early.
            handler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(adLoadListener)) {
            EventBus.getDefault().unregister(adLoadListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消事件总线订阅
        TheApplication.getEventBus().unregister(adClickListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (EventBus.getDefault().isRegistered(adLoadListener)) {
            EventBus.getDefault().unregister(adLoadListener);
        }
        if (adInfo != null) {
            AdUtils.destroy(adInfo);
            adInfo = null;
        }
        // The static is reset so the next instance starts at 106 unless setAdEntrance is called
        // again.
        adEntrance = 106;
    }

    /**
     * 根据数据通过前端加载广告，并播放动画
     */
    private void renderAd() {
        if (adInfo == null) {
            return;
        }
        resultPageLayout.setVisibility(View.GONE);
        adPlaceholder.removeAllViews();

        // The AdMob view setters bind each child view to the native ad object before setNativeAd
        // is called.
        if (adInfo.isAdMobAppInstallAd()) {
            // admob 应用安装类广告
            final NativeAppInstallAdView appInstallAdContainer = (NativeAppInstallAdView) activity.getLayoutInflater()
                    .inflate(R.layout.ad_mob_app, null);
            adRootView = appInstallAdContainer.findViewById(R.id.nca_ad_root);
            adContainer = appInstallAdContainer.findViewById(R.id.ad_container);
            adCoverView = (RotatedImageView2) appInstallAdContainer.findViewById(R.id.iv_ad_cover);
            adIconView = (RoundImageView) appInstallAdContainer
                    .findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) appInstallAdContainer.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) appInstallAdContainer.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) appInstallAdContainer.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
            appInstallAdContainer.setHeadlineView(adTitleView);
            appInstallAdContainer.setImageView(adCoverView);
            appInstallAdContainer.setBodyView(adDescView);
            appInstallAdContainer.setCallToActionView(adDownloadButton);
            appInstallAdContainer.setIconView(adIconView);
            appInstallAdContainer.setNativeAd(adInfo.getAppInstallAd());
            adPlaceholder.addView(appInstallAdContainer);
            adCoverView.setEnabled(false);
        } else if (adInfo.isAdMobContentAd()) {
            // admob 应用内容类广告
            NativeContentAdView contentAdContainer = (NativeContentAdView) activity.getLayoutInflater()
                    .inflate(R.layout.ad_mob_content, null);
            adRootView = contentAdContainer.findViewById(R.id.nca_ad_root);
            adContainer = contentAdContainer.findViewById(R.id.ad_container);
            adCoverView = (RotatedImageView2) contentAdContainer.findViewById(R.id.iv_ad_cover);
            adIconView = (RoundImageView) contentAdContainer
                    .findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) contentAdContainer.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) contentAdContainer.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) contentAdContainer.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
            contentAdContainer.setHeadlineView(adTitleView);
            contentAdContainer.setImageView(adCoverView);
            contentAdContainer.setBodyView(adDescView);
            contentAdContainer.setCallToActionView(adDownloadButton);
            contentAdContainer.setLogoView(adIconView);
            contentAdContainer.setNativeAd(adInfo.getContentAd());
            adPlaceholder.addView(contentAdContainer);
            adCoverView.setEnabled(false);
        } else if (adInfo.isFacebookAd()) {
            // facebook广告
            FrameLayout container = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.ad_layout, null);
            ImageView adChoiceView = (ImageView) container.findViewById(R.id.iv_ad_choice);
            if (adChoiceView != null) {
                adChoiceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInstallTime.openUrl(WiFiScanResultActivity.this, "https://m.facebook.com/ads/ad_choices");
                    }
                });
            }
            adRootView = container.findViewById(R.id.fl_ad_root);
            adContainer = container.findViewById(R.id.ad_container);
            adCoverView = (RotatedImageView2) container.findViewById(R.id.iv_ad_cover);
            adIconView = (RoundImageView) container.findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) container.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) container.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) container.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
            adPlaceholder.addView(container);
        } else if (adInfo.isMoPubNativeAd()) {
            // mopub广告
            NativeAd mopubAd = adInfo.getMoPubNativeAd();
            View adContainer = mopubAd.createAdView(TheApplication.getInstance(), null);
            mopubAd.renderAdView(adContainer);
            this.adRootView = adContainer.findViewById(R.id.fl_ad_root);
            this.adContainer = adContainer.findViewById(R.id.ad_container);
            this.adCoverView = (RotatedImageView2) adContainer.findViewById(R.id.iv_ad_cover);
            this.adIconView = (RoundImageView) adContainer.findViewById(R.id.iv_ad_icon);
            this.adTitleView = (TextView) adContainer.findViewById(R.id.tv_ad_title);
            this.adDescView = (TextView) adContainer.findViewById(R.id.tv_ad_desc);
            this.adDownloadButton = (TextView) adContainer.findViewById(R.id.btn_ad_download);
            mopubAd.prepare(adContainer);
            adPlaceholder.addView(adContainer);
        } else if (adInfo.isMoPubBannerAd()) {
            // Only the banner view is added, and none of the view fields are reassigned.
            MoPubView moPubView = adInfo.getMoPubView();
            adPlaceholder.addView(moPubView);
        } else {
            // 其他普通广告，没有ad choice的图标，和广告标示文字
            FrameLayout container = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.ad_layout, null);
            ImageView adChoiceView = (ImageView) container.findViewById(R.id.iv_ad_choice);
            if (adChoiceView != null) {
                adChoiceView.setVisibility(View.GONE);
            }
            View subscriptMarkView = container.findViewById(R.id.ad_layout_subscript);
            if (subscriptMarkView != null) {
                subscriptMarkView.setVisibility(View.GONE);
            }
            adRootView = container.findViewById(R.id.fl_ad_root);
            adContainer = container.findViewById(R.id.ad_container);
            adCoverView = (RotatedImageView2) container.findViewById(R.id.iv_ad_cover);
            adIconView = (RoundImageView) container.findViewById(R.id.iv_ad_icon);
            adTitleView = (TextView) container.findViewById(R.id.tv_ad_title);
            adDescView = (TextView) container.findViewById(R.id.tv_ad_desc);
            adDownloadButton = (TextView) container.findViewById(R.id.btn_ad_download);
            adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
            adPlaceholder.addView(container);
        }
    }

    /**
     * Starts the title move, then hides each ad view so it does not show before its delayed
     * entrance. Delay is i*100 + 220 + 400, giving 620 ms for the cover, then 720, 820, 920 and
     * 1020 ms for the button.
     */
    private void animateAdViews() {
        animateTitleMove();
        final View[] views = {adCoverView, adIconView, adTitleView, adDescView, adDownloadButton};

        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setVisibility(View.INVISIBLE);
        }

        itemAnimators = new AnimatorSet[views.length];
        final int itemDelayBase = 220;
        final int itemDelaySpace = 100;
        for (int i = 0; i < views.length; i++) {
            View view = views[i];

            itemAnimators[i] = createEntranceAnimator(view);
            itemAnimators[i].setStartDelay(i * itemDelaySpace + itemDelayBase + 400);
            itemAnimators[i].start();
        }

    }

    /**
     * Places the view a full screen height below its spot, then slides it to 0 while fading alpha
     * from 0 to 1 over 1500 ms. The set's interpolator applies to both animations.
     */
    private AnimatorSet createEntranceAnimator(final View view) {
        final int height = getResources().getDisplayMetrics().heightPixels;
        AnimatorSet animatorSet = new AnimatorSet();
        view.setTranslationY(height);
        ObjectAnimator animatorUp = ObjectAnimator.ofFloat(view, "translationY",
                view.getTranslationY(), 0);
        animatorUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Becomes visible only when the delayed start fires.
                view.setVisibility(View.VISIBLE);
            }
        });
        animatorUp.setDuration(1500);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animatorAlpha.setDuration(1500);

        animatorSet.setInterpolator(new CubicBezierInterpolator(0, 1, 0, 1));
        animatorSet.play(animatorAlpha).with(animatorUp);
        return animatorSet;
    }

    /**
     * 加载广告
     *
     * @param isPlayAnimator 是否播放动画
     */
    private void showAdContent(boolean isPlayAnimator) {

        if (adInfo == null) {
            return;
        }

        Context context = TheApplication.getAppContext();

        // 设置广告文本
        AdUtils.setTitle(adInfo, adTitleView);
        AdUtils.setDescription(adInfo, adDescView);
        AdUtils.setCallToAction(adInfo, adDownloadButton);

        // 加载icon和cover

        AdUtils.loadIcon(context, adInfo, adIconView);
        AdUtils.loadCover(context, adInfo, adCoverView);
        AdUtils.prepare(adInfo);
        AdUtils.registerViews(context, adInfo, adInfo.getAdObject(), adContainer, adCoverView
                , adIconView, adDescView, adTitleView, adDownloadButton, adRootView);

        // 做动画

        if (isPlayAnimator) {
            animateAdViews();
        }
        // 上报展示
        AdUtils.reportShow(context, adInfo);
        if (adEntrance == 106) {
            reportAdShow("8");
        } else if (adEntrance == 107) {
            reportAdShow("11");
        } else if (adEntrance == 104) {
            reportAdShow("12");
        }
    }

    /**
     * Needs onCreate to have run, since rootView is set there.
     */
    public void setBackgroundRes(int resId) {
        rootView.setBackgroundResource(resId);
    }

    /**
     * Adds copies of the fragment's tip and sub-tip views to the window's content frame, shifted
     * down by the title bar height. It then moves them over 800 ms into the title bar at the date
     * view's left edge, while the title's text size goes to 20 sp.
     */
    private void animateTitleMove() {
        if (null == contentFragment) {
            return;
        }

        ContentFrameLayout content = (ContentFrameLayout) findViewById(android.R.id.content);

        View titleLayoutSrc = ViewFinder.findView(this, R.id.ll_title);
        int titleLayoutSrcTop = titleLayoutSrc.getTop();
        View titleDateSrc = ViewFinder.findView(this, R.id.flow_daily_detail_tv_date);
        int titleDateLeft = titleDateSrc.getLeft();
        TextView resultTitleDst = contentFragment.createTipView();
        resultTitleDst.setY(resultTitleDst.getY() + titleLayoutSrc.getHeight());
        resultTitleDst.setVisibility(View.GONE);
        float sourceTitleSize = resultTitleDst.getTextSize();
        resultTitleDst.setTextSize(20);// sp
        // Measuring with 0,0 means both dimensions are unspecified, so this gives the title's
        // natural height at 20 sp before the size is restored.
        resultTitleDst.measure(0, 0);
        int titleHeightDst = resultTitleDst.getMeasuredHeight();
        resultTitleDst.setTextSize(TypedValue.COMPLEX_UNIT_PX, sourceTitleSize);// reset

        final TextView resultSubTitleDst = contentFragment.createSubTipView();
        resultSubTitleDst.setY(resultSubTitleDst.getY() + titleLayoutSrc.getHeight());
        resultSubTitleDst.setVisibility(View.GONE);

        content.addView(resultTitleDst);
        content.addView(resultSubTitleDst);

        float subTitleGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Target Y of the subtitle. Example: bar top 0, bar height 56, a 4 dp gap at density 3
        // (12) and a measured title height of 27 give 0 + 12 + 28 + 13 = 53, since both halves use
        // integer division.
        float dstX = titleLayoutSrcTop + subTitleGap + titleLayoutSrc.getHeight() / 2 + titleHeightDst / 2;

        // The "TextSize" property goes through setTextSize(float), which takes sp, so the pixel
        // size is divided by the scaled density. For example, 48 px at scaled density 3 gives 16.
        int sourceTitleSizeSp = (int) (sourceTitleSize / getResources().getDisplayMetrics().scaledDensity);

        AnimatorSet animatorSet = new AnimatorSet();
        // Centres the title in the bar: (56 - 27) / 2 + 0 = 14 in the example above.
        ObjectAnimator anYWithGap = ObjectAnimator.ofFloat(resultTitleDst, View.Y, (titleLayoutSrc.getHeight() - titleHeightDst) / 2 + titleLayoutSrcTop);
        anYWithGap.setDuration(800);
        ObjectAnimator anX = ObjectAnimator.ofFloat(resultTitleDst, View.X, titleDateLeft);
        anX.setDuration(800);

        ObjectAnimator anDstSubTitleY = ObjectAnimator.ofFloat(resultSubTitleDst, View.Y, dstX);
        anDstSubTitleY.setDuration(800);
        ObjectAnimator anDstSubTitleX = ObjectAnimator.ofFloat(resultSubTitleDst, View.X, titleDateLeft);
        anDstSubTitleX.setDuration(800);

        ObjectAnimator anTitleSize = ObjectAnimator.ofFloat(resultTitleDst, "TextSize", sourceTitleSizeSp, 20);//px to sp
        anTitleSize.setDuration(800);
        animatorSet.play(anTitleSize).with(anX).with(anYWithGap).with(anDstSubTitleY).with(anDstSubTitleX);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                resultSubTitleDst.setVisibility(View.VISIBLE);
                resultTitleDst.setVisibility(View.VISIBLE);
                // The date view is hidden as the moving title takes its place.
                titleDateSrc.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * On a close-system-dialogs broadcast with reason "homekey", an error-type screen reports a
     * quit with entrance 1, but only while the app is on top. The recent-apps reason is ignored.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKey = "homekey";
        String recentAppsKey = "recentapps";


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKey)) {

                    boolean internal = AppInstallTime.isAppOnTop(WiFiScanResultActivity.this, getPackageName());
                    if (internal && isScanErrorType()) {
                        reportScanErrorQuit(1);
                    }
                } else if (TextUtils.equals(reason, recentAppsKey)) {
                    // do nothing
                }
            }
        }
    };
    /**
     * Set to true only for types 1, 3 and 5, and it gates the ad request in onResume.
     */
    private boolean showBottomLayout = false;

    /**
     * Slides the bottom bar up from below its laid-out place: translationY goes from the measured
     * height to 0 over 500 ms, slowing as it ends. For example, a height of 144 starts it 144 px
     * down.
     */
    public void registerLocaleReceiver() {
        ValueAnimator va = ValueAnimator.ofInt(bottomLayoutHeight, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                bottomLayout.setTranslationY(val);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        va.setDuration(500);
        va.setInterpolator(new DecelerateInterpolator());
        va.start();
    }

    /**
     * Sends one f000_ad_show event with the given entrance code.
     */
    private void reportAdShow(String entrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_show";
        bean.entrance = entrance;
        StatisticsReporter.report(bean);
    }

    private void reportAdClick(String entrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_click";
        bean.entrance = entrance;
        StatisticsReporter.report(bean);
    }

}
