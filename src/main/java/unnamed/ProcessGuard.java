package unnamed;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Tells the daemon's guard process (":assistant", where AssistantService and AssistantReceiver
 * run to keep the main process alive) apart from the app's working processes, and guards a
 * working process by logging any uncaught exception before the process dies.
 */
public class ProcessGuard {
    private static final String GUARD_PROCESS_SUFFIX = ":assistant";

    public static boolean isGuardProcess(Context context) {
        String processName = AppInstallTime.getProcessName(context);
        return processName != null && processName.endsWith(GUARD_PROCESS_SUFFIX);
    }

    /**
     * Logs an uncaught exception of any thread, then hands it to the handler that was there
     * before, so the process still ends as it would have.
     */
    public static void install(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Guard) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Guard(previous));
    }

    private static class Guard implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Guard(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Logger.e("ProcessGuard", "uncaught in " + thread.getName() + ": " + Log.getStackTraceString(e));
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
