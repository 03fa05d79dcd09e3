/*
 * Shows a full-screen overlay in which a rocket, fire, air trails, meteors and a rotating moon
 * loop while queued app icons, and optionally a cache icon, are flung one at a time along a
 * down-left diagonal. The constructor fills the queue, builds the views and creates every
 * animator. show() adds the window, starts the loops and the icon chain, and arms a timeout. Two
 * icon views take turns, each running a fly-in, a repeating spin and a fly-out; the fly-out's end
 * hands over to the other view, or calls stop() once finishedCount reaches totalCount.
 * onAppStopped cuts a spin short when the reported package matches the item on screen, and stop()
 * releases all animators and removes the window.
 */
package com.jb.networkspeed.function.networkoptimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.networkoptimization.accessibility.BoostAccessibilityService;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.LogUtil;
import unnamed.RomUtil;

public class PowerBoostView extends BoostViewBase {


    /**
     * Stored as the application context, so the overlay's string, icon and package-manager lookups
     * do not hold on to the caller's context.
     */
    private Context context;

    /**
     * Adds rootView as an overlay window in show() and removes it in stop() and remove().
     */
    private WindowManager windowManager;

    private View rootView;

    private ImageView rocketImage;

    private ImageView fireImage;
    private ImageView horizontalAirImage;
    private ImageView verticalAirImage;
    private ImageView bigMeteorImage1;
    private ImageView bigMeteorImage2;
    private ImageView smallMeteorImage1;
    private ImageView smallMeteorImage2;
    private ImageView smallMeteorImage3;
    private ImageView smallMeteorImage4;

    /**
     * Icon view used on even passes (finishedCount 0, 2, 4, ...).
     */
    private ImageView upperIconImage;

    /**
     * Icon view used on odd passes (finishedCount 1, 3, ...).
     */
    private ImageView lowerIconImage;

    private ImageView moonImage;

    /**
     * Shows either the cache label or the current app name with its position in the app count.
     */
    private TextView statusText;

    /**
     * Posts the timeout that calls stop(). stop() and remove() set it to null, after which show()
     * schedules no timeout.
     */
    private Handler handler;

    /**
     * Length in pixels of each diagonal flight. Meteor animators capture it when they are built,
     * and each icon fly-out frame reads it.
     */
    private int travelDistance;
    private int screenHeight;

    private Callback callback;

    /**
     * Last spin angle of the upper icon, so its fly-out continues from wherever the spin stopped,
     * even when the spin was cut short.
     */
    private float upperAngle;

    /**
     * Same as upperAngle, for the lower icon.
     */
    private float lowerAngle;

    /**
     * Upper chain: fly-in for 480 ms, then a 560 ms spin run 15 times, then a 280 ms fly-out. Each
     * stage's end listener starts the next stage.
     */
    private ValueAnimator upperFirstAnimator;

    private ValueAnimator upperSecondAnimator;

    private ValueAnimator upperThirdAnimator;

    /**
     * Lower chain with the same timing; its fly-out end restarts the upper chain.
     */
    private ValueAnimator lowerFirstAnimator;

    private ValueAnimator lowerSecondAnimator;

    private ValueAnimator lowerThirdAnimator;

    private ObjectAnimator moonAnimator;

    private ValueAnimator bounceAnimator;

    /**
     * Six looping meteor flights with staggered start delays.
     */
    private List<ValueAnimator> meteorAnimators;

    private ValueAnimator airAnimator;

    private ValueAnimator fireAnimator;

    /**
     * True between addView and removeView. It prevents a second add or remove and decides whether
     * onDismiss fires.
     */
    private boolean attached;

    /**
     * Apps only, without the cache entry; its size is the total in the status text's count.
     */
    private List<String> packages;

    /**
     * Number of items whose fly-out has finished. Its parity picks the active icon view, and
     * comparing it with totalCount ends the run.
     */
    private int finishedCount;

    /**
     * Package whose stop report ends the current spin early. It is null before the first spin and
     * is reset to "default" whenever a fly-out starts.
     */
    private String currentPackage;

