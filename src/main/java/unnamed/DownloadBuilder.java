/*
 * Queues resumable single-connection HTTP downloads on one static pool shared by every builder.
 * start() turns URL and path into a target file and claims its absolute path in a static set, so
 * two downloads never write one file at once. It then resizes the pool and hands download() to it;
 * the claim is released however the task ends. download() appends to the temp file from its
 * current length, renames it when complete, and reports each stage to the listener and, if asked,
 * to one notification per file.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.jb.networkspeed.TheApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sets up and starts one resumable HTTP download. The bytes go to {@code <path>.temp} first: a
 * paused or failed download keeps it, and the next download of the same path asks the server
 * for the rest (HTTP Range); the finished file is renamed to the path.
 */
public class DownloadBuilder {
    /**
     * Used as log tag, notification tag and notification channel id.
     */
    private static final String TAG = "DownloadBuilder";
    /**
     * In milliseconds, for connecting and for each read.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Downloads of all builders share one pool; setConcurrentTaskCount sizes it.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Absolute paths of downloads queued or running; guarded by synchronizing on the set itself.
     */
    private static final Set<String> RUNNING = new HashSet<>();

    private String url;
    private String path;
    private boolean pathAsDirectory;
    private int concurrentTaskCount = 3;
    private boolean showNotification;
    private int threadCount = -1;
    private DownloadTaskListener listener;

    static {
        // Lets idle pool threads end after the 30-second keep-alive.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public static DownloadBuilder create() {
        return new DownloadBuilder();
    }

    public DownloadBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * {@code pathAsDirectory}: {@code path} is a folder and the file takes the URL's last
     * segment as its name; otherwise {@code path} is the file itself.
     */
    public DownloadBuilder setPath(String path, boolean pathAsDirectory) {
        this.path = path;
        this.pathAsDirectory = pathAsDirectory;
        return this;
    }

    /**
     * How many downloads may run at once (all builders together); the rest wait their turn.
     */
    public DownloadBuilder setConcurrentTaskCount(int count) {
        this.concurrentTaskCount = count;
        return this;
    }

    /**
     * Shows the progress in a notification, and the end of the download.
     */
    public DownloadBuilder setShowNotification(boolean show) {
        this.showNotification = show;
        return this;
    }

    /**
     * Connections per download; -1 (or 1) is one connection, the only way this downloader
     * fetches a file.
     */
    public DownloadBuilder setThreadCount(int count) {
        this.threadCount = count;
        return this;
    }

