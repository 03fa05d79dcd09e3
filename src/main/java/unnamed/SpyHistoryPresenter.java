/*
 * Reads the recorded devices for the network name taken once at construction. Consecutive records
 * with the same formatted day go under one header row, and the flat list goes to the view. pause
 * marks the same network's records read.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the devices spy detection recorded on the current network, a header per day; leaving the
 * page marks them seen.
 */
public class SpyHistoryPresenter implements SpyHistoryContract.Presenter {
    private SpyHistoryContract.View view;
    private final RubNetModel model = new RubNetModel();
    private final String ssid;

    public SpyHistoryPresenter(SpyHistoryContract.View view) {
        this.view = view;
        this.ssid = model.getSsid();
    }

    @Override
    public void start() {
        view.showWifiName(ssid);
        List<DeviceInfo> devices = model.getDeviceDb().getSpyRecords(ssid);
        if (devices.isEmpty()) {
            view.showNoRecords();
            return;
        }
        ArrayList<HistoryItem> items = new ArrayList<>();
        HistoryItem header = null;
        for (DeviceInfo device : devices) {
            String day = DateUtils.formatDate(new Date(device.getFindTime()));
            // A new header starts whenever the day differs from the previous record's, so a day
            // that shows up again later in the list gets a second header.
            if (header == null || !day.equals(header.label)) {
                header = new HistoryItem();
                header.type = 1;
                header.payload = 0;
                header.label = day;
                items.add(header);
            }
            // The header's payload counts its devices; three records on one day leave it at 3.
            header.payload = (Integer) header.payload + 1;
            HistoryItem item = new HistoryItem();
            item.type = 2;
            item.payload = device;
            item.data = device;
            items.add(item);
        }
        view.showHistory(items);
    }

    @Override
    public void pause() {
        model.getDeviceDb().markSpyRecordsRead(ssid);
    }

    @Override
    public void release() {
        view = null;
    }
}
