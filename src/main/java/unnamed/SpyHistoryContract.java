package unnamed;

import java.util.ArrayList;

/**
 * The spy detection history: the devices recorded on the current network, by day.
 */
public class SpyHistoryContract {
    public interface View {
        void showWifiName(String wifiName);

        void showHistory(ArrayList<HistoryItem> machines);

        void showNoRecords();
    }

    public interface Presenter {
        void start();

        void pause();

        void release();
    }
}
