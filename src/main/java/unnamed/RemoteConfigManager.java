/*
 * Lazily created singleton holding six feature configurations, parsed from one JSON object whose
 * keys name the sections. Construction parses the JSON cached in preferences, checks the cache age
 * and then fills any section still null with an object built from null input. Each getter first
 * checks the time of the last successful fetch and, after 24 hours, starts an asynchronous
 * request. On success, that request re-parses, stores the JSON and fetch time in preferences and
 * posts ConfigUpdatedEvent. Parsing assigns new objects rather than updating old ones, so objects
 * returned earlier keep their old values.
 */
package unnamed;

import com.tortetix.http.ServicesCallback;
import com.tortetix.services.conf.ConfigurationApi;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程设置管理的接口
 * <p/>
 */
public class RemoteConfigManager {
    private static final String TAG = "RemoteConfigManager";

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static RemoteConfigManager instance;

    // 几种配置
    private DailyReportConfig reportConfig;

    private FakeFullScreenConfig fakeScreenConfig;

    private FirewallLockConfig firewallConfig;

    private PermissionCheckConfig permissionConfig;
    private WifiAutoScanConfig wifiConfig;

    private NotificationConfig notificationPageConfig;

    /**
     * True while a fetch is in flight; cleared on success, on error and when the call itself
     * throws.
     */
    private boolean requesting = false;

