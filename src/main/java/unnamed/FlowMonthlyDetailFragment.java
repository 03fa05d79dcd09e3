/*
 * Fragment showing this month's per-app traffic list and an app detail dialog, driven by a
 * MonthDetailPresenter that is built with the current date. onCreateView finds the views and calls
 * initList, which prepares the dialog views and asks the presenter to refresh; onResume then makes
 * it load again, which replaces the list contents in place. Tapping a row asks the presenter for
 * that app's detail, which comes back through showDetail on the main thread to fill and show the
 * dialog. The dialog's stop and uninstall buttons call AppInstallTime and record statistics.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;

import java.util.Date;
import java.util.List;

public class FlowMonthlyDetailFragment extends PlaceholderFragment implements
		MonthDetailContract.View2 {

	private ListView listView;
	/**
	 * The date is taken when the fragment object is constructed, not when it is shown.
	 */
	private MonthDetailPresenter presenter = new MonthDetailPresenter(this,
			new FlowDataModel(), new Date());
	private MonthRightFlowAdapter adapter;
	private LinearLayout dataBlock;
	private TextView noTrafficTip;
	private AlertDialog dialog;
	private View dialogView;
	private ImageView iconView;
	private TextView nameView;
	private TextView versionView;
	private TextView sizeView;
	private TextView installDateView;
	private TextView trafficView;
	private TextView totalTrafficView;
	private TextView stopButton;
	private TextView uninstallButton;
	private Button cancelButton;
	private List<AppTraffic> list;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so no container supplies layout parameters for the root.
		View root = inflater.inflate(R.layout.fragment_flow_month_right, null);
		listView = (ListView) root
				.findViewById(R.id.flow_monthly_detail_right_lv);
		dataBlock = (LinearLayout) root
				.findViewById(R.id.flow_monthly_right_data_block);
		noTrafficTip = (TextView) root
				.findViewById(R.id.flow_monthly_right_no_traffic_tip);
		initList();
		return root;
	}

	private void initList() {
		initDialog();
		// refreshData may call showList, which needs listView, so this must run after the views
		// are found in onCreateView.
		presenter.refreshData();
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0) {
					String pkg = adapter.getPackageName(position);
					// Rows for the "android" package and for "xyuninstall" do not open a detail.
					if (pkg.equals("android") || pkg.equals("xyuninstall")) {
						return;
					}
					logWindowShown();
					presenter.openAppDetail(pkg);
				}
			}
		});
	}

	private void initDialog() {
		// Resetting to null makes showDetail build a new dialog around the freshly inflated
		// dialogView whenever the view is recreated.
		dialog = null;
		dialogView = View.inflate(getActivity(),
				R.layout.flow_monthly_detail_fragment_dialog, null);
		iconView = (ImageView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_icon);
		nameView = (TextView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_name);
		versionView = (TextView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_version);
		sizeView = (TextView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_size);
		installDateView = (TextView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_install_date);
		totalTrafficView = (TextView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_total_traffic);
		trafficView = (TextView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_traffic);
		stopButton = (TextView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_stop);
		uninstallButton = (TextView) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_uninstall);
		cancelButton = (Button) dialogView
				.findViewById(R.id.flow_monthly_detail_dialog_btn_cancel);
	}


	@Override
	public void onResume() {
		super.onResume();
		presenter.loadData();
	}


	@Override
	public void showList(List<AppTraffic> list) {
		// The list is kept so that appendList can change it later and then notify this adapter.
		this.list = list;
		adapter = new MonthRightFlowAdapter(this.list);
		listView.setAdapter(adapter);
	}

	@Override
	public void appendList(List list) {
		// Replaces the contents in place: new items are added after the old ones, then the old
		// count is removed from the front. E.g. old [a,b] and new [c,d,e] give [a,b,c,d,e], and
		// two removals leave [c,d,e]. Before showList has set a list, nothing happens.
		if (this.list != null) {
			int size = this.list.size();
			this.list.addAll(list);
			for (int i = 0;i<size;i++){
				this.list.remove(0);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getEntrance() {
		// Entrance 0 matches neither 1 nor 2 in the presenter's refreshData, so this fragment
		// triggers no show event.
		return 0;
	}

	@Override
	public void setDataVisible(boolean show) {
		if (show) {
			dataBlock.setVisibility(View.VISIBLE);
		} else {
			dataBlock.setVisibility(View.GONE);
		}
	}

	@Override
	public void setEmptyVisible(boolean show) {
		if (show) {
			noTrafficTip.setVisibility(View.VISIBLE);
		} else {
			noTrafficTip.setVisibility(View.GONE);
		}
	}

	@Override
	public void showDetail(final TrafficRecord record) {
		// Built once per view and only while attached. Without an activity the dialog stays null.
		if (dialog == null && getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(dialogView);
			dialog = builder.create();
		}
		// The record's fields come from the presenter: lastTime is the size from the query task,
		// downTraffic is down plus up, and upTraffic adds the extra traffic. E.g. down 300, up
		// 200, extraDown 50, extraUp 10 show 500 here as traffic and 560 as total.
		sizeView.setText(SpeedFormatter.formatSize(record.lastTime));
		totalTrafficView.setText(SpeedFormatter.formatSize(record.upTraffic));
		trafficView.setText(SpeedFormatter.formatSize(record.downTraffic));
		// If the package cannot be found, the catch falls back to the package name and clears the
		// icon, version and install date.
		try {
			ApplicationInfo info = getActivity().getPackageManager()
					.getApplicationInfo(record.packageName, 0);
			Drawable drawable = info.loadIcon(getActivity().getPackageManager());
			iconView.setImageDrawable(drawable);
			CharSequence appName = info.loadLabel(getActivity()
					.getPackageManager());
			nameView.setText(appName);

			PackageInfo packageInfo = getActivity().getPackageManager()
					.getPackageInfo(record.packageName, 0);
			versionView.setText(packageInfo.versionName);
			installDateView.setText(DateUtils.formatDate(new Date(packageInfo.firstInstallTime)));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			iconView.setImageDrawable(null);
			nameView.setText(record.packageName);
			versionView.setText("");
			installDateView.setText("");
		}
		// The stop button is enabled and blue only when record.system is true; otherwise it is
		// disabled and grey.
		if (!record.system) {
			stopButton.setEnabled(false);
			stopButton.setTextColor(Color.parseColor("#A8A8A8"));
		} else {
			stopButton.setEnabled(true);
			stopButton.setTextColor(Color.parseColor("#539fd3"));
		}
		// Listeners are set again on every call so that they act on the current record.
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logOptionClick(1);
				AppInstallTime.stopApp(getActivity(), record.packageName);
				dialog.dismiss();
			}
		});
		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logOptionClick(2);
				AppInstallTime.uninstallApp(getActivity(), record.packageName);
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Shown only while attached, since without an activity the dialog is never built.
		if (getActivity() != null) {
			dialog.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed when the fragment is destroyed, so it does not
		// outlive its activity.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Logged before openAppDetail, for every row that is not filtered out.
	 */
	private void logWindowShown() {
		StatisticsBean b = StatisticsBean.create();
		b.operateId = "f000_mon_win";
		StatisticsReporter.report(b);
		Logger.log("xiaoyu","FLOW_MONTHLY_DETAIL_WIN>>");
	}

	/**
	 * Flag 1 comes from the stop button and 2 from the uninstall button.
	 */
	private void logOptionClick(int flag) {
		StatisticsBean b = StatisticsBean.create();
		b.operateId = "c000_mon_win_opt";
		b.entrance = String.valueOf(flag);
		StatisticsReporter.report(b);
		Logger.log("xiaoyu","FLOW_MONTHLY_DETAIL_WIN_OPT>>entrance : " + flag);
	}
}
