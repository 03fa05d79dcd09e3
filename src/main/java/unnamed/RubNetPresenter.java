/*
 * Drives one of two screens, by constructor: with a loading view it only runs the animation and
 * opens the list; with a list view it shows route, spy and history state and runs a HostFilter
 * scan on the worker thread. Scan callbacks arrive off the main thread, and each view update is
 * posted to the main thread, which checks that the view is still attached. The order is startScan,
 * then onFinished, then saveScanResult; release cancels the scan and detaches the view.
 */
package unnamed;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.ArrayList;

/**
 * Presenter of the device scan: the loading page's animation (with a RubNetContract.View) or the
 * device list (with a RubNetView), where it runs HostFilter off the main thread, shows each device
 * as it is found and stores the finished scan.
 */
public class RubNetPresenter implements RubNetContract.Presenter, RubNetContract.Listener {
    /**
     * Only one of view and loadingView is set, depending on the constructor used; start() branches
     * on which one.
     */
    private RubNetContract.RubNetView view;
    private RubNetContract.View loadingView;
    private final RubNetModel model;
    private HostFilter hostFilter;
    /**
     * Volatile so a read from another thread sees the latest write.
     */
    private volatile boolean scanning;
    private boolean finished;
    /**
     * Starts true so that saveScanResult does nothing until a scan has run; startScan clears it.
     */
    private boolean saved = true;
    private boolean headerAdded;
    private ArrayList<MachineInfo> lastScan = new ArrayList<>();
    /**
     * The SSID is the key for the last-scan time in preferences and for every device database
     * query here.
     */
    private String ssid;

    public RubNetPresenter(RubNetContract.RubNetView view, RubNetModel model) {
        this.view = view;
        this.model = model;
    }

    public RubNetPresenter(RubNetModel model, RubNetContract.View view) {
        this.loadingView = view;
        this.model = model;
    }

    @Override
    public void start() {
        // A loading-page presenter stops here, since the list-page steps below would use the null
        // view.
        if (loadingView != null) {
            loadingView.initViews();
            loadingView.startAnimation();
            return;
        }
        // With Wi-Fi off the no-network page opens and nothing else is set up.
        if (!model.isWifiEnabled()) {
            view.gotoNoneNet();
            return;
        }
        ssid = model.getSsid();
        view.setRouteName(ssid);
        // The default 0 means no time is stored under this SSID, and then the refresh time stays
        // unset.
        long lastScanTime = PreferenceManager.getInstance(TheApplication.getAppContext()).getLong(ssid, 0L);
        if (lastScanTime > 0) {
            view.setRefreshTime(DateUtils.format(lastScanTime, DateUtils.DATE_FORMAT));
        }
        showSpyState();
        refreshOnReturn();
        if (model.getDeviceDb().getMachines(ssid, false).isEmpty()) {
            view.hideOfflineEntry();
        } else {
            view.showOfflineEntry();
        }
    }

    /** The loading animation ran once: the device list opens. */
    @Override
    public void onRepeat() {
        if (loadingView != null) {
            loadingView.cancelAnimation();
            loadingView.openRubNetWork();
        }
    }

    @Override
    public void stop() {
        // Dropping the loading view makes a later onRepeat do nothing.
        loadingView = null;
    }

    public boolean isRouteOnline() {
        return NetworkUtil.isWifiConnected();
    }

    public boolean isFinished() {
        // True only after onFinished has run and no newer scan is running.
        return finished && !scanning;
    }

    /** Whether a scan can start now: none runs and Wi-Fi is on. */
    public boolean canStartScan() {
        return !scanning && model.isWifiEnabled();
    }