    public DownloadBuilder setListener(DownloadTaskListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Queues the download and returns its handle. A second download to a path still being
     * downloaded only gets warn.
     */
    public DownloadTaskHandle start() {
        final DownloadTaskHandle handle = new DownloadTaskHandle();
        // An empty subclass stands in for a missing listener, so the callbacks below need no null
        // checks.
        final DownloadTaskListener taskListener = listener != null ? listener : new DownloadTaskListener() {
        };
        final File file = pathAsDirectory
                ? new File(path, url.substring(url.lastIndexOf('/') + 1)) : new File(path);
        synchronized (RUNNING) {
            // False when the path is already claimed; the returned handle then belongs to no
            // download.
            if (!RUNNING.add(file.getAbsolutePath())) {
                taskListener.warn(handle);
                return handle;
            }
        }
        synchronized (EXECUTOR) {
            // Counts below 1 become 1, which the pool needs. With the unbounded queue, the core
            // size is the real limit. ThreadPoolExecutor rejects a core size above the maximum, so
            // 3 to 5 raises the maximum first, and 3 to 1 lowers the core first.
            int count = Math.max(1, concurrentTaskCount);
            if (count > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(count);
                EXECUTOR.setCorePoolSize(count);
            } else {
                EXECUTOR.setCorePoolSize(count);
                EXECUTOR.setMaximumPoolSize(count);
            }
        }
        final File temp = new File(file.getPath() + ".temp");
        Logger.d(TAG, "start " + url + " -> " + file + ", threads " + threadCount);
        // The temp length is what an earlier run left; the total is unknown before connecting.
        taskListener.pending(handle, (int) temp.length(), -1);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(handle, taskListener, file, temp);
                } finally {
                    // Released in finally so a failed or paused download does not block later
                    // starts of this path.
                    synchronized (RUNNING) {
                        RUNNING.remove(file.getAbsolutePath());
                    }
                }
            }
        });
        return handle;
    }

    private void download(DownloadTaskHandle handle, DownloadTaskListener taskListener, File file, File temp) {
        long done = temp.length();
        long total = -1;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (done > 0) {
                // Example: 400 bytes kept sends Range: bytes=400-.
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !resumed) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            if (!resumed) {
                // The server sends the whole file: the earlier part is dropped.
                done = 0;
            }
            // -1 when the server gives no length; otherwise it counts only this answer's bytes, so
            // 400 kept plus 600 sent makes a total of 1000.
            long length = connection.getContentLength();
            total = length < 0 ? -1 : done + length;
            taskListener.connected(handle, connection.getHeaderField("ETag"), resumed, (int) done, (int) total);
            // A pause asked for up to the connected callback ends here, before the temp file is
            // touched.
            if (handle.isPauseRequested()) {
                pausedAt(handle, taskListener, file, done, total);
                return;
            }
            File parent = temp.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            // Appends only when the range was continued; on a 200 the temp file is truncated,
            // matching done reset to 0.
            OutputStream out = new FileOutputStream(temp, resumed);
            try {
                byte[] buffer = new byte[32 * 1024];
                int read;
                int shownPercent = -1;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    taskListener.progress(handle, (int) done, (int) total);
                    // Only whole-percent changes reach the notification: 512 of 1000 is 51 until
                    // 520. With no total it stays 0 and the bar is indeterminate.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shownPercent) {
                        shownPercent = percent;
                        notifyProgress(file, percent, total);
                    }
                    if (handle.isPauseRequested()) {
                        // Closed before pausedAt so the written bytes stay for a resume; closing
                        // again in finally is harmless for a FileOutputStream.
                        out.close();
                        pausedAt(handle, taskListener, file, done, total);
                        return;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A stream ending before the announced length is an error, and the temp file is kept
            // for a resume.
            if (total >= 0 && done < total) {
                throw new IOException("connection closed at " + done + " of " + total + " bytes");
            }
            // An older file at the path is deleted first, since renameTo can fail onto an existing
            // target.
            if ((file.exists() && !file.delete()) || !temp.renameTo(file)) {
                throw new IOException("cannot move " + temp + " to " + file);
            }
            notifyEnd(file, true);
            taskListener.completed(handle);
        } catch (Exception e) {
            Logger.e(TAG, "download failed: " + e);
            notifyEnd(file, false);
            taskListener.error(handle, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void pausedAt(DownloadTaskHandle handle, DownloadTaskListener taskListener, File file, long done, long total) {
        notifyEnd(file, false);
        taskListener.paused(handle, (int) done, (int) total);
    }

    private void notifyProgress(File file, int percent, long total) {
        if (!showNotification) {
            return;
        }
        notify(file, new NotificationCompat.Builder(context(), TAG)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(file.getName())
                .setProgress(100, percent, total <= 0)
                .setOnlyAlertOnce(true)
                .setOngoing(true));
    }

    /**
     * A finished download leaves a "done" notification; a paused or failed one removes it.
     */
    private void notifyEnd(File file, boolean completed) {
        if (!showNotification) {
            return;
        }
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        if (completed) {
            notify(file, new NotificationCompat.Builder(context(), TAG)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(file.getName())
                    .setAutoCancel(true));
        } else if (manager != null) {
            // Same tag and id as notify(), so this removes that file's progress notification.
            manager.cancel(TAG, file.getAbsolutePath().hashCode());
        }
    }

    private void notify(File file, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(TAG, file.getAbsolutePath().hashCode(), builder.build());
        }
    }

    private static Context context() {
        return TheApplication.getAppContext();
    }
}
