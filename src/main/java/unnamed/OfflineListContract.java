package unnamed;

import java.util.ArrayList;

/**
 * The offline devices page: devices seen on this network before and not in its last scan.
 */
public class OfflineListContract {
    public interface OfflineListView {
        void showMachines(ArrayList<MachineInfo> machines);
    }

    public interface OfflineListPresenter extends RubNetContract.Listener {
        void loadMachines();

        void release();
    }
}
