package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * The ad set-up of this install: its channel, its customer id (cid) and whether the user came in
 * through a bought (paid) channel. The values are kept in the preferences; the cid is the
 * product's own, and CidUpdatedEvent is posted once it is known.
 */
public class AdConfig {

    private static final String TAG = "AdConfig";

    private static final String KEY_CHANNEL = "key_ad_channel";
    private static final String KEY_CID = "key_ad_cid";
    private static final String KEY_BUY_USER = "key_ad_buy_user";

    private static AdConfig instance;

    private final PreferenceManager preferences;
    private final Context context;

    private AdConfig(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getInstance(context);
    }

    /**
     * Loads the stored values. The first time, the cid is set to the product's and
     * CidUpdatedEvent is posted.
     */
    public static synchronized void init(Context context) {
        instance = new AdConfig(context.getApplicationContext());
        if (TextUtils.isEmpty(instance.getCid())) {
            instance.preferences.putString(KEY_CID, Product.NetworkSecurity.getCid());
            Logger.d(TAG, "cid " + instance.getCid());
            TheApplication.postEvent(new CidUpdatedEvent());
        }
    }

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            init(TheApplication.getAppContext());
        }
        return instance;
    }

    public String getCid() {
        return preferences.getString(KEY_CID, null);
    }

    /** The channel a buy referrer named, else the channel the app was shipped with. */
    public String getChannel() {
        String channel = preferences.getString(KEY_CHANNEL, null);
        return TextUtils.isEmpty(channel) ? NetUtil.getChannel(context) : channel;
    }

    /** Keeps the channel of a buy referrer (utm_source), which marks the user as a bought one. */
    public void setChannel(String channel) {
        preferences.putString(KEY_CHANNEL, channel);
        preferences.putBoolean(KEY_BUY_USER, !TextUtils.isEmpty(channel));
    }

    /** True when the user came in through a bought channel; organic users get false. */
    public boolean isPaidUser() {
        return preferences.getBoolean(KEY_BUY_USER, false);
    }

    public boolean isBuyUser() {
        return isPaidUser();
    }

    /** Whether the ads run in the ad SDK's test mode; nothing in the app turns it on. */
    public boolean isEnabled() {
        return false;
    }
}
