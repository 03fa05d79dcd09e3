/*
 * Declares the contracts between the device-scan screens and RubNetPresenter: the loading page
 * animates until the presenter opens the device list, and the list page takes found devices, scan
 * progress and entry visibility changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The device scan's screens (loading page and device list) and their presenter.
 */
public class RubNetContract {
    /** The loading page. */
    public interface View {
        void initViews();

        void startAnimation();

        void cancelAnimation();

        void openRubNetWork();
    }

    public interface Presenter {
        void start();

        void onRepeat();

        void stop();
    }

    /** Told when the user marks a machine. */
    public interface Listener {
        void onMachineChanged(MachineInfo machine);
    }

    /** The device list page. */
    public interface RubNetView {
        void showMachines(ArrayList<MachineInfo> machines);

        void addMachine(MachineInfo machine);

        /**
         * The presenter passes the local machine here only on its first scan, so the header row is
         * added once.
         */
        void addHeaderMachine(MachineInfo machine);

        void clearMachines();

        void setRouteName(String name);

        void setRouteState(int state);

        void setRefreshTime(String time);

        void showNetError();

        void gotoNoneNet();

        void refreshMachineList();

        List<MachineInfo> getMachineList();

        void animateProgress(int start, int end, boolean finished);

        /**
         * Takes a percentage: the presenter sends 0 when a scan starts, then done * 100 / total as
         * hosts are probed.
         */
        void setScanProgress(int progress);

        void showHistoryNew(int newCount);

        void hideHistoryNew();

        void showOfflineEntry();

        void hideOfflineEntry();

        /**
         * Receives the list's current size after each machine is added.
         */
        void updateRouteState(int scanCount);

        void onScanFinished();

        void hideRefreshButton();

        void showEnableSpyEntry();

        void showDisableSpyLayout();

        void hideEnableSpyEntry();

        void hideDisableSpyLayout();

        void showProgress();

        void setScanningColor();

        void showDataError();
    }
}
