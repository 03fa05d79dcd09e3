package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.function.networkoptimization.accessibility.BoostAccessibilityService;

import java.util.List;

/**
 * Presenter of the boost scan page: starts the scan, hands its result to the page, and runs the
 * common boost (stop the checked apps' background processes, clear the cache) or, once the
 * accessibility service and the overlay permission are granted, the force boost.
 */
public class NewOptimizePresenter implements NewOptimizeContract.IPresenter {

    private NewOptimizeContract.IView view;
    private final NewOptimizeModel model;
    private PhoneScanner scanner;

    public NewOptimizePresenter(NewOptimizeContract.IView view, NewOptimizeModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void start() {
        view.initViews();
        view.initData();
        view.initListeners();
    }

    @Override
    public void startScan(PhoneScanner.ScanListener listener, PhoneScanner scanner) {
        this.scanner = scanner;
        scanner.scan(listener);
    }

    /**
     * With something to boost, the page shows the scanned apps and its boost buttons; with
     * nothing, the result page's best state (100).
     */
    @Override
    public void showQueryResult(boolean needBoost) {
        if (view == null) {
            return;
        }
        if (!needBoost) {
            view.showBoostResult(100, 0, 0);
            return;
        }
        model.setApps(scanner.getRunningApps());
        view.showScanResult(model.getApps(), model.getBoostPercent(), model.getApps().size());
        view.showBoostButtons();
        if (BoostAccessibilityService.isEnabled(context())) {
            view.onAccessibilityEnabled();
        } else {
            view.onAccessibilityDisabled();
        }
    }

    @Override
    public void setClearSysCache(boolean clear) {
        model.setClearSysCache(clear);
    }

    @Override
    public boolean isClearSysCache() {
        return model.isClearSysCache();
    }

    @Override
    public List<OptimizeAppInfo> getSelectedApps() {
        return model.getSelectedApps();
    }

    @Override
    public int getBoostPercent() {
        return model.getBoostPercent();
    }

    @Override
    public void prepareCommonBoost() {
        model.killApps(context(), model.getSelectedApps());
        if (model.isClearSysCache()) {
            model.clearCache(context());
        }
    }

    /**
     * The force boost needs the accessibility service (it presses each app's force stop) and
     * the overlay permission (its progress is drawn over the settings pages); a missing one is
     * asked for first.
     */
    @Override
    public void requestForceBoost() {
        if (view == null) {
            return;
        }
        if (!BoostAccessibilityService.isEnabled(context())) {
            view.showAccessibilityGuideDialog();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context())) {
            view.showPermissionGuideDialog();
        } else {
            view.checkForceBoost();
        }
    }

    /**
     * Clears the cache if it is checked and opens the result page, which stops the checked apps
     * through the accessibility service.
     */
    @Override
    public void startForceBoost() {
        if (model.isClearSysCache()) {
            model.clearCache(context());
        }
        view.showBoostResult(model.getBoostPercent(), model.getSelectedApps().size(), 0);
    }

    @Override
    public void destroy() {
        view = null;
    }

    private static Context context() {
        return TheApplication.getAppContext();
    }
}
