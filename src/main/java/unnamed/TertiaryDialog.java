package unnamed;

import android.app.Activity;

import com.jb.networkspeed.R;

/**
 * Second rating step for a user who does not like the app: offers the feedback screen.
 */
public class TertiaryDialog extends PopupDialog {

    public TertiaryDialog(Activity activity) {
        super(activity, R.string.rate_tertiary_title, R.string.rate_tertiary_message,
                R.string.rate_tertiary_yes, R.string.rate_later);
    }
}
