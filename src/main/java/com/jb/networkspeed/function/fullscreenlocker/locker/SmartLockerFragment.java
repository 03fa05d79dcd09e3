/*
 * Runs the full-screen locker screen. It binds the clock, battery and traffic views, lets a
 * SmartLockerPresenter2 (attached with a LockerDataSource) decide what to show, and renders
 * whichever ad the presenter delivers. The presenter calls back through
 * LockerContracts.LockerListener: onShow puts a warning card in the ad container, onResult puts an
 * ad there and lifts the setting area above it, and onHide collapses the container. refreshView
 * picks the headline figure from connectivity, firewall state and the traffic summary, and stores
 * the choice in lockState, which later gates the daily-report tap. Sliding, the home key, screen
 * off, an ad click and several buttons each finish the host activity, and onDestroyView undoes the
 * receiver, EventBus and presenter registrations made in onCreateView.
 */
package com.jb.networkspeed.function.fullscreenlocker.locker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.SafeBroadcastReceiver;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.fullscreenlocker.view.ShimmerAnimator;
import com.jb.networkspeed.function.fullscreenlocker.view.ShimmerTextView;
import com.jb.networkspeed.homepage.MainActivity;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdClickEvent;
import unnamed.AdData;
import unnamed.AdUtils;
import unnamed.AppInstallTime;
import unnamed.ClickGuard;
import unnamed.DimenUtil;
import unnamed.EventCallback;
import unnamed.Logger;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

/**
 * Acts as the click listener for its own views and as the presenter's listener, so every presenter
 * callback and view tap lands on this one fragment instance.
 */
public class SmartLockerFragment extends PlaceholderFragment implements View.OnClickListener, LockerContracts.LockerListener {
    private View rootView;
    private ImageView titleIcon;
    /**
     * Per-view-id tap filter consulted at the top of onClick; a tap it reports as too fast is
     * dropped before any branch runs.
     */
    private ClickGuard clickFilter;
    private TextView titleText;
    private DigitalClock timeClock;
    private DigitalClock dateClock;
    private DigitalClock weekClock;
    private TextView stopNumberText;
    private LinearLayout chargeDataArea;
    private FrameLayout adContainer;
    private HomeWatcherReceiver homeWatcher;
    private LinearLayout settingArea;
    private ProgressBar batteryProgress;
    private TextView batteryText;
    private TextView stopNumberDesText;
    private TextView stopLockerText;
    private LinearLayout stopAppDesArea;
    private SafeBroadcastReceiver batteryReceiver;
    private ShimmerAnimator shimmerAnimator;
    private ShimmerTextView slideText;
    /**
     * Created and attached in onCreateView, and destroyed and detached in onDestroyView; most
     * other methods null-check it, but showDataUsedToday relies on its caller having done so.
     */
    private SmartLockerPresenter2 stopController;
    private ImageView adIcon;
    private ImageView adHeadImage;
    private TextView adInfoTitleText;
    private TextView adInfoDetailText;
    private TextView adActionText;
    /**
     * Wrapper view inside an inflated native ad layout; each renderer that uses it reassigns it,
     * together with the ad view fields above, so they always point at the ad shown last.
     */
    private FrameLayout nativeAdContainer;
    /**
     * Set in onResult just before rendering; the click callbacks compare and upload against this
     * field, not against the ad they were created for.
     */
    private AdData adItem;


    /**
     * 锁屏开关窗口是否显示中
     */
    private boolean stopWindowShown = false;
    private SlideToUnlockView slideView;

