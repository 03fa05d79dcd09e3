/*
 * Defines the two sides of the device detail dialog. The presenter binds a machine or device and
 * pushes each field into the view as text, then reads the note back from the view on save.
 */
package unnamed;

/**
 * The device detail dialog: a device's name, vendor, addresses, scan times and the user's note.
 */
public class MachineDetailContract {
    public interface View {
        void onMachineChanged(MachineInfo.Listener listener);

        void setDeviceText(String text);

        void setBrandText(String text);

        void setIpText(String text);

        void setMacText(String text);

        void setFirstScanText(String text);

        void setLastScanText(String text);

        void setNote(String note);

        String getNote();

        void showProgress();

        void hideProgress();

        void showEmpty();
    }

    public interface Presenter {
        /**
         * Both bind calls fill every field of the view; save then uses the MAC of whichever was
         * bound last.
         */
        void bindMachine(MachineInfo machine);

        void bindDevice(DeviceInfo device);

        void release();

        void reset();

        void save();
    }
}
