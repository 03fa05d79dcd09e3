package unnamed;

/**
 * Hears the stages of a DownloadBuilder download, on the download's own thread. Every callback
 * does nothing by default; byte counts are ints, totals -1 when the server did not say.
 */
public abstract class DownloadTaskListener {

    /**
     * Queued; {@code completedBytes} is what an earlier, paused download left.
     */
    protected void pending(DownloadTaskHandle handle, int completedBytes, int totalBytes) {
    }

    /**
     * The server answered. {@code isAcceptRanges}: it continues the earlier part instead of
     * sending the whole file again. Pausing the handle here stops before any byte is read.
     */
    protected void connected(DownloadTaskHandle handle, String etag, boolean isAcceptRanges,
                             int completedBytes, int totalBytes) {
    }

    protected void progress(DownloadTaskHandle handle, int completedBytes, int totalBytes) {
    }

    protected void paused(DownloadTaskHandle handle, int completedBytes, int totalBytes) {
    }

    /**
     * The file is complete at its path.
     */
    protected void completed(DownloadTaskHandle handle) {
    }

    /**
     * The connection or the file failed; the part downloaded is kept for a later resume.
     */
    protected void error(DownloadTaskHandle handle, Throwable tr) {
    }

    /**
     * A download to the same path is already running; this one is not started.
     */
    protected void warn(DownloadTaskHandle handle) {
    }
}
