/*
 * Loads one date's per-app traffic from FlowDataModel, groups it with classifyApps and pushes the
 * group to the view. openAppDetail builds a TrafficRecord from the stored group, then starts a
 * TrafficQueryTask whose callback posts the record to a main-looper handler, which shows it if the
 * view is still reachable. dayInfo is shared state read by openAppDetail, so loadData or
 * refreshData must run before it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jb.networkspeed.TheApplication;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class DayPresenter implements DayContract.Presenter {

	private UiHandler h;
	private final FlowDataModel dataSource;
	private final Date date;
	private TrafficGroup dayInfo;
	private final DayContract.View2 view;

	public DayPresenter(DayContract.View2 view, Date date, FlowDataModel dataSource) {
		this.view = view;
		this.date = date;
		this.dataSource = dataSource;
	}

	@Override
	public void loadData() {
		List<AppTraffic> dayList = dataSource.getAppUsageList(date);
		dayInfo = dataSource.classifyApps(dayList);
		view.showDayList(dayInfo);
	}


	@Override
	public void refreshData() {
		view.showTitle(DateUtils.formatMonth(date));
		List<AppTraffic> dayList = dataSource.getAppUsageList(date);
		dayInfo = dataSource.classifyApps(dayList);

		// Only otherApps decides the state: with zero entries the data block is hidden, the empty
		// tip is shown and showDay is not called.
		if (dayInfo.otherApps.size() > 0) {
			view.setDataVisible(true);
			view.setEmptyVisible(false);
			view.showDay(dayInfo);
		} else {
			view.setDataVisible(false);
			view.setEmptyVisible(true);
		}
	}

	@Override
	public void openAppDetail(String packageName) {
		TrafficRecord record = new TrafficRecord();
		record.packageName = packageName;
		record.system = AppInstallTime.isSystemApp(packageName);
		// Entries with a null package name are skipped, and the loop never breaks, so the last
		// duplicate wins; firstTime gets that app's down plus up traffic, e.g. 300 + 200 = 500.
		for (AppTraffic item : dayInfo.otherApps) {
			if (item.packageName != null) {
				if (item.packageName.equals(packageName)) {
					record.firstTime = item.downTraffic + item.upTraffic;
					record.appName = item.appName;
				}
			}
		}

		TrafficQueryTask task = new TrafficQueryTask(new SizeCallback(record, h, view));
		task.query(TheApplication.getAppContext(), packageName);
	}

	/**
	 * Holds the view weakly so a pending query does not keep it alive; when the size arrives it is
	 * stored in lastTime and the record is sent to the main thread.
	 */
	private static class SizeCallback implements TrafficQueryTask.TrafficQueryCallback {

		private UiHandler handler;
		private WeakReference<DayContract.View2> viewRef;
		private TrafficRecord info;

		public SizeCallback(TrafficRecord info, UiHandler handler, DayContract.View2 view) {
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
				// A fresh handler is built per result from the still-reachable view, replacing the
				// handler given to the constructor.
				handler = new UiHandler(viewRef.get());
				handler.sendMessage(message);
			}
		}
	}

    /**
     * Bound to the main looper, so showAppDetail runs on the UI thread whichever thread the query
     * reports on; once the view is collected, messages are dropped.
     */
    private static class UiHandler extends Handler {

        private final WeakReference<DayContract.View2> viewRef;

        public UiHandler(DayContract.View2 view) {
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef != null && viewRef.get() != null) {
                TrafficRecord record = (TrafficRecord) msg.obj;
                viewRef.get().showAppDetail(record);
            }
        }
    }

}
