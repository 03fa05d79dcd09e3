package unnamed;

import android.util.Log;

/**
 * The app's log: each line goes to logcat and, once {@link LogWriter} is initialised, to the log
 * file under the app's log folder. The several method names callers use map to the four levels.
 */
public class Logger {

    /** Debug build switch; also handed to the analytics tracker. */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        LogWriter.getInstance().write(priority, tag, msg);
    }
}
