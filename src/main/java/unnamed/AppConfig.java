package unnamed;

import android.content.Context;

import com.jb.networkspeed.R;

/**
 * Build-time switches of this app (all off in this build) and its product id.
 */
public class AppConfig {

    /** Check the home screen against {@link AppInstallTime#isInBlackList} on Home presses. */
    public static final boolean CHECK_BLACK_LIST = false;
    /** Same with {@link AppInstallTime#isInBlackListCompat}. */
    public static final boolean CHECK_BLACK_LIST_COMPAT = false;
    /** Keep the firewall guide's layout-file margins instead of placing it at the umbrella. */
    public static boolean fixedGuideLayout = false;

    private static final boolean ALTERNATE_ICON = false;
    private static final boolean ICON_PADDING_ISSUE = false;

    public static String getProductId(Context context) {
        return context.getString(R.string.product_id);
    }

    /** Whether the speed notification shows the alternate app icon. */
    public static boolean useAlternateIcon() {
        return ALTERNATE_ICON;
    }

    /** Whether the notification icon needs its padding removed. */
    public static boolean hasIconPaddingIssue() {
        return ICON_PADDING_ISSUE;
    }

    public static boolean hasIconPaddingIssueVariant() {
        return ICON_PADDING_ISSUE;
    }
}
