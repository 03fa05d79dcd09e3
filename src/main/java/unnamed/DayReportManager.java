/*
 * Turns the daily report on and off. It registers a receiver for screen on, screen off and user
 * present broadcasts and passes each action to a ScreenEventHandler built from a
 * DayReportFloatView and a DayReportController. The switch lives in the preference
 * key_day_report_enable. toggleEnabled flips it as the user's choice, refresh overwrites it from
 * the remote config, and both then start or stop reporting to match. The singleton, receiver and
 * handler are shared state with no locking.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.jb.networkspeed.SafeBroadcastReceiver;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

public class DayReportManager {
    private static DayReportManager INSTANCE;
    private final String tag = "DayReportManager";
    /**
     * Built anew on each start and set to null on stop. The receiver reads it on every broadcast,
     * so it must stay set for as long as the receiver is registered.
     */
    private ScreenEventHandler scheduler;
    private SafeBroadcastReceiver screenReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with a null or empty action are dropped.
            if (!TextUtils.isEmpty(action)) {
                scheduler.onScreenAction(action);
            }
        }
    };

    private DayReportManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static final DayReportManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DayReportManager();
        }
        return INSTANCE;
    }

    /**
     * Inverts the stored switch, marks that the user changed it, then starts or stops reporting
     * and returns the new state. Example: with nothing stored, previous reads as true, so
     * reporting is switched off and false is returned.
     */
    public boolean toggleEnabled() {
        boolean previous = PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean("key_day_report_enable", true);
        boolean newState = !previous;
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean("key_day_report_user_has_change", true);
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean("key_day_report_enable", newState);
        if (newState) {
            startReporting();
        } else {
            stopReporting();
        }
        return newState;
    }

    /**
     * Stores the switch DailyReportConfig works out: the user's own choice from toggleEnabled
     * first, else the remote config, else the install age.
     */
    public boolean refreshEnabled() {
        RemoteConfigManager configManager = RemoteConfigManager.getInstance();
        boolean remote = configManager.getReportConfig().isFunctionEnabled();
        // Replaces the stored switch with whatever the report config returns, even a value
        // toggleEnabled stored earlier. This method itself never reads
        // key_day_report_user_has_change.
        PreferenceManager.getInstance(TheApplication.getAppContext()).putBoolean("key_day_report_enable", remote);
        return remote;
    }

    /**
     * Re-applies the config: reporting is started or stopped to match what refreshEnabled stored.
     */
    public void refresh() {
        if (refreshEnabled()) {
            startReporting();
        } else {
            stopReporting();
        }
    }

    private void startReporting() {
        // A fresh handler is built on every start, replacing any earlier one.
        scheduler = new ScreenEventHandler(new DayReportFloatView(),
                new DayReportController());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The guard keeps a second start from registering the same receiver twice.
        if (!screenReceiver.isRegistered()) {
            screenReceiver.register(TheApplication.getAppContext(), filter);
        }
    }

    private void stopReporting() {
        // Unregisters first and only then drops the handler, so no broadcast can reach onReceive
        // after scheduler becomes null.
        if (screenReceiver != null && screenReceiver.isRegistered()) {
            screenReceiver.unregister(TheApplication.getAppContext());
        }
        if (scheduler != null) {
            scheduler.reset();
            scheduler = null;
        }
    }
}
