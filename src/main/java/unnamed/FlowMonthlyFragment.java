/*
 * Lists each app's data use for the month and opens a detail dialog for a tapped app. The fragment
 * implements MonthDetailContract.View2, so MonthDetailPresenter, built with this fragment as its
 * view, works through showList, appendList, the two visibility setters, getEntrance and
 * showDetail. Dialog views are inflated before the first refreshData. A single AlertDialog is then
 * reused across showDetail calls, and each call refills the shared views and rebinds the buttons
 * to the current record.
 */
package unnamed;

import android.app.Activity;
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
import com.jb.networkspeed.TheApplication;

import java.util.Date;
import java.util.List;

public class FlowMonthlyFragment extends PlaceholderFragment implements MonthDetailContract.View2 {

    private ListView appListView;
    /**
     * Replaced on each showList; appendList changes the same list the adapter wraps.
     */
    private MonthLeftFlowAdapter appAdapter;

    private LinearLayout dataBlock;
    private TextView noTrafficTip;

    /**
     * Read from the entrance argument in onCreateView, 0 when the key is absent, and handed back
     * through getEntrance.
     */
    private int entrance;
    private List<AppTraffic> appList;
    private View dialogView;
    private ImageView dialogIcon;
    private TextView dialogName;
    private TextView dialogVersion;
    private TextView dialogSize;
    private TextView dialogInstallDate;
    private TextView dialogTotalTraffic;
    private TextView dialogTraffic;
    private TextView dialogStopButton;
    private TextView dialogUninstallButton;
    private Button dialogCancelButton;
    /**
     * Null until the first showDetail call that finds an activity, and reset whenever the dialog
     * views are inflated again.
     */
    private AlertDialog detailDialog;

    private final MonthDetailPresenter flowPresenter = new MonthDetailPresenter(this, new FlowDataModel(), new Date());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the AlertDialog.Builder in showDetail.
        this.activity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires fragment arguments to be set; a missing entrance key yields 0.
        entrance = getArguments().getInt("entrance", 0);

        View v = inflater.inflate(R.layout.fragment_flow_month_left, null);

        appListView = (ListView) v.findViewById(R.id.flow_monthly_detail_left_lv);
        dataBlock = (LinearLayout) v.findViewById(R.id.flow_monthly_left_data_block);
        noTrafficTip = (TextView) v.findViewById(R.id.flow_monthly_left_no_traffic_tip);

        setupListView();

