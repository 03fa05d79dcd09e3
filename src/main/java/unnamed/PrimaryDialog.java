package unnamed;

import android.app.Activity;

import com.jb.networkspeed.R;

/**
 * First rating step: asks whether the user likes the app.
 */
public class PrimaryDialog extends PopupDialog {

    public PrimaryDialog(Activity activity) {
        super(activity, R.string.rate_primary_title, R.string.rate_primary_message, R.string.rate_primary_yes,
                R.string.rate_primary_no);
    }
}
