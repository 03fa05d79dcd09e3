package unnamed;

/**
 * One ad the ad SDK delivered for a module: the SDK's ad object (an AdMob, Facebook or MoPub ad)
 * and whether it came out of AdManager's cache rather than a fresh load.
 */
public class AdInfo {

    private final Object adObject;
    private final boolean cached;

    public AdInfo(Object adObject, boolean cached) {
        this.adObject = adObject;
        this.cached = cached;
    }

    public Object getAdObject() {
        return adObject;
    }

    public boolean isCached() {
        return cached;
    }
}
