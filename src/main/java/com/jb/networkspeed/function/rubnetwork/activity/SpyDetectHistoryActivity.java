/*
 * Shows the name of the current Wi-Fi and a history list of devices, filled through the
 * SpyHistoryContract View callbacks by a SpyHistoryPresenter that is created and started in
 * initViews. The list and the empty-history tip sit in ViewStubs that are inflated only when they
 * are first needed. Tapping a row whose type is not 1 opens a shared MachineDetailDialog, and its
 * dismissal result is reported as a statistics event. Leaving the screen reports
 * "f000_cadge_rec_quit" with entrance 1 for the on-screen back button, 2 for the system back key
 * and 3 for the home key. Home presses are watched only between onResume and onPause.
 */
package com.jb.networkspeed.function.rubnetwork.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;

import java.util.ArrayList;

import unnamed.ClickGuard;
import unnamed.DeviceInfo;
import unnamed.HistoryItem;
import unnamed.HistoryMachineAdapter;
import unnamed.MachineDetailDialog;
import unnamed.SpyHistoryContract;
import unnamed.SpyHistoryPresenter;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.Logger;
import unnamed.ViewFinder;

/**
 * 连接手机的机器历史
 */
public class SpyDetectHistoryActivity extends BaseActivity implements SpyHistoryContract.View {
    private SpyHistoryContract.Presenter presenter;
    private ImageButton backButton;
    private TextView wifiNameText;
    /**
     * Debounces taps: isFastClick is keyed by view id and suppresses a repeated quick tap on the
     * back button.
     */
    private ClickGuard clickGuard;

    private ListView listView;

    // 连接的机器的Adapter
    private HistoryMachineAdapter historyAdapter;

    /**
     * Created once, on the first onResume, and reused. It is registered in every onResume and
     * unregistered in every onPause, so the calls stay paired.
     */
    private HomeWatcherReceiver homeWatcher7; // home键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spy_detect_history);
        initViews();
        bindBackButton();
        // Entrance 0 means the open event carries no entrance value; see reportEvent.
        reportEvent("f000_cadge_rec", 0);
    }

    private void initViews() {
        backButton = (ImageButton) ViewFinder.findView(this, R.id.activity_spy_detect_history_back_btu);
        wifiNameText = (TextView) ViewFinder.findView(this, R.id.activity_spy_detect_history_wifiname);
        clickGuard = new ClickGuard();
        // The presenter is created and started inside initViews, after the views have been found.
        // bindBackButton runs next, so the presenter already exists when the listener is attached.
        presenter = new SpyHistoryPresenter(this);
        presenter.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (presenter != null) {
            presenter.pause();
        }
        // The presenter is paused and then released before the quit event is sent with entrance 2,
        // which stands for the system back key.
        presenter.release();
        reportEvent("f000_cadge_rec_quit", 2);
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a tap that isn't a fast repeat pauses and releases the presenter, reports
                // entrance 1 and finishes the activity.
                if (!clickGuard.isFastClick(view.getId())) {
                    if (presenter != null) {
                        presenter.pause();
                    }
                    presenter.release();
                    reportEvent("f000_cadge_rec_quit", 1);
                    finish();
                }
            }
        });
    }

    @Override
    public void showWifiName(String wifiName) {
        wifiNameText.setText(wifiName);
    }


    /**
     * Created on the first tap on a device row and reused for later taps. It is kept in a field so
     * the home-key listener can check whether it is showing.
     */
    private MachineDetailDialog detailDialog;

    @Override
    public void showHistory(ArrayList<HistoryItem> machines) {
        // A null listView means the stub has not been inflated yet. A ViewStub can be inflated
        // only once, so later calls skip this block and only replace the adapter.
        if (listView == null) {
            ViewStub historyViewStub = (ViewStub) ViewFinder.findView(this, R.id.activity_spy_detect_history_list);
            historyViewStub.inflate();
            listView = (ListView) ViewFinder.findView(this, R.id.listview_match_content_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the current adapter's machine list. Rows of type 1 open
                    // nothing, and only other rows have their data cast to DeviceInfo.
                    HistoryItem item = (HistoryItem) historyAdapter.getMachines().get(position);
                    if (item.type != 1) {
                        if (detailDialog == null) {
                            detailDialog = new MachineDetailDialog(SpyDetectHistoryActivity.this);
                        }
                        detailDialog.bindDevice((DeviceInfo) item.data);
                        // The dismiss listener is set again on every tap. It reports by the
                        // dialog's result: 1 sends "t000_cadge_app_quit" with entrance 1, 2 sends
                        // nothing, and any other result sends entrance 2. It then resets the
                        // dialog and redraws the list.
                        detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (detailDialog.getResult() == 1) {
                                    reportEvent("t000_cadge_app_quit", 1);
                                } else if (detailDialog.getResult() != 2) {
                                    reportEvent("t000_cadge_app_quit", 2);
                                }
                                detailDialog.reset();
                                historyAdapter.notifyDataSetChanged();
                            }
                        });
                        detailDialog.show();

                    }
                }
            });
        }
        // A null list leaves any earlier adapter in place. The stub is still inflated on a first
        // call.
        if (null != machines) {
            historyAdapter = new HistoryMachineAdapter(machines);
            listView.setAdapter(historyAdapter);
        }
    }

    @Override
    public void showNoRecords() {
        // This inflates its stub with no guard, so it relies on being called at most once for each
        // activity instance.
        ViewStub historyViewStub = (ViewStub) ViewFinder.findView(this, R.id.activity_spy_detect_history_norecords_tip);
        historyViewStub.inflate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homeWatcher7 == null) {
            homeWatcher7 = new HomeWatcherReceiver();
            homeWatcher7.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {
                @Override
                public void onHomePressed() {
                    // A home press always reports entrance 3 for this screen. If the detail dialog
                    // is showing at that moment, it also reports "t000_cadge_app_quit" with
                    // entrance 3.
                    reportEvent("f000_cadge_rec_quit", 3);
                    if (detailDialog != null && detailDialog.isShowing()) {
                        reportEvent("t000_cadge_app_quit", 3);
                    }
                }
            });
        }
        // Home presses are detected through the system broadcast that asks for system dialogs to
        // close.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher7, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(homeWatcher7);
    }

    /**
     * An entrance of 0 leaves bean.entrance unset. The log line still prints the raw number,
     * including 0.
     */
    private void reportEvent(String mOpeateId, int entrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = mOpeateId;
        if (entrance != 0)
            bean.entrance = String.valueOf(entrance);
        StatisticsReporter.report(bean);
        Logger.d("stat_trace", "mOpeateId>>" + bean.operateId + "mEntrance>>" + entrance);
    }
}
