package unnamed;

import android.content.Context;

import com.jb.networkspeed.R;

/**
 * Opens the shared permission editor of the ROMs RomUtils.isSharedPageRom and
 * isOtherSharedPageRom name, where the user lets this app draw over other apps: the intent action
 * of the {@code shared_permission_page_action} setting (empty unless set), with this app's
 * package, else this app's details page in the system settings.
 */
public class SharedPermissionPage {

    public static void open(Context context) {
        GuardedPermissionPage.openPage(context, R.string.shared_permission_page_action);
    }
}
