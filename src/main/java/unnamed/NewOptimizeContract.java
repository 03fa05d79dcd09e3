package unnamed;

import java.util.List;

/**
 * The boost scan page (NewOptimizeDetailActivity) and its presenter: the page shows the running
 * apps and the cache the scan found and starts the common or force boost the presenter prepares.
 */
public interface NewOptimizeContract {

    interface IView {
        void initViews();

        void initData();

        void initListeners();

        void checkForceBoost();

        void showBoostButtons();

        void showScanResult(List<OptimizeAppInfo> data, int optimizeRate, int optimizeValue);

        void onAccessibilityEnabled();

        void onAccessibilityDisabled();

        void showAccessibilityGuideDialog();

        void showPermissionGuideDialog();

        void showBoostResult(int optimizeRate, int optimizeValue, int optimizeApps);
    }

    interface IPresenter {
        void start();

        void startScan(PhoneScanner.ScanListener listener, PhoneScanner scanner);

        void showQueryResult(boolean needBoost);

        void setClearSysCache(boolean clear);

        boolean isClearSysCache();

        /** The checked apps, as an ArrayList (the page casts it). */
        List<OptimizeAppInfo> getSelectedApps();

        int getBoostPercent();

        void prepareCommonBoost();

        void requestForceBoost();

        void startForceBoost();

        void destroy();
    }
}
