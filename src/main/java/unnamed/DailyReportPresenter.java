/*
 * start shows the date and the progress at once and posts loadTask to a main-looper handler, so
 * the report appears PROGRESS_DURATION later. The task reads the model for the stored date, keeps
 * only apps with mobile traffic, and sums them. That sum chooses between the no-data tip and the
 * traffic and rank. release has to be called when the screen goes away: it drops the pending task
 * and the view.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Presenter of the daily report screen: shows the date and a short progress, then today's mobile
 * traffic and the apps that used it, most first (or the no-data tip when nothing was used).
 */
public class DailyReportPresenter {
    static final long PROGRESS_DURATION = 1500;

    private DailyReportContract.DailyReportView view;
    private final FlowDataModel model;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fixed at construction, so the shown date and the day read from the model stay the same even
     * if the delay crosses midnight.
     */
    private final Date date = new Date();

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            showReport();
        }
    };

    public DailyReportPresenter(DailyReportContract.DailyReportView view, FlowDataModel model) {
        this.view = view;
        this.model = model;
    }

    public void start() {
        view.showDate(date);
        view.showProgress(PROGRESS_DURATION);
        handler.postDelayed(loadTask, PROGRESS_DURATION);
    }

    public void release() {
        handler.removeCallbacks(loadTask);
        view = null;
    }

    private void showReport() {
        // After release the view is null, so a run that still happens does nothing.
        if (view == null) {
            return;
        }
        List<AppTraffic> apps = model.getAppUsageList(date);
        List<AppTraffic> ranked = new ArrayList<>();
        long sum = 0;
        for (AppTraffic app : apps) {
            if (app.mobileBytes > 0) {
                ranked.add(app);
                sum += app.mobileBytes;
            }
        }
        // Ends the progress before either outcome, so it stops for the no-data tip as well as for
        // the report.
        view.finishProgress();
        if (sum == 0) {
            view.showNoData(0);
            return;
        }
        // Sorts largest first: 300 and 1200 bytes come out as 1200 then 300.
        Collections.sort(ranked, new Comparator<AppTraffic>() {
            @Override
            public int compare(AppTraffic a, AppTraffic b) {
                return Long.compare(b.mobileBytes, a.mobileBytes);
            }
        });
        view.hideTip();
        String[] parts = SpeedFormatter.formatParts((double) sum);
        double size;
        try {
            // The number part may use a comma as its decimal mark; "1,5" becomes 1.5. Text that
            // does not parse becomes 0, and the view then counts up to nothing.
            size = Double.parseDouble(parts[0].replace(',', '.'));
        } catch (NumberFormatException e) {
            size = 0;
        }
        view.showTraffic(parts, size);
        view.showAppRank(ranked);
    }
}
