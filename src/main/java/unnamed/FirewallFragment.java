/*
 * Shows a firewall status screen whose look depends on the boolean preference "key_firewall_on": a
 * radial gradient background, status texts, an umbrella image, and either an open button or detail
 * and record entries. After the first layout pass measures the views, the rings are sized, and two
 * repeating animators pulse them outward while the firewall is on. A question-mark button toggles
 * an inline guide through paired open and close animators, which share applyAnimationFrame and the
 * guideExpanded flag, and each cancels the other before starting. Visibility and lifecycle
 * callbacks refresh the screen and restart the rings when it is shown, and collapse the guide and
 * stop every animator when it is paused or hidden. A self-removing event subscriber redraws the
 * status on the first GuideEvent that follows opening the detail screen.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkspeed.BaseFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.common.ui.UmbrellaStandView;
import com.jb.networkspeed.function.firewall.activity.FirewallDetailActivity;
import com.jb.networkspeed.function.firewall.activity.FirewallRecordActivity;
import com.jb.networkspeed.manager.PreferenceManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirewallFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rootLayout;

    private TextView openButton;
    private LinearLayout guideContainer;
    private LinearLayout operateContainer;

    private TextView statusText;
    private TextView statusDescText;
    private UmbrellaStandView umbrellaView;

    /**
     * 两个光环
     */
    private View ringView1, ringView2;
    /**
     * Ratio of the umbrella width to the ring size, which is the umbrella width plus 400 px. It is
     * set in the first layout pass and is both the starting scale of a ring and the end value of
     * both ring animators. For example, a 200 px umbrella gives 600 px rings and 200/600 ≈ 0.333.
     */
    private float umbrellaScale;
    private ValueAnimator ring1Animator;
    /**
     * Last animated value applied to ring 1. Frames that move it by less than 0.003 are skipped,
     * and because it starts at 0 the first frame is always applied.
     */
    private float ring1Scale;
    private ValueAnimator ring2Animator;
    /**
     * Last animated value applied to ring 2, used with the same 0.003 threshold as ring 1.
     */
    private float ring2Scale;

    private FrameLayout circleContainer;
    private ImageView questionMarkView;
    private ImageView crossMarkView;
    private UmbrellaStandView umbrellaUpView;


    private TextView describeText;
    private View dividingLine;
    private View guideBackground;
    private FrameLayout questionMarkContainer;

    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;

    /**
     * Measured height of the guide container in px, read after layout. It sizes the guide
     * background and centres the offset of the open and close translation.
     */
    private int guideHeight;

    /**
     * Set when the open animation starts and cleared when the close animation starts. Ring frame
     * updates are skipped while it is true. Being a field, it outlives a recreated view, and
     * onCreateView sets the mark icons from it.
     */
    private boolean guideExpanded = false;
    /**
     * Set once the view tree has been built; refreshStatusViews does nothing before that.
     */
    private boolean viewCreated;
    /**
     * Reset on every onCreateView and set by onLayoutReady. It decides whether the background can
     * be drawn at once or must wait for a layout callback, and it gates the ring animations.
     */
    private boolean layoutReady;

    private RelativeLayout guideViewContainer;

    /**
     * Window coordinates of the question-mark view, filled in the first layout pass. Until then it
     * is null and the close animation returns early.
     */
    private int[] ringLocation;
    /**
     * Window coordinates of the standing umbrella, filled in the same layout pass and passed to
     * the guide popup together with ringLocation.
     */
    private int[] umbrellaLocation;

    private GuidePopup guidePopup;

    /**
     * Last value passed to setUserVisibleHint; showGuideIfNeeded requires it to be true.
     */
    private boolean userVisible;

    /**
     * Registered when a detail activity is opened. On the first GuideEvent delivered on the main
     * thread, it unregisters itself so later events are ignored, then redraws the status views
     * from the current preference.
     */
    private final EventSubscriber<GuideEvent> detailEventSubscriber = new EventSubscriber<GuideEvent>() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(GuideEvent guideEvent) {
            TheApplication.getEventBus().unregister(this);
            refreshStatusViews();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guidePopup = new GuidePopup(getActivity());
        rootLayout = (RelativeLayout) LinearLayout.inflate(getContext(), R.layout.fragment_firewall, null);
        openButton = (TextView) rootLayout.findViewById(R.id.tv_firewall_open);
        operateContainer = (LinearLayout) rootLayout.findViewById(R.id.ll_firewall_on_operate_container);
        statusText = (TextView) rootLayout.findViewById(R.id.tv_firewall_status);
        statusText.getPaint().setAntiAlias(true);
        statusDescText = (TextView) rootLayout.findViewById(R.id.tv_firewall_status_desc);
        statusDescText.getPaint().setAntiAlias(true);
        umbrellaView = (UmbrellaStandView) rootLayout.findViewById(R.id.iv_firewall_umbrella);
        ringView1 = rootLayout.findViewById(R.id.v_firewall_ring1);
        ringView2 = rootLayout.findViewById(R.id.v_firewall_ring2);
        questionMarkView = (ImageView) rootLayout.findViewById(R.id.iv_firewall_question_mark);
        guideContainer = (LinearLayout) rootLayout.findViewById(R.id.ll_guide_UmbrellaStandView_container);
        umbrellaUpView = (UmbrellaStandView) rootLayout.findViewById(R.id.iv_firewall_umbrella_up);
        describeText = (TextView) rootLayout.findViewById(R.id.tv_fire_wall_describe);
        dividingLine = rootLayout.findViewById(R.id.v_firewall_dividing_line);
        guideBackground = rootLayout.findViewById(R.id.v_guide_UmbrellaStandView_container_bg);
        questionMarkContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_firewall_question_mark_container);
        crossMarkView = (ImageView) rootLayout.findViewById(R.id.iv_firewall_cross_mark);
        guideViewContainer = (RelativeLayout) rootLayout.findViewById(R.id.rl_guide_view_container);
        // guideExpanded keeps its value across view recreation, so the new icons start in the
        // matching state: the cross is shown when expanded and the question mark when collapsed.
        if (guideExpanded) {
            crossMarkView.setAlpha(1.0f);
            questionMarkView.setAlpha(0f);
        } else {
            crossMarkView.setAlpha(0f);
            questionMarkView.setAlpha(1.0f);
        }

        questionMarkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When immediateHelper reports a fast double click for this view id, the tap is
                // dropped, so a single gesture cannot open and immediately close the guide.
                if (immediateHelper.isFastDoubleClick(questionMarkContainer.getId())) {
                    return;
                }
                if (!guideExpanded) {
                    openGuide();
                } else {
                    closeGuide();
                }
            }
        });

        circleContainer = (FrameLayout) rootLayout.findViewById(R.id.fl_firewall_circle_container);
        circleContainer.setOnClickListener(this);
        openButton.setOnClickListener(this);
        // Pressing dims the button to 70% and releasing or cancelling restores it. Returning false
        // leaves the event unconsumed, so the click listener still fires.
        openButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
        LinearLayout detailView = (LinearLayout) operateContainer.findViewById(R.id.tv_firewall_detail);
        detailView.setOnClickListener(this);
        // Same press feedback as the open button, for the detail entry.
        detailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
        LinearLayout recordView = (LinearLayout) operateContainer.findViewById(R.id.tv_firewall_record);
        recordView.setOnClickListener(this);
        // Same press feedback again, for the record entry.
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        // The new views have no size yet, so the next refresh must wait for a layout pass;
        // viewCreated lets that refresh run at all.
        layoutReady = false;
        viewCreated = true;
        return rootLayout;
    }

    /**
     * Cancels any open animation and detaches its listeners before the close animation starts, so
     * two animators never drive the guide views together. Cancel comes before removal, so the open
     * animator's cancel handler still hides the rings.
     */
    private void closeGuide() {
        if (openAnimator != null) {
            openAnimator.cancel();
            openAnimator.removeAllUpdateListeners();
            openAnimator.removeAllListeners();
            openAnimator = null;
        }
        playCloseAnimation();
    }

    private void playCloseAnimation() {
        // ringLocation is filled only by the first layout pass, so before that there is no
        // position to animate from.
        if (ringLocation == null || ringLocation.length != 2) {
            return;
        }
        if (!guideExpanded) {
            return;//容错
        }
        // Distance the guide background travels when collapsing: the question-mark y, minus 63 dp,
        // minus half the guide height. For example, y = 1000 px, 63 dp = 189 px at 3x density and
        // guideHeight 600 give 1000 − 189 − 300 = 511 px.
        final int offset = (int) ringLocation[1] - DimenUtil.dipToPx(63) - guideHeight / 2;
        // Drives the shared frame function from 1 (expanded) to 0 (collapsed) over 200 ms.
        closeAnimator = ValueAnimator.ofFloat(1f, 0f);
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyAnimationFrame(animation, offset);
            }
        });
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Cleared at the start rather than the end, so ring updates resume and a quick tap
                // can reopen the guide while it is still collapsing.
                guideExpanded = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                statusDescText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                // Rings come back only when the firewall is on; otherwise they stay hidden as the
                // open animation left them.
                if (com.jb.networkspeed.manager.PreferenceManager.getInstance(getContext()
                        .getApplicationContext()).getBoolean("key_firewall_on", false)) {
                    ringView1.setVisibility(View.VISIBLE);
                    ringView2.setVisibility(View.VISIBLE);
                }
                umbrellaUpView.setVisibility(View.INVISIBLE);
                guideBackground.setVisibility(View.INVISIBLE);
                describeText.setVisibility(View.INVISIBLE);
                dividingLine.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Restores the status texts and hides the guide parts, like the end handler, but
                // leaves ring visibility as it is.
                super.onAnimationCancel(animation);
                statusDescText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                umbrellaUpView.setVisibility(View.INVISIBLE);
                guideBackground.setVisibility(View.INVISIBLE);
                describeText.setVisibility(View.INVISIBLE);
                dividingLine.setVisibility(View.INVISIBLE);
            }
        });
        closeAnimator.setDuration(200);
        closeAnimator.start();
    }

    /**
     * Maps one animator value v in [0,1] onto every guide view, where 0 is collapsed and 1 is
     * expanded. The background moves by offset·(1−v) and is scaled and faded by v, so it grows out
     * of a point offset px lower. The question mark spins and fades out while the cross spins back
     * from 360° and fades in, and the standing umbrella fades out as the raised one fades in. With
     * v = 0.5 and offset 511, translationY ≈ 255, the scale is 0.5 and both marks are at alpha
     * 0.5.
     */
    private void applyAnimationFrame(ValueAnimator animation, final int offset) {
        Float value = (Float) animation.getAnimatedValue();
        guideBackground.setTranslationY(offset * (1 - value));
        guideBackground.setScaleX(value);
        guideBackground.setScaleY(value);
        guideBackground.setAlpha(value);
        describeText.setAlpha(value);
        dividingLine.setAlpha(value);
        umbrellaUpView.setAlpha(value);
        umbrellaView.setAlpha(1.0f - value);
        questionMarkView.setRotation(360 * value);
        questionMarkView.setAlpha(1f * (1 - value));
        crossMarkView.setRotation(360 * (1f - value));
        crossMarkView.setAlpha(value);
    }

    /**
     * Mirror of closeGuide: the close animator is cancelled first, so its cancel handler restores
     * the status texts before the open animation hides them again.
     */
    private void openGuide() {
        if (closeAnimator != null) {
            closeAnimator.cancel();
            closeAnimator.removeAllUpdateListeners();
            closeAnimator.removeAllListeners();
            closeAnimator = null;
        }
        playOpenAnimation();
    }

    private void playOpenAnimation() {
        if (!guideExpanded) {
            // Same offset as the close animation, so opening and closing follow the same path.
            final int offset = (int) ringLocation[1] - DimenUtil.dipToPx(63) - guideHeight / 2;
            openAnimator = ValueAnimator.ofFloat(0f, 1f);
            openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Set on every frame as well as at start, so ring updates stay suppressed and
                    // the rings stay hidden for the whole animation.
                    guideExpanded = true;
                    ringView1.setVisibility(View.INVISIBLE);
                    ringView2.setVisibility(View.INVISIBLE);
                    applyAnimationFrame(animation, offset);
                }
            });
            openAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    guideExpanded = true;
                    // The divider colour follows the firewall state at the moment the guide opens.
                    if (isFirewallOn()) {
                        dividingLine.setBackgroundColor(AppInstallTime.getColor(R.color.v_firewall_dividing_line_color_blue));
                    } else {
                        dividingLine.setBackgroundColor(AppInstallTime.getColor(R.color.v_firewall_dividing_line_color_yellow));
                    }
                    ringView1.setVisibility(View.INVISIBLE);
                    ringView2.setVisibility(View.INVISIBLE);
                    umbrellaUpView.setVisibility(View.VISIBLE);

                    statusDescText.setVisibility(View.INVISIBLE);
                    statusText.setVisibility(View.INVISIBLE);
                    guideContainer.setVisibility(View.VISIBLE);
                    guideBackground.setVisibility(View.VISIBLE);
                    describeText.setVisibility(View.VISIBLE);
                    dividingLine.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ringView1.setVisibility(View.INVISIBLE);
                    ringView2.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    ringView1.setVisibility(View.INVISIBLE);
                    ringView2.setVisibility(View.INVISIBLE);
                }
            });
            openAnimator.setDuration(200);
            openAnimator.start();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser) { // 展示时才刷新页面
            refreshStatusViews();
            startRingAnimations();
            showGuideIfNeeded();
        } else {
            // Starts a collapse and then cancels it along with every other animator, so each
            // cancel handler restores the status texts and the rings stop off screen.
            closeGuide();
            stopAllAnimations();
        }

    }

    @Override
    public void onResume() {
        // Refreshes and restarts the rings only when the visibility hint is set. The guide check
        // always runs, since it tests userVisible itself.
        super.onResume();
        if (getUserVisibleHint()) {
            refreshStatusViews();
            startRingAnimations();
        }
        showGuideIfNeeded();
        // Drops a subscriber still registered from a detail launch, because resuming has just
        // refreshed the status when the screen is visible.
        if (TheApplication.getEventBus().isRegistered(detailEventSubscriber)) {
            TheApplication.getEventBus().unregister(detailEventSubscriber);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeGuide();
        stopAllAnimations();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        closeGuide();
    }


    /**
     * Shows the guide popup at the stored umbrella and question-mark positions while the
     * preference "key_is_firewall_guide_close" is false and the fragment is user-visible, visible
     * and attached. It then collapses the inline guide so the two are not shown at once. It is
     * called from the visibility, resume and first-layout paths, and the first-layout path is the
     * one that runs after the positions are filled.
     */
    public void showGuideIfNeeded() {
        boolean isNeedShow = !PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean(
                "key_is_firewall_guide_close", false);
        if (isNeedShow && guidePopup != null && userVisible && isVisible() && getActivity() != null) {
            guidePopup.showGuide(umbrellaLocation, ringLocation);
            closeGuide();
        }
    }

    @Override
    public void onDestroy() {
        if (TheApplication.getEventBus().isRegistered(detailEventSubscriber)) {
            TheApplication.getEventBus().unregister(detailEventSubscriber);
        }
        super.onDestroy();
        if (guidePopup != null && guidePopup.isShowing()) {
            guidePopup.dismiss();
            guidePopup.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that immediateHelper reports as fast double clicks, checked per view id.
        if (immediateHelper != null && immediateHelper.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.fl_firewall_circle_container:
            case R.id.tv_firewall_open:
                // The circle and the open button share entrance type 1 and are the only clicks
                // reported as a statistic. The detail entry passes 2, and the record entry opens
                // its own screen without registering the subscriber.
                trackOpenClick();
                openDetailActivity(1);
                break;
            case R.id.tv_firewall_detail:
                openDetailActivity(2);
                break;
            case R.id.tv_firewall_record:
                Intent recordIntent = new Intent(getActivity(), FirewallRecordActivity.class);
                getActivity().startActivity(recordIntent);
                break;
        }
    }

    private boolean isFirewallOn() {
        // The firewall state is read from the preference on every call, defaulting to off.
        return com.jb.networkspeed.manager.PreferenceManager.getInstance(getContext()).getBoolean("key_firewall_on", false);
    }

    /**
     * Redraws the texts, umbrella image and visible controls from the current firewall state, then
     * paints the gradient background. Before the first layout pass it also sizes the rings and
     * records positions.
     */
    private void refreshStatusViews() {
        if (!viewCreated) {
            return;
        }
        int colorStart, colorEnd;
        if (isFirewallOn()) {
            operateContainer.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
            statusText.setText(R.string.firewall_on_status);
            statusDescText.setText(R.string.firewall_on_status_desc);
            umbrellaView.setUmbrellaImg(R.drawable.umbrella_white_on, true);
            colorStart = ColorCompat.getColor(getContext(), R.color.firewall_on_bg_start_color);
            colorEnd = ColorCompat.getColor(getContext(), R.color.firewall_on_bg_end_color);
        } else {
            openButton.setVisibility(View.VISIBLE);
            operateContainer.setVisibility(View.GONE);
            statusText.setText(R.string.firewall_off_status);
            statusDescText.setText(R.string.firewall_off_status_desc);
            umbrellaView.setUmbrellaImg(R.drawable.umbrella_white_off, false);
            colorStart = ColorCompat.getColor(getContext(), R.color.firewall_off_bg_start_color);
            colorEnd = ColorCompat.getColor(getContext(), R.color.firewall_off_bg_end_color);
        }

        // Once layout has run, the background is built immediately. Otherwise the view sizes it
        // needs are still zero, so the work waits for a layout callback.
        if (layoutReady) {
            int top = rootLayout.getTop();
            int bottom = rootLayout.getBottom();
            final int[] BG_COLOR_ON = {colorStart, colorEnd};
            GradientDrawable drawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, BG_COLOR_ON);
            drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // The centre y is a fraction of the height: (top + bottom) / 2 divided by the height.
            // With top 0, bottom 1800 and height 1800 this gives 0.5, and the radius equals the
            // view width.
            drawable.setGradientCenter(0.5f, (float) ((top + bottom) / 2) / rootLayout.getHeight());
            drawable.setGradientRadius(rootLayout.getWidth());
            ColorCompat.setBackground(rootLayout, drawable);
        } else {
            final int a = colorStart;
            final int b = colorEnd;
            // Each call made before layoutReady registers its own one-shot listener. It removes
            // itself on the first callback so it does not rerun on every later layout.
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ColorCompat.removeOnGlobalLayoutListener(rootLayout, this);
                    int top = rootLayout.getTop();
                    int bottom = rootLayout.getBottom();
                    final int[] BG_COLOR_ON = {a, b};
                    GradientDrawable drawable = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, BG_COLOR_ON);
                    drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    drawable.setGradientCenter(0.5f, (float) ((top + bottom) / 2) / rootLayout.getHeight());
                    drawable.setGradientRadius(rootLayout.getWidth());
                    ColorCompat.setBackground(rootLayout, drawable);

                    // Rings are laid out 400 px wider than the umbrella, so scaling one by
                    // umbrellaScale shrinks it to exactly the umbrella width.
                    int ringWidth = umbrellaView.getWidth() + 400;
                    umbrellaScale = (float) umbrellaView.getWidth() / ringWidth;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ringView1.getLayoutParams();
                    params.height = ringWidth;
                    params.width = ringWidth;
                    ringView1.setLayoutParams(params);
                    FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) ringView2.getLayoutParams();
                    params2.height = ringWidth;
                    params2.width = ringWidth;
                    ringView2.setLayoutParams(params2);
                    // Marks layout ready and starts the rings. This needs umbrellaScale and the
                    // ring sizes set just above.
                    onLayoutReady();
                    ringLocation = new int[2];
                    int[] locationInWindow = ringLocation;
                    // Window positions are read only now, after layout has placed the views, and
                    // are reused by both guide animations and the popup.
                    questionMarkView.getLocationInWindow(locationInWindow);
                    umbrellaLocation = new int[2];
                    int[] umbrellaViewInWindow = umbrellaLocation;
                    umbrellaView.getLocationInWindow(umbrellaViewInWindow);
                    guideHeight = guideContainer.getMeasuredHeight();
                    // When AppConfig.fixedGuideLayout is false, the raised umbrella is moved over
                    // the standing one and the guide background gets a 20 dp top margin; when it
                    // is true, the layout's own positions are kept.
                    if (!AppConfig.fixedGuideLayout) {
                        updateGuidePosition(umbrellaViewInWindow);
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideBackground.getLayoutParams();
                    layoutParams.height = guideHeight;
                    if (!AppConfig.fixedGuideLayout) {
                        layoutParams.topMargin = DimenUtil.dipToPx(20);
                    }
                    guideBackground.setLayoutParams(layoutParams);
                    // This is the first guide check that runs with ringLocation and
                    // umbrellaLocation filled.
                    showGuideIfNeeded();
                }
            });
        }
    }

    /**
     * Places the raised umbrella by margins. Left and right are the umbrella's window x; top is
     * its window y minus the guide-container margin dimension and the status bar height; bottom is
     * 11 dp. For example, y 700, dimen 280 and status bar 72 give a top margin of 348.
     */
    private void updateGuidePosition(int[] umbrellaViewInWindow) {
        if (umbrellaViewInWindow == null || umbrellaViewInWindow.length != 2 || guideViewContainer == null) {
            return;
        }


        LinearLayout.LayoutParams layoutUmbrellaUpParams = (LinearLayout.LayoutParams) umbrellaUpView.getLayoutParams();
        float guideContainerMarginTop = getResources().getDimension(R.dimen.firewall_guide_container_margin_top_93dp);
        Logger.debug("layoutGuideView", "---" + guideContainerMarginTop);
        layoutUmbrellaUpParams.setMargins(umbrellaViewInWindow[0], (int) (umbrellaViewInWindow[1] - guideContainerMarginTop - StatusBarUtil.getStatusBarHeight(TheApplication.getAppContext())), umbrellaViewInWindow[0], DimenUtil.dipToPx(11));
        umbrellaUpView.setLayoutParams(layoutUmbrellaUpParams);
    }

    /**
     * Called only from the first layout callback; from then on refreshes draw the background
     * directly.
     */
    private void onLayoutReady() {
        layoutReady = true;
        startRingAnimations();
    }

    /**
     * Needs layout, for umbrellaScale and ring sizes, and an enabled firewall. Calling it again
     * restarts existing animators rather than creating new ones.
     */
    private void startRingAnimations() {
        if (layoutReady && isFirewallOn()) {
            startRing1Animation();
            startRing2Animation();
        }
    }

    /**
     * Each animator is cancelled before its listeners are removed, so its cancel and end handlers
     * still run; for example, a ring's end handler hides and resets it. The fields are nulled so
     * the next start builds fresh animators with the current umbrellaScale.
     */
    private void stopAllAnimations() {
        if (ring1Animator != null) {
            ring1Animator.cancel();
            ring1Animator.removeAllUpdateListeners();
            ring1Animator.removeAllListeners();
            ring1Animator = null;
        }
        if (ring2Animator != null) {
            ring2Animator.cancel();
            ring2Animator.removeAllUpdateListeners();
            ring2Animator.removeAllListeners();
            ring2Animator = null;
        }
        if (openAnimator != null) {
            openAnimator.cancel();
            openAnimator.removeAllUpdateListeners();
            openAnimator.removeAllListeners();
            openAnimator = null;
        }
        if (closeAnimator != null) {
            closeAnimator.cancel();
            closeAnimator.removeAllUpdateListeners();
            closeAnimator.removeAllListeners();
            closeAnimator = null;
        }
        // Puts the icons and umbrella back to the collapsed look and hides both rings.
        // guideExpanded is left for closeGuide to clear.
        if (questionMarkView != null) {
            questionMarkView.setAlpha(1.0f);
        }
        if (crossMarkView != null) {
            crossMarkView.setAlpha(0f);
        }
        if (umbrellaView != null) {
            umbrellaView.setAlpha(1.0f);
        }
        if (ringView1 != null) {
            ringView1.setVisibility(View.INVISIBLE);
        }
        if (ringView2 != null) {
            ringView2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds the animator once: the value runs from 1 down to umbrellaScale over 2 s, linearly,
     * repeating without end.
     */
    private void startRing1Animation() {
        if (ring1Animator == null) {
            ring1Animator = ValueAnimator.ofFloat(1f, umbrellaScale);
            ring1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The rings freeze while the guide is open, since the open animation keeps
                    // them hidden.
                    if (guideExpanded) {
                        return;
                    }
                    float value = (float) animation.getAnimatedValue();
                    if (Math.abs(ring1Scale - value) >= 0.003) {
                        ring1Scale = value;
                        // The scale is 1 + umbrellaScale − value, growing from umbrellaScale to 1,
                        // while alpha = 1 − (1 − value)/(1 − umbrellaScale) fades from 1 to 0.
                        // With umbrellaScale 0.333 and the midpoint value 0.667, the scale is
                        // 0.667 and alpha is 0.5.
                        float scale = 1 + umbrellaScale - ring1Scale;
                        ringView1.setScaleX(scale);
                        ringView1.setScaleY(scale);
                        float alpha = 1 - (1 - value) / (1 - umbrellaScale);
                        ringView1.setAlpha(alpha);
                    }
                }
            });
            ring1Animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Each run begins with the ring at umbrella size and fully opaque.
                    ringView1.setVisibility(View.VISIBLE);
                    ringView1.setScaleX(umbrellaScale);
                    ringView1.setScaleY(umbrellaScale);
                    ringView1.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ringView1.setVisibility(View.INVISIBLE);
                    ringView1.setScaleX(1f);
                    ringView1.setScaleY(1f);
                    ringView1.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // A restarted cycle begins opaque again, after the previous one faded to 0.
                    ringView1.setAlpha(1.0f);
                }
            });
            ring1Animator.setInterpolator(new LinearInterpolator());
            ring1Animator.setRepeatCount(ValueAnimator.INFINITE);
            ring1Animator.setRepeatMode(ValueAnimator.RESTART);
            ring1Animator.setDuration(2000);
        }
        ring1Animator.start();
    }

    private void startRing2Animation() {
        if (ring2Animator == null) {
            // Same pulse as ring 1, built once and reused.
            ring2Animator = ValueAnimator.ofFloat(1f, umbrellaScale);
            ring2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (guideExpanded) {
                        return;
                    }
                    float value = (float) animation.getAnimatedValue();
                    if (Math.abs(ring2Scale - value) >= 0.003) {
                        ring2Scale = value;
                        float scale = 1 + umbrellaScale - ring2Scale;
                        ringView2.setScaleX(scale);
                        ringView2.setScaleY(scale);
                        float alpha = 1 - (1 - value) / (1 - umbrellaScale);
                        ringView2.setAlpha(alpha);
                    }
                }
            });
            ring2Animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ringView2.setVisibility(View.VISIBLE);
                    ringView2.setScaleX(umbrellaScale);
                    ringView2.setScaleY(umbrellaScale);
                    ringView2.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ringView2.setVisibility(View.INVISIBLE);
                    ringView2.setScaleX(1f);
                    ringView2.setScaleY(1f);
                    ringView2.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    ringView2.setAlpha(1.0f);
                }
            });
            ring2Animator.setInterpolator(new LinearInterpolator());
            ring2Animator.setRepeatCount(ValueAnimator.INFINITE);
            ring2Animator.setRepeatMode(ValueAnimator.RESTART);
            // Starts 1 s later, half the 2 s period, so the two rings pulse evenly out of phase.
            ring2Animator.setStartDelay(1000);
            ring2Animator.setDuration(2000);
        }

        ring2Animator.start();
    }

    /**
     * Passes entranceType under "param_entrance_key" and registers the subscriber once, so the
     * status is redrawn when the next GuideEvent arrives.
     */
    private void openDetailActivity(int entranceType) {
        Intent intent = new Intent(getActivity(), FirewallDetailActivity.class);
        intent.putExtra("param_entrance_key", entranceType);
        getActivity().startActivity(intent);
        if (!TheApplication.getEventBus().isRegistered(detailEventSubscriber)) {
            TheApplication.getEventBus().register(detailEventSubscriber);
        }
    }

    /**
     * Reports a statistics record whose operate id marks a tap on the open controls.
     */
    private void trackOpenClick() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_prot_open";
        StatisticsReporter.report(bean);
    }
}
