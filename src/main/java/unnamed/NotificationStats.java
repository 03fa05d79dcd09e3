package unnamed;

import android.content.Context;

/**
 * Statistics of the notification SDK, sent as 568 records through StatisticsReporter (so they
 * wait for the privacy policy like the app's own).
 */
public class NotificationStats {

    /**
     * Sends {@code event} with {@code detail} as its remark and {@code target} as its object.
     */
    public static void recordEvent(Context context, String event, String detail, String target) {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = event;
        bean.remark = detail == null ? "" : detail;
        bean.statisticsObject = target == null ? "" : target;
        StatisticsReporter.report(bean);
    }

    public static void recordInit(Context context) {
        recordEvent(context, "notify_sdk_init", "", packageOf(context));
    }

    public static void recordStart(Context context) {
        recordEvent(context, "notify_sdk_start", "", packageOf(context));
    }

    /**
     * {@code reason} 1: start was called before init.
     */
    public static void recordStartFailure(Context context, int reason) {
        recordEvent(context, "notify_sdk_start_fail", String.valueOf(reason), packageOf(context));
    }

    private static String packageOf(Context context) {
        return context == null ? "null" : context.getPackageName();
    }
}