    /**
     * 锁屏显示内容的状态
     * 0：拦截的应用数
     * 1：被偷走的流量
     * 3：今日已用流量
     * 4：无数据
     */
    private int lockState = 4;
    /**
     * Latches the first completed slide so that repeated onSlideFinished callbacks report the
     * unlock and finish the activity only once.
     */
    private boolean unlocked = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout's own layout params are not applied
        // against the fragment container.
        rootView = inflater.inflate(R.layout.activity_full_screen_locker, null);
        clickFilter = new ClickGuard();
        // The views must be bound before the presenter is attached, because the presenter reports
        // back through onShow, onResult and onHide, which touch these views.
        bindViews();
        stopController = new SmartLockerPresenter2();
        stopController.attach(this, new LockerDataSource());
        // Uses getActivity(), so this must run while the fragment is attached, as it is during
        // onCreateView.
        registerReceivers();
        // adClickListener is a field initializer, so it already exists here even though it is
        // declared below this method.
        EventBus.getDefault().register(adClickListener);
        bindClickListeners();
        return rootView;
    }

    /**
     * Receives AdClickEvent posts on the main thread and reacts only when the clicked id matches
     * the ad currently shown; a click on any other ad, or one arriving before an ad is set, is
     * ignored.
     */
    private final EventCallback<AdClickEvent> adClickListener = new EventCallback<AdClickEvent>() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(AdClickEvent event) {
            if (adItem == null || adItem.getAdId() != event.getClickedAdId()) {
                return;
            }

            // Uploads the click for the stored ad and records an ad-click statistic with entrance
            // "6", the same entrance the render methods use for the show statistic.
            AdUtils.uploadClick(TheApplication.getAppContext(), adItem);
            reportAdClick("6");

            Logger.log("SmartLockerFragment:onEventMainThread", "[event]:统计广告点击1次");
            // The presenter is destroyed before the activity is finished; onDestroyView later
            // calls destroy again and then detach.
            if (stopController != null) {
                stopController.destroy();
            }

            finishActivity();
        }
    };

    public void bindViews() {
        slideView = (SlideToUnlockView) rootView.findViewById(R.id.activity_full_screen_locker);
        titleIcon = (ImageView) rootView.findViewById(R.id.iv_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        timeClock = (DigitalClock) rootView.findViewById(R.id.dc_time);
        dateClock = (DigitalClock) rootView.findViewById(R.id.dc_date);
        weekClock = (DigitalClock) rootView.findViewById(R.id.dc_week);
        stopNumberText = (TextView) rootView.findViewById(R.id.tv_stop_number);
        chargeDataArea = (LinearLayout) rootView.findViewById(R.id.ll_charge_my_data);
        adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);
        stopAppDesArea = (LinearLayout) rootView.findViewById(R.id.ll_stop_app_des);
        settingArea = (LinearLayout) rootView.findViewById(R.id.ll_setting_area);
        batteryProgress = (ProgressBar) rootView.findViewById(R.id.pb_battery);
        batteryText = (TextView) rootView.findViewById(R.id.tv_battery);
        stopLockerText = (TextView) rootView.findViewById(R.id.tv_stop_locker);
        stopNumberDesText = (TextView) rootView.findViewById(R.id.tv_stop_number_des);
        slideText = (ShimmerTextView) rootView.findViewById(R.id.stv_slide);

        //滑动文字闪光动画
        shimmerAnimator = new ShimmerAnimator();
        shimmerAnimator.setDuration(1500L);
        shimmerAnimator.start(slideText);

        //文字抗锯齿
        titleText.getPaint().setAntiAlias(true);
        timeClock.getPaint().setAntiAlias(true);
        dateClock.getPaint().setAntiAlias(true);
        weekClock.getPaint().setAntiAlias(true);
        stopNumberText.getPaint().setAntiAlias(true);

        // A finished slide dismisses the locker; the unlocked flag stops a second callback from
        // reporting twice.
        slideView.setOnSlideListener(new SlideToUnlockView.OnSlideListener() {
            @Override
            public void onSlideFinished() {
                if (!unlocked) {
                    unlocked = true;
                    reportSlideToUnlock();
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * The root slide view gets this listener too, so a tap on empty space reaches onClick and can
     * close the stop-locker popup.
     */
    public void bindClickListeners() {
        slideView.setOnClickListener(this);
        titleIcon.setOnClickListener(this);
        titleText.setOnClickListener(this);
        chargeDataArea.setOnClickListener(this);
        stopLockerText.setOnClickListener(this);
        stopAppDesArea.setOnClickListener(this);
    }

    public void registerReceivers() {
        //注册Home键监听
        homeWatcher = new HomeWatcherReceiver();
        // Pressing home finishes the locker activity; the receiver listens for
        // ACTION_CLOSE_SYSTEM_DIALOGS, which the system also sends when the home key is pressed.
        homeWatcher.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                getActivity().finish();
            }
        });

        // Registered on the application context, so onDestroyView must unregister with the
        // application context too.
        if (!homeWatcher.isRegistered()) {
            homeWatcher.register(getActivity().getApplicationContext(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        //注册电量监听器
        batteryReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The same receiver handles screen off, which closes the locker. Any other
                // action that carries a level extra is treated as a battery update.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    finishActivity();
                } else if (intent.hasExtra("level")) {
                    // Converts level and scale to a percentage with integer division; for example
                    // level 45 with scale 100 gives 45, and level 2 with scale 3 gives 66 because
                    // the fraction is truncated. A missing scale defaults to 1, so level is then
                    // used as the percentage directly.
                    int rawLevel = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 1);
                    setBatteryLevel(rawLevel * 100 / scale);
                }
            }
        };

        // One filter covers the battery updates and screen off, so a single receiver both
        // refreshes the battery view and closes the locker.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (!batteryReceiver.isRegistered()) {
            batteryReceiver.register(getActivity().getApplicationContext(), batteryFilter);
        }
    }

    /**
     * Only unregisters when a receiver exists and reports itself registered, so a call before
     * registerReceivers ran, or a second call, does nothing.
     */
    public void unregisterBatteryReceiver() {
        if (batteryReceiver != null && batteryReceiver.isRegistered()) {
            batteryReceiver.unregister(getActivity().getApplicationContext());
        }
    }

    /**
     * Shows the warning card: the setting area is hidden and the notice layout is added to the ad
     * container at 250 dp before the traffic summary is checked, so an invalid summary calls
     * onHide, whose removeAllViews takes the card out again.
     */
    @Override
    public void onShow() {
        settingArea.setVisibility(View.GONE);
        View stopWindowView = View.inflate(getActivity(), R.layout.locker_notice_layout, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DimenUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(layoutParams);
        adContainer.addView(stopWindowView);
        TextView stolenDesText = (TextView) stopWindowView.findViewById(R.id.tv_data_stolen_des);
        TextView openFirewallText = (TextView) stopWindowView.findViewById(R.id.tv_open_firewall);
        stolenDesText.getPaint().setAntiAlias(true);
        openFirewallText.getPaint().setAntiAlias(true);
        openFirewallText.setOnClickListener(this);

        if (stopController != null) {
            String[] info = stopController.getTrafficSummary();
            // The summary must hold exactly two entries: a package count at index 0 and a traffic
            // text at index 1.
            if (info == null || info.length != 2) {
                onHide();
                return;
            }

            String trafficText = info[1];
            // Parsed with Integer.parseInt, so info[0] must be a decimal integer string.
            int packageCount = Integer.parseInt(info[0]);

            // A zero or negative count, or empty traffic text, means there is nothing to warn
            // about, and the container is collapsed instead.
            if (packageCount <= 0 || TextUtils.isEmpty(trafficText)) {
                onHide();
                return;
            }

            // Entrance 4 marks that the warning card was shown.
            reportShowSmartLocker(4);

            if (stopController != null) {
                stopController.setFirstShow(false);
            }

            // Chooses the singular or plural string by count; for example a count of 1 uses
            // locker_stolen_des and a count of 3 uses locker_stolen_des_2, each formatted with the
            // count and the traffic text.
            if (packageCount == 1) {
                stolenDesText.setText(String.format(AppInstallTime.getString(R.string.locker_stolen_des), packageCount, trafficText));
            } else {
                stolenDesText.setText(String.format(AppInstallTime.getString(R.string.locker_stolen_des_2), packageCount, trafficText));
            }

            // Tells the presenter the warning is on screen.
            stopController.setWarningShowing(true);
        }
    }

    /**
     * Shows an ad: the container becomes visible and the setting area's bottom margin rises to 330
     * dp so it sits above the 250 dp ad area.
     */
    @Override
    public void onResult(AdData ad) {
        adContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingArea.getLayoutParams();
        layoutParams.bottomMargin = DimenUtil.dpToPx(330.0F);
        settingArea.setLayoutParams(layoutParams);

        refreshView();

        // The ad is stored before rendering because renderAdByType and renderMoPubNativeAd read
        // the field rather than a parameter.
        adItem = ad;
        renderAdByType();
    }

    /**
     * Removes whatever the container held, whether the warning card or an ad, and drops the
     * setting area back to a 66 dp bottom margin.
     */
    @Override
    public void onHide() {
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingArea.getLayoutParams();
        layoutParams.bottomMargin = DimenUtil.dpToPx(66.0F);
        settingArea.setLayoutParams(layoutParams);

        settingArea.setVisibility(View.VISIBLE);
        refreshView();
    }

    /**
     * Expects a percentage; the text shows it with a percent sign, for example 45 becomes "45%".
     */
    public void setBatteryLevel(int level) {
        batteryProgress.setProgress(level);
        batteryText.setText(String.format(Locale.getDefault(), "%d%%", level));
    }

    /**
     * Chooses the headline figure. With no presenter it shows zero stopped apps. Otherwise mobile
     * data takes priority, then the firewall record count, then the stolen-traffic summary, and
     * every fallback goes to data used today.
     */
    public void refreshView() {
        if (stopController == null) {
            settingArea.setVisibility(View.VISIBLE);
            stopNumberText.setText(String.format(AppInstallTime.getString(R.string.locker_stop_number), 0));
            stopNumberDesText.setText(AppInstallTime.getString(R.string.locker_run_apps_num));
            return;
        }

        // The charge-data shortcut stays in the layout but becomes INVISIBLE once the presenter
        // reports the flow set up, so the surrounding layout does not shift.
        if (!stopController.isFlowSetUp()) {
            chargeDataArea.setVisibility(View.VISIBLE);
        } else {
            chargeDataArea.setVisibility(View.INVISIBLE);
        }

        if (stopController.isMobileConnected()) {
            showDataUsedToday();
        } else if (stopController.isFirewallOn()) {
            // A count below 1 falls back to data used today; a count of 1 uses locker_stop_number
            // and higher counts use locker_stop_number_2, and the report goes out with entrance 2
            // and lockState 0.
            int itemCount = stopController.getRecordCount();
            if (itemCount < 1) {
                showDataUsedToday();
            } else {
                reportShowSmartLocker(2);
                settingArea.setVisibility(View.VISIBLE);
                if (itemCount == 1) {
                    stopNumberText.setText(String.format(AppInstallTime.getString(R.string.locker_stop_number), itemCount));
                } else {
                    stopNumberText.setText(String.format(AppInstallTime.getString(R.string.locker_stop_number_2), itemCount));
                }
                stopNumberDesText.setText(AppInstallTime.getString(R.string.locker_run_apps_num));

                lockState = 0;
            }
        } else {
            // Uses the same two-entry summary format as onShow; here a bad summary falls back to
            // data used today instead of hiding anything.
            String[] info = stopController.getTrafficSummary();
            if (info == null || info.length != 2) {
                showDataUsedToday();
                return;
            }

            String trafficText = info[1];
            int packageCount = Integer.parseInt(info[0]);
            if (TextUtils.isEmpty(trafficText) || packageCount <= 0) {
                showDataUsedToday();
                return;
            }

            settingArea.setVisibility(View.VISIBLE);
            stopNumberText.setText(trafficText);
            stopNumberDesText.setText(AppInstallTime.getString(R.string.locker_data_stolen_des2));
            // lockState 1 with entrance 1 marks that the traffic-summary figure is on screen.
            lockState = 1;
            reportShowSmartLocker(1);
        }
    }

    public void finishActivity() {
        getActivity().finish();
    }

    /**
     * Only called from refreshView after the presenter has been null-checked. An empty record
     * hides the setting area and reports entrance 5 with lockState 4; otherwise it shows the
     * record, reports entrance 3 and sets lockState 3, the only state in which the daily-report
     * tap does anything.
     */
    private void showDataUsedToday() {
        String text = stopController.getRecord();
        if (TextUtils.isEmpty(text)) {
            reportShowSmartLocker(5);
            settingArea.setVisibility(View.INVISIBLE);
            lockState = 4;
            return;
        }

        reportShowSmartLocker(3);

        settingArea.setVisibility(View.VISIBLE);
        stopNumberText.setText(text);
        stopNumberDesText.setText(AppInstallTime.getString(R.string.data_used_today));
        lockState = 3;
    }

    /**
     * Dispatches on the ad's type checks in a fixed order, so the first check that matches wins. A
     * matched ad is rendered and its show time is recorded through SmartLockerPresenter; an ad
     * matching no type renders nothing and records nothing.
     */
    private void renderAdByType() {
        if (adItem == null) {
            return;
        }

        if (adItem.isFacebookAd()) {
            renderFacebookAd(adItem);
            SmartLockerPresenter.recordShowTime();
        } else if (adItem.isAdmobInstallAd()) {
            renderAdmobInstallAd(adItem);
            SmartLockerPresenter.recordShowTime();
        } else if (adItem.isAdmobContentAd()) {
            renderAdmobContentAd(adItem);
            SmartLockerPresenter.recordShowTime();
        } else if (adItem.isNativeAd()) {
            renderNativeAd(adItem);
            SmartLockerPresenter.recordShowTime();
        } else if (adItem.isMoPubBanner()) {
            renderMoPubBannerAd(adItem);
            SmartLockerPresenter.recordShowTime();
        } else if (adItem.isMoPubNative()) {
            renderMoPubNativeAd(adItem);
            SmartLockerPresenter.recordShowTime();
        }
    }

    private void renderMoPubBannerAd(final AdData ad) {
        MoPubView moPubView = ad.getMoPubView();
        // Of the banner callbacks, only the click one acts: it destroys the presenter, uploads the
        // click for the stored ad, reports entrance "6" and finishes the activity.
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {

            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {

            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                Logger.log("SmartLockerFragment:onBannerClicked", "[moPubView]:");
                if (stopController != null) {
                    stopController.destroy();
                }

                AdUtils.uploadClick(TheApplication.getAppContext(), adItem);
                reportAdClick("6");

                finishActivity();
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }
        });

        // Sets the 250 dp height on the container's existing layout params object without calling
        // setLayoutParams, then replaces the container's content with the banner view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DimenUtil.dpToPx(250.0F);
        adContainer.removeAllViews();
        adContainer.addView(moPubView);

        // The show is uploaded and reported as soon as the view is added, not when the banner's
        // load callback fires.
        AdUtils.uploadShow(TheApplication.getAppContext(), ad);
        reportAdShow("6");
    }

    /**
     * Uses the shared native layout with both the ad-choice badge and the flat marker hidden.
     */
    private void renderNativeAd(AdData ad) {
        View adView = View.inflate(getActivity(), R.layout.layout_permission_alarm_ad, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DimenUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(layoutParams);

        ImageView adChoiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
        if (adChoiceView != null) {
            adChoiceView.setVisibility(View.GONE);
        }
        adView.findViewById(R.id.iv_ad_flat).setVisibility(View.GONE);
        nativeAdContainer = (FrameLayout) adView.findViewById(R.id.ad_container);
        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        adHeadImage = (ImageView) adView.findViewById(R.id.ad_head);
        adInfoTitleText = (TextView) adView.findViewById(R.id.ad_info_title);
        adInfoDetailText = (TextView) adView.findViewById(R.id.ad_info_detail);
        adActionText = (TextView) adView.findViewById(R.id.ad_action);

        // Old content is removed before the new ad view is added, so the container holds only one
        // child.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        final Context appContext = TheApplication.getAppContext();
        AdUtils.bindTitle(ad, adInfoTitleText);
        AdUtils.bindBody(ad, adInfoDetailText);
        AdUtils.bindCallToAction(ad, adActionText);
        AdUtils.loadCoverImage(appContext, ad, adHeadImage);
        AdUtils.loadIcon(appContext, ad, adIcon);
        // Text and images are bound first, then registerViewForInteraction hooks the wrapper,
        // cover, title, body and action views for click handling, and the show is uploaded last.
        AdUtils.onAdViewBound(ad);
        AdUtils.registerViewForInteraction(appContext, ad, ad.getAdObject(), nativeAdContainer, adHeadImage, adInfoTitleText, adInfoDetailText, adActionText);
        AdUtils.uploadShow(appContext, ad);
        reportAdShow("6");
    }

    /**
     * The inflated layout root must be a NativeContentAdView, because it is cast to one below.
     */
    private void renderAdmobContentAd(AdData ad) {
        View adView = View.inflate(getActivity(), R.layout.layout_permission_alarm_ad_admob_content, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DimenUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(layoutParams);

        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        adHeadImage = (ImageView) adView.findViewById(R.id.ad_head);
        adInfoTitleText = (TextView) adView.findViewById(R.id.ad_info_title);
        adInfoDetailText = (TextView) adView.findViewById(R.id.ad_info_detail);
        adActionText = (TextView) adView.findViewById(R.id.ad_action);

        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Clears the slide view's clickable list and then adds the locker controls and this ad's
        // views, so views from an earlier ad are not kept; only the two Google Mobile Ads
        // renderers do this.
        slideView.setClickMode(SlideToUnlockView.ClickMode.takeAll);
        slideView.clearClickableViews();
        slideView.setClickableView(titleIcon, chargeDataArea, stopLockerText, stopAppDesArea, adInfoTitleText, adInfoDetailText, adActionText, adIcon);

        Context appContext = TheApplication.getAppContext();
        ((NativeContentAdView) adView).setHeadlineView(adInfoTitleText);
        ((NativeContentAdView) adView).setImageView(adHeadImage);
        ((NativeContentAdView) adView).setLogoView(adIcon);
        ((NativeContentAdView) adView).setBodyView(adInfoDetailText);
        ((NativeContentAdView) adView).setCallToActionView(adActionText);
        ((NativeContentAdView) adView).setNativeAd(ad.getNativeContentAd());

        AdUtils.bindTitle(ad, adInfoTitleText);
        AdUtils.bindBody(ad, adInfoDetailText);
        AdUtils.loadIcon(appContext, ad, adIcon);
        AdUtils.bindCallToAction(ad, adActionText);
        AdUtils.loadCoverImage(appContext, ad, adHeadImage);
        AdUtils.onAdViewBound(ad);
        AdUtils.uploadShow(appContext, ad);
        reportAdShow("6");
    }

    /**
     * Mirrors the content-ad renderer but casts the root to NativeAppInstallAdView, registers the
     * icon as an icon view rather than a logo, and hands over the app-install ad object.
     */
    private void renderAdmobInstallAd(AdData ad) {
        View adView = View.inflate(getActivity(), R.layout.layout_permission_alarm_ad_admob_app_install, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DimenUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(layoutParams);

        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        adHeadImage = (ImageView) adView.findViewById(R.id.ad_head);
        adInfoTitleText = (TextView) adView.findViewById(R.id.ad_info_title);
        adInfoDetailText = (TextView) adView.findViewById(R.id.ad_info_detail);
        adActionText = (TextView) adView.findViewById(R.id.ad_action);

        adContainer.removeAllViews();
        adContainer.addView(adView);

        slideView.setClickMode(SlideToUnlockView.ClickMode.takeAll);
        slideView.clearClickableViews();
        slideView.setClickableView(titleIcon, chargeDataArea, stopLockerText, stopAppDesArea, adInfoTitleText, adInfoDetailText, adActionText, adIcon);

        ((NativeAppInstallAdView) adView).setHeadlineView(adInfoTitleText);
        ((NativeAppInstallAdView) adView).setImageView(adHeadImage);
        ((NativeAppInstallAdView) adView).setBodyView(adInfoDetailText);
        ((NativeAppInstallAdView) adView).setIconView(adIcon);
        ((NativeAppInstallAdView) adView).setCallToActionView(adActionText);
        ((NativeAppInstallAdView) adView).setNativeAd(ad.getNativeAppInstallAd());

        Context appContext = TheApplication.getAppContext();
        AdUtils.bindTitle(ad, adInfoTitleText);
        AdUtils.bindBody(ad, adInfoDetailText);
        AdUtils.loadIcon(appContext, ad, adIcon);
        AdUtils.bindCallToAction(ad, adActionText);
        AdUtils.loadCoverImage(appContext, ad, adHeadImage);
        AdUtils.onAdViewBound(ad);
        AdUtils.uploadShow(appContext, ad);
        reportAdShow("6");
    }

    /**
     * Uses the same layout as the generic native renderer, but shows the flat marker and an
     * ad-choice badge that opens the provider's ad-choices page in a browser.
     */
    private void renderFacebookAd(AdData ad) {
        View adView = View.inflate(getActivity(), R.layout.layout_permission_alarm_ad, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DimenUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(layoutParams);

        ImageView adChoiceView = (ImageView) adView.findViewById(R.id.iv_ad_choice);
        if (adChoiceView != null) {
            adChoiceView.setVisibility(View.VISIBLE);
            adChoiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String linkUrl = "https://m.facebook.com/ads/ad_choices";
                    AppInstallTime.openUrl(getActivity(), linkUrl);
                }
            });
        }
        adView.findViewById(R.id.iv_ad_flat).setVisibility(View.VISIBLE);
        nativeAdContainer = (FrameLayout) adView.findViewById(R.id.ad_container);
        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
        adHeadImage = (ImageView) adView.findViewById(R.id.ad_head);
        adInfoTitleText = (TextView) adView.findViewById(R.id.ad_info_title);
        adInfoDetailText = (TextView) adView.findViewById(R.id.ad_info_detail);
        adActionText = (TextView) adView.findViewById(R.id.ad_action);

        adContainer.removeAllViews();
        adContainer.addView(adView);
        final Context appContext = TheApplication.getAppContext();
        AdUtils.bindTitle(ad, adInfoTitleText);
        AdUtils.bindBody(ad, adInfoDetailText);
        AdUtils.loadIcon(appContext, ad, adIcon);
        AdUtils.bindCallToAction(ad, adActionText);
        AdUtils.loadCoverImage(appContext, ad, adHeadImage);
        AdUtils.onAdViewBound(ad);
        // Registers the same views for interaction as the generic native renderer, so clicks are
        // handled the same way.
        AdUtils.registerViewForInteraction(appContext, ad, ad.getAdObject(), nativeAdContainer, adHeadImage, adInfoTitleText, adInfoDetailText, adActionText);
        AdUtils.uploadShow(appContext, ad);
        reportAdShow("6");
    }

    private void renderMoPubNativeAd(AdData ad) {
        // The inflated view is not kept; the displayed view comes from the MoPub NativeAd, which
        // creates and fills it with its own renderer.
        View.inflate(getActivity(), R.layout.layout_permission_alarm_ad, null);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = DimenUtil.dpToPx(250.0F);
        adContainer.setLayoutParams(layoutParams);

        // Reads the stored adItem field, not the ad parameter; the two are the same object when
        // called from renderAdByType.
        NativeAd nativeAd = adItem.getMoPubNativeAd();
        View adView = nativeAd.createAdView(TheApplication.getInstance(), null);
        nativeAd.renderAdView(adView);
        adView.findViewById(R.id.ad_mopub_tip_layout).setVisibility(View.VISIBLE);

        nativeAdContainer = (FrameLayout) adView.findViewById(R.id.ad_container);
        adHeadImage = (ImageView) adView.findViewById(R.id.iv_ad_cover);
        adIcon = (ImageView) adView.findViewById(R.id.iv_ad_icon);
        adInfoTitleText = (TextView) adView.findViewById(R.id.tv_ad_title);
        adInfoDetailText = (TextView) adView.findViewById(R.id.tv_ad_desc);
        adActionText = (TextView) adView.findViewById(R.id.btn_ad_download);

        // The close button, the flat marker and the ad-choice badge are looked up and hidden
        // without null checks, so the MoPub layout must contain all three ids.
        ImageView closeImage = (ImageView) adView.findViewById(R.id.iv_wifi_state_ad_close);
        closeImage.setVisibility(View.GONE);

        ImageView adFlat = (ImageView) adView.findViewById(R.id.iv_ad_flat);
        adFlat.setVisibility(View.GONE);
        ImageView adChoice = (ImageView) adView.findViewById(R.id.iv_ad_choice);
        adChoice.setVisibility(View.GONE);

        // prepare is called on the rendered view before it is attached to the container, so MoPub
        // can track impressions and clicks on it.
        nativeAd.prepare(adView);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdUtils.uploadShow(TheApplication.getInstance(), ad);
        reportAdShow("6");
    }

    /**
     * Each tap first passes the fast-click filter, then branches on view id. Several branches end
     * by finishing the activity, either directly or through startActivityAndFinish.
     */
    @Override
    public void onClick(View view) {
        if (clickFilter != null && clickFilter.isFastClick(view.getId())) {
            return;
        }
        Intent intent;
        switch (view.getId()) {
            case R.id.activity_full_screen_locker:
                // A tap on the background only closes the stop-locker popup when it is open, and
                // reports the hide.
                if (stopLockerText.getVisibility() == View.VISIBLE) {
                    reportHideStopWindow();
                    stopLockerText.setVisibility(View.GONE);
                    stopWindowShown = false;
                }
                break;
            case R.id.iv_title:
                // The title icon toggles the popup; stopWindowShown is flipped after the
                // visibility change so the next tap takes the other branch.
                if (stopWindowShown) {
                    stopLockerText.setVisibility(View.GONE);
                    reportHideStopWindow();
                } else {
                    stopLockerText.setVisibility(View.VISIBLE);
                    reportShowStopWindow();
                }
                stopWindowShown = !stopWindowShown;
                break;
            case R.id.tv_stop_locker:
                stopLockerText.setVisibility(View.GONE);
                // Turning the locker off through the presenter and the close statistic both depend
                // on the presenter existing, but the activity finishes either way.
                if (stopController != null) {
                    reportCloseStopWindow();
                    stopController.setLockerOpen(false);
                }
                getActivity().finish();
                break;
            case R.id.ll_stop_app_des:
                reportClickDailyReport2();
                break;
            case R.id.ll_charge_my_data:
                reportClickDataManager();
                // Opens the main screen with the data-manager action and the clear-top and
                // clear-task flags, then finishes the locker.
                intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction("action_locker_data_manager");
                startActivityAndFinish(intent);
                break;
            case R.id.tv_open_firewall:
                reportClickDataProtect();
                // Same flow as the data-manager branch, but with the firewall action; it is done
                // inline instead of through startActivityAndFinish.
                intent = new Intent(getActivity(), MainActivity.class);
                intent.setAction("action_locker_firewall");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    /**
     * Only lockState 3 (data used today on screen) opens the main screen with the many-days
     * action; in every other state the tap is ignored.
     */
    private void reportClickDailyReport2() {
        Intent intent;
        switch (lockState) {
            case 3:
                reportClickDailyReport();
                intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setAction("action_locker_many_days");
                startActivityAndFinish(intent);
                break;
        }
    }

    /**
     * Starts the target before finishing the locker activity, so the locker's finish does not
     * cancel the launch.
     */
    public void startActivityAndFinish(Intent intent) {
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        // The home watcher is unregistered before super.onDestroyView, while getActivity() is
        // still used for its application context.
        if (homeWatcher != null && homeWatcher.isRegistered()) {
            homeWatcher.unregister(getActivity().getApplicationContext());
            homeWatcher = null;
        }

        super.onDestroyView();
        // The slide position is reset so the next locker view starts with the slider at its
        // starting position.
        if (slideView != null) {
            slideView.reset();
        }
        // When the firewall is on, the first-show flag is cleared here as well as in onShow.
        if (stopController != null && stopController.isFirewallOn()) {
            stopController.setFirstShow(false);
        }
        reportHideSmartLocker();

        // Checked first so the bus is never asked to unregister a listener it does not hold.
        if (EventBus.getDefault().isRegistered(adClickListener)) {
            EventBus.getDefault().unregister(adClickListener);
        }

        // Each clock is released separately and null-checked, since onDestroyView can run before
        // bindViews assigned them.
        if (dateClock != null) {
            dateClock.release();
        }

        if (timeClock != null) {
            timeClock.release();
        }

        if (weekClock != null) {
            weekClock.release();
        }

        unregisterBatteryReceiver();
        // destroy runs before detach, so the presenter can still reach this listener while
        // shutting down.
        if (stopController != null) {
            stopController.destroy();
            stopController.detach();
        }
        if (shimmerAnimator != null) {
            shimmerAnimator.cancel();
        }
    }

    /**
     * 设置滑动块位置
     */
    public void setSlideCursor(int position) {
        if (slideView != null) {
            slideView.setCur(position);
        }
    }

    /**
     * Each report method creates a StatisticsBean, sets a fixed operation id, optionally sets an
     * entrance, sends it through StatisticsReporter and logs the event.
     */
    public void reportShowStopWindow() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_int_switch";
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsShowStopWindow", "[]:展示锁屏开关窗口");
    }

    public void reportHideStopWindow() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_int_switch_hid";
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsHideStopWindow", "[]:隐藏锁屏开关窗口");
    }

    public void reportCloseStopWindow() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_int_close";
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsCloseStopWindow", "[]:锁屏开关窗口点击关闭");
    }

    /**
     * The entrance is the caller's code: 1 for the traffic summary, 2 for the firewall count, 3
     * for data used today, 4 for the warning card and 5 when there is no data.
     */
    public void reportShowSmartLocker(int type) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_int_lock";
        bean.entrance = String.valueOf(type);
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsShowSmartLocker", "[entrance]:" + type + "锁屏出现");
    }

    public void reportHideSmartLocker() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_int_lock_off";
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsHideSmartLocker", "[]:锁屏消失");
    }

    public void reportSlideToUnlock() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_int_unlock";
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsSlideToUnlock", "[]:滑动解锁");
    }

    public void reportClickDataManager() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_int_manage";
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsClickDataManager", "[]:点击流量管理");
    }

    public void reportClickDailyReport() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_int_use";
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsClickDailyReport", "[]:点击每日详情");
    }

    public void reportClickDataProtect() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_int_protect";
        StatisticsReporter.report(bean);
        Logger.log("SmartLockerFragment:statisticsClickDataProtect", "[]:warning界面点击流量保护");
    }

    /**
     * Ad statistics carry the entrance as a string; every caller in this class passes "6".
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
