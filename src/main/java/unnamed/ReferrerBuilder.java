package unnamed;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the install-referrer statistic handed to the statistics SDK when the store's
 * INSTALL_REFERRER broadcast arrives.
 */
public class ReferrerBuilder {
    /**
     * The referrer as received (GaTrackerReceiver has already turned '|' into '#').
     */
    public String referrer;

    private final Context context;

    public ReferrerBuilder(Context context) {
        this.context = context;
    }

    /**
     * {@code time||package||androidId||referrer}, an empty last field for a null referrer.
     */
    public String build() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return time + "||" + context.getPackageName() + "||" + (androidId == null ? "" : androidId)
                + "||" + (referrer == null ? "" : referrer);
    }
}
