package unnamed;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The boost percent: checked apps and the cache free their shares, the foreground's share is
 * never freed, so a boost never reads as the result page's best state (100).
 */
public class NewOptimizeModelTest {

    private static OptimizeAppInfo app(boolean selected) {
        OptimizeAppInfo info = new OptimizeAppInfo();
        info.selected = selected;
        return info;
    }

    @Test
    public void percentCountsCheckedAppsAndCacheAndStaysBelowBest() {
        NewOptimizeModel model = new NewOptimizeModel();
        model.setApps(Arrays.asList(app(true), app(false), app(true)));
        model.setClearSysCache(true);
        assertEquals(60, model.getBoostPercent());
        assertEquals(2, model.getSelectedApps().size());

        model.setApps(Arrays.asList(app(true)));
        assertEquals(66, model.getBoostPercent());
        model.setClearSysCache(false);
        assertEquals(33, model.getBoostPercent());
    }
}
