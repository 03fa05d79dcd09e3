/*
 * Shows one day's per-app traffic for the date passed as the "date" extra, or a screen with only a
 * back button when the SIM is not ready. The activity is the view of a DayPresenter: initViews
 * creates it and calls refreshData, onResume calls loadData, and the presenter calls back
 * showTitle, showDay, showDayList and the two visibility setters. showDay has to come before
 * showDayList, because showDayList does nothing until flowData is set. Tapping a row asks the
 * presenter for that app's details, which come back through showAppDetail and fill one reusable
 * dialog. The fixed row under the list opens FlowDailyDetailSystemAPPActivity for the same date.
 */
package com.jb.networkspeed.function.flowmanagement.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;

import java.util.Date;

import unnamed.AppInstallTime;
import unnamed.AppTrafficDetailAdapter;
import unnamed.DayContract;
import unnamed.DayPresenter;
import unnamed.FlowDataModel;
import unnamed.Logger;
import unnamed.SpeedFormatter;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.DateUtils;
import unnamed.TrafficGroup;
import unnamed.TrafficRecord;

public class FlowDailyDetailActivity extends BaseActivity implements DayContract.View2 {
	/**
	 * Day being shown. It is read from the "date" extra in onCreate and passed to the presenter
	 * and to the system-apps screen. It stays null on the no-SIM path.
	 */
	private Date date;


	private TextView dateText;
	private ListView listView;

	private AppTrafficDetailAdapter adapter;

	/**
	 * Group set by showDay. Its otherApps list is the same list instance the adapter displays, so
	 * showDayList changes it in place rather than replacing it.
	 */
	private TrafficGroup flowData;

	private DayContract.Presenter presenter;

	/**
	 * Built on the first showAppDetail call and reused for every later app, always with dialogView
	 * as its content.
	 */
	private AlertDialog dialog;
	private View dialogView;
	private ImageView dialogIcon;
	private TextView dialogName;
	private TextView dialogVersion;
	private TextView dialogSize;
	private TextView dialogInstallDate;
	private TextView dialogTraffic;
	private TextView dialogStop;
	private TextView dialogUninstall;
	private Button dialogCancelButton;
	private TextView noTrafficTip;
	private RelativeLayout lastItemLayout;
	private TextView sysTaskText;
	private TextView appCountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a ready SIM, no views, dialog or presenter are set up. The presenter therefore
		// stays null, which is why onResume checks it before use.
		if (!isSimReady()) {
			setContentView(R.layout.activity_flow_daily_detail_no_sim);
			setupNoSimView();
			return;
		}

		setContentView(R.layout.activity_flow_daily_detail);

		Intent intent = getIntent();
		// If the caller put no date, this is null and is handed to the presenter unchanged.
		date = (Date) intent.getSerializableExtra("date");

