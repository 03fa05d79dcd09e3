/*
 * Drives a three-phase Wi-Fi check screen (connection, security, then speed), with its animations
 * sequenced by messages that animator listeners post to a main-looper handler. Each of the first
 * two phases opens with a short middle-icon animation: a scale for connection and a flip for
 * security. That animation's end message starts a looping spin and tells the scan controller to
 * run. The controller answers through the WifiScanListener callbacks, which mark step icons and
 * scroll the step lists; on a phase result they stop the spin, so that the spin's end message
 * starts the next phase. The speed phase swaps the rings for a dial, turns each speed reading into
 * a pointer angle and queues it, and the finishing callbacks open a result screen, or hold the
 * intent until onResume while the activity is paused.
 */
package com.jb.networkspeed.newwifidetect.wifidetecttogether;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jb.networkspeed.AdActivity;
import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.newHomePage.view.MyCircle;
import com.jb.networkspeed.newwifidetect.ScanService;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.contract.ScanController;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.contract.WifiScanListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AdManager;
import unnamed.DrawableUtils;
import unnamed.Logger;
import unnamed.SpeedFormatter;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

/**
 * Acts as the WifiScanListener passed to the scan controller's start call, so the controller's
 * results arrive through the on... callbacks further down and drive the phase changes together
 * with the handler.
 */
public class WifiDetectActivity extends BaseActivity implements WifiScanListener {

    /**
     * Created on the main looper in onCreate and set to null in onDestroy. Every animator listener
     * checks it for null before posting, so nulling it stops the cancel and end callbacks fired
     * during teardown from queuing more work.
     */
    private StatusHandler handler;

    /**
     * Counts spin-end messages (message 4); it is reset to 0 after each one, so every message 4
     * passes the ">= 1" test.
     */
    private int finishedStepCount;
    /**
     * True while a middle-icon animation or a looping spin is on screen: set by message 1, message
     * 7 and the start*Spin helpers, and cleared by message 4. The result callbacks read it: when
     * false they start the next phase directly; when true they cancel the spin and let its end
     * message start it.
     */
    private boolean animationBusy;
    /**
     * Set true when a spin starts (message 3) and set false by the connection and security result
     * callbacks. Message 4 advances to the next phase only when it is false, so a spin that ends
     * before a result has cleared it does not move the flow on.
     */
    private boolean pendingFinish;

    /**
     * Set to true in onCreate and not changed anywhere in this class, so the connection phase is
     * always scheduled 300 ms after creation.
     */
    private boolean autoStart;
    /**
     * Copied from the launching intent's wifiState extra. It picks the background gradient colours
     * and is the value isWifiConnected reports.
     */
    private boolean wifiConnected;
    private LinearLayout rootLayout;
    private FrameLayout animContainer;
    private ImageView signalIcon;
    private ImageView safeIcon;
    private ImageView speedIcon;
    private TextView signalStatusText;
    private TextView safeStatusText;
    private TextView speedStatusText;
    private ImageView middleIcon;
    private SweepView sweepView;
    private MyCircle middleRing;
    private ImageView outerRingIcon;
    private ImageView outermostRingIcon;
    private ValueAnimator middleScaleAnimator;
    private ValueAnimator middleFlipAnimator;
    private ValueAnimator circleSpinAnimator;
    private ImageView pointerDot;
    private ImageView pointerIcon;
    /**
     * speedArc follows the pointer, with its progress set as a percentage of the 270-degree sweep;
     * totalArc grows by 30 per mark as the dial labels appear.
     */
    private ArcProgress speedArc;
    private ArcProgress totalArc;
    /**
     * The ten dial labels, lowest first. Their texts are parsed into speedMarkValues, which stays
     * index-aligned with this list.
     */
    private ArrayList<TextView> speedMarkViews;
    private TextView speedText;
    private TextView wifiNameText;
    private TextView testStateText;
    private ValueAnimator speedAnimatorAA;
    private ValueAnimator speedAnimatorAB;
    private ValueAnimator speedAnimatorB;
    private TextView titleText;
    private ValueAnimator speedAnimatorF;
    private ValueAnimator ringSpinAnimator;
    private LinearLayout connectStepsContainer;
    private ScrollView connectStepScroll;
    private ImageView wifiAvailableIcon;
    private TextView wifiAvailableDesc;
    private ImageView wifiPortalIcon;
    private TextView wifiPortalDesc;
    private ImageView internetIcon;
    private TextView internetDesc;
    private ValueAnimator checkRotateAnimator;
    private ScrollView securityScroll;
    private LinearLayout securityStepsContainer;
    private ImageView dnsStatusIcon;
    private TextView dnsDesc;
    private ImageView arpStatusIcon;
    private TextView arpDesc;
    private ImageView sslStatusIcon;
    private TextView sslDesc;
    private ImageView securityIcon;
    private TextView securityCheckDesc;
    private BroadcastReceiver wifiStateReceiver;
    /**
     * Current phase: 0 before the first phase, 1 connection, 2 security, 3 speed. The handler
     * messages, the shine animator, the check rotation and the quit statistics all branch on it.
     */
    private int flowStep;
    /**
     * Which step icon the check rotation spins: 1 to 3 are the connection steps and 4 to 7 the
     * security steps. Each step callback sets the next value before restarting the rotation.
     */
    private int checkStep;
    /**
     * Set in onCreate; onDestroy logs the milliseconds elapsed since then.
     */
    private long startTimeMillis;

