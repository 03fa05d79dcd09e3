/*
 * Process-wide, lazily created helper that reports the current network type as an event and starts
 * the flow monitor service when it is not already running. checkNetworkType reads the active
 * network and posts a ValueHolder with 2 when there is none, 0 for mobile and 3 for Wi-Fi.
 * startMonitorService first searches the running services by class name and only then starts the
 * service.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.flowmanagement.service.NetworkFLowMonitorService;

import java.util.List;

public class FlowManager {

    private static FlowManager instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }
        return instance;
    }

    private FlowManager() {
    }

    //默认未联网
    private int connectionState = 2;

    public void checkNetworkType(){
        ConnectivityManager cm = (ConnectivityManager) TheApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network at all is posted as 2, the code the log labels NO_CONNECT.
        if (info == null) {
            ValueHolder data = new ValueHolder(2);
            TheApplication.postEvent(data);
            Logger.log("FlowManagementManager", "判断网络类型 : NO_CONNECT");
            return;
        }
        int networkType = info.getType();
        // A network that exists but is not connected posts nothing, and neither does a connected
        // type other than mobile or Wi-Fi.
        if (info.isConnected()) {
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    ValueHolder data = new ValueHolder(0);
                    TheApplication.postEvent(data);
                    Logger.log("FlowManagementManager", "判断网络类型 : MOBILE_CONNECT");
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    ValueHolder wifiData = new ValueHolder(3);
                    TheApplication.postEvent(wifiData);
                    Logger.log("FlowManagementManager", "判断网络类型 : WIFI_CONNECT");
                    break;
            }
        }
    }

    public void startMonitorService() {
        boolean isServiceRunning = isMonitorServiceRunning();
        if (!isServiceRunning) {
            Intent service = new Intent(TheApplication.getAppContext(), NetworkFLowMonitorService.class);
            // The service is always started with isTestUser set to false.
            service.putExtra("isTestUser", false);
            TheApplication.getInstance().startService(service);
        }
    }

    private boolean isMonitorServiceRunning() {
        ActivityManager manager = (ActivityManager) TheApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 1000 running services; a match means the same fully qualified class name.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(1000);
        if (runningServices.size() > 0) {
            for (ActivityManager.RunningServiceInfo info : runningServices) {
                // getClassName() returns the fully qualified class name
                if (NetworkFLowMonitorService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
