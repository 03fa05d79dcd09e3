/*
 * Hosts a two-page monthly data-usage screen, with a tab header whose alpha values and sliding
 * indicator follow the pager's scroll offset. onCreate reads the launch "entrance" extra and then
 * calls registerLocaleReceiver, which builds the views, the pages and the listeners. Leaving
 * through the back icon, the back key or the home key reports a quit event through reportQuit. The
 * event carries the exit path and whether the first page's monthly flow is enabled. The home-key
 * receiver is registered only between onResume and onPause.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.PlaceholderFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.FlowPagerAdapter;
import unnamed.FlowMonthlyFragment;
import unnamed.FlowMonthlyDetailFragment;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.AppInstallTime;
import unnamed.DimenUtil;
import unnamed.Logger;

public class FlowMonthlyDetailActivity extends BaseActivity{
    private FlowMonthlyFragment detailFragment;
    private ViewPager viewPager;
    private TextView tab1;
    private TextView tab2;
    private ImageView indicator;
    private int screenWidth;
    private int indicatorBaseMargin;
    /**
     * Read from the launch intent (default 0) and passed to the first page through its arguments
     * bundle; it is not the same value as the entrance code sent by reportQuit.
     */
    private int entrance; //从哪个入口进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_monthly_detail);
        // This must be read before registerLocaleReceiver runs, because that method copies the
        // field into the first fragment's bundle.
        entrance = getIntent().getIntExtra("entrance", 0);
        registerLocaleReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key exits report path code 2. The result of super is still returned, so the normal
        // back handling and finishing go ahead after the report.
        if(keyCode == event.KEYCODE_BACK){
            if(detailFragment.isMonthlyFlowEnabled()){
                reportQuit(2, 1);
            }else{
                reportQuit(2, 2);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerLocaleReceiver() {
        // This creates detailFragment, so it must run in onCreate before any back key, click or
        // broadcast can call isMonthlyFlowEnabled on it.
        detailFragment = new FlowMonthlyFragment();


        ImageView back = (ImageView) findViewById(R.id.flow_monthly_detail_iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detailFragment.isMonthlyFlowEnabled()){
                    reportQuit(1, 1);
                }else{
                    reportQuit(1, 2);
                }
                FlowMonthlyDetailActivity.this.finish();
            }
        });

        tab1 = (TextView) findViewById(R.id.flow_monthly_detail_tab1);
        tab2 = (TextView) findViewById(R.id.flow_monthly_detail_tab2);
        indicator = (ImageView) findViewById(R.id.flow_monthly_detail_indicator);
        // This must run before the pager is attached, because onPageScrolled offsets from
        // indicatorBaseMargin and screenWidth, which are set here.
        initIndicator();

        // Page 0 is shown first, so the second tab starts at the dimmed alpha that onPageScrolled
        // gives to the unselected tab.
        tab2.setAlpha(0.5f);
        viewPager = (ViewPager) findViewById(R.id.flow_monthly_detail_vp);
        List<PlaceholderFragment> fragments = new ArrayList<>();

        // The first page gets the launch entrance through its arguments; the second page is
        // created with no arguments.
        final Bundle bundle = new Bundle();
        bundle.putInt("entrance", entrance);
        detailFragment.setArguments(bundle);
        fragments.add(detailFragment);
        fragments.add(new FlowMonthlyDetailFragment());


        viewPager.setAdapter(new FlowPagerAdapter(getSupportFragmentManager(),
                fragments));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                                                 int positionOffsetPixels) {
                // Dragging from page 0 to page 1 cross-fades the tabs and slides the indicator by
                // half the screen width. For example, with screenWidth 1080 and positionOffset
                // 0.5, both tabs get alpha 0.75 and the margin is base + 540 * 0.5 = base + 270.
                // screenWidth / 2 is an integer division done before the float multiply.
                if (position == 0) {
                    tab1.setAlpha(1f - 0.5f * positionOffset);
                    tab2.setAlpha(0.5f + 0.5f * positionOffset);
                    setIndicatorMargin(
                            (int) (indicatorBaseMargin + screenWidth / 2 * positionOffset));
                } else if (position == 1) {
                    tab1.setAlpha(0.5f + 0.5f * positionOffset);
                    tab2.setAlpha(1f - 0.5f * positionOffset);
                    setIndicatorMargin(
                            (int) (indicatorBaseMargin + screenWidth / 2 * (1 - positionOffset)));
                }
            }

            @Override public void onPageSelected(int position) {

            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    private void initIndicator() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // This centres a 16dp span in the left half of the screen. For example, with screenWidth
        // 1080 and a 16dp value of 48 px, the margin is (540 - 48) / 2 = 246.
        indicatorBaseMargin = (screenWidth / 2 - DimenUtil.dpToPx(16.0f)) / 2;
        setIndicatorMargin(indicatorBaseMargin);
    }

    private void setIndicatorMargin(int margin) {
        // The cast requires the indicator's parent in the layout to be a FrameLayout; otherwise a
        // ClassCastException is thrown here.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        lp.leftMargin = margin;
        indicator.setLayoutParams(lp);
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and checks its "reason" extra, so that a home-key
     * press can be reported as an exit.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The report is sent only for the "homekey" reason and only while
                // AppInstallTime.isAppOnTop returns true for this package. TextUtils.equals also
                // handles a missing reason extra without throwing.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY) && AppInstallTime.isAppOnTop(FlowMonthlyDetailActivity.this, FlowMonthlyDetailActivity.this.getPackageName())) {
                    if(detailFragment.isMonthlyFlowEnabled()){
                        reportQuit(3, 1);
                    }else{
                        reportQuit(3, 2);
                    }
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                }
            }
        }
    };

    /**
     * The parameter entrance hides the field of the same name. It is the exit path: 1 for the back
     * icon, 2 for the back key, 3 for the home key. tab is 1 when monthly flow is enabled and 2
     * otherwise, and both go out as strings.
     */
    private void reportQuit(int entrance, int tab){
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "t000_mon_detail_quit";
        statisticsBean.entrance = String.valueOf(entrance);
        statisticsBean.tab = String.valueOf(tab);
        StatisticsReporter.report(statisticsBean);
        Logger.e("devuser", "FLOW_MONTHLY_DETAIL_QUIT : entrance>>" +entrance+ ">>tab : " +tab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration is paired with the unregister in onPause, so the receiver only hears
        // broadcasts while the screen is in the foreground.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(homeKeyReceiver != null){
            unregisterReceiver(homeKeyReceiver);
        }
    }
}
