package unnamed;

import android.util.SparseArray;

/**
 * Drops repeated clicks: a click on a view id within the interval of the last accepted click on
 * the same id is too fast. Every check method answers true for a click to drop.
 */
public class ClickGuard {

    private long interval;
    private final SparseArray<Long> lastClicks = new SparseArray<>();

    public ClickGuard() {
        this(500L);
    }

    public ClickGuard(long interval) {
        this.interval = interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public synchronized boolean isFastClick(int id) {
        long now = android.os.SystemClock.elapsedRealtime();
        Long last = lastClicks.get(id);
        if (last != null && now - last < interval) {
            return true;
        }
        lastClicks.put(id, now);
        return false;
    }

    public boolean isBlocked(int id) {
        return isFastClick(id);
    }

    public boolean check(int id) {
        return isFastClick(id);
    }

    public boolean allow(int id) {
        return isFastClick(id);
    }

    public boolean isRapidClick(int id) {
        return isFastClick(id);
    }

    public boolean isFastDoubleClick(int id) {
        return isFastClick(id);
    }

    public boolean isRepeatedClick(int id) {
        return isFastClick(id);
    }
}