    /**
     * Number of icon passes to run, one per app plus one for the cache when shown.
     */
    private int totalCount;

    /**
     * Queue of items still to animate; its head is the item on screen and is dropped when that
     * item's fly-out starts. "cache" is appended after all apps, so it always comes last.
     */
    private ArrayList<String> pendingPackages = new ArrayList<>();


    /**
     * Order matters here. The views are created before the animators that target them, and
     * travelDistance is set before initAnimations because the meteor animators read it as their
     * end value.
     */
    PowerBoostView(Context context, boolean cacheVisible, @NonNull List<String> packageList) {

        this.context = context.getApplicationContext();


        DisplayMetrics metrics = TheApplication.getAppContext().getResources().getDisplayMetrics();
        packages = new ArrayList<>();
        // Apps go into both lists: packages keeps the app count for the status text, while
        // pendingPackages is consumed as the run proceeds.
        if (packageList != null && packageList.size() > 0) {
            packages.addAll(packageList);
            pendingPackages.addAll(packageList);
        }
        if (cacheVisible) {
            pendingPackages.add("cache");
        }

        // Example: three apps plus cache gives 4, so four icon passes run before stop().
        totalCount = (cacheVisible ? 1 : 0) + packages.size();


        rootView = createView();

        // Example: a screen 1080 px wide gives 1296 px, enough for a flight to leave the screen.
        travelDistance = (int) (metrics.widthPixels * 1.2f);
        screenHeight = metrics.heightPixels;


        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        // Bound to the looper of the thread running the constructor, which is where the timeout
        // later runs.
        handler = new Handler();


        initAnimations();

    }

    /**
     * Inflated with no parent because the view becomes the root of its own window; the icon views
     * and status text are cached in fields for the animators.
     */
    private View createView() {

        View rootView = LayoutInflater.from(context).inflate(R.layout.new_power_boost_view_layout, null);

        rocketImage = rootView.findViewById(R.id.iv_boost_rocket);

        fireImage = rootView.findViewById(R.id.iv_boost_fire);
        horizontalAirImage = rootView.findViewById(R.id.iv_horizontal_air);
        verticalAirImage = rootView.findViewById(R.id.iv_vertical_air);
        bigMeteorImage1 = rootView.findViewById(R.id.iv_boost_meteor_big1);
        bigMeteorImage2 = rootView.findViewById(R.id.iv_boost_meteor_big2);
        smallMeteorImage1 = rootView.findViewById(R.id.iv_boost_meteor_small1);
        smallMeteorImage2 = rootView.findViewById(R.id.iv_boost_meteor_small2);
        smallMeteorImage3 = rootView.findViewById(R.id.iv_boost_meteor_small3);
        smallMeteorImage4 = rootView.findViewById(R.id.iv_boost_meteor_small4);
        lowerIconImage = rootView.findViewById(R.id.iv_boost_icon_small);
        upperIconImage = rootView.findViewById(R.id.iv_boost_icon_big);
        statusText = rootView.findViewById(R.id.tv_boost_);
        moonImage = rootView.findViewById(R.id.iv_boost_moon);
        return rootView;
    }