        return v;
    }

    private void setupListView() {
        // Dialog views come first so that a showDetail reached from the data load already finds
        // them.
        initDialogViews();

        flowPresenter.refreshData();

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    final String packageName = appAdapter.getPackageName(position);
                    // Entries with either of these two package names open no dialog and send no
                    // report.
                    if (!packageName.equals("android") && !packageName.equals("xyuninstall")) {
                        reportMonthlyWinClick();
                        flowPresenter.openAppDetail(packageName);
                    }
                }
            }
        });
    }

    private void initDialogViews() {
        dialogView = View.inflate(getActivity(), R.layout.flow_monthly_detail_fragment_dialog, null);
        // Cleared because any earlier dialog wraps the previous dialogView; showDetail builds a
        // new one around this one.
        detailDialog = null;

        dialogIcon = (ImageView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_icon);
        dialogName = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_name);
        dialogVersion = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_version);
        dialogSize = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_size);
        dialogInstallDate = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_install_date);
        dialogTotalTraffic = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_total_traffic);
        dialogTraffic = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_traffic);
        dialogStopButton = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_stop);
        dialogUninstallButton = (TextView) dialogView.findViewById(R.id.flow_monthly_detail_dialog_uninstall);
        dialogCancelButton = (Button) dialogView.findViewById(R.id.flow_monthly_detail_dialog_btn_cancel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded again on every resume, after the refreshData issued from onCreateView.
        flowPresenter.loadData();
    }

    @Override
    public void showList(List<AppTraffic> appTraffics) {
        appList = appTraffics;
        // A new adapter over the given list; the list object is kept so appendList can change it
        // in place.
        appAdapter = new MonthLeftFlowAdapter(appList);
        appListView.setAdapter(appAdapter);
    }

    @Override
    public void appendList(List appTraffics) {
        // Replaces the contents rather than adding: with 3 old items and 2 new, addAll gives 5,
        // then removing index 0 three times leaves the 2 new ones in the list the adapter holds.
        // Nothing changes if either list is null.
        if (appList != null && appTraffics != null) {
            int size = appList.size();
            appList.addAll(appTraffics);
            for (int i = 0; i < size; i++) {
                appList.remove(0);
            }
            appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getEntrance() {
        return entrance;
    }

    @Override
    public void setDataVisible(boolean isVisible) {
        if (isVisible) {
            dataBlock.setVisibility(View.VISIBLE);
        } else {
            dataBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            noTrafficTip.setVisibility(View.VISIBLE);
        } else {
            noTrafficTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDetail(TrafficRecord record) {

        // The dialog is built on the first call while attached after the dialog views are created,
        // and reused. Every later call only refills the shared dialogView.
        if ((detailDialog == null) && (getActivity() != null)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            detailDialog = builder.create();
        }

        // lastTime, upTraffic and downTraffic are each formatted as a traffic amount into the
        // size, total and traffic rows.
        dialogSize.setText(SpeedFormatter.formatTraffic(record.lastTime));
        dialogTotalTraffic.setText(SpeedFormatter.formatTraffic(record.upTraffic));
        dialogTraffic.setText(SpeedFormatter.formatTraffic(record.downTraffic));

        // If the package is not found, the icon, version and install date are cleared and the
        // package name is shown as the name.
        try {
            ApplicationInfo packageInfo = TheApplication.getAppContext().getPackageManager().getApplicationInfo(record.packageName, 0);
            Drawable icon = packageInfo.loadIcon(TheApplication.getAppContext().getPackageManager());
            dialogIcon.setImageDrawable(icon);

            CharSequence name = packageInfo.loadLabel(TheApplication.getAppContext().getPackageManager());
            dialogName.setText(name);

            PackageInfo info = TheApplication.getAppContext().getPackageManager().getPackageInfo(record.packageName, 0);
            dialogVersion.setText(info.versionName);

            dialogInstallDate.setText(DateUtils.formatDate(new Date(info.firstInstallTime)));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            dialogIcon.setImageDrawable(null);
            dialogName.setText(record.packageName);
            dialogVersion.setText("");
            dialogInstallDate.setText("");
        }

        // Stop is enabled only for records marked system.
        if (!record.system) {
            dialogStopButton.setEnabled(false);
            dialogStopButton.setTextColor(Color.parseColor("#A8A8A8"));
        } else {
            dialogStopButton.setEnabled(true);
            dialogStopButton.setTextColor(Color.parseColor("#539fd3"));
        }
        // Listeners are set again on every call so they act on this call's record rather than an
        // earlier one.
        dialogStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialogOption(1);
                AppInstallTime.stopApp(TheApplication.getAppContext(), record.packageName);
                detailDialog.dismiss();
            }
        });
        dialogUninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialogOption(2);
                AppInstallTime.uninstallApp(TheApplication.getAppContext(), record.packageName);
                detailDialog.dismiss();
            }
        });
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });

        // The dialog is shown only while the fragment is attached to an activity.
        if (isAdded() && getActivity() != null) {
            detailDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed along with the fragment.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
        }
    }

    public boolean isMonthlyFlowEnabled() {
        // Answers from the presenter's isHasData.
        return flowPresenter.isHasData();
    }

    private void reportMonthlyWinClick() {
        StatisticsBean statistics = StatisticsBean.create();
        statistics.operateId = "f000_mon_win";
        StatisticsReporter.report(statistics);
        Logger.e("jdoe", "FLOW_MONTHLY_DETAIL_WIN>>");
    }

    /**
     * entrance is 1 for stop and 2 for uninstall, as passed by the dialog handlers.
     */
    private void reportDialogOption(int entrance) {
        StatisticsBean statistics = StatisticsBean.create();
        statistics.operateId = "c000_mon_win_opt";
        statistics.entrance = String.valueOf(entrance);
        StatisticsReporter.report(statistics);
        Logger.e("jdoe", "FLOW_MONTHLY_DETAIL_WIN_OPT>>entrance : " + entrance);
    }
}