    /**
     * Created in onCreate and possibly again by message 2. It is set to null by the back button
     * and by the result-page methods, which is why every use checks it for null first.
     */
    private ScanController scanController;
    /**
     * FIFO of dial angles still to animate. The head is the one currently animating and is removed
     * only when its animation ends.
     */
    private ArrayList<Integer> pendingAngles;
    /**
     * Label values scaled by 1024 for "kb" and by 1024 * 1024 for "mb", in the same order as
     * speedMarkViews; onWifiSpeedUpdate places speeds between them.
     */
    private ArrayList<Long> speedMarkValues;
    /**
     * Mirrors onPause and onResume. While it is true, result navigation is stored in pendingIntent
     * instead of started, and onResume launches it.
     */
    private boolean paused = false;
    private Intent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detect);
        startTimeMillis = System.currentTimeMillis();

        Intent intent = getIntent();
        wifiConnected = intent.getBooleanExtra("wifiState", false);

        // The handler must exist before any animation starts, because every animator listener
        // posts its step to it.
        handler = new StatusHandler(getMainLooper(), this);
        autoStart = true;

        // These lists are created before bindCircleViews runs, since that method fills both
        // speedMarkViews and speedMarkValues.
        speedMarkViews = new ArrayList<>();
        speedMarkValues = new ArrayList<>();
        pendingAngles = new ArrayList<>();
        registerWifiReceiver();
        initBackButton();
        bindCircleViews();
        bindStepViews();
        bindSignalViews();
        // The gradient needs the laid-out sizes of rootLayout and animContainer, so it is applied
        // from the first global layout pass. The listener removes itself so that this happens only
        // once.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int[] gradientColors;
                if (wifiConnected) {
                    gradientColors = new int[]{getResources().getColor(R.color.new_home_start_color)
                            , getResources().getColor(R.color.new_home_end_color)};
                } else {
                    gradientColors = new int[]{getResources().getColor(R.color.home_off_bg_start_color)
                            , getResources().getColor(R.color.home_off_bg_end_color)};
                }

                applyBackgroundGradient(gradientColors);
            }

        });


        // Posted through the handler, so onDestroy's removeCallbacksAndMessages drops the phase
        // start if the activity closes within the 300 ms.
        if (autoStart && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnectionPhase();
                }
            }, 300);
        }
        // Created after the start runnable is posted but before it runs. Its first use is in
        // message 2, once the middle-scale animation has ended; the scan service is started
        // alongside it with ScanType 2.
        scanController = new WifiDetectPresenter();
        Intent scanServiceIntent = new Intent(WifiDetectActivity.this, ScanService.class);
        scanServiceIntent.putExtra("ScanType", 2);
        startService(scanServiceIntent);
    }


    /**
     * Reports quit type 3 for the phase in progress; the back button reports 1 and the hardware
     * back key 2. Nothing is reported while flowStep is still 0.
     */
    @Override
    protected void onHomePressed() {
        super.onHomePressed();
        Logger.debug("WifiDetectActivity", "mHomeKeyReceiver");

        switch (flowStep) {
            case 1:
                reportConnectAnimQuit(3);
                break;
            case 2:
                reportSafeAnimQuit(3);
                break;
            case 3:
                reportSpeedAnimQuit(3);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until rootLayout has been laid out (width 0), which is why onCreate calls it
     * from a layout listener.
     */
    private void applyBackgroundGradient(int[] ints) {
        if (rootLayout == null || rootLayout.getWidth() < 1) {
            return;
        }
        int l = animContainer.getTop();
        int h = animContainer.getBottom();
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, ints);
        background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // center the radial gradient on the animation container
        float y = (float) ((l + h) / 2) / (float) rootLayout.getHeight();
        background.setGradientCenter(0.5f, y);
        // The radius is one full root width, measured from the centre set above.
        background.setGradientRadius(rootLayout.getWidth());
        DrawableUtils.setBackground(rootLayout, background);
    }

    /**
     * Reacts to Wi-Fi network-state, signal-strength and connectivity broadcasts without reading
     * their extras. It queries the current Wi-Fi state instead, and calls reportStep on the
     * controller only when Wi-Fi is disabled or disabling. The receiver is unregistered in
     * onDestroy.
     */
    private void registerWifiReceiver() {
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = AppManager.getInstance().getManagerHub().getWifiManager().getWifiState();
                if ((state == WifiManager.WIFI_STATE_DISABLED
                        || state == WifiManager.WIFI_STATE_DISABLING)
                        && scanController != null) {
                    scanController.reportStep();
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }
        if (scanController != null) {
            scanController.stop();
        }
        cancelAllAnimators();
        logAnimationTime();
        super.onDestroy();
    }

    private void logAnimationTime() {
        Logger.debug("WifiDetectActivity:calculateAnimationTime", "[]:" + (System.currentTimeMillis() - startTimeMillis));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAllAnimators();
        finish();
    }

    /**
     * The toolbar back button stops and drops the controller before finishing, then reports quit
     * type 1 for the current phase. titleText is bound here as well; the handler changes its text
     * at the start of each phase.
     */
    private void initBackButton() {
        ImageButton backButton = findViewById(R.id.ib_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scanController != null) {
                        scanController.stop();
                        scanController = null;
                    }
                    finish();
                    switch (flowStep) {
                        case 1:
                            reportConnectAnimQuit(1);
                            break;
                        case 2:
                            reportSafeAnimQuit(1);
                            break;
                        case 3:
                            reportSpeedAnimQuit(1);
                            break;
                        default:
                            break;
                    }

                }
            });
        }
        titleText = findViewById(R.id.tv_home_title);
        titleText.getPaint().setAntiAlias(true);
    }

    /**
     * The three status icons and texts start disabled. Each pair is enabled when its phase
     * actually starts: message 2 for connection and security, message 7 for speed.
     */
    private void bindSignalViews() {
        signalIcon = findViewById(R.id.iv_wifi_detect_signal);
        signalIcon.setEnabled(false);
        safeIcon = findViewById(R.id.iv_wifi_detect_safe);
        safeIcon.setEnabled(false);
        speedIcon = findViewById(R.id.iv_wifi_detect_speed);
        speedIcon.setEnabled(false);
        signalStatusText = findViewById(R.id.tv_wifi_detect_status_signal);
        signalStatusText.setEnabled(false);
        signalStatusText.getPaint().setAntiAlias(true);

        safeStatusText = findViewById(R.id.tv_wifi_detect_status_safe);
        safeStatusText.setEnabled(false);
        safeStatusText.getPaint().setAntiAlias(true);

        speedStatusText = findViewById(R.id.tv_wifi_detect_status_speed);
        speedStatusText.setEnabled(false);
        speedStatusText.getPaint().setAntiAlias(true);
    }

    /**
     * Binds the ring and dial views and must run after speedMarkViews and speedMarkValues are
     * created. The marks are added lowest first, and placeSpeedMark derives each mark's angle from
     * its index.
     */
    private void bindCircleViews() {
        rootLayout = findViewById(R.id.ll_root);

        middleIcon = findViewById(R.id.iv_wifi_detect_middle_icon);
        sweepView = findViewById(R.id.iv_wifi_detect_circle1);
        middleRing = (MyCircle) findViewById(R.id.iv_wifi_detect_circle2);
        outerRingIcon = findViewById(R.id.iv_wifi_detect_circle3);
        outermostRingIcon = findViewById(R.id.iv_wifi_detect_circle4);
        pointerDot = findViewById(R.id.iv_wifi_detect_speed_pointer_dot);
        pointerIcon = findViewById(R.id.iv_wifi_detect_speed_pointer);
        speedArc = findViewById(R.id.apb_wifi_detect_speed_test);
        totalArc = findViewById(R.id.apb_wifi_detect_speed_test_all);
        totalArc.setProgress(0);
        wifiNameText = findViewById(R.id.tv_wifi_detect_speed_wifi_name);
        testStateText = findViewById(R.id.tv_wifi_detect_speed_test_state);
        speedText = findViewById(R.id.tv_wifi_detect_speed);
        speedText.getPaint().setAntiAlias(true);
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_0kb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_200kb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_400kb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_800kb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_1_6mb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_3_0mb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_6_0mb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_12_0mb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_25_0mb));
        speedMarkViews.add((TextView) findViewById(R.id.tv_wifi_detect_speed_mark_50_0mb));

        // parse each mark label ("200kb", "1.6mb", ...) into a value in bytes
        int length = speedMarkViews.size();
        for (int i = 0; i < length; i++) {

            TextView textView = speedMarkViews.get(i);
            textView.getPaint().setAntiAlias(true);
            String markValue = textView.getText().toString().toLowerCase();
            // A label ending in neither "kb" nor "mb" keeps a unit of 0 and so a value of 0. The
            // last two characters are dropped either way, and Float.valueOf throws if what remains
            // is not a number.
            long unitValue = 0;
            if (markValue.endsWith("kb")) {
                unitValue = 1024;
            } else if (markValue.endsWith("mb")) {
                unitValue = 1024 * 1024;
            }
            // Example: "1.6mb" gives 1.6 × 1048576 = 1677721.6, truncated to 1677721; "200kb"
            // gives 204800.
            Float floatMarkValue = Float.valueOf(markValue.substring(0, markValue.length() - 2));
            speedMarkValues.add((long) (unitValue * floatMarkValue));
        }
    }

    /**
     * Binds the two step lists: three connection checks and four security checks. Each check has
     * an icon that spins while it runs and a description whose colour marks the active step.
     */
    private void bindStepViews() {
        connectStepScroll = findViewById(R.id.sv_wifi_detect_connect_step_desc_container);
        connectStepsContainer = findViewById(R.id.ll_wifi_detect_connect_step_desc_container);
        animContainer = findViewById(R.id.fl_wifi_detect_connection_and_security_anim_container);
        wifiAvailableIcon = findViewById(R.id.iv_wifi_detect_wifi_available_check_status);
        wifiAvailableDesc = findViewById(R.id.tv_wifi_detect_wifi_available_check_desc);
        wifiAvailableDesc.getPaint().setAntiAlias(true);

        wifiPortalIcon = findViewById(R.id.iv_wifi_detect_wifi_portal_check_status);
        wifiPortalDesc = findViewById(R.id.tv_wifi_detect_wifi_portal_check_desc);
        wifiPortalDesc.getPaint().setAntiAlias(true);

        internetIcon = findViewById(R.id.iv_wifi_detect_internet_available_check_status);
        internetDesc = findViewById(R.id.tv_wifi_detect_internet_available_check_desc);
        internetDesc.getPaint().setAntiAlias(true);

        securityScroll = findViewById(R.id.sv_wifi_detect_security_step_desc_container);
        securityStepsContainer = findViewById(R.id.ll_wifi_detect_security_step_desc_container);
        dnsStatusIcon = findViewById(R.id.iv_wifi_detect_dns_check_status);
        dnsDesc = findViewById(R.id.tv_wifi_detect_dns_check_desc);
        dnsDesc.getPaint().setAntiAlias(true);

        arpStatusIcon = findViewById(R.id.iv_wifi_detect_arp_check_status);
        arpDesc = findViewById(R.id.tv_wifi_detect_arp_check_desc);
        arpDesc.getPaint().setAntiAlias(true);

        sslStatusIcon = findViewById(R.id.iv_wifi_detect_ssl_check_status);
        sslDesc = findViewById(R.id.tv_wifi_detect_ssl_check_desc);
        sslDesc.getPaint().setAntiAlias(true);

        securityIcon = findViewById(R.id.iv_wifi_detect_wifi_security_check_status);
        securityCheckDesc = findViewById(R.id.tv_wifi_detect_wifi_security_check_desc);
        securityCheckDesc.getPaint().setAntiAlias(true);
    }

    /**
     * Each phase method sets flowStep before starting its animation, because that animation's
     * listeners and handler messages branch on flowStep.
     */
    private void startConnectionPhase() {
        flowStep = 1;
        playMiddleScale();
    }

    /**
     * Entered from message 4 after the connection spin ends, or directly from
     * onWifiConnectedResult when no animation is running.
     */
    private void startSafePhase() {
        flowStep = 2;
        playMiddleFlip();
    }

    /**
     * Entered the same two ways, after the security result.
     */
    private void startSpeedPhase() {
        flowStep = 3;
        startSpeedAnimation();
    }

    /**
     * The animator is built lazily and reused; cancelAllAnimators nulls it, so the next call
     * builds a fresh one.
     */
    private void playMiddleScale() {
        if (middleScaleAnimator == null) {
            createMiddleScaleAnimator();
        }
        middleScaleAnimator.start();
    }

    private void playMiddleFlip() {
        if (middleFlipAnimator == null) {
            createMiddleFlipAnimator();
        }
        middleFlipAnimator.start();
    }

    /**
     * Marks the screen busy before the spin starts, so a result that arrives during the spin
     * cancels it instead of starting the next phase directly.
     */
    private void startSafeSpin() {
        animationBusy = true;
        startCircleSpin();
    }

    private void startRingSpinAfterSafe() {
        animationBusy = true;
        startRingSpin();
    }

    /**
     * Last angle written to the sweep view by the circle spin, 0 to 720 within each 3-second
     * cycle. The circle spin's end places the outer ring at this angle minus 90, and the ring spin
     * continues from it.
     */
    private float spinAngle;

    /**
     * Returns without starting if any ring view is missing. If the animator is already running,
     * cancelling it fires its end listener and so posts message 4 before the restart.
     */
    private void startCircleSpin() {
        if (sweepView == null || middleRing == null
                || outerRingIcon == null || outermostRingIcon == null) {
            return;
        }
        if (circleSpinAnimator == null) {
            createCircleSpinAnimator();
        } else {
            circleSpinAnimator.cancel();
        }
        circleSpinAnimator.start();


        reportConnectAnimStart();
    }


    /**
     * Same guard and restart as startCircleSpin, for the security phase's outer ring.
     */
    private void startRingSpin() {

        if (sweepView == null || middleRing == null
                || outerRingIcon == null || outermostRingIcon == null) {
            return;
        }
        if (ringSpinAnimator == null) {
            createRingSpinAnimator();
        } else {
            ringSpinAnimator.cancel();
        }
        ringSpinAnimator.start();

        reportSafeAnimStart();
    }

    /**
     * Clears every animator and all pending handler work before switching the screen to the dial.
     * Queued messages from the security phase are dropped, but the cancel and end listeners fired
     * by the cancellations can still post afterwards.
     */
    private void startSpeedAnimation() {
        cancelAllAnimators();

        securityStepsContainer.setVisibility(View.GONE);

        middleIcon.setVisibility(View.INVISIBLE);
        sweepView.setVisibility(View.INVISIBLE);
        middleRing.setVisibility(View.INVISIBLE);
        outerRingIcon.setVisibility(View.INVISIBLE);
        outermostRingIcon.setVisibility(View.INVISIBLE);
        playPointerDot();

        reportSpeedAnimStart();
    }

    private ValueAnimator pointerDotAnimator;


    /**
     * Last fraction applied to the dot's scale. Updates are skipped until the fraction moves by at
     * least 0.05, and message 8 resets it to 0 for the next run.
     */
    private float lastPointerDotScale;

    private void playPointerDot() {
        if (pointerDotAnimator == null) {
            createPointerDotAnimator();
        }
        pointerDotAnimator.start();
    }

    private ValueAnimator pointerScaleAnimator;

    /**
     * Same throttle for the pointer's scale; message 10 resets it.
     */
    private float lastPointerScale;

    private void playPointerScale() {
        if (pointerScaleAnimator == null) {
            createPointerScaleAnimator();
        }
        pointerScaleAnimator.start();
    }

    private ValueAnimator ringFadeAnimator;

    /**
     * Same throttle for speedArc's alpha; message 12 resets it.
     */
    private float lastRingAlpha;

    private void playRingFade() {
        if (ringFadeAnimator == null) {
            createRingFadeAnimator();
        }
        ringFadeAnimator.start();
    }

    /**
     * Starts the chain that places the marks one by one from index 0, at the small mark-radius
     * dimension.
     */
    private void layoutSpeedMarks() {
        placeSpeedMark((getResources().getDimension(R.dimen.wifi_detect_speed_mark_radius_small)), 0);
    }

    /**
     * Caps the angle at 270, the dial's full sweep. If the queue was empty before this call,
     * nothing is animating, so it shows the network name and starts the chain; otherwise the
     * running chain reaches this entry when the earlier ones finish. Example: readings of 48 and
     * then 90 arriving while nothing runs leave [48, 90], and the pointer moves to 48, then to 90.
     */
    private void queueAngle(int rotateAngle) {
        if (rotateAngle > 270) {
            rotateAngle = 270;
        }
        pendingAngles.add(rotateAngle);
        if (pendingAngles.size() == 1) {
            showWifiName();
            animateNextAngle();
        }

    }

    /**
     * Reads the SSID from the current connection info each time the queue restarts from empty.
     */
    private void showWifiName() {
        WifiInfo connectionInfo = AppManager.getInstance().getManagerHub().getWifiManager().getConnectionInfo();

        wifiNameText.setVisibility(View.VISIBLE);
        wifiNameText.setText(connectionInfo.getSSID());
        testStateText.setVisibility(View.VISIBLE);
    }

    /**
     * Animates the pointer from its current rotation to 225 plus the head angle over 200 ms. The
     * update listener subtracts the same 225 offset again.
     */
    private void animateNextAngle() {
        if (pendingAngles != null && pendingAngles.size() > 0) {
            int angle = pendingAngles.get(0);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pointerIcon, "rotation", 225 + angle);
            objectAnimator.setDuration(200);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    pendingAngles.remove(0);
                    animateNextAngle();
                }
            });
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Converts the rotation back to a percentage of the 270-degree sweep: rotation
                    // 273 (angle 48) gives 48 × 100 / 270 = 17.7, which is set as 17.
                    float value = (Float) animation.getAnimatedValue();
                    value -= 225;
                    value = value * 100 / 270;
                    speedArc.setProgress((int) value);

                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Places mark i on a circle, animates totalArc up to that mark, then re-schedules itself for i
     * + 1 after 100 ms through the handler. Once the index runs past the list, it tells the
     * controller to run the next step, shows the speed text and starts the pulse. Because the
     * chain goes through the handler, clearing the handler's queue stops it.
     */
    private synchronized void placeSpeedMark(final float radius, final int i) {
        if (speedMarkViews != null && i >= 0 && i < speedMarkViews.size()) {
            final TextView markView = speedMarkViews.get(i);

            if (markView != null) {
                // Marks are 30 degrees apart, starting at 405 (the same as 45) and decreasing.
                // With x negated and screen y pointing down, mark 0 lands at the lower left, mark
                // 3 (315) at the upper left and mark 9 (135) at the lower right, so the ten marks
                // run clockwise over 270 degrees.
                int degree = 405 - i * (360 / 12);
                double rad = Math.toRadians(degree);
                double x = radius * Math.cos(rad);
                double y = radius * Math.sin(rad);
                markView.setTranslationX((float) -x);
                markView.setTranslationY((float) y);
                if (i > 0) {
                    // With ten marks each step is 270 / 9 = 30, so totalArc is animated from its
                    // current progress to 30 × i and reaches 270 at the last mark. Mark 0 adds no
                    // arc.
                    ValueAnimator totalArcAnimator = ValueAnimator.ofInt(totalArc.getProgress(),
                            (270 / (speedMarkViews.size() - 1)) * i);
                    totalArcAnimator.setDuration(150);
                    totalArcAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    totalArcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            totalArc.setProgress(value);
                        }
                    });
                    totalArcAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            markView.setVisibility(View.VISIBLE);
                        }
                    });
                    totalArcAnimator.start();
                }

                markView.setVisibility(View.VISIBLE);
            }
            // When the handler is null (after onDestroy) the chain stops here.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        placeSpeedMark(radius, i + 1);
                    }
                }, 100);
            }
        } else {
            // With ten marks this branch runs on the eleventh call, at index 10, about a second
            // after index 0 was placed.
            if (scanController != null) {
                scanController.runStep();
            }
            speedText.setVisibility(View.VISIBLE);
            if (statusShineAnimator == null) {
                createShineAnimator();
            }
            statusShineAnimator.start();
        }
    }

    /**
     * Cancels, strips and nulls every animator field, so the next play* call rebuilds it. The
     * handler queue is cleared first, but cancel() still notifies the listeners of a running
     * animator, so their cancel and end messages can be posted after the clear unless the handler
     * is null, as it is in onDestroy. Animators created locally (text colours, list scrolling,
     * pointer moves, total arc) are not held in fields, so this method does not reach them.
     */
    private void cancelAllAnimators() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
            checkRotateAnimator.removeAllUpdateListeners();
            checkRotateAnimator.removeAllListeners();
            checkRotateAnimator = null;
        }
        if (middleScaleAnimator != null) {
            middleScaleAnimator.cancel();
            middleScaleAnimator.removeAllUpdateListeners();
            middleScaleAnimator.removeAllListeners();
            middleScaleAnimator = null;
        }

        if (middleFlipAnimator != null) {
            middleFlipAnimator.cancel();
            middleFlipAnimator.removeAllUpdateListeners();
            middleFlipAnimator.removeAllListeners();
            middleFlipAnimator = null;
        }

        if (circleSpinAnimator != null) {
            circleSpinAnimator.cancel();
            circleSpinAnimator.removeAllUpdateListeners();
            circleSpinAnimator.removeAllListeners();
            circleSpinAnimator = null;
        }

        if (speedAnimatorAA != null) {
            speedAnimatorAA.cancel();
            speedAnimatorAA.removeAllUpdateListeners();
            speedAnimatorAA.removeAllListeners();
            speedAnimatorAA = null;
        }

        if (speedAnimatorAB != null) {
            speedAnimatorAB.cancel();
            speedAnimatorAB.removeAllUpdateListeners();
            speedAnimatorAB.removeAllListeners();
            speedAnimatorAB = null;
        }

        if (speedAnimatorB != null) {
            speedAnimatorB.cancel();
            speedAnimatorB.removeAllUpdateListeners();
            speedAnimatorB.removeAllListeners();
            speedAnimatorB = null;
        }

        if (pointerDotAnimator != null) {
            pointerDotAnimator.cancel();
            pointerDotAnimator.removeAllUpdateListeners();
            pointerDotAnimator.removeAllListeners();
            pointerDotAnimator = null;
        }

        if (pointerScaleAnimator != null) {
            pointerScaleAnimator.cancel();
            pointerScaleAnimator.removeAllUpdateListeners();
            pointerScaleAnimator.removeAllListeners();
            pointerScaleAnimator = null;
        }

        if (ringFadeAnimator != null) {
            ringFadeAnimator.cancel();
            ringFadeAnimator.removeAllUpdateListeners();
            ringFadeAnimator.removeAllListeners();
            ringFadeAnimator = null;
        }

        if (speedAnimatorF != null) {
            speedAnimatorF.cancel();
            speedAnimatorF.removeAllUpdateListeners();
            speedAnimatorF.removeAllListeners();
            speedAnimatorF = null;
        }

        if (statusShineAnimator != null) {
            statusShineAnimator.cancel();
            statusShineAnimator.removeAllUpdateListeners();
            statusShineAnimator.removeAllListeners();
            statusShineAnimator = null;
        }

        if (ringSpinAnimator != null) {
            ringSpinAnimator.cancel();
            ringSpinAnimator.removeAllUpdateListeners();
            ringSpinAnimator.removeAllListeners();
            ringSpinAnimator = null;
        }


    }


    /**
     * Last fraction at which a check icon's rotation was applied. Unlike the other throttle
     * fields, no message resets it.
     */
    private float lastCheckProgress;

    /**
     * Builds an endlessly repeating 600 ms spin of 0 to 360 degrees per cycle, applied to the icon
     * chosen by flowStep and checkStep. The view is updated only when the fraction has moved by at
     * least 0.05, about every 18 degrees, so the icon turns in coarse steps. Start, end and cancel
     * post messages 17 and 18, which set all seven icons back to 0 degrees.
     */
    private void createCheckRotateAnimator() {
        checkRotateAnimator = ValueAnimator.ofFloat(0, 1);
        checkRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionValue = (Float) animation.getAnimatedValue();
                float angle = fractionValue * 360;
                if (Math.abs(lastCheckProgress - fractionValue) >= 0.05) {
                    lastCheckProgress = fractionValue;
                    // A checkStep outside the current phase's range, such as 4 during flowStep 1,
                    // rotates nothing.
                    if (flowStep == 1) {
                        if (checkStep == 1) {
                            wifiAvailableIcon.setRotation(angle);
                        } else if (checkStep == 2) {
                            wifiPortalIcon.setRotation(angle);
                        } else if (checkStep == 3) {
                            internetIcon.setRotation(angle);
                        }
                    } else if (flowStep == 2) {
                        if (checkStep == 4) {
                            dnsStatusIcon.setRotation(angle);
                        } else if (checkStep == 5) {
                            arpStatusIcon.setRotation(angle);
                        } else if (checkStep == 6) {
                            sslStatusIcon.setRotation(angle);
                        } else if (checkStep == 7) {
                            securityIcon.setRotation(angle);
                        }
                    }
                }
            }
        });
        checkRotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(17);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(18);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(18);
                }
            }
        });
        checkRotateAnimator.setInterpolator(new LinearInterpolator());
        checkRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        checkRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        checkRotateAnimator.setDuration(600);
    }

    /**
     * Throttle for the middle-icon scale; message 2 resets it to 0.
     */
    private float lastMiddleScale;

    /**
     * Grows the middle icon from half to full size over 200 ms: scale = 0.5 + 0.5 × fraction, so
     * fraction 0.4 gives 0.7. Start hides the icon and posts message 1, which shows it again at
     * scale 0.5 with the connection image. End or cancel posts message 2, which snaps the scale to
     * 1 and starts the connection spin and scan.
     */
    private void createMiddleScaleAnimator() {
        middleScaleAnimator = ValueAnimator.ofFloat(0, 1f);
        middleScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionValue = (Float) animation.getAnimatedValue();
                float scale = 0.5f + (1 - 0.5f) * fractionValue;
                if (Math.abs(lastMiddleScale - fractionValue) >= 0.05) {
                    lastMiddleScale = fractionValue;
                    middleIcon.setScaleX(scale);
                    middleIcon.setScaleY(scale);
                }

            }
        });
        middleScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                middleIcon.setVisibility(View.INVISIBLE);
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        middleScaleAnimator.setInterpolator(new LinearInterpolator());
        middleScaleAnimator.setDuration(200);
    }

    /**
     * Flips the middle icon about its vertical axis over 400 ms and swaps the image halfway
     * through. Up to fraction 0.5 the rotation runs from 0 to 90 degrees with the connection
     * image; after that it runs from 270 to 360 with the security image. Both 90 and 270 are
     * edge-on, so the swap happens while the icon is not visible; fraction 0.75 gives 180 + 135 =
     * 315.
     */
    private void createMiddleFlipAnimator() {
        middleFlipAnimator = ValueAnimator.ofFloat(0, 1f);
        middleFlipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionValue = (Float) animation.getAnimatedValue();
                if (fractionValue > 0.5) {
                    middleIcon.setRotationY(180 + 180 * fractionValue);
                    middleIcon.setImageResource(R.drawable.wifi_detect_middle_safe2);
                } else {
                    middleIcon.setRotationY(180 * fractionValue);
                    middleIcon.setImageResource(R.drawable.wifi_detect_middle_connect2);
                }

            }
        });


        // Messages 1 and 2 with flowStep 2 swap in the security list and then start the ring spin
        // and the security checks.
        middleFlipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        middleFlipAnimator.setInterpolator(new LinearInterpolator());
        middleFlipAnimator.setDuration(400);
    }

    /**
     * Loops every 3 seconds forever, so it ends only through cancel(), which fires both the cancel
     * and end callbacks; only the end callback is handled. Each cycle turns the sweep view two
     * full turns (fraction × 720) and the middle ring a fifth as far: fraction 0.5 puts the sweep
     * at 360 and the ring at 72. Start posts message 3 and end posts message 4, which may start
     * the security phase.
     */
    private void createCircleSpinAnimator() {
        circleSpinAnimator = ValueAnimator.ofFloat(0, 1f);
        circleSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float fractionValue = (Float) animation.getAnimatedValue();

                spinAngle = fractionValue * 720;

                sweepView.setRotation(spinAngle);

                middleRing.setRotation(spinAngle * 0.2f);
            }
        });


        circleSpinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    spinAngle = 0;
                    handler.sendEmptyMessage(3);
                    sweepView.setVisibility(View.VISIBLE);
                    middleRing.setVisibility(View.VISIBLE);
                    middleIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                    sweepView.setVisibility(View.INVISIBLE);
                    middleRing.setVisibility(View.INVISIBLE);
                    // Leaves the outer ring showing at the sweep's last angle minus 90, the angle
                    // the ring spin continues from.
                    outerRingIcon.setRotation(spinAngle - 90);
                    outerRingIcon.setVisibility(View.VISIBLE);
                    middleIcon.setVisibility(View.INVISIBLE);
                    Logger.debug("onAnimationEnd", "======" + spinAngle);
                }
            }
        });
        circleSpinAnimator.setInterpolator(new LinearInterpolator());
        circleSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        circleSpinAnimator.setDuration(3000);
    }

    /**
     * Also loops every 3 seconds until cancelled. The outer ring turns one and a half turns per
     * cycle starting from spinAngle - 90: with spinAngle 200 and fraction 0.5 it sits at 200 + 270
     * - 90 = 380. Start (message 3) shows the middle icon and both outer rings; end (message 4)
     * hides them and may start the speed phase.
     */
    private void createRingSpinAnimator() {
        ringSpinAnimator = ValueAnimator.ofFloat(0, 1f);
        ringSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionValue = (Float) animation.getAnimatedValue();
                float angle = spinAngle + fractionValue * 1.5f * 360 - 90;
                outerRingIcon.setRotation(angle);
            }
        });
        ringSpinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                    middleIcon.setVisibility(View.VISIBLE);
                    outerRingIcon.setRotation(-90);
                    outerRingIcon.setVisibility(View.VISIBLE);
                    outermostRingIcon.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                    outerRingIcon.setVisibility(View.INVISIBLE);
                    outermostRingIcon.setVisibility(View.INVISIBLE);
                    middleIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        ringSpinAnimator.setInterpolator(new LinearInterpolator());
        ringSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ringSpinAnimator.setDuration(3000);
    }

    /**
     * First step of the dial sequence: the centre dot grows from 0 to full size in 200 ms on an
     * accelerating curve. Message 7 shows it at scale 0 and switches the title and speed status to
     * the speed test; message 8 sets scale 1 and starts the pointer animation.
     */
    private void createPointerDotAnimator() {
        pointerDotAnimator = ValueAnimator.ofFloat(0, 1f);
        pointerDotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionValue = (Float) animation.getAnimatedValue();
                if (Math.abs(lastPointerDotScale - fractionValue) >= 0.05) {
                    lastPointerDotScale = fractionValue;
                    pointerDot.setScaleX(fractionValue);
                    pointerDot.setScaleY(fractionValue);
                }

            }
        });
        pointerDotAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(8);
                }
            }
        });
        pointerDotAnimator.setInterpolator(new AccelerateInterpolator());
        pointerDotAnimator.setDuration(200);
    }

    /**
     * Grows the pointer the same way. Message 9 shows it at scale 0; message 10 sets full scale,
     * starts placing the marks and fades in the arc.
     */
    private void createPointerScaleAnimator() {
        pointerScaleAnimator = ValueAnimator.ofFloat(0, 1f);
        pointerScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionValue = (Float) animation.getAnimatedValue();
                if (Math.abs(lastPointerScale - fractionValue) >= 0.05) {
                    lastPointerScale = fractionValue;
                    pointerIcon.setScaleX(fractionValue);
                    pointerIcon.setScaleY(fractionValue);
                }

            }
        });
        pointerScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(9);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
            }
        });
        pointerScaleAnimator.setInterpolator(new AccelerateInterpolator());
        pointerScaleAnimator.setDuration(200);
    }

    /**
     * Fades speedArc from transparent to opaque over 300 ms. Message 11 makes it visible when the
     * fade starts, and message 12 resets the throttle.
     */
    private void createRingFadeAnimator() {
        ringFadeAnimator = ValueAnimator.ofFloat(0, 1f);
        ringFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionValue = (Float) animation.getAnimatedValue();
                if (Math.abs(lastRingAlpha - fractionValue) >= 0.05) {
                    lastRingAlpha = fractionValue;
                    speedArc.setAlpha(fractionValue);
                }

            }
        });
        ringFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(11);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(12);
                }
            }
        });
        ringFadeAnimator.setInterpolator(new LinearInterpolator());
        ringFadeAnimator.setDuration(300);
    }


    /**
     * Pulses the current phase's status icon; it is created lazily and restarted at the start of
     * each phase and after the dial marks are placed.
     */
    private ValueAnimator statusShineAnimator;
    private float lastShineProgress;

    /**
     * Runs forever and reverses every 300 ms, so alpha goes 0 → 1 → 0 over a 600 ms pulse. In the
     * connection and security phases the middle icon pulses along with the status icon. A result
     * callback or cancelAllAnimators stops it, and both end and cancel post message 16, which
     * restores full opacity so the icon is not left faded.
     */
    private void createShineAnimator() {
        statusShineAnimator = ValueAnimator.ofFloat(0, 1f);
        statusShineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                if (Math.abs(lastShineProgress - fraction) >= 0.05) {
                    lastShineProgress = fraction;
                    if (flowStep == 1) {
                        signalIcon.setAlpha(fraction);
                        Logger.debug("createStatusShinningAnimator", "" + fraction);
                        middleIcon.setAlpha(fraction);

                    } else if (flowStep == 2) {
                        safeIcon.setAlpha(fraction);
                        middleIcon.setAlpha(fraction);
                    } else if (flowStep == 3) {
                        speedIcon.setAlpha(fraction);
                    }
                }

            }
        });
        statusShineAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(16);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(16);
                }
            }
        });
        statusShineAnimator.setInterpolator(new LinearInterpolator());
        statusShineAnimator.setDuration(300);
        statusShineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        statusShineAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    public void onWifiAvailableChecked(boolean result) {
        Logger.info("WifiDetectActivity", "updateScanWifiAvailable");
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
        }
        if (result) {
            wifiAvailableIcon.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            wifiAvailableIcon.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        wifiPortalIcon.setVisibility(View.VISIBLE);
        checkStep = 2;
        if (checkRotateAnimator == null) {
            createCheckRotateAnimator();
        }
        checkRotateAnimator.start();
        int disableColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
        int normalColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(wifiAvailableDesc, "textColor", normalColor, disableColor);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofArgb(wifiPortalDesc, "textColor", disableColor, normalColor);
            objectAnimator1.setDuration(300);
            objectAnimator1.start();

        } else {
            wifiAvailableDesc.setTextColor(disableColor);
            wifiPortalDesc.setTextColor(normalColor);
        }
        // Slides the list up by one move-step from its current offset, so each completed step
        // scrolls it one row further.
        float moveStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        float fromY = connectStepsContainer.getTranslationY();
        float toY = fromY - moveStep;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(connectStepsContainer, "translationY", toY);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    @Override
    public void onWifiPortalChecked(boolean result) {
        Logger.info("WifiDetectActivity", "updateScanWifiPortal");
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
        }
        if (result) {
            wifiPortalIcon.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            wifiPortalIcon.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        internetIcon.setVisibility(View.VISIBLE);
        checkStep = 3;
        if (checkRotateAnimator == null) {
            createCheckRotateAnimator();
        }
        checkRotateAnimator.start();
        int disableColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
        int normalColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(wifiPortalDesc, "textColor", normalColor, disableColor);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofArgb(internetDesc, "textColor", disableColor, normalColor);
            objectAnimator1.setDuration(300);
            objectAnimator1.start();

        } else {
            wifiPortalDesc.setTextColor(disableColor);
            internetDesc.setTextColor(normalColor);
        }
        float moveStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        float fromY = connectStepsContainer.getTranslationY();
        float toY = fromY - moveStep;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(connectStepsContainer, "translationY", toY);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    @Override
    public void onInternetChecked(boolean result) {
        Logger.info("WifiDetectActivity", "updateScanInternetAvailable");
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
        }
        if (result) {
            internetIcon.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            internetIcon.setImageResource(R.drawable.wifi_detect_check_failed);
        }
    }

    @Override
    public void onWifiConnectedResult(boolean result) {
        if (statusShineAnimator != null) {
            statusShineAnimator.cancel();
        }
        if (result) {
            signalStatusText.setText(R.string.wifi_detect_wifi_connected_success);
        } else {
            signalStatusText.setText(R.string.wifi_detect_wifi_connected_failed);
        }
        if (!animationBusy) {
            startSafePhase();
        } else {
            if (circleSpinAnimator != null) {
                circleSpinAnimator.cancel();
                circleSpinAnimator = null;
            }
            if (speedAnimatorAB != null) {
                speedAnimatorAB.cancel();
                speedAnimatorAB = null;
            }
        }
        // Cleared after the cancel but before the queued message 4 is handled, so that message
        // sees false and starts the next phase.
        pendingFinish = false;

    }

    @Override
    public void onWifiSecurityProgress(int progress) {
        Logger.info("WifiDetectActivity", "updateScanWifiSecurity");

    }

    @Override
    public void onWifiSecurityResult(boolean result) {
        if (statusShineAnimator != null) {
            statusShineAnimator.cancel();
        }
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
        }
        if (result) {
            safeStatusText.setText(R.string.wifi_detect_wifi_security_success);
        } else {
            safeStatusText.setText(R.string.wifi_detect_wifi_security_failed);
        }

        if (!animationBusy) {
            startSpeedPhase();
        } else if (ringSpinAnimator != null) {
            ringSpinAnimator.cancel();
            ringSpinAnimator = null;
        }
        pendingFinish = false;
    }

    @Override
    public void onDnsChecked(boolean result) {
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
        }
        if (result) {
            dnsStatusIcon.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            dnsStatusIcon.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        arpStatusIcon.setVisibility(View.VISIBLE);
        checkStep = 5;
        if (checkRotateAnimator == null) {
            createCheckRotateAnimator();
        }
        checkRotateAnimator.start();
        int disableColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
        int normalColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(dnsDesc, "textColor", normalColor, disableColor);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofArgb(arpDesc, "textColor", disableColor, normalColor);
            objectAnimator1.setDuration(300);
            objectAnimator1.start();

        } else {
            dnsDesc.setTextColor(disableColor);
            arpDesc.setTextColor(normalColor);
        }
        float moveStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        float fromY = securityStepsContainer.getTranslationY();
        float toY = fromY - moveStep;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(securityStepsContainer, "translationY", toY);
        objectAnimator.setDuration(300);
        objectAnimator.start();

    }

    @Override
    public void onArpChecked(boolean result) {
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
        }
        if (result) {
            arpStatusIcon.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            arpStatusIcon.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        sslStatusIcon.setVisibility(View.VISIBLE);
        checkStep = 6;
        if (checkRotateAnimator == null) {
            createCheckRotateAnimator();
        }
        checkRotateAnimator.start();
        int disableColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
        int normalColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(arpDesc, "textColor", normalColor, disableColor);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofArgb(sslDesc, "textColor", disableColor, normalColor);
            objectAnimator1.setDuration(300);
            objectAnimator1.start();

        } else {
            arpDesc.setTextColor(disableColor);
            sslDesc.setTextColor(normalColor);
        }

        float moveStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        float fromY = securityStepsContainer.getTranslationY();
        float toY = fromY - moveStep;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(securityStepsContainer, "translationY", toY);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    @Override
    public void onSslChecked(boolean result) {
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
        }
        if (result) {
            sslStatusIcon.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            sslStatusIcon.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        securityIcon.setVisibility(View.VISIBLE);
        checkStep = 7;
        if (checkRotateAnimator == null) {
            createCheckRotateAnimator();
        }
        checkRotateAnimator.start();
        int disableColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_disable);
        int normalColor = DrawableUtils.getColor(this, R.color.wifi_detect_status_step_text_color_normal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(sslDesc, "textColor", normalColor, disableColor);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofArgb(securityCheckDesc, "textColor", disableColor, normalColor);
            objectAnimator1.setDuration(300);
            objectAnimator1.start();

        } else {
            securityCheckDesc.setTextColor(normalColor);
            sslDesc.setTextColor(disableColor);
        }
        float moveStep = getResources().getDimension(R.dimen.wifi_detect_status_move_step);
        float fromY = securityStepsContainer.getTranslationY();
        float toY = fromY - moveStep;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(securityStepsContainer, "translationY", toY);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }


    @Override
    public void onSecurityAvailableChecked(boolean result) {
        Logger.info("WifiDetectActivity", "updateScanSecurityAvailable");
        if (checkRotateAnimator != null) {
            checkRotateAnimator.cancel();
        }
        if (result) {
            securityIcon.setImageResource(R.drawable.wifi_detect_check_success);
        } else {
            securityIcon.setImageResource(R.drawable.wifi_detect_check_failed);
        }
        securityIcon.setRotation(0);
    }

    @Override
    public void onWifiSpeedUpdate(long speedByte) {
        Logger.info("WifiDetectActivity", "updateScanWifiSpeed");
        // Multiplied by 8 before it is compared with the mark values, then capped at the top mark
        // so the angle cannot pass 270. The list must not be empty, since the top mark is read by
        // index.
        long speed = speedByte * 8;
        int length = speedMarkValues.size();
        Long maxMarkValue = speedMarkValues.get(speedMarkValues.size() - 1);
        if (speed > maxMarkValue) {
            speed = maxMarkValue;
        }
        // each interval between two marks spans 30 degrees of the dial
        for (int i = 0; i < length; i++) {
            long markValue = speedMarkValues.get(i);
            // Example with marks 204800 and 409600 at indexes 1 and 2: a reading of 40960 becomes
            // 327680 and falls at index 2, giving (122880 / 204800) × 30 + 30 = 18 + 30 = 48
            // degrees. When the first mark is 0, a reading of 0 matches index 0 and gives angle 0;
            // the capped top speed gives 8 × 30 + 30 = 270.
            if (speed <= markValue) {
                int angle = 0;
                if (i != 0) {
                    long lastMarkValue = speedMarkValues.get(i - 1);
                    angle = (int) (((float) (speed - lastMarkValue) / (float) (markValue - lastMarkValue)) * 30) + (i - 1) * 30;
                }
                queueAngle(angle);
                break;
            }
        }
        // The text is formatted from the unconverted reading. Everything before the first space is
        // drawn at 20 dp and bold, the rest at 12 dp, so the formatted text must contain a space.
        String speedString = SpeedFormatter.format(speedByte);
        SpannableString speedSpannableString = new SpannableString(speedString);
        int spaceIndex = speedString.indexOf(" ");
        speedSpannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, spaceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        speedSpannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spaceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        speedSpannableString.setSpan(new AbsoluteSizeSpan(12, true), spaceIndex, speedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        speedText.setText(speedSpannableString);
    }

    @Override
    public void onWifiSpeedFinished(final long speed) {

        if (statusShineAnimator != null) {
            statusShineAnimator.cancel();
        }
        onWifiSpeedUpdate(speed);
        // This local shadows the speedText field; the field's view is not changed here.
        String speedText = SpeedFormatter.format(speed);
        speedStatusText.setText(getString(R.string.common_speed_style, speedText));
        if (handler != null) {
            long delay = AdManager.getInstance().isEnabled(102) ? 400 : 1600;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the controller was dropped during the delay, by the back button or
                    // another result method, nothing is opened.
                    if (scanController != null) {
                        // A non-zero speed goes to AdActivity with the controller's result bean in
                        // the "result" bundle; a zero speed goes to the scan result page instead.
                        if (speed != 0) {
                            WiFiScanResultBean bean = scanController.buildResultBean();
                            Intent toSpeedResultIntent = new Intent(TheApplication.getAppContext(), AdActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("speed", bean);
                            toSpeedResultIntent.putExtra("result", bundle);
                            // Deferred to onResume while paused. This path does not stop the
                            // controller itself; onDestroy does so after finish().
                            if (!paused) {
                                startActivity(toSpeedResultIntent);
                                finish();
                            } else {
                                pendingIntent = toSpeedResultIntent;
                            }
                        } else {
                            openWifiScanResultPage();
                        }

                    }
                }
            }, delay);
        }
    }

    /**
     * Opens the scan result page with type 11 in the "result" bundle. When paused only the intent
     * is stored, and the controller keeps running until onResume finishes the activity and
     * onDestroy stops it.
     */
    private void openWifiScanResultPage() {
        Intent wifiScanIntent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 11);
        wifiScanIntent.putExtra("result", bundle);
        if (!paused) {
            startActivity(wifiScanIntent);
            if (scanController != null) {
                scanController.stop();
                scanController = null;
            }
            finish();
        } else {
            pendingIntent = wifiScanIntent;
        }

    }

    @Override
    public void onWifiCheckDone() {
        Intent wifiScanIntent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        wifiScanIntent.putExtra("result", bundle);

        if (!paused) {
            startActivity(wifiScanIntent);
            if (scanController != null) {
                scanController.stop();
                scanController = null;
            }
            finish();
        } else {
            pendingIntent = wifiScanIntent;
        }
    }

    @Override
    public void openSafeResultPage() {
        Intent wifiScanIntent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        wifiScanIntent.putExtra("result", bundle);
        if (!paused) {
            startActivity(wifiScanIntent);
            if (scanController != null) {
                scanController.stop();
                scanController = null;
            }
            finish();
        } else {
            pendingIntent = wifiScanIntent;
        }
    }

    @Override
    public void openSpeedResultPage() {
        Intent wifiScanIntent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 11);
        wifiScanIntent.putExtra("result", bundle);
        if (!paused) {
            startActivity(wifiScanIntent);
            if (scanController != null) {
                scanController.stop();
                scanController = null;
            }
            finish();
        } else {
            pendingIntent = wifiScanIntent;
        }

    }

    @Override
    public void openSpeedRetryPage() {
        Intent wifiScanIntent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 12);
        wifiScanIntent.putExtra("result", bundle);
        if (!paused) {
            startActivity(wifiScanIntent);
            if (scanController != null) {
                scanController.stop();
                scanController = null;
            }
            finish();
        } else {
            pendingIntent = wifiScanIntent;
        }

    }

    @Override
    public void onBackgroundColorChanged(int gradientStart, int gradientEnd) {
        applyBackgroundGradient(new int[]{gradientStart, gradientEnd});
    }

    @Override
    public boolean isWifiConnected() {
        return wifiConnected;
    }

    /**
     * Runs each animation-sequencing step on the main looper, keyed by the message numbers the
     * animator listeners post. Messages are ignored once either weak reference has been cleared.
     * As an inner class it reads and writes the activity's fields directly.
     */
    private class StatusHandler extends Handler {
        private WeakReference<Looper> looperRef;
        private WeakReference<WifiDetectActivity> activityRef;

        public StatusHandler(Looper looper, WifiDetectActivity activity) {
            super(looper);
            if (looper != null) {
                looperRef = new WeakReference<Looper>(looper);
            }

            if (activity != null) {
                activityRef = new WeakReference<WifiDetectActivity>(activity);
            }


        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null && looperRef != null
                    && activityRef.get() != null
                    && looperRef.get() != null) {
                switch (msg.what) {

                    // Middle animation started: marks the screen busy and shows the icon with the
                    // phase's image. In the security phase it also shows the security list and
                    // hides the connection list.
                    case 1:
                        if (flowStep == 1) {
                            animationBusy = true;
                            middleIcon.setVisibility(View.VISIBLE);
                            middleIcon.setImageResource(R.drawable.wifi_detect_middle_connect2);
                        } else if (flowStep == 2) {
                            animationBusy = true;
                            middleIcon.setVisibility(View.VISIBLE);
                            securityScroll.setVisibility(View.VISIBLE);
                            middleIcon.setImageResource(R.drawable.wifi_detect_middle_safe2);
                            connectStepScroll.setVisibility(View.GONE);
                        }
                        if (flowStep == 1) {
                            middleIcon.setScaleX(0.5f);
                            middleIcon.setScaleY(0.5f);
                        }

                        break;
                    // Middle animation finished: resets its throttle and scale, then starts the
                    // spin and the controller for the current phase. For connection, a dropped
                    // controller is re-created and the scan service started again, and the step UI
                    // turns on only if start returns true. For security it turns on only if
                    // runStep returns true.
                    case 2:
                        lastMiddleScale = 0;
                        middleIcon.setScaleX(1f);
                        middleIcon.setScaleY(1f);
                        if (flowStep == 1) {
                            startSafeSpin();
                            if (scanController == null) {
                                scanController = new WifiDetectPresenter();
                                Intent scanServiceIntent = new Intent(WifiDetectActivity.this, ScanService.class);
                                scanServiceIntent.putExtra("ScanType", 2);
                                startService(scanServiceIntent);
                            }
                            if (scanController.start(WifiDetectActivity.this, new WifiDetectAdapter())) {
                                titleText.setText(R.string.wifi_detect_title_connection_test);
                                signalIcon.setEnabled(true);
                                signalStatusText.setEnabled(true);
                                signalStatusText.setText(R.string.wifi_detect_wifi_connected_checking);
                                checkStep = 1;
                                if (checkRotateAnimator == null) {
                                    createCheckRotateAnimator();
                                }
                                checkRotateAnimator.start();
                                if (statusShineAnimator == null) {
                                    createShineAnimator();
                                }
                                statusShineAnimator.start();
                            }
                        } else if (flowStep == 2) {
                            startRingSpinAfterSafe();
                            if (scanController != null && scanController.runStep()) {
                                titleText.setText(R.string.wifi_detect_title_security_test);
                                connectStepsContainer.setVisibility(View.GONE);
                                securityStepsContainer.setVisibility(View.VISIBLE);
                                safeIcon.setEnabled(true);
                                safeStatusText.setEnabled(true);
                                safeStatusText.setText(R.string.wifi_detect_wifi_security_checking);
                                checkStep = 4;
                                if (checkRotateAnimator == null) {
                                    createCheckRotateAnimator();
                                }
                                checkRotateAnimator.start();
                                if (statusShineAnimator == null) {
                                    createShineAnimator();
                                }
                                statusShineAnimator.start();
                            }
                        }
                        break;
                    // Spin started; stays true until a result callback clears it.
                    case 3:
                        pendingFinish = true;
                        break;
                    // Spin ended. Synchronised on the activity, the same lock placeSpeedMark
                    // holds. It clears the busy flag and, unless pendingFinish is still set,
                    // starts the phase after the current one.
                    case 4:
                        synchronized (WifiDetectActivity.this) {
                            finishedStepCount++;
                            if (finishedStepCount >= 1) {
                                animationBusy = false;
                                if (pendingFinish) {
                                    if (handler != null) {
                                        long uptime = SystemClock.uptimeMillis();
                                        handler.postAtTime(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        }, WifiDetectActivity.this, uptime + 0);
                                    }
                                } else {
                                    if (flowStep == 1) {
                                        startSafePhase();
                                    } else if (flowStep == 2) {
                                        startSpeedPhase();
                                    }
                                }

                                finishedStepCount = 0;
                            }

                        }
                        break;
                    // Dot animation started: shows the dot at scale 0 and switches the title and
                    // the speed status row to the speed test.
                    case 7:
                        pointerDot.setVisibility(View.VISIBLE);
                        pointerDot.setScaleX(0f);
                        pointerDot.setScaleY(0f);

                        titleText.setText(R.string.wifi_detect_title_speed_test);
                        animationBusy = true;
                        speedIcon.setEnabled(true);
                        speedStatusText.setEnabled(true);
                        speedStatusText.setText(R.string.wifi_detect_wifi_speed_checking);
                        break;
                    // Dot finished: fixes its scale at 1 and chains the pointer growth.
                    case 8:
                        lastPointerDotScale = 0;
                        pointerDot.setScaleX(1f);
                        pointerDot.setScaleY(1f);
                        playPointerScale();
                        break;
                    case 9:
                        pointerIcon.setScaleX(0f);
                        pointerIcon.setScaleY(0f);
                        pointerIcon.setVisibility(View.VISIBLE);
                        break;
                    // Pointer finished: fixes its scale, starts the mark chain and the arc fade
                    // together.
                    case 10:
                        lastPointerScale = 0;
                        pointerIcon.setScaleX(1f);
                        pointerIcon.setScaleY(1f);
                        layoutSpeedMarks();
                        playRingFade();
                        break;
                    case 11:
                        speedArc.setVisibility(View.VISIBLE);
                        break;
                    case 12:
                        lastRingAlpha = 0;
                        break;
                    // Pulse stopped: restores full opacity on whichever icons the current phase
                    // was pulsing.
                    case 16:
                        lastShineProgress = 0;
                        if (flowStep == 1) {
                            signalIcon.setAlpha(1f);
                            middleIcon.setAlpha(1f);

                        } else if (flowStep == 2) {
                            safeIcon.setAlpha(1f);
                            middleIcon.setAlpha(1f);
                        } else if (flowStep == 3) {
                            speedIcon.setAlpha(1f);
                        }
                        break;
                    // Start and end of the check rotation both reset all seven icons to upright,
                    // whichever one was spinning.
                    case 17:
                        wifiAvailableIcon.setRotation(0);
                        wifiPortalIcon.setRotation(0);
                        internetIcon.setRotation(0);
                        dnsStatusIcon.setRotation(0);
                        arpStatusIcon.setRotation(0);
                        sslStatusIcon.setRotation(0);
                        securityIcon.setRotation(0);
                        break;
                    case 18:
                        wifiAvailableIcon.setRotation(0);
                        wifiPortalIcon.setRotation(0);
                        internetIcon.setRotation(0);
                        dnsStatusIcon.setRotation(0);
                        arpStatusIcon.setRotation(0);
                        sslStatusIcon.setRotation(0);
                        securityIcon.setRotation(0);
                        break;
                    default:
                        break;
                }
            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (flowStep) {
                case 1:
                    reportConnectAnimQuit(2);
                    break;
                case 2:
                    reportSafeAnimQuit(2);
                    break;
                case 3:
                    reportSpeedAnimQuit(2);
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each report builds a statistics bean with an operation id. For start events the entrance is
     * 1; for quit events it carries the quit type (1 back button, 2 back key, 3 home).
     */
    private void reportConnectAnimStart() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_conn_ani";
        bean.entrance = String.valueOf(1);
        StatisticsReporter.report(bean);
    }

    /**
     * Logs and reports a quit during the connection phase, with the given quit type as the
     * entrance.
     */
    private void reportConnectAnimQuit(int quitType) {

        Logger.debug("WifiDetectActivity", "---" + quitType + "---连接动画退出");
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_conn_ani_quit";
        bean.entrance = String.valueOf(quitType);
        StatisticsReporter.report(bean);
    }

    private void reportSafeAnimStart() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_safe_ani";
        bean.entrance = String.valueOf(1);
        StatisticsReporter.report(bean);
    }

    /**
     * Same as reportConnectAnimQuit, for the security phase.
     */
    private void reportSafeAnimQuit(int quitType) {
        Logger.debug("WifiDetectActivity", "---" + quitType + "---安全动画退出");

        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_safe_ani_quit";
        bean.entrance = String.valueOf(quitType);
        StatisticsReporter.report(bean);
    }

    private void reportSpeedAnimStart() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_speed_animat";
        bean.entrance = String.valueOf(1);
        StatisticsReporter.report(bean);
    }

    /**
     * Same as reportConnectAnimQuit, for the speed phase.
     */
    private void reportSpeedAnimQuit(int quitType) {
        Logger.debug("WifiDetectActivity", "---" + quitType + "---测速动画退出");

        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_speed_ani_quit";
        bean.entrance = String.valueOf(quitType);
        StatisticsReporter.report(bean);
    }
}
