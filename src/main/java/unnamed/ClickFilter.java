package unnamed;

/**
 * The app-wide {@link ClickGuard}, for callers that check clicks statically.
 */
public class ClickFilter {

    private static final ClickGuard GUARD = new ClickGuard();

    public static boolean isFastClick(int id) {
        return GUARD.isFastClick(id);
    }
}