    public void initBounceAnimator() {
        // CycleInterpolator(5) turns progress into a sine that completes five cycles per 900 ms,
        // so the offset swings between -8 dp and +8 dp roughly every 180 ms. The rocket, fire and
        // both air images get the same offset, so they shake as one.
        bounceAnimator = ValueAnimator.ofFloat(0f, DensityUtil.dpToPx(8f));
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                rocketImage.setTranslationY(value);
                fireImage.setTranslationY(value);
                horizontalAirImage.setTranslationY(value);
                verticalAirImage.setTranslationY(value);
            }
        });
        bounceAnimator.setDuration(900);
        bounceAnimator.setInterpolator(new CycleInterpolator(5));
        bounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);


    }

    public void initAirAnimator() {

        // Fades both trails out and back in once per 1200 ms. The keyframes are symmetric, so
        // REVERSE repeats look the same as forward ones.
        airAnimator = ValueAnimator.ofFloat(1.f, 0f, 1.f);
        airAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                horizontalAirImage.setAlpha(value);
                verticalAirImage.setAlpha(value);

            }
        });
        airAnimator.setDuration(1200);
        airAnimator.setRepeatCount(ValueAnimator.INFINITE);
        airAnimator.setRepeatMode(ValueAnimator.REVERSE);


    }

    public void initFireAnimator() {

        fireAnimator = ValueAnimator.ofFloat(0.6f, 0.9f);
        fireAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                fireImage.setAlpha(value);
                // Scale tracks alpha: alpha 0.6 gives scale 0.85, and alpha 0.9 gives 0.3 * 2 / 3
                // + 0.85 = 1.05, so the flame grows as it brightens.
                fireImage.setScaleX((value - 0.6f) * 2 / 3 + 0.85f);
                fireImage.setScaleY((value - 0.6f) * 2 / 3 + 0.85f);
            }
        });
        fireAnimator.setDuration(600);
        fireAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fireAnimator.setRepeatMode(ValueAnimator.REVERSE);

    }

    public void initMeteorAnimators() {

        // Delays step by 120 ms across the 600 ms flight, so the meteors enter staggered. A start
        // delay applies only to the first run, so the offsets persist across restarts, and the 600
        // ms delay puts the sixth meteor in step with the first.
        ValueAnimator animator1 = createMeteorAnimator(smallMeteorImage1, 0);
        ValueAnimator animator2 = createMeteorAnimator(smallMeteorImage3, 120);
        ValueAnimator animator3 = createMeteorAnimator(bigMeteorImage1, 240);
        ValueAnimator animator4 = createMeteorAnimator(smallMeteorImage2, 360);
        ValueAnimator animator5 = createMeteorAnimator(smallMeteorImage4, 480);
        ValueAnimator animator6 = createMeteorAnimator(bigMeteorImage2, 600);


        meteorAnimators = new ArrayList<>();

        meteorAnimators.add(animator1);
        meteorAnimators.add(animator2);
        meteorAnimators.add(animator3);
        meteorAnimators.add(animator4);
        meteorAnimators.add(animator5);
        meteorAnimators.add(animator6);

    }

    /**
     * Moves the view from its layout position down and to the left along a slope of 0.8, covering
     * travelDistance pixels in 600 ms, and restarts from the origin forever. With travelDistance
     * 1296 the view ends 1296 px left and about 1037 px down. The animator is returned unstarted,
     * so the caller must keep it in order to start and release it.
     */
    @CheckResult
    public ValueAnimator createMeteorAnimator(@NonNull final View view, int startDelay) {

        ValueAnimator animator1 = ValueAnimator.ofInt(0, travelDistance);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int distance = (int) animation.getAnimatedValue();
                view.setTranslationX(-distance);
                view.setTranslationY(0.8f * distance);

            }
        });
        animator1.setStartDelay(startDelay);
        animator1.setRepeatMode(ValueAnimator.RESTART);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.setDuration(600);

        return animator1;

    }

    public void initIconAnimators() {

        initUpperIconAnimators();

        initLowerIconAnimators();


    }

    /**
     * Builds the upper icon's three-stage chain. initLowerIconAnimators mirrors it, and the two
     * fly-out end listeners hand control back and forth.
     */
    private void initUpperIconAnimators() {

        upperFirstAnimator = ValueAnimator.ofFloat(0, 1.f);
        upperFirstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                // The fly-in ends 190 dp along the same 0.8 diagonal as the meteors, turned 150
                // degrees. At density 3 that point is (-570, 456) px.
                int length = DensityUtil.dpToPx(190f);

                upperIconImage.setTranslationX(-value * length);
                upperIconImage.setTranslationY(length * (0.8f * value));
                upperIconImage.setRotation(value * 150f);

            }
        });
        upperFirstAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtil.d("NewPowerBoostView:onAnimationEnd", "[上方图标第一段结束]:");
                if (upperSecondAnimator != null) {
                    upperSecondAnimator.start();
                }


            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Loads the head item's icon and label as the fly-in begins. With an empty queue
                // the icon and text keep whatever they showed before.
                if (pendingPackages.size() < 1) {
                    return;
                }

                String pkg = pendingPackages.get(0);
                Drawable iconDrawable = getCurrentIcon();
                upperIconImage.setImageDrawable(iconDrawable);
                // The cache entry shows a fixed label instead of an app name and count.
                if ("cache".equals(pkg)) {
                    statusText.setText(context.getString(R.string.clean_cache));
                } else {
                    PackageManager pm = context.getPackageManager();
                    String appNameStr;
                    try {
                        // An app that is no longer installed still gets a status line, using the
                        // unknown label as its name.
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        appNameStr = info.loadLabel(pm).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Resources resources = context.getResources();
                        appNameStr = resources.getString(R.string.common_unknown);
                    }

                    // finishedCount + 1 is the 1-based position. Because cache is queued last, app
                    // entries read 1 of 3, 2 of 3, 3 of 3 when there are three apps.
                    statusText.setText(context.getString(R.string.stop_apps, appNameStr, finishedCount + 1, packages.size()));
                }

            }
        });
        upperFirstAnimator.setDuration(480);

        upperSecondAnimator = ValueAnimator.ofFloat(0, 1.f);
        upperSecondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                // Each repeat restarts at 150 degrees and ends at 510, which is the same visual
                // angle, so the 15 runs (8400 ms) look like one continuous spin.
                upperAngle = 150f + value * 360f;
                upperIconImage.setRotation(upperAngle);

            }
        });
        upperSecondAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Stage 2 is the only window in which onAppStopped reacts. With an empty queue it
                // waits for no package.
                currentPackage = pendingPackages.isEmpty() ? "default" : pendingPackages.get(0);
                LogUtil.d("NewPowerBoostView:onAnimationEnd", "[上方图标第二段开始]:" + currentPackage);
                // Pins the icon at the fly-in end point, so the spin happens in place whatever
                // position the fly-in reached.
                upperIconImage.setTranslationX(-DensityUtil.dpToPx(190));
                upperIconImage.setTranslationY(DensityUtil.dpToPx(190) * 0.8f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                LogUtil.d("NewPowerBoostView:onAnimationEnd", "[上方图标第二段结束]:");
                // The spin's end, whether natural or cut short, leads into the fly-out.
                upperThirdAnimator.start();

            }
        });

        upperSecondAnimator.setRepeatMode(ValueAnimator.RESTART);
        upperSecondAnimator.setRepeatCount(14);
        upperSecondAnimator.setInterpolator(new LinearInterpolator());
        upperSecondAnimator.setDuration(560);

        upperThirdAnimator = ValueAnimator.ofFloat(0, 1);
        upperThirdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                float length = DensityUtil.dpToPx(190f);

                // Continues from 190 dp out to travelDistance along the same diagonal (for example
                // 570 to 1296 px), so the icon leaves the screen from the spot where it spun.
                upperIconImage.setTranslationX(-(length + (travelDistance - length) * value));
                upperIconImage.setTranslationY(0.8f * (length + (travelDistance - length) * value));
                // The rotation picks up at the last spin angle and adds 130 degrees, so there is
                // no visible jump.
                upperIconImage.setRotation(upperAngle + value * 130f);

            }
        });
        upperThirdAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Resetting currentPackage and dropping the head here means a late stop report for
                // this item is ignored, and the next fly-in already sees the next item.
                currentPackage = "default";

                if (pendingPackages.size() > 0) {
                    pendingPackages.remove(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                LogUtil.d("NewPowerBoostView:onAnimationEnd", "[上方图标第三段结束]:");

                // Example with totalCount 2: after this pass finishedCount is 1, so the lower
                // chain runs; after the lower pass it is 2 and stop() is called. With totalCount
                // 0, one blank pass still runs before stop().
                finishedCount++;

                if (lowerFirstAnimator != null && finishedCount < totalCount) {
                    lowerFirstAnimator.start();
                } else {
                    stop();
                }


            }
        });
        upperThirdAnimator.setDuration(280);

    }

    /**
     * Same geometry, timing and queue handling as the upper chain, but applied to the other icon
     * view.
     */
    private void initLowerIconAnimators() {

        lowerFirstAnimator = ValueAnimator.ofFloat(0, 1);
        lowerFirstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                int length = DensityUtil.dpToPx(190);
                lowerIconImage.setTranslationX(-value * length);
                lowerIconImage.setTranslationY(length * (0.8f * value));
                lowerIconImage.setRotation(150f * value);

            }
        });
        lowerFirstAnimator.setDuration(480);
        lowerFirstAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (lowerSecondAnimator != null) {
                    lowerSecondAnimator.start();
                    LogUtil.d("NewPowerBoostView:onAnimationEnd", "[下方图标第一段结束]:");
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if (pendingPackages.size() < 1) {
                    return;
                }

                String pkg = pendingPackages.get(0);
                Drawable iconDrawable = getCurrentIcon();
                lowerIconImage.setImageDrawable(iconDrawable);
                if ("cache".equals(pkg)) {
                    statusText.setText(context.getString(R.string.clean_cache));
                } else {
                    PackageManager pm = context.getPackageManager();
                    String appNameStr;
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        appNameStr = info.loadLabel(pm).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Resources resources = context.getResources();
                        appNameStr = resources.getString(R.string.common_unknown);
                    }

                    statusText.setText(context.getString(R.string.stop_apps, appNameStr, finishedCount + 1, packages.size()));

                }

            }
        });

        lowerSecondAnimator = ValueAnimator.ofFloat(0, 1);
        lowerSecondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                // Carried into lowerThirdAnimator so the lower fly-out starts from the angle where
                // the spin ended.
                lowerAngle = 150f + value * 360;
                lowerIconImage.setRotation(lowerAngle);

            }
        });
        lowerSecondAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                currentPackage = pendingPackages.get(0);
                LogUtil.d("NewPowerBoostView:onAnimationEnd", "[下方图标第二段开始]:" + currentPackage);
                lowerIconImage.setTranslationX(-DensityUtil.dpToPx(190));
                lowerIconImage.setTranslationY(DensityUtil.dpToPx(190) * 0.8f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                LogUtil.d("NewPowerBoostView:onAnimationEnd", "[下方图标第二段结束]:");
                lowerThirdAnimator.start();
            }
        });
        lowerSecondAnimator.setDuration(560);
        lowerSecondAnimator.setRepeatCount(14);
        lowerSecondAnimator.setRepeatMode(ValueAnimator.RESTART);
        lowerSecondAnimator.setInterpolator(new LinearInterpolator());

        lowerThirdAnimator = ValueAnimator.ofFloat(0, 1);
        lowerThirdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (float) animation.getAnimatedValue();

                int length = DensityUtil.dpToPx(190);

                lowerIconImage.setTranslationX(-(length + (travelDistance - length) * value));
                lowerIconImage.setTranslationY(0.8f * (length + (travelDistance - length) * value));
                // Continues from the saved spin angle, as in the upper fly-out.
                lowerIconImage.setRotation(lowerAngle + value * 130f);

            }
        });
        lowerThirdAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                currentPackage = "default";

                if (pendingPackages.size() > 0) {
                    pendingPackages.remove(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtil.d("NewPowerBoostView:onAnimationEnd", "[下方图标第三段结束]:");
                // This pass is now counted; the parity check in advanceSequence then points at the
                // upper view again.
                finishedCount++;

                // Same end test as the upper fly-out, with the roles swapped.
                if (finishedCount < totalCount && upperFirstAnimator != null) {
                    upperFirstAnimator.start();
                } else {
                    stop();
                }

            }
        });

        lowerThirdAnimator.setDuration(280);


    }

    /**
     * Returns the icon for the queue head: a fixed drawable for "cache", otherwise the app's icon.
     * It returns null when the queue is empty.
     */
    private Drawable getCurrentIcon() {
        Drawable result = null;
        if (pendingPackages.size() <= 0) {
            return result;
        }

        String pkg = pendingPackages.get(0);
        if ("cache".equals(pkg)) {
            Resources res = context.getResources();
            result = res.getDrawable(R.drawable.memory);
        } else {
            PackageManager pm = context.getPackageManager();
            try {
                result = pm.getApplicationIcon(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // An uninstalled package falls back to the system default activity icon, so the
                // view is never left blank for a named item.
                result = pm.getDefaultActivityIcon();
            }
        }


        return result;
    }


    public void initMoonAnimator() {
        // One full turn every 5 s; the linear interpolator keeps the speed constant across
        // restarts.
        moonAnimator = ObjectAnimator.ofFloat(moonImage, "rotation", 0, 360);
        moonAnimator.setDuration(5000);
        moonAnimator.setInterpolator(new LinearInterpolator());
        moonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        moonAnimator.setRepeatMode(ObjectAnimator.RESTART);

    }

    @Override
    public void show() {
        // Guards against adding the same view to the window manager twice.
        if (!attached) {
            attached = true;

            WindowManager.LayoutParams layoutParams;

            // These vendor ROMs get a toast-type window and all others a system alert window. Both
            // are full-screen, non-focusable, translucent overlays laid out over the whole screen.
            if (RomUtil.isFirstVendorRom() || RomUtil.isSecondVendorRom() || RomUtil.isFourthVendorRom()
                    || RomUtil.isNinthVendorRom() || RomUtil.isEighthVendorRom() || RomUtil.isSixthVendorRom()) {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        PixelFormat.TRANSLUCENT);
                LogUtil.d("lqf", "3大家族出现了  前方高能");
            } else {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        PixelFormat.TRANSLUCENT);
            }

            layoutParams.alpha = 1.f;
            // Keeps the overlay in portrait while it is shown.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            windowManager.addView(rootView, layoutParams);

            if (callback != null) {
                callback.onShow();
            }


            // The animations start only after the window is added and onShow has fired.
            startStartAnimations();

            if (handler != null) {
                // Fallback stop after 15 s per item, with a minimum of 15 s. For example,
                // totalCount 4 gives 60000 ms, while one uninterrupted pass takes 480 + 15 * 560 +
                // 280 = 9160 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stop();
                    }
                }, ((totalCount > 1 ? totalCount : 1) * 15 * 1000));
            }
        }
    }

    /**
     * Ends the whole run: tells the accessibility service to stop, cancels the timeout, releases
     * the animators, notifies the callback and removes the window. It is reached from the final
     * fly-out, from the timeout, or from outside callers.
     */
    public void stop() {

        BoostAccessibilityService.stopBoost(TheApplication.getAppContext());

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Releasing the animators before the window goes away means no further stage can start
        // during teardown.
        releaseAnimators();

        if (callback != null) {
            // onDismiss fires only while the window is still up, so calling stop() after remove()
            // does not notify a second time.
            if (attached) {
                callback.onDismiss();
            }
        }

        if (attached) {
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                attached = false;
            }
        }

    }

    @Override
    public void remove() {
        // Unlike stop(), this clears only the timeout and the window. The animators keep their
        // listeners, the accessibility service is not told, and onDismiss is not called.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (attached) {
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                attached = false;
            }
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The icon chain always begins with the upper view and the head of the queue.
     */
    public void startFirstStage() {

        upperFirstAnimator.start();

    }

    /**
     * Creates every animator without starting any; the icon and meteor animators rely on
     * travelDistance already being set.
     */
    public void initAnimations() {

        initBounceAnimator();

        initAirAnimator();

        initFireAnimator();

        initMoonAnimator();

        initMeteorAnimators();

        initIconAnimators();

    }

    /**
     * Starts the ambient loops first, then the icon chain, whose end eventually calls stop().
     */
    public void startStartAnimations() {

        if (bounceAnimator != null) {
            bounceAnimator.start();
        }
        if (fireAnimator != null) {
            fireAnimator.start();
        }

        if (airAnimator != null) {
            airAnimator.start();
        }

        if (moonAnimator != null) {
            moonAnimator.start();
        }

        if (meteorAnimators != null && !meteorAnimators.isEmpty()) {
            for (int i = 0; i < meteorAnimators.size(); i++) {
                meteorAnimators.get(i).start();
            }
        }

        startFirstStage();

    }


    /**
     * Listeners are removed before each cancel because cancelling fires end callbacks, which would
     * otherwise start the next stage or call stop() again. Fields are set to null so a repeated
     * release skips them.
     */
    public void releaseAnimators() {
        if (bounceAnimator != null) {
            bounceAnimator.removeAllListeners();
            bounceAnimator.removeAllUpdateListeners();
            bounceAnimator.cancel();

            bounceAnimator = null;
        }

        if (fireAnimator != null) {
            fireAnimator.removeAllListeners();
            fireAnimator.removeAllUpdateListeners();
            fireAnimator.cancel();
            fireAnimator = null;
        }

        if (airAnimator != null) {
            airAnimator.removeAllListeners();
            airAnimator.removeAllUpdateListeners();
            airAnimator.cancel();

            airAnimator = null;
        }

        if (moonAnimator != null) {
            moonAnimator.removeAllListeners();
            moonAnimator.removeAllUpdateListeners();
            moonAnimator.cancel();
            moonAnimator = null;
        }

        if (meteorAnimators != null && !meteorAnimators.isEmpty()) {
            int size = meteorAnimators.size();
            for (int i = 0; i < size; i++) {
                ValueAnimator animator = meteorAnimators.get(i);
                if (animator != null) {
                    animator.removeAllListeners();
                    animator.removeAllUpdateListeners();
                    animator.cancel();
                }
            }
            meteorAnimators = null;
        }

        if (upperFirstAnimator != null) {
            upperFirstAnimator.removeAllListeners();
            upperFirstAnimator.removeAllUpdateListeners();
            upperFirstAnimator.cancel();

            upperFirstAnimator = null;
        }

        if (upperSecondAnimator != null) {
            upperSecondAnimator.removeAllListeners();
            upperSecondAnimator.removeAllUpdateListeners();
            upperSecondAnimator.cancel();

            upperSecondAnimator = null;
        }

        if (upperThirdAnimator != null) {
            upperThirdAnimator.removeAllListeners();
            upperThirdAnimator.removeAllUpdateListeners();
            upperThirdAnimator.cancel();

            upperThirdAnimator = null;
        }


        if (lowerFirstAnimator != null) {
            lowerFirstAnimator.removeAllListeners();
            lowerFirstAnimator.removeAllUpdateListeners();
            lowerFirstAnimator.cancel();
            lowerFirstAnimator = null;
        }

        if (lowerSecondAnimator != null) {
            lowerSecondAnimator.removeAllListeners();
            lowerSecondAnimator.removeAllUpdateListeners();
            lowerSecondAnimator.cancel();
            lowerSecondAnimator = null;
        }

        if (lowerThirdAnimator != null) {
            lowerThirdAnimator.removeAllListeners();
            lowerThirdAnimator.removeAllUpdateListeners();
            lowerThirdAnimator.cancel();
            lowerThirdAnimator = null;
        }


    }

    @Override
    public void onAppStopped(@NonNull String pkg) {
        // Matching uses exact string equality with currentPackage, so the cache step is ended by
        // passing "cache"; any other value is only logged.
        LogUtil.d("NewPowerBoostView:stopOneApp", "[pkgName]:" + pkg);
        if (pkg.equals(currentPackage)) {
            advanceSequence();
            LogUtil.d("NewPowerBoostView:stopOneApp", "[结束动画]:" + pkg);
        } else {
            LogUtil.d("NewPowerBoostView:stopOneApp", "[不干预动画]:" + pkg);
        }
    }

    // Cuts the spinning stage of the icon currently shown and moves on to its exit stage.
    private void advanceSequence() {

        // An even finishedCount means the upper view is on screen (passes 0, 2, ...) and an odd
        // one the lower view; cancelling the spin skips its remaining repeats.
        if (finishedCount % 2 == 0) {
            upperSecondAnimator.cancel();
            upperThirdAnimator.start();
        } else {
            lowerSecondAnimator.cancel();
            lowerThirdAnimator.start();
        }


    }
}
