package unnamed;

/**
 * A download started by DownloadBuilder, handed to each DownloadTaskListener callback.
 */
public class DownloadTaskHandle {
    private volatile boolean pauseRequested;

    /**
     * Stops the download after the block being written; the listener then hears paused and the
     * part already downloaded is kept, so the same URL and path start again from there.
     */
    public void pause() {
        pauseRequested = true;
    }

    boolean isPauseRequested() {
        return pauseRequested;
    }
}
