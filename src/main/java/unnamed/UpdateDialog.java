package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The "new version" dialog: title, release notes, an update button and a later/cancel button.
 * The listener hears the buttons (onPositiveClick / onNegativeClick) and a cancel by the back
 * key.
 */
public class UpdateDialog extends DialogBuilder {

    public UpdateDialog(Activity activity, boolean cancelOnTouchOutside) {
        super(activity, cancelOnTouchOutside);
    }

    public void setTitleText(int resId) {
        setTitle(resId);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * For a forced update: only the update button is left.
     */
    public void hideNegative() {
        negativeButton.setVisibility(View.GONE);
    }
}
