/*
 * Appends each log line to a per-day file under the folder set by init. The writer stays open
 * between calls and is replaced when the formatted date changes. Each line carries time, process
 * id, a level letter and the tag. Any IOException clears logDir, and every later write then
 * returns at once until init is called again.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the app's log lines to a file in the log folder given at {@link #init}, one file per
 * day ("yyyy-MM-dd.log"). Before init, or once the folder cannot be written, lines are dropped.
 */
public class LogWriter {

    private static final LogWriter INSTANCE = new LogWriter();
    /**
     * Indexed by the android.util.Log priority: Log.DEBUG (3) gives 'D', Log.ERROR (6) gives 'E';
     * the first two places pad indexes 0 and 1.
     */
    private static final String LEVELS = "??VDIWEA";

    private File logDir;
    private String day;
    private Writer writer;

    public static LogWriter getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String logDirPath) {
        logDir = new File(logDirPath);
        // Clearing the day makes the next write open a file in the new folder, even when the date
        // has not changed.
        day = null;
    }

    synchronized void write(int priority, String tag, String msg) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        try {
            // Runs on the first write after init and on the first write of each new day, closing
            // the old file before opening the next.
            if (!today.equals(day)) {
                if (writer != null) {
                    writer.close();
                }
                if (!logDir.isDirectory() && !logDir.mkdirs()) {
                    throw new IOException("cannot create " + logDir);
                }
                // Opened in append mode, so lines already in today's file are kept across
                // restarts.
                writer = new FileWriter(new File(logDir, today + ".log"), true);
                day = today;
            }
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + Process.myPid() + " " + LEVELS.charAt(priority) + "/" + tag + ": " + msg + "\n");
            // Flushed on every line so the file holds what was logged even if the process dies.
            writer.flush();
        } catch (IOException e) {
            // Turns file logging off for good until init is called again; logcat output from
            // Logger goes on.
            logDir = null;
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            writer = null;
        }
    }
}
