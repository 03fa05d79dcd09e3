package unnamed;

import com.jb.networkspeed.TheApplication;

/**
 * Keeps the remote configuration fresh while the process lives. RemoteConfigManager fetches again
 * only when one of its getters finds the cache older than 24 hours, so each refresh (at start and
 * after every ConfigUpdatedEvent) schedules one such check 24 hours later.
 */
public class ConfigRefresher {
    private static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;
    private static ConfigRefresher instance;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // The getter starts a fetch when the cache has expired; its success posts
            // ConfigUpdatedEvent, whose subscriber calls refresh again.
            RemoteConfigManager.getInstance().getWifiConfig();
        }
    };

    public static ConfigRefresher getInstance() {
        if (instance == null) {
            instance = new ConfigRefresher();
        }
        return instance;
    }

    /**
     * Replaces any pending check with one due in 24 hours.
     */
    public void refresh() {
        TheApplication.removeFromMain(checkTask);
        TheApplication.postToMainDelayed(checkTask, REFRESH_INTERVAL);
    }
}
