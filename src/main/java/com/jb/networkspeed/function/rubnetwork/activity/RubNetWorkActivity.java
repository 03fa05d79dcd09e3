/*
 * Runs a scan for devices on the current router and lists them, driven by RubNetPresenter through
 * the RubNetView callbacks this activity implements. initViews creates the presenter, binds the
 * views and installs the adapter; presenter.start then fills the route name, list and header, but
 * the scan itself starts only when the window first gains focus. While scanning, animateProgress
 * and updateRouteState move the device count and the progress bar. Either the finishing animation
 * or onScanFinished hides the bar, saves the result and shows the refresh button. The back button,
 * system back and home-key exits go through finishWithReport, which reports the exit, releases the
 * presenter and dialogs, and stops the animator.
 */
package com.jb.networkspeed.function.rubnetwork.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickGuard;
import unnamed.ListViewUtils;
import unnamed.Logger;
import unnamed.MachineDetailDialog;
import unnamed.MachineInfo;
import unnamed.RubNetContract;
import unnamed.RubNetModel;
import unnamed.RubNetPresenter;
import unnamed.RubNetworkAdapter;
import unnamed.SpyDetectDialog;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.ViewFinder;

/**
 * 蹭网检测Activity
 */
public class RubNetWorkActivity extends BaseActivity implements RubNetContract.RubNetView{

    private TextView routeNameText;
    private TextView routeStateText;
    private ImageButton backButton;
    private ImageView machineImage;
    private ListView machineListView;
    private ProgressBar progressBar;
    private TextView refreshStateTip;
    private TextView refreshButton;
    private TextView offlineEntryText;

    private RubNetworkAdapter machineAdapter;
    private RubNetPresenter presenter;
    private MachineDetailDialog machineDetailDialog;
    private HomeWatcherReceiver homeWatcher;
    private final String logTag = RubNetWorkActivity.class.getSimpleName();
    /**
     * Stays true until the first window focus. onWindowFocusChanged clears it so the scan starts
     * only once.
     */
    private boolean firstFocus = true;
    /**
     * Shared by every guarded button. Each click first asks isBlocked with its own view id.
     */
    private ClickGuard clickGuard;

    //防蹭网
    private TextView enableSpyText;
    private TextView disableSpyText;
    private TextView viewHistoryText;
    private TextView historyHasNewText;

