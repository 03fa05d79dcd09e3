/*
 * Shows a full-screen translucent overlay with the day's flow figures, a stop-feature panel and a
 * native ad slot, and logs a statistics event for each user action. show() inflates the layout,
 * wires the click handlers, registers two EventBus subscribers and may request the ad for module
 * 108, then adds the view to the WindowManager. dismiss() removes the view and unregisters the
 * subscribers, so show() can run again later. The ReportSink text setters only take effect after
 * show() has built the views. When the load event for module 108 arrives, the first ad item
 * becomes dayReport, inflateAd picks a layout by ad type, and bindAdData fills that layout.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.dayreport.view.FlowTodayActivity;
import com.jb.networkspeed.manager.PreferenceManager;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 今日报告浮窗
 */
public class DayReportFloatView implements SpeedContracts.ReportSink {

    private ImageView closeView;
    private Button moreDetailButton;
    private TextView remainedFlowText;
    private View remainedLayout;
    private TextView appText;
    private TextView dayFlowText;
    private ImageView settingView;
    private TextView dateText;
    private FrameLayout adContainer;
    private View floatView;
    /**
     * True from a successful addView until dismiss, so show() refuses to add the overlay a second
     * time while it is up.
     */
    private boolean showing = false;

    private TextView stopButton;

    /**
     * Set only by the ad-load subscriber. While it is null, inflateAd and bindAdData do nothing
     * and ad click events are ignored.
     */
    private AdData dayReport;

    /**
     * One module id serves both to request the ad and to pick matching AdLoadEvents out of the bus
     * traffic.
     */
    private final int requestId = 108;
    /**
     * One instance is shared by every listener, and each listener passes its own view id to it.
     */
    private ClickGuard clickDebouncer;

    public DayReportFloatView() {
        clickDebouncer = new ClickGuard();
    }

    @Override
    public boolean show() {
        if (this.showing) {
            return false;
        }
        WindowManager wm = (WindowManager) TheApplication.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // The window fills the screen, is translucent, and is not focusable, so key input keeps
        // going to the window behind it.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // Before KitKat the float window is added as a system alert
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            p.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        p.alpha = 1f;
        p.gravity = Gravity.CENTER;

        // initViews registers the subscribers and may request the ad before addView runs, so the
        // failure path below has to unregister them again.
        initViews();
        try {
            // If addView throws, the message is logged, the subscribers are removed and showing
            // stays false, so a later show() can retry.
            wm.addView(floatView, p);
        } catch (Exception e) {
            Logger.d("DayReportFloatView", e.getMessage());
            unregisterEvents();

            showing = false;
            return false;
        }
        // The show statistic is logged only after the window was actually added.
        reportShow();
        this.showing = true;
        return true;
    }

    private void initViews() {
        // The layout is inflated with no parent on every show(), so each showing builds a fresh
        // view tree and rebinds every field below.
        floatView = LayoutInflater.from(TheApplication.getAppContext()).inflate(R.layout.view_day_report,
                null);

        closeView = (ImageView) floatView.findViewById(R.id.view_day_report_close);
        moreDetailButton = (Button) floatView.findViewById(R.id.view_day_report_more_dital);
        remainedFlowText = (TextView) floatView.findViewById(R.id.view_day_report_remained_flow);
        remainedLayout = floatView.findViewById(R.id.view_day_report_remained_layout);
        appText = (TextView) floatView.findViewById(R.id.view_day_report_app);
        dayFlowText = (TextView) floatView.findViewById(R.id.view_day_report_day_flow);
        settingView = (ImageView) floatView.findViewById(R.id.view_day_report_setting);
        dateText = (TextView) floatView.findViewById(R.id.view_day_report_date);
        adContainer = (FrameLayout) floatView.findViewById(R.id.view_day_report_ad);

        stopButton = (TextView) floatView.findViewById(R.id.dialog_stop_stop);

        bindClickListeners();

        // This runs on every show(). The isRegistered checks in registerEvents stop a repeat call
        // from registering twice.
        registerEvents();
    }

