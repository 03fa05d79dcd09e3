/*
 * Shows this month's mobile data use as a wave ball with figures around it. Each time the view is
 * created, it picks a SIM layout or a no-SIM layout. The fragment is the view side of
 * StatsContract.View2: refreshData asks the StatsPresenter for each figure in turn, and the show
 * methods write results into whichever views were looked up, skipping null ones that the no-SIM
 * layout never fills. A stored flag picks the set-up or not-set-up panel and whether the wave
 * animates. Click handlers open detail and set-up screens and record in flowSetUpPending whether
 * set-up was done, which onResume reads on return.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.flowmanagement.activity.FlowDailyDetailActivity;
import com.jb.networkspeed.function.flowmanagement.activity.FlowManyDaysActivity;
import com.jb.networkspeed.function.flowmanagement.activity.FlowMonthlyDetailActivity;
import com.jb.networkspeed.function.flowmanagement.activity.FlowMonthlyWithoutSimActivity;
import com.jb.networkspeed.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkspeed.function.flowmanagement.view.WaveAnimationController;
import com.jb.networkspeed.function.flowmanagement.view.WaveView;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.Date;

public class FlowIndexFragment extends PlaceholderFragment implements StatsContract.View2 {

    /**
     * Replaced by each showSimView or showNoSimView call; onCreateView returns it, and showAverage
     * repaints its background only while it is non-null.
     */
    private View rootView;

    /**
     * The presenter gets the Date at the time the fragment is constructed, and is rebuilt with the
     * current Date on each resume so its reference date follows the day and month.
     */
    private StatsPresenter flowPresenter = new StatsPresenter(this, new FlowDataModel(), new Date());
    /**
     * Amount and unit inside the ball, filled from labels[0] and labels[1] in showChartLabels.
     */
    private TextView trafficUsedInBall, trafficUnitInBall;
    private TextView monthTotalText;
    private TextView appUsingTrafficText;
    private TextView dailyBudgetText;
    private TextView remainDaysText;
    private TextView todayUsedText;
    private TextView monthUsedText;
    private WaveView waveView;
    private TextView monthTotalLabel;
    private Button dailyReportButton;
    private Button monthDetailsButton;
    /**
     * Holds at most one running controller: every place that creates a new one stops the previous
     * one first, while onStop only stops it and keeps the reference.
     */
    private WaveAnimationController waveAnimator;
    private LinearLayout settedContent;
    private LinearLayout unsettedContent;
    /**
     * Set by every click handler just before leaving, from the flag's value at that moment, so
     * onResume can tell whether set-up was already done before the user left.
     */
    private boolean flowSetUpPending;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A re-created view would otherwise leave the old controller animating the previous
        // WaveView.
        if (waveAnimator != null) {
            waveAnimator.stopWave();
            waveAnimator = null;
        }
        // Only a SIM reported as READY gets the full layout; absent, locked and unknown states all
        // fall to the no-SIM layout.
        if (isSimReady()) {
            showSimView();
            // The flow_set_up preference, default false, chooses the panel, and the wave animates
            // only when the set-up panel is visible.
            if (isFlowSetUp()) {
                settedContent.setVisibility(View.VISIBLE);
                unsettedContent.setVisibility(View.GONE);
                waveAnimator = new WaveAnimationController(waveView);
                waveAnimator.startWave();
            } else {
                settedContent.setVisibility(View.GONE);
                unsettedContent.setVisibility(View.VISIBLE);
            }
        } else {
            showNoSimView();
        }
        return rootView;
    }

    private boolean isFlowSetUp() {
        // Read fresh on every call, so a change saved while another screen was open is seen on the
        // next resume.
        return PreferenceManager.getInstance(getActivity().getApplicationContext()).getBoolean("flow_set_up", false);
    }

    private void showNoSimView() {
        rootView = View.inflate(getActivity().getApplicationContext(), R.layout.fragment_flow_index_no_sim, null);

        int[] colors = new int[]{
                getResources().getColor(R.color.new_home_start_color),
                getResources().getColor(R.color.new_home_end_color)};
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // Centre sits in the middle of the view; the SIM layout and showAverage use 0.4 vertically
        // instead.
        background.setGradientCenter(0.5F, 0.5F);
        // Radius is half the screen height in pixels with integer division: a 1920-pixel-high
        // display gives 960.
        background.setGradientRadius(getResources().getDisplayMetrics().heightPixels / 2);

        DrawableUtils.setBackground(rootView, background);

        TextView noSimButton = (TextView) rootView.findViewById(R.id.flow_nosim_btn);
        noSimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that isFastClick flags for this view id are ignored.
                if (!immediateHelper.isFastClick(v.getId())) {
                    // Captured before leaving so onResume knows whether set-up was already done at
                    // this point.
                    flowSetUpPending = isFlowSetUp();
                    reportNoSimDetailShow();
                    Intent intent = new Intent(getActivity(), FlowMonthlyWithoutSimActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    private boolean isSimReady() {
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // A null service is treated the same as a missing SIM.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private void showSimView() {
        rootView = View.inflate(getActivity().getApplicationContext(), R.layout.fragment_flow_index, null);

        int[] colors = new int[]{
                getResources().getColor(R.color.new_home_start_color),
                getResources().getColor(R.color.new_home_end_color)};
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        background.setGradientCenter(0.5F, 0.4F);
        background.setGradientRadius(getResources().getDisplayMetrics().heightPixels / 2);

        DrawableUtils.setBackground(rootView, background);

        // Both panels exist only in this layout; onResume null-checks them because the no-SIM
        // layout leaves these fields unset.
        settedContent = (LinearLayout) rootView.findViewById(R.id.flow_index_content_setted);
        unsettedContent = (LinearLayout) rootView.findViewById(R.id.flow_index_content_unsetted);

        TextView setupBtn = (TextView) rootView.findViewById(R.id.flow_unsetted_btn);
        setupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!immediateHelper.isFastClick(v.getId())) {
                    flowSetUpPending = isFlowSetUp();
                    Intent intent = new Intent(getActivity(), FlowSetUpActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        waveView = (WaveView) rootView.findViewById(R.id.flow_index_frag_traffic_progress);
        // Border width is 2 dp converted to pixels.
        waveView.setBorder(DimenUtil.dpToPx(2F), Color.parseColor("#88ffffff"));
        // Starts half full until showAverage or showProgress sets the real ratio.
        waveView.setWaterRatio(0.5);

        trafficUsedInBall = (TextView) rootView.findViewById(R.id.flow_index_frag_setted_tv_traffic_used_in_ball);
        trafficUsedInBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!immediateHelper.isFastClick(v.getId())) {
                    flowSetUpPending = isFlowSetUp();
                    Intent intent = new Intent(getActivity(), FlowMonthlyDetailActivity.class);
                    // Entrance 2 marks the ball as the source; the month details button sends 1.
                    intent.putExtra("entrance", 2);
                    getActivity().startActivity(intent);
                }
            }
        });

        ImageView modifyInBall = (ImageView) rootView.findViewById(R.id.flow_index_frag_iv_modify_in_ball);
        modifyInBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!immediateHelper.isFastClick(v.getId())) {
                    flowSetUpPending = isFlowSetUp();
                    // The set-up state picks the reported tab, 1 if done and 2 if not, whereas the
                    // month total click below always reports 1.
                    if (isFlowSetUp()) {
                        reportSetButtonClick(1);
                    } else {
                        reportSetButtonClick(2);
                    }

                    Intent intent = new Intent(getActivity(), FlowSetUpActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        trafficUnitInBall = (TextView) rootView.findViewById(R.id.flow_index_frag_traffic_used_unit_in_ball);

        monthTotalText = (TextView) rootView.findViewById(R.id.flow_index_frag_setted_tv_month_total);
        monthTotalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!immediateHelper.isFastClick(v.getId())) {
                    flowSetUpPending = isFlowSetUp();
                    reportSetButtonClick(1);
                    Intent intent = new Intent(getActivity(), FlowSetUpActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        monthTotalLabel = (TextView) rootView.findViewById(R.id.flow_index_frag_setted_tv_month_total_text);

        appUsingTrafficText = (TextView) rootView.findViewById(R.id.flow_index_frag_btn_using_traffic);
        appUsingTrafficText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!immediateHelper.isFastClick(v.getId())) {
                    flowSetUpPending = isFlowSetUp();
                    Intent intent = new Intent(getActivity(), FlowDailyDetailActivity.class);
                    intent.putExtra("date", new Date());
                    getActivity().startActivity(intent);
                }
            }
        });

        dailyBudgetText = (TextView) rootView.findViewById(R.id.flow_index_frag_setted_tv_daily_budget);

        remainDaysText = (TextView) rootView.findViewById(R.id.flow_index_frag_setted_tv_remain_days);

        dailyReportButton = (Button) rootView.findViewById(R.id.flow_index_frag_btn_daily_report);
        dailyReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!immediateHelper.isFastClick(v.getId())) {
                    flowSetUpPending = isFlowSetUp();
                    Intent intent = new Intent(getActivity(), FlowManyDaysActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        todayUsedText = (TextView) rootView.findViewById(R.id.flow_index_frag_tv_today_used);

        monthDetailsButton = (Button) rootView.findViewById(R.id.flow_index_frag_btn_month_details);
        monthDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!immediateHelper.isFastClick(v.getId())) {
                    flowSetUpPending = isFlowSetUp();
                    Intent intent = new Intent(getActivity(), FlowMonthlyDetailActivity.class);
                    intent.putExtra("entrance", 1);
                    getActivity().startActivity(intent);
                }
            }
        });

        monthUsedText = (TextView) rootView.findViewById(R.id.flow_index_frag_tv_month_used);

        // Figures are requested only after every view above is looked up, because the show methods
        // write into them.
        refreshData();
    }

    /**
     * Asks the presenter for each figure in a fixed order; every show method null-checks its view,
     * so this can run after either layout was inflated.
     */
    private void refreshData() {
        flowPresenter.updateAverage();
        flowPresenter.updateChart();
        flowPresenter.updateMonthTraffic();
        flowPresenter.updateCount();
        flowPresenter.updateMaxTraffic();
        flowPresenter.updateTabIndex();
        flowPresenter.updateTotalTraffic();
        flowPresenter.updateTrafficSummary();
    }

    @Override
    public void onStop() {
        // The controller is kept so onResume can stop it again before replacing it.
        super.onStop();
        if (waveAnimator != null) {
            waveAnimator.stopWave();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new presenter on each resume takes the current Date, so month and remaining-day
        // figures follow the calendar while the fragment stays alive.
        flowPresenter = new StatsPresenter(this, new FlowDataModel(), new Date());
        // The layout chosen in onCreateView is not rebuilt here; if the SIM became ready after the
        // no-SIM layout was inflated, the panel fields are null and only refreshData has an
        // effect.
        if (isSimReady()) {
            if (isFlowSetUp()) {
                if (settedContent != null) {
                    settedContent.setVisibility(View.VISIBLE);
                    // updateProgress runs only when set-up was already done before the user left
                    // through one of the click handlers.
                    if (flowSetUpPending) {
                        flowPresenter.updateProgress();
                    }

                    if (waveAnimator != null) {
                        waveAnimator.stopWave();
                    }
                    waveAnimator = new WaveAnimationController(waveView);
                    waveAnimator.startWave();
                }
                if (unsettedContent != null) {
                    unsettedContent.setVisibility(View.GONE);
                }
            } else {
                if (settedContent != null) {
                    settedContent.setVisibility(View.GONE);
                }
                if (unsettedContent != null) {
                    unsettedContent.setVisibility(View.VISIBLE);
                }
            }
            // Runs whether or not set-up is done; without a ready SIM nothing is refreshed.
            refreshData();
        }
    }

    @Override
    public void showAverage(float progress) {
        if (waveView != null) {
            // loss is the unused share of the allowance: progress 0.85 gives 0.15.
            final float loss = 1 - progress;
            waveView.setWaterRatio(progress);

            // Colors change only on the SIM layout with set-up done; otherwise only the water
            // level moves.
            if (isSimReady() && isFlowSetUp()) {

                int primaryFill = 0, secondaryFill = 0;
                GradientDrawable dailyReportDrawable = new GradientDrawable(), dailyReportDrawablePressed = new GradientDrawable(),
                        monthDetailDrawable = new GradientDrawable(), monthDetailDrawablePressed = new GradientDrawable();

                dailyReportDrawable.setShape(GradientDrawable.RECTANGLE);
                dailyReportDrawable.setCornerRadius(DimenUtil.dpToPx(15));

                dailyReportDrawablePressed.setShape(GradientDrawable.RECTANGLE);
                dailyReportDrawablePressed.setCornerRadius(DimenUtil.dpToPx(15));

                monthDetailDrawable.setShape(GradientDrawable.RECTANGLE);
                monthDetailDrawable.setCornerRadius(DimenUtil.dpToPx(15));

                monthDetailDrawablePressed.setShape(GradientDrawable.RECTANGLE);
                monthDetailDrawablePressed.setCornerRadius(DimenUtil.dpToPx(15));

                // Three bands by remaining share: above 0.1 (progress 0.5 gives loss 0.5), above 0
                // up to 0.1 (progress 0.95 gives about 0.05), otherwise zero or negative, as when
                // progress is 1.0 or more.
                if (loss > .1) {
                    // More than 10% left, use blue colors
                    primaryFill = Color.parseColor("#2aacd2");
                    secondaryFill = Color.parseColor("#1c72b4");

                    dailyReportDrawable.setColor(Color.parseColor("#51a8f6"));
                    dailyReportDrawablePressed.setColor(Color.parseColor("#429beb"));
                    monthDetailDrawable.setColor(Color.parseColor("#2fd8d6"));
                    monthDetailDrawablePressed.setColor(Color.parseColor("#2bc8a8"));

                    this.monthTotalLabel.setText(getString(R.string.flow_index_more_than_ten_text));
                } else if (loss > 0 && loss <= .1) {
                    primaryFill = Color.parseColor("#f9b30c");
                    secondaryFill = Color.parseColor("#f68940");

                    dailyReportDrawable.setColor(Color.parseColor("#efc144"));
                    dailyReportDrawablePressed.setColor(Color.parseColor("#e0b53f"));
                    monthDetailDrawable.setColor(Color.parseColor("#ff8436"));
                    monthDetailDrawablePressed.setColor(Color.parseColor("#f5805f"));
                    this.monthTotalLabel.setText(getString(R.string.flow_index_ten_percent_text));
                } else {
                    primaryFill = Color.parseColor("#ff7573");
                    secondaryFill = Color.parseColor("#fe5450");

                    dailyReportDrawable.setColor(Color.parseColor("#ff6b8a"));
                    dailyReportDrawablePressed.setColor(Color.parseColor("#f56786"));
                    monthDetailDrawable.setColor(Color.parseColor("#fe5d5d"));
                    monthDetailDrawablePressed.setColor(Color.parseColor("#f25757"));
                    this.monthTotalLabel.setText(getString(R.string.flow_index_zero_percent_text));
                }

                // The background reuses the SIM layout's centre and radius, so only its two colors
                // change.
                if (rootView != null) {
                    int[] colors = new int[]{
                            primaryFill,
                            secondaryFill};
                    GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

                    background.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    background.setGradientCenter(0.5F, 0.4F);
                    background.setGradientRadius(getResources().getDisplayMetrics().heightPixels / 2);

                    DrawableUtils.setBackground(rootView, background);

                    waveView.setWaveColor(secondaryFill, primaryFill);

                    StateListDrawable dailyReportBg = new StateListDrawable();
                    // Not-pressed and pressed exclude each other, so each button state matches
                    // exactly one of the two drawables.
                    dailyReportBg.addState(new int[]{-android.R.attr.state_pressed}, dailyReportDrawable);
                    dailyReportBg.addState(new int[]{android.R.attr.state_pressed}, dailyReportDrawablePressed);

                    DrawableUtils.setBackground(dailyReportButton, dailyReportBg);

                    StateListDrawable monthlyDetailsBg = new StateListDrawable();
                    monthlyDetailsBg.addState(new int[]{-android.R.attr.state_pressed}, monthDetailDrawable);
                    monthlyDetailsBg.addState(new int[]{android.R.attr.state_pressed}, monthDetailDrawablePressed);

                    DrawableUtils.setBackground(monthDetailsButton, monthlyDetailsBg);
                }
            }
        }
    }

    @Override
    public void showChartLabels(String[] labels) {
        if (trafficUsedInBall != null) {
            // Expects at least two labels, the amount then its unit; only the first view is
            // checked because showSimView looks both up together.
            trafficUsedInBall.setText(labels[0]);
            trafficUnitInBall.setText(labels[1]);
        }
    }

    @Override
    public void showTodayTraffic(String flow) {
        if (monthTotalText != null) {
            // Writes into monthTotalText, the clickable total that opens set-up.
            monthTotalText.setText(flow);
        }
    }

    @Override
    public void showCount(int count) {
        if (appUsingTrafficText != null) {
            // The count is formatted into the flow_index_frag_using_app string resource.
            appUsingTrafficText.setText(getString(R.string.flow_index_frag_using_app, count));
        }
    }

    @Override
    public void showMonthTraffic(String flow) {
        if (dailyBudgetText != null) {
            // Fills dailyBudgetText.
            dailyBudgetText.setText(flow);
        }
    }

    @Override
    public void showTabIndex(int index) {
        if (remainDaysText != null) {
            // Plain concatenation: index 12 shows as 12 followed by the unit string.
            remainDaysText.setText(index + getString(R.string.flow_index_remain_days_unit));
        }
    }

    @Override
    public void showMaxTraffic(String maxTraffic) {
        if (todayUsedText != null) {
            // Fills todayUsedText.
            todayUsedText.setText(maxTraffic);
        }
    }

    @Override
    public void showTotalTraffic(String totalTraffic) {
        if (monthUsedText != null) {
            monthUsedText.setText(totalTraffic);
        }
    }

    @Override
    public void showProgress(float progress) {
        if (waveView != null) {
            // Unlike showAverage, this only moves the water level, passing false as the second
            // argument, and leaves all colors as they are.
            waveView.setWaterRatio(progress, false);
        }
    }

    private void reportNoSimDetailShow() {
        // Builds one statistics record with entrance 2, sends it, then logs at error level.
        StatisticsBean statistics = StatisticsBean.create();
        statistics.operateId = "f000_flow_wifi";
        statistics.entrance = String.valueOf(2);
        StatisticsReporter.report(statistics);
        Logger.e("jdoe", "FLOW_NO_SIM_DETAIL_SHOW : entrance>>2");
    }

    /**
     * tab is 1 when set-up was done at click time and 2 otherwise, except the month total click,
     * which always passes 1.
     */
    private void reportSetButtonClick(int tab) {
        StatisticsBean statistics = StatisticsBean.create();
        statistics.operateId = "c000_pack_set";
        statistics.tab = String.valueOf(tab);
        StatisticsReporter.report(statistics);
        Logger.e("jdoe", "FLOW_INDEX_SET_BTN : tab" + tab);
    }
}
