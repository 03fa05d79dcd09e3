/*
 * Application class that sets up each of the app's processes differently. attachBaseContext
 * installs multidex and passes a config, built from daemon service and receiver class names, to
 * the daemon library. onCreate stops early in a guard process; otherwise it starts logging, calls
 * UserManager by reflection, and picks one init routine by exact process name. The class also owns
 * a static event bus, a Volley queue, and main and worker handlers that other code posts work to.
 * In the main process, later setup is chained through bus events: accepting the privacy policy,
 * then receiving a customer id, gates the charge-locker setup.
 */
package com.jb.networkspeed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.jb.networkspeed.abtest.ABTest;
import com.jb.networkspeed.function.daemon.AssistantReceiver;
import com.jb.networkspeed.function.daemon.AssistantService;
import com.jb.networkspeed.function.daemon.DaemonReceiver;
import com.jb.networkspeed.function.daemon.DaemonService;
import com.jb.networkspeed.function.firewall.service.LocalVPNService;
import com.jb.networkspeed.function.netspeedprotect.service.NetProtectService;
import com.jb.networkspeed.function.wifiautoscan.service.WifiAutoScanService;
import com.jb.networkspeed.manager.AppManager;
import com.jb.networkspeed.manager.PreferenceManager;
import com.jb.networkspeed.service.RealTimeNetworkSpeedService;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.dyload.DyManager;
import com.evrotia.commerce.dyload.pl.chargelocker.CLProductType;
import com.evrotia.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AppConfig;
import unnamed.AppEvent;
import unnamed.AppInstallTime;
import unnamed.CidUpdatedEvent;
import unnamed.CleanupManager;
import unnamed.ConfigRefresher;
import unnamed.ConfigUpdatedEvent;
import unnamed.DayReportManager;
import unnamed.DensityUtil;
import unnamed.EightHourAlarmScheduler;
import unnamed.EventCallback;
import unnamed.FlowManager;
import unnamed.LogWriter;
import unnamed.Logger;
import unnamed.MainInitializer;
import unnamed.NetUtil;
import unnamed.NotificationSdk;
import unnamed.OptimizeManager;
import unnamed.OptimizeScanner;
import unnamed.ProcessGuard;
import unnamed.Product;
import unnamed.RemoteConfigManager;
import unnamed.SettingsManager;
import unnamed.SpeedStatsController;
import unnamed.StartupManager;

public class TheApplication extends Application {
    private final String tag = "TheApplication";
    /**
     * Assigned in the constructor, so getInstance works before onCreate. getAppContext still needs
     * the base context, which attachBaseContext supplies.
     */
    private static TheApplication instance;
    /**
     * Static, so each Android process gets its own bus. Events do not cross processes.
     */
    private static final EventBus eventBus = ReflectiveSubscriberIndex.installDefaultEventBus();
    public static int launchState = -1;
    /**
     * Only initMainProcess creates the queue, so getRequestQueue returns null in every other
     * process.
     */
    private static RequestQueue requestQueue;
    private EightHourAlarmScheduler config;

    private StartupManager manager;
    /**
     * Started in the static initializer, so both handlers exist before any instance is built. The
     * thread is never quit and lives as long as the process.
     */
    private static final HandlerThread workerThread = new HandlerThread("Short-Task-Worker-Thread");
    private static final Handler mainHandler;
    private static final Handler workerHandler;

    static {
        workerThread.start();
        mainHandler = new Handler(Looper.getMainLooper());
        workerHandler = new Handler(workerThread.getLooper());
    }

    public TheApplication() {
        instance = this;
    }

    public static TheApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Returns before logging or any other setup, so a guard process runs only the base
        // onCreate.
        if (ProcessGuard.isGuardProcess((Context) this)) {
            return;
        }
        ProcessGuard.install(this);

