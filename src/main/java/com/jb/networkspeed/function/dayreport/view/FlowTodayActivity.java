/*
 * Shows today's traffic report: a presenter built over FlowDataModel loads the data and calls back
 * into this activity through the DailyReportView methods. While loading, showProgress animates a
 * percentage tip and a progress bar, and showNoData or showNotReachTime replace that with a
 * message. showTraffic starts a first wave of animations: the rank list rises in, the top date
 * block slides, the traffic figure counts up and the date block drops. It also asks the ad view to
 * show a cached ad. The ad view's loaded callback starts a second wave that slides the rank list
 * down and scales the ad in, delayed further if the rank rise-in has not ended. All animators are
 * fields so that onDestroy can cancel them.
 */
package com.jb.networkspeed.function.dayreport.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.flowmanagement.activity.FlowManyDaysActivity;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import unnamed.AppTraffic;
import unnamed.CubicBezierInterpolator;
import unnamed.DailyReportContract;
import unnamed.DailyReportPresenter;
import unnamed.DateUtils;
import unnamed.FlowDataModel;
import unnamed.Logger;
import unnamed.ScreenUtils;

public class FlowTodayActivity extends BaseActivity implements DailyReportContract.DailyReportView {
    private View rootView;
    private LinearLayout rankLayout;
    private TextView flowSizeText;
    private TextView flowUnitsText;
    private View flowDateLayout;
    private TextView allTipText;
    private View dateLayout;
    private TextView dateMonthText;
    private TextView dateDayText;
    private View subTipView;
    private View tipLayout;
    private View rankListView;
    private ProgressBar progressBar;
    private FlowTodayAdView adView;

    private ValueAnimator progressAnimator;
    private ValueAnimator topDateAnimator;
    private ValueAnimator dateLayoutAnimator;
    private ValueAnimator flowSizeAnimator;
    private ValueAnimator rankLayoutAnimator;
    private ValueAnimator rankSlideAnimator;
    private ValueAnimator adAnimator;
    private FollowScrollLayout rankParentLayout;
    // Set once the rank layout entrance animation has finished
    private boolean rankShown;

