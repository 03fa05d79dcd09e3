package unnamed;

/**
 * Posted on the event bus when the user clicks a shown ad: the ad's id, its module and the SDK's
 * ad object.
 */
public class AdClickEvent {

    private final int adId;
    private final int moduleId;
    private final Object adObject;

    public AdClickEvent(int adId, int moduleId, Object adObject) {
        this.adId = adId;
        this.moduleId = moduleId;
        this.adObject = adObject;
    }

    public int getAdId() {
        return adId;
    }

    public int getClickedAdId() {
        return adId;
    }

    public int getId() {
        return adId;
    }

    public int getFunctionId() {
        return moduleId;
    }

    public Object getAdObject() {
        return adObject;
    }
}