    public void startScan() {
        // A second call during a scan returns, so only one HostFilter scans at a time.
        if (scanning) {
            return;
        }
        hostFilter = model.createHostFilter();
        // A failed prepare returns before any flag changes, so no scan counts as running.
        if (!hostFilter.prepare()) {
            // With Wi-Fi off, start() has already opened the no-network page.
            if (model.isWifiEnabled()) {
                view.showNetError();
            }
            return;
        }
        // The flags are set before the work is posted, so canStartScan and saveScanResult already
        // treat the scan as running.
        scanning = true;
        finished = false;
        saved = false;
        view.clearMachines();
        view.hideRefreshButton();
        view.showProgress();
        view.setScanningColor();
        view.setScanProgress(0);
        if (!headerAdded) {
            headerAdded = true;
            view.addHeaderMachine(hostFilter.getLocalMachine());
        }
        // Finals keep this scan's filter and gateway for the worker even if hostFilter is
        // replaced.
        final HostFilter filter = hostFilter;
        final String gateway = filter.getNetwork().serverAddress;
        TheApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                filter.scan(new HostFilter.ScanCallback() {
                    @Override
                    public void onHostFound(final MachineInfo machine) {
                        if (machine.getIp().equals(gateway)) {
                            machine.setHostname(TheApplication.getAppContext().getString(R.string.rub_network_gateway));
                        }
                        // These database reads run on the worker thread; a host without a MAC gets
                        // mark 0.
                        machine.setMark(machine.getMac() == null ? 0 : model.getDeviceDb().getMark(machine.getMac()));
                        long now = System.currentTimeMillis();
                        long first = model.getDeviceDb().getFirstTime(machine, ssid);
                        // A first time of 0 or less means the device is new to this SSID; for
                        // example, first 0 gives first = last = now.
                        machine.setFirstTime(first > 0 ? first : now);
                        machine.setLastTime(now);
                        TheApplication.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // release may have nulled the view before this posted runnable
                                // runs.
                                if (view != null) {
                                    view.addMachine(machine);
                                    view.updateRouteState(view.getMachineList().size());
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int done, final int total) {
                        TheApplication.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    // Integer percent: for example, done 37 of total 254 gives
                                    // 3700 / 254 = 14.
                                    view.setScanProgress(done * 100 / total);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinished(final ArrayList<MachineInfo> machines) {
                        TheApplication.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // These fields change on the main thread, so once scanning is
                                // false, saveScanResult sees this scan's list.
                                lastScan = machines;
                                scanning = false;
                                finished = true;
                                if (view != null) {
                                    view.onScanFinished();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /** Stores the finished scan once, however often the view asks. */
    public void saveScanResult() {
        // Returns before any scan, during a scan, and on every call after the first save of a
        // scan.
        if (saved || scanning) {
            return;
        }
        saved = true;
        long now = System.currentTimeMillis();
        // The same timestamp is stored with the scan and shown as the refresh time.
        model.getDeviceDb().saveScan(ssid, lastScan, now);
        view.setRefreshTime(DateUtils.format(now, DateUtils.DATE_FORMAT));
        refreshOnReturn();
        if (model.getDeviceDb().getMachines(ssid, false).isEmpty()) {
            view.hideOfflineEntry();
        } else {
            view.showOfflineEntry();
        }
    }

    /** Shows how many detected devices the user hasn't looked at. */
    public void refreshOnReturn() {
        int unread = model.getDeviceDb().getUnreadSpyCount(ssid);
        if (unread > 0) {
            view.showHistoryNew(unread);
        } else {
            view.hideHistoryNew();
        }
    }

    public void onHistoryOpened() {
        view.hideHistoryNew();
    }

    /** After the spy detection dialog: its switch may have changed. */
    public void resumeScan() {
        showSpyState();
    }

    private void showSpyState() {
        // Reads the spy-detection switch from the shared preferences and counts it as off when it
        // is unset.
        if (PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean("key_wifi_spy_detect_enable", false)) {
            view.hideEnableSpyEntry();
            view.showDisableSpyLayout();
        } else {
            view.showEnableSpyEntry();
            view.hideDisableSpyLayout();
        }
    }

    public void release() {
        // Once the view is null, a callback that is already posted makes no view updates.
        if (hostFilter != null) {
            hostFilter.cancel();
        }
        scanning = false;
        view = null;
    }

    @Override
    public void onMachineChanged(MachineInfo machine) {
        // Marks are saved under the MAC, so a device without one is not stored.
        if (machine.getMac() != null) {
            model.getDeviceDb().saveMark(machine.getMac(), machine.getMark(), machine.getAlias());
        }
    }
}