    private DailyReportPresenter presenter;
    private View topDateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_today);
        initViews();
    }

    private void initViews() {
        // The presenter is started only at the end of this method, after every view and listener
        // is assigned, so any callback it makes, even from start() itself, finds the fields set.
        presenter = new DailyReportPresenter(this, new FlowDataModel());
        ImageView backView = (ImageView) findViewById(R.id.activity_flow_today_back);
        topDateLayout = findViewById(R.id.activity_flow_today_topdate_layout);
        rootView = findViewById(R.id.activity_flow_today_root);
        rankLayout = (LinearLayout) findViewById(R.id.activity_flow_rank);
        flowSizeText = (TextView) findViewById(R.id.activity_flow_today_flowsize);
        flowUnitsText = (TextView) findViewById(R.id.activity_flow_today_flowunits);
        flowDateLayout = findViewById(R.id.activity_flow_today_flowdate_layout);
        allTipText = (TextView) findViewById(R.id.activity_flow_today_alltip);
        dateLayout = findViewById(R.id.activity_flow_today_date_layout);
        dateMonthText = (TextView) findViewById(R.id.activity_flow_today_date_month);
        dateDayText = (TextView) findViewById(R.id.activity_flow_today_date_date);
        subTipView = findViewById(R.id.activity_flow_today_subtip);
        tipLayout = findViewById(R.id.activity_flow_today_tiplayout);
        rankListView = findViewById(R.id.activity_flow_rank_list);
        rankParentLayout = (FollowScrollLayout) findViewById(R.id.activity_flow_today_rank_parent_layout);
        progressBar = (ProgressBar) findViewById(R.id.activity_flow_today_progress);
        adView = (FlowTodayAdView) findViewById(R.id.activity_flow_today_adview);
        // Interception stays off until rankSlideAnimator ends; its end listener switches it on.
        rankParentLayout.setIntercept(false);
        rankListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlowTodayActivity.this, FlowManyDaysActivity.class);
                startActivity(intent);
            }
        });
        rankParentLayout.setControllerView(rankLayout, rankListView, new FollowScrollLayout.ScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
            }
        });

        adView.setOnAdLoadedListener(new FlowTodayAdView.OnAdLoadedListener() {
            @Override
            public void onAdLoaded() {
                // rankShown is still false when the ad loads before the rank rise-in has finished,
                // and the true argument then adds start delays of 1600 and 1700 ms.
                startEntranceAnimations(!rankShown);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        presenter.start();
    }

    private void showFlowSummary(String[] strings) {
        flowSizeText.setText(strings[0]);
        flowUnitsText.setText(strings[1]);
        // measure(0, 0) passes UNSPECIFIED specs, giving the block's natural width even before the
        // first layout pass.
        topDateLayout.measure(0, 0);
        int width = topDateLayout.getMeasuredWidth();
        // Reset to 0 after measuring, since animateFlowSize counts the figure up from zero.
        flowSizeText.setText(String.valueOf(0));
        // translateX is where the block's left edge would sit if centred, and offsetX is its
        // distance from 18dp. With a 1080px screen, a 400px block and density 3, translateX = 540
        // - 200 = 340 and offsetX = |340 - 54| = 286.
        final int translateX = getResources().getDisplayMetrics().widthPixels / 2 - width / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topDateLayout.getLayoutParams();
        int marginTop = params.topMargin;
        int translateY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        final int offsetX = Math.abs(translateX - ((int) TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics())));
        // offsetY is the gap between the current top margin and 50dp; a 200px margin at density 3
        // gives |200 - 150| = 50. Both offsets are applied negated, which moves the block left and
        // up.
        final int offsetY = Math.abs(marginTop - translateY);
        // The listener is attached only on the first call and captures that call's offsets, so a
        // later call replays the first call's movement.
        if (topDateAnimator == null) {
            topDateAnimator = ValueAnimator.ofFloat(0, 1);
            topDateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    int currentX = (int) (offsetX * fraction);
                    int currentY = (int) (fraction * offsetY);
                    topDateLayout.setTranslationX(-currentX);
                    topDateLayout.setTranslationY(-currentY);
                }
            });
        }
        topDateAnimator.setDuration(500);
        topDateAnimator.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        topDateAnimator.start();
    }

    private void animateFlowSize(double flowSize) {
        final double target = flowSize;
        flowSizeAnimator = ValueAnimator.ofFloat(0, 1);
        // Exactly one fraction digit is shown, in the default locale's format: a target of 12.34
        // at fraction 0.5 gives 6.17, displayed as 6.2.
        final DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(1);
        flowSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                double trafficSize = fraction * target;
                String str = format.format(trafficSize);
                flowSizeText.setText(str);
            }
        });
        flowSizeAnimator.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        // Counting starts 600 ms after showTraffic and lasts 1000 ms.
        flowSizeAnimator.setStartDelay(600);
        flowSizeAnimator.setDuration(1000);
        flowSizeAnimator.start();
    }

    private void animateDateLayout() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) dateLayout.getLayoutParams();
        // The block moves down by the gap between its current top margin and 105dp. With a 120px
        // margin and 105dp = 210px at density 2, it moves 90px. Math.abs keeps the move downward
        // even if the margin already exceeds 105dp.
        int marginTop = params.topMargin;
        final int targetMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105,
                getResources().getDisplayMetrics());
        final int translateY = Math.abs(marginTop - targetMarginTop);
        dateLayoutAnimator = ValueAnimator.ofFloat(0, 1);
        dateLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                dateLayout.setTranslationY(fraction * translateY);
            }
        });
        dateLayoutAnimator.setStartDelay(100);
        dateLayoutAnimator.setDuration(500);
        dateLayoutAnimator.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        dateLayoutAnimator.start();
    }

    private void animateRankLayoutIn() {
        rankLayout.setVisibility(View.GONE);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                rankParentLayout.getLayoutParams();
        // distance is the gap from the parent's top margin to the screen bottom, so this offset
        // puts the list just below the visible area.
        final int distance = screenHeight - params.topMargin;

        rankLayout.setScaleX(0.8f);
        rankLayout.setScaleY(0.8f);
        rankLayout.setTranslationY(distance);
        rankLayout.setVisibility(View.VISIBLE);
        // Runs from 1 to 0: the translation shrinks to zero while alpha rises to 1 and scale grows
        // from 0.8 to 1. At 0.5 the list is half-way up, half opaque and scaled 0.9.
        rankLayoutAnimator = ValueAnimator.ofFloat(1, 0f);
        rankLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                rankLayout.setTranslationY(fraction * distance);
                rankLayout.setAlpha(1 - fraction);
                rankLayout.setScaleX(0.8f + (1 - fraction) * 0.2f);
                rankLayout.setScaleY(0.8f + (1 - fraction) * 0.2f);
            }
        });
        rankLayoutAnimator.setStartDelay(200);
        rankLayoutAnimator.setDuration(400);
        // onAnimationEnd also runs when the animator is cancelled, as onDestroy does, so rankShown
        // turns true then too.
        rankLayoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rankShown = true;
            }
        });
        rankLayoutAnimator.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        rankLayoutAnimator.start();
    }

    private void startEntranceAnimations(boolean needStartDelay) {
        // The list slides 232dp down from translation 0 over 500 ms. Both this and the rise-in
        // write rankLayout's translationY, and the 1600 ms delay used while the rise-in is
        // unfinished exceeds the rise-in's 600 ms of delay plus duration.
        final int translateY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 232,
                getResources().getDisplayMetrics());
        rankSlideAnimator = ValueAnimator.ofFloat(0, 1);
        rankSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                rankLayout.setTranslationY(fraction * translateY);
            }
        });
        rankSlideAnimator.setDuration(500);
        if (needStartDelay)
            rankSlideAnimator.setStartDelay(1600);
        rankSlideAnimator.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1f));
        final int statusBarHeight = ScreenUtils.getStatusBarHeight(TheApplication.getAppContext());
        rankSlideAnimator.addListener(new AnimatorListenerAdapter() {
            // Once the slide ends, the parent starts intercepting and receives the start offset
            // computed below.
            @Override
            public void onAnimationEnd(Animator animation) {
                rankParentLayout.setIntercept(true);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        rankParentLayout.getLayoutParams();
                int rankLayoutDismissDistance = screenHeight - params.topMargin;
                int translationY = (int) rankLayout.getTranslationY();
                int height = rankLayout.getHeight();
                Logger.d("FlowTodayActivity", "rankLayoutDismissDistance:" +
                        rankLayoutDismissDistance);
                Logger.d("FlowTodayActivity", "translationY:" + translationY);
                Logger.d("FlowTodayActivity", "height:" + height);
                Logger.d("FlowTodayActivity", "statusBarHeight:" + statusBarHeight);
                // result = translationY + height - (screenHeight - topMargin) + statusBarHeight. A
                // translation of 696, height 900, screen 1920, top margin 600 and status bar 72
                // give 696 + 900 - 1320 + 72 = 348.
                int result = translationY + height - rankLayoutDismissDistance + statusBarHeight;
                Logger.d("FlowTodayActivity", "result:" + result);
                rankParentLayout.setStartY(result);
            }
        });
        rankSlideAnimator.start();

        // Scale is zeroed before the delayed start so the ad stays invisible until its own
        // animation begins.
        adView.setScaleX(0f);
        adView.setScaleY(0f);
        adAnimator = ValueAnimator.ofFloat(0, 1);
        adAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                adView.setAlpha(fraction);
                adView.setScaleX(fraction);
                adView.setScaleY(fraction);
            }
        });
        adAnimator.setStartDelay(100);
        // The 1700 ms delay replaces the default 100 ms, keeping the ad 100 ms behind the delayed
        // rank slide.
        if (needStartDelay)
            adAnimator.setStartDelay(1700);
        adAnimator.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        adAnimator.setDuration(500);
        adAnimator.start();
    }

    @Override
    public void showDate(Date date) {
        // The formatted date is split on a space; the first token goes to the day view and the
        // second to the month view. Any result without exactly two tokens leaves both views
        // unchanged.
        String format = DateUtils.formatDayMonth(date);
        String[] split = format.split(" ");
        if (split != null && split.length == 2) {
            dateMonthText.setText(split[1]);
            dateDayText.setText(split[0]);
        }
    }

    @Override
    public void showAppRank(List<AppTraffic> appTraffics) {
        // One item view per entry is appended and existing children are not cleared, so a second
        // call adds to the list; a null list adds nothing.
        if (appTraffics != null) {
            for (AppTraffic traffic : appTraffics) {
                View view = DailyReportItemFactory.createItemView(traffic, rankLayout);
                rankLayout.addView(view);
            }
        }
    }

    @Override
    public void showNoData(int state) {
        // Shows the tip block with a fixed no-data message and removes the progress bar; the state
        // argument does not change the text.
        tipLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        allTipText.setText(R.string.daily_report_no_data);
    }

    @Override
    public void hideTip() {
        tipLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNotReachTime(int current, int total) {
        // Fills the not-reached-time string with current and total and, like showNoData, hides the
        // progress bar.
        String str = getString(R.string.daily_report_dont_reach_time_tip, current, total);
        tipLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        allTipText.setText(str);
    }

    @Override
    public void showProgress(long duration) {
        tipLayout.setVisibility(View.VISIBLE);
        // Created once, and the duration is set only on that first call, so later calls replay
        // with the first duration. Each frame writes the integer percentage (42.7 becomes 42) to
        // both the bar and the tip text.
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0, 100);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    progressBar.setProgress((int) progress);
                    allTipText.setText(getString(R.string.daily_report_all_tip, (int) progress));
                }
            });
            progressAnimator.setDuration(duration);
        }
        progressAnimator.setInterpolator(new CubicBezierInterpolator(0.25f, 0.1f, 0.25f, 1));
        progressAnimator.start();
    }

    @Override
    public void finishProgress() {
        // Acts only once showProgress has created the animator; cancel freezes the text at the
        // last percentage while the bar jumps to 100.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressBar.setProgress(100);
        }
    }

    @Override
    public void showTraffic(String[] strings, double trafficSize) {
        // animateRankLayoutIn runs first so the list is hidden and offset before anything else
        // moves. The second wave starts from the ad view's loaded callback, not from here.
        animateRankLayoutIn();
        showFlowSummary(strings);
        animateFlowSize(trafficSize);
        animateDateLayout();
        adView.showCachedAd();
    }

    @Override
    protected void onDestroy() {
        // Releasing the presenter and cancelling every animator stops updates to this activity's
        // views after destruction; cancelling rankLayoutAnimator and rankSlideAnimator also runs
        // their end listeners.
        if (presenter != null) {
            presenter.release();
        }
        if (progressAnimator != null)
            progressAnimator.cancel();
        if (topDateAnimator != null)
            topDateAnimator.cancel();
        if (flowSizeAnimator != null)
            flowSizeAnimator.cancel();
        if (rankLayoutAnimator != null)
            rankLayoutAnimator.cancel();
        if (rankSlideAnimator != null)
            rankSlideAnimator.cancel();
        if (adAnimator != null)
            adAnimator.cancel();
        if (dateLayoutAnimator != null)
            dateLayoutAnimator.cancel();
        if(adView != null){
            adView.unregisterEventBus();
        }
        super.onDestroy();

    }
}
