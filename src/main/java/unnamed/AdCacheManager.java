package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * Told by the screens when they are done with a module's load result (shown or not), so that
 * AdManager does not hand the same ads out again.
 */
public class AdCacheManager {

    private static AdCacheManager instance;

    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /** Drops AdManager's cached result for the bean's module; null (a "no ad" load) is ignored. */
    public void update(AdModuleInfoBean moduleInfo) {
        if (moduleInfo != null) {
            AdManager.getInstance().onLoaded(moduleInfo.getModuleId());
        }
    }

    public void onAdModuleLoaded(AdModuleInfoBean moduleInfo) {
        update(moduleInfo);
    }

    public void onAdLoaded(AdModuleInfoBean moduleInfo) {
        update(moduleInfo);
    }

    public void onAdConsumed(AdModuleInfoBean moduleInfo) {
        update(moduleInfo);
    }

    public void cacheAd(AdModuleInfoBean moduleInfo) {
        update(moduleInfo);
    }

    public void clearCache(AdModuleInfoBean moduleInfo) {
        update(moduleInfo);
    }

    public void store(AdModuleInfoBean moduleInfo) {
        update(moduleInfo);
    }
}
