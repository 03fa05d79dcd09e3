/*
 * Uploads debug reports through the statistics SDK. Each report is an event code plus extra
 * key/value pairs merged into a snapshot of device and network properties. report passes through
 * enqueue and dispatch: empty codes are dropped, reports made before the privacy policy is
 * accepted wait in pendingReports, and the rest upload only while the clock is before a fixed
 * cutoff. An event bus subscriber registered in the constructor resends the queued reports when an
 * AppEvent arrives on the main thread.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.privacy.PrivacyPolicy;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DebugInfoReporter {
    public static final DebugInfoReporter INSTANCE = new DebugInfoReporter();

    /**
     * Reports held back until the policy is accepted. dispatch adds to it and the event subscriber
     * empties it, with no locking.
     */
    private final List<ReportTask> pendingReports = new ArrayList<>();
    /**
     * Built on the first upload and reused afterwards, so it keeps the network info from that
     * moment.
     */
    private Properties debugProperties;

    private DebugInfoReporter() {
        // Resend the reports that were held back while the privacy policy was not accepted
        TheApplication.getEventBus().register(new EventCallback<AppEvent>() {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onEventMainThread(AppEvent event) {
                // Works on a copy and clears the list first, because a task resent while the
                // policy is still not accepted is added back to pendingReports. Looping over the
                // live list would modify it during the loop.
                List<ReportTask> tasks = new ArrayList<>(pendingReports);
                pendingReports.clear();
                for (ReportTask task : tasks) {
                    task.send();
                }
            }
        });
    }

    public static void report(String eventCode, Map<String, String> filterRules) {
        INSTANCE.enqueue(eventCode, filterRules);
    }

    private void enqueue(String eventCode, Map<String, String> filterRules) {
        if (!TextUtils.isEmpty(eventCode)) {
            dispatch(eventCode, filterRules);
        }
    }

    private void dispatch(String eventCode, Map<String, String> filterRules) {
        // The policy check comes before the cutoff check, so a queued report is kept even past the
        // cutoff and only dropped when it is resent.
        if (!PrivacyPolicy.isAccepted()) {
            pendingReports.add(new ReportTask(eventCode, filterRules));
        } else if (isBeforeCutoff("2017-01-10 23:59:59")) {
            try {
                uploadReport(TheApplication.getAppContext(), eventCode, buildDebugInfo(filterRules));
            } catch (Exception ignored) {
                Logger.error("DebugInfoReporter", "feedback report exception");
            }
        }
    }

    /**
     * Parses the cutoff in GMT+8 and compares it with the current time. A string that fails to
     * parse yields false, which drops every report.
     */
    private boolean isBeforeCutoff(String cutoffTime) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            if (new Date().before(formatter.parse(cutoffTime))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the cached properties into a new Properties so the cache stays unchanged, overlays
     * filterRules (the caller's value wins on a shared key), and renders the result with toString.
     */
    private String buildDebugInfo(Map<String, String> filterRules) {
        Context context = TheApplication.getAppContext();
        if (debugProperties == null) {
            debugProperties = DebugPropertiesBuilder.build(context, NetUtil.getNetworkInfo(context));
        }
        Properties props = new Properties();
        props.putAll(debugProperties);
        if (filterRules != null) {
            props.putAll(filterRules);
        }
        return props.toString();
    }

    private void uploadReport(Context context, String eventCode, String debugInfo) {
        if (context != null) {
            StatisticData statData = new StatisticData(context);
            // The title is set only when a newline appears after the first character. Example:
            // "crash\ntrace" gives the title "crash"; a code with no newline, or one starting with
            // a newline, leaves the title unset.
            if (eventCode.indexOf("\n") > 0) {
                statData.title = eventCode.substring(0, eventCode.indexOf("\n"));
            }
            statData.content = debugInfo;
            StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
            statisticsManager.upLoadStaticData(statData.toUploadData());
        }
    }

    /**
     * A queued report. send goes back through report, so the empty, policy and cutoff checks all
     * run again at resend time.
     */
    private static class ReportTask {
        final String eventCode;
        final Map<String, String> filterRules;

        ReportTask(String eventCode, Map<String, String> filterRules) {
            this.eventCode = eventCode;
            this.filterRules = filterRules;
        }

        void send() {
            DebugInfoReporter.report(eventCode, filterRules);
        }
    }
}
