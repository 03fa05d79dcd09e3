package unnamed;

/**
 * What the home page offers the rating prompt and the network monitor: the mobile speed test, the
 * three rating dialogs, the feedback screen and the location check.
 */
public class ScreenEvents {

    public interface Listener {
        void openSpeedTestFromMobile();

        void showPrimaryDialog(PopupDialog.PopupListener listener);

        void showSecondaryDialog(PopupDialog.PopupListener listener);

        void showTertiaryDialog(PopupDialog.PopupListener listener);

        void dismissPrimaryDialog();

        void dismissSecondaryDialog();

        void dismissTertiaryDialog();

        void openFeedback();

        boolean isLocationOn();
    }
}
