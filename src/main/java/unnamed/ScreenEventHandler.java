/*
 * Turns screen broadcast actions into a single showing of the day report on a ReportSink. The
 * ReportController supplies every gate, the report texts and the UI thread.
 */
package unnamed;

import android.content.Intent;

public class ScreenEventHandler {
    private SpeedContracts.ReportSink view;
    private SpeedContracts.ReportController model;

    public ScreenEventHandler(SpeedContracts.ReportSink view, SpeedContracts.ReportController model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Nothing happens while the feature is disabled. Unlock always tries to show; screen-on tries
     * only when the keyguard is not locked; screen-off and other actions do nothing.
     */
    public void onScreenAction(String action) {
        if (model.isEnabled()) {
            boolean r = model.isKeyguardLocked();
            switch (action) {
                case Intent.ACTION_USER_PRESENT:
                    tryShowReport();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    break;
                case Intent.ACTION_SCREEN_ON:
                    if (!r) {
                        tryShowReport();
                    }
                    break;
            }
        }
    }

    private void tryShowReport() {
        if (model != null && model.isReportDue()
                && model.isReportAllowed()
                && !model.isReportShown()
                ) {
            // The report is marked shown before the texts are checked. So a null title or summary
            // still uses up the report, and finishReport is skipped.
            model.markReportShown();
            final String title = model.getDayFlowText();
            final String summary = model.getTopAppText();
            final String iconUrl = model.getRemainedFlowText();
            if (title != null && summary != null) {
                if (view != null) {
                    // The view calls are posted to the UI thread. show() goes first so the setters
                    // find their views.
                    model.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.show();
                            view.onAppChanged(title);
                            view.onAppRemoved(summary);

                            if (model.hasRemainedFlow()) {
                                view.onAppUpdated(iconUrl);
                            } else {
                                view.hideRemainedFlow();
                            }
                            view.onAppStarted(DateUtils.format(DateUtils.DATE_FORMAT));
                        }
                    });
                }
                model.finishReport();
            }
        }
    }

    public void reset() {
        view = null;
        model = null;
    }
}
