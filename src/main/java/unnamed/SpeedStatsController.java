package unnamed;

/**
 * Decides when the home page asks for a rating. The prompt comes back to the home page after the
 * user got something done (a result page or a boost), never before the page has been resumed once,
 * at most MAX_APPEAR_TIMES times and at most once a day, and never again once the user rated.
 * Liking the app leads to the store dialog, disliking it to the feedback dialog.
 */
public class SpeedStatsController {

    static final int MAX_APPEAR_TIMES = 3;
    static final long DAY = 24 * 60 * 60 * 1000L;

    private static volatile boolean enabled;
    private static volatile boolean boostDone;

    private ScreenEvents.Listener view;
    private RateRecord.Store store;
    private long resumeTime;

    public SpeedStatsController(ScreenEvents.Listener view, RateRecord.Store store) {
        this.view = view;
        this.store = store;
    }

    /**
     * Set when a result page was shown (true) or the app ends (false).
     */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setBoostDone(boolean done) {
        boostDone = done;
    }

    public void setResumeTime(long time) {
        resumeTime = time;
    }

    public void refresh() {
        if (view == null || store == null || resumeTime == 0) {
            return;
        }
        if (!enabled && !boostDone) {
            return;
        }
        if (store.isRated() || store.getAppearTimes() >= MAX_APPEAR_TIMES) {
            return;
        }
        long now = System.currentTimeMillis();
        if (store.isPopShown() && now - store.getLastRateTime() < DAY) {
            return;
        }
        enabled = false;
        boostDone = false;
        store.setPopShown();
        store.setLastRateTime(now);
        store.setAppearTimes(store.getAppearTimes() + 1);
        view.showPrimaryDialog(new PopupDialog.PopupListener() {
            @Override
            public void onConfirm() {
                if (view == null) {
                    return;
                }
                view.dismissPrimaryDialog();
                view.showSecondaryDialog(storeListener);
            }

            @Override
            public void onCancel() {
                if (view == null) {
                    return;
                }
                view.dismissPrimaryDialog();
                view.showTertiaryDialog(feedbackListener);
            }
        });
    }

    private final PopupDialog.PopupListener storeListener = new PopupDialog.PopupListener() {
        @Override
        public void onConfirm() {
            if (store != null) {
                store.setRated();
            }
            if (view != null) {
                view.dismissSecondaryDialog();
            }
        }

        @Override
        public void onCancel() {
            if (view != null) {
                view.dismissSecondaryDialog();
            }
        }
    };

    private final PopupDialog.PopupListener feedbackListener = new PopupDialog.PopupListener() {
        @Override
        public void onConfirm() {
            if (store != null) {
                store.setExitShown(true);
            }
            if (view != null) {
                view.dismissTertiaryDialog();
                view.openFeedback();
            }
        }

        @Override
        public void onCancel() {
            if (view != null) {
                view.dismissTertiaryDialog();
            }
        }
    };

    public void release() {
        if (store != null) {
            store.release();
            store = null;
        }
        view = null;
    }
}
