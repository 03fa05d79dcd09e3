package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * Records each module load result a screen received (the module id and how many ads it held)
 * in the log.
 */
public class AdStatistics {

    private static final String TAG = "AdStatistics";

    private static AdStatistics instance;

    public static synchronized AdStatistics getInstance() {
        if (instance == null) {
            instance = new AdStatistics();
        }
        return instance;
    }

    public void record(AdModuleInfoBean moduleInfo) {
        if (moduleInfo == null) {
            Logger.d(TAG, "module result: no ad");
        } else {
            Logger.d(TAG, "module " + moduleInfo.getModuleId() + ": "
                    + moduleInfo.getAdObjects().size() + " ad(s)");
        }
    }
}
