// Stand-in for the ad SDK's AdModuleInfoBean: the result of loading one ad module (its id and
// the ad objects the SDK got for it, maybe none).
package com.evrotia.commerce.ad.bean;

import java.util.ArrayList;
import java.util.List;

public class AdModuleInfoBean {

    private final int moduleId;
    private final List<Object> adObjects;

    public AdModuleInfoBean(int moduleId, List<Object> adObjects) {
        this.moduleId = moduleId;
        this.adObjects = new ArrayList<Object>(adObjects);
    }

    public int getModuleId() {
        return moduleId;
    }

    public List<Object> getAdObjects() {
        return new ArrayList<Object>(adObjects);
    }
}