    private void bindClickListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener returns early on a fast repeat tap of the same view id, so a
                // double tap cannot dismiss twice or start the activity twice.
                if (clickDebouncer.isFastClick(v.getId())) {
                    return;
                }
                reportCloseClick();
                dismiss();
            }
        });

        moreDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickDebouncer.isFastClick(v.getId())) {
                    return;
                }
                // The activity is started from the application context, which has no task of its
                // own, so FLAG_ACTIVITY_NEW_TASK is needed.
                Intent intent = new Intent(TheApplication.getAppContext(), FlowTodayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TheApplication.getAppContext().startActivity(intent);

                reportMoreClick();
                dismiss();
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickDebouncer.isFastClick(v.getId())) {
                    return;
                }
                // The settings icon only shows or hides the stop button. toggleStopDialog logs the
                // matching panel statistic.
                toggleStopDialog();
                reportStopEntryClick();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickDebouncer.isFastClick(v.getId())) {
                    return;
                }
                // The order is: flip the feature switch, store the preference flag, log the stop,
                // hide the panel (logging its hide event), then close the overlay.
                DayReportManager.getInstance().toggleEnabled();
                PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean("key_day_report_switcher_buy_user_show", true);
                reportStopClick();
                stopButton.setVisibility(View.GONE);
                hideStopDialog();
                dismiss();
            }
        });

        // A tap on any part of the overlay that no child consumes closes an open stop panel and
        // logs the hide event. If the panel is already hidden, it does nothing.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopButton.getVisibility() == View.VISIBLE) {
                    stopButton.setVisibility(View.GONE);
                    hideStopDialog();
                }
            }
        });
    }

    /**
     * The stop button's visibility is the only state the panel has. Showing logs before the button
     * appears, and hiding logs after it disappears.
     */
    private void toggleStopDialog() {
        if (stopButton.getVisibility() == View.VISIBLE) {
            stopButton.setVisibility(View.GONE);
            hideStopDialog();
        } else {
            showStopDialog();
            stopButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each ReportSink setter null-checks its view because the views exist only after initViews.
     * Calls made before show() are dropped.
     */
    @Override
    public void onAppChanged(String name) {
        if (dayFlowText != null) {
            dayFlowText.setText(name);
        }
    }

    @Override
    public void onAppRemoved(String name) {
        if (appText != null) {
            appText.setText(name);
        }
    }

    /**
     * Showing the remaining-flow row always goes with setting its text. hideRemainedFlow is the
     * case where there is no value to show.
     */
    @Override
    public void onAppUpdated(String name) {
        if (remainedLayout != null) {
            remainedLayout.setVisibility(View.VISIBLE);
        }
        if (remainedFlowText != null) {
            remainedFlowText.setText(name);
        }
    }

    @Override
    public void hideRemainedFlow() {
        if (remainedLayout != null) {
            remainedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAppStarted(String time) {
        if (dateText != null) {
            dateText.setText(time);
        }
    }

    /**
     * It acts only while floatView is attached, so a second call from another close path does
     * nothing. Removal, the quit statistic, unregistering and clearing showing happen together.
     */
    private void dismiss() {
        if (floatView.getParent() != null) {
            WindowManager mWindowManager = (WindowManager) TheApplication.getAppContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.removeView(floatView);
            reportFloatRemoved();

            unregisterEvents();

            showing = false;
        }
    }

    private void registerEvents() {
        EventBus eventBus = TheApplication.getEventBus();
        // Both subscribers go on the application bus, and only if they are not already registered.
        if (!eventBus.isRegistered(dayReportSubscriber)) {
            eventBus.register(dayReportSubscriber);
        }
        if (!eventBus.isRegistered(adSubscriber)) {
            eventBus.register(adSubscriber);
        }
        // The ad is requested only when AdManager allows module 108. Otherwise the slot is filled
        // only if a load event for 108 still arrives.
        if (AdManager.getInstance().canRequest(requestId)) {
            AdManager.getInstance().requestAd(requestId);
        }
    }

    /**
     * These point into whichever ad layout inflateAd built last. bindAdData reads them, so
     * inflateAd must run first, as the load subscriber does.
     */
    private View adBodyView;
    private ImageView adHeadView;
    private ImageView adIconView;
    private TextView adTitleView;
    private TextView adDetailView;
    private TextView adActionView;

    /**
     * Fills the texts and images through AdUtils, prepares the ad and binds the views. It then
     * uploads the impression and logs the show statistic with entrance 5.
     */
    private void bindAdData() {
        if (dayReport != null) {
            Context ctx = TheApplication.getAppContext();
            AdUtils.setTitle(dayReport, adTitleView);
            AdUtils.setDetail(dayReport, adDetailView);
            AdUtils.setAction(dayReport, adActionView);
            AdUtils.loadIcon(ctx, dayReport, adIconView);
            AdUtils.loadCover(ctx, dayReport, adHeadView);

            AdUtils.prepareAd(dayReport);

            AdUtils.bindViews(ctx, dayReport, dayReport.getAdSource(), adBodyView, adHeadView, adIconView, adDetailView, adTitleView, adActionView);

            AdUtils.uploadShow(TheApplication.getAppContext(), dayReport);

            reportAdShow("5");
        }
    }

    /**
     * Picks a layout by ad type, checked in this order: AdMob app install, AdMob content,
     * isFacebookAd, no-choice, MoPub native, MoPub banner, then a generic fallback. The container
     * is cleared first so it holds one ad view at a time.
     */
    private void inflateAd() {
        if (dayReport != null) {
            ImageView closeBtn = null;
            LayoutInflater inflater = LayoutInflater.from(TheApplication.getAppContext());
            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
            if (dayReport.isAdMobAppInstall()) {
                // The view is inflated without being attached, so the native-ad view can be set up
                // fully before addView.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.layout_permission_alarm_ad_admob_app_install, adContainer, false);
                adBodyView = adView.findViewById(R.id.ad_container);
                adHeadView = (ImageView) adView.findViewById(R.id.ad_head);
                adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) adView.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) adView.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeBtn = (ImageView) ViewFinder.find(adView, R.id.iv_wifi_state_ad_close);

                // The AdMob native view gets each asset view registered and the ad attached before
                // it joins the container.
                adView.setHeadlineView(adTitleView);
                adView.setImageView(adHeadView);
                adView.setBodyView(adDetailView);
                adView.setCallToActionView(adActionView);
                adView.setIconView(adIconView);
                adView.setNativeAd(dayReport.getAdMobAppInstallAd());
                adContainer.addView(adView);
                adHeadView.setEnabled(false);
            } else if (dayReport.isAdMobContent()) {
                NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.layout_permission_alarm_ad_admob_content, adContainer, false);
                adBodyView = adView.findViewById(R.id.ad_container);
                adHeadView = (ImageView) adView.findViewById(R.id.ad_head);
                adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) adView.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) adView.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeBtn = (ImageView) ViewFinder.find(adView, R.id.iv_wifi_state_ad_close);

                adView.setHeadlineView(adTitleView);
                adView.setImageView(adHeadView);
                adView.setBodyView(adDetailView);
                adView.setCallToActionView(adActionView);
                // Content ads register the icon image as the logo view, not as an icon view.
                adView.setLogoView(adIconView);
                adView.setNativeAd(dayReport.getAdMobContentAd());
                adContainer.addView(adView);
                adHeadView.setEnabled(false);
            }  else if (dayReport.isFacebookAd()) {
                FrameLayout view = (FrameLayout) inflater.inflate(R.layout
                        .layout_permission_alarm_ad, adContainer, false);

                // Tapping the ad-choices icon opens the ad-choices page through
                // AppInstallTime.openUrl.
                ImageView choiceView = (ImageView) view.findViewById(R.id.iv_ad_choice);
                if (choiceView != null) {
                    choiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppInstallTime.openUrl(TheApplication.getAppContext(), "https://m.facebook.com/ads/ad_choices");
                        }
                    });
                }

                adBodyView = view.findViewById(R.id.ad_container);
                adHeadView = (ImageView) view.findViewById(R.id.ad_head);
                adIconView = (ImageView) view.findViewById(R.id.ad_icon);
                adTitleView = (TextView) view.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) view.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) view.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeBtn = (ImageView) ViewFinder.find(view, R.id.iv_wifi_state_ad_close);
                // This variant hides its close button. The listener attached further down is still
                // set but cannot be reached.
                closeBtn.setVisibility(View.GONE);
                adContainer.addView(view);
            }  else if (dayReport.isNoChoiceAd()) {
                FrameLayout view = (FrameLayout) inflater.inflate(R.layout
                        .layout_permission_alarm_ad, adContainer, false);

                ImageView choiceView = (ImageView) view.findViewById(R.id.iv_ad_choice);
                if (choiceView != null) {
                    choiceView.setVisibility(View.GONE);
                }
                // No-choice ads hide both the choice icon and the flat marker.
                view.findViewById(R.id.iv_ad_flat).setVisibility(View.GONE);

                adBodyView = view.findViewById(R.id.ad_container);
                adHeadView = (ImageView) view.findViewById(R.id.ad_head);
                adIconView = (ImageView) view.findViewById(R.id.ad_icon);
                adTitleView = (TextView) view.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) view.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) view.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeBtn = (ImageView) ViewFinder.find(view, R.id.iv_wifi_state_ad_close);
                adContainer.addView(view);
            } else if (dayReport.isMoPubNative()) {
                    NativeAd nativeAd = dayReport.getMoPubNativeAd();
                    // MoPub native ads build and render their own view. This code then shows the
                    // tip layout, hides the close, flat and choice icons, and calls prepare on the
                    // view before adding it.
                    View adView1 = nativeAd.createAdView(TheApplication.getInstance(), null);
                    nativeAd.renderAdView(adView1);
                    adView1.findViewById(R.id.ad_mopub_tip_layout).setVisibility(View.VISIBLE);
                    adBodyView = adView1.findViewById(R.id.ad_container);
                    adHeadView = (ImageView) adView1.findViewById(R.id.iv_ad_cover);
                    adIconView = (ImageView) adView1.findViewById(R.id.iv_ad_icon);
                    adTitleView = (TextView) adView1.findViewById(R.id.tv_ad_title);
                    adDetailView = (TextView) adView1.findViewById(R.id.tv_ad_desc);
                    adActionView = (TextView) adView1.findViewById(R.id.btn_ad_download);
                    closeBtn = (ImageView) ViewFinder.find(adView1, R.id.iv_wifi_state_ad_close);
                    closeBtn.setVisibility(View.GONE);
                    ((ImageView) adView1.findViewById(R.id.iv_ad_flat)).setVisibility(View.GONE);
                    ((ImageView) adView1.findViewById(R.id.iv_ad_choice)).setVisibility(View.GONE);
                    nativeAd.prepare(adView1);
                    adContainer.addView(adView1);
            } else if (dayReport.isMoPubBanner()) {
                // Banner ads are added as they are. No asset fields or close button are set here,
                // so closeBtn stays null.
                MoPubView adView = dayReport.getMoPubView();
                adContainer.addView(adView);
            }else {
                FrameLayout view = (FrameLayout) inflater.inflate(R.layout.layout_permission_alarm_ad, adContainer, false);

                ImageView choiceView = (ImageView) view.findViewById(R.id.iv_ad_choice);
                if (choiceView != null) {
                    choiceView.setVisibility(View.GONE);
                }
                adBodyView = view.findViewById(R.id.ad_container);
                adHeadView = (ImageView) view.findViewById(R.id.ad_head);
                adIconView = (ImageView) view.findViewById(R.id.ad_icon);
                adTitleView = (TextView) view.findViewById(R.id.ad_info_title);
                adDetailView = (TextView) view.findViewById(R.id.ad_info_detail);
                adActionView = (TextView) view.findViewById(R.id.ad_action);
                adActionView.setText(TheApplication.getAppContext().getResources().getString(R.string.ad_install_now));
                closeBtn = (ImageView) ViewFinder.find(view, R.id.iv_wifi_state_ad_close);
                adContainer.addView(view);
            }

            // Copied into a final local so the listener can use it. A null here, as in the banner
            // case, means no close listener is attached.
            final ImageView closeBtnRef = closeBtn;
            if (closeBtnRef != null) {
                closeBtnRef.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Both isRegistered checks make this do nothing when the subscribers are already gone, so the
     * failure path in show() and dismiss() can both call it.
     */
    public void unregisterEvents() {
        EventBus eventBus = TheApplication.getEventBus();
        if (eventBus.isRegistered(dayReportSubscriber)) {
            eventBus.unregister(dayReportSubscriber);
        }
        if (eventBus.isRegistered(adSubscriber)) {
            eventBus.unregister(adSubscriber);
        }
    }

    /**
     * 展示
     */
    public void reportShow() {
        // Each report method builds a fresh StatisticsBean, and these report methods differ only
        // in operateId and log text.
        StatisticsBean sb = StatisticsBean.create();
        sb.operateId = "f000_report";
        StatisticsReporter.report(sb);
        Logger.d("DayReportFloatView", "今日报告浮窗展示");
    }

    /**
     * 点击功能停用入口
     */
    public void reportStopEntryClick() {
        StatisticsBean sb = StatisticsBean.create();
        sb.operateId = "c000_report_stop_enter";
        StatisticsReporter.report(sb);
        Logger.d("DayReportFloatView", "点击功能停用入口");
    }

    /**
     * 点击停用弹窗内停用
     */
    public void reportStopClick() {
        StatisticsBean sb = StatisticsBean.create();
        sb.operateId = "c000_report_stop";
        StatisticsReporter.report(sb);
        Logger.d("DayReportFloatView", "点击停用弹窗内停用");
    }

    /**
     * 停用弹窗展示
     */
    public void showStopDialog() {
        StatisticsBean sb = StatisticsBean.create();
        sb.operateId = "f000_report_win";
        StatisticsReporter.report(sb);
        Logger.d("DayReportFloatView", "停用弹窗展示");
    }

    /**
     * 停用弹窗隐藏
     */
    public void hideStopDialog() {
        StatisticsBean sb = StatisticsBean.create();
        sb.operateId = "t000_report_win_quit";
        StatisticsReporter.report(sb);
        Logger.d("DayReportFloatView", "停用弹窗消失");
    }

    /**
     * 点击更多详情
     */
    public void reportMoreClick() {
        StatisticsBean sb = StatisticsBean.create();
        sb.operateId = "c000_report_more";
        StatisticsReporter.report(sb);
        Logger.d("DayReportFloatView", "点击 \"更多详情\"");
    }

    /**
     * 点击关闭
     */
    public void reportCloseClick() {
        StatisticsBean sb = StatisticsBean.create();
        sb.operateId = "c000_report_close";
        StatisticsReporter.report(sb);
        Logger.d("DayReportFloatView", "点击 \"关闭弹窗\"");
    }

    /**
     * 浮窗不显示
     */
    public void reportFloatRemoved() {
        StatisticsBean sb = StatisticsBean.create();
        sb.operateId = "t000_report_quit";
        StatisticsReporter.report(sb);
        Logger.d("DayReportFloatView", "弹窗消失");
    }

    /**
     * 展示广告
     */
    private void reportAdShow(String type) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_show";
        // entrance carries a slot code; this class always passes "5".
        bean.entrance = type;
        StatisticsReporter.report(bean);
    }

    /**
     * 点击广告
     */
    private void reportAdClick(String type) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_ad_click";
        bean.entrance = type;
        StatisticsReporter.report(bean);
    }

    /**
     * Handles only clicks on the ad now held, matched by ad id. It closes the overlay first, then
     * uploads the click and logs the statistic with entrance 5.
     */
    private final EventCallback<AdClickEvent> dayReportSubscriber = new EventCallback<AdClickEvent>() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdClickEvent event) {
            if (dayReport != null && dayReport.getAdId() == event.getAdId()) {
                dismiss();
                AdUtils.uploadClick(TheApplication.getAppContext(), dayReport);
                reportAdClick("5");
            }
        }
    };

    /**
     * Handles only load events for module 108. It unregisters itself from the default bus, tells
     * AdManager the request finished, and hands the module info to the cache manager even when no
     * items came back.
     */
    private final EventCallback<AdLoadEvent> adSubscriber = new EventCallback<AdLoadEvent>() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(AdLoadEvent event) {
            int moduleId = event.getModuleId();
            if (moduleId == requestId) {
                EventBus eventBus = EventBus.getDefault();
                if (eventBus.isRegistered(adSubscriber)) {
                    eventBus.unregister(adSubscriber);
                }
                ArrayList<AdItem> adItems = event.getAdItems();
                AdModuleInfoBean adModuleInfoBean = event.getModuleInfo();
                AdManager.getInstance().onRequestFinished(moduleId);
                if (adItems != null && adItems.size() > 0) {
                    // Only the first item is used. A null or empty list leaves dayReport and the
                    // ad slot unchanged.
                    dayReport = AdDataFactory.create(adItems.get(0), adModuleInfoBean);
                    inflateAd();
                    // inflateAd must come before bindAdData, because bindAdData writes into the
                    // view fields that inflateAd just set.
                    bindAdData();
                }

                AdCacheManager.getInstance().onAdModuleLoaded(adModuleInfoBean);
            }
        }
    };
}
