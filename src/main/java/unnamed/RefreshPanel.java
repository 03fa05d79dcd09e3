package unnamed;

/**
 * Holds the callback a list screen gives AppInfoDialog so it can refresh the row of the app the
 * dialog showed once the dialog closes.
 */
public interface RefreshPanel {

    interface RefreshCallback {
        void onAppSelected(AppNetworkBean bean);
    }
}
