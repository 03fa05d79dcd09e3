package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

/**
 * Makes the AdData a screen shows from one delivered ad and the module result it came in.
 */
public class AdDataFactory {

    public static AdData create(AdInfo adInfo, AdModuleInfoBean moduleInfo) {
        return adInfo == null ? null : new AdData(adInfo, moduleInfo);
    }
}
