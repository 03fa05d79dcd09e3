/*
 * View side of a traffic statistics screen: a tab index, traffic strings, an app count, average
 * and progress floats, and chart labels.
 */
package unnamed;

public interface StatsContract {

    interface View2 {

        void showTabIndex(int index);

        void showTotalTraffic(String traffic);

        void showCount(int count);

        void showAverage(float number);

        void showMaxTraffic(String traffic);

        void showMonthTraffic(String traffic);

        void showChartLabels(String[] labels);

        void showProgress(float progress);

        void showTodayTraffic(String traffic);
    }
}
