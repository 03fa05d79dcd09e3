/*
 * Shows the apps a phone scan found worth optimizing and lets the user start a common or a force
 * boost. The activity is the view of a presenter built in onCreate. initData hands the presenter a
 * PhoneScanner and a ScanCallback. ScanCallback turns scan events into numbered messages for
 * MessageHandler, which runs on the main thread and either writes the cache size into the header
 * or asks the presenter to show the query result. Selection is kept in each
 * OptimizeAppInfo.selected flag and in the system-cache checkbox, which is copied into the
 * presenter. Boosts either go to CommonBoostActivity or through the presenter's force-boost path,
 * which may open accessibility or permission settings.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.networkoptimization.view.CountView;
import com.jb.networkspeed.function.permission.view.PermissionDialog;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.BaseDialog;
import unnamed.GuardedPermissionPage;
import unnamed.GuideDialog;
import unnamed.LogUtils;
import unnamed.NewOptimizeContract;
import unnamed.NewOptimizeModel;
import unnamed.NewOptimizePresenter;
import unnamed.OptimizeAppInfo;
import unnamed.PhoneScanner;
import unnamed.RomUtils;
import unnamed.SharedPermissionPage;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.ToastUtils;
import unnamed.VendorPermissionPage;
import unnamed.ClickFilter;

/**
 * 优化详情页
 */
