/*
 * Static entry point holding process-wide state: the application context, the SdkConfig built at
 * init, and flags recording whether init and start have run. initWithFlags, or the older init that
 * passes Integer.MIN_VALUE as start flags, must run before start. A start without it records a
 * failure, though the scheduler call at its end still runs. Starting passes a permission check and
 * then NotificationService, and stop asks the same service to stop. getSdkConfig may be called at
 * any time and builds a placeholder config when init has not run.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk入口
 */
public class NotificationSdk {

    private static boolean started = false;
    private static boolean initialized = false;
    private static Context appContext = null;
    private static SdkConfig sdkConfig = null;

    /**
     * 该方法已废弃，使用{@link NotificationSdk#initWithFlags(Context, Product, long, String, String, String, String, int, boolean)}代替。
     */
    @Deprecated
    public static void init(Context mContext, Product mProduct, long mAppId, final String mSdkPkg, final String mSdkVersion, final String mPwd, final String mChannelId, boolean mDebug) {
        initWithFlags(mContext, mProduct, mAppId, mSdkPkg, mSdkVersion, mPwd, mChannelId, Integer.MIN_VALUE, mDebug);
    }

    /**
     * 接入sdk入口，调用sdk功能前必须首先调用此方法进行init。
     */
    @Deprecated
    public static void initWithFlags(Context mContext, Product mProduct, long mAppId, final String mSdkPkg, final String mSdkVersion, final String mPwd, final String mChannelId, int mStartFlags, boolean mDebug) {

        if (mContext != null) {
            // The application context is kept rather than the one given; a null context leaves the
            // previous value, possibly null, in place.
            appContext = mContext.getApplicationContext();
        }
        // Only the channel id is normalized; the password argument is passed on unchanged.
        String targetChannelId = normalizeKey(mChannelId);
        sdkConfig = SdkConfig.create(appContext, mProduct, mAppId, mSdkPkg, mSdkVersion, mPwd, targetChannelId, mStartFlags, mDebug);
        // Set before the checks below, so init counts as done even when the product id comes out
        // empty.
        initialized = true;
        NotificationLog.log(null, "Init success, " + sdkConfig.toString());

        // An empty product id is reported as an event with the product's cid and the current
        // process name, and init still completes.
        if (TextUtils.isEmpty(sdkConfig.getProductId())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("product", mProduct == null ? "null" : mProduct.getCid());
                jsonObject.put("currentProcess", AppUtils.getCurrProcessName(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NotificationStats.recordEvent(mContext, "initWithoutProduct", jsonObject.toString(), mContext == null ? "null" : mContext.getPackageName());
        }

        NotificationStats.recordInit(mContext);
    }

    /**
     * 启动Sdk。
     */
    public static void start(Context context) {
        NotificationStats.recordStart(context);

        if (initialized) {
            started = true;

            startSdk(context, false);
        } else {
            // Code 1 marks a start attempted before init.
            NotificationStats.recordStartFailure(context, 1);
            NotificationLog.log(null, "Notification SDK is not init.");
        }

        // Runs whether or not init happened.
        NotificationScheduler.getInstance(context).schedule(false);
    }

    private static void startSdk(Context context, final boolean checkKey) {
        if (context == null) {
            // start reaches this only after init, so a null context throws there, whereas stop
            // simply skips its work.
            throw new NullPointerException("Context can not be null.");
        }

        // StartPermissionChecker can veto the start; the method then returns without touching the
        // service.
        if (!StartPermissionChecker.isAllowed(context)) {
            NotificationLog.log(null, "Start notification sdk fail: not allow start.");
            return;
        }

        appContext = context.getApplicationContext();
        NotificationService notificationService = NotificationService.getInstance(context);
        if (notificationService.start(checkKey)) {
            NotificationLog.log(null, "Start notification sdk success.");
        } else {
            NotificationLog.log(null, "Start notification sdk fail.");
        }
    }

    /**
     * 手动停止Sdk服务。
     */
    public static void stop(Context context) {
        // Cleared even when context is null and nothing else happens.
        started = false;
        if (context != null) {
            NotificationService notificationService = NotificationService.getInstance(context);
            notificationService.stop();
            NotificationLog.log(null, "Manual stop notification sdk.");
        }
    }

    public static SdkConfig getSdkConfig() {
        // A later initWithFlags call replaces this placeholder, and appContext may still be null
        // at this point.
        if (sdkConfig == null) {
            // 未初始化时用空参数创建
            sdkConfig = SdkConfig.create(appContext, null, 0, null, null, null, null, Integer.MIN_VALUE, false);
        }
        return sdkConfig;
    }

    /**
     * 对Key进行预处理：去掉反斜杠并转为小写。
     */
    private static String normalizeKey(String pwd) {
        String result = pwd;
        if (!TextUtils.isEmpty(pwd)) {
            // For example, the text A\Bc comes back as abc; null or empty input is returned as
            // given.
            result = pwd.replace("\\", "");
            result = result.toLowerCase();
        }
        return result;
    }

}
