/*
 * Fills a day-detail view for one date: first the date's own app list and summed traffic, then one
 * appended row per day walked through the recorded range, then a statistics event. Traffic per app
 * is down plus up, formatted into parts by SpeedFormatter.formatParts. The hasData field ends true
 * if the date or any walked day had traffic, and it picks the logged tab.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class DetailPresenter {

    private final DetailContract.View2 view;
    private final FlowDataModel dataSource;
    private final Date date;
    private boolean hasData = false;

    public DetailPresenter(DetailContract.View2 view, FlowDataModel dataSource, Date date) {
        this.view = view;
        this.date = date;
        this.dataSource = dataSource;
    }

    public void loadDetail() {
        List<AppTraffic> list = dataSource.getAppUsageList(date);
        // Defaults shown when the date has no apps: zero in bytes, together with a null list.
        String[] splits = { "0","B"};
        // This local describes only the date itself; the field of the same name also takes the
        // range result below.
        boolean hasData = false;
        if (list != null && list.size() > 0) {
            this.hasData = true;
            hasData = true;
            long flow = 0l;
            for (AppTraffic traffic : list) {
                 flow += traffic.downTraffic + traffic.upTraffic;
            }
            splits = SpeedFormatter.formatParts(flow);
        } else {
            hasData = false;
            list = null;
        }
        view.showDayDetail(date, splits, hasData, list);

        long installTime = dataSource.getFirstInstallTime();
        long endTime = DateUtils.getEndMillis(date);
        // Evaluated before the install check, so the range rows are always appended, even when
        // show-more stays hidden.
        boolean hasOthers = hasTrafficInRange();
        // Show-more needs both conditions: the date's end is not before the first install time,
        // and some walked day had nonzero traffic.
        if (endTime >= installTime && hasOthers) {
            this.hasData = true;
            view.setShowMoreVisible(true);
        } else {
            view.setShowMoreVisible(false);
        }

        // Tab 1 is logged when any traffic was found, tab 2 otherwise.
        if (this.hasData) {
            logTab(1);
        } else {
            logTab(2);
        }
    }

    public void showMoreDays() {
        view.setShowMoreVisible(false);
        view.setMoreDaysVisible(true);
    }

    /**
     * Walks the range one day at a time, appending a row per visited day to the view, and returns
     * whether any day had nonzero traffic.
     */
    private boolean hasTrafficInRange() {
        long[] range = DateUtils.getRangeMillis(dataSource.getRecordStartDay(), date);
        long start = range[0];
        long end = DateUtils.getEndMillis(date);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, small enough to compute in int before widening to
        // long.
        long oneDay = 24 * 60 * 60 * 1000;

        boolean has = false;
        // A day starting at i is visited only while i plus one day does not pass end; e.g. with
        // start 0 and end exactly three days, days 0, 1 and 2 are visited.
        for (long i = start; i + oneDay <= end; i += oneDay) {
            List<AppTraffic> list = dataSource.getAppUsageList(new Date(i));

            // Null lists are always skipped; empty lists are skipped until a day with traffic has
            // been seen, after which they are appended as zero rows.
            if (list != null) {
                if (list.size() == 0) {
                    if (!has) {
                        continue;
                    }
                }
            } else {
                continue;
            }

            boolean hasData = false;
            long flow = 0l;
            for (AppTraffic traffic : list) {
                flow += traffic.downTraffic + traffic.upTraffic;
            }
            if (flow > 0l) {
                hasData = true;
                has = true;
            }
            String[] splits = SpeedFormatter.formatParts(flow);
            view.appendDayDetail(new Date(i), splits, hasData, list);
        }
        return has;
    }

    /**
     * Reports the outcome of the last loadDetail; false before any call.
     */
    public boolean isHasData() {
        return hasData;
    }

    /**
     * Sends a day-detail event with the given tab and writes the same tab to the log.
     */
    private void logTab(int tab) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_day_detail";
        bean.tab = String.valueOf(tab);
        StatisticsReporter.report(bean);
        Logger.log("xiaoyu","FLOW_DAYS_DETAIL_SHOW : >>tab : " + tab);
    }
}
