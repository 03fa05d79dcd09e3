package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;

/**
 * The "new version" dialog: title, release notes, an update button and a later/cancel button.
 * The listener hears the buttons (onPositiveClick / onNegativeClick) and a cancel by the back
 * key.
 */
public class UpdateDialog extends BaseDialog {

    private final TextView titleText;
    private final TextView messageText;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private DialogCallbacks.Listener listener;

    public UpdateDialog(Activity activity, boolean cancelOnTouchOutside) {
        super(activity, cancelOnTouchOutside);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        titleText = (TextView) root.findViewById(R.id.update_dialog_title);
        messageText = (TextView) root.findViewById(R.id.update_dialog_message);
        positiveButton = (TextView) root.findViewById(R.id.update_dialog_positive);
        negativeButton = (TextView) root.findViewById(R.id.update_dialog_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        setContentView(root);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
    }

    /**
     * For a forced update: only the update button is left.
     */
    public void hideNegative() {
        negativeButton.setVisibility(View.GONE);
    }

    public void setListener(DialogCallbacks.Listener listener) {
        this.listener = listener;
    }
}