		initViews();
		initDialogViews();
	}

	/**
	 * 配置无sim卡时的界面，只实现返回按钮功能
	 */
    private void setupNoSimView() {
    	ImageView back = (ImageView) findViewById(R.id.flow_daily_detail_no_sim_iv_back);
    	back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 判断 SIM 卡是否就绪
	 */
	private boolean isSimReady() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state other than SIM_STATE_READY counts as not ready, and so does a missing
		// telephony service.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	private void initDialogViews() {
		// Inflated once with no parent. The same view tree becomes the dialog content and is
		// refilled for each app.
		dialogView = View.inflate(this, R.layout.flow_daily_detail_dialog, null);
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

	private void initViews() {
		ImageView backImageView = (ImageView) findViewById(R.id.flow_daily_detail_iv_back);
		dateText = (TextView) findViewById(R.id.flow_daily_detail_tv_date);
		listView = (ListView) findViewById(R.id.flow_daily_detail_lv);
		TextView everydayOptimizeTextView = (TextView) findViewById(R.id.flow_daily_detail_btn_optimize);
		noTrafficTip = (TextView) findViewById(R.id.flow_daily_detail_no_traffic_tv_tip);
		lastItemLayout = (RelativeLayout) findViewById(R.id.item_lv_ignore_apps_last_item);
		sysTaskText = (TextView) findViewById(R.id.tv_sys_task);
		appCountText = (TextView) findViewById(R.id.tv_app_count);
		// The fixed row below the list leads to the system-apps screen. setDataVisible shows and
		// hides it together with the list.
		lastItemLayout.setBackgroundColor(Color.WHITE);
		lastItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSystemApps();
			}
		});

		// All views are found before the presenter is created and refreshData is called, so any
		// callback into the show methods finds them set.
		presenter = new DayPresenter(this, date, new FlowDataModel());
		presenter.refreshData();

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String packageName = adapter.getPackageName(position);
				// Rows whose package name is "android" or "xyuninstall" open no dialog and report
				// no statistics event.
				if (!packageName.equals("android") && !packageName.equals("xyuninstall")) {
					trackWinEvent();
					presenter.openAppDetail(packageName);
				}
			}
		});

		everydayOptimizeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "待跳转", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void openSystemApps() {
		// The system-apps screen opens only when the day's group has a non-empty apps list;
		// otherwise a tap on the row does nothing.
		if (flowData != null && flowData.apps != null && !flowData.apps.isEmpty()) {
			Intent intent = new Intent(this, FlowDailyDetailSystemAPPActivity.class);
			intent.putExtra("date", date);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (presenter != null) {
			// Runs on every resume, including the first, so data that changed while the screen was
			// away is loaded again.
			presenter.loadData();
		}
	}

	@Override
	public void showDayList(TrafficGroup trafficGroup) {
		// Replaces the list contents while keeping the instance the adapter holds. Example: with 3
		// old and 5 new items, the 5 are appended (8 in all) and the first 3 are removed, which
		// leaves only the new 5.
		if (flowData != null) {
			int count = flowData.otherApps.size();
			flowData.otherApps.addAll(trafficGroup.otherApps);
			for (int i = 0; i < count; i++) {
				flowData.otherApps.remove(0);
			}
			adapter.notifyDataSetChanged();

			// The new group's total, formatted as bytes, goes into the app-count text view.
			appCountText.setText(SpeedFormatter.formatBytes(trafficGroup.total));
		}
	}

	@Override
	public void showTitle(String title) {
		dateText.setText(title);
	}

	@Override
	public void showDay(TrafficGroup trafficGroup) {
		flowData = trafficGroup;
		adapter = new AppTrafficDetailAdapter(flowData.otherApps);
		listView.setAdapter(adapter);
	}

	@Override
	public void setDataVisible(boolean visible) {
		if (visible) {
			listView.setVisibility(View.VISIBLE);
			lastItemLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			lastItemLayout.setVisibility(View.GONE);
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
	public void showAppDetail(final TrafficRecord appInfo) {
		// registerLocaleReceiver returns this, so the builder runs only while dialog is still
		// null.
		if(dialog == null && registerLocaleReceiver() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogView);
			dialog = builder.create();
		}

		dialogName.setText(appInfo.appName);
		// lastTime fills the size line and firstTime fills the traffic line.
		dialogSize.setText(SpeedFormatter.formatBytes(appInfo.lastTime));
		dialogTraffic.setText(SpeedFormatter.formatBytes(appInfo.firstTime));
		// Icon, version and install date come from the package manager. If the package is not
		// found, all three are cleared so no values from the previously shown app remain.
		try {
			Drawable icon = getPackageManager().getApplicationInfo(appInfo.packageName, 0).loadIcon(getPackageManager());
			dialogIcon.setImageDrawable(icon);

			PackageInfo packageInfo = getPackageManager().getPackageInfo(appInfo.packageName, 0);
			dialogVersion.setText(packageInfo.versionName);
			dialogInstallDate.setText(DateUtils.formatDate(new Date(packageInfo.firstInstallTime)));
		} catch (PackageManager.NameNotFoundException e) {
			dialogIcon.setImageDrawable(null);
			dialogVersion.setText("");
			dialogInstallDate.setText("");
			e.printStackTrace();
		}

		// Stop is enabled only when the record's system flag is true; otherwise it is greyed out.
		if (!appInfo.system) {
			dialogStop.setEnabled(false);
			dialogStop.setTextColor(Color.parseColor("#A8A8A8"));
		} else {
			dialogStop.setEnabled(true);
			dialogStop.setTextColor(Color.parseColor("#539fd3"));
		}

		// Listeners are set again on every call so they capture the current appInfo. Each action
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

		if (registerLocaleReceiver() != null) {
			try {
				// Any exception from showing the dialog is only printed, so the activity keeps
				// running.
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it is not left attached to the finishing
		// activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns the activity itself, which showAppDetail uses as a non-null check.
	 */
	public Context registerLocaleReceiver() {
		return this;
	}

	/**
	 * Reports the f000_day_win event each time a row opens the detail dialog.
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
