/*
 * Shows the Wi-Fi screen: the fragment inflates and binds its views, builds a presenter from
 * itself and a WifiScanner, and then the presenter calls back into the view methods to switch
 * between the connected, no-network, checking and list states. List items are shared mutable
 * objects. The view edits their connected and checked flags in place, hands the same list back
 * through onWifiListChanged, then redraws. The visibility hint, onResume and onPause start or stop
 * the presenter and set AutoScanPresenter.sScanBlocked: true while the page is shown, false on
 * pause. Taps on items open one of three dialogs, each created on first need and then reused.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.networkoptimization.NewOptimizeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class WifiExpertFragment extends PlaceholderFragment implements WifiExpertContract.WifiExpertView {

    private View speedLayout;
    private TextView uploadSpeedText, downloadSpeedText;
    private TextView uploadUnitText, downloadUnitText;
    private TextView ssidText;
    private TextView netBoostButton;
    private RecyclerView wifiList;
    private View noNetworkLayout;
    private View noWifiLayout;
    private View dataLayout;
    private Button turnOnButton;
    private SwipeRefreshLayout refreshLayout;

    private View checkTipLayout;
    private TextView checkTipText;
    private TextView connectionTipText;

    /**
     * Null until the first showWifiList. Every method that marks items checks for null, so state
     * updates that arrive before the first list only change the text.
     */
    private WifiListAdapter wifiAdapter;
    /**
     * Shared by the buttons and list rows; each click passes its view id, and a call the guard
     * reports as fast returns without acting.
     */
    private ClickGuard clickGuard;

    /**
     * Typed as the listener interface but built as WifiExpertPresenterImpl; the same object is
     * passed to each dialog, so dialogs and fragment report to one presenter.
     */
    private WifiExpertContract.WifiListListener presenter;

    /**
     * The three dialogs are built on first use and kept. onDestroy releases the connected dialog
     * and the password dialog's watcher when they exist.
     */
    private WifiConnectedDialog wifiConnectDialog;
    private ConnectPasswordDialog passwordDialog;
    private UnsafeTipDialog changePswDialog;

    private final int PAGE_TYPE = 1;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.activity_wificonnection, container, false);
        speedLayout = ViewFinder.findView(view, R.id.activity_wificonnection_uplanddown_speedlayout);
        ssidText = (TextView) ViewFinder.findView(view, R.id.activity_wificonnection_ssid);
        uploadSpeedText = (TextView) ViewFinder.findView(view, R.id.activity_wificonnection_uploadspeed);
        downloadSpeedText = (TextView) ViewFinder.findView(view, R.id.activity_wificonnection_downloadspeed);
        downloadUnitText = (TextView) ViewFinder.findView(view, R.id.activity_wificonnection_downloadspeed_unit);
        uploadUnitText = (TextView) ViewFinder.findView(view, R.id.activity_wificonnection_uploadspeed_unit);
        netBoostButton = (TextView) ViewFinder.findView(view, R.id.activity_wificonnection_net_boost);
        wifiList = (RecyclerView) ViewFinder.findView(view, R.id.activity_wificonnection_wifilist);
        refreshLayout = (SwipeRefreshLayout) ViewFinder.findView(view, R.id.activity_wificonnection_refreshlayout);
        noNetworkLayout = ViewFinder.findView(view, R.id.activity_wificonnection_no_network_layout);
        noWifiLayout = ViewFinder.findView(view, R.id.activity_wificonnection_nowifi_layout);
        dataLayout  = ViewFinder.findView(view, R.id.activity_wificonnection_data_layout);
        turnOnButton = (Button) ViewFinder.findView(view, R.id.activity_wificonnection_trunon);
        checkTipLayout = ViewFinder.findView(view, R.id.activity_wificonnection_checktip_layout);
        checkTipText = (TextView) ViewFinder.findView(view, R.id.activity_wificonnection_check_texttip);
        connectionTipText = (TextView) ViewFinder.findView(view, R.id.activity_wificonnection_connection_texttip);
        // The guard and presenter are created before bindListeners, so the swipe and turn-on
        // handlers find them set. Both are rebuilt each time a view is created.
        clickGuard = new ClickGuard();
        presenter = new WifiExpertPresenterImpl(this, new WifiScanner(getContext()));
        bindListeners();
        return view;
    }

    private void bindListeners(){
        // Shrinks the button to 90% on press and restores full size on up, cancel or outside.
        // Returning false leaves the event unconsumed, so the click listener below still fires.
        netBoostButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        netBoostButton.setScaleX(0.9f);
                        netBoostButton.setScaleY(0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        netBoostButton.setScaleX(1);
                        netBoostButton.setScaleY(1);
                        break;
                }
                return false;
            }
        });

        netBoostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickGuard.isFastClick(v.getId())){
                    return;
                }
                openOptimizeDetail();
            }
        });

        // The swipe only hands the refresh to the presenter. setRefreshing(false) hides the
        // spinner at once instead of waiting for any result.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(presenter != null){
                    presenter.onRefresh();
                }
                refreshLayout.setRefreshing(false);
            }
        });

        // The turn-on request goes to the presenter first, then the click is reported to
        // statistics.
        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickGuard.isFastClick(v.getId())){
                    return;
                }
                //打开WiFi
                presenter.turnOnWifi();
                reportWifiOpenClick();
            }
        });
    }

    /**
     * The first call builds the adapter, the layout manager and the click handlers. Later calls
     * put the new items into the existing adapter, attach it to a rebuilt list view, and redraw.
     */
    @Override
    public void showWifiList(List<WifiItem> items) {
        wifiList.setVisibility(View.VISIBLE);

        // The connected dialog is made before any row can be tapped, because the row handlers
        // below call it without a null check.
        if(wifiConnectDialog == null){
            wifiConnectDialog = new WifiConnectedDialog(getActivity(), presenter);
        }

        if(wifiAdapter == null){
            wifiAdapter = new WifiListAdapter(items);
            wifiAdapter.setListener(new WifiListAdapter.ItemListener() {
                @Override
                public void onItemClick(View view, WifiItem item) {
                    // Example: a type 2 row opens the password dialog whether or not it is
                    // connected. Types 1 and 3 open the connected dialog when connected. Otherwise
                    // type 1 passes its SSID to the presenter and type 3 opens the tip dialog. Any
                    // other type does nothing.
                    if(clickGuard.isFastClick(view.getId()) || item == null){
                        return;
                    }
                    switch (item.getType()){
                        case 1:
                            if(item.isConnected()){
                                wifiConnectDialog.bindData(item);
                                wifiConnectDialog.show();
                            }else{
                                presenter.onSsidSelected(item.getSsid());
                            }
                            break;
                        case 2:
                            // Built once, then refilled with the tapped item before each show.
                            if(passwordDialog == null){
                                passwordDialog = new ConnectPasswordDialog(getActivity(), presenter);
                            }
                            passwordDialog.setWifiInfo(item);
                            passwordDialog.show();
                            break;
                        case 3:
                            if(item.isConnected()){
                                wifiConnectDialog.bindData(item);
                                wifiConnectDialog.show();
                            }else{
                                // Built on the first tap of an unconnected type 3 row and reused
                                // for later ones.
                                if(changePswDialog == null){
                                    changePswDialog = new UnsafeTipDialog(getActivity(), presenter);
                                }
                                changePswDialog.setWifiInfo(item);
                                changePswDialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onOperateClick(View view, WifiItem item) {
                    if(clickGuard.isFastClick(view.getId())){
                        return;
                    }
                    // The operate button always opens the connected dialog for its row, whatever
                    // the row's type.
                    if(wifiConnectDialog != null && item != null){
                        wifiConnectDialog.bindData(item);
                        wifiConnectDialog.show();
                    }
                }
            });
            wifiList.setLayoutManager(new LinearLayoutManager(getContext()));
            wifiList.setAdapter(wifiAdapter);
        }else{
            // The new list replaces the adapter's items. The listener set on the first call stays
            // in place; a rebuilt list view gets the adapter and a layout manager again.
            wifiAdapter.setItems(items);
            if(wifiList.getAdapter() != wifiAdapter){
                wifiList.setLayoutManager(new LinearLayoutManager(getContext()));
                wifiList.setAdapter(wifiAdapter);
            }
            // A redraw is needed on both paths because setItems only swaps the data.
            wifiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideWifiList() {
        wifiList.setVisibility(View.GONE);
    }

    @Override
    public void showNoWifiScan() {
        // Hides the pull-to-refresh list area and shows only the no-network panel, with the
        // no-Wi-Fi panel hidden. The boost button is both disabled and made invisible.
        ssidText.setText(R.string.wifiexpert_wifi_scan_none);
        refreshLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        noWifiLayout.setVisibility(View.GONE);
        netBoostButton.setEnabled(false);
        netBoostButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showConnectionState(String ssid, boolean enabled, boolean connected) {
        // Example: connected=true with enabled=false shows the list area under the no-network
        // text, while connected=false shows both empty panels whatever enabled is.
        if(connected){
            refreshLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.INVISIBLE);
            if(enabled){
                showConnectedSsid(ssid);
            }else{
                showNoNetwork();
            }
        }else{
            showNoNetworkLayouts();
        }
    }

    @Override
    public void showNoNetwork() {
        // Returns silently if called before onCreateView has bound the views.
        if(ssidText != null && netBoostButton != null){
            ssidText.setText(R.string.wifiexpert_wifi_none_network);
            speedLayout.setVisibility(View.INVISIBLE);
            connectionTipText.setVisibility(View.INVISIBLE);
            checkTipLayout.setVisibility(View.INVISIBLE);
            netBoostButton.setVisibility(View.INVISIBLE);
            netBoostButton.setEnabled(false);
            // Every row loses its connected and checked marks, whatever its type or edited flag.
            // The edited list goes to the presenter before the redraw, so both sides see the same
            // state.
            if(wifiAdapter != null){
                List<WifiItem> items = wifiAdapter.getItems();
                for(WifiItem item : items){
                    if(item.isConnected() || item.isChecked()){
                        item.setChecked(false);
                        item.setConnected(false);
                    }
                }
                if(presenter != null){
                    presenter.onWifiListChanged(items);
                }
                wifiAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showNoNetworkLayouts() {
        ssidText.setText(R.string.wifiexpert_wifi_none_network);
        // Unlike showNoWifiScan, both empty panels are shown here and the boost button is left as
        // it is.
        noNetworkLayout.setVisibility(View.VISIBLE);
        noWifiLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showConnectedSsid(String ssid) {
        // Text and rows change only for a non-null ssid, but the boost button is shown and enabled
        // whenever it is bound.
        if(netBoostButton != null){
            if(ssid != null && ssidText != null){
                ssidText.setText(ssid.trim());
                if(wifiAdapter != null){
                    List<WifiItem> items = wifiAdapter.getItems();
                    for(WifiItem item : items){
                        // Edited rows and type 2 rows are left alone. Each remaining row is
                        // cleared, and every row whose SSID equals ssid is marked connected, not
                        // just the first. The shown text is trimmed but the match uses the raw
                        // value, so "Home " matches only a row named "Home ".
                        if(!item.isEdited() && (item.getType() == 1 || item.getType() == 3)){
                            if(item.isConnected() || item.isChecked()){
                                item.setChecked(false);
                                item.setConnected(false);
                            }
                            if(item.getSsid().equals(ssid)){
                                item.setChecked(false);
                                item.setConnected(true);
                            }
                        }
                    }
                    if(presenter != null){
                        presenter.onWifiListChanged(items);
                    }
                    wifiAdapter.notifyDataSetChanged();
                }
            }
            netBoostButton.setVisibility(View.VISIBLE);
            netBoostButton.setEnabled(true);
        }
    }

    @Override
    public void showPermissionDenied() {
        // The message is formatted with the app name, taken from another module's resources.
        Toast.makeText(TheApplication.getAppContext(), getString(R.string.wifi_expert_wifi_scan_permission_deny_tip, getString(com.tortetix.http.R.string.app_name)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void setUploadSpeed(String uploadSpeed, String unit) {
        // A null argument keeps the previous text, and each value is trimmed before display.
        // setDownloadSpeed works the same way on the download fields.
        if(uploadSpeed != null){
            uploadSpeedText.setText(uploadSpeed.trim());
        }
        if(unit != null){
            uploadUnitText.setText(unit.trim());
        }
    }

    @Override
    public void setDownloadSpeed(String downloadSpeed, String unit) {
        if(downloadSpeed != null){
            downloadSpeedText.setText(downloadSpeed.trim());
        }
        if(unit != null){
            downloadUnitText.setText(unit.trim());
        }
    }

    @Override
    public void showConnectingSsid(String ssid) {
        // A null or empty ssid changes neither the text nor the rows.
        if(TextUtils.isEmpty(ssid)){
            return;
        }
        if(ssidText != null){
            ssidText.setText(ssid.trim());
        }
        if(wifiAdapter != null){
            List<WifiItem> items = wifiAdapter.getItems();
            boolean matched = false;
            for(WifiItem item : items){
                // Only unedited type 1 items take part. Their flags are cleared and only the
                // first match is marked checked.
                if(item.getType() != 1 || item.isEdited()){
                    continue;
                }
                if(item.isConnected() || item.isChecked()){
                    item.setChecked(false);
                    item.setConnected(false);
                }
                if(!matched && item.getSsid().equals(ssid)){
                    item.setChecked(true);
                    item.setConnected(false);
                    matched = true;
                }
            }
            if(presenter != null){
                presenter.onWifiListChanged(items);
            }
            wifiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshWifiList() {
        // Redraws the current items without changing any flags, for callers that edited items
        // directly.
        if(wifiAdapter != null){
            wifiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSpeedLayout() {
        if(speedLayout != null){
            speedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSpeedLayout() {
        if(speedLayout != null){
            speedLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideCheckTip() {
        // Hides the check tip and the connection tip, without showing the speed area again;
        // showSpeedLayout does that.
        connectionTipText.setVisibility(View.INVISIBLE);
        checkTipLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showArpCheck() {
        // The three check methods share one slot: each shows its check text and hides the
        // connection tip and the speed area, so only one message fills that area at a time.
        if(checkTipLayout != null){
            connectionTipText.setVisibility(View.INVISIBLE);
            checkTipLayout.setVisibility(View.VISIBLE);
            speedLayout.setVisibility(View.INVISIBLE);
            checkTipText.setText(R.string.wifi_detect_arp);
        }
    }

    @Override
    public void showDnsCheck() {
        if(checkTipLayout != null){
            connectionTipText.setVisibility(View.INVISIBLE);
            checkTipLayout.setVisibility(View.VISIBLE);
            speedLayout.setVisibility(View.INVISIBLE);
            checkTipText.setText(R.string.wifi_detect_dns);
        }
    }

    @Override
    public void showSslCheck() {
        if(checkTipLayout != null){
            connectionTipText.setVisibility(View.INVISIBLE);
            checkTipLayout.setVisibility(View.VISIBLE);
            speedLayout.setVisibility(View.INVISIBLE);
            checkTipText.setText(R.string.wifi_detect_ssl);
        }
    }

    @Override
    public void showConnectionTip(String tip) {
        // Uses the same slot as the check tips, hiding them and the speed area while the tip
        // shows.
        if(connectionTipText != null && checkTipLayout != null){
            checkTipLayout.setVisibility(View.INVISIBLE);
            connectionTipText.setVisibility(View.VISIBLE);
            speedLayout.setVisibility(View.INVISIBLE);
            connectionTipText.setText(tip);
        }
    }

    @Override
    public void showPsdError(String ssid) {
        // The SSID is formatted into the message as given, without trimming.
        String notification = getString(R.string.wifiexpert_psd_error_tip, ssid);
        Toast.makeText(getContext(), notification, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRefreshing() {
        // Undoes the panels set by showNoWifiScan and showNoNetworkLayouts, so the list area is
        // back.
        noNetworkLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDisabling() {
        if(ssidText != null){
            // Only the title text changes; the list and buttons stay as they are while Wi-Fi turns
            // off.
            ssidText.setText(R.string.wifiexpert_wifi_disabling_network);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("WiFiExpertFragment", "isVisibleToUser >> " + isVisibleToUser);
        // Set before the presenter check, so the flag tracks visibility even when the hint arrives
        // before onCreateView.
        AutoScanPresenter.sScanBlocked = isVisibleToUser;
        if(presenter != null){
            if(isVisibleToUser){
                Logger.d("WiFiExpertFragment", "开始任务!");
                presenter.onStart();
            }else{
                Logger.d("WiFiExpertFragment", "暂停任务!");
                presenter.onStop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("WiFiExpertFragment", "onResume");
        // The presenter restarts only if the page is the current one, so a page resumed while off
        // screen stays stopped.
        if(getUserVisibleHint()){
            AutoScanPresenter.sScanBlocked = true;
            if(presenter != null){
                Logger.d("WiFiExpertFragment", "开始任务!");
                presenter.onStart();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the presenter and clears the static flag whatever the visibility, so pausing
        // always leaves both in the stopped state.
        if(presenter != null){
            Logger.d("WiFiExpertFragment", "暂停任务");
            presenter.onStop();
        }
        AutoScanPresenter.sScanBlocked = false;
        Logger.d("WiFiExpertFragment", "sIsWifiExpertVisibleToUser >> " + AutoScanPresenter.sScanBlocked);
    }

    @Override
    public void onDestroy() {
        Logger.d("WiFiExpertFragment", "撤销任务");
        // The presenter is torn down before the dialogs are released, and super.onDestroy runs
        // last.
        presenter.onDestroy();
        if(wifiConnectDialog != null){
            wifiConnectDialog.cleanup();
        }
        if(passwordDialog != null){
            passwordDialog.unbindWatcher();
        }
        super.onDestroy();
    }

    private void openOptimizeDetail(){
        // Opens the optimize detail screen with an "entrance" extra, then reports the click.
        Intent intent = new Intent(getActivity(), NewOptimizeDetailActivity.class);
        intent.putExtra("entrance", "2");
        startActivity(intent);
        reportOptimizeClick();
    }

    @Override
    public void showDataLayout() {
        dataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDataLayout() {
        dataLayout.setVisibility(View.GONE);
    }

    @Override
    public void showForgetWifiTip() {
        Toast.makeText(getContext(), R.string.wifiexpert_forget_wifi_disable_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showChangePswTip() {
        Toast.makeText(getContext(), R.string.wifiexpert_changepsw_wifi_disable_tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * 网络优化"立即优化"打点
     */
    private void reportOptimizeClick() {
        // Each report builds a new bean, sets only the operation id, sends it and logs the id;
        // reportWifiOpenClick follows the same steps.
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_wifi_opti";
        StatisticsReporter.report(bean);
        Logger.d("dev_user", "operateId>>" + bean.operateId);
    }

    /**
     * wifi开关打开上报
     */
    private void reportWifiOpenClick(){
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "c000_wifi_open";
        StatisticsReporter.report(bean);
        Logger.d("dev_user", "operateId>>" + bean.operateId);
    }

    /**
     * Returns true when both location permissions are held, and always true below API 23. The
     * missing permissions are requested together with code 1, and false is returned. The outcome
     * arrives later in onRequestPermissionsResult.
     */
    @Override
    public boolean checkLocationPermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            // Each missing permission is collected so a single request asks for all of them.
            // Example: coarse granted and fine missing requests only fine and returns false.
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                hasPermission = false;
            }

            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
                hasPermission = false;
            }
            if (!missing.isEmpty()) {
                requestPermissions(missing.toArray(new String[missing.size()]), 1);
            }
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only code 1, the one checkLocationPermission uses, and reads only the first
        // result. When both permissions were requested, that is the coarse one, since it is added
        // first.
        if (requestCode == 1 && grantResults != null && grantResults.length > 0) {
            // A grant starts a new refresh through the presenter so the list fills in; a denial
            // starts nothing.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(presenter != null){
                    presenter.onRefresh();
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length <= 0) {
                } else if(!shouldShowRequestPermissionRationale(permissions[0])){

                }
            }
        }
    }


}
