/*
 * Shows this month's per-app traffic when there is no SIM. A MonthDetailPresenter drives the
 * screen through the MonthDetailContract.View2 callbacks. The presenter fills or replaces the
 * list, switches between the data block and the empty tip, and asks for a detail dialog when an
 * app row is tapped. One inflated dialog view is reused for every detail. Its labels and button
 * actions are filled again on each showDetail call, and the stop and uninstall buttons send
 * statistics before acting. onCreate calls refreshData after the views exist, each onResume calls
 * loadData, and onDestroy detaches the view from the presenter.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;

import java.util.Date;
import java.util.List;

import unnamed.AppTrafficTotalAdapter;
import unnamed.TrafficRecord;
import unnamed.MonthDetailContract;
import unnamed.MonthDetailPresenter;
import unnamed.FlowDataModel;
import unnamed.AppTraffic;
import unnamed.StatisticsReporter;
import unnamed.StatisticsBean;
import unnamed.AppInstallTime;
import unnamed.SpeedFormatter;
import unnamed.Logger;
import unnamed.DateUtils;

/**
 * 无卡时查看月使用明细
 */
public class FlowMonthlyWithoutSimActivity extends BaseActivity implements MonthDetailContract.View2 {
    /**
     * The presenter is built during field initialisation with this activity as its view, a new
     * FlowDataModel and the current date. Its view callbacks therefore rely on the views found in
     * onCreate.
     */
    private final MonthDetailPresenter presenter =
            new MonthDetailPresenter(FlowMonthlyWithoutSimActivity.this, new FlowDataModel(), new Date());
    private LinearLayout dataBlock;
    private TextView noTrafficTip;
    private ListView listView;
    private AppTrafficTotalAdapter adapter;
    /**
     * This holds the same list instance the adapter was built with; appendList changes it in place
     * so the adapter sees the new rows.
     */
    private List<AppTraffic> items;

