/*
 * Groups three callback contracts used by the network screens: NetworkService for monitoring
 * control, preferences, traffic figures and ignore-list queries; ActionCallback for events
 * reported back from dialogs and panels; and ListCallback for list loading, lifecycle and
 * package-change notices.
 */
package unnamed;

import android.net.NetworkInfo;

import java.util.List;

public interface NetCallbacks {

    interface NetworkService {
        void setCallback(ActionCallback callback);

        void startMonitor();

        void stopMonitor();

        String getSummary();

        void saveAppBean(AppNetworkBean bean);

        boolean isProtectEnabled();

        void setNetworkEnabled(boolean enabled);

        long getTrafficBytes(int type);

        long getUsageBytes(int type);

        String getCurrentPackage();

        String getNetworkType();

        NetworkInfo getNetworkInfo();

        List<PackageEntry> getIgnoreList();

        /**
         * Answers by package name, the same key PackageEntry uses for equality.
         */
        boolean isIgnored(String packageName);

        void setBooleanPref(String key, boolean value);

        boolean isMonitoring();

        boolean isMobileDataOn();

        boolean isWifiConnected();

        void requestWithCallback(String packageName, TrafficQueryTask.TrafficQueryCallback callback);

        String getStringRes(int resId);

        void postDelayed(Runnable task, long delayMs);
    }

    interface ActionCallback {
        void onRefresh();

        void onOperationResult(int requestCode, String message);

        void onClose();

        void onCancel();

        void onToggle(boolean enabled);

        /**
         * AppInfoDialog's dismiss listener calls this with the bound bean, whose ignored flag may
         * have been changed in the dialog, and prefers it over the refresh callback.
         */
        void onAppSelected(AppNetworkBean bean);

        boolean isShowing();

        boolean isLoading();
    }

    interface ListCallback {
        void onSwitch(boolean isTrue);

        void onSelected(int position);

        void onScrollTop();

        void onRefreshDone();

        void onListUpdated(List<AppNetworkBean> list);

        void onLoadStart();

        void onLoadEnd();

        void onError();

        void onFilterChanged(String filter);

        void onStart();

        void onStop();

        void onPause();

        void onResume();

        void onEmpty();

        void onRetry();

        void onPackagesChanged(String[] added, String[] modified);
    }
}
