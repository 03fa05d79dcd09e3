/*
 * Lists the "apps" group of the day passed as the "date" extra and shows a detail dialog for a
 * tapped app. onCreate finds the views, sets the listeners, loads the list synchronously through
 * FlowDataModel and only then attaches the adapter, so apps is filled before any click can use it.
 * A tap builds a TrafficRecord from the matching row and starts a TrafficQueryTask. The task's
 * callback stores the result and posts the record to a DialogHandler, which calls showAppDialog.
 * Callback and handler both hold the activity through weak references and drop the result once the
 * activity has been collected.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.util.Date;
import java.util.List;

import unnamed.AppInstallTime;
import unnamed.AppTraffic;
import unnamed.AppTrafficListAdapter;
import unnamed.DateUtils;
import unnamed.FlowDataModel;
import unnamed.Logger;
import unnamed.SpeedFormatter;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.TrafficQueryTask;
import unnamed.TrafficRecord;
import unnamed.ClickFilter;

public class FlowDailyDetailSystemAPPActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout rootRelativeLayout;
    private ImageButton backImageView;

    private TextView dateText;
    private ListView listView;
    /**
     * Read from the intent in loadApps and not changed afterwards.
     */
    private  Date date;
    /**
     * Apps list of the classified day data. The adapter displays it, and queryAppTraffic searches
     * it for a tapped package.
     */
    private  List<AppTraffic>  apps;

    private  AppTrafficListAdapter  adapter;

    private  AlertDialog   dialog;
    private  View  dialogView;
    private  ImageView dialogIcon;
    private  TextView dialogName;
    private  TextView dialogVersion;
    private  TextView dialogSize;
    private  TextView dialogInstallDate;
    private  TextView dialogTraffic;
    private  TextView dialogStop;
    private  TextView dialogUninstall;
    private  Button dialogCancelButton;

    private DialogHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_daily_detail_system_app);
        initViews();
        // Only sets the back-button and list-item listeners here, so it must run after initViews
        // has found those views.
        registerLocaleReceiver();
        // Must run before setupAdapter, which wraps the apps list that loadApps fills.
        loadApps();
        setupAdapter();
    }

    private void registerLocaleReceiver() {
        backImageView.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = adapter.getPackageName(position);
                // Rows whose package name is "android" or "xyuninstall" start no query and report
                // no event.
                if(!packageName.equals("android") && !packageName.equals("xyuninstall")) {
                    trackWinEvent();
                    queryAppTraffic(packageName);
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new AppTrafficListAdapter(apps);
        listView.setAdapter(adapter);
    }

    private void loadApps() {
        FlowDataModel model = new FlowDataModel();
        Intent intent = getIntent();
        date = (Date) intent.getSerializableExtra("date");
        // The day's usage list is passed to classifyApps, and only the apps list of its result is
        // kept.
        List<AppTraffic> usageList = model.getAppUsageList(date);
        apps = model.classifyApps(usageList).apps;
    }

    private  void  initViews() {
        rootRelativeLayout = (LinearLayout) findViewById(R.id.activity_flow_daily_detail_system_app);
        backImageView = (ImageButton) findViewById(R.id.flow_daily_detail_iv_back);
        dateText = (TextView) findViewById(R.id.flow_daily_detail_tv_date);
        listView = (ListView) findViewById(R.id.flow_daily_detail_lv);

        // The dialog views are inflated together with the screen, so showAppDialog can fill them
        // without null checks.
        initDialogViews();
    }

    private void initDialogViews() {
        dialogView=View.inflate(this, R.layout.flow_daily_detail_dialog, null);
        dialogIcon = (ImageView) dialogView.findViewById(R.id.flow_daily_detail_dialog_icon);
        dialogName = (TextView) dialogView.findViewById(R.id.flow_daily_detail_dialog_name);
        dialogVersion = (TextView) dialogView.findViewById(R.id.flow_daily_detail_dialog_version);
        dialogSize = (TextView) dialogView.findViewById(R.id.flow_daily_detail_dialog_size);
        dialogInstallDate = (TextView) dialogView.findViewById(R.id.flow_daily_detail_dialog_install_date);
        dialogTraffic = (TextView) dialogView.findViewById(R.id.flow_daily_detail_dialog_traffic);
        dialogStop = (TextView) dialogView.findViewById(R.id.flow_daily_detail_dialog_stop);
        dialogUninstall = (TextView) dialogView.findViewById(R.id.flow_daily_detail_dialog_uninstall);
        dialogCancelButton = (Button) dialogView.findViewById(R.id.flow_daily_detail_dialog_btn_cancel);
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks on the same view id are ignored, as decided by ClickFilter.
        if(ClickFilter.isFastClick(v.getId())){
            return;
        }

        switch (v.getId()) {
            // The back button is the only view routed to this listener.
            case R.id.flow_daily_detail_iv_back:
                finish();
                break;
        }
    }

    /**
     * 应用联网详细弹框
     * @param appInfo 传入的应用信息
     */
    public void showAppDialog(final TrafficRecord appInfo) {
        // The dialog is built once and reused, always with dialogView as its content.
        if(dialog == null && AccessController.getContext() != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            dialog = builder.create();
        }

        dialogName.setText(appInfo.appName);
        // lastTime holds the value delivered to onSizeComputed and fills the size line. firstTime
        // holds the down plus up traffic set in queryAppTraffic and fills the traffic line.
        dialogSize.setText(SpeedFormatter.formatBytes(appInfo.lastTime));
        dialogTraffic.setText(SpeedFormatter.formatBytes(appInfo.firstTime));
        // If the package lookup fails, icon, version and install date are cleared so the previous
        // app's values do not remain.
        try {
            Drawable icon = getPackageManager().getApplicationInfo(appInfo.packageName, 0).loadIcon(getPackageManager());
            dialogIcon.setImageDrawable(icon);

            PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.packageName, 0);
            dialogVersion.setText(packageInfo.versionName);
            dialogInstallDate.setText(DateUtils.formatDate(new Date(packageInfo.firstInstallTime)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            dialogIcon.setImageDrawable(null);
            dialogVersion.setText("");
            dialogInstallDate.setText("");
        }

        // Stop is enabled only when system is true, and queryAppTraffic sets that flag from
        // AppInstallTime.isAppRunning.
        if(!appInfo.system) {
            dialogStop.setEnabled(false);
            dialogStop.setTextColor(Color.parseColor("#A8A8A8"));
        } else {
            dialogStop.setEnabled(true);
            dialogStop.setTextColor(Color.parseColor("#539fd3"));
        }

        // Listeners are replaced on every call so they act on the current appInfo. Each action
        // closes the dialog after it runs.
        dialogStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackOptClick(1);
                AppInstallTime.stopApp(getApplicationContext(), appInfo.packageName);
                dialog.dismiss();
            }
        });
        dialogUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackOptClick(2);
                AppInstallTime.uninstallApp(getApplicationContext(), appInfo.packageName);
                dialog.dismiss();
            }
        });
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (AccessController.getContext() != null) {
            try {
                // Any exception from showing the dialog is only printed.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询应用的联网详细数据，查询结果通过弹框展示
     *
     * @param packageName 查询的包名
     */
    public void queryAppTraffic(String packageName) {
        // The record starts with the package name and a running flag. The traffic and name are
        // taken from the matching row below.
        TrafficRecord appInfo = new TrafficRecord();
        appInfo.packageName = packageName;
        appInfo.system = AppInstallTime.isAppRunning(packageName);
        // Every entry is checked and the last one with this package name wins. Example:
        // downTraffic 300 and upTraffic 200 give firstTime 500. With no match, both fields keep
        // whatever a new TrafficRecord holds.
        for (AppTraffic traffic : apps) {
            if (traffic.packageName != null && traffic.packageName.equals(packageName)) {
                appInfo.firstTime = traffic.downTraffic + traffic.upTraffic;
                appInfo.appName = traffic.appName;
            }
        }

        // The handler field given here is replaced by a fresh DialogHandler inside
        // onSizeComputed, so results always go out through the main looper.
        TrafficCallback callback = new TrafficCallback(appInfo, handler, this);
        // The dialog shows only after the task reports back through the callback.
        TrafficQueryTask task = new TrafficQueryTask(callback);
        task.query(TheApplication.getAppContext(), packageName);
    }

    /**
     * Static, holding the activity through a weak reference, so a pending query does not keep the
     * screen reachable.
     */
    private static class TrafficCallback implements TrafficQueryTask.TrafficQueryCallback {
        private TrafficRecord appInfo;
        private Handler handler;
        private WeakReference<FlowDailyDetailSystemAPPActivity> activityRef;

        public TrafficCallback(TrafficRecord appInfo, DialogHandler handler, FlowDailyDetailSystemAPPActivity activity) {
            this.appInfo = appInfo;
            this.handler = handler;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSizeComputed(long traffic) {
            // If the activity has been collected, the result is dropped. Otherwise the value is
            // stored in lastTime and the record is sent as the message object.
            if(activityRef.get() != null) {
                appInfo.lastTime = traffic;
                Message msg = Message.obtain();
                msg.obj = appInfo;

                handler = new DialogHandler(activityRef.get());
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Expects msg.obj to be a TrafficRecord, and ignores messages that arrive after the activity
     * has been collected.
     */
    private static class DialogHandler extends Handler {
        private final WeakReference<FlowDailyDetailSystemAPPActivity> activityRef;
        public DialogHandler(FlowDailyDetailSystemAPPActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if(activityRef != null && activityRef.get() != null) {
                TrafficRecord data = (TrafficRecord) msg.obj;
                activityRef.get().showAppDialog(data);
            }
        }
    }

    /**
     * Reports the f000_day_win event each time a row starts a detail query.
     */
    private void trackWinEvent() {
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "f000_day_win";
        StatisticsReporter.report(statisticsBean);
        Logger.e("xiaoyu", "FLOW_DAILY_DETAIL_WIN ");
    }

    /**
     * Reports a dialog action, where entrance 1 is stop and 2 is uninstall.
     */
    private void trackOptClick(int entrance){
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_day_win_opt";
        statisticsBean.entrance =String.valueOf(entrance);
        StatisticsReporter.report(statisticsBean);
        Logger.e("xiaoyu","FLOW_DAILY_DETAIL_WIN_OPT : entrance"+entrance);
    }
}