    //ValueAnimator
    private ValueAnimator progressAnimator;
    /**
     * Created on first use and shared by the enable and disable spy entries.
     */
    private SpyDetectDialog confirmDialog;
    /**
     * Request code for the history screen. onActivityResult matches it to refresh on return.
     */
    private final int historyRequestCode = 1;
    private View disableSpyLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubnetwork);
        initViews();
        setupListeners();
        //上报统计。
        if(presenter != null){
            // Reports the page opening with entrance 2 when the route is online and 1 otherwise,
            // the same mapping the other reports here use.
            if(presenter.isRouteOnline()){
                reportOperate("f000_cadge", 2);
            }else {
                reportOperate("f000_cadge", 1);
            }
        }
    }

    /**
     * Builds the presenter before any view so the adapter can use it as its primary listener.
     * presenter.start runs last because its callbacks write into the bound views and the installed
     * adapter.
     */
    private void initViews(){
        presenter = new RubNetPresenter(this, new RubNetModel());

        routeNameText = ViewFinder.find(this, R.id.activity_rubnetwork_route_name_text);
        routeStateText = ViewFinder.find(this, R.id.activity_rubnetwork_route_state_text);
        backButton = ViewFinder.find(this, R.id.activity_rubnetwork_back_btu);
        machineImage = ViewFinder.find(this, R.id.activity_rubnetwork_machine_img);
        machineListView = ViewFinder.find(this, R.id.activity_rubnetwork_machine_list);
        progressBar = ViewFinder.find(this, R.id.activity_rubnetwork_progressbar);
        refreshStateTip = ViewFinder.find(this, R.id.activity_rubnetwork_refresh_state_tip);
        refreshButton = ViewFinder.find(this, R.id.activity_rubnetwork_refresh_btu);
        enableSpyText = ViewFinder.find(this, R.id.activity_rubnetwork_enable_spy);
        disableSpyText = ViewFinder.find(this, R.id.activity_rubnetwork_disable_spy);
        viewHistoryText = ViewFinder.find(this, R.id.activity_rubnetwork_view_history);
        disableSpyLayout = ViewFinder.find(this,R.id.activity_rubnetwork_disable_spy_layout);
        historyHasNewText = ViewFinder.find(this, R.id.activity_rubnetwork_view_history_has_new);

        // The footer holds the offline-devices entry and takes the last list position, which the
        // item click handler skips.
        addOfflineFooter();
        machineAdapter = new RubNetworkAdapter();
        machineAdapter.setPrimaryListener(presenter);
        machineListView.setAdapter(machineAdapter);
        presenter.start();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // System back reports its exit with entrance 2. The back button uses 1 and the home key
        // uses 3.
        finishWithReport(2);
    }

    private void addOfflineFooter() {
        View vFooter = LayoutInflater.from(this).inflate(R.layout.item_rubnetwork_check_offline_machine, null);
        offlineEntryText = ViewFinder.find(vFooter, R.id.item_rubnetwork_check_offline_machine_btu);
        machineListView.addFooterView(vFooter);
    }

    /**
     * Only the first window focus calls this. The refresh button repeats the same two steps but
     * checks canStartScan first.
     */
    private void startScan(){
        presenter.startScan();
        reportAgainOperate();
    }

    @Override protected void onResume() {
        super.onResume();
        //register home key receiver
        if(homeWatcher == null){
            homeWatcher = new HomeWatcherReceiver();
            homeWatcher.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {

                @Override
                public void onHomeKey() {
                    // A home press during a scan reports a quit with entrance 3 and closes the
                    // page. finishWithReport gets 0 so the exit is not reported a second time.
                    // After the scan, the page stays open and only a finished-quit is reported.
                    if (!presenter.isFinished()) {
                        reportOperate("t000_cadge_quit", 3);
                        finishWithReport(0);
                        finish();
                    } else {
                        reportOperate("t000_cadge_fin_quit", 3);
                    }

                    // An open detail dialog adds its own report, independent of the branch above.
                    if(machineDetailDialog != null && machineDetailDialog.isShowing()){
                        reportOperate("t000_cadge_app_quit", 3);
                    }
                }
            });
        }
        // Registered on each resume and removed on each pause, so the receiver is active only
        // while the page is in the foreground.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the history screen triggers a refresh, whatever the result code.
        if(requestCode == historyRequestCode){
            if(presenter != null){
                presenter.refreshOnReturn();
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
        unregisterReceiver(homeWatcher);
    }

    private void setupListeners() {
        clickGuard = new ClickGuard();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!clickGuard.isBlocked(v.getId())) {
                    finishWithReport(1);
                    finish();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!clickGuard.isBlocked(v.getId())) {
                    // When the presenter refuses a new scan, the only effect is a data-error
                    // toast.
                    if (presenter.canStartScan()) {
                        presenter.startScan();
                        reportAgainOperate();
                    }else {
                        showDataError();
                    }
                }
            }
        });
        machineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until the scan finishes, and always on the header at position 0
                // and on the footer after the last device. With 3 devices, positions 1 to 3 are
                // devices and 4 is the footer, so a tap at 2 opens index 1.
                if (!presenter.isFinished() || position == 0 || position == machineAdapter.getMachines().size() + 1) {
                    return;
                }
                int offline = position - 1;
                // Built once and reused. On dismissal, result 1 reports entrance 1, result 2
                // reports nothing and any other result reports 2; the dialog is then reset and the
                // list redrawn.
                if (machineDetailDialog == null){
                    machineDetailDialog = new MachineDetailDialog(RubNetWorkActivity.this);
                    machineDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(machineDetailDialog.getResult() == 1){
                                reportOperate("t000_cadge_app_quit", 1);
                            }else if(machineDetailDialog.getResult() != 2){
                                reportOperate("t000_cadge_app_quit", 2);
                            }
                            machineDetailDialog.reset();
                            machineAdapter.notifyDataSetChanged();
                        }
                    });
                }

                machineDetailDialog.bindMachine(machineAdapter.getMachines().get(offline));
                machineDetailDialog.show();
                // The entrance is 2 with the route online and 1 otherwise. It stays 0, with no
                // source sent, only when there is no presenter.
                int entrance = 0;
                if(presenter != null){
                    if(presenter.isRouteOnline()){
                        entrance = 2;
                    }else {
                        entrance = 1;
                    }
                }
                reportOperate("f000_cadge_app", entrance);
            }
        });
        offlineEntryText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!clickGuard.isBlocked(v.getId())) {
                    Intent intent = new Intent(RubNetWorkActivity.this,OfflineMachineActivity.class);
                    startActivity(intent);
                }

            }
        });
        // Both spy entries open the same confirmation dialog.
        enableSpyText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!clickGuard.isBlocked(v.getId())) {
                    showConfirmDialog();
                }
            }
        });
        disableSpyText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!clickGuard.isBlocked(v.getId())) {
                    showConfirmDialog();
                }
            }
        });
        viewHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!clickGuard.isBlocked(v.getId())) {
                    if (presenter != null) {
                        // Tells the presenter the history was opened before launching it. The
                        // launch asks for a result so onActivityResult can refresh on return.
                        presenter.onHistoryOpened();
                    }
                    Intent intent = new Intent(RubNetWorkActivity.this, SpyDetectHistoryActivity.class);
                    startActivityForResult(intent, historyRequestCode);
                }
            }
        });

    }

    /**
     * Copies the devices into the adapter's existing list and redraws, then calls
     * ListViewUtils.updateListHeight, as every change to the list count here does.
     */
    @Override public void showMachines(ArrayList<MachineInfo> machines) {
        if (machineAdapter == null) {
            machineAdapter = new RubNetworkAdapter(machines);
            machineAdapter.setPrimaryListener(presenter);
        }
        ArrayList<MachineInfo> list = machineAdapter.getMachines();
        list.clear();
        for (MachineInfo machine : machines) {
            list.add(machine);
        }
        machineAdapter.notifyDataSetChanged();
        ListViewUtils.updateListHeight(machineListView);
    }

    /**
     * Appends one device at the end and redraws.
     */
    @Override public void addMachine(MachineInfo machine) {
        machineAdapter.getMachines().add(machine);
        machineAdapter.notifyDataSetChanged();
        ListViewUtils.updateListHeight(machineListView);
    }

    @Override public void addHeaderMachine(MachineInfo machine) {
        // Inflates a separate row above the devices showing one device's name and IP.
        View vHeader = LayoutInflater.from(this).inflate(R.layout.item_rubnetwork_header, null);
        TextView machineNameText = ViewFinder.find(vHeader, R.id.item_rubnetwork_header_machine_name);
        TextView machineIPText = ViewFinder.find(vHeader, R.id.item_rubnetwork_header_machine_ip);

        machineNameText.setText(machine.getName());
        machineIPText.setText(machine.getIp());

        // Every call adds another header, so the presenter calls it once: the click handler
        // assumes exactly one, at position 0.
        machineListView.addHeaderView(vHeader);
    }

    @Override public void clearMachines() {
        if (machineAdapter != null) {
            machineAdapter.getMachines().clear();
            machineAdapter.notifyDataSetChanged();
            ListViewUtils.updateListHeight(machineListView);
        }
    }

    @Override public void setRouteName(String name) {
        if (routeNameText != null) {
            routeNameText.setText(name);
        }
    }

    /**
     * Shows the number as text. During a scan it is the animated device count.
     */
    @Override public void setRouteState(int state) {
        if (routeStateText != null) {
            routeStateText.setText(String.valueOf(state));
        }
    }

    @Override public void setRefreshTime(String time) {
        // The time is put into the detected-time string resource before the null check.
        String tips = String.format(getResources().getString(R.string.rub_network_detecte_time), time);
        if (refreshStateTip != null) {
            refreshStateTip.setText(tips);
        }
    }

    @Override public void showNetError() {
        Toast.makeText(this, getResources().getString(R.string.rub_network_error_tip), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the no-network screen without finishing this one.
     */
    @Override public void gotoNoneNet() {
        Intent intent = new Intent(this, NoneNetActivity.class);
        startActivity(intent);
    }

    @Override public void refreshMachineList() {
        if (machineAdapter != null) {
            machineAdapter.notifyDataSetChanged();
            ListViewUtils.updateListHeight(machineListView);
        }
    }

    /**
     * Returns the adapter's list. onScanFinished uses its size as the final count.
     */
    @Override public List<MachineInfo> getMachineList() {
        return machineAdapter.getMachines();
    }

    /**
     * Animates the count and the progress bar from start to end at 80 ms per step. If an earlier
     * animation is still running, the new one continues from that animation's current value
     * instead of start, and the old one is cancelled, so the bar never jumps back. For example, a
     * call with end 10 while running at 4 covers 6 steps in 480 ms.
     */
    @Override public void animateProgress(final int start, final int end, final boolean finished) {
        if(end == start){
            return;
        }

        final int max = progressBar.getMax();
        int aStart = start;
        if(progressAnimator != null && progressAnimator.isRunning()){
            aStart = (int)progressAnimator.getAnimatedValue();
            progressAnimator.cancel();
        }
        int time = end - aStart;  //  耗时 0.08秒/个
        progressAnimator = ValueAnimator.ofInt(aStart, end);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.setDuration(time * 80);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int)animation.getAnimatedValue();
                setRouteState(progress);
                // The bar position is the fraction of end reached, scaled to the bar's max. Until
                // the scan is finished, 6 is subtracted so the bar stays short of full: with max
                // 100, end 10 and progress 5 the bar shows 44, or 50 once finished.
                float percent = ((float)progress)/((float)end);
                int fix = finished ? 0 : 6;
                progressBar.setProgress((int)(percent * max) - fix);
            }

        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator also calls onAnimationEnd after cancel, so a cancelled finishing
            // animation still runs these steps, the same ones onScanFinished performs.
            @Override public void onAnimationEnd(Animator animation) {
                if(finished){
                    routeStateText.setTextColor(ContextCompat.getColor(RubNetWorkActivity.this, R.color.rub_network_state_scan_finish_text_color));
                    progressBar.setVisibility(View.INVISIBLE);
                    presenter.saveScanResult();
                    showRefreshButton();
                }
            }
        });

        progressAnimator.start();
    }

    @Override
    public void setScanProgress(int progress) {
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

    @Override public void showHistoryNew(int newCount) {
        if (historyHasNewText != null) {
            historyHasNewText.setVisibility(View.VISIBLE);
            historyHasNewText.setText(String.valueOf(newCount));
        }
    }

    @Override public void hideHistoryNew() {
        if (historyHasNewText != null) {
            historyHasNewText.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void showOfflineEntry() {
        if (offlineEntryText != null) {
            offlineEntryText.setVisibility(View.VISIBLE);
        }
    }

    @Override public void hideOfflineEntry() {
        if (offlineEntryText != null) {
            offlineEntryText.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateRouteState(int scanCount) {
        // Skips while an animation runs, so the raw scan count does not overwrite the animated
        // one.
        if((progressAnimator == null) || (progressAnimator != null && !progressAnimator.isRunning())){
            setRouteState(scanCount);
        }
    }

    @Override
    public void onScanFinished() {
        // Cancelling first stops a running animation from moving the count or bar after they are
        // set here. The count then becomes the list size and the bar is filled before it is
        // hidden.
        if(progressAnimator != null){
            progressAnimator.cancel();
        }
        setRouteState(machineAdapter.getMachines().size());
        progressBar.setProgress(progressBar.getMax());
        progressBar.setVisibility(View.INVISIBLE);
        presenter.saveScanResult();
        routeStateText.setTextColor(ContextCompat.getColor(this, R.color.rub_network_state_scan_finish_text_color));
        refreshMachineList();
        showRefreshButton();
    }

    @Override
    public void hideRefreshButton() {
        if(refreshButton != null){
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Not part of the view contract. Both the animation end and onScanFinished call it when a scan
     * completes.
     */
    public void showRefreshButton() {
        if(refreshButton != null){
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEnableSpyEntry() {
        // Each spy entry state pairs the entry's visibility with a device image, and
        // hideEnableSpyEntry swaps that image back.
        if(enableSpyText != null && machineImage != null){
            enableSpyText.setVisibility(View.VISIBLE);
            machineImage.setImageResource(R.drawable.wifi_free_intension_heighest);
        }
    }

    @Override
    public void showDisableSpyLayout() {
        if(disableSpyLayout != null){
            disableSpyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideEnableSpyEntry() {
        if(enableSpyText != null && machineImage != null){
            enableSpyText.setVisibility(View.INVISIBLE);
            machineImage.setImageResource(R.drawable.rub_spy_enable_icon);
        }
    }

    @Override
    public void hideDisableSpyLayout() {
        if(disableSpyLayout != null){
            disableSpyLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Entrance 0 skips the report; otherwise a finished scan reports a finished-quit and an
     * unfinished one a quit. The cleanup after the report runs every time. This method does not
     * finish the activity: callers call finish themselves or rely on system back.
     */
    private void finishWithReport(int entrance) {
        if (entrance != 0) {
            if (presenter.isFinished()) {
                reportOperate("t000_cadge_fin_quit", entrance);
            } else {
                reportOperate("t000_cadge_quit", entrance);
            }
        }

        presenter.release();
        if(machineDetailDialog != null){
            machineDetailDialog.release();
        }

        if(confirmDialog != null){
            confirmDialog.refresh();
        }

        if(progressAnimator != null){
            progressAnimator.cancel();
        }
    }

    /**
     * Reports a repeated scan with entrance 2 when the route is online and 1 otherwise. Without a
     * presenter the entrance is left unset.
     */
    private void reportAgainOperate() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_cadge_again";
        if(presenter != null){
            if(presenter.isRouteOnline()){
                bean.entrance = String.valueOf(2);
            }else {
                bean.entrance = String.valueOf(1);
            }
        }
        StatisticsReporter.report(bean);
        Logger.d("statlog", "operateId>>" + bean.operateId + ",entrance>>" + bean.entrance);
    }

    /**
     * The dismiss listener is set again on every show, replacing the previous one. Every dismissal
     * resumes the scan.
     */
    private void showConfirmDialog() {
        if(confirmDialog == null){
            confirmDialog = new SpyDetectDialog(this);
        }
        confirmDialog.show();
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.resumeScan();
            }
        });
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the scan on the first focus only, once the window is visible. Later focus
        // returns, such as after a dialog closes, do nothing.
        if(hasFocus && firstFocus){
            startScan();
            firstFocus = false;
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setScanningColor() {
        routeStateText.setTextColor(ContextCompat.getColor(this, R.color.rub_network_state_scaning_text_color));
    }

    @Override
    public void showDataError() {
        Toast.makeText(this, getString(R.string.rub_network_error_data_tip), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the same report as reportAgainOperate but with the id passed in. An entrance of 0 is
     * left unset.
     */
    private void reportOperate(String operateId, int entrance) {
        {
            StatisticsBean bean = StatisticsBean.create();
            bean.operateId = operateId;
            if (entrance != 0) {
                bean.entrance = String.valueOf(entrance);
            }
            StatisticsReporter.report(bean);
            Logger.d("statlog", "operateId>>" + operateId + ",entrance>>" + entrance);
        }
    }

}
