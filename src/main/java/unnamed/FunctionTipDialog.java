/*
 * Shows a tip panel placed under an anchor view that grows from its top-right corner when shown
 * and shrinks back before the window actually closes. showAt colours the header, positions the
 * window and close button from the anchor's screen location, then calls show. show starts at zero
 * scale, waits for a layout pass to learn the width needed for the pivot, and then runs a 0-to-1
 * animator. dismiss runs a 1-to-0 animator and closes the window only when it ends. Each animator
 * cancels the other when it starts, and the cancellingDismiss flag stops an interrupted dismiss
 * from closing the window.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.jb.networkspeed.R;

public class FunctionTipDialog extends BaseDialog {

    private View closeView, topBgView, mainLayout;
    private final String tag = "FunctionIntroduceDialog";
    private ValueAnimator showAnimator, dismissAnimator;
    /**
     * Holds the last scale written by either animator.
     */
    private float animatedScale;
    /**
     * This is true only while the show animator cancels the dismiss animator; cancel() still
     * triggers onAnimationEnd, and this flag keeps that call from closing the window.
     */
    private boolean cancellingDismiss;
    private final ClickGuard clickFilter = new ClickGuard();

    public FunctionTipDialog(Activity activity) {
        super(activity, R.style.pure_dialog_theme, true);
        initViews();
        bindClose();
    }

    private void bindClose() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickFilter.isRapidClick(view.getId())) {
                    return;
                }
                dismiss();
            }
        });
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_net_protect_dital_tip, null);
        closeView = ViewFinder.find(rootView, R.id.dialog_net_protect_dital_tip_close);
        topBgView = ViewFinder.find(rootView, R.id.dialog_net_protect_dital_tip_top_bg);
        mainLayout = ViewFinder.find(rootView, R.id.dialog_net_protect_dital_tip_mainlayout);

        // Panel width is the screen width minus one margin on each side; for example, a 1080 px
        // screen with a 32 px margin gives 1016 px, starting 32 px from the left.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_netprotect_margin);
        layoutParams.width = screenWidth - 2 * margin;
        layoutParams.leftMargin = margin;
        mainLayout.setLayoutParams(layoutParams);

        setContentView(rootView);
    }

    @Override
    public void show() {
        // Scale is zeroed before the window appears so the panel is never drawn at full size
        // before the animation starts.
        mainLayout.setScaleX(0);
        mainLayout.setScaleY(0);
        super.show();
        // The width is known only after layout, so the pivot and animation wait for the first
        // global layout; the listener removes itself so later layouts do not restart the
        // animation.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        DrawableUtils.removeOnGlobalLayoutListener(mainLayout, this);
                        // Placing the pivot at the right edge and top makes the panel grow out of
                        // its top-right corner.
                        mainLayout.setPivotX(mainLayout.getWidth());
                        mainLayout.setPivotY(0f);

                        animatedScale = 0f;
                        // The show animator is built once and reused by every later show.
                        if (showAnimator == null) {
                            showAnimator = ValueAnimator.ofFloat(0f, 1f);
                            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    animatedScale = value;
                                    mainLayout.setScaleY(value);
                                    mainLayout.setScaleX(value);
                                }
                            });
                            showAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // Showing again during a closing animation cancels that
                                    // animation without letting it dismiss the window.
                                    if (dismissAnimator != null
                                            && dismissAnimator.isStarted()) {
                                        cancellingDismiss = true;
                                        dismissAnimator.cancel();
                                        cancellingDismiss = false;
                                    }
                                }
                            });
                        }
                        showAnimator.start();
                    }
                });
    }

    public void showAt(boolean isNormal, View anchor) {
        if (topBgView != null) {
            // When isNormal is false, the warning gradient is used; otherwise the common one is
            // used.
            if (!isNormal) {
                topBgView.setBackgroundResource(R.drawable.shape_gradient_warn_bg);
            } else {
                topBgView.setBackgroundResource(R.drawable.shape_gradient_common_bg);
            }
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // This is the anchor's screen y minus the status bar height; for example, 300 - 72 = 228.
        // It is passed as the second offset with top-left gravity.
        int rightDiff = location[1] - ScreenUtils.getStatusBarHeight(context);
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravityOffset(0, rightDiff, Gravity.TOP | Gravity.LEFT);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeView
                .getLayoutParams();
        // The close button's left margin equals the anchor's screen x, which lines it up
        // horizontally with the anchor, and requestLayout applies the changed params.
        params.leftMargin = location[0];
        closeView.requestLayout();

        show();
    }

    @Override
    public void dismiss() {
        // This animator is built lazily once, and its end listener performs the real close through
        // super because this override only animates.
        if (dismissAnimator == null) {
            dismissAnimator = ValueAnimator.ofFloat(1f, 0f);
            dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    animatedScale = value;
                    mainLayout.setScaleY(value);
                    mainLayout.setScaleX(value);
                }
            });
            dismissAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Starting a dismiss stops a show animation that is still growing the panel.
                    if (showAnimator != null && showAnimator.isStarted()) {
                        showAnimator.cancel();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The window closes only when the animation ends on its own or is cancelled
                    // from somewhere other than the show animator.
                    if (!cancellingDismiss) {
                        FunctionTipDialog.super.dismiss();
                    }
                }
            });
        }
        // A second dismiss call while the animation is running is ignored rather than restarting
        // it from 1.
        if (!dismissAnimator.isRunning()) {
            dismissAnimator.start();
        }
    }

    public void releaseAnimators() {
        // Cancelling before removing the listeners means a dismiss animation in progress still
        // gets its end callback, which closes the window at once.
        setOnDismissListener(null);
        setOnShowListener(null);
        if (dismissAnimator != null) {
            dismissAnimator.cancel();
            dismissAnimator.removeAllListeners();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator.removeAllListeners();
        }
    }
}
