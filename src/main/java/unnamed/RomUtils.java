package unnamed;

/**
 * Which permission page a vendor ROM has, by the {@code rom_vendors} items 9 to 13 of
 * {@link RomUtil}.
 */
public class RomUtils extends RomUtil {

    public static boolean isGuardedPageRom() {
        return isVendor(9);
    }

    public static boolean isAppDetailsRom() {
        return isVendor(10);
    }

    public static boolean isSharedPageRom() {
        return isVendor(11);
    }

    public static boolean isOtherSharedPageRom() {
        return isVendor(12);
    }

    public static boolean isVendorPageRom() {
        return isVendor(13);
    }
}
