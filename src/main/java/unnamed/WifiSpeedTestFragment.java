/*
 * Shows a speedometer gauge for a speed test and opens the result screen when it ends. Startup
 * chains animations through SpeedHandler: the dot scales in, then the pointer, then ten mark
 * labels are placed on a 270-degree arc every 100 ms while the speed arc fades in, and after the
 * last mark presenter.isDetecting starts the test. Live speeds arrive in setTotalDuration and
 * become queued pointer angles, each rotation finishing before the next; the final speed arrives
 * in setStepDuration, which after a delay launches WiFiScanResultActivity. While paused, the
 * result Intent waits in pendingIntent until onResume.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.newwifidetect.SingleTest;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;
import com.jb.networkspeed.newwifidetect.wifidetecttogether.ArcProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WifiSpeedTestFragment extends PlaceholderFragment implements WifiDetectContract.View2 {

    private View rootView;
    private ImageButton backButton;
    private FrameLayout animContainer;
    private ImageView pointerDot;
    private ImageView pointerImage;
    private ArcProgress bgArc;
    private ArcProgress speedArc;
    private TextView speedText;
    private TextView wifiNameText;
    private TextView stateText;
    private TextView titleView;
    private LinearLayout rootLayout;

    /**
     * Host activity; the casts in this class mean the fragment only works inside SingleTest.
     */
    private SingleTest activity2;
    private WifiDetectContract.Presenter presenter;
    private SpeedHandler handler;
    /**
     * True between onPause and onResume; result screens requested while set are stored in
     * pendingIntent instead of started.
     */
    private boolean paused;
    /**
     * Result Intent held back while paused and started by onResume.
     */
    private Intent pendingIntent;

    private float lastAngle;
    /**
     * Mark labels in gauge order, index 0 at the lower left of the arc.
     */
    private ArrayList<TextView> markViews = new ArrayList<>();
    /**
     * Byte thresholds parsed from the labels, in the same order as markViews; setTotalDuration
     * relies on them rising.
     */
    private ArrayList<Long> markSpeeds = new ArrayList<>();
    /**
     * Pending pointer angles in degrees (0 to 270); the head is the one currently animating.
     */
    private ArrayList<Integer> angleQueue = new ArrayList<>();
    private ValueAnimator dotAnimator;
    private ValueAnimator pointerAnimator;
    /**
     * Last scale applied to the pointer, used to skip changes smaller than 0.05.
     */
    private float pointerScale;
    private float dotScale;
    private ValueAnimator arcAnimator;
    private float arcAlpha;
    private ValueAnimator fadeAnimator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_wifi_speed_test, null);
        activity2 = (SingleTest) getActivity();
        bindViews(rootView);
        initMarks();
        setupViews();
        // The finish listener is registered only off mobile network; it calls presenter.start,
        // which saves the current speed and shows the result.
        if (!((SingleTest) getActivity()).isMobileNetwork()) {
            ((SingleTest) getActivity()).setOnFinishListener(new SingleTest.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (presenter != null) {
                        presenter.start();
                    }

                }
            });
        }
        return rootView;
    }

    private void bindViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        backButton = (ImageButton) view.findViewById(R.id.ib_back);
        titleView = (TextView) view.findViewById(R.id.tv_home_title);
        animContainer = (FrameLayout) view.findViewById(R.id.fl_wifi_detect_connection_and_security_anim_container);

        pointerDot = (ImageView) view.findViewById(R.id.iv_wifi_detect_speed_pointer_dot);
        pointerImage = (ImageView) view.findViewById(R.id.iv_wifi_detect_speed_pointer);

        // bgArc fills step by step while the marks appear; speedArc follows the pointer during the
        // test.
        bgArc = (ArcProgress) view.findViewById(R.id.apb_wifi_detect_speed_test_bg);
        speedArc = (ArcProgress) view.findViewById(R.id.apb_wifi_detect_speed_test);
        speedText = (TextView) view.findViewById(R.id.tv_wifi_detect_speed);
        wifiNameText = (TextView) view.findViewById(R.id.tv_wifi_detect_speed_wifi_name);
        stateText = (TextView) view.findViewById(R.id.tv_wifi_detect_speed_test_state);
    }

    private void initMarks() {
        // The background arc starts empty and grows as positionMark reveals each label.
        bgArc.setProgress(0);
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_0kb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_200kb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_400kb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_800kb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_1_6mb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_3_0mb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_6_0mb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_12_0mb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_25_0mb));
        markViews.add((TextView) rootView.findViewById(R.id.tv_wifi_detect_speed_mark_50_0mb));
        int count = markViews.size();
        for (int i = 0; i < count; i++) {
            TextView textView = markViews.get(i);
            textView.getPaint().setAntiAlias(true);
            long unit = 0;
            // Each label must be a number followed by a two-letter unit; for example "200kb" gives
            // 200 × 1024 = 204800 and "1.6mb" gives (long)(1.6 × 1048576) = 1677721.
            String t = textView.getText().toString().toLowerCase();
            if (t.endsWith("kb")) {
                unit = 1024;
            } else if (t.endsWith("mb")) {
                unit = 1024 * 1024;
            }
            // A suffix other than kb or mb leaves the unit at 0, so that mark becomes 0; a
            // non-numeric prefix makes Float.valueOf throw NumberFormatException.
            Float f = Float.valueOf(t.substring(0, t.length() - 2));
            markSpeeds.add((long) (f * unit));
        }
    }

    private void setupViews() {
        // Deferred to the first layout pass because the gradient needs measured sizes; the
        // listener removes itself so it runs once.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] colorList = {getResources().getColor(R.color.new_home_start_color),
                        getResources().getColor(R.color.new_home_end_color)};
                int visibleRectTop = animContainer.getTop();
                int visibleRectBottom = animContainer.getBottom();
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        colorList);
                gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                // Centre y is the animation container's midpoint as a fraction of the root height,
                // e.g. top 200, bottom 800, height 1600 gives 500 / 1600 = 0.3125; the midpoint
                // uses integer division before the cast.
                gd.setGradientCenter(0.5f, (float) ((visibleRectTop + visibleRectBottom) / 2) / (float) rootLayout.getHeight());
                gd.setGradientRadius(rootLayout.getWidth());
                DrawableUtils.setBackground(rootLayout, gd);
            }
        });
        // Holds the activity weakly and drops messages once it is collected.
        handler = new SpeedHandler(Looper.getMainLooper(), ((SingleTest) getActivity()));
        presenter = new WifiSpeedPresenter();
        // A fresh presenter has state 0, so attach succeeds and reads the Wi-Fi info at once.
        presenter.attach(this, new SpeedTestDataSourceImpl());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Stopping first removes the presenter's timeout and stops the running task
                    // before the activity finishes.
                    presenter.stop();
                    presenter = null;
                }
                reportQuit(1);
                getActivity().finish();
            }
        });
        // Begins the startup chain; each animator's end message starts the next stage.
        startDotAnim();
    }

    private void startDotAnim() {
        // Animators are created lazily and reused; cancelAnimators sets them back to null so a
        // later start builds new ones.
        if (dotAnimator == null) {
            createDotAnimator();
        }
        dotAnimator.start();
    }

    private void startPointerAnim() {
        if (pointerAnimator == null) {
            createPointerAnimator();
        }
        pointerAnimator.start();
    }

    private void startArcAnim() {
        if (arcAnimator == null) {
            createArcAnimator();
        }
        arcAnimator.start();
    }

    private void startMarkAnim() {
        int curIndex = 0;
        // Places the first label; positionMark then schedules the rest itself.
        positionMark(getResources().getDimension(R.dimen.wifi_detect_speed_mark_radius), curIndex);
    }

    private void queueAngle(int angle) {
        // Angles past 270 degrees, the end of the scale, are clamped.
        int nextAngle = angle > 270 ? 270 : angle;
        angleQueue.add(nextAngle);
        // A size of 1 means no rotation was running, so one is started here; otherwise the running
        // animation's end handler picks the new angle up.
        if (angleQueue.size() == 1) {
            updateWifiInfo();
            animateNextAngle();
        }
    }

    private void updateWifiInfo() {
        WifiInfo info = AppManager.getInstance().getSystemServices().getWifiManager().getConnectionInfo();
        wifiNameText.setVisibility(View.VISIBLE);
        // On mobile network the Wi-Fi name is hidden and the state line shows the network speed
        // text instead.
        if (activity2.isMobileNetwork()) {
            wifiNameText.setVisibility(View.INVISIBLE);
            stateText.setText(getString(R.string.test_network_speed));
        }
        wifiNameText.setText(info.getSSID());
        stateText.setVisibility(View.VISIBLE);
    }

    private void animateNextAngle() {
        if (angleQueue != null && angleQueue.size() > 0) {
            int angle = angleQueue.get(0);
            // The target is the angle offset by 225 degrees; with a single value ObjectAnimator
            // starts from the view's current rotation, so consecutive angles follow on smoothly.
            ObjectAnimator anim = ObjectAnimator.ofFloat(pointerImage, "rotation", angle + 225);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The head is removed only when its rotation ends, so the queue stays
                    // non-empty while animating and queueAngle does not start a second rotation.
                    angleQueue.remove(0);
                    animateNextAngle();
                }
            });
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Undoes the 225 offset and maps 0–270 degrees to 0–100 progress; e.g.
                    // rotation 360 gives 135 degrees and progress 50.
                    float rotation = value - 225;
                    int progress = (int) (100.0f * rotation / 270.0f);
                    speedArc.setProgress(progress);
                }
            });
            anim.start();
        }
    }

    private synchronized void positionMark(final float radius, final int index) {
        // Past the last label the chain stops: the presenter starts the test through isDetecting
        // and the speed text appears.
        if (markViews == null || index < 0 || index >= markViews.size()) {
            if (presenter != null) {
                presenter.isDetecting();
            }
            speedText.setVisibility(View.VISIBLE);
            return;
        }
        final TextView tv = markViews.get(index);
        if (tv != null) {
            // Labels sit 30 degrees apart, from 405 (the same direction as 45) at index 0 down to
            // 135 at index 9, covering 270 degrees.
            int angle = 405 - index * 30;
            double radio = Math.toRadians(angle);
            float y = (float) (Math.sin(radio) * radius);
            // x is negated and screen y grows downward, so index 0 sits lower-left (x = -0.707r, y
            // = 0.707r), index 3 upper-left and index 9 lower-right.
            float x = (float) (-(Math.cos(radio) * radius));
            tv.setTranslationX(x);
            tv.setTranslationY(y);
            if (index > 0) {
                // The background arc target grows by 270/(size-1) per label with integer division:
                // 30 per step with ten labels, reaching 270 at index 9.
                ValueAnimator anim = ValueAnimator.ofInt(bgArc.getProgress(), (270 / (markViews.size() - 1)) * index);
                anim.setDuration(250);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int progress = (int) animation.getAnimatedValue();
                        bgArc.setProgress(progress);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tv.setVisibility(View.VISIBLE);
                    }
                });
                anim.start();
            }
            tv.setVisibility(View.VISIBLE);
        }
        // Each next label follows 100 ms later; once the handler is cleared the chain halts and
        // the test is not started from here.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    positionMark(radius, index + 1);
                }
            }, 100);
        }
    }

    private void createDotAnimator() {
        dotAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // Changes below 0.05 are skipped to cut redraws, so the last frame may not reach
                // 1; the end message sets the full scale.
                if (Math.abs(dotScale - value) >= 0.05) {
                    dotScale = value;
                    pointerDot.setScaleX(value);
                    pointerDot.setScaleY(value);
                }
            }
        });
        dotAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (handler != null) {
                    // SHOW_DOT makes the dot visible at scale 0 and sets the title before scaling
                    // begins.
                    handler.sendEmptyMessage(SpeedHandler.SHOW_DOT);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animator.cancel also calls onAnimationEnd, so teardown clears the handler first
                // and this null check drops the message.
                if (handler != null) {
                    // Sets the final scale, resets dotScale and starts the pointer animation.
                    handler.sendEmptyMessage(SpeedHandler.INITED_DOT_SUCCESSFUL);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        dotAnimator.setInterpolator(new AccelerateInterpolator());
        dotAnimator.setDuration(200L);
    }

    private void createPointerAnimator() {
        pointerAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                if (Math.abs(pointerScale - value) >= 0.05) {
                    pointerScale = value;
                    pointerImage.setScaleX(value);
                    pointerImage.setScaleY(value);
                }
            }
        });
        pointerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (handler != null) {
                    handler.sendEmptyMessage(SpeedHandler.SHOW_POINTER);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (handler != null) {
                    // The pointer's end message starts the mark placement and the arc fade
                    // together.
                    handler.sendEmptyMessage(SpeedHandler.INITED_POINTER_SUCCESSFUL);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        pointerAnimator.setInterpolator(new AccelerateInterpolator());
        pointerAnimator.setDuration(200L);
    }

    private void createArcAnimator() {
        arcAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        arcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                float rotation = -30.0f - value * -30.0f;
                if (Math.abs(arcAlpha - value) >= 0.05) {
                    arcAlpha = value;
                    // Fades the speed arc's alpha from 0 to 1 over 300 ms, with the same 0.05 step
                    // filter.
                    speedArc.setAlpha(value);
                }
            }
        });
        arcAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (handler != null) {
                    handler.sendEmptyMessage(SpeedHandler.SHOW_ARC);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (handler != null) {
                    handler.sendEmptyMessage(SpeedHandler.INITED_ARC_SUCCESSFUL);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        arcAnimator.setInterpolator(new LinearInterpolator());
        arcAnimator.setDuration(300L);
    }

    @Override
    public void setTotalDuration(long duration) {
        Logger.log("WifiDetectActivity", "updateScanWifiSpeed");
        // The incoming value is multiplied by 8 before comparing with the byte thresholds, then
        // clamped to the top mark.
        long speed = duration * 8;
        int count = markSpeeds.size();
        speed = speed > markSpeeds.get(markSpeeds.size() - 1) ? markSpeeds.get(markSpeeds.size() - 1) : speed;
        // Interpolate the pointer angle between the two surrounding marks, 30 degrees apart
        for (int i = 0; i < count; i++) {
            long speedMark = markSpeeds.get(i);
            if (speed > speedMark) {
                continue;
            } else {
                // At or below the first mark the angle stays 0.
                int angle = 0;
                if (i != 0) {
                    long lastMark = markSpeeds.get(i - 1);
                    // Example: between marks 204800 at index 1 and 409600 at index 2, a value of
                    // 307200 gives scale 0.5 and angle 30 + 15 = 45.
                    float scale = (speed - lastMark) / (float) (speedMark - lastMark);
                    angle = (int) ((i - 1) * 30 + scale * 30);
                }
                // The clamp guarantees some mark matches, so exactly one angle is queued per
                // update.
                queueAngle(angle);
                break;
            }
        }
        String speedInfo = SpeedFormatter.formatSpeed(duration);
        SpannableString spannableString = new SpannableString(speedInfo);
        // The formatted text is split at its first space, with the number drawn 20dp bold and the
        // rest 12dp; the text must contain a space, as index -1 would make setSpan throw.
        int index = speedInfo.indexOf(" ");
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), index, speedInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        speedText.setText(spannableString);
    }

    @Override
    public boolean isAnimating() {
        // The presenter uses this to choose saveDetectTime under the phone id (true) or
        // saveScanTime under the BSSID (false).
        return activity2.isMobileNetwork();
    }

    @Override
    public void showResult() {
        Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
        Bundle bundle = new Bundle();
        // Type 11 opens the result screen without speed data; setStepDuration uses type 5 with a
        // result bean.
        bundle.putInt("type", 11);
        intent.putExtra("result", bundle);
        if (!paused) {
            startActivity(intent);

            if (handler != null) {
                // The handler is cleared before the animators are cancelled, so their end
                // callbacks send no messages.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (presenter != null) {
                presenter.stop();
                presenter = null;
            }
            cancelAnimators();
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // While paused, launch and teardown wait; onResume starts this Intent and finishes the
            // activity.
            pendingIntent = intent;
        }
    }

    @Override
    public void setStepDuration(final long duration) {
        // Moves the gauge to the final value at once, then navigates after a pause.
        setTotalDuration(duration);
        if (handler != null) {
            // The delay is 400 ms when AdManager.isAdReady(102) is true, else 2000 ms; if the
            // handler was cleared first, nothing is launched.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null) {
                        // A zero final speed goes through showResult instead of the speed result.
                        if (duration != 0) {
                            // The presenter keeps wifiInfo and speed after returning to state 0,
                            // so the bean carries the final values.
                            WiFiScanResultBean wiFiScanResultBean = presenter.getScanResult();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 5);
                            bundle.putParcelable("speed", wiFiScanResultBean);
                            Intent intent = new Intent(TheApplication.getAppContext(), WiFiScanResultActivity.class);
                            intent.putExtra("result", bundle);

                            if (!paused) {
                                startActivity(intent);
                                // Finishing the host leads to onDestroy, which clears the handler
                                // and stops the presenter.
                                activity2.finish();
                            } else {
                                pendingIntent = intent;
                            }
                        } else {
                            showResult();
                        }
                    }
                }
            }, AdManager.getInstance().isAdReady(102) ? 400 : 2000);
        }
    }

    public void cancelAnimators() {
        // Each animator is cancelled before its listeners are removed, so cancel still delivers
        // onAnimationEnd; callers null the handler first so those callbacks post nothing.
        if (dotAnimator != null) {
            dotAnimator.cancel();
            dotAnimator.removeAllUpdateListeners();
            dotAnimator.removeAllListeners();
            dotAnimator = null;
        }
        if (pointerAnimator != null) {
            pointerAnimator.cancel();
            pointerAnimator.removeAllUpdateListeners();
            pointerAnimator.removeAllListeners();
            pointerAnimator = null;
        }
        if (arcAnimator != null) {
            arcAnimator.cancel();
            arcAnimator.removeAllUpdateListeners();
            arcAnimator.removeAllListeners();
            arcAnimator = null;
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator.removeAllListeners();
            fadeAnimator = null;
        }
    }

    private class SpeedHandler extends Handler {
        /**
         * Message codes sent by the animator listeners; each SHOW code arrives at an animation's
         * start and its INITED code at its end.
         */
        public static final int SHOW_DOT = 7;
        public static final int INITED_DOT_SUCCESSFUL = 8;
        public static final int SHOW_POINTER = 9;
        public static final int INITED_POINTER_SUCCESSFUL = 10;
        public static final int SHOW_ARC = 11;
        public static final int INITED_ARC_SUCCESSFUL = 12;
        private static final int INIT_MARK = 14;
        /**
         * Weak so queued messages do not keep the activity alive; a null activity at construction
         * leaves it null and every message is ignored.
         */
        private WeakReference<SingleTest> weakReference;

        public SpeedHandler(Looper looper, SingleTest activity) {
            super(looper);
            if (activity != null) {
                weakReference = new WeakReference(activity);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the activity is gone.
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_DOT:
                    pointerDot.setVisibility(View.VISIBLE);
                    pointerDot.setScaleX(0);
                    pointerDot.setScaleY(0);
                    titleView.setText(R.string.wifi_detect_title_speed_test);
                    break;
                case INITED_DOT_SUCCESSFUL:
                    // Resets the filter value so a rerun of the dot animation starts from 0.
                    dotScale = 0.0f;
                    pointerDot.setScaleX(1);
                    pointerDot.setScaleY(1);
                    startPointerAnim();
                    break;
                case SHOW_POINTER:
                    pointerImage.setScaleX(0);
                    pointerImage.setScaleY(0);
                    pointerImage.setVisibility(View.VISIBLE);
                    break;
                case INITED_POINTER_SUCCESSFUL:
                    pointerScale = 0.0f;
                    pointerImage.setScaleX(1);
                    pointerImage.setScaleY(1);
                    // Starting the marks here is what finally leads to the test start after the
                    // last mark is placed.
                    startMarkAnim();
                    startArcAnim();
                    break;
                case SHOW_ARC:
                    speedArc.setVisibility(View.VISIBLE);
                    break;
                case INITED_ARC_SUCCESSFUL:
                    arcAlpha = 0.0f;
                    break;
                case INIT_MARK:
                    lastAngle = 0.0f;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the pause flag, then launches any result deferred during the pause and finishes
        // the host.
        paused = false;
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes showResult and setStepDuration defer navigation until onResume.
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler goes first so end callbacks from cancelAnimators below post nothing;
        // stopping the presenter removes its timeout and stops the task.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (presenter != null) {
            presenter.stop();
            presenter = null;
        }
        cancelAnimators();
    }

    private void reportQuit(int way) {
        StatisticsBean event = StatisticsBean.create();
        event.operateId = "t000_speed_ani_quit";
        // entrance holds the exit way as text; the back button passes 1.
        event.entrance = String.valueOf(way);
        StatisticsReporter.report(event);
    }
}
