package unnamed;

import android.content.Context;

/**
 * The notification SDK's settings as NotificationSdk.initWithFlags receives them.
 */
public class SdkConfig {
    private final Product product;
    private final long appId;
    private final String sdkPkg;
    private final String sdkVersion;
    private final String pwd;
    private final String channelId;
    private final int startFlags;
    private final boolean debug;

    private SdkConfig(Product product, long appId, String sdkPkg, String sdkVersion, String pwd,
                      String channelId, int startFlags, boolean debug) {
        this.product = product;
        this.appId = appId;
        this.sdkPkg = sdkPkg;
        this.sdkVersion = sdkVersion;
        this.pwd = pwd;
        this.channelId = channelId;
        this.startFlags = startFlags;
        this.debug = debug;
    }

    /**
     * The context is not kept; null values are allowed (the placeholder before init has them).
     */
    public static SdkConfig create(Context context, Product product, long appId, String sdkPkg,
                                   String sdkVersion, String pwd, String channelId, int startFlags,
                                   boolean debug) {
        return new SdkConfig(product, appId, sdkPkg, sdkVersion, pwd, channelId, startFlags, debug);
    }

    /**
     * The product's cid, "" without a product.
     */
    public String getProductId() {
        return product == null ? "" : product.getCid();
    }

    @Override
    public String toString() {
        // The password stays out of logs.
        return "SdkConfig{product=" + getProductId() + ", appId=" + appId + ", sdkPkg=" + sdkPkg
                + ", sdkVersion=" + sdkVersion + ", channelId=" + channelId + ", startFlags="
                + startFlags + ", debug=" + debug + ", pwd=" + (pwd == null ? "null" : "***") + "}";
    }
}
