package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.jb.networkspeed.R;

/**
 * Base of the app's dialogs: a title-less dialog over an activity, with helpers to size and
 * place its window.
 */
public class BaseDialog extends Dialog {

    protected Activity activity;
    protected Context context;

    /**
     * Button callbacks of dialogs with confirm, cancel and close buttons.
     */
    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();

        void onClose();
    }

    public BaseDialog(Activity activity) {
        this(activity, true);
    }

    public BaseDialog(Activity activity, boolean cancelOnTouchOutside) {
        this(activity, R.style.base_dialog_theme, cancelOnTouchOutside);
    }

    public BaseDialog(Activity activity, int theme, boolean cancelOnTouchOutside) {
        super(activity, theme);
        this.activity = activity;
        this.context = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /**
     * Sets the window's width and height (pixels or the LayoutParams constants).
     */
    public void setLayout(int width, int height) {
        getWindow().setLayout(width, height);
    }

    /**
     * Places the window with the given gravity, offset by x and y pixels.
     */
    public void setGravityOffset(int x, int y, int gravity) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        params.gravity = gravity;
        getWindow().setAttributes(params);
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
