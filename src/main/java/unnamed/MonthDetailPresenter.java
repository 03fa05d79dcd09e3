/*
 * Loads per-app traffic through getAppUsageListByDay(1, date) and feeds it to a month-detail view,
 * logging a show event with the view's entrance and whether data exists. refreshData shows either
 * the list or the empty state, while loadData fetches again and hands the new list to appendList.
 * openAppDetail reads the stored list, so a load must come first; it then runs a TrafficQueryTask
 * whose callback posts the record to a main-looper handler that calls showDetail. detachView
 * clears the view so that later calls skip their view work.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jb.networkspeed.TheApplication;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class MonthDetailPresenter {

    private List<AppTraffic> list;
    private MonthDetailContract.View2 view;
    private final FlowDataModel dataSource;
    private UiHandler handler;
    private final Date date;
    private boolean hasData = false;

    public MonthDetailPresenter(MonthDetailContract.View2 view, FlowDataModel dataSource, Date date) {
        this.view = view;
        this.dataSource = dataSource;
        this.date = date;
    }

    public void loadData() {
        // The whole new list goes to appendList, which in the fragment replaces the displayed
        // items in place.
        list = dataSource.getAppUsageListByDay(1,date);
        if (view != null) {
            view.appendList(list);
        }
    }

    public void refreshData() {
        list = dataSource.getAppUsageListByDay(1, date);
        // Without a view, the entrance is taken as 0.
        int tab = view != null ? view.getEntrance() : 0;
        if (view != null) {
            // The size is read without a null check, so the data source must return a list here.
            if (list.size() > 0) {
                hasData = true;
                // Events are logged only for entrance 1 or 2, with tab 1 when data exists and tab
                // 2 when empty; e.g. entrance 2 with five apps logs entrance 2, tab 1.
                if (tab == 1) {
                    logShown(tab, 1);
                } else if (tab == 2) {
                    logShown(tab, 1);
                }
                view.setEmptyVisible(false);
                view.setDataVisible(true);
                view.showList(list);
            } else {
                hasData = false;
                if (tab == 1) {
                    logShown(tab, 2);
                } else if (tab == 2) {
                    logShown(tab, 2);
                }
                view.setEmptyVisible(true);
                view.setDataVisible(false);
            }

        }
    }

    public void openAppDetail(String packageName) {
        TrafficRecord record = new TrafficRecord();
        record.packageName = packageName;
        record.system = AppInstallTime.isSystemApp(packageName);
        // Every matching entry overwrites the record, so the last duplicate wins. downTraffic gets
        // down plus up, and upTraffic adds both extra fields to that; e.g. 300, 200, 50 and 10
        // give 500 and 560.
        for (AppTraffic item : list) {
            if (packageName != null) {
                if (item.packageName.equals(packageName)) {
                    record.downTraffic = item.downTraffic + item.upTraffic;
                    record.upTraffic = record.downTraffic + item.extraDown + item.extraUp;
                }
            }
        }
        TrafficQueryTask task = new TrafficQueryTask(new SizeCallback(record, handler, view));
        // The query runs only while a view is attached; after detachView nothing is requested.
        if (view != null) {
            task.query(TheApplication.getAppContext(), packageName);
        }
    }


    /**
     * Keeps the view weakly so a pending query does not hold it; on a result it stores the size in
     * lastTime and posts the record through a new main-looper handler.
     */
    private static class SizeCallback implements TrafficQueryTask.TrafficQueryCallback {

        private UiHandler handler;
        private WeakReference<MonthDetailContract.View2> viewRef;
        private TrafficRecord info;

        public SizeCallback(TrafficRecord info, UiHandler handler, MonthDetailContract.View2 view) {
            this.info = info;
            this.handler = handler;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSizeComputed(long size) {
            if (viewRef.get() != null) {
                info.lastTime = size;
                Message message = Message.obtain();
                message.obj = info;
                handler = new UiHandler(viewRef.get());
                handler.sendMessage(message);
            }

        }
    }


    /**
     * Delivers showDetail on the UI thread and drops the message once the view has been collected.
     */
    private static class UiHandler extends Handler {

        private WeakReference<MonthDetailContract.View2> viewRef;

        public UiHandler(MonthDetailContract.View2 view) {
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef != null && viewRef.get() != null) {
                TrafficRecord record = (TrafficRecord) msg.obj;
                viewRef.get().showDetail(record);
            }
        }
    }


    /**
     * Reflects the last refreshData; loadData leaves it unchanged, and it is false before any
     * refresh.
     */
    public boolean isHasData() {
        return hasData;
    }

    /**
     * Sends a month-detail event carrying the entrance and tab, and logs both.
     */
    private void logShown(int entrance, int tab) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_mon_detail";
        bean.entrance = String.valueOf(entrance);
        bean.tab = String.valueOf(tab);
        StatisticsReporter.report(bean);
        Logger.log("xiaoyu","FLOW_MONTHLY_DETAIL_SHOW : entrance>>" + entrance + ">>tab : " + tab);
    }

    /**
     * Pending callbacks keep their own weak reference to the view captured in openAppDetail, so
     * clearing this field does not stop them.
     */
    public void detachView() {
        this.view = null;
    }
}
