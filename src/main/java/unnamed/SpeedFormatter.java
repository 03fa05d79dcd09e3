package unnamed;

import java.util.Locale;

/**
 * Byte counts and speeds as text: B, KB, MB or GB (1024 steps), whole bytes and one decimal above.
 * The String forms put one space between number and unit ("1.5 MB", "300.0 KB/s"); the String[]
 * forms hand back {number, unit}.
 */
public class SpeedFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static String[] formatParts(double bytes) {
        int unit = 0;
        while (Math.abs(bytes) >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf((long) bytes) : String.format(Locale.US, "%.1f", bytes);
        return new String[]{number, UNITS[unit]};
    }

    public static String[] split(double bytes) {
        return formatParts(bytes);
    }

    public static String[] formatSize(double bytes) {
        return formatParts(bytes);
    }

    public static String format(long bytes) {
        String[] parts = formatParts(bytes);
        return parts[0] + " " + parts[1];
    }

    public static String formatBytes(long bytes) {
        return format(bytes);
    }

    public static String formatTraffic(long bytes) {
        return format(bytes);
    }

    public static String formatSize(long bytes) {
        return format(bytes);
    }

    /**
     * A speed in bytes per second, e.g. "1.5 MB/s".
     */
    public static String formatSpeed(long bytesPerSecond) {
        return format(bytesPerSecond) + "/s";
    }
}
