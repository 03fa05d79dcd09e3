/*
 * Shows the settings screen as a set of rows, one for each feature, where the selected state of a
 * switch image shows whether that feature is on or off. In onCreate the views are found and the
 * click listeners set. SettingPresenter.attach then receives this activity and a new
 * SettingStateProvider, calls initViews again and pushes every stored state and visibility rule
 * into the show and hide methods. onClick usually toggles a state through the presenter and then
 * reads it back to redraw the switch. Some rows have side effects: real-time speed sends an intent
 * to RealTimeNetworkSpeedService, Wi-Fi auto-scan starts or stops WifiAutoScanService, and the
 * charge booster writes straight to ChargeLockerAPI. A few actions also send statistics events.
 */
package com.jb.networkspeed.function.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.flowmanagement.activity.FlowSetUpActivity;
import com.jb.networkspeed.function.setting.SettingContract.WifiDetectHost;
import com.jb.networkspeed.function.wifiautoscan.service.WifiAutoScanService;
import com.jb.networkspeed.manager.PreferenceManager;
import com.jb.networkspeed.service.RealTimeNetworkSpeedService;
import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import unnamed.AppInstallTime;
import unnamed.Logger;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.ViewFinder;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, WifiDetectHost {

    private RelativeLayout chargeBoosterLayout;
    private RelativeLayout realTimeLayout;
    private RelativeLayout wifiAutoScanLayout;
    private RelativeLayout networkBoostLayout;
    private RelativeLayout newLockerLayout;
    private RelativeLayout permissionAlarmLayout;
    private RelativeLayout dayReportLayout;
    private TextView datePlanText;
    private ImageButton backButton;
    private ImageView chargeBoosterSwitch;
    private ImageView realTimeSwitch;
    private ImageView wifiAutoScanSwitch;
    private ImageView networkBoostSwitch;
    private ImageView newLockerSwitch;
    private ImageView permissionAlarmSwitch;
    private ImageView dayReportSwitch;
    private TextView chargeDesText;
    private TextView wifiAutoScanDesText;
    private TextView permissionDesText;
    private TextView dailyReportDesText;
    private TextView smartLockerDesText;
    private SettingPresenter presenter;
    /**
     * Holds the result of the attach call made in onCreate. onResume tries attach again only while
     * this is false.
     */
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_setting);
        initViews();
        setListeners();
        presenter = new SettingPresenter();
        // attach returns false only when an argument is null. On success it has already called
        // initViews and every show and hide method once.
        attached = presenter.attach(this, new SettingStateProvider());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!attached) {
            presenter.attach(this, new SettingStateProvider());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // detach clears the presenter's view and provider references. The field is then set to
            // null so that this activity keeps no presenter after it is destroyed.
            presenter.detach();
            presenter = null;
        }
    }

    /**
     * Called from onCreate and again from SettingPresenter.attach. The second lookup finds the
     * same views, so listeners set in between stay valid.
     */
    @Override
    public void initViews() {
        chargeDesText = (TextView) findViewById(R.id.tv_charge_des);
        wifiAutoScanDesText = (TextView) findViewById(R.id.tv_wifi_auto_scan_des);
        permissionDesText = (TextView) findViewById(R.id.tv_permission_alarm_des);
        dailyReportDesText = (TextView) findViewById(R.id.tv_daily_report_des);
        smartLockerDesText = (TextView) findViewById(R.id.tv_smart_locker_des);

        datePlanText = (TextView) ViewFinder.findView(this, R.id.tv_setting_date_plan);
        realTimeLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_setting_real_time);
        realTimeSwitch = (ImageView) ViewFinder.findView(this, R.id.ib_setting_real_time_speed);
        chargeBoosterLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_setting_charge_booster);
        chargeBoosterSwitch = (ImageView) ViewFinder.findView(this, R.id.ib_setting_charge_booster);
        networkBoostLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_setting_network_boost);
        networkBoostSwitch = (ImageView) ViewFinder.findView(this, R.id.ib_setting_network_boost);
        wifiAutoScanLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_setting_wifi_auto_scan);
        wifiAutoScanSwitch = (ImageView) ViewFinder.findView(this, R.id.ib_setting_wifi_auto_scan);
        newLockerLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_setting_new_locker);
        newLockerSwitch = (ImageView) ViewFinder.findView(this, R.id.ib_setting_new_locker);
        permissionAlarmLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_setting_permission_alarm);
        permissionAlarmSwitch = (ImageView) ViewFinder.findView(this, R.id.ib_setting_permission_alarm);
        dayReportLayout = (RelativeLayout) ViewFinder.findView(this, R.id.rl_setting_day_report);
        dayReportSwitch = (ImageView) ViewFinder.findView(this, R.id.ib_setting_day_report);
        backButton = (ImageButton) ViewFinder.findView(this, R.id.iv_back);
    }

    @Override
    public void showRealTimeSpeed(boolean open) {
        realTimeSwitch.setSelected(open);
    }

    /**
     * Apart from the switch image, this starts or stops WifiAutoScanService. Every attach and
     * every toggle therefore brings the service in line with the stored setting.
     */
    @Override
    public void showWifiAutoScan(boolean open) {
        wifiAutoScanSwitch.setSelected(open);
        Intent serviceIntent = new Intent(SettingActivity.this, WifiAutoScanService.class);
        if (open) {
            startService(serviceIntent);
        } else {
            stopService(serviceIntent);
        }
    }

    @Override
    public void showLocker(boolean open) {
        newLockerSwitch.setSelected(open);
    }

    @Override
    public void showChargeBooster(boolean open) {
        chargeBoosterSwitch.setSelected(open);
    }

    @Override
    public void setChargeBoosterVisible(boolean show) {
        // GONE removes the row from the layout instead of leaving an empty gap.
        chargeBoosterLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNetworkBoost(boolean open) {
        networkBoostSwitch.setSelected(open);
    }

    @Override
    public void showPermissionAlarm(boolean open) {
        permissionAlarmSwitch.setSelected(open);
    }

    @Override
    public void showDayReport(boolean open) {
        dayReportSwitch.setSelected(open);
    }

    public void setListeners() {
        datePlanText.setOnClickListener(this);
        realTimeLayout.setOnClickListener(this);
        chargeBoosterLayout.setOnClickListener(this);
        networkBoostLayout.setOnClickListener(this);
        wifiAutoScanLayout.setOnClickListener(this);
        newLockerLayout.setOnClickListener(this);
        permissionAlarmLayout.setOnClickListener(this);
        dayReportLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void refreshRealTimeSpeed(boolean open) {
        // The same as showRealTimeSpeed; attach calls both with the same value.
        showRealTimeSpeed(open);
    }

    public void openFlowSetUp() {
        Intent intent = new Intent(SettingActivity.this,
                FlowSetUpActivity.class);
        // The flow setup screen is opened for a result with request code 0.
        startActivityForResult(intent, 0);
    }

    public void showNoSimCardTip() {
        AppInstallTime.showToast(getApplicationContext(), R.string.setting_tips_no_sim_card);
    }

    @Override
    public void onClick(View v) {
        // A tap that helper.isFastClick reports as a fast repeat is ignored entirely. The switch
        // then runs on the id of the clicked view.
        if (!helper.isFastClick(v.getId())) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                // The click event is always reported. The flow setup screen, together with the
                // "data_set_show" event with entrance 2, happens only when the SIM state is READY;
                // otherwise a toast is shown.
                case R.id.tv_setting_date_plan:
                    reportDataClick();
                    if (presenter.hasSimCard()) {
                        reportDataSetShow(2);
                        openFlowSetUp();
                    } else {
                        showNoSimCardTip();
                    }
                    break;
                case R.id.rl_setting_real_time:
                    // The stored flag is flipped and the switch redrawn. The service intent then
                    // carries type 1 when the feature is now on and 2 when it is off, plus a
                    // bundle with the "key_protect_net_enable" preference (default false) and
                    // isTestUser set to false.
                    presenter.toggleRealTimeSpeed();
                    showRealTimeSpeed(presenter.isRealTimeSpeedOn());
                    boolean isProtectNetEnable = PreferenceManager.getInstance(getApplicationContext())
                            .getBoolean("key_protect_net_enable", false);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("speedProtect", isProtectNetEnable);
                    bundle.putBoolean("isTestUser", false);
                    int type = presenter.isRealTimeSpeedOn() ? 1 : 2;
                    Intent intent = RealTimeNetworkSpeedService.createIntent(TheApplication.getAppContext(),
                            type, bundle);
                    TheApplication.getAppContext().startService(intent);
                    // Reports "c000_drawer_net" with entrance "1" for on or "2" for off, read
                    // after the toggle.
                    reportOperate(presenter.isRealTimeSpeedOn() ? "1" : "2");
                    break;
                case R.id.rl_setting_charge_booster:
                    // The charge booster switch is flipped directly through ChargeLockerAPI with
                    // the GoNetworkSecurity product type and key "1". presenter.isChargeBoosterOn
                    // reads the same switch, so the image shows the value just written.
                    CLProductType lockerTypeGo = CLProductType.fromValue(CLProductType.GoNetworkSecurity.getValue());
                    boolean ischeck = ChargeLockerAPI.getLockerSwitch(getApplicationContext(), lockerTypeGo, "1");
                    ChargeLockerAPI.setLockerSwitch(getApplicationContext(), lockerTypeGo, "1", !ischeck);
                    showChargeBooster(presenter.isChargeBoosterOn());
                    break;
                case R.id.rl_setting_network_boost:
                    presenter.toggleNetworkBoost();
                    showNetworkBoost(presenter.isNetworkBoostOn());
                    break;
                case R.id.rl_setting_wifi_auto_scan:
                    presenter.toggleWifiAutoScan();
                    showWifiAutoScan(presenter.isWifiAutoScanOn());
                    break;
                case R.id.rl_setting_permission_alarm:
                    // Unlike the other rows, these two need no redraw here. The presenter flips
                    // the state itself and pushes the returned value to showPermissionAlarm or
                    // showDayReport.
                    presenter.refreshPermissionAlarm();
                    break;
                case R.id.rl_setting_day_report:
                    presenter.refreshDayReport();
                    break;
                case R.id.rl_setting_new_locker:
                    presenter.toggleLocker();
                    showLocker(presenter.isLockerOn());
                    break;
            }

        }
    }

    @Override
    public void hideWifiAutoScan() {
        wifiAutoScanLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLocker() {
        newLockerLayout.setVisibility(View.GONE);
    }

    @Override
    public void hidePermissionAlarm() {
        permissionAlarmLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideDayReport() {
        dayReportLayout.setVisibility(View.GONE);
    }

    @Override
    public void showAdDescription(boolean isBuy) {
        // attach passes shouldShowAdDescription here, so true selects the "_ad" variant of each of
        // the five description strings.
        if (isBuy) {
            chargeDesText.setText(getString(R.string.charger_boost_tip_ad));
            wifiAutoScanDesText.setText(R.string.setting_auto_scan_des_ad);
            permissionDesText.setText(R.string.setting_permission_des_ad);
            dailyReportDesText.setText(R.string.setting_daily_mobile_data_report_ad);
            smartLockerDesText.setText(R.string.setting_locker_des2_ad);
        } else {
            chargeDesText.setText(getString(R.string.charger_boost_tip));
            wifiAutoScanDesText.setText(R.string.setting_auto_scan_des);
            permissionDesText.setText(R.string.setting_permission_des);
            dailyReportDesText.setText(R.string.setting_daily_mobile_data_report);
            smartLockerDesText.setText(R.string.setting_locker_des2);
        }
    }

    public void reportDataClick() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "set_data_cli";
        StatisticsReporter.report(bean);
    }

    /**
     * Sends the "c000_drawer_net" event with the given entrance and writes it to the "stat_trace"
     * log.
     */
    public void reportOperate(String key) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_drawer_net";
        bean.entrance = key;
        StatisticsReporter.report(bean);
        Logger.d("stat_trace", "operateId>>" + bean.operateId + ",entrance>>" + bean.entrance);
    }

    /**
     * Sends the "data_set_show" event; the int is sent as a string entrance, for example 2 becomes
     * "2".
     */
    public void reportDataSetShow(int key) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "data_set_show";
        bean.entrance = String.valueOf(key);
        StatisticsReporter.report(bean);

    }

}