    /**
     * Cache first, then defaults, so sections missing from the cache still get an object;
     * loadLocalCache may already start a fetch.
     */
    private RemoteConfigManager() {
        loadLocalCache();
        fillDefaultConfigs();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public static RemoteConfigManager getInstance() {
        synchronized (RemoteConfigManager.class) {
            if (instance == null) {
                instance = new RemoteConfigManager();
            }
            return instance;
        }
    }

    public DailyReportConfig getReportConfig() {
        Logger.d(TAG, "获取日报配置");
        // The result is ignored; the call only starts a fetch when the cache is stale, and the
        // object returned is the current one, since any fetch completes later.
        isCacheExpired();
        return reportConfig;
    }

    public FakeFullScreenConfig getFakeScreenConfig() {
        Logger.d(TAG, "获取伪全屏配置");
        isCacheExpired();
        return fakeScreenConfig;
    }

    public FirewallLockConfig getFirewallConfig() {
        Logger.d(TAG, "获取防火墙锁屏配置");
        isCacheExpired();
        return firewallConfig;
    }

    public PermissionCheckConfig getPermissionConfig() {
        Logger.d(TAG, "获取权限检测配置");
        isCacheExpired();
        return permissionConfig;
    }

    public WifiAutoScanConfig getWifiConfig() {
        Logger.d(TAG, "获取wifi自动扫描配置");
        isCacheExpired();
        return wifiConfig;
    }

    public NotificationConfig getNotificationPageConfig() {
        Logger.d(TAG, "获取通知页配置");
        isCacheExpired();
        return notificationPageConfig;
    }

    private void loadLocalCache() {
        // The empty default makes new JSONObject throw on first launch, which leads to a fresh
        // request.
        String cacheJsonStr = PreferenceManager.getInstance(TheApplication.getInstance()).getString("key_remote_setting_str", "");

        try {
            JSONObject cacheJsonObj = new JSONObject(cacheJsonStr);
            Logger.d(TAG, "初始化：使用本地的缓存");
            parseConfig(cacheJsonObj);
        } catch (JSONException e) {
            // 说明本地缓存字符串解析不正确，重新网络请求
            requestRemoteConfig();
            e.printStackTrace();
        }

        // Runs even after a failed cache parse; with no fetch time stored it asks for another
        // request, which the requesting flag turns away while the first is still running.
        isCacheExpired();
    }

    private void requestRemoteConfig() {
        // Allows one request at a time. The flag is set before the call and cleared when it ends.
        if (!requesting) {
            Logger.d(TAG, "开始请求配置");
            Locale locale = Locale.getDefault();

            requesting = true;
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("channel", AdConfig.getInstance().getChannel());
            requestMap.put("country", locale.getCountry().toUpperCase());
            requestMap.put("lang", locale.getLanguage().toLowerCase());
            requestMap.put("version_number", 34);
            Logger.d(TAG, "配置参数: " + requestMap.toString());

            try {
                // The section names here must match the keys parseConfig reads.
                ConfigurationApi.getConfiguation(TheApplication.getInstance(), "report,fakescreen,firewall,permission,wifi,notification_page", requestMap, new ServicesCallback<Map<String, String>>() {

                    @Override
                    public void onSuccess(final Map<String, String> result) {
                        Logger.d(TAG, "请求配置成功");
                        // Each map value becomes a string member, which is what parseConfig's
                        // getString calls read before handing the text to each section's
                        // constructor.
                        JSONObject resultJsonObj = new JSONObject(result);

                        parseConfig(resultJsonObj);

                        // 把json写到本地
                        PreferenceManager.getInstance(TheApplication.getInstance()).putString("key_remote_setting_str", resultJsonObj.toString());
                        // The fetch time is only written here, so after an error every getter
                        // retries until a fetch succeeds; writing it before the event also keeps
                        // listeners that call a getter from starting another fetch.
                        PreferenceManager.getInstance(TheApplication.getInstance()).putLong("key_remote_request_time", System.currentTimeMillis());

                        requesting = false;
                        EventBus.getDefault().post(new ConfigUpdatedEvent());
                    }

                    @Override
                    public void onError(final Exception e) {
                        Logger.e(TAG, "请求配置失败" + e.getMessage());
                        requesting = false;
                    }
                }, 3);
            } catch (Exception e) {
                requesting = false;
                e.printStackTrace();
            }
        } else {
            Logger.d(TAG, "正在请求，返回");
        }
    }

    private void parseConfig(JSONObject jsonObject) {
        synchronized (RemoteConfigManager.class) {
            Logger.d(TAG, "解析配置");
            // A null object changes nothing, but defaults are still filled afterwards.
            if (jsonObject != null) {
                Logger.d(TAG, jsonObject.toString());
                try {
                    // Each section has its own try block, so a missing or bad key leaves that
                    // field as it was, from the cache or an earlier fetch, while the other
                    // sections still update.
                    String reportStr = jsonObject.getString("report");
                    reportConfig = new DailyReportConfig(reportStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String fakeScreenStr = jsonObject.getString("fakescreen");
                    fakeScreenConfig = new FakeFullScreenConfig(fakeScreenStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String firewallStr = jsonObject.getString("firewall");
                    firewallConfig = new FirewallLockConfig(firewallStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String permissionStr = jsonObject.getString("permission");
                    permissionConfig = new PermissionCheckConfig(permissionStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String wifiStr = jsonObject.getString("wifi");
                    wifiConfig = new WifiAutoScanConfig(wifiStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String notificationStr = jsonObject.getString("notification_page");
                    notificationPageConfig = new NotificationConfig(notificationStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Called outside the synchronized block; it takes the same lock itself.
        fillDefaultConfigs();
    }

    private void fillDefaultConfigs() {
        Logger.d(TAG, "检测远程配置是否正确,没有的使用默认配置");
        synchronized (RemoteConfigManager.class) {
            // Only null fields are replaced, so parsed sections are never overwritten by defaults.
            if (reportConfig == null) {
                reportConfig = new DailyReportConfig(null);
            }

            if (fakeScreenConfig == null) {
                fakeScreenConfig = new FakeFullScreenConfig(null);
            }

            if (firewallConfig == null) {
                firewallConfig = new FirewallLockConfig(null);
            }

            if (permissionConfig == null) {
                permissionConfig = new PermissionCheckConfig(null);
            }

            if (wifiConfig == null) {
                wifiConfig = new WifiAutoScanConfig(null);
            }

            if (notificationPageConfig == null) {
                notificationPageConfig = new NotificationConfig(null);
            }
        }
    }

    /**
     * True when more than 86,400,000 ms (24 hours) have passed since the last successful fetch;
     * with none recorded the stored time is 0, so it stays true until a fetch succeeds.
     */
    private boolean isCacheExpired() {
        Logger.d(TAG, "检查缓存是否过期");
        boolean result = false;
        long currentTime = System.currentTimeMillis();

        long requestTime = PreferenceManager.getInstance(TheApplication.getInstance()).getLong("key_remote_request_time", 0l);

        if (currentTime - requestTime > 24 * 60 * 60 * 1000) {
            Logger.d(TAG, "缓存过期，从新请求配置");
            requestRemoteConfig();
            result = true;
        }

        return result;
    }
}
