package unnamed;

/**
 * Callbacks of the app's two-button dialogs (DialogBuilder, UpdateDialog).
 */
public final class DialogCallbacks {

    private DialogCallbacks() {
    }

    /**
     * Dialogs call onPositiveClick, onNegativeClick and onCancel. Listeners override either
     * those or, as the update prompt does, onConfirm and onLater, which the two button calls
     * lead to by default.
     */
    public interface Listener {
        default void onPositiveClick() {
            onConfirm();
        }

        default void onNegativeClick() {
            onLater();
        }

        default void onConfirm() {
        }

        default void onLater() {
        }

        /**
         * The dialog was dismissed without a button (back key, outside touch).
         */
        void onCancel();
    }
}
