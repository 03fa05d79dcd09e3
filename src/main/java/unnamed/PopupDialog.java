package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;

/**
 * One step of the rating prompt: a title, a message and a yes and a no button. The listener hears
 * which button was pressed; closing the dialog any other way counts as no.
 */
public class PopupDialog extends BaseDialog {

    /**
     * The rating flow's answer to one dialog.
     */
    public interface PopupListener {
        void onConfirm();

        void onCancel();
    }

    private PopupListener listener;
    protected TextView titleText;
    protected TextView messageText;
    protected TextView confirmButton;
    protected TextView cancelButton;

    public PopupDialog(Activity activity, int title, int message, int confirm, int cancel) {
        super(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_rate_popup, null);
        titleText = (TextView) root.findViewById(R.id.rate_popup_title);
        messageText = (TextView) root.findViewById(R.id.rate_popup_message);
        confirmButton = (TextView) root.findViewById(R.id.rate_popup_confirm);
        cancelButton = (TextView) root.findViewById(R.id.rate_popup_cancel);
        titleText.setText(title);
        messageText.setText(message);
        confirmButton.setText(confirm);
        cancelButton.setText(cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        setContentView(root);
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * What the dialog itself does on yes, before the listener hears it.
     */
    protected void onConfirmClick() {
    }
}
