package unnamed;

/**
 * Groups two interfaces. Implementations decide how each call behaves.
 */
public interface SpeedContracts {

    interface ReportSink {
        boolean isRunning();
        void stop();
        void onAppChanged(String packageName);
        void onAppRemoved(String packageName);
        void onAppStarted(String packageName);
        void onAppUpdated(String packageName);
    }

    interface ReportController {
        void post(Runnable task);

        void release();

        void reset();

        String getIconUrl();

        String getTitle();

        String getSummary();

        boolean isEnabled();

        boolean isActive();

        boolean isPaused();

        boolean isReady();

        boolean isSelected();

        boolean isVisible();
    }
}
