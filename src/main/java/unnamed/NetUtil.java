package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.networkspeed.R;

/**
 * The app's distribution channel (the {@code channel} string resource) and a short name of the
 * network in use, for statistics and SDK set-up.
 */
public class NetUtil extends NetworkUtil {

    public static String getChannel(Context context) {
        return context.getString(R.string.channel);
    }

    public static String getChannelCode(Context context) {
        return getChannel(context);
    }

    /** "WIFI", the mobile generation ("2G", "3G", "4G", "Mobile"), or "NONE" when offline. */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : getNetworkTypeName(info.getSubtype());
    }
}
