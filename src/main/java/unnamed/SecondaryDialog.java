/*
 * Second rating dialog: its yes button first tries to open the app's page in a store app, and then
 * the listener hears onConfirm, while later or any other close reaches the listener as cancel.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.jb.networkspeed.R;

/**
 * Second rating step for a user who likes the app: yes opens the app's store page.
 */
public class SecondaryDialog extends PopupDialog {

    public SecondaryDialog(Activity activity) {
        super(activity, R.string.rate_secondary_title, R.string.rate_secondary_message,
                R.string.rate_secondary_yes, R.string.rate_later);
    }

    @Override
    protected void onConfirmClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d("SecondaryDialog", "no store app: " + e.getMessage());
        }
    }
}
