/*
 * Groups two interfaces for a report. ReportSink takes show and hide requests plus package events
 * by name. ReportController supplies the texts to display, answers state checks such as due,
 * allowed, shown and keyguard locked, and runs tasks on the UI thread.
 */
package unnamed;

public interface SpeedContracts {

    interface ReportSink {
        boolean show();
        void hideRemainedFlow();
        void onAppChanged(String packageName);
        void onAppRemoved(String packageName);
        void onAppStarted(String packageName);
        void onAppUpdated(String packageName);
    }

    interface ReportController {
        void runOnUiThread(Runnable task);

        void finishReport();

        void markReportShown();

        String getRemainedFlowText();

        String getDayFlowText();

        String getTopAppText();

        boolean isEnabled();

        boolean isKeyguardLocked();

        boolean isReportDue();

        boolean isReportAllowed();

        boolean isReportShown();

        boolean hasRemainedFlow();
    }
}
