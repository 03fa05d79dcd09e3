package unnamed;

import android.content.Context;

/**
 * Opens the ad-choices page of an ad network.
 */
public class AdChoicesOpener {

    public static void openUrl(Context context, String url) {
        AppInstallTime.openUrl(context, url);
    }
}
