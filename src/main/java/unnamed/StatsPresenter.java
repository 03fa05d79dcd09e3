/*
 * Reads figures for one date from FlowDataModel, formats traffic amounts with
 * SpeedFormatter.formatParts, and passes each to a single view method. The update methods are
 * independent, except that updateProgress also calls updateMonthTraffic. Where parts are joined,
 * they are concatenated with no separator.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class StatsPresenter {

    private final StatsContract.View2 view;
    private final FlowDataModel dataSource;
    private final Date date;

    public StatsPresenter(StatsContract.View2 view, FlowDataModel dataSource, Date date) {
        this.view = view;
        this.dataSource = dataSource;
        this.date = date;
    }

    public void updateTabIndex() {
        int tabIndex = dataSource.getPeriodDays(date);
        view.showTabIndex(tabIndex);
    }

    public void updateTotalTraffic() {
        String[] splits = SpeedFormatter.formatParts(dataSource.sumRecords(date));
        // The number and unit parts are joined directly, e.g. "12" and "MB" become "12MB".
        String total = splits[0] + splits[1];
        view.showMaxTraffic(total);
    }

    public void updateMaxTraffic() {
        String[] splits = SpeedFormatter.formatParts(dataSource.getDailyAverage(date));
        String total = splits[0] + splits[1];
        view.showMonthTraffic(total);
    }

    public void updateAverage() {
        double totalFlow = dataSource.getMonthTotalTraffic();
        double usedFlow = dataSource.getTotalUsed(date);
        // Used traffic as a fraction of the monthly total, e.g. 300 of 1000 gives 0.3; a total of
        // 0 yields Infinity or NaN from double division instead of throwing.
        float angle = (float) (usedFlow / totalFlow);
        view.showAverage(angle);
    }

    public void updateProgress() {
        double totalFlow = dataSource.getMonthTotalTraffic();
        double usedFlow = dataSource.getTotalUsed(date);
        // Same fraction as updateAverage, sent as progress; the monthly total text is then
        // refreshed as well.
        float progress = (float) (usedFlow / totalFlow);
        view.showProgress(progress);
        updateMonthTraffic();

    }

    public void updateMonthTraffic() {
        String[] splits = SpeedFormatter.formatParts(dataSource.getMonthTotalTraffic());
        String total = splits[0] + splits[1];
        view.showTodayTraffic(total);
    }

    public void updateCount() {
        List<AppTraffic> list = dataSource.getAppUsageList(date);
        // A null list leaves the count on the view unchanged.
        if (list != null) {
            view.showCount(list.size());
        }
    }

    public void updateChart() {
        double remain = dataSource.getRemainingTraffic(date);
        // The remaining-traffic parts are passed unjoined as the chart labels.
        String[] splits = SpeedFormatter.formatParts(remain);
        view.showChartLabels(splits);
    }

    public void updateTrafficSummary() {
        // The used total is formatted and joined the same way as the other traffic strings.
        String[] splits = SpeedFormatter.formatParts((double) dataSource.getTotalUsed(date));
        view.showTotalTraffic(splits[0] + splits[1]);
    }

}
