/*
 * Shows a network test result screen and then replaces it with a single native or banner ad. After
 * the window first gains focus, a two-phase result animation plays. When it ends, the activity
 * listens on the default EventBus for ad loads of module 102 and asks AdManager for a cached one.
 * The first load with items builds adData, inflates a layout that suits the ad type and fills it.
 * Except for banners, it also moves the result tips up into the title bar while the ad parts slide
 * in. Click events arrive on the application bus, and each way of quitting (back icon, system back
 * or home key) is reported with its own entrance code.
 */
package com.jb.networkspeed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ContentFrameLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkspeed.common.ui.RotatedImageView2;
import com.jb.networkspeed.common.ui.RoundImageView;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;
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
import unnamed.SpeedStatsController;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.AppInstallTime;
import unnamed.SpeedFormatter;
import unnamed.Logger;
import unnamed.ViewFinder;
import unnamed.AppConfig;

/**
 * 广告页
 */
public class AdActivity extends AppCompatActivity {
    /**
     * Container that bindAdView empties and refills with the inflated ad layout or the banner
     * view.
     */
    private FrameLayout adPlaceholder;

    /**
     * The ad being shown. It is set from the first item of a module 102 load, and releaseResources
     * releases it and sets it to null. A null value here tells onResume that no ad has been bound
     * yet.
     */
    private AdData adData;
    /**
     * Views of the bound ad layout. bindAdView fills them in, and showAd and
     * startEntranceAnimations read them. The banner branch leaves them unset.
     */
    private View adRootView;
    private View adView;
    private RotatedImageView2 adCover;
    private RoundImageView adIcon;
    private TextView adTitle;
    private TextView adDesc;
    private TextView adDownloadButton;

    /**
     * Views of the result screen. titleView is found in initViews and the rest in findResultViews.
     * animateTipsToTitle hides most of them once the ad appears.
     */
    private TextView titleView;
    private ImageView resultThumb;
    private ImageView smallStar;
    private ImageView midStar;
    private ImageView largeStar;
    private TextView resultTip1;
    private TextView resultTip2;
    private TextView resultTip3;
    private View resultBackground;

    /**
     * The result animation built by playResultAnimation, kept so that releaseResources can cancel
     * it.
     */
    private AnimatorSet mainAnimator;
    /**
     * One staggered slide-in set per ad view, in the order cover, icon, title, description,
     * button.
     */
    private AnimatorSet[] adAnimators;
    /**
     * Guards onWindowFocusChanged so the result animation is scheduled only on the first focus
     * gain.
     */
    private boolean animationStarted;
    /**
     * Set when mainAnimator ends. onResume uses it to decide whether to listen for ad loads again.
     */
    private boolean resultAnimationEnded;

    /**
     * Home-key receiver. It is created on the first onResume and registered again on each later
     * one.
     */
    private HomeWatcherReceiver homeWatcher;
    private View resultLayout;

    private boolean flagUnused = false;

    private int counterUnused = 0;
    private long timeUnused = 0L;


    /**
     * Order matters: findResultViews must run before setResultTip, which writes into resultTip3.
     * The click listener registered on the application bus here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_new);

        initViews();
        findResultViews();
        setResultTip();

        trackDetectAll();

        TheApplication.getEventBus().register(adLoadedListener);
    }

    /**
     * Handles ad click events from the application bus. Only an event whose id matches the bound
     * ad counts, so clicks on other ads are ignored, as is any click after releaseResources has
     * set adData to null. A match stops the cover's rotation, forwards the click to AdUtils and
     * reports it with entrance "1".
     */
    private final EventCallback<AdClickEvent> adLoadedListener = new EventCallback<AdClickEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (adData != null && adData.getAdId() == event.getAdId()) {
                if (adCover != null) {
                    adCover.stopRotation();
                }
                AdUtils.onAdClick(getApplicationContext(), adData);
                trackAdClick("1");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the click listener from the same application bus it was registered on in
        // onCreate.
        TheApplication.getEventBus().unregister(adLoadedListener);
        super.onDestroy();
    }