public class NewOptimizeDetailActivity extends BaseActivity implements View.OnClickListener,
        NewOptimizeContract.IView {
    /**
     * 返回
     */
    private ImageButton backButton;

    /**
     * 白名单
     */
    private ImageButton rightButton;

    /**
     * 结果
     */
    private RelativeLayout resultContainer;

    /**
     * 优化进度
     */
    private CountView rateView;

    /**
     * 优化结果数值
     */
    private TextView valueText;

    /**
     * 加载进度
     */
    private EasyProgress loadingProgress;

    /**
     * 内容滚动区域
     */
    private ScrollView contentScroll;

    /**
     * 系统缓存容器
     */
    private RelativeLayout sysCacheContainer;

    /**
     * 系统缓存勾选
     */
    private ImageView sysCacheSelected;

    /**
     * 应用数量文本
     */
    private TextView appCountText;

    /**
     * 可优化应用
     */
    private LinearLayout appsContainer;

    /**
     * 底部按钮区域
     */
    private LinearLayout bottomButtons;

    /**
     * 普通加速按钮
     */
    private TextView commonSpeedText;

    /**
     * 强力加速按钮
     */
    private TextView forceSpeedText;

    /**
     * Set in onCreate and nulled in onDestroy. ScanCallback reads it, possibly from another
     * thread, so it is volatile: a late callback then sees null and drops its message.
     */
    private volatile Handler hand;

    /**
     * Reports home-key presses. It is registered only between onResume and onPause, and onDestroy
     * unregisters it as well.
     */
    private HomeWatcherReceiver homeWatcher4;

    /**
     * Created in initData and destroyed in onDestroy so that scanning stops with the activity.
     */
    private PhoneScanner scanner;
    /**
     * Stays true until showBoostButtons runs. The back and home paths use it to pick which quit
     * event to report.
     */
    private boolean isFirstPage = true;

    /**
     * Taken from the launching intent. It stays null when the extra is absent, and then
     * reportEvent leaves the bean's entrance untouched.
     */
    private String entrance;
    /**
     * Makes sure the uncheck event is reported at most once for each activity instance, however
     * many rows are unticked.
     */
    private boolean uncheckLogged;

    private NewOptimizeContract.IPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_optimize_detail);
        if (getIntent() != null) {
            entrance = getIntent().getStringExtra("entrance");
        }
        // The entrance extra is reported only with this first event; later events pass their own
        // entrance value or null.
        reportEvent("f000_net_ani", entrance, null);
        homeWatcher4 = new HomeWatcherReceiver();
        homeWatcher4.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                // The entrance argument tells the exit paths apart: "1" for the back icon in
                // onClick, "2" for system back in onBackPressed and "3" for the home key here.
                reportEvent(isFirstPage ? "t000_net_ani_quit" : "t000_scan_quit", "3", null);
            }
        });
        presenter = new NewOptimizePresenter(this, new NewOptimizeModel());
        // Scan callbacks post to hand and drop their results while it is null,
        // so it has to exist before presenter.start() sets anything in motion.
        hand = new MessageHandler(this);
        presenter.start();
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.iv_back);
        rightButton = findViewById(R.id.iv_right);
        resultContainer = findViewById(R.id.rl_result_container);
        rateView = findViewById(R.id.tv_optimize_rate);
        valueText = findViewById(R.id.tv_value);
        loadingProgress = findViewById(R.id.pb_optimize_loading);
        contentScroll = findViewById(R.id.sv_content);
        sysCacheContainer = findViewById(R.id.rl_sys_cache_container);
        sysCacheSelected = findViewById(R.id.iv_sys_cache_selected);
        appCountText = findViewById(R.id.tv_app_count);
        appsContainer = findViewById(R.id.ll_apps_container);
        bottomButtons = findViewById(R.id.ll_bottom_btn);
        commonSpeedText = findViewById(R.id.tv_common_speed);
        forceSpeedText = findViewById(R.id.tv_force_speed);

        // The system-cache checkbox starts ticked. The presenter is told at once, so its flag
        // matches the view before any boost reads it.
        sysCacheSelected.setSelected(true);

        presenter.setClearSysCache(sysCacheSelected.isSelected());
    }

    @Override
    public void initData() {
        if (presenter != null) {
            // The callback holds only a weak reference to this activity, so a scanner that
            // outlives the screen does not keep it alive.
            ScanCallback scanClallback = new ScanCallback(this);
            // The scanner is given the application context rather than the activity.
            scanner = new PhoneScanner(TheApplication.getAppContext());
            presenter.startScan(scanClallback, scanner);
            LogUtils.d("NewOptimizePresenter:showQueryResult", "[]:" + (scanClallback == null ? "传递为空" : "不为空"));
        }

    }

    @Override
    public void initListeners() {
        // All five views share onClick, which tells them apart by view id after filtering fast
        // repeat clicks.
        sysCacheContainer.setOnClickListener(this);
        commonSpeedText.setOnClickListener(this);
        forceSpeedText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Refuses with a toast when no app is selected and the system cache is unticked; otherwise it
     * goes straight to the presenter's force boost. onClick applies the same rule before
     * requestForceBoost.
     */
    @Override
    public void checkForceBoost() {
        ArrayList<OptimizeAppInfo> needKilledApps = (ArrayList<OptimizeAppInfo>) presenter.getSelectedApps();
        if ((needKilledApps == null || needKilledApps.size() == 0) && !presenter.isClearSysCache()) {
            ToastUtils.showToast(TheApplication.getAppContext(), getResources().getString(R.string.no_select_optimize));
            return;
        }

        presenter.startForceBoost();
    }

    /**
     * Reports the click, checks that something is selected, lets the presenter prepare, then sends
     * the cache flag, the boost percent and the selected package names to CommonBoostActivity. For
     * example, two selected apps "a" and "b" give needKilledApps ["a","b"]. With no app selected
     * but the cache ticked, needKilledApps is left out and only the flags and percent go.
     */
    public void startCommonBoost() {
        reportEvent("f000_speed_nor", null, null);
        List<OptimizeAppInfo> killedApps = presenter.getSelectedApps();
        if (presenter != null) {
            if ((killedApps == null || killedApps.size() == 0) && !presenter.isClearSysCache()) {
                ToastUtils.showToast(TheApplication.getAppContext(), getResources().getString(R.string.no_select_optimize));
                return;
            }
            presenter.prepareCommonBoost();
            Intent commonBoostIntent = new Intent(this, CommonBoostActivity.class);
            commonBoostIntent.putExtra("isClearSysCache", presenter.isClearSysCache());
            // Only package names are passed, copied into an ArrayList<String> because that is the
            // list type an Intent extra can carry.
            if (killedApps != null && !killedApps.isEmpty()) {
                int size = killedApps.size();
                ArrayList<String> killedAppPkgNames = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    OptimizeAppInfo rbApps = killedApps.get(i);
                    killedAppPkgNames.add(rbApps.packageName);
                }
                commonBoostIntent.putExtra("needKilledApps", killedAppPkgNames);
            }
            commonBoostIntent.putExtra("isClearSysCache", presenter.isClearSysCache());
            commonBoostIntent.putExtra("boostPercent", presenter.getBoostPercent());
            startActivity(commonBoostIntent);
            // Finishing means going back from the boost screen does not return to this scan page.
            finish();
        }
    }

    @Override
    public void showBoostButtons() {
        // From here on, back and home report the scan-page quit event instead of the
        // animation-page one.
        isFirstPage = false;
        commonSpeedText.setVisibility(View.VISIBLE);
        forceSpeedText.setVisibility(View.VISIBLE);

        // The common button scales about the right edge of its own bounds and the force button
        // about its left edge (see the force button's pivot setup), both at mid height.
        commonSpeedText.setPivotX(commonSpeedText.getWidth());
        commonSpeedText.setPivotY(commonSpeedText.getHeight() / 2);
        commonSpeedText.invalidate();
        commonSpeedText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A press shrinks the button to 90% and up or cancel restores it. Returning false
                // leaves the event unconsumed, so the click listener still fires.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        commonSpeedText.setScaleX(0.9f);
                        commonSpeedText.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        commonSpeedText.setScaleX(1.0f);
                        commonSpeedText.setScaleY(1.0f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        commonSpeedText.setScaleX(1.0f);
                        commonSpeedText.setScaleY(1.0f);
                        break;
                }

                return false;
            }
        });

        // The pivot is at the left edge, mirroring the common button's right-edge pivot.
        forceSpeedText.setPivotX(0 + 0.0f);
        forceSpeedText.setPivotY(forceSpeedText.getHeight() / 2);
        forceSpeedText.invalidate();
        forceSpeedText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        forceSpeedText.setScaleX(0.9f);
                        forceSpeedText.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                        forceSpeedText.setScaleX(1.0f);
                        forceSpeedText.setScaleY(1.0f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        forceSpeedText.setScaleX(1.0f);
                        forceSpeedText.setScaleY(1.0f);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void showScanResult(List<OptimizeAppInfo> data, int optimizeRate, int optimizeValue) {
        if (data != null) {
            appCountText.setText(String.valueOf(data.size()));

            rateView.setNumber(optimizeRate);
            rateView.animateNumber(optimizeRate);
            for (final OptimizeAppInfo info : data) {
                // Stops adding rows once the activity is finishing; the rows already added stay.
                if (isFinishing() || appsContainer == null) {
                    break;
                }
                // Inflating with the container but attachToRoot false gives the row the
                // container's layout params; it is added by hand at the end of the loop.
                View appLayout = LayoutInflater.from(this).inflate(R.layout.item_optimization_result, appsContainer, false);
                ImageView appIcon = appLayout.findViewById(R.id.iv_app_icon);
                PackageManager packageManager = TheApplication.getAppContext().getPackageManager();
                Drawable drawable;
                // If the package can no longer be found, for example because it was uninstalled
                // after the scan, the default activity icon is shown instead.
                try {
                    drawable = packageManager.getApplicationIcon(info.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    drawable = packageManager.getDefaultActivityIcon();
                }
                appIcon.setImageDrawable(drawable);

                TextView appDescribeText = appLayout.findViewById(R.id.tv_describe);
                final CharSequence text = info.describe;
                appDescribeText.setText(text);

                // This local valueText hides the header field of the same name, so it only touches
                // the row's own text.
                TextView valueText = appLayout.findViewById(R.id.tv_value);
                valueText.setText(info.value);

                final ImageView selectedIcon = appLayout.findViewById(R.id.iv_selected);
                final int resId = info.selected ? R.drawable.firewall_detail_checkbox_selected : R.drawable.firewall_detail_checkbox_unselected;
                selectedIcon.setImageResource(resId);
                appLayout.findViewById(R.id.rl_item_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is flipped on the OptimizeAppInfo object itself. This activity
                        // keeps no separate selection list, and boosts read selection through
                        // presenter.getSelectedApps().
                        info.selected = !info.selected;
                        selectedIcon.setImageResource(info.selected ? R.drawable.firewall_detail_checkbox_selected : R.drawable.firewall_detail_checkbox_unselected);
                        // 只统计第一次取消勾选
                        if (!info.selected && !uncheckLogged) {
                            LogUtils.d("NewOptimizeDetailActivity", "点击取消勾选");
                            uncheckLogged = true;
                            reportEvent("c000_uncheck", null, null);
                        }
                    }
                });
                appsContainer.addView(appLayout);
            }
            // The result header's background is made transparent only once results exist.
            contentScroll.setVisibility(View.VISIBLE);
            resultContainer.setBackgroundColor(Color.TRANSPARENT);
            bottomButtons.setVisibility(View.VISIBLE);
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set only by the two accessibility callbacks below. It only tags the boost click events as
     * "1" (on) or "2" (off) and does not change which boost runs.
     */
    private boolean accessibilityEnabled;

    @Override
    public void onAccessibilityDisabled() {
        // The tab value "2" marks the scan page shown with force boost unavailable, and
        // onAccessibilityEnabled sends "1".
        accessibilityEnabled = false;
        LogUtils.d("NewOptimizeDetailActivity", "扫描可优化页展示,强力加速关闭");
        reportEvent("f000_scan_opti", null, "2");
    }

    @Override
    public void onAccessibilityEnabled() {
        LogUtils.d("NewOptimizeDetailActivity", "扫描可优化页展示,强力加速开启");
        accessibilityEnabled = true;
        reportEvent("f000_scan_opti", null, "1");
    }

    /**
     * 引导弹窗
     */
    @Override
    public void showAccessibilityGuideDialog() {
        // Confirming opens the system accessibility settings if this device resolves that screen;
        // cancel and close only dismiss the dialog.
        final GuideDialog guideDialog = new GuideDialog(this, true);
        guideDialog.setContent(getString(R.string.accessility_content));
        guideDialog.setListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                if (!isFinishing()) {
                    // Checking resolveActivity first avoids the ActivityNotFoundException that
                    // startActivity would throw when no settings screen handles the action; a
                    // toast is shown instead.
                    if(TheApplication.getAppContext().getPackageManager().resolveActivity(accessibilityIntent, 0) != null) {
                        // Request code 101 is matched in onActivityResult, which retries the force
                        // boost on return.
                        startActivityForResult(accessibilityIntent, 101);
                        new PermissionDialog(TheApplication.getAppContext()).setNeedAccessibility(true);
                    } else {
                        ToastUtils.showToastRes(TheApplication.getAppContext(), R.string.can_not_find_setting);
                    }
                }
            }

            @Override
            public void onCancel() {
                guideDialog.cancel();
            }

            @Override
            public void onClose() {
                guideDialog.cancel();
            }
        });
        guideDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("NewOptimizeDetailActivity", "requestCode==" + requestCode + "resultCode" + resultCode);
        // 从辅助功能设置页返回
        if (requestCode == 101) {
            presenter.requestForceBoost();
        }
    }


    /**
     * 引导弹窗
     */
    @Override
    public void showPermissionGuideDialog() {
        // Confirming opens a permission page chosen by the ROM type. The RomUtils checks are tried
        // in order and the first match wins; anything unmatched goes to the standard app details
        // screen.
        final GuideDialog guideDialog = new GuideDialog(this, false);
        guideDialog.setContent(getString(R.string.alert_dialog_content));
        guideDialog.setListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                if (RomUtils.isGuardedPageRom()) {
                    try {
                        // If the guarded page cannot be opened, the exception is caught and the
                        // app details screen is used instead.
                        GuardedPermissionPage.open(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(createAppDetailsIntent());
                    }
                } else if (RomUtils.isAppDetailsRom()) {
                    startActivity(createAppDetailsIntent());
                } else if (RomUtils.isSharedPageRom() || RomUtils.isOtherSharedPageRom()) {
                    SharedPermissionPage.open(getApplicationContext());
                } else if (RomUtils.isVendorPageRom()) {
                    VendorPermissionPage.open(getApplicationContext());
                } else {
                    startActivity(createAppDetailsIntent());
                }
            }

            @Override
            public void onCancel() {
                guideDialog.cancel();
            }

            @Override
            public void onClose() {
                guideDialog.cancel();
            }
        });
        guideDialog.show();
    }

    /**
     * Builds the standard application-details settings intent for this app, with data
     * "package:<this package>". The NEW_TASK flag lets it start even from a non-activity context.
     */
    private Intent createAppDetailsIntent() {
        Intent appDetailsIntent = new Intent();
        appDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appDetailsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        appDetailsIntent.setData(Uri.fromParts("package", TheApplication.getAppContext().getPackageName(), null));
        return appDetailsIntent;
    }


    @Override
    public void showBoostResult(int optimizeRate, int optimizeValue, int optimizeApps) {
        Intent showResultIntent = new Intent(TheApplication.getAppContext(), BoostResultActivity.class);
        showResultIntent.putExtra("BOOST_VALUE", optimizeRate);
        showResultIntent.putExtra("KILLED_APP_COUNT", optimizeValue);
        showResultIntent.putExtra("DISCONNECT_COUNT", optimizeApps);
        showResultIntent.putExtra("opeateId", "f000_speed_str_res");
        showResultIntent.putExtra("SYSCACHE", presenter.isClearSysCache());
        List<OptimizeAppInfo> killedApps = presenter.getSelectedApps();
        if (killedApps != null && !killedApps.isEmpty()) {
            int size = killedApps.size();
            ArrayList<String> killedAppPkgNames = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                OptimizeAppInfo rbApps = killedApps.get(i);
                killedAppPkgNames.add(rbApps.packageName);
            }
            showResultIntent.putExtra("needKilledApps", killedAppPkgNames);
            LogUtils.d("BoostResultActivity:accessTask", "[传递了数据]:");
        } else
            LogUtils.d("BoostResultActivity:accessTask", "[没传递数据]:");
        startActivity(showResultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Fast repeat clicks are dropped per view id, so a double tap cannot start two boosts or
        // two activities.
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                if (!isFirstPage) {
                    reportEvent("t000_scan_quit", "1", null);
                } else {
                    reportEvent("t000_net_ani_quit", "1", null);
                }
                finish();
                break;
            case R.id.rl_sys_cache_container:
                // The checkbox state is copied into the presenter because both boost paths read
                // the presenter's flag, not the view's.
                sysCacheSelected.setSelected(!sysCacheSelected.isSelected());
                presenter.setClearSysCache(sysCacheSelected.isSelected());
                break;
            case R.id.tv_common_speed:
                // The ad request is made before the selection check, so it goes out even when
                // startCommonBoost then refuses with a toast.
                showAd(105);
                if(accessibilityEnabled) {
                    LogUtils.d("NewOptimizeDetailActivity", "点击普通加速,已开启辅助功能");
                    reportEvent("c000_speed_nor", "1", null);
                } else {
                    LogUtils.d("NewOptimizeDetailActivity", "点击普通加速,未开启辅助功能");
                    reportEvent("c000_speed_nor", "2", null);
                }
                startCommonBoost();
                break;
            case R.id.tv_force_speed:
                if(accessibilityEnabled) {
                    LogUtils.d("NewOptimizeDetailActivity", "点击强力加速,已开启辅助功能");
                    reportEvent("c000_speed_str", "1", null);
                } else {
                    LogUtils.d("NewOptimizeDetailActivity", "点击强力加速,未开启辅助功能");
                    reportEvent("c000_speed_str", "2", null);
                }
                // Same empty-selection rule as checkForceBoost, but a valid selection goes to
                // requestForceBoost rather than startForceBoost.
                ArrayList<OptimizeAppInfo> needKilledApps = (ArrayList<OptimizeAppInfo>) presenter.getSelectedApps();
                if ((needKilledApps == null || needKilledApps.size() == 0) && !presenter.isClearSysCache()) {
                    ToastUtils.showToast(TheApplication.getAppContext(), getResources().getString(R.string.no_select_optimize));
                    break;
                }
                presenter.requestForceBoost();
                break;
            case R.id.iv_right:
                // Opens the ignored-apps list with entrance "1" and leaves this screen in place
                // underneath.
                Intent intent = new Intent(this, IgnoredAppsActivity.class);
                intent.putExtra("entrance", "1");
                startActivity(intent);
                break;
        }
    }

    /**
     * Maps the ad layout's icon, cover, title, description, call-to-action and privacy views into
     * a MoPub static native renderer. It wraps that in a config and asks AdManager to load an ad
     * for the given entry id.
     */
    private void showAd(int entryId) {
        final ViewBinder publicViewBinder = new ViewBinder.Builder(R.layout.ad_twitter_layout)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_privacy)
                .build();
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(publicViewBinder);
        final MoPubAdConfig adConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(moPubStaticNativeAdRenderer, null));
        AdManager.getInstance().loadAd(entryId, 1, adConfig, true);
    }

    /**
     * Fills a fresh StatisticsBean and reports it. A null argument leaves that field as
     * StatisticsBean.create() set it, so callers pass null for whatever the event does not carry.
     */
    private void reportEvent(String operateId, String entrance, String tab) {
        StatisticsBean statisticData = StatisticsBean.create();
        if (operateId != null) {
            statisticData.operateId = operateId;
        }
        if (entrance != null) {
            statisticData.entrance = entrance;
        }
        if (tab != null) {
            statisticData.tab = tab;
        }
        StatisticsReporter.report(statisticData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts on a
        // home-key press. The isRegistered check keeps repeated resumes from registering it twice.
        if (homeWatcher4 != null) {
            if (!homeWatcher4.isRegistered()) {
                homeWatcher4.register(getApplicationContext(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause means home presses while another screen is in front are not
        // reported as quits from this one.
        if (homeWatcher4 != null) {
            if (homeWatcher4.isRegistered()) {
                homeWatcher4.unregister(getApplicationContext());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The scanner is stopped first, then the receiver, then pending handler messages are
        // cleared and the handler nulled, so late callbacks drop their results. The presenter is
        // destroyed last.
        if(scanner != null) {
            scanner.destroy();
        }
        if (homeWatcher4 != null) {
            if (homeWatcher4.isRegistered()) {
                homeWatcher4.unregister(getApplicationContext());
            }
        }

        super.onDestroy();
        if (hand != null) {
            hand.removeCallbacksAndMessages(null);
            hand = null;
        }
        if(loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }

        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the quit event with entrance "2" is reported
        // afterwards.
        super.onBackPressed();
        if (!isFirstPage) {
            reportEvent("t000_scan_quit", "2", null);
        } else {
            reportEvent("t000_net_ani_quit", "2", null);
        }
    }

    /**
     * Static, with only a weak reference to the activity, so the scanner holding this listener
     * cannot keep a destroyed activity alive. Each callback looks up the activity and its handler
     * and does nothing if either is gone. Events map to message 1 (running apps done), 2 (cache
     * size, text in obj) and 4 (no boost needed).
     */
    static class ScanCallback implements PhoneScanner.ScanListener {
        WeakReference<NewOptimizeDetailActivity> activityRef;

        ScanCallback(NewOptimizeDetailActivity activity) {
            activityRef = new WeakReference<NewOptimizeDetailActivity>(activity);
        }

        /**
         * Only logged; completion of the running-apps scan is what triggers the result display.
         */
        @Override
        public void onPhoneScanFinished() {
            LogUtils.d("NewOptimizePresenter:showQueryResult", "[phoneScanFinished]:");
        }

        @Override
        public void onRunningAppsScanFinished() {
            LogUtils.d("NewOptimizePresenter:showQueryResult", "[ScanRunningAppsFinished]:");
            NewOptimizeDetailActivity activity = activityRef != null ? activityRef.get() : null;
            Handler handler = activity != null ? activity.hand : null;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onCacheSize(String cacheSige) {
            LogUtils.d("NewOptimizePresenter:showQueryResult", "[cacheSize]:");
            // Message.obtain takes a pooled message. Its obj carries the cache-size string that
            // MessageHandler writes into the header.
            Message msg = Message.obtain();
            msg.obj = cacheSige;
            msg.what = 2;
            NewOptimizeDetailActivity activity = activityRef != null ? activityRef.get() : null;
            Handler handler = activity != null ? activity.hand : null;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onNoNeedBoost() {
            LogUtils.d("NewOptimizePresenter:showQueryResult", "[noNeedBoost]:");
            NewOptimizeDetailActivity activity = activityRef != null ? activityRef.get() : null;
            Handler handler = activity != null ? activity.hand : null;
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 1: 运行中应用扫描完成, 2/3: 显示缓存大小, 4: 无需加速
     */
    private static class MessageHandler extends Handler {
        /**
         * Holds the activity weakly, so messages left in the queue do not keep it alive. The
         * handler was created in onCreate, so it runs on the main thread's looper, where touching
         * views is allowed.
         */
        WeakReference<NewOptimizeDetailActivity> activityRef;

        MessageHandler(NewOptimizeDetailActivity activity) {
            activityRef = new WeakReference<NewOptimizeDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped if the activity has been collected or has no presenter.
            if (activityRef != null && activityRef.get() != null && activityRef.get().presenter != null) {
                LogUtils.d("NewOptimizePresenter:showQueryResult", "[msg]:" + msg.what);
                switch (msg.what) {
                    case 1:
                        // Codes 1 and 4 both ask the presenter to show the query result, passing
                        // true when the running-apps scan finished and false when no boost is
                        // needed.
                        activityRef.get().presenter.showQueryResult(true);
                        break;
                    case 2:
                        // Codes 2 and 3 both put the string form of obj into the header value
                        // text; only code 2 is sent by ScanCallback.
                        activityRef.get().valueText.setText(msg.obj.toString());
                        break;
                    case 3:
                        activityRef.get().valueText.setText(msg.obj.toString());
                        break;
                    case 4:
                        activityRef.get().presenter.showQueryResult(false);
                        break;
                }
            }
        }
    }
}
