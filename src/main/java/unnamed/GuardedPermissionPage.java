package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.jb.networkspeed.R;

/**
 * Opens the permission manager of the ROMs RomUtils.isGuardedPageRom names, where the user lets
 * this app draw over other apps: the intent action of the {@code guarded_permission_page_action}
 * setting (empty unless set), with this app's package, else this app's details page in the system
 * settings.
 */
public class GuardedPermissionPage {

    public static void open(Context context) {
        openPage(context, R.string.guarded_permission_page_action);
    }

    /** Opens the page whose intent action the string actionId holds, else the app details page. */
    static void openPage(Context context, int actionId) {
        Intent intent = new Intent(context.getString(actionId));
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, context.getPackageName());
        if (intent.getAction().isEmpty() || context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