    /**
     * Listens on the default EventBus for ad load events. It is registered only once the result
     * animation has ended, either at that moment or on a later resume, and it is removed in
     * onPause.
     */
    private final Object resultBusListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int requestId = event.getModuleId();
            // A load for any other module is ignored and leaves the listener registered.
            if (requestId != 102) {
                return;
            }
            // Unregisters itself before binding, so a second load of module 102 cannot replace the
            // ad already shown.
            if (EventBus.getDefault().isRegistered(resultBusListener)) {
                EventBus.getDefault().unregister(resultBusListener);
            }
            ArrayList<AdItem> adItem = event.getAdItems();
            AdModuleInfoBean moduleInfoBean = event.getModuleInfo();
            AdManager.getInstance().onLoaded(requestId);
            // Only the first item is shown. An empty or null list binds nothing, but the module
            // info below still updates the cache.
            if (adItem != null && adItem.size() > 0) {
                adData = AdDataFactory.create(adItem.get(0), moduleInfoBean);
                bindAdView();
                // For a MoPub banner, bindAdView binds no separate title, icon or cover views, so
                // the banner is shown without the entrance animations.
                if (adData != null && adData.isMoPubBanner()) {
                    showAd(false);
                } else {
                    showAd(true);
                }
            }
            AdCacheManager.getInstance().update(moduleInfoBean);
        }
    };

    /**
     * Reports the quit with entrance 2, which tells system back apart from the back icon (1) and
     * the home key (3).
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseResources();

        trackQuit(2);
    }

    /**
     * Stops every animation this activity started and frees the ad. Setting adData to null makes
     * later click events fail the id check. It also lets onResume listen for a new load once the
     * result animation has ended.
     */
    private void releaseResources() {
        if (mainAnimator != null) {
            mainAnimator.cancel();
        }

        if (adAnimators != null) {
            for (AnimatorSet set : adAnimators) {
                set.cancel();
                set.removeAllListeners();
            }
        }

        if (adData != null) {
            AdUtils.release(adData);
            adData = null;
        }
    }

    /**
     * Sets the toolbar title to the app name and hides the right-hand icon. Unlike onBackPressed,
     * the back icon releases resources and reports the quit (entrance 1) before it finishes the
     * activity.
     */
    private void initViews() {
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.app_name));
        ImageButton back = (ImageButton) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                releaseResources();
                trackQuit(1);

                AdActivity.this.finish();
            }
        });
    }

    /**
     * Hides the result layout and replaces the placeholder's content with a layout for the ad
     * type. The types are checked in order: AdMob app install, AdMob content, MoPub native, MoPub
     * banner, Facebook native, then any other kind. Every branch except the banner stores the same
     * set of child views in the ad view fields, so showAd can fill them whatever the type.
     */
    private void bindAdView() {
        if (adData != null) {
            resultLayout.setVisibility(View.GONE);
            adPlaceholder.removeAllViews();
            // For AdMob, the asset views are assigned to the native ad view first, and setNativeAd
            // attaches the ad only after that.
            if (adData.isAdMobAppInstall()) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app, null);

                adRootView = adView.findViewById(R.id.nca_ad_root);
                this.adView = adView.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);

                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

                adView.setHeadlineView(adTitle);
                adView.setImageView(adCover);
                adView.setBodyView(adDesc);
                adView.setCallToActionView(adDownloadButton);
                // App install ads take the round image as their icon view; the content branch
                // below registers the same view as its logo.
                adView.setIconView(adIcon);
                adView.setNativeAd(adData.getAppInstallAd());
                adPlaceholder.addView(adView);
                adCover.setEnabled(false);
            } else if (adData.isAdMobContent()) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content, null);

                adRootView = adView.findViewById(R.id.nca_ad_root);
                this.adView = adView.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

                adView.setHeadlineView(adTitle);
                adView.setImageView(adCover);
                adView.setBodyView(adDesc);
                adView.setCallToActionView(adDownloadButton);
                adView.setLogoView(adIcon);
                adView.setNativeAd(adData.getContentAd());
                adPlaceholder.addView(adView);
                adCover.setEnabled(false);
            } else if (adData.isMoPubNative()) {
                NativeAd nativeAd = adData.getMoPubNativeAd();
                // MoPub creates and renders the view itself, so the button text is left as
                // rendered. prepare is called only after the child views have been looked up.
                View adView = nativeAd.createAdView(TheApplication.getInstance(), null);
                nativeAd.renderAdView(adView);

                adRootView = adView.findViewById(R.id.fl_ad_root);
                this.adView = adView.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);

                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);

                nativeAd.prepare(adView);
                adPlaceholder.addView(adView);
            } else if (adData.isMoPubBanner()) {
                MoPubView moPubView = adData.getMoPubView();
                // The banner view is added as it is, and none of the ad view fields are assigned.
                adPlaceholder.addView(moPubView);

            } else if (adData.isFacebookNative()) {
                FrameLayout linearLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);

                // The ad-choice icon, if this layout has one, opens the Facebook ad choices page
                // through AppInstallTime.openUrl.
                ImageView iv_ad_choice = (ImageView) linearLayout.findViewById(R.id.iv_ad_choice);
                if (iv_ad_choice != null) {
                    iv_ad_choice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppInstallTime.openUrl(AdActivity.this, "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                adRootView = linearLayout.findViewById(R.id.fl_ad_root);
                adView = linearLayout.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) linearLayout.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) linearLayout.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) linearLayout.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) linearLayout.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) linearLayout.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adPlaceholder.addView(linearLayout);
            } else {
                // Any other ad kind reuses the same layout, with its ad-choice icon and subscript
                // hidden.
                FrameLayout linearLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);

                ImageView iv_ad_choice = (ImageView) linearLayout.findViewById(R.id.iv_ad_choice);
                if (iv_ad_choice != null) {
                    iv_ad_choice.setVisibility(View.GONE);
                }
                View adLayoutSubscript = linearLayout.findViewById(R.id.ad_layout_subscript);
                if (adLayoutSubscript != null) {
                    adLayoutSubscript.setVisibility(View.GONE);
                }

                adRootView = linearLayout.findViewById(R.id.fl_ad_root);
                adView = linearLayout.findViewById(R.id.ad_container);
                adCover = (RotatedImageView2) linearLayout.findViewById(R.id.iv_ad_cover);
                adIcon = (RoundImageView) linearLayout.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) linearLayout.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) linearLayout.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) linearLayout.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adPlaceholder.addView(linearLayout);
            }
        }
    }

    /**
     * Moves the tips up into the title area and slides the five ad views in from below, one after
     * another. Each set's delay is i * 100 + 620 ms, so the cover starts at 620 ms and the button
     * at 1020 ms. At 1500 ms each, the last one finishes at 2520 ms. The views are made invisible
     * first, and each becomes visible only when its own translation starts.
     */
    private void startEntranceAnimations() {
        animateTipsToTitle();

        View[] adViews = new View[]{adCover, adIcon, adTitle, adDesc, adDownloadButton};
        for (int i = 0; i < adViews.length; i++) {
            adViews[i].setVisibility(View.INVISIBLE);
        }

        adAnimators = new AnimatorSet[adViews.length];
        for (int i = 0; i < adViews.length; i++) {
            View v = adViews[i];
            adAnimators[i] = createSlideInAnimator(v);
            adAnimators[i].setStartDelay(i * 100 + 220 + 400);
            adAnimators[i].start();
        }
    }

    /**
     * Builds a 1500 ms set that fades v from 0 to 1 while moving it up from one screen height
     * below to its resting place. The cubic Bezier interpolator is set on the AnimatorSet, which
     * passes it to both children. Visibility is turned on in onAnimationStart, so the view stays
     * hidden through the start delay.
     */
    private AnimatorSet createSlideInAnimator(final View v) {
        int offset = getResources().getDisplayMetrics().heightPixels;
        AnimatorSet animator = new AnimatorSet();
        v.setTranslationY(offset);

        ObjectAnimator translation = ObjectAnimator.ofFloat(v, "translationY", v.getTranslationY(), 0f);
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                v.setVisibility(View.VISIBLE);
            }
        });
        translation.setDuration(1500);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        alpha.setDuration(1500);

        animator.setInterpolator(new CubicBezierInterpolator(0, 1, 0, 1));
        animator.play(alpha).with(translation);

        return animator;
    }

    /**
     * Fills the bound views from adData and registers them with AdUtils. It then reports the
     * impression and a show event with entrance "1". isA is false only for MoPub banners, which
     * skip the entrance animations.
     */
    private void showAd(boolean isA) {
        if (adData != null) {
            Context context = TheApplication.getAppContext();
            AdUtils.bindTitle(adData, adTitle);
            AdUtils.bindDescription(adData, adDesc);
            AdUtils.bindCallToAction(adData, adDownloadButton);
            AdUtils.loadIcon(context, adData, adIcon);
            AdUtils.loadCover(context, adData, adCover);

            AdUtils.logAdInfo(adData);

            AdUtils.registerViews(context, adData, adData.getAdInfo(), adView, adCover, adIcon, adDesc, adTitle, adDownloadButton, adRootView);
            if (isA) {
                startEntranceAnimations();
            }
            AdUtils.onAdShow(context, adData);

            trackAdShow("1");
        }
    }

    /**
     * Looks up the result screen views and, in addition, enables SpeedStatsController.
     */
    private void findResultViews() {
        resultThumb = (ImageView) ViewFinder.find(this, R.id.activity_result_page_thumb);
        smallStar = (ImageView) ViewFinder.find(this, R.id.activity_result_page_small_star);
        midStar = (ImageView) ViewFinder.find(this, R.id.activity_result_page_mid_star);
        largeStar = (ImageView) ViewFinder.find(this, R.id.activity_result_page_large_star);
        resultLayout = ViewFinder.find(this, R.id.ll_result_page_layout);
        resultBackground = ViewFinder.find(this, R.id.activity_result_page_bg);
        resultTip1 = (TextView) ViewFinder.find(this, R.id.activity_result_page_result_tip1);
        resultTip2 = (TextView) ViewFinder.find(this, R.id.activity_result_page_result_tip2);
        resultTip3 = (TextView) ViewFinder.find(this, R.id.activity_result_page_result_tip3);

        SpeedStatsController.setEnabled(true);
    }

    /**
     * Flies the thumb in from the left and then eases it to rest, while three stars spin outwards
     * and the three tips fade in. If module 102 already has a cache, the two phases take 200 ms
     * and 1500 ms instead of 500 ms and 2000 ms. The end listener starts listening for the ad and
     * loads the cache if one exists.
     */
    private void playResultAnimation() {
        boolean cacheExist = AdManager.getInstance().hasCache(102);
        resultThumb.setVisibility(View.VISIBLE);

        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        int thumbW = resultThumb.getWidth();
        int thumbH = resultThumb.getHeight();

        // The offset follows a 15 degree slope over the screen width. A width of 1080 gives 1080 *
        // tan 15° ≈ 289, and integer halving of -289 raises tip3 by 144 px.
        int offset = (int) (w * java.lang.Math.tan(java.lang.Math.toRadians(15)));
        resultTip3.setTranslationY(-offset / 2);
        // Star start offsets come from the thumb size. With a 200 x 200 thumb, the mid star starts
        // at x 100, and the large and small stars at (150, 50).
        midStar.setTranslationX((float) (thumbW / 2));
        largeStar.setTranslationX((float) (thumbW * 3 / 4));
        largeStar.setTranslationY((float) (thumbH / 4));
        smallStar.setTranslationX((float) (thumbW * 3 / 4));
        smallStar.setTranslationY((float) (thumbH / 4));
        resultTip3.setRotation(-15f);

        // The thumb's start and midpoint follow the same 15 degree slope. With a width of 1080 it
        // starts 144.7 px low. An endX of 10 dp (30 px at density 3) gives an endY of about 8 px.
        float startY = (float) ((float) w * java.lang.Math.tan(java.lang.Math.toRadians(15)) / 2);
        float endX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        float endY = (float) (endX * java.lang.Math.tan(java.lang.Math.toRadians(15)));

        resultThumb.setTranslationY(startY);
        // Shifted left by half the screen width plus half its own width: a width of 1080 and a
        // thumb width of 200 give -640.
        resultThumb.setTranslationX((float) -(w + thumbW) / 2);

        ObjectAnimator toCenterX = ObjectAnimator.ofFloat(resultThumb, "translationX",
                resultThumb.getTranslationX(), -endX);
        ObjectAnimator toCenterY = ObjectAnimator.ofFloat(resultThumb, "translationY",
                resultThumb.getTranslationY(), endY);
        ObjectAnimator rotateToMiddle = ObjectAnimator.ofFloat(resultThumb, "rotation", 30, 0);

        // Targets add steps based on the thumb size, and the vertical steps also use the width.
        // With thumbW 200, the small star goes from (150, 50) to (250, 150) and the large one from
        // (150, 50) to (250, 0). The mid star moves by (-100, -25).
        ObjectAnimator[] smallStarAnimators = createRotateAndMoveAnimators(smallStar, smallStar.getTranslationX(),
                smallStar.getTranslationY(), smallStar.getTranslationX() + thumbW / 2, smallStar.getTranslationY()
                        + thumbW / 2);
        ObjectAnimator[] largeStarAnimators = createRotateAndMoveAnimators(largeStar, largeStar.getTranslationX(),
                largeStar.getTranslationY(), largeStar.getTranslationX() + thumbW / 2, largeStar.getTranslationY()
                        - thumbW / 4);
        ObjectAnimator[] midStarAnimators = createRotateAndMoveAnimators(midStar, midStar.getTranslationX(),
                midStar.getTranslationY(), midStar.getTranslationX() - thumbW / 2, midStar.getTranslationY() - thumbW
                        / 8);

        // The stars appear only when the first phase ends, which is the moment the second phase
        // starts.
        toCenterX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                smallStar.setVisibility(View.VISIBLE);
                midStar.setVisibility(View.VISIBLE);
                largeStar.setVisibility(View.VISIBLE);
            }
        });
        toCenterX.setInterpolator(new LinearInterpolator());
        toCenterY.setInterpolator(new LinearInterpolator());
        toCenterX.setDuration((long) (cacheExist ? 200 : 500));
        toCenterY.setDuration((long) (cacheExist ? 200 : 500));
        // rotateToMiddle has no duration set, so it runs for the ValueAnimator default of 300 ms.
        // When a cache shortens phase one to 200 ms, it therefore overlaps the start of the second
        // phase.
        rotateToMiddle.setInterpolator(new AccelerateInterpolator());

        mainAnimator = new AnimatorSet();
        ObjectAnimator moveToRight = ObjectAnimator.ofFloat(resultThumb, "translationX", -endX, 0.0f);
        ObjectAnimator moveToDown = ObjectAnimator.ofFloat(resultThumb, "translationY", endY, 0.0f);
        ObjectAnimator showTip1 = ObjectAnimator.ofFloat(resultTip1, "alpha", 0.0f, 1.0f);
        ObjectAnimator showTip2 = ObjectAnimator.ofFloat(resultTip2, "alpha", 0.0f, 1.0f);
        ObjectAnimator showTip3 = ObjectAnimator.ofFloat(resultTip3, "alpha", 0.0f, 1.0f);
        moveToRight.setInterpolator(new LinearInterpolator());
        moveToDown.setInterpolator(new LinearInterpolator());
        moveToRight.setDuration((long) (cacheExist ? 1500 : 2000));
        moveToDown.setDuration((long) (cacheExist ? 1500 : 2000));
        showTip1.setDuration((long) (cacheExist ? 1500 : 2000));
        showTip2.setDuration((long) (cacheExist ? 1500 : 2000));
        showTip3.setDuration((long) (cacheExist ? 1500 : 2000));

        // Phase one is toCenterX together with toCenterY and the rotation. moveToRight waits only
        // for toCenterX, and every other animation is tied to start with moveToRight.
        mainAnimator.play(toCenterX).with(toCenterY).with(rotateToMiddle);
        mainAnimator.play(toCenterX).before(moveToRight);
        mainAnimator.play(moveToRight).with(moveToDown);
        mainAnimator.play(moveToRight).with(smallStarAnimators[0]).with(smallStarAnimators[1])
        .with(smallStarAnimators[2]);
        mainAnimator.play(moveToRight).with(largeStarAnimators[0]).with(largeStarAnimators[1])
        .with(largeStarAnimators[2]);
        mainAnimator.play(moveToRight).with(midStarAnimators[0]).with(midStarAnimators[1])
        .with(midStarAnimators[2]);
        mainAnimator.play(moveToRight).with(showTip1).with(showTip2).with(showTip3);

        // The set ends only after every child has ended, including the star spins that each
        // moveAnimX cancels. Because the listener is registered here, no ad is bound until the
        // result animation has finished. loadCache is called only if hasCache is true at that
        // moment.
        mainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                resultAnimationEnded = true;
                if (!EventBus.getDefault().isRegistered(resultBusListener)) {
                    EventBus.getDefault().register(resultBusListener);
                }
                if (AdManager.getInstance().hasCache(102)) {
                    AdManager.getInstance().loadCache(102);
                }
            }
        });

        mainAnimator.start();
    }

    /**
     * Replaces tip1 and tip3 with white copies on the content frame and moves them into the title
     * bar, tip3 under tip1, while the result screen is hidden. Positions are read from layout
     * values such as getTop and getLeft. This method is reached only through showAd, after an ad
     * has loaded.
     */
    private void animateTipsToTitle() {
        ContentFrameLayout contentFrameLayout = (ContentFrameLayout) findViewById(android.R.id.content);
        View topContainer = ViewFinder.find(this, R.id.ll_top);
        final float topY = topContainer.getTop();
        final float xInParent = titleView.getLeft();

        String t1 = resultTip1.getText().toString();
        if (t1 != null) {
            t1 = t1.replace("!", "").trim();
        }
        final TextView copyTip1 = new TextView(this);
        copyTip1.setText(t1);
        copyTip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTip1.getTextSize());
        copyTip1.setTextColor(Color.WHITE);
        copyTip1.setX(resultTip1.getX());
        copyTip1.setY(resultTip1.getY());
        // The copy is measured at 20 sp, the size deScaleTip1 ends at, so metricHeight is its
        // final height. The pixel size is restored afterwards.
        copyTip1.setTextSize(20);
        copyTip1.measure(0, 0);
        final float metricHeight = copyTip1.getMeasuredHeight();
        copyTip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTip1.getTextSize());
        copyTip1.setVisibility(View.GONE);

        final TextView copyTip3 = new TextView(this);
        copyTip3.setText(resultTip3.getText());
        copyTip3.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultTip3.getTextSize());
        copyTip3.setTextColor(Color.WHITE);
        copyTip3.measure(0, 0);
        copyTip3.setX(resultTip3.getX());
        copyTip3.setY(resultTip3.getY());
        // The pivot is set from the measured size because the new view has no laid-out size yet,
        // so the copy rotates about its middle.
        copyTip3.setPivotX(copyTip3.getMeasuredWidth() / 2);
        copyTip3.setPivotY(copyTip3.getMeasuredHeight() / 2);
        copyTip3.setRotation(resultTip3.getRotation());
        copyTip3.setVisibility(View.GONE);

        contentFrameLayout.addView(copyTip3);
        contentFrameLayout.addView(copyTip1);

        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        AnimatorSet toVerticalSet = new AnimatorSet();

        // Centres tip1 in the top container. With top 0, height 168 and metricHeight 80, Y is 44.
        // tip3 goes below it at 44 + 80 + 4 dp (12 px at density 3) = 136.
        ObjectAnimator tip1Y = ObjectAnimator.ofFloat(copyTip1, View.Y, topY + (topContainer.getHeight() - metricHeight)
                / 2);
        tip1Y.setDuration(600);
        ObjectAnimator tip1X = ObjectAnimator.ofFloat(copyTip1, View.X, xInParent);
        tip1X.setDuration(600);

        ObjectAnimator tip3Y = ObjectAnimator.ofFloat(copyTip3, View.Y, topY + (topContainer.getHeight() - metricHeight)
                / 2 + metricHeight + margin);
        tip3Y.setDuration(600);
        ObjectAnimator tip3X = ObjectAnimator.ofFloat(copyTip3, View.X, xInParent);
        tip3X.setDuration(600);
        // The "TextSize" property drives setTextSize(float), which takes sp, so the copy shrinks
        // from 24 to 20 sp.
        ObjectAnimator deScaleTip1 = ObjectAnimator.ofFloat(copyTip1, "TextSize", 24, 20);
        deScaleTip1.setDuration(600);

        ObjectAnimator rotaionAnimator = ObjectAnimator.ofFloat(copyTip3, View.ROTATION, 0f);
        rotaionAnimator.setDuration(400);

        // tip3 first straightens over 400 ms. Then all the moves and the shrink run together for
        // 600 ms. The set's interpolator applies to every child.
        toVerticalSet.setInterpolator(new AccelerateDecelerateInterpolator());
        toVerticalSet.play(rotaionAnimator);
        toVerticalSet.play(deScaleTip1).with(tip1X).with(tip1Y).with(tip3Y).with(tip3X)
        .after(rotaionAnimator);
        toVerticalSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                copyTip3.setVisibility(View.VISIBLE);
                copyTip1.setVisibility(View.VISIBLE);

                resultTip1.setVisibility(View.GONE);
                resultTip2.setVisibility(View.GONE);
                resultTip3.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                resultBackground.setVisibility(View.GONE);
                smallStar.setVisibility(View.GONE);
                midStar.setVisibility(View.GONE);
                largeStar.setVisibility(View.GONE);
                resultThumb.setVisibility(View.GONE);
            }
        });

        toVerticalSet.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained many times, so the flag limits this to the first gain.
        // playResultAnimation reads the thumb's width and height, which stay zero until the thumb
        // has been laid out.
        if (hasFocus && !animationStarted) {
            animationStarted = true;

            resultThumb.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playResultAnimation();
                }
            }, 400);
        }
    }

    /**
     * 生成旋转和移动动画
     */
    private ObjectAnimator[] createRotateAndMoveAnimators(View v, float fromX, float fromY, float toX,
            float toY) {
        // Returns the spin, the x move and the y move in that order, which is how
        // playResultAnimation indexes them. The spin repeats forever and is cancelled when the 800
        // ms x move ends. Without that cancel it would never end, and mainAnimator would never
        // reach onAnimationEnd.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(v, "rotation", 0, 360);
        ObjectAnimator moveAnimX = ObjectAnimator.ofFloat(v, "translationX", fromX, toX);
        ObjectAnimator moveAnimY = ObjectAnimator.ofFloat(v, "translationY", fromY, toY);
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(1600);
        rotateAnim.setInterpolator(new LinearInterpolator());
        moveAnimX.setInterpolator(new CubicBezierInterpolator(0.0f, 0.69f, 0.0f, 0.59f));
        moveAnimY.setInterpolator(new CubicBezierInterpolator(0.0f, 0.69f, 0.0f, 0.59f));
        moveAnimX.setDuration(800);
        moveAnimY.setDuration(800);

        moveAnimX.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                rotateAnim.cancel();
            }
        });

        return new ObjectAnimator[]{rotateAnim, moveAnimX, moveAnimY};
    }

    /**
     * Builds tip3 from the "speed" bean in the "result" bundle extra. SpeedFormatter formats the
     * bean's getTimestamp value, and that text fills the wifi result style string. The result goes
     * into the tip HTML template along with 20 dp in pixels (60 at density 3). With no bundle or
     * no bean, tip3 keeps its layout text.
     */
    private void setResultTip() {
        Bundle resultBundle = getIntent().getBundleExtra("result");
        if (null != resultBundle) {
            WiFiScanResultBean resultBean = (WiFiScanResultBean) resultBundle.get("speed");
            if (null == resultBean) {
                return;
            }

            String quantityText = getString(
                    R.string.common_speed_style_wifi_result,
                    SpeedFormatter.format(resultBean.getTimestamp())
                    );

            Spanned resultContentSpanned = Html.fromHtml(getString(R.string.result_page_speed_tip1,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
                            quantityText)
                    );
            resultTip3.setText(resultContentSpanned);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homeWatcher == null) {
            homeWatcher = new HomeWatcherReceiver();
            homeWatcher.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {
                @Override
                public void onHomePressed() {
                    // Defaults to true when neither check flag is set, in which case the quit is
                    // reported only while this app is on top. The full check takes precedence over
                    // the compat one. Outside the blacklist, the quit is reported unconditionally.
                    boolean isInStatisticsBlackList = true;
                    if (AppConfig.CHECK_BLACK_LIST) {
                        isInStatisticsBlackList = AppInstallTime.isInBlackList(TheApplication.getAppContext());
                    } else if (AppConfig.CHECK_BLACK_LIST_COMPAT) {
                        isInStatisticsBlackList = AppInstallTime.isInBlackListCompat(TheApplication.getAppContext());
                    }

                    if (isInStatisticsBlackList) {
                        if (AppInstallTime.isAppOnTop(AdActivity.this, getPackageName())) {
                            trackQuit(3);

                        }
                    } else {
                        trackQuit(3);

                    }
                }
            });
        }

        // Registered for ACTION_CLOSE_SYSTEM_DIALOGS on every resume and paired with the
        // unregister call in onPause.
        registerReceiver(homeWatcher, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // If the result animation has finished but no ad is bound, the load listener that onPause
        // removed is put back, so a later load can still show the ad.
        if (resultAnimationEnded && adData == null && !EventBus.getDefault().isRegistered(resultBusListener)) {
            EventBus.getDefault().register(resultBusListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume. The receiver object is built once and reused
        // across resumes. The result listener is registered again when the main animation ends,
        // or on resume if it has already ended and no ad is bound.
        unregisterReceiver(homeWatcher);

        if (EventBus.getDefault().isRegistered(resultBusListener)) {
            EventBus.getDefault().unregister(resultBusListener);
        }

    }

    /**
     * Reports a quit with the entrance code as text: 1 for the back icon, 2 for system back, 3 for
     * the home key.
     */
    private void trackQuit(int entrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_detect_all_quit";
        bean.entrance = String.valueOf(entrance);
        StatisticsReporter.report(bean);
    }

    /**
     * Show and click events both use entrance "1" in this activity.
     */
    private void trackAdShow(String entrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_show";
        bean.entrance = entrance;
        StatisticsReporter.report(bean);
    }

    private void trackAdClick(String entrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_click";
        bean.entrance = entrance;
        StatisticsReporter.report(bean);
    }

    /**
     * Reports that the result page was reached and also writes an error-level log line.
     */
    private void trackDetectAll() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_detect_all";
        StatisticsReporter.report(bean);
        Logger.e("zhangsan", "WIFI_RESULT_TOGETHER_SUCCESS ");

    }
}
