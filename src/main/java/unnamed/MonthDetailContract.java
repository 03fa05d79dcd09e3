/*
 * View side of the monthly per-app detail: list display, in-place list replacement, visibility
 * toggles, app detail and an entrance code.
 */
package unnamed;

import java.util.List;

public interface MonthDetailContract {

	interface View2 {

		void showList(List<AppTraffic> list);

		void setDataVisible(boolean show);

		void setEmptyVisible(boolean show);

		void showDetail(TrafficRecord record);

		void appendList(List list);

		int getEntrance();
	}
}
