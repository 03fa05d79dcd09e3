/*
 * Declares the view calls for a day-detail screen: show or append one day's traffic parts and app
 * list, and toggle the show-more controls.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public interface DetailContract {

    interface View2 {

        void showDayDetail(Date date, String[] splits, boolean hasData, List<AppTraffic> list);

        void appendDayDetail(Date date, String[] splits, boolean hasData, List<AppTraffic> list);

        void setShowMoreVisible(boolean show);

        void setMoreDaysVisible(boolean show);
    }
}
