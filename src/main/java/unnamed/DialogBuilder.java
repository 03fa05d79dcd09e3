/*
 * Builds a two-button confirm dialog from one inflated layout. The constructor wires both buttons
 * and the cancel path to one listener field, and the setters fill texts, colours and icons in any
 * order. show() applies the chosen width once the window is up. The listener is read at click
 * time, so it may be set before or after show().
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.networkspeed.R;

/**
 * A plain confirm dialog set up step by step: title (with optional icons), message, yes and no
 * buttons. The listener hears yes, no, or a cancel by back or outside touch.
 */
public class DialogBuilder extends BaseDialog {

    private final View root;
    private final TextView titleText;
    protected final TextView messageText;
    private final TextView positiveButton;
    protected final TextView negativeButton;
    /**
     * Null is allowed: the buttons still dismiss and no callback runs.
     */
    private DialogCallbacks.Listener listener;
    /**
     * Read only in show(), so a setWidth after showing waits for the next show.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

    public DialogBuilder(Activity activity) {
        this(activity, true);
    }

    /**
     * Subclasses choose whether an outside touch cancels; the public constructor passes true.
     */
    protected DialogBuilder(Activity activity, boolean cancelOnTouchOutside) {
        super(activity, cancelOnTouchOutside);
        root = LayoutInflater.from(activity).inflate(R.layout.dialog_builder, null);
        titleText = (TextView) root.findViewById(R.id.dialog_builder_title);
        messageText = (TextView) root.findViewById(R.id.dialog_builder_message);
        positiveButton = (TextView) root.findViewById(R.id.dialog_builder_positive);
        negativeButton = (TextView) root.findViewById(R.id.dialog_builder_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog before the listener runs; a dismiss does not
                // fire the cancel listener below, so a click reports only its own callback.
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
        // Runs only for a cancel (back key, outside touch), not after a button's dismiss.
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

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * setCompoundDrawables draws each drawable at its own bounds, so callers must set bounds
     * first; null leaves that side empty.
     */
    public void setTitleDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        titleText.setCompoundDrawables(left, top, right, bottom);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setMessage(int resId) {
        messageText.setText(resId);
    }

    public void setMessageColor(int color) {
        messageText.setTextColor(color);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
    }

    public void setListener(DialogCallbacks.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show() so it applies to the shown dialog's window; the height always
        // wraps the content.
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
