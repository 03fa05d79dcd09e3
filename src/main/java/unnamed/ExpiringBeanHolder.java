/*
 * Abstract holder for a list of ad items and module info, valid only for a fixed time. The age
 * clock starts in the constructor, and once maxAgeMillis has passed, the count and list getters
 * report nothing. Subclasses supply loadBeans.
 */
package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public abstract class ExpiringBeanHolder {

    private long createdAt;
    private long maxAgeMillis;

    private boolean enabled;

    private ArrayList<AdItem> beans = new ArrayList<>();

    private AdModuleInfoBean adModuleInfo;

    public ExpiringBeanHolder(boolean enabled, long maxAgeMillis) {
        this.enabled = enabled;
        this.maxAgeMillis = maxAgeMillis;
        createdAt = System.currentTimeMillis();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public abstract ArrayList<AdItem> loadBeans();

    /**
     * Elapsed wall-clock time since construction must stay below the limit; with maxAgeMillis 5000
     * the holder is valid for the first five seconds.
     */
    public boolean isValid() {
        return System.currentTimeMillis() - createdAt < maxAgeMillis;
    }

    public int getBeanCount() {
        return isValid() ? beans.size() : 0;
    }

    public ArrayList<AdItem> getBeans() {
        // Once expired, returns null rather than an empty list, so callers must check for null;
        // setBeans does not restart the clock.
        return isValid() ? beans : null;
    }

    public void setBeans(ArrayList<AdItem> beans) {
        this.beans = beans;
    }

    public AdModuleInfoBean getAdModuleInfo() {
        return adModuleInfo;
    }

    public void setAdModuleInfo(AdModuleInfoBean adModuleInfo) {
        this.adModuleInfo = adModuleInfo;
    }

}
