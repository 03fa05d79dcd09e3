/*
 * Drives the app's home screen: a header shows the current connection (Wi-Fi, cellular or none)
 * with a pulsing circle and three status labels, and a sliding-up panel holds a six-entry feature
 * list. A NetworkStateMonitor presenter reports the connection through onConnecting,
 * onWifiConnected, onCellularConnected, onDisconnected and onRefresh, which set networkType (0
 * none, 1 cellular, 2 Wi-Fi); that value later decides what the ball and speed clicks open.
 * Several methods replace fixed slots 2, 3 and 5 of the shared itemSubtitles list and then notify
 * the adapter. Sizes measured in one-shot layout listeners feed the slide math and gate the pulse
 * animation, and onDestroy releases the bus subscription, receiver, dialogs and controllers set up
 * in onCreateView.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.SafeBroadcastReceiver;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.flowmanagement.activity.FlowDailyDetailActivity;
import com.jb.networkspeed.function.hotspot.activity.HotspotActivity;
import com.jb.networkspeed.function.menu.MenuFeedbackActivity;
import com.jb.networkspeed.function.netspeedprotect.activity.NetProtectActivity;
import com.jb.networkspeed.function.networkoptimization.NewOptimizeDetailActivity;
import com.jb.networkspeed.function.privacy.PrivacyPolicy;
import com.jb.networkspeed.function.processinfo.ProcessInfoActivity;
import com.jb.networkspeed.function.rubnetwork.activity.NoneNetActivity;
import com.jb.networkspeed.function.rubnetwork.activity.RubNetWorkLoadingActivity;
import com.jb.networkspeed.homepage.MainActivity;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;
import com.jb.networkspeed.newHomePage.view.MyCircle;
import com.jb.networkspeed.newHomePage.view.MyHomeWiFiBgView;
import com.jb.networkspeed.newHomePage.view.SlidingUpPanelLayout;
import com.jb.networkspeed.newwifidetect.SingleTest;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.WifiDetectActivity;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageFragment extends BaseNetworkActivity {
    /**
     * Created lazily by startPulseAnimation and set back to null by stopPulseAnimation, so each
     * restart after a stop builds a fresh animator with fresh listeners.
     */
    private ValueAnimator pulseAnimator;
    /**
     * Last animated value actually applied to the circles; updates that differ from it by less
     * than the step are skipped.
     */
    private float animProgress;
    private LinearLayout headView;
    private SlidingUpPanelLayout slidingPanel;
    private ListView listView;
    private HomeItemAdapter homeAdapter;
    /**
     * Bottom edge of the header in its parent, captured once on the header's first layout pass.
     */
    private float headerBottom;
    private LinearLayout scanResultView;

    private TextView machineNumber;
    private TextView wifiName;
    private LinearLayout ballInfo;
    private FrameLayout animContainer;
    /**
     * Vertical gap between the outer circle view and the Wi-Fi background plus 20dp, measured
     * once; it scales the ball's downward shift while the panel slides.
     */
    private int blankOffset;
    private View blankStuff;
    private View rootView;

    private TextView connectStatus, safeStatus, speedStatus;
    private NetworkStateMonitor presenter;
    private MyHomeWiFiBgView wifiBgView;
    private View blankTopView;
    private View homeCircleView;
    private MyCircle progressCircle;
    private View actionBarView;
    private ImageView wifiLogo;


    private TelephonyManager telephonyManager;
    /**
     * The listener is reached through this weak reference when listening starts and stops, while
     * signalListenerHolder keeps a strong reference so the listener is not collected in between.
     */
    private WeakReference<PhoneStateListener> signalListener;
    private PhoneStateListener signalListenerHolder;
    private UpdatePrompter sessionTracker;
    /**
     * True between onAttach and onDetach; the pulse animation and onRefresh do nothing while it is
     * false.
     */
    private boolean attached;
    private PopupDialog primaryDialog, secondaryDialog, tertiaryDialog;
    private SafeBroadcastReceiver scanReceiver;
    /**
     * Last value passed to setWifiState; sent as the "wifiState" extra to the security test and
     * the Wi-Fi detect screen.
     */
    private boolean wifiState;
    private SpeedStatsController speedUpdater;
    /**
     * Set when the presenter reports the current Wi-Fi as unsafe; makes onRefresh pick the yellow
     * signal icons.
     */
    private boolean unsafeWifi;
    private TextView detectButton;
    /**
     * Guards against starting the pulse animator twice; cleared by stopPulseAnimation.
     */
    private boolean animRunning;
    /**
     * Device count for the current network, taken from history in updateWifiName or from the
     * scan-finished broadcast, and re-applied on every resume.
     */
    private int scanCount;
    /**
     * 0 after onDisconnected, 1 after onCellularConnected, 2 after onWifiConnected; read by
     * handleBallClick, openSpeedTest, onRefresh and updateMobileSignalIcon.
     */
    private int networkType;
    /**
     * Becomes true only after the animation container's first layout, when circleHeight and
     * blankOffset hold measured values.
     */
    private boolean layoutReady;
    /**
     * Index-aligned with the six list entries; slot 2 holds the device count or a not-available
     * text, slot 3 today's traffic and slot 5 the CPU rate, each replaced with remove and add at
     * the same index.
     */
    private List<CharSequence> itemSubtitles;
    /**
     * True when the last Wi-Fi check is more than 12 hours old; it suppresses the safe theme and
     * the count text and picks the yellow icons.
     */
    private boolean staleWifiCheck = false;
    /**
     * Translation of the scan result block as last set in the first slide phase; the second phase
     * moves the block onward from this value.
     */
    private float slideTranslation;
    /**
     * Computed on first layout as the blank top height plus 55dp, with 20dp more on API 21 and
     * above.
     */
    private int expandedOffset;
    private int circleHeight;
    private int titleTop;
    /**
     * Any bus event delivered on the main thread makes the presenter read the connection again.
     */
    private EventSubscriber<BusEvent> eventSubscriber = new EventSubscriber<BusEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(BusEvent event) {
            if (presenter != null) {
                presenter.refresh();
            }
        }
    };
    /**
     * The host activity cast to MainActivity; a host of any other type makes onCreateView throw
     * ClassCastException.
     */
    private MainActivity mainActivity;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view tree is built only once and cached in rootView; a later call reuses it after
        // detaching it from its old parent, because a view cannot be added to a second parent.
        mainActivity = (MainActivity)getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_home_page, null);

            bindViews(rootView);
            setupList();
            // The presenter must exist before setupViews runs, because refreshSpeedItem may call
            // presenter.calculateCpuRate; views and the list adapter are bound first so callbacks
            // from presenter.start find them.
            presenter = new NetworkStateMonitor(this, new SystemNetworkProvider());
            speedUpdater = new SpeedStatsController(this, new RateRecordStore());
            sessionTracker = new UpdatePrompter(getActivity());
            presenter.start();
            setupScrollListeners(rootView);
            // The collapsed panel height of 46dp is the same 46dp subtracted from 200dp in
            // onPanelSlide to get the slide range.
            slidingPanel.setPanelHeight(DimenUtil.dpToPx(46f));
            slidingPanel.setDragView(headView);
            slidingPanel.setScrollableView(listView);
            bindClickListeners();
            setupViews();
            registerScanReceiver();
            // Sets the 1000 ms window within which isRepeatedClick drops a second click on the
            // same list id or view id.
            clickFilter.setInterval(1000L);
            // The registration check stops a second subscription if this branch runs again for the
            // same subscriber.
            if (!TheApplication.getEventBus().isRegistered(eventSubscriber)){
                TheApplication.getEventBus().register(eventSubscriber);
            }
        } else {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Looks up every view field from the inflated tree; it has to run before any other setup
     * method, since they all dereference these fields.
     */
    private void bindViews(View context) {
        blankTopView = ViewFinder.find(context, R.id.v_home_blank_stuff2);
        homeCircleView = ViewFinder.find(context, R.id.view_home_circle);
        progressCircle = (MyCircle)ViewFinder.find(context, R.id.iv_circle_progress);
        wifiBgView = (MyHomeWiFiBgView)ViewFinder.find(context, R.id.iv_main_wifi_bg);
        wifiLogo = (ImageView)ViewFinder.find(context, R.id.iv_wifi_logo);
        ballInfo = (LinearLayout)ViewFinder.find(context, R.id.ll_main_ball_info);
        animContainer = (FrameLayout)ViewFinder.find(context, R.id.fl_home_anim_container);
        machineNumber = (TextView)ViewFinder.find(context, R.id.tv_machine_number);
        wifiName = (TextView)ViewFinder.find(context, R.id.tv_wifi_name);
        blankStuff = ViewFinder.find(context, R.id.v_home_blank_stuff);
        connectStatus = (TextView)ViewFinder.find(context, R.id.tv_wifi_connect_status);
        safeStatus = (TextView)ViewFinder.find(context, R.id.tv_wifi_safe_status);
        speedStatus = (TextView)ViewFinder.find(context, R.id.tv_wifi_speed_status);
        scanResultView = (LinearLayout)ViewFinder.find(context, R.id.ll_main_scan_result);
        headView = (LinearLayout)ViewFinder.find(context, R.id.ll_home_head);
        slidingPanel = (SlidingUpPanelLayout)ViewFinder.find(context, R.id.supl_main_root);
        actionBarView = ViewFinder.find(context, R.id.home_transparent_action_bar);
        listView = (ListView)ViewFinder.find(context, R.id.lv_main);
        detectButton = (TextView)ViewFinder.find(context, R.id.tv_detect);
    }

    /**
     * Passing -1 means no override, so refreshSpeedItem uses the stored or freshly computed CPU
     * rate.
     */
    private void setupViews() {
        machineNumber.getPaint().setAntiAlias(true);
        wifiName.getPaint().setAntiAlias(true);
        connectStatus.getPaint().setAntiAlias(true);
        safeStatus.getPaint().setAntiAlias(true);
        speedStatus.getPaint().setAntiAlias(true);
        updateWifiName();
        refreshSpeedItem(-1);
    }

    /**
     * Builds titles, subtitles and icons as three parallel lists in the same order as the click
     * switch: optimize, protect, device scan, traffic, hotspot and process info.
     */
    private void setupList() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, final
            long id) {
                Logger.debug("setOnItemClickListener", "position" + position);
                // The row id is used as the key for the repeated-click filter, so a second tap on
                // the same row within the interval is ignored.
                if (clickFilter.isRepeatedClick((int) id)) {
                    return;
                }
                switch (position) {
                    case 0:
                        openOptimizeDetail();
                        reportDetectOpti();
                        break;
                    case 1:
                        openNetProtect();
                        reportHomeNet();
                        break;
                    case 2:
                        openNetworkLoading();
                        reportDetectCadge();
                        break;
                    case 3:
                        openFlowDetail();
                        reportFlowDetail();
                        break;
                    case 4:
                        openHotspot();
                        reportHomeHot();
                        break;
                    case 5:
                        openProcessInfo();
                        reportHomePoss();
                        break;
                    default:
                        break;
                }
            }
        });
        List<String>  mainList = new ArrayList<>();
        mainList.add(AppInstallTime.getString(R.string.tv_new_3));
        mainList.add(AppInstallTime.getString(R.string.tv_new_2));
        mainList.add(AppInstallTime.getString(R.string.tv_new_5));
        mainList.add(AppInstallTime.getString(R.string.tv_new_7));
        mainList.add(AppInstallTime.getString(R.string.home_item_person_hot_spot));
        mainList.add(AppInstallTime.getString(R.string.home_item_real_time_process_info));

        // Kept as a field, unlike the other two lists, because later methods replace its entries
        // 2, 3 and 5 in place; it must hold all six entries before any of them run.
        itemSubtitles = new ArrayList<>();
        itemSubtitles.add(AppInstallTime.getString(R.string.tv_new_4));
        itemSubtitles.add(AppInstallTime.getString(R.string.netprotect_sub_title));
        itemSubtitles.add(AppInstallTime.getString(R.string.tv_new_6));
        itemSubtitles.add(AppInstallTime.getString(R.string.tv_new_8));
        itemSubtitles.add(AppInstallTime.getString(R.string.home_item_person_hot_spot_detail));
        itemSubtitles.add(AppInstallTime.getString(R.string.home_item_real_time_process_info_detail));

        List<Integer> mainIcons = new ArrayList<>();
        mainIcons.add(R.drawable.home_item_icon_new_2);
        mainIcons.add(R.drawable.icon_net_protect);
        mainIcons.add(R.drawable.home_item_icon_new_3);
        mainIcons.add(R.drawable.home_item_icon_new_4);
        mainIcons.add(R.drawable.personal_hotspot);
        mainIcons.add(R.drawable.real_time_procress_info);

        homeAdapter = new HomeItemAdapter(mainIcons, mainList, itemSubtitles);
        listView.setAdapter(homeAdapter);
    }

    /**
     * Picks the CPU rate shown in the process info subtitle: the stored value once the privacy
     * policy is accepted, otherwise a live calculation; a positive argument overrides both, and a
     * still-negative value is recalculated. For example, a missing preference gives -1, so the
     * rate is computed on the spot.
     */
    private void refreshSpeedItem(int defaultData) {
        int cpuRate = 0;
        if (PrivacyPolicy.isAccepted()) {
            Logger.debug("setDefaultCPURate", "从sp取");
            PreferenceManager preferenceManager = PreferenceManager.getInstance(TheApplication.getAppContext());
            cpuRate = preferenceManager.getInt("key_last_cpu_scan_result", -1);
            Logger.debug("saveLastData", "====" + cpuRate);
        } else {
            Logger.debug("setDefaultCPURate", "第一次进去，现场计算");
            cpuRate = (int)presenter.calculateCpuRate();
        }
        // The argument is the result code from the process info screen; Activity.RESULT_OK is -1
        // and RESULT_CANCELED is 0, so neither of them overrides the rate.
        if (defaultData> 0) {
            Logger.debug("saveLastData", "+++" + defaultData);
            cpuRate = defaultData;
        }
        if (cpuRate< 0) {
            Logger.debug("setDefaultCPURate", "没取到数据，现场计算");
            cpuRate = (int)presenter.calculateCpuRate();
        }
        // The rate is formatted as text such as "37%" and placed into the localized subtitle
        // template.
        String content = String.format(AppInstallTime.getString(R.string.home_item_real_time_process_info_detail), (cpuRate+ "%"));
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // The highlight spans the rate text plus one character: for "37%" len is 3, so with start
        // 0 the span covers characters 0 to 3, four characters in all.
        int len = (cpuRate+ "%").length();
        String loac = mainActivity.getResources().getConfiguration().locale.getCountry();
        int start = 0;
        // The rate sits at offset 8 in the Chinese templates for CN, TW and HK; every other
        // country, US included, uses offset 0.
        switch (loac) {
            case "CN":
            case "TW":
            case "HK":
                start = 8;
                break;
            case "US":
                start = 0;
                break;
        }
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#effaff")), start, start + len+ 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (itemSubtitles != null) {
            // Slot 5 is the process info subtitle; remove and add at the same index keep the other
            // entries in place.
            itemSubtitles.remove(5);
            itemSubtitles.add(5, style);
        }
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the current SSID, removes the double quotes Android puts around it, looks up the
     * stored device count for that name and shows it; with no SSID nothing changes.
     */
    private void updateWifiName() {
        String ssid = null;
        WifiManager manager = AppManager.getInstance().getWifiHelper().getWifiManager();
        if (manager != null) {
            WifiInfo connectionInfo = manager.getConnectionInfo();
            if (connectionInfo != null)
                ssid = connectionInfo.getSSID();
        }
        if(!TextUtils.isEmpty(ssid)) {
            ssid = ssid.replace("\"", "");
            scanCount = WifiHistory.getInstance().getDeviceCount(ssid);
            updateMachineCount(scanCount);
        }
    }

    /**
     * Updates the device count whenever a scan-finished broadcast arrives; a missing "total" extra
     * counts as 0.
     */
    private void registerScanReceiver() {
        scanReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int intExtra = intent.getIntExtra("total", 0);
                scanCount = intExtra;
                updateMachineCount(intExtra);
            }
        };
        IntentFilter filter = new IntentFilter("com.jb.networkspeed.rubnetwork.SCANFINISH");
        if (!scanReceiver.isRegistered()) {
            scanReceiver.register(getContext(), filter);
        }
    }

    /**
     * Registers two one-shot layout listeners that capture sizes and a panel listener that turns
     * the slide offset into header motion.
     */
    public void setupScrollListeners(View context) {
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the measurements are taken
                // only once.
                headView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                headerBottom = headView.getMeasuredHeight() + headView.getTop();
                Logger.debug("NewHomePage", "onGlobalLayout: " + headerBottom);
                // Below API 21 the transparent action bar is made 20dp shorter.
                if (Build.VERSION.SDK_INT < 21) {
                    ViewGroup.LayoutParams layoutParams = actionBarView.getLayoutParams();
                    layoutParams.height -= DimenUtil.dpToPx(20f);
                    actionBarView.setLayoutParams(layoutParams);
                }
            }
        });

        animContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                animContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleTop = machineNumber.getTop();
                circleHeight = wifiBgView.getMeasuredHeight();
                // For example, an outer circle of 300px, a background of 200px and 20dp at density
                // 2 give 50 + 40 = 90px.
                blankOffset = (homeCircleView.getMeasuredHeight() - circleHeight) / 2 + DimenUtil.dpToPx(20f);
                // From here on startPulseAnimation may run; the pulse starts now only if the
                // fragment is visible to the user.
                layoutReady = true;
                if (getUserVisibleHint()) {
                    startPulseAnimation();
                }
                expandedOffset = blankTopView.getMeasuredHeight() + DimenUtil.dpToPx(55f);
                if (Build.VERSION.SDK_INT >= 21) {
                    expandedOffset += DimenUtil.dpToPx(20f);
                }
            }
        });

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // The slide range is 200dp minus the 46dp collapsed height; the proportion is the
                // panel's slid distance over that range. At density 2 the range is 308px, so a
                // 616px panel at offset 0.25 slides 154px and gives proportion 0.5.
                int temp = DimenUtil.dpToPx(200f) - DimenUtil.dpToPx(46f);
                float temp2 = slideOffset * view.getMeasuredHeight();

                applySlideOffset(temp, temp2/temp);
                // Only the fully collapsed panel shows and pulses the circles; any other offset
                // hides them and stops the animator.
                if (slideOffset == 0) {
                    startPulseAnimation();
                    progressCircle.setVisibility(View.VISIBLE);
                    homeCircleView.setVisibility(View.VISIBLE);
                } else {
                    stopPulseAnimation();
                    progressCircle.setVisibility(View.INVISIBLE);
                    homeCircleView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout
                    .PanelState newState) {
            }
        });
    }

    /**
     * Moves and scales the header views in three phases of the slide proportion: up to 0.6 the
     * ball shrinks and everything moves up, from 0.6 to 1.8 the ball holds scale 0.7 while the
     * scan result block fades, and beyond 1.8 the texts and ball move up by the full range.
     */
    private void applySlideOffset(int totalSlideOffset, float proportion) {
        float scale = getScaleProportion(totalSlideOffset);
        // These four terms are the first-phase text translation evaluated at proportion 0.6, so
        // the second phase starts exactly where the first one ends.
        float temp6 = -totalSlideOffset * 0.6f;
        float temp5 = DimenUtil.dpToPx(6f) * 0.6f;
        float temp4 = blankStuff.getMeasuredHeight() * 0.6f;
        float temp3 = DimenUtil.dpToPx(5f) * 0.6f;
        float templateTranslation = temp6 + temp5 + temp4 + temp3;
        float tempTran2 = blankOffset * 0.6f + templateTranslation + circleHeight / 2 * ((1 -
                scale) * 0.6f);

        // animTran2 and textTran are the second-phase translations at proportion 1.8, the starting
        // points of the third phase.
        float animTran2 = tempTran2 - (1.8f - 0.6f) * totalSlideOffset / 2;
        float textTran = templateTranslation - (1.8f - 0.6f) * totalSlideOffset / 2;
        if (proportion <= 0.6f) {
            // Scale is 1 - proportion/2; at 0.4 it is 0.8 and at 0.6 it reaches 0.7, the fixed
            // scale of the second phase.
            wifiBgView.setScaleY(1 - proportion/2);
            wifiBgView.setScaleX(1 - proportion/2);
            ballInfo.setScaleY(1 - proportion/2);
            ballInfo.setScaleX(1 - proportion/2);

            // The scan result block moves up by the slid share of the range, eased back by 6dp
            // times the proportion.
            slideTranslation = -totalSlideOffset * proportion + DimenUtil.dpToPx(6f) * proportion;
            scanResultView.setTranslationY(slideTranslation);

            templateTranslation = slideTranslation + blankStuff
                    .getMeasuredHeight() * proportion + DimenUtil.dpToPx(5f) * proportion;
            Logger.debug("slideOffset", proportion + "");

            wifiName.setTranslationY(templateTranslation);
            machineNumber.setTranslationY(templateTranslation);
            // The ball moves with the texts, plus its share of blankOffset, plus half the circle
            // height times the shrink amount from getScaleProportion.
            tempTran2 = blankOffset * proportion + templateTranslation + circleHeight /
                    2 * ((1 - scale) * proportion);
            ballInfo.setTranslationY(tempTran2);
            wifiBgView.setTranslationY(blankOffset * proportion + templateTranslation + circleHeight/2 * ((1 - scale) * proportion));

            Logger.debug("translationY1", "translationY1" + templateTranslation + "mTheBlank" +
                    blankOffset + "real" + (templateTranslation + blankOffset * proportion));
            scanResultView.setVisibility(View.VISIBLE);
            scanResultView.setAlpha(1);
            scanResultView.setVisibility(View.VISIBLE);
        } else if (proportion < 1.8f) {
            wifiBgView.setScaleY(0.7f);
            wifiBgView.setScaleX(0.7f);
            ballInfo.setScaleY(0.7f);
            ballInfo.setScaleX(0.7f);
            // Alpha falls from 1 at proportion 0.6 to 0 at 1.6; below 0.1, that is beyond
            // proportion 1.5, the block is made invisible.
            scanResultView.setAlpha(1 - (proportion - 0.6f));
            if (1 - (proportion - 0.6f) < 0.1f) {
                scanResultView.setVisibility(View.INVISIBLE);
            } else {
                scanResultView.setVisibility(View.VISIBLE);
            }
            // Here templateTranslation and tempTran2 still hold their 0.6 values from the top of
            // the method, because only the first branch reassigns them.
            scanResultView.setTranslationY(slideTranslation - (proportion - 0.6f) * totalSlideOffset);
            wifiName.setTranslationY(templateTranslation - (proportion - 0.6f) * totalSlideOffset / 2);
            machineNumber.setTranslationY(templateTranslation - (proportion - 0.6f) * totalSlideOffset / 2);
            ballInfo.setTranslationY(tempTran2 - (proportion - 0.6f) * totalSlideOffset / 2);
            wifiBgView.setTranslationY(tempTran2 - (proportion - 0.6f) * totalSlideOffset / 2);
        } else {
            wifiName.setTranslationY(textTran - (proportion - 1.8f) * totalSlideOffset);
            machineNumber.setTranslationY(textTran - (proportion - 1.8f) * totalSlideOffset);
            ballInfo.setTranslationY(animTran2 - (proportion - 1.8f) * totalSlideOffset);
            wifiBgView.setTranslationY(animTran2 - (proportion - 1.8f) * totalSlideOffset);
        }
    }

    /**
     * Returns the title's free height, after removing the slide range, 11dp, the blank view height
     * and 50dp, as a fraction of the circle height. For example, titleTop 500, range 308, 11dp =
     * 22, blank 40 and 50dp = 100 give 154, and a 200px circle gives 0.77.
     */
    private float getScaleProportion(int totalSlideOffset) {
        float v;
        int i = titleTop- (totalSlideOffset
                - DimenUtil.dpToPx(11f) - blankStuff.getMeasuredHeight());
        int totalTopHeight = i - DimenUtil.dpToPx(50f);
        if (circleHeight > 0) {
            v = totalTopHeight*1.0f/circleHeight;
        } else {
            // Before the background is measured circleHeight is 0, so a fixed 0.4 replaces the
            // division.
            v = 0.4f;
        }
        if (v > 1) {
            Logger.debug("getScaleProportion", "大于1了v" + v);
        }
        Logger.debug("getScaleProportion", "v" + v);

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override public void onPause() {
        super.onPause();
        // Stops the pulse and stops signal updates while paused; onResume starts both again.
        stopPulseAnimation();
        if (telephonyManager != null && signalListener != null && signalListener.get() != null)
            telephonyManager.listen(signalListener.get(), PhoneStateListener.LISTEN_NONE);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreateView: bus subscription, dialogs, scan receiver, controllers,
        // presenter and the telephony listener are released, and each reference is cleared so a
        // later call finds nothing to release twice.
        if (TheApplication.getEventBus().isRegistered(eventSubscriber)) {
            TheApplication.getEventBus().unregister(eventSubscriber);
        }
        stopPulseAnimation();
        dismissPrimaryDialog();
        dismissSecondaryDialog();
        dismissTertiaryDialog();
        if (scanReceiver != null && scanReceiver.isRegistered()) {
            scanReceiver.unregister(getContext());
            scanReceiver = null;
        }
        stopPulseAnimation();
        if (speedUpdater != null) {
            speedUpdater.release();
            speedUpdater = null;
        }
        if (sessionTracker != null) {
            sessionTracker = null;
        }
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        // Clearing both the weak reference and the strong holder lets the phone listener be
        // collected.
        if (telephonyManager != null && signalListener != null) {
            signalListener.clear();
            telephonyManager = null;
            signalListener = null;
            signalListenerHolder = null;
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Resume restarts the pulse, refreshes the traffic and device count subtitles, resumes
        // signal updates if a listener was created in onConnecting, rereads the connection and
        // stats, stamps the resume time and runs the session check.
        startPulseAnimation();
        updateDateSubtitle();
        updateMachineCount(scanCount);
        if (telephonyManager != null && signalListener != null && signalListener.get() != null)
            telephonyManager.listen(signalListener.get(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        if (presenter != null)
            presenter.refresh();
        refreshStats();
        if (speedUpdater != null)
            speedUpdater.setResumeTime(System.currentTimeMillis());
        if (sessionTracker != null)
            sessionTracker.check();
    }

    public void refreshStats() {
        speedUpdater.refresh();
    }

    /**
     * The app came to the foreground: the connection is read again.
     */
    @Override public void onForeground() {
        if (presenter != null) {
            presenter.refresh();
        }
    }
    /**
     * The ball and the three status labels all route to onClick, which tells them apart by view
     * id.
     */
    public void bindClickListeners() {
        wifiBgView.setOnClickListener(this);
        connectStatus.setOnClickListener(this);
        safeStatus.setOnClickListener(this);
        speedStatus.setOnClickListener(this);
    }
    /**
     * Shows the scanning placeholders and creates the phone signal listener; it is handed to the
     * telephony manager only in onResume and removed in onPause.
     */
    @Override public void onConnecting() {
        connectStatus.setText(getContext().getApplicationContext().getString
                (R.string.wifi_scan_safe));
        speedStatus.setText(getContext().getApplicationContext().getString(R.string
                .wifi_scan_speed_number));
        if (getContext() != null) {
            telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                signalListener = new WeakReference<>(signalListenerHolder = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        // Signal changes are converted to a level by the presenter and shown only
                        // while the device is on cellular.
                        updateMobileSignalIcon(presenter.getSignalLevel(signalStrength));
                    }
                });
            } catch (RuntimeException e) {
                // If creating the listener throws, the cellular icon falls back to level 0.
                updateMobileSignalIcon(0);
            }
        }
    }
    @Override public void onWifiConnected(String ssid, WifiRecord wifiRecord, CacheEntry cacheEntry) {

        // A name containing "unknown" in any letter case is replaced with the localized
        // unknown-network name.
        if (ssid != null && ssid.toLowerCase().contains("unknown")) {
            ssid = AppInstallTime.getString(R.string.unknown_wifi_name);
        }

        presenter.updateWifiState();
        connectStatus.setEnabled(true);
        safeStatus.setEnabled(true);
        speedStatus.setEnabled(true);

        // a check older than 12 hours counts as stale
        if (wifiRecord != null) {
            // The limit is 12 × 3,600,000 = 43,200,000 ms; an expiresAt 13 hours ago gives
            // 46,800,000 ms, which counts as stale.
            staleWifiCheck = (System.currentTimeMillis() - wifiRecord.expiresAt) > (12 *
                    3600000);
        }
        if (wifiRecord != null) connectStatus.setText(wifiStatusText(wifiRecord));
        else connectStatus.setText(AppInstallTime.getString(R.string.common_n_a));
        if (wifiRecord != null) safeStatus.setText(wifiSafeText(wifiRecord.securityType));
        else safeStatus.setText(AppInstallTime.getString(R.string.common_n_a));
        if (cacheEntry != null) {
            // The speed label shows the entry's createdTime through the speed formatter; without a
            // cache entry it shows the not-available text.
            String speed = SpeedFormatter.formatSpeed(cacheEntry.createdTime);
            speedStatus.setText(TheApplication.getAppContext().getString(R.string.notification_speed_style, speed));
        }
        else speedStatus.setText(TheApplication.getAppContext().getString(R.string.common_n_a));

        networkType = 2;

        boolean wifiSafe = presenter.isWifiSafe(wifiRecord);
        unsafeWifi = !wifiSafe;
        // updateWifiName runs after the description, so the device count text replaces what the
        // description put in machineNumber unless the check is stale; for an unsafe network the
        // suspicious text is then written last.
        updateWifiDescription(ssid, wifiRecord, wifiSafe);
        machineNumber.setVisibility(View.VISIBLE);
        updateWifiName();
        if (!wifiSafe) {
            machineNumber.setText(AppInstallTime.getString(R.string.suspicious));
        }
        // The safe colour theme is used only when the network is safe and its check is fresh.
        setWifiState(wifiSafe && !staleWifiCheck);
    }

    /**
     * Chooses the header text in priority order: unsafe, then a stale check, then a secure
     * security type, otherwise the unsafe description; an empty SSID is shown as the localized
     * unknown text.
     */
    private void updateWifiDescription(String ssid,WifiRecord wifiRecord, boolean wifiSafe) {
        if (TextUtils.isEmpty(ssid)) {
            ssid = AppInstallTime.getString(R.string.common_unknown);
        }
        if (!wifiSafe) {
            wifiName.setText(TheApplication.getAppContext().getString(R
                    .string.home_wifi__not_check, ssid));
        } else if (staleWifiCheck) {
            // A stale check puts the SSID text into machineNumber and a 12-hour warning into
            // wifiName.
            machineNumber.setText(TheApplication.getAppContext().getString(R
                    .string.home_wifi_check_not_depth_detect, ssid));
            wifiName.setText(AppInstallTime.getString(R.string.home_wifi_check_warning_12_hours));
        } else if (wifiRecord != null && isSafeSecurity(wifiRecord.securityType)) {
            wifiName.setText(TheApplication.getAppContext().getString(R
                    .string.home_wifi_safe_des, ssid));
        } else {
            wifiName.setText(TheApplication.getAppContext().getString(R
                    .string.home_wifi_unsafe_des, ssid));
        }
    }

    /**
     * True exactly for security types 2, 3 and 4; the exclusion of 5, 6 and 7 never changes the
     * result for those values.
     */
    private boolean isSafeSecurity(int securityType) {
        return (securityType == 2 || securityType == 4 ||
                securityType == 3) &&
                !(securityType == 5 ||
                        securityType == 6 || securityType ==
                        7);
    }

    /**
     * Cellular gets the safe theme and no device count; the connect and safe labels are disabled,
     * while speed stays enabled and leads to the mobile speed dialog.
     */
    @Override public void onCellularConnected(String ssid, CacheEntry cacheEntry) {
        unsafeWifi = false;
        setWifiState(true);
        // Set after setWifiState, which puts in a Wi-Fi icon, so the cellular icon is the one
        // shown.
        wifiLogo.setImageResource(R.drawable.network_signal_safe_3);
        connectStatus.setEnabled(false);
        safeStatus.setEnabled(false);
        speedStatus.setEnabled(true);
        connectStatus.setText(AppInstallTime.getString(R.string.common_n_a));
        safeStatus.setText(AppInstallTime.getString(R.string.common_n_a));
        if (!TextUtils.isEmpty(ssid)) {
            wifiName.setText(TheApplication.getAppContext().getString(R.string.home_mobile_safe, ssid));
        } else {
            wifiName.setText(AppInstallTime.getString(R.string.common_unknown));
        }
        if (cacheEntry != null) {
            String speed = SpeedFormatter.formatSpeed(cacheEntry.createdTime);
            speedStatus.setText(TheApplication.getAppContext().getString(R.string.notification_speed_style, speed));
        }else
        {
            speedStatus.setText(AppInstallTime.getString(R.string.common_n_a));
        }

        networkType = 1;
        machineNumber.setVisibility(View.INVISIBLE);
        if (itemSubtitles != null) {
            // The device scan needs Wi-Fi, so slot 2 shows a not-available text on cellular.
            itemSubtitles.remove(2);
            itemSubtitles.add(2, AppInstallTime.getString(R.string.spy_machine_not_available));
        }
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With no connection all three labels are disabled and read n/a, the no-network icon replaces
     * the one setWifiState put in, and slot 2 shows the device scan as not available.
     */
    @Override public void onDisconnected() {
        unsafeWifi = false;
        setWifiState(true);
        connectStatus.setEnabled(false);
        safeStatus.setEnabled(false);
        speedStatus.setEnabled(false);
        wifiLogo.setImageResource(R.drawable.no_net_connected);
        wifiName.setText(AppInstallTime.getString(R.string.home_no_connection));
        connectStatus.setText(AppInstallTime.getString(R.string.common_n_a));
        safeStatus.setText(AppInstallTime.getString(R.string.common_n_a));
        speedStatus.setText(AppInstallTime.getString(R.string.common_n_a));
        networkType = 0;
        machineNumber.setVisibility(View.INVISIBLE);
        // This text replaces the one set a few lines above, so wifiName shows
        // no_network_connected.
        wifiName.setText(AppInstallTime.getString(R.string.no_network_connected));
        if (itemSubtitles != null) {
            itemSubtitles.remove(2);
            itemSubtitles.add(2, AppInstallTime.getString(R.string.spy_machine_not_available));
        }
        if (homeAdapter != null)
            homeAdapter.notifyDataSetChanged();
    }

    public void showMobileSpeedDialog() {
        final DialogBuilder rootView = new DialogBuilder(getActivity());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 220dp converted to pixels with the screen density; at density 2 the dialog is 440px
        // wide.
        rootView.setWidth((int) (220 * dm.density));
        Drawable drawable = DrawableUtils.getDrawable(getActivity(), R.drawable.dialog_mobile_speed_icon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rootView.setTitleDrawables(drawable, null, null, null);
        rootView.setTitle(R.string.home_mobile_speed_test_dialog_title);
        rootView.setTitleColor(DrawableUtils.getColor(getActivity(), R.color.new_dialog_title));
        rootView.setMessage(R.string.home_mobile_speed_test_dialog_message);
        rootView.setMessageColor(DrawableUtils.getColor(getActivity(), R.color.new_dialog_title));
        rootView.setPositiveText(R.string.common_ok);
        rootView.setNegativeText(R.string.common_cancel);
        // OK reports true to the presenter; Cancel and dismissing the dialog both report false.
        rootView.setListener(new DialogCallbacks.Listener() {
            @Override
            public void onPositiveClick() {
                if (presenter != null)
                    presenter.onMobileSpeedDialogResult(true);
            }

            @Override
            public void onNegativeClick() {
                if (presenter != null)
                    presenter.onMobileSpeedDialogResult(false);
            }

            @Override
            public void onCancel() {
                if (presenter != null)
                    presenter.onMobileSpeedDialogResult(false);
            }
        });
        rootView.show();
    }

    /**
     * The ball's action depends on networkType: no connection shows the no-network tip, cellular
     * asks about a mobile speed test, and Wi-Fi preloads a native ad for slot 102 and opens the
     * Wi-Fi detect screen; each branch reports with its own entrance value.
     */
    public void handleBallClick() {
        switch (networkType) {
            case 0:
                showHomeDialog();
                reportDetectBallSafe();
                break;
            case 1: {
                showMobileSpeedDialog();
                reportDetectBallSpeed();
            }
            break;
            case 2: {
                MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(new
                        ViewBinder.Builder(R.layout.ad_twitter_layout)
                        .iconImageId(R.id.iv_ad_icon)
                        .mainImageId(R.id.iv_ad_cover)
                        .titleId(R.id.tv_ad_title)
                        .textId(R.id.tv_ad_desc)
                        .callToActionId(R.id.btn_ad_download)
                        .privacyInformationIconImageId(R.id.iv_ad_privacy)
                        .build());
                MoPubAdConfig build = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig(adRenderer,
                        null));
                AdManager.getInstance().loadAd(102, 1, build, true);
                openWifiDetect();
                reportDetectBallScan();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens the optimize screen with entrance "1" only when a network is available; otherwise it
     * shows a toast.
     */
    public void openOptimizeDetail() {
        Context context = getContext();
        if(NetworkUtil.isNetworkAvailable(getActivity())){
            Intent intent = new Intent(new Intent(context, NewOptimizeDetailActivity.class));
            intent.putExtra("entrance", "1");
            startActivity(intent);
        }else{
            AppInstallTime.showToast(context.getResources().getString(R.string.optimize_no_network));
        }
    }

    private void openNetProtect() {
        Context context = getContext();
        Intent intent = new Intent(new Intent(context, NetProtectActivity.class));
        startActivity(intent);
    }
    /**
     * The device scan screen opens only on Wi-Fi; without Wi-Fi the no-network screen opens.
     */
    public void openNetworkLoading() {
        if (AppInstallTime.isWifiAvailable(getContext())) {
            Intent intent = new Intent(mainActivity, RubNetWorkLoadingActivity.class);
            mainActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(mainActivity, NoneNetActivity.class);
            mainActivity.startActivity(intent);
        }
    }

    public void openFlowDetail() {
        Intent intent = new Intent(mainActivity, FlowDailyDetailActivity.class);
        // Today's date goes to the daily traffic screen as a Serializable extra.
        intent.putExtra("date", new Date());
        mainActivity.startActivity(intent);
    }

    public void openHotspot() {
        Intent intent = new Intent(mainActivity, HotspotActivity.class);
        mainActivity.startActivity(intent);
    }

    public void openProcessInfo() {
        Intent intent = new Intent(new Intent(getContext(), ProcessInfoActivity.class));
        // Request code 101 is matched in onActivityResult, which passes the result code to
        // refreshSpeedItem as a CPU rate override.
        startActivityForResult(intent,101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            refreshSpeedItem(resultCode);
        }
    }

    public void openConnectedTest() {
        Intent intent = new Intent(getContext(), SingleTest.class);
        intent.putExtra("type", "connected");
        startActivity(intent);
    }

    public void openSecurityTest() {
        Intent intent = new Intent(getContext(), SingleTest.class);
        intent.putExtra("wifiState", wifiState);
        intent.putExtra("type", "security");
        startActivity(intent);
    }

    /**
     * On cellular the speed test first asks through the mobile speed dialog, on Wi-Fi it opens
     * directly, and with no connection it does nothing.
     */
    public void openSpeedTest() {
        switch (networkType) {
            case 1: {
                showMobileSpeedDialog();
            }
            break;
            case 2: {
                Intent intent = new Intent(getContext(), SingleTest.class);
                intent.putExtra("type", "speed");
                startActivity(intent);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Runs only while attached and after the first layout has measured the circles, and never
     * twice at once.
     */
    private void startPulseAnimation() {
        if (!attached || !layoutReady) {
            return;
        }
        if (animRunning) {
            return;
        }
        animRunning = true;
        if (pulseAnimator == null) {
            pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
            // Float.compare(1000f, 0f) is positive, so step is 1000 / 60000 ≈ 0.0167; updates that
            // move the value by less than that are skipped, which limits a pass to about 60 visual
            // changes.
            final float step = (Float.compare(1000f, 0f) < 0 ? -1000f : 1000f)
                    / (2 * 60 * 500.0f);
            pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    if (Math.abs(animProgress - value) < step) {
                        return;
                    }
                    animProgress = value;
                    // Over one pass the inner circle's alpha follows |2v - 1|, from 1 down to 0 at
                    // mid-pass and back to 1, while the outer circle fades from 1 to 0 and grows
                    // from scale 1 to 1.5. At v = 0.5 the inner alpha is 0, the outer alpha 0.5
                    // and the scale 1.25.
                    float temp1 = Math.abs(2 * value - 1);
                    float temp2 = 0.5f * value + 1;
                    progressCircle.setAlpha(temp1);
                    homeCircleView.setAlpha(1 - value);
                    homeCircleView.setScaleX(temp2);
                    homeCircleView.setScaleY(temp2);
                }
            });
            pulseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Both the start and the end reset the circles to full alpha and scale 1, so a
                    // cancelled or restarted pulse does not leave them half faded.
                    progressCircle.setAlpha(1.0f);
                    homeCircleView.setAlpha(1f);
                    homeCircleView.setScaleX(1.0f);
                    homeCircleView.setScaleY(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    progressCircle.setAlpha(1.0f);
                    homeCircleView.setAlpha(1f);
                    homeCircleView.setScaleX(1.0f);
                    homeCircleView.setScaleY(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            pulseAnimator.setInterpolator(new LinearInterpolator());
            // After a 1 s delay, each 2 s linear pass repeats from the start without end, until
            // stopPulseAnimation cancels it.
            pulseAnimator.setStartDelay(1000);
            pulseAnimator.setDuration(2000);
            pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        pulseAnimator.start();
    }

    /**
     * Cancels and discards the animator together with its listeners and clears animRunning, so the
     * next start builds a new one.
     */
    private void stopPulseAnimation() {
        animRunning = false;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.removeAllListeners();
            pulseAnimator = null;
        }
    }

    public void showHomeDialog() {
        mainActivity.showNoNetworkTip();
    }

    @Override
    public void openSpeedTestFromMobile() {
        Intent intent = new Intent(getActivity(), SingleTest.class);
        intent.putExtra("type", "speed");
        intent.putExtra("from","mobile");
        mainActivity.startActivity(intent);
    }

    public void openWifiDetect() {
        Intent intent = new Intent(getActivity(), WifiDetectActivity.class);
        intent.putExtra("wifiState", wifiState);
        mainActivity.startActivity(intent);
    }

    /**
     * On Wi-Fi only, maps the RSSI to 4 levels (0 to 3) and picks the matching icon: yellow when
     * the network is unsafe or its check is stale, blue otherwise. Levels 3 and above share the
     * top icon.
     */
    @Override public void onRefresh() {
        if (!attached) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        WifiInfo info = AppManager.getInstance().getWifiHelper().getWifiManager().getConnectionInfo();
        int rssi = info.getRssi();
        int result = WifiManager.calculateSignalLevel(rssi, 4);

        Logger.debug("WiFiSignalChange", "result" + result);
        if (networkType == 2) {
            if (result >= 3) {
                if(unsafeWifi || staleWifiCheck){
                    wifiLogo.setImageResource(R.drawable.wifi_signal_3_yellow);

                } else {
                    wifiLogo.setImageResource(R.drawable.wifi_single_3_blue);
                }
            } else if (result == 2) {
                if(unsafeWifi || staleWifiCheck){
                    wifiLogo.setImageResource(R.drawable.wifi_signal_2_yellow);
                } else {
                    wifiLogo.setImageResource(R.drawable.wifi_single_2_blue);
                }
            } else if (result == 1){
                if(unsafeWifi || staleWifiCheck){
                    wifiLogo.setImageResource(R.drawable.wifi_signal_1_yellow);
                } else {
                    wifiLogo.setImageResource(R.drawable.wifi_single_1_blue);
                }
            } else {
                if(unsafeWifi || staleWifiCheck){
                    wifiLogo.setImageResource(R.drawable.wifi_signal_0_yellow);
                } else {
                    wifiLogo.setImageResource(R.drawable.wifi_single_0_blue);
                }
            }
        }
    }

    /**
     * Shows the cellular signal level only when Wi-Fi is not connected and networkType is
     * cellular; levels 3 and 2 share an icon, and level 0 or any unlisted level gets the lowest
     * icon.
     */
    private void updateMobileSignalIcon(int signalLevel) {
        if (getContext() == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.isConnected()) {
            return;
        }
        if (networkType != 1) return;
        if (signalLevel == 4) {
            wifiLogo.setImageResource(R.drawable.network_signal_safe_3);
            return;
        } else if (signalLevel == 3) {
            wifiLogo.setImageResource(R.drawable.network_signal_safe_2);
            return;
        } else if (signalLevel == 2) {
            wifiLogo.setImageResource(R.drawable.network_signal_safe_2);
            return;
        } else if (signalLevel == 1) {
            wifiLogo.setImageResource(R.drawable.network_signal_safe_1);
            return;
        } else {
            wifiLogo.setImageResource(R.drawable.network_signal_safe_0);
        }
    }

    /**
     * Priority 10 reads as failed, 11 as connected, and any other value as n/a.
     */
    private String wifiStatusText(WifiRecord wifi) {
        String connectStatusText;
        if (wifi.priority == 10) {
            connectStatusText = AppInstallTime.getString(R.string.failed);
        } else if (wifi.priority == 11) {
            connectStatusText = AppInstallTime.getString(R.string.connected);
        } else {
            connectStatusText = AppInstallTime.getString(R.string.common_n_a);
        }
        return connectStatusText;
    }

    /**
     * Types 2, 3 and 4 read as safe and other types as not safe, but types 8 and 0 are always
     * shown as n/a.
     */
    private String wifiSafeText(int securityType) {
        String safeStatusText;
        if ((securityType == 2 || securityType == 4 ||
                securityType == 3) &&
                (securityType != 5 &&
                        securityType != 6 && securityType != 7)) {
            safeStatusText = AppInstallTime.getString(R.string.home_wifi_safe);
        } else {
            safeStatusText = AppInstallTime.getString(R.string.home_wifi_not_safe);
        }
        if (securityType == 8 || securityType == 0) {
            safeStatusText = AppInstallTime.getString(R.string.common_n_a);
        }
        return safeStatusText;
    }

    /**
     * The three ball reports share one operation id and differ only by entrance: 1 from the Wi-Fi
     * branch, 2 from cellular, 3 from no connection.
     */
    private void reportDetectBallScan() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_detect_ball";
        b.entrance = String.valueOf(1);
        StatisticsReporter.upload(b);
    }

    private void reportDetectBallSpeed() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_detect_ball";
        b.entrance = String.valueOf(2);
        StatisticsReporter.upload(b);
    }

    private void reportDetectBallSafe() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_detect_ball";
        b.entrance = String.valueOf(3);
        StatisticsReporter.upload(b);
    }

    private void reportDetectConn() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_detect_conn";
        StatisticsReporter.upload(b);
    }

    private void reportDetectSave() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_detect_save";
        StatisticsReporter.upload(b);
    }

    private void reportDetectSpeed() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_detect_speed";
        StatisticsReporter.upload(b);
    }

    private void reportHomeNet() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_home_net";
        StatisticsReporter.upload(b);
        Logger.debug("statisticsVersion15","首页点击网速保护---"+b.operateId);
    }

    private void reportDetectOpti() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_detect_opti";
        StatisticsReporter.upload(b);
    }

    private void reportDetectCadge() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_detect_cadge";
        StatisticsReporter.upload(b);
    }

    private void reportFlowDetail() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_flow_detail";
        StatisticsReporter.upload(b);
    }

    private void reportHomeHot() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_home_hot";
        StatisticsReporter.upload(b);
        Logger.debug("statisticsVersion15","首页点击热点---"+b.operateId);
    }

    private void reportHomePoss() {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "c000_home_poss";
        StatisticsReporter.upload(b);
        Logger.debug("statisticsVersion15","首页点击进程信息---"+b.operateId);
    }

    /**
     * The animation reports take the entrance as an argument; onClick passes 3 for every status
     * label.
     */
    private void reportConnAnimation(int entrance) {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "f000_conn_ani";
        b.entrance = String.valueOf(entrance);
        StatisticsReporter.upload(b);
    }

    private void reportSafeAnimation(int entrance) {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "f000_safe_ani";
        b.entrance = String.valueOf(entrance);
        StatisticsReporter.upload(b);
    }

    private void reportSpeedAnimation(int entrance) {
        StatisticsBean b = StatisticsBean.create();
        b.operateId = "f000_speed_animat";
        b.entrance = String.valueOf(entrance);
        StatisticsReporter.upload(b);
    }


    /**
     * Drops clicks repeated on the same view within the filter interval or while the delay helper
     * blocks, then dispatches by view id. For each status label a native ad is preloaded under its
     * own id, the same id is recorded as the ad entrance of the scan result screen, and the test
     * opens.
     */
    @Override public void onClick(View view) {
        if (clickFilter.isRepeatedClick(view.getId())) {
            return;
        }
        if (delayedHelper.isBlocked(0)) {
            return;
        }
        // The ad renderer and config are built before the switch, so a ball click builds them too,
        // although the ball's Wi-Fi branch builds its own.
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.ad_twitter_layout)
                .iconImageId(R.id.iv_ad_icon)
                .mainImageId(R.id.iv_ad_cover)
                .titleId(R.id.tv_ad_title)
                .textId(R.id.tv_ad_desc)
                .callToActionId(R.id.btn_ad_download)
                .privacyInformationIconImageId(R.id.iv_ad_choice)
                .privacyInformationIconImageId(R.id.iv_ad_privacy)
                .build());
        MoPubAdConfig build = new MoPubAdConfig().moPubNativeConfig(new MoPubNativeConfig
                (adRenderer, null));
        switch(view.getId()) {
            case R.id.iv_main_wifi_bg:
                handleBallClick();
                break;
            case R.id.tv_wifi_connect_status:
                AdManager.getInstance().loadAd(106, 1, build, true);
                WiFiScanResultActivity.setAdEntrance(106);
                openConnectedTest();
                reportDetectConn();
                reportConnAnimation(3);
                break;
            case R.id.tv_wifi_safe_status:
                AdManager.getInstance().loadAd(107, 1, build, true);
                WiFiScanResultActivity.setAdEntrance(107);
                openSecurityTest();
                reportDetectSave();
                reportSafeAnimation(3);
                break;
            case R.id.tv_wifi_speed_status:
                AdManager.getInstance().loadAd(104, 1, build, true);
                WiFiScanResultActivity.setAdEntrance(104);
                openSpeedTest();
                reportDetectSpeed();
                reportSpeedAnimation(3);
                break;
            default:
                break;
        }
    }

    /**
     * Puts today's summed traffic into the traffic subtitle in slot 3. The size comes back as
     * number and unit, such as "12.5" and "MB", giving "12.5MB" of length 6, so the highlight
     * covers 7 characters from offset 4 for CN, TW and HK and from 0 elsewhere.
     */
    public void updateDateSubtitle() {
        FlowDataModel flowDataModel = new FlowDataModel();
        long totalRx = flowDataModel.sumRecords(new Date());
        double v = totalRx;
        String[] sizeArray = SpeedFormatter.formatSize(v);
        String sizeNum = sizeArray[0] + sizeArray[1];
        String content = String.format(AppInstallTime.getString(R.string.tv_new_8), sizeNum);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        int len = sizeNum.length();
        String loac = mainActivity.getResources().getConfiguration().locale.getCountry();
        int start = 0;
        switch (loac) {
            case "CN":
            case "TW":
            case "HK":
                start = 4;
                break;
            case "US":
                start = 0;
                break;
        }
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#effaff")), start, start + len+ 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (itemSubtitles != null) {
            itemSubtitles.remove(3);
            itemSubtitles.add(3, style);
        }
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts above 1 use the plural templates, and 0 or 1 the singular ones; the highlight covers
     * the digits plus one character, so a count of 12 highlights 3 characters.
     */
    public void updateMachineCount(int count) {
        String content1 = "";
        String content2 = "";
        if (count > 1) {
            content1 = String.format(AppInstallTime.getString(R.string.tv_new_6), count);
            content2 = String.format(AppInstallTime.getString(R.string.main_machine_number), count);
        } else {
            content1 = String.format(AppInstallTime.getString(R.string.tv_new_6_6), count);
            content2 = String.format(AppInstallTime.getString(R.string.main_machine_number_2), count);
        }
        SpannableStringBuilder style = new SpannableStringBuilder(content1);
        String countStr = String.valueOf(count);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#effaff")), 0, countStr
                .length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (itemSubtitles != null) {
            itemSubtitles.remove(2);
            itemSubtitles.add(2, style);
        }
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }

        // An unsafe result from the presenter overrides the count with the suspicious text, and a
        // stale check leaves the header text chosen by updateWifiDescription in place.
        if (!presenter.isWifiSafe((WifiRecord) null)) {
            machineNumber.setText(AppInstallTime.getString(R.string.suspicious));
        } else if (!staleWifiCheck) {
            machineNumber.setText(content2);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override public void onDetach() {
        super.onDetach();
        attached = false;
    }

    /**
     * Each dialog is created once and keeps the listener from that first call; later shows reuse
     * it until the dismiss method clears it, and only then does a new listener take effect.
     */
    @Override public void showPrimaryDialog(PopupDialog.PopupListener listener) {
        if (primaryDialog == null) {
            primaryDialog = new PrimaryDialog(getActivity());
            primaryDialog.setListener(listener);
        }
        primaryDialog.show();
    }

    @Override public void showSecondaryDialog(PopupDialog.PopupListener listener) {
        if (secondaryDialog == null) {
            secondaryDialog = new SecondaryDialog(getActivity());
            secondaryDialog.setListener(listener);
        }
        secondaryDialog.show();
    }

    @Override public void showTertiaryDialog(PopupDialog.PopupListener listener) {
        if (tertiaryDialog == null) {
            tertiaryDialog = new TertiaryDialog(getActivity());
            tertiaryDialog.setListener(listener);
        }
        tertiaryDialog.show();
    }

    @Override public void dismissPrimaryDialog() {
        if (primaryDialog != null) {
            primaryDialog.dismiss();
            primaryDialog = null;
        }
    }

    @Override public void dismissSecondaryDialog() {
        if (secondaryDialog != null) {
            secondaryDialog.dismiss();
            secondaryDialog = null;
        }
    }

    @Override public void dismissTertiaryDialog() {
        if (tertiaryDialog != null) {
            tertiaryDialog.dismiss();
            tertiaryDialog = null;
        }
    }

    @Override public void openFeedback() {
        Intent intent = new Intent(getActivity(), MenuFeedbackActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean isLocationOn() {
        return AppInstallTime.isLocationEnabled(getActivity());
    }

    /**
     * Switches the theme: safe uses the on colours, the blue icon, a larger network name and the
     * blue list style, while unsafe uses the off colours and swaps the text sizes. The two colours
     * then form a radial gradient behind the panel.
     */
    public void setWifiState(boolean wifiSafe) {
        wifiState = wifiSafe;
        int green, blue;
        if (wifiState) {
            green = DrawableUtils.getColor(getContext(), R.color.firewall_on_bg_start_color);
            blue = DrawableUtils.getColor(getContext(), R.color.firewall_on_bg_end_color);
            wifiLogo.setImageResource(R.drawable.wifi_single_3_blue);
            detectButton.setTextColor(getResources().getColor(R.color.home_detect_text_color));
            wifiName.setTextSize(TextSizeUtil.scaleTextSize(16f));
            machineNumber.setTextSize(TextSizeUtil.scaleTextSize(12f));
            homeAdapter.setBlueTheme(true);
            homeAdapter.notifyDataSetChanged();
        } else {
            green = DrawableUtils.getColor(getContext(), R.color.firewall_off_bg_start_color);
            blue = DrawableUtils.getColor(getContext(), R.color.firewall_off_bg_end_color);
            detectButton.setTextColor(getResources().getColor(R.color
                    .home_detect_text_color_yellow));
            wifiName.setTextSize(TextSizeUtil.scaleTextSize(12f));
            machineNumber.setTextSize(TextSizeUtil.scaleTextSize(16f));
            homeAdapter.setBlueTheme(false);
            homeAdapter.notifyDataSetChanged();
        }

        int colors[] = { green, blue };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gd.setGradientCenter(0.5f, 0.3f);
        // Before the header is measured its width is 0, so the display width is used instead; if
        // that is also 0 the method returns without a background or the icon refresh.
        int width = headView.getMeasuredWidth();

        if (width <= 0) {

            int w = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
            if (w <= 0) return;
            width = w;
        }
        gd.setGradientRadius(width);
        DrawableUtils.setBackground(slidingPanel, gd);

        // Repaints the Wi-Fi signal icon so it matches the new safe or unsafe state.
        onRefresh();
    }
}
