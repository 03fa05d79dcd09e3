/*
 * Pairs a view that shows the switch state with a presenter that reads and flips it.
 */
package unnamed;

/**
 * The spy detection switch dialog.
 */
public class SpyDetectContract {
    public interface View {
        void showEnabled();

        void showDisabled();
    }

    public interface Presenter {
        void refresh();

        boolean isEnabled();

        boolean toggle();
    }
}
