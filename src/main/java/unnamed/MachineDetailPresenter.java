/*
 * Fills the view from whichever of a MachineInfo or DeviceInfo was bound last, remembering its
 * MAC. save() stores the trimmed note under that MAC through DeviceDb, keeping the device's
 * existing mark. reset() or release() forgets the bound device, and release() also drops the view,
 * so later calls do nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.jb.networkspeed.TheApplication;

/**
 * Fills the device detail dialog from a scanned machine or a recorded device and saves the note the
 * user types as the device's name.
 */
public class MachineDetailPresenter implements MachineDetailContract.Presenter {
    private MachineDetailContract.View view;
    private MachineInfo machine;
    private String mac;

    public MachineDetailPresenter(MachineDetailContract.View view) {
        this.view = view;
    }

    @Override
    public void bindMachine(MachineInfo machine) {
        this.machine = machine;
        this.mac = machine.getMac();
        // The title prefers the NetBIOS name, then the host name, then the IP address; the vendor
        // name goes to the brand line.
        String name = !TextUtils.isEmpty(machine.getNetbiosName()) ? machine.getNetbiosName()
                : !TextUtils.isEmpty(machine.getHostname()) ? machine.getHostname() : machine.getIp();
        show(name, machine.getName(), machine.getIp(), machine.getMac(), machine.getFirstTime(), machine.getLastTime(),
                machine.getAlias());
    }

    @Override
    public void bindDevice(DeviceInfo device) {
        // With no machine bound, save reads the mark from DeviceDb instead of from the object.
        this.machine = null;
        this.mac = device.getMac();
        // A recorded device has one discovery time, so it fills both the first and the last scan
        // lines.
        show(device.getName(), device.getName(), device.getIp(), device.getMac(), device.getFindTime(), device.getFindTime(),
                device.getAlias());
    }

    private void show(String device, String brand, String ip, String mac, long first, long last, String note) {
        if (view == null) {
            return;
        }
        view.setDeviceText(device);
        view.setBrandText(brand);
        view.setIpText(ip);
        view.setMacText(mac);
        // A time of 0 or less leaves the line blank rather than formatting the epoch.
        view.setFirstScanText(first > 0 ? DateUtils.format(first, DateUtils.DATE_FORMAT) : "");
        view.setLastScanText(last > 0 ? DateUtils.format(last, DateUtils.DATE_FORMAT) : "");
        view.setNote(note == null ? "" : note);
    }

    @Override
    public void save() {
        // Nothing is saved before a bind, or after reset or release.
        if (view == null || mac == null) {
            return;
        }
        String note = view.getNote().trim();
        DeviceDb db = DeviceDb.getInstance(TheApplication.getAppContext());
        // The mark is passed through unchanged, so saving a note never alters whether the device
        // is marked familiar or stranger.
        int mark = machine != null ? machine.getMark() : db.getMark(mac);
        db.saveMark(mac, mark, note);
        if (machine != null) {
            // Keeps the bound machine's note in step with the database so lists holding this
            // object show the new note.
            machine.setDeviceName(note);
        }
    }

    @Override
    public void reset() {
        machine = null;
        mac = null;
    }

    @Override
    public void release() {
        reset();
        view = null;
    }
}
