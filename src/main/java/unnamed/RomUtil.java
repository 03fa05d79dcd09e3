package unnamed;

import android.os.Build;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;

/**
 * Tells vendor ROMs apart by Build.MANUFACTURER, against the numbered vendor names of the
 * {@code rom_vendors} array (items 0 to 8 here, 9 to 13 for {@link RomUtils}' permission pages).
 */
public class RomUtil {

    static boolean isVendor(int index) {
        String[] vendors = TheApplication.getAppContext().getResources().getStringArray(R.array.rom_vendors);
        return index < vendors.length && vendors[index].length() > 0
                && vendors[index].equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFirstVendorRom() {
        return isVendor(0);
    }

    public static boolean isSecondVendorRom() {
        return isVendor(1);
    }

    public static boolean isFourthVendorRom() {
        return isVendor(3);
    }

    public static boolean isSixthVendorRom() {
        return isVendor(5);
    }

    public static boolean isEighthVendorRom() {
        return isVendor(7);
    }

    public static boolean isNinthVendorRom() {
        return isVendor(8);
    }
}
