/*
 * Pairs the view calls a day presenter makes with the load, refresh and open-detail actions it
 * offers; DayPresenter implements the presenter side.
 */
package unnamed;

public interface DayContract {

	interface View2 {

		void showDayList(TrafficGroup groups);

		void showDay(TrafficGroup days);

		void setDataVisible(boolean show);

		void setEmptyVisible(boolean show);

		void showAppDetail(TrafficRecord record);

		void showTitle(String title);

	}

	interface Presenter {
		void loadData();

		void refreshData();

		void openAppDetail(String packageName);
	}


}
