/*
 * Lists offline devices and opens a detail dialog when one is tapped, reporting how that dialog
 * was closed. onCreate binds the views and builds OfflineListPresenterImpl, which gets this
 * activity as its view; loadMachines then hands the devices back through showMachines. The adapter
 * is installed before loadMachines runs, so that callback finds it ready. A home-key receiver is
 * registered in onResume and removed in onPause, so the two calls stay paired for each period in
 * the foreground.
 */
package com.jb.networkspeed.function.rubnetwork.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;
import com.jb.networkspeed.receiver.HomeWatcherReceiver;

import java.util.ArrayList;

import unnamed.MachineDetailDialog;
import unnamed.MachineInfo;
import unnamed.OfflineListContract;
import unnamed.OfflineListPresenterImpl;
import unnamed.RubNetworkAdapter;
import unnamed.StatisticsBean;
import unnamed.StatisticsReporter;
import unnamed.Logger;
import unnamed.ViewFinder;

/**
 * 离线设备详情页
 */
public class OfflineMachineActivity extends BaseActivity implements OfflineListContract.OfflineListView {

    private ImageButton backButton;
    private ListView listView;
    private OfflineListContract.OfflineListPresenter presenter;
    private RubNetworkAdapter machineAdapter;
    private MachineDetailDialog detailDialog;
    private HomeWatcherReceiver homeWatcher; //监测home键

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_machine);
        registerLocaleReceiver();
        setupListeners();
    }

    /**
     * Binds the back button and the list, and also creates the presenter and the adapter. The
     * presenter is the adapter's primary listener, and dimming is turned off for this list.
     */
    private void registerLocaleReceiver(){
        backButton = ViewFinder.find(this, R.id.activity_offline_machine_back_btu);

        presenter = new OfflineListPresenterImpl(this);
        listView = ViewFinder.find(this, R.id.activity_offline_machine_list);
        machineAdapter = new RubNetworkAdapter();
        machineAdapter.setPrimaryListener(presenter);
        machineAdapter.setDimmed(false);
        listView.setAdapter(machineAdapter);
        presenter.loadMachines();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // The presenter is released on both exits: here and on the back button.
        presenter.release();
    }

    @Override protected void onResume() {
        super.onResume();
        //register home key receiver
        if(homeWatcher == null){
            homeWatcher = new HomeWatcherReceiver();
            homeWatcher.setHomeKeyListener(new HomeWatcherReceiver.HomeKeyListener() {

                @Override
                public void onHomeKey() {
                    // A home press is reported with entrance 3 only while the detail dialog is on
                    // screen.
                    if(detailDialog != null && detailDialog.isShowing()){
                        reportOperate("t000_cadge_app_quit", 3);
                    }
                }
            });
        }
        // Home presses are observed through the close-system-dialogs broadcast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, filter);
    }

    @Override protected void onPause() {
        super.onPause();
        //unregister home key receiver
        unregisterReceiver(homeWatcher);
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.release();
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is built lazily on the first tap and reused afterwards, and
                // bindMachine swaps in the tapped device each time. This list has no header or
                // footer, so position indexes the adapter's list directly.
                if (detailDialog == null){
                    detailDialog = new MachineDetailDialog(OfflineMachineActivity.this);
                    detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Maps the dialog result to a report. Result 1 reports entrance 1,
                            // result 2 reports nothing, and any other value reports entrance 2.
                            if(detailDialog.getResult() == 1){
                                reportOperate("t000_cadge_app_quit", 1);
                            }else if(detailDialog.getResult() != 2){
                                reportOperate("t000_cadge_app_quit", 2);
                            }
                            // Resets the dialog for its next use and redraws the rows after every
                            // dismissal.
                            detailDialog.reset();
                            machineAdapter.notifyDataSetChanged();
                        }
                    });
                }
                detailDialog.bindMachine(machineAdapter.getMachines().get(position));
                detailDialog.show();
            }
        });

    }

    /**
     * Copies the devices into the list the adapter already holds rather than swapping adapters,
     * then redraws. The null branch is only a fallback, since the adapter is built before
     * loadMachines is called.
     */
    @Override public void showMachines(ArrayList<MachineInfo> machines) {
        if(machineAdapter == null){
            machineAdapter = new RubNetworkAdapter(machines);
            machineAdapter.setPrimaryListener(presenter);
        }
        ArrayList<MachineInfo> list = machineAdapter.getMachines();
        list.clear();
        for(MachineInfo machine : machines){
            list.add(machine);
        }
        machineAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one statistics event. An entrance of 0 leaves the bean's entrance unset, so an
     * operation can be reported without a source.
     */
    private void reportOperate(String operateId, int entrance) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = operateId;
        if (entrance != 0) {
            bean.entrance = String.valueOf(entrance);
        }
        StatisticsReporter.report(bean);
        Logger.d("statlog", "mOpeateId>>" + bean.operateId + "mEntrance>>" + entrance);
    }
}
