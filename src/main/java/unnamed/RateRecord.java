/*
 * Declares what the rating prompt needs saved: whether the user rated, which dialogs appeared, how
 * often the prompt showed, and its install and rating times.
 */
package unnamed;

/**
 * The rating prompt's saved state.
 */
public class RateRecord {

    /**
     * Kept by RateRecordStore in preferences.
     */
    public interface Store {
        boolean isRated();

        boolean isExitShown();

        void setExitShown(boolean shown);

        void setRated();

        long getFirstInstallTime();

        long getLastRateTime();

        void setLastRateTime(long time);

        boolean isPopShown();

        void setPopShown();

        int getAppearTimes();

        void setAppearTimes(int times);

        void release();
    }
}