    private View dialogView;
    private ImageView appIcon;
    private TextView appName;
    private TextView appVersion;
    private TextView appSize;
    private TextView installDate;
    private TextView totalTraffic;
    private TextView traffic;
    private TextView stopButton;
    private TextView uninstallButton;
    private Button cancelButton;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_index_no_sim);
        initViews();
    }

    /**
     * Always returns 0, so the presenter always receives the same entrance value from this screen.
     */
    @Override
    public int getEntrance() {
        return 0;
    }

    private void initViews() {
        // The dialog widgets are looked up first, so they exist before any presenter callback can
        // reach showDetail.
        initDialogViews();

        ImageView back = (ImageView) findViewById(R.id.flow_monthly_detail_nosim_iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowMonthlyWithoutSimActivity.this.finish();
            }
        });

        dataBlock = (LinearLayout) findViewById(R.id.flow_monthly_nosim_data_block);
        noTrafficTip = (TextView) findViewById(R.id.flow_monthly_nosim_no_traffic_tip);
        listView = (ListView) findViewById(R.id.flow_index_nosim_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose package name is "android" or "xyuninstall" are ignored. Any other row
                // sends the window-open statistic and then asks the presenter for that package's
                // detail.
                if (position >= 0) {
                    String packageName = adapter.getPackageName(position);
                    if (!packageName.equals("android") && !packageName.equals("xyuninstall"))  {
                        reportWindowOpen();
                        presenter.openAppDetail(packageName);
                    }
                }

            }
        });
        // This runs only once, at creation; each later return to the foreground goes through
        // loadData in onResume instead.
        presenter.refreshData();
    }

    private void initDialogViews() {
        dialogView = View.inflate(this, R.layout.flow_monthly_detail_fragment_dialog, null);
        appIcon = (ImageView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_icon);
        appName = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_name);
        appVersion = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_version);
        appSize = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_size);
        installDate = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_install_date);
        totalTraffic = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_total_traffic);
        traffic = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_traffic);
        stopButton = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_stop);
        uninstallButton = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_uninstall);
        cancelButton = (Button) dialogView.findViewById(R.id.flow_monthly_detail_dialog_btn_cancel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadData();
    }

    @Override
    public void setDataVisible(boolean visible) {
        if (visible) {
            dataBlock.setVisibility(View.VISIBLE);
        } else {
            dataBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            noTrafficTip.setVisibility(View.VISIBLE);
        } else {
            noTrafficTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void showList(List<AppTraffic> items) {
        this.items = items;
        adapter = new AppTrafficTotalAdapter(this.items);
        listView.setAdapter(adapter);
    }

    @Override
    public void appendList(List items) {
        // This replaces the contents without swapping the list object. The new items are appended,
        // then the old ones are removed from the front. For example, with 3 old and 5 new items,
        // the list reaches 8 and then drops 3, leaving only the 5 new ones. Nothing happens if
        // showList has not run yet.
        if (this.items != null) {
            int size = this.items.size();
            this.items.addAll(items);
            for (int i = 0; i < size; i++) {
                this.items.remove(0);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDetail(final TrafficRecord info) {
        // The AlertDialog is built once around the shared dialogView and reused for every later
        // detail.
        if (dialog == null && getActivityContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            dialog = builder.create();
        }
        appSize.setText(SpeedFormatter.formatTraffic(info.lastTime));
        totalTraffic.setText(SpeedFormatter.formatTraffic(info.upTraffic));
        traffic.setText(SpeedFormatter.formatTraffic(info.downTraffic));
        // If the package is no longer found, the icon, version and install date are cleared and
        // the package name is shown as the name.
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(info.packageName, 0);
            Drawable drawable = ai.loadIcon(getPackageManager());
            appIcon.setImageDrawable(drawable);
            CharSequence packageName = ai.loadLabel(getPackageManager());
            appName.setText(packageName);
            PackageInfo in = getPackageManager().getPackageInfo(info.packageName, 0);
            appVersion.setText(in.versionName);
            installDate.setText(DateUtils.formatDate(new Date(in.firstInstallTime)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appIcon.setImageDrawable(null);
            appName.setText(info.packageName);
            appVersion.setText("");
            installDate.setText("");
        }
        // The stop button is enabled only when info.system is true and greyed out otherwise.
        if (!info.system) {
            stopButton.setEnabled(false);
            stopButton.setTextColor(Color.parseColor("#A8A8A8"));
        } else {
            stopButton.setEnabled(true);
            stopButton.setTextColor(Color.parseColor("#539fd3"));
        }
        // The listeners are set again on each call so that they act on the current record's
        // package; each one dismisses the shared dialog.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialogAction(1);
                AppInstallTime.stopApp(FlowMonthlyWithoutSimActivity.this.getApplicationContext(), info.packageName);
                dialog.dismiss();
            }
        });
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialogAction(2);
                AppInstallTime.uninstallApp(FlowMonthlyWithoutSimActivity.this.getApplicationContext(), info.packageName);

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (getActivityContext() != null) {
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from staying attached after
        // the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (presenter != null) {
            // After this the presenter no longer holds this activity as its view.
            presenter.detachView();
        }
    }

    /**
     * 获取context
     */
    public Context getActivityContext() {
        return this;
    }

    private void reportWindowOpen(){
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "f000_flow_win";
        StatisticsReporter.report(statisticsBean);
        Logger.e("devuser", "FLOW_NO_SIM_DETAIL_WIN : >>");
    }

    /**
     * 无卡时点击弹出框按钮
     * @param op  1 : stop 2 : uninstall
     */
    private void reportDialogAction(int op){
        StatisticsBean statisticsBean = StatisticsBean.create();
        statisticsBean.operateId = "c000_flow_win_opt";
        // The stop-or-uninstall code (1 or 2) is sent in the entrance field of the statistics
        // bean.
        statisticsBean.entrance = String.valueOf(op);
        StatisticsReporter.report(statisticsBean);
        Logger.e("devuser", "FLOW_NO_SIM_DETAIL_WIN_OPT : >>" + op);
    }
}
