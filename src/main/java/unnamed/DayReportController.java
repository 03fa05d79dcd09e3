package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.Date;
import java.util.List;

/**
 * Decides for ScreenEventHandler whether today's report is due (switch on, inside the remote time
 * window, a SIM to report on, not yet shown today) and gives its texts: today's mobile traffic, the
 * app that used most of it and what is left of the plan. The texts of one report come from one
 * read of today's traffic, kept until finishReport.
 */
public class DayReportController implements SpeedContracts.ReportController {
    private static final String KEY_SHOWN_DAY = "key_day_report_shown_day";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FlowDataModel model;
    private List<AppTraffic> todayApps;

    @Override
    public void runOnUiThread(Runnable task) {
        handler.post(task);
    }

    @Override
    public boolean isEnabled() {
        return PreferenceManager.getInstance(TheApplication.getAppContext()).getBoolean("key_day_report_enable", false);
    }

    @Override
    public boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) TheApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    @Override
    public boolean isReportDue() {
        return RemoteConfigManager.getInstance().getReportConfig().isInTimeWindow();
    }

    @Override
    public boolean isReportAllowed() {
        TelephonyManager tm = (TelephonyManager) TheApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public boolean isReportShown() {
        return PreferenceManager.getInstance(TheApplication.getAppContext()).getLong(KEY_SHOWN_DAY, -1L)
                == DateUtils.toDateValue(new Date());
    }

    @Override
    public void markReportShown() {
        PreferenceManager.getInstance(TheApplication.getAppContext()).putLong(KEY_SHOWN_DAY, DateUtils.toDateValue(new Date()));
    }

    /**
     * Today's mobile traffic (received plus sent) of all apps.
     */
    @Override
    public String getDayFlowText() {
        long sum = 0;
        for (AppTraffic app : today()) {
            sum += app.mobileBytes;
        }
        return SpeedFormatter.formatBytes(sum);
    }

    /**
     * The name of the app with the most mobile traffic today, or an empty text when none used any.
     */
    @Override
    public String getTopAppText() {
        AppTraffic top = null;
        for (AppTraffic app : today()) {
            if (app.mobileBytes > 0 && (top == null || app.mobileBytes > top.mobileBytes)) {
                top = app;
            }
        }
        if (top == null) {
            return "";
        }
        return top.appName != null ? top.appName : top.label;
    }

    @Override
    public String getRemainedFlowText() {
        long remaining = model().getRemainingTraffic(new Date());
        return SpeedFormatter.formatBytes(remaining < 0 ? 0 : remaining);
    }

    /**
     * True when a plan has been set up, so there is something left to show.
     */
    @Override
    public boolean hasRemainedFlow() {
        return model().isFlowSetUp() && model().getMonthTotalTraffic() > 0;
    }

    @Override
    public void finishReport() {
        todayApps = null;
        Logger.d("DayReportController", "day report posted");
    }

    private FlowDataModel model() {
        if (model == null) {
            model = new FlowDataModel();
        }
        return model;
    }

    private List<AppTraffic> today() {
        if (todayApps == null) {
            todayApps = model().getAppUsageList(new Date());
        }
        return todayApps;
    }
}
