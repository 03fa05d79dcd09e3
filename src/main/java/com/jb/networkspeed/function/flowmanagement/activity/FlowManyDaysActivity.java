/*
 * Shows traffic for a run of days, one SingleDayView per day, driven by a DetailPresenter created
 * with the current date. Once the views are found, loadDetail is called. The presenter then calls
 * showDayDetail for the first day, appendDayDetail for each further day, and the two visibility
 * setters. Leaving by the back button, the back key or the home key reports a quit event that
 * records which way was used and whether the presenter has data. The home-key receiver is
 * registered in onResume and unregistered in onPause, so it listens only while the screen is in
 * front.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.function.flowmanagement.view.SingleDayView;

import java.util.Date;
import java.util.List;

import unnamed.AppInstallTime;
import unnamed.AppTraffic;
import unnamed.DetailContract;
import unnamed.DetailPresenter;
import unnamed.DimenUtil;
import unnamed.FlowDataModel;
import unnamed.Logger;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;

public class FlowManyDaysActivity extends BaseActivity implements DetailContract.View2 {

    /**
     * Created with the activity object, so new Date() is the moment the screen is constructed. The
     * presenter gets this before onCreate has run.
     */
    private final DetailPresenter presenter = new DetailPresenter(this, new FlowDataModel(), new Date());
    private SingleDayView dayView;
    private TextView showMoreButton;
    private LinearLayout moreDaysLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_many_days);


        // Wires the back and show-more buttons and starts loading, so it must follow
        // setContentView.
        registerLocaleReceiver();
    }


    /**
     * 初始化界面事件相应
     */
    private void registerLocaleReceiver() {
        ImageView back = (ImageView) findViewById(R.id.flow_many_days_iv_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entrance 1 marks the back button. Tab 1 means the presenter has data and tab 2
                // means it has none.
                if (presenter.isHasData()) {
                    trackQuit(1, 1);
                } else {
                    trackQuit(1, 2);
                }
                finish();
            }
        });

        dayView = (SingleDayView) findViewById(R.id.flow_many_days_first_day);

        showMoreButton = (TextView) findViewById(R.id.flow_many_days_btn_show_more);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackShowMore();
                presenter.showMoreDays();
            }
        });

        moreDaysLayout = (LinearLayout) findViewById(R.id.flow_many_days_ll_other_days);


        // Called last, after every view that the presenter's callbacks update has been found.
        presenter.loadDetail();
    }

    @Override
    public void showDayDetail(Date date, String[] dayAndWeek, boolean hasData, List<AppTraffic> apps) {
        // Fills the fixed first-day view. With no data, the no-traffic tip is shown and the data
        // part is hidden.
        dayView.setDateShow(date);
        dayView.setDailyTotalTraffic(dayAndWeek);

        if (hasData) {
            dayView.setNoTrafficTipVisibility(false);
            dayView.setShowDataVisibility(true);
            dayView.setListViewData(apps);
        } else {
            dayView.setNoTrafficTipVisibility(true);
            dayView.setShowDataVisibility(false);
        }
    }

    @Override
    public void appendDayDetail(Date date, String[] dayAndWeek, boolean hasData, List<AppTraffic> apps) {
        // Each further day gets a new view inserted at the top of the container, so the latest
        // appended day appears first.
        SingleDayView view = new SingleDayView(this);

        view.setDateShow(date);
        view.setDailyTotalTraffic(dayAndWeek);

        if (hasData) {
            view.setNoTrafficTipVisibility(false);
            view.setShowDataVisibility(true);
            view.setListViewData(apps);
        } else {
            view.setNoTrafficTipVisibility(true);
            view.setShowDataVisibility(false);
        }

        moreDaysLayout.addView(view, 0);
        // Layout params are read only after addView, by which point the parent has given the view
        // params of its own type. The 15 dp top margin separates it from the day below.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = DimenUtil.dpToPx(15.0F);
        view.setLayoutParams(params);

        // Each append leaves the container hidden until a later setMoreDaysVisible(true) call.
        setMoreDaysVisible(false);
    }

    @Override
    public void setMoreDaysVisible(boolean visible) {
        if (visible) {
            moreDaysLayout.setVisibility(View.VISIBLE);
        } else {
            moreDaysLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setShowMoreVisible(boolean visible) {
        if (visible) {
            showMoreButton.setVisibility(View.VISIBLE);
        } else {
            showMoreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is tracked, as entrance 2. The key is still passed to super, so the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (presenter.isHasData()) {
                trackQuit(2, 1);
            } else {
                trackQuit(2, 2);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * entrance records how the screen was left (1 back button, 2 back key, 3 home key). tab
     * records whether there was data (1 yes, 2 no).
     */
    private void trackQuit(int entrance, int tab) {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "t000_day_detail_quit";
        statisticsBean.entrance = String.valueOf(entrance);
        statisticsBean.tab = String.valueOf(tab);

        StatisticsReporter.report(statisticsBean);
        Logger.e("xiaoyu", "FLOW_DAYS_DETAIL_QUIT : entrance>>" + entrance + ">>tab : " + tab);
    }

    private void trackShowMore() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_day_more";
        StatisticsReporter.report(statisticsBean);
        Logger.e("xiaoyu", "FLOW_DAYS_DETAIL_MORE ");
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. A "homekey" reason while this app is in the
     * foreground is reported as a quit with entrance 3.
     */
    private final BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        private final String reasonKey = "reason";
        private final String homeKey = "homekey";
        private final String recentAppsKey = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKey) &&
                        AppInstallTime.isAppForeground(FlowManyDaysActivity.this, getPackageName())) {
                    if (presenter.isHasData()) {
                        trackQuit(3, 1);
                    } else {
                        trackQuit(3, 2);
                    }
                } else if (TextUtils.equals(reason, recentAppsKey)) {
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume and unregistered in onPause, so every registration has a
        // matching unregister.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
        }
    }

}
