package unnamed;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * Posted on the event bus when a load for an ad module ends (or a cached result is posted
 * again). A load that found no ad carries no items and no module info.
 */
public class AdLoadEvent {

    private final int moduleId;
    private final ArrayList<AdItem> adItems;
    private final AdModuleInfoBean moduleInfo;

    public AdLoadEvent(int moduleId, ArrayList<AdItem> adItems, AdModuleInfoBean moduleInfo) {
        this.moduleId = moduleId;
        this.adItems = adItems;
        this.moduleInfo = moduleInfo;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getAdId() {
        return moduleId;
    }

    public int getFunctionId() {
        return moduleId;
    }

    public int getEntrance() {
        return moduleId;
    }

    public int getAdEntrance() {
        return moduleId;
    }

    public int getType() {
        return moduleId;
    }

    public ArrayList<AdItem> getAdItems() {
        return adItems;
    }

    public ArrayList<AdItem> getItems() {
        return adItems;
    }

    public ArrayList<AdItem> getAdList() {
        return adItems;
    }

    public ArrayList<AdInfo> getAdInfos() {
        return new ArrayList<AdInfo>(adItems);
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public AdModuleInfoBean getModuleInfoBean() {
        return moduleInfo;
    }
}