        long start = System.currentTimeMillis();
        initLogging();
        // Calls UserManager's static get(Context) with the application context. An Exception is
        // printed and any other Throwable is silently dropped, so startup continues either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Method getUserMethod = null;
            try {
                getUserMethod = UserManager.class.getMethod("get", Context.class);
                getUserMethod.setAccessible(true);
                getUserMethod.invoke(null, this);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // 反射调用出现的错误直接忽略
            }
        }

        // Names must match exactly. A process that matches none of these, such as the assistant
        // process named in the daemon config, gets only the shared setup above.
        if (isMainProcess()) {// Main process
            initMainProcess();
        } else if (isPushProcess()) {
            initPushProcess();
        } else if (isFunctionProcess()) {
            initFunctionProcess();
        } else if (isPreloadProcess()) {
            Logger.debug("devuser", "application中OnIntelligentPreloadServiceProcess初始化广告sdk");
            initStatisticsSdk();
            initAdSdkAsync();
        } else if (isChargeLockerProcess()) { // Charge locker process
            initChargeLockerProcess();
        }

        long end = System.currentTimeMillis();
        // Logs the elapsed milliseconds of onCreate at error level so the figure appears even when
        // lower log levels are filtered out.
        Logger.error("onCreat执行时间", "时间 : " + (end - start));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installed before the daemon config is built so classes kept in secondary dex files can
        // load.
        MultiDex.install(this);

        com.evrotia.commerce.daemon.a.a().a(buildDaemonConfig());
        com.evrotia.commerce.daemon.a.a().a(base);
    }

    @Override
    public void onTerminate() {
        CleanupManager.getInstance().release();
        if (isMainProcess()) {
            SpeedStatsController.setEnabled(false);
            OptimizeManager.getInstance().stop();
            SettingsManager.getInstance().stop();
        }
        super.onTerminate();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static void postEvent(Object object) {
        eventBus.post(object);
    }

    private boolean isMainProcess() {
        // Each process check looks up the process name again. Nothing is cached.
        String currProcess = AppInstallTime.getProcessName(this);
        String appPkgName = "com.jb.networkspeed";
        return appPkgName.equals(currProcess);
    }

    private boolean isPushProcess() {
        String currProcess = AppInstallTime.getProcessName(this);
        String appPkgName = "com.jb.networkspeed:pushservice";
        return appPkgName.equals(currProcess);
    }

    private boolean isFunctionProcess() {
        String currProcess = AppInstallTime.getProcessName(this);
        String appPkgName = "com.jb.networkspeed:function";
        return appPkgName.equals(currProcess);
    }

    private boolean isChargeLockerProcess() {
        String currProcess = AppInstallTime.getProcessName(this);
        String appPkgName = "com.jb.networkspeed:com.evrotia.commerce.chargelocker";
        return appPkgName.equals(currProcess);
    }

    private boolean isPreloadProcess() {
        String CurrProcess = AppInstallTime.getProcessName(this);
        String appPkgName = "com.jb.networkspeed:com.evrotia.commerce.service.IntelligentPreloadService";
        return appPkgName.equals(CurrProcess);
    }

    /**
     * Order matters here. initLaunchRecords and initAbTest run before recordLaunch, which
     * overwrites key_last_launch_version_code with 34 at the end. So initAbTest and reportInstall
     * still see the previous launch's version code during this launch.
     */
    private void initMainProcess() {
        initManagers();
        initLaunchRecords();
        requestQueue = Volley.newRequestQueue(getAppContext());
        initAbTest();
        initStatisticsSdk();
        MainInitializer.init(this);
        com.jb.networkspeed.statistics.ga.GaInstallTracker.initTracker();
        io.wecloud.message.b.a(getApplicationContext());

        FlowManager.getInstance().startMonitorService();
        AppManager.init(this);
        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        // The real-time speed service starts only when its switch is on. Mode 1 and the protect
        // setting travel in the bundle.
        if (preferenceManager.getBoolean("key_open_real_time_speed", false)){
            boolean isOpenProtect = preferenceManager.getBoolean("key_protect_net_enable", false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("speedProtect", isOpenProtect);
            Intent realTimeIntent = RealTimeNetworkSpeedService.createIntent(this, 1, bundle);
            startService(realTimeIntent);
        }

        // 启动网络加速功能服务
        if (preferenceManager.getBoolean("key_protect_net_enable", false)) {
            startService(new Intent(this, NetProtectService.class));
        }

        // 启动防火墙功能服务
        if (preferenceManager.getBoolean("key_firewall_on", false)) {
            startService(new Intent(this, LocalVPNService.class));
        }

        SettingsManager.getInstance().start(this);

        OptimizeManager.getInstance().start();
        OptimizeScanner.init(this);
        AdConfig.init(getAppContext());
        RemoteConfigManager.getInstance();
        AdManager.init(this);
        initPrivacyFlow();
        reportInstall(this);

        com.jb.networkspeed.function.fakefullscreen.ScreenPresentRegistrar.ensureRegistered();
        com.jb.networkspeed.function.fullscreenlocker.locker.LockerManager.init();

        // Runs after RemoteConfigManager.getInstance above, so the Wi-Fi config it reads comes
        // from that manager.
        initAutoScanWifi();

        recordLaunch();
    }

    private void initAutoScanWifi() {
        boolean bEnableAutoScanWifi = RemoteConfigManager.getInstance().getWifiConfig().isEnabled();
        PreferenceManager.getInstance(this).putBoolean("key_auto_scan_wifi_enable", bEnableAutoScanWifi);
        if (bEnableAutoScanWifi) {
            startService(new Intent(this, WifiAutoScanService.class));
        }
        ConfigRefresher.getInstance().refresh();
        DayReportManager.getInstance().refresh();
        // Never unregistered, so every ConfigUpdatedEvent for the life of the process repeats the
        // setting write, the possible service start and both refreshes.
        EventCallback<ConfigUpdatedEvent> subscriber = new EventCallback<ConfigUpdatedEvent>() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            @Override
            public void onEventMainThread(ConfigUpdatedEvent event) {

                boolean bEnableAutoScanWifi = RemoteConfigManager.getInstance().getWifiConfig().isEnabled();
                PreferenceManager.getInstance(getAppContext()).putBoolean("key_auto_scan_wifi_enable", bEnableAutoScanWifi);
                if (bEnableAutoScanWifi) {
                    startService(new Intent(getAppContext(), WifiAutoScanService.class));
                }
                ConfigRefresher.getInstance().refresh();
                DayReportManager.getInstance().refresh();
            }
        };
        getEventBus().register(subscriber);
    }

    private void initPushProcess() {

    }

    private void initFunctionProcess() {
        AppManager.init(this);
    }

    private void initChargeLockerProcess() {
        initStatisticsSdk();
    }


    private void initManagers() {
        config = new EightHourAlarmScheduler(this);
        manager = new StartupManager(this);
    }

    private void initLaunchRecords() {
        // Each record is written only when its key is absent. The first-launch version code and
        // the three system-settings traffic values are set once, on the first run that lacks the
        // key.
        PreferenceManager pm = PreferenceManager.getInstance(this);
        if (!pm.contains("key_first_launch_version_code")) {
            pm.putInt("key_first_launch_version_code", 34);
            Settings.System.putInt(getContentResolver(), "record_start_day", 1);
            Settings.System.putLong(getContentResolver(), "unrecord_used_traffic", 0);
            Settings.System.putLong(getContentResolver(), "month_total_traffic", 0);
        }
        if (!pm.contains("key_first_launch_time")) {
            pm.putLong("key_first_launch_time", System.currentTimeMillis());
        }

        // key_first_install defaults to true, so the first run stores the install time.
        // initChargeLocker later reads it as buyTime, and NotificationSdk reads it as well.
        if(pm.getBoolean("key_first_install", true)) {
            pm.putLong("key_first_install_time", System.currentTimeMillis());
            pm.putBoolean("key_first_install", false);
        }
    }

    private void recordLaunch() {
        PreferenceManager pm = PreferenceManager.getInstance(this);
        pm.putInt("key_last_launch_version_code", 34);
        pm.putLong("key_last_launch_time", System.currentTimeMillis());
    }

    private void initAbTest() {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(this);
        String abTestUser = preferenceManager.getString("key_ab_test_user", "");
        int lastLaunchVersionCode = preferenceManager.getInt("key_last_launch_version_code", 0);
        // mustUpdate is true only after an upgrade. A fresh install (0) gives false, a previous
        // version code of 30 gives true, and an unchanged 34 gives false.
        boolean mustUpdate = (lastLaunchVersionCode != 0 && lastLaunchVersionCode != 34);
        ABTest.initSingleton(this);
        ABTest.getInstance().init(abTestUser, mustUpdate);
    }

    /**
     * Used only in the preload process. The ad SDK is set up on a separate thread named "init", so
     * onCreate does not wait for it.
     */
    private void initAdSdkAsync() {
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = getApplicationContext();
                String appName = DensityUtil.getAppName(context);
                String channel = NetUtil.getChannel(context);
                String mobclickUid = "57";
                String buyUid = StatisticsManager.getGOID(context);

                AdSdkApi.initSDK(context, "com.jb.networkspeed:com.evrotia.commerce.service.IntelligentPreloadService", buyUid, mobclickUid, appName, channel, "49", "1");
            }
        }, "init");
        initThread.start();
    }

    private com.evrotia.commerce.daemon.b buildDaemonConfig() {
        // Two specs, each made of a process name and the canonical names of its service and
        // receiver: one for the main process and one for the assistant process.
        com.evrotia.commerce.daemon.b.a mainProcess = new com.evrotia.commerce.daemon.b.a(
                "com.jb.networkspeed",
                DaemonService.class.getCanonicalName(),
                DaemonReceiver.class.getCanonicalName()
        );
        com.evrotia.commerce.daemon.b.a assistantProcess = new com.evrotia.commerce.daemon.b.a(
                "com.jb.networkspeed:assistant",
                AssistantService.class.getCanonicalName(),
                AssistantReceiver.class.getCanonicalName()
        );

        com.evrotia.commerce.daemon.b daemonConfig = new com.evrotia.commerce.daemon.b(mainProcess, assistantProcess);
        // The values 15L and 5 are passed through unchanged to the daemon config.
        daemonConfig.a(com.evrotia.commerce.daemon.b.c.a(15L, 5));
        return daemonConfig;
    }

    private void initLogging() {
        Context context = getApplicationContext();
        // Points the log writer at StoragePaths.logDir on external storage.
        LogWriter.getInstance().init(context, StoragePaths.logDir);
    }

    private void initStatisticsSdk() {
        Context context = getApplicationContext();
        String productId = NetUtil.getChannel(context);
        String chargeLockerOwnerProductId = AppConfig.getProductId(context);
        // Basic info is set before getInstance, so the statistics instance is built with these
        // ids.
        StatisticsManager.initBasicInfo("com.jb.networkspeed", productId, chargeLockerOwnerProductId, "com.jb.networkspeed.staticsdkprovider");
        StatisticsManager.getInstance(context);
    }

    /**
     * If the policy is already accepted, setup continues now. Otherwise it waits for the next
     * AppEvent of any kind; the subscriber unregisters itself before continuing, so it runs only
     * once.
     */
    private void initPrivacyFlow() {
        boolean allow = com.jb.networkspeed.function.privacy.PrivacyPolicy.isAccepted();
        if (allow) {
            initProductFlow();
        } else {
            EventCallback<AppEvent> eventSubscriber = new EventCallback<AppEvent>() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                @Override
                public void onEventMainThread(AppEvent event) {
                    TheApplication.eventBus.unregister(this);
                    initProductFlow();
                }
            };
            eventBus.register(eventSubscriber);
        }
    }

    /**
     * Same one-shot pattern as above: an empty or null customer id defers the charge-locker setup
     * until the first CidUpdatedEvent.
     */
    private void initProductFlow(){
        String cid = AdConfig.getInstance().getCid();
        if (!TextUtils.isEmpty(cid)) {
            initChargeLocker();
        } else {
            EventCallback<CidUpdatedEvent> eventSubscriber = new EventCallback<CidUpdatedEvent>() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                @Override
                public void onEventMainThread(CidUpdatedEvent event) {
                    TheApplication.eventBus.unregister(this);
                    initChargeLocker();
                }
            };
            eventBus.register(eventSubscriber);
        }
    }

    private void initChargeLocker() {

        // Captured as a final local so the background runnable can use it.
        final Context appContext = getApplicationContext();
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                PreferenceManager pm = null;
                long buyTime = 0;
                pm = PreferenceManager.getInstance(appContext);
                // buyTime stays 0 when the preference manager is null or the install time was
                // never stored.
                if (null != pm) {
                    buyTime = pm.getLong("key_first_install_time", 0L);
                }

                String customerId = AdConfig.getInstance().getCid();
                String appName = DensityUtil.getAppName(appContext);
                String channel = NetUtil.getChannelCode(appContext);
                CLProductType productType = CLProductType.fromValue(CLProductType.GoNetworkSecurity.getValue());

                boolean firstStartUp = AppInstallTime.isFirstStartUp();
                // 1 marks a first start and 2 any later start; installType is passed to initAPI.
                int installType = firstStartUp ? 1 : 2;

                // 首次启动时重置ChargeLocker的拉取配置时间
                if (firstStartUp) {
                    // On first start the stored config-fetch time is reset to 0 before initAPI
                    // runs. The apply call writes asynchronously.
                    SharedPreferences preferences = appContext.getSharedPreferences("charge_locker", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("charge_locker_last_config_time", 0);
                    editor.apply();
                }

                ChargeLockerAPI.applicationOnCreate(appContext);
                DyManager.getInstance(appContext);
                ChargeLockerAPI.setShowLog(appContext, false);
                ChargeLockerAPI.initAPI(appContext, productType, appName, buyTime, installType, customerId, "49", channel, "1");
            }
        };

        // Each call starts a new unnamed thread. Nothing stops initChargeLocker from running more
        // than once.
        Thread initThread = new Thread(initRunnable);
        initThread.start();
    }

    private void reportInstall(Context context) {
        final PreferenceManager pm = PreferenceManager.getInstance(this);
        // When the checker flag is set, the notification SDK is neither initialised nor started.
        boolean isProductFacebookChecker = pm.getBoolean("key_is_facebook_checker", false);

        if (!isProductFacebookChecker) {

            int lastVersionCode = pm.getInt("key_last_launch_version_code", 0);
            // Computed the same way as mustUpdate in initAbTest. It still holds the previous
            // launch's version code because recordLaunch has not yet run.
            boolean mustUpgrade = lastVersionCode != 0 && lastVersionCode != 34;
            String channel = NetUtil.getChannel(context);
            String cid = AdConfig.getInstance().getCid();
            Product product = Product.NetworkSecurity;
            Product[] products = Product.values();
            // Picks the first product whose cid equals "57". If none matches, it keeps the
            // NetworkSecurity default.
            for (Product prod : products) {
                if (prod.getCid().equals("57")) {
                    product = prod;
                    break;
                }
            }

            NotificationSdk.init(this, product, pm.getLong("key_first_install_time", 0L), "49", channel, "1", cid, mustUpgrade);
            NotificationSdk.start(context);
        }
    }


    public static void postToWorker(Runnable runnable) {
        postRunnable(workerHandler, runnable);
    }

    public static void removeFromWorker(Runnable runnable) {
        removeRunnable(workerHandler, runnable);
    }

    public static void postToMain(Runnable runnable) {
        postRunnable(mainHandler, runnable);
    }

    public static void postToMainDelayed(Runnable runnable, long delayMillis) {
        postRunnableDelayed(mainHandler, runnable, delayMillis);
    }

    public static void removeAllMainCallbacks() {
        removeAllCallbacks(mainHandler);
    }

    public static void removeFromMain(Runnable runnable) {
        removeRunnable(mainHandler, runnable);
    }

    private static void postRunnable(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    private static void postRunnableDelayed(Handler handler, Runnable runnable, long delayMillis) {
        // A delay of zero or less is posted at once rather than scheduled.
        if (delayMillis <= 0) {
            postRunnable(handler, runnable);
        } else {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    private static void removeRunnable(Handler handler, Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    private static void removeAllCallbacks(Handler handler) {
        // A null token removes every pending callback and message on the main handler, including
        // those posted by other code.
        handler.removeCallbacksAndMessages(null);
    }

    public static RequestQueue getRequestQueue() {
        // Null outside the main process, and also before initMainProcess has run.
        return requestQueue;
    }

}
