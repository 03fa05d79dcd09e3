package unnamed;

import java.util.Date;
import java.util.List;

/**
 * Contract between the daily report screen (FlowTodayActivity) and DailyReportPresenter.
 */
public interface DailyReportContract {

    interface DailyReportView {
        void showDate(Date date);

        /** The day's apps with mobile traffic, most first. */
        void showAppRank(List<AppTraffic> apps);

        void showNoData(int state);

        void hideTip();

        /** The report window has not been reached: current and start hour of the day. */
        void showNotReachTime(int current, int total);

        /** Runs the "working out" progress over the given milliseconds. */
        void showProgress(long duration);

        void finishProgress();

        /** Today's mobile traffic as {number, unit} and the number as a value to count up to. */
        void showTraffic(String[] traffic, double trafficSize);
    }
}
