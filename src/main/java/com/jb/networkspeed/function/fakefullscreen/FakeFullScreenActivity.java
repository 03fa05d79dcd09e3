/*
 * Shows the ad currently held by FakeFullScreenManager as a full-screen page, choosing the layout
 * and binding by ad type. Native ad types get a layout with a close button, a star score and a
 * random praise count, and are wired through AdUtils or the ad SDK's own view. Interstitial and
 * fullscreen ads show themselves and the activity finishes at once. The activity registers itself
 * with the manager on create and resets it on destroy. It also raises
 * AutoScanPresenter.sWifiPaused while it is in the foreground.
 */
package com.jb.networkspeed.function.fakefullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.mopub.nativeads.NativeAd;

import java.util.Random;

import unnamed.AdData;
import unnamed.AdUtils;
import unnamed.RemoteConfigManager;
import unnamed.AutoScanPresenter;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.AppInstallTime;

public class FakeFullScreenActivity extends Activity implements View.OnClickListener {

    private ImageView cancelButton;
    private FrameLayout adContainer;
    private ImageView bannerImage;
    private ImageView iconImage;
    private ShuffleStartView starView;
    private TextView titleView;
    private TextView descView;
    private TextView ctaButton;
    private View praiseIcon;
    private TextView praiseNum;
    /**
     * nextInt(8999) + 1000 gives praise counts from 1000 up to 9998.
     */
    private final int randomMin = 1000;
    private final int randomRange = 8999;
    private LinearLayout adViewParent;
    private View adContainerPerch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this runs before
        // super.onCreate and before every setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FakeFullScreenManager.getInstance().setActivity(this);
        renderByAdType();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is raised in onStart and onResume and cleared in onPause, so returning from a
        // pause raises it again.
        AutoScanPresenter.sWifiPaused = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AutoScanPresenter.sWifiPaused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AutoScanPresenter.sWifiPaused = true;
    }

    /**
     * The first matching type in this order wins, and a type not listed finishes the activity.
     * When there is no current ad, no layout is set and no show time is recorded.
     */
    private void renderByAdType() {
        AdData adData = FakeFullScreenManager.getInstance().getCurrentAd();
        if (adData != null) {
            if (adData.isFacebookNativeAd()) {
                renderFbStyle(adData);
            } else if (adData.isAppInstallAd()) {
                renderAppInstallAd(adData);
            } else if (adData.isContentAd()) {
                renderContentAd(adData);
            } else if (adData.isInterstitialAd()) {
                showInterstitial(adData);
            } else if (adData.isOwnAd()) {
                renderScoreStyle(adData);
            } else if (adData.isFullscreenAd()) {
                showFullscreenAd(adData);
            } else if (adData.isMoPubNativeAd()) {
               renderMopubAd(adData);
            } else {
                finish();
            }
            // The show time is recorded for every non-null ad, including the unknown-type case
            // that has just called finish.
            FakeFullScreenManager.recordShowTime();
        }

    }

    private void renderFbStyle(AdData adData) {
        setContentView(R.layout.plugin_fake_fullscreen_fb_ad_style);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(this);
        ImageView adChoice = (ImageView) findViewById(R.id.iv_ad_choice);
        if(adChoice != null) {
            adChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstallTime.openUrl(FakeFullScreenActivity.this, "https://m.facebook.com/ads/ad_choices");
                }
            });
        }
        adContainer = (FrameLayout) findViewById(R.id.ll_fake_full_screen_ad_container);
        adContainerPerch = findViewById(R.id.ad_container_perch);
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        iconImage = (ImageView) findViewById(R.id.img_icon);
        starView = (ShuffleStartView) findViewById(R.id.img_star);
        titleView = (TextView) findViewById(R.id.text_title);
        descView = (TextView) findViewById(R.id.text_detail);
        ctaButton = (TextView) findViewById(R.id.text_button);
        adViewParent = (LinearLayout) findViewById(R.id.ll_ad_view_parent);

        praiseIcon = findViewById(R.id.praise_icon);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        int praise = new Random().nextInt(randomRange) + randomMin;
        praiseNum.setText(String.valueOf(praise));
        // The score defaults to 5, which draws five full stars, when the ad has no star rating.
        float score = 5;
        if (adData.getFacebookNativeAd().getAdStarRating() != null) {
            score = (float) adData.getFacebookNativeAd().getAdStarRating().getValue();
        }
        starView.setScore(score);

        Context context = TheApplication.getAppContext();
        AdUtils.bindTitle(adData, titleView);
        AdUtils.bindDescription(adData, descView);
        AdUtils.bindCallToAction(adData, ctaButton);
        AdUtils.loadIcon(context, adData, iconImage);
        AdUtils.loadCover(context, adData, bannerImage);
        AdUtils.prepareAd(adData);
        // the remote layout style decides whether the parent layout is clickable too
        int scoreDisplayStyle = RemoteConfigManager.getInstance().getFakeScreenConfig().getArea();
        // An area value other than 0 or 1 registers no click views at all.
        if ( scoreDisplayStyle == 0 ) {
            AdUtils.registerClickViews( context, adData, adData.getAdObject(), adContainer, iconImage, ctaButton,descView, titleView, starView, praiseNum, adViewParent);
        } else if (scoreDisplayStyle == 1 ) {
            AdUtils.registerClickViews( context, adData, adData.getAdObject(), adContainer, iconImage, ctaButton,descView, titleView, starView, praiseNum);
        }
        AdUtils.uploadAdShow(context, adData);
        logAdShow("7");
    }


    /**
     * Own ads reuse the Facebook layout and binding, but read their score from a string.
     */
    private void renderScoreStyle(AdData adData) {
        setContentView(R.layout.plugin_fake_fullscreen_fb_ad_style);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(this);
        adContainer = (FrameLayout) findViewById(R.id.ll_fake_full_screen_ad_container);
        adContainerPerch = findViewById(R.id.ad_container_perch);
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        iconImage = (ImageView) findViewById(R.id.img_icon);
        starView = (ShuffleStartView) findViewById(R.id.img_star);
        titleView = (TextView) findViewById(R.id.text_title);
        descView = (TextView) findViewById(R.id.text_detail);
        ctaButton = (TextView) findViewById(R.id.text_button);
        adViewParent = (LinearLayout) findViewById(R.id.ll_ad_view_parent);

        praiseIcon = findViewById(R.id.praise_icon);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        int praise = new Random().nextInt(randomRange) + randomMin;
        praiseNum.setText(String.valueOf(praise));
        float score = 5;
        // A score string that does not parse as a float leaves the default of 5, and the exception
        // is only printed.
        if (adData.getOwnAdInfo().getScore() != null) {
            try {
                score = Float.valueOf(adData.getOwnAdInfo().getScore().toLowerCase() );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        starView.setScore(score);

        Context context = TheApplication.getAppContext();
        AdUtils.bindTitle(adData, titleView);
        AdUtils.bindDescription(adData, descView);
        AdUtils.bindCallToAction(adData, ctaButton);
        AdUtils.loadIcon(context, adData, iconImage);
        AdUtils.loadCover(context, adData, bannerImage);
        AdUtils.prepareAd(adData);
        int scoreDisplayStyle = RemoteConfigManager.getInstance().getFakeScreenConfig().getArea();
        if ( scoreDisplayStyle == 0 ) {
            AdUtils.registerClickViews( context, adData, adData.getAdObject(), adContainer, iconImage, ctaButton,descView, titleView, starView, praiseNum, adViewParent);
        } else if (scoreDisplayStyle == 1 ) {
            AdUtils.registerClickViews( context, adData, adData.getAdObject(), adContainer, iconImage, ctaButton,descView, titleView, starView, praiseNum);
        }
        AdUtils.uploadAdShow(context, adData);
        logAdShow("7");
    }

    /**
     * The layout's container must be a NativeAppInstallAdView, or the casts below throw
     * ClassCastException.
     */
    private void renderAppInstallAd(AdData adData) {
        setContentView(R.layout.plugin_fake_fullscreen_mob_app_ad_style);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(this);
        adContainer = (FrameLayout) findViewById(R.id.ll_fake_full_screen_ad_container);
        adContainerPerch = findViewById(R.id.ad_container_perch);
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        iconImage = (ImageView) findViewById(R.id.img_icon);
        starView = (ShuffleStartView) findViewById(R.id.img_star);
        titleView = (TextView) findViewById(R.id.text_title);
        descView = (TextView) findViewById(R.id.text_detail);
        ctaButton = (TextView)findViewById(R.id.text_button);
        adViewParent = (LinearLayout) findViewById(R.id.ll_ad_view_parent);
        adContainerPerch = findViewById(R.id.ad_container_perch);

        praiseIcon = findViewById(R.id.praise_icon);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        int praise = new Random().nextInt(randomRange) + randomMin;
        praiseNum.setText(String.valueOf(praise));
        float score = 5;
        if (adData.getAppInstallAd().getStarRating() != null) {
            score = (float) adData.getAppInstallAd().getStarRating().doubleValue();
        }
        starView.setScore(score);

        ((NativeAppInstallAdView)adContainer).setHeadlineView(titleView);
        ((NativeAppInstallAdView)adContainer).setImageView(bannerImage);
        ((NativeAppInstallAdView)adContainer).setBodyView(descView);
        ((NativeAppInstallAdView)adContainer).setCallToActionView(ctaButton);
        ((NativeAppInstallAdView)adContainer).setIconView(iconImage);
        ((NativeAppInstallAdView)adContainer).setStarRatingView(starView);
        ((NativeAppInstallAdView)adContainer).setNativeAd(adData.getAppInstallAd());


        // The asset views are assigned to the SDK view and the ad is attached before the shared
        // AdUtils binding fills in the text and images.
        Context context = TheApplication.getAppContext();
        AdUtils.bindTitle(adData, titleView);
        AdUtils.bindDescription(adData, descView);
        AdUtils.bindCallToAction(adData, ctaButton);
        AdUtils.loadIcon( context, adData, iconImage);
        AdUtils.loadCover(context, adData, bannerImage);
        AdUtils.prepareAd(adData);

        bannerImage.setEnabled(false);
        AdUtils.uploadAdShow(context, adData);
        logAdShow("7");
    }

    /**
     * Content ads use a layout whose container must be a NativeContentAdView, and the icon slot is
     * used as the logo view.
     */
    private void renderContentAd(AdData adData) {
        setContentView(R.layout.plugin_fake_fullscreen_mob_content_ad_style);
        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(this);
        adContainer = (FrameLayout) findViewById(R.id.ll_fake_full_screen_ad_container);
        adContainerPerch = findViewById(R.id.ad_container_perch);
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        iconImage = (ImageView) findViewById(R.id.img_icon);
        starView = (ShuffleStartView) findViewById(R.id.img_star);
        titleView = (TextView) findViewById(R.id.text_title);
        descView = (TextView) findViewById(R.id.text_detail);
        ctaButton = (TextView)findViewById(R.id.text_button);
        adViewParent = (LinearLayout) findViewById(R.id.ll_ad_view_parent);
        adContainerPerch = findViewById(R.id.ad_container_perch);

        praiseIcon = findViewById(R.id.praise_icon);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        int praise = new Random().nextInt(randomRange) + randomMin;
        praiseNum.setText(String.valueOf(praise));
        // Content ads have no rating, so the praise and star views are hidden. INVISIBLE keeps
        // their space, so the layout does not shift.
        praiseIcon.setVisibility(View.INVISIBLE);
        praiseNum.setVisibility(View.INVISIBLE);
        starView.setVisibility(View.INVISIBLE);

        ((NativeContentAdView)adContainer).setHeadlineView(titleView);
        ((NativeContentAdView)adContainer).setImageView(bannerImage);
        ((NativeContentAdView)adContainer).setBodyView(descView);
        ((NativeContentAdView)adContainer).setCallToActionView(ctaButton);
        ((NativeContentAdView)adContainer).setLogoView(iconImage);
        ((NativeContentAdView)adContainer).setNativeAd(adData.getContentAd());


        Context context = TheApplication.getAppContext();
        AdUtils.bindTitle(adData, titleView);
        AdUtils.bindDescription(adData, descView);
        AdUtils.bindCallToAction(adData, ctaButton);
        AdUtils.loadIcon( context, adData, iconImage);
        AdUtils.loadCover(context, adData, bannerImage);
        AdUtils.prepareAd(adData);
        bannerImage.setEnabled(false);
        AdUtils.uploadAdShow(context, adData);
        logAdShow("7");
    }

    /**
     * The MoPub renderer builds and fills the whole view. Its layout must contain img_cancel,
     * because a click listener is set on that view without a null check.
     */
    private void renderMopubAd(AdData adData) {
        NativeAd nativeAd = adData.getMoPubNativeAd();
        View adView = nativeAd.createAdView(TheApplication.getInstance(), null);
        nativeAd.renderAdView(adView);

        cancelButton = (ImageView) adView.findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(this);
        adContainer = (FrameLayout) adView.findViewById(R.id.ll_fake_full_screen_ad_container);
        adViewParent = (LinearLayout) adView.findViewById(R.id.ll_ad_view_parent);
        bannerImage = (ImageView) adView.findViewById(R.id.iv_ad_cover);
        iconImage = (ImageView) adView.findViewById(R.id.iv_ad_icon);
        titleView = (TextView) adView.findViewById(R.id.tv_ad_title);
        descView = (TextView) adView.findViewById(R.id.tv_ad_desc);
        ctaButton = (TextView) adView.findViewById(R.id.btn_ad_download);

        // prepare is called on the rendered view before it becomes the content view, so the SDK
        // tracks impressions and clicks on it.
        nativeAd.prepare(adView);
        setContentView(adView);
        AdUtils.uploadAdShow(TheApplication.getAppContext(), adData);
        logAdShow("7");
    }

    /**
     * The ad object shows itself, and the activity finishes right away, so it serves only as a
     * launch point for this type.
     */
    private void showInterstitial(AdData adData) {
        adData.getInterstitialAd().show();
        AdUtils.uploadAdShow(TheApplication.getAppContext(), adData);
        logAdShow("7");
        finish();
    }

    private void showFullscreenAd(AdData adData) {
        adData.getFullscreenAd().show();
        AdUtils.uploadAdShow(TheApplication.getAppContext(), adData);
        logAdShow("7");
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The manager is reset on every destroy, including the immediate finishes in the interstitial,
     * fullscreen and unknown-type paths.
     */
    @Override
    public void onDestroy() {
        FakeFullScreenManager.getInstance().reset();
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this activity be started from a context that is not an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FakeFullScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled here, and any other clicked view does nothing.
        if (v == cancelButton) {
            finish();
        }
    }

    /**
     * Finishes the activity whatever ad is passed, and the argument is not read.
     */
    public void onAdDismissed(AdData adData) {
        finish();
    }


    /**
     * Reports an "ad show" statistic tagged with the given entrance string.
     */
    private void logAdShow(String pEntrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_show";
        bean.entrance = pEntrance;
        StatisticsReporter.report(bean);
    }

}
