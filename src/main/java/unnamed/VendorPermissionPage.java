package unnamed;

import android.content.Context;

import com.jb.networkspeed.R;

/**
 * Opens the vendor permission page of the ROMs RomUtils.isVendorPageRom names, where the user lets
 * this app draw over other apps: the intent action of the {@code vendor_permission_page_action}
 * setting (empty unless set), with this app's package, else this app's details page in the system
 * settings.
 */
public class VendorPermissionPage {

    public static void open(Context context) {
        GuardedPermissionPage.openPage(context, R.string.vendor_permission_page_action);
    }
}
