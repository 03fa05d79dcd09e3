package unnamed;

/**
 * One delivered ad, under the name most screens use for AdInfo.
 */
public class AdItem extends AdInfo {

    public AdItem(Object adObject, boolean cached) {
        super(adObject, cached);
    }
}
