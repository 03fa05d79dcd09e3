/*
 * Wraps one AlertDialog built in the constructor. Its three callbacks read the listener field at
 * click time, so setListener works before or after show, and a later call replaces the earlier
 * listener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jb.networkspeed.R;

/**
 * Offers to turn on the smart lock screen. Confirm and cancel go to the ActionListener; with
 * cancelable set, leaving the dialog with back counts as cancel.
 */
public class SmartLockDialog {

    /**
     * The user's answer.
     */
    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog dialog;
    /**
     * Null until setListener is called; every callback checks it, so an answer given with no
     * listener set does nothing.
     */
    private ActionListener listener;

    public SmartLockDialog(Context context, boolean cancelable) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.smart_lock_dialog_title)
                .setMessage(R.string.smart_lock_dialog_message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.smart_lock_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(R.string.smart_lock_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Reached only when cancelable is true and the user leaves with back. The
                    // buttons dismiss rather than cancel, so the negative button does not report
                    // onCancel twice.
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each call shows the same dialog instance, and the listener is kept after an answer.
     */
    public void show() {
        dialog.show();
    }
}
