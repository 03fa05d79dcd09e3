/*
 * Presenter of the offline devices page: loadMachines hands the view the devices the model's
 * device store lists for the model's current SSID, and onMachineChanged writes a device's mark and
 * alias back under its MAC.
 */
package unnamed;

import com.jb.networkspeed.TheApplication;

/**
 * Loads the current network's offline devices and keeps the marks the user gives them.
 */
public class OfflineListPresenterImpl implements OfflineListContract.OfflineListPresenter {
    private OfflineListContract.OfflineListView view;
    private final RubNetModel model = new RubNetModel();

    public OfflineListPresenterImpl(OfflineListContract.OfflineListView view) {
        this.view = view;
    }

    @Override
    public void loadMachines() {
        if (view != null) {
            view.showMachines(model.getDeviceDb().getMachines(model.getSsid(), false));
        }
    }

    @Override
    public void release() {
        // After release, loadMachines shows nothing, but marks still save.
        view = null;
    }

    @Override
    public void onMachineChanged(MachineInfo machine) {
        // A device without a MAC has no key to save under, so its mark is dropped.
        if (machine.getMac() != null) {
            DeviceDb.getInstance(TheApplication.getAppContext()).saveMark(machine.getMac(), machine.getMark(), machine.getAlias());
        }
    }
}
