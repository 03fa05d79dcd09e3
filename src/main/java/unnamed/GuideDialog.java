package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jb.networkspeed.R;

/**
 * Asks the user, before the force boost, to turn on its accessibility service (isAccessibility)
 * or to let the app draw over other apps: a title, the explanation set with setContent, and
 * confirm, cancel and close buttons. Confirm also dismisses the dialog.
 */
public class GuideDialog extends BaseDialog {

    private final boolean isAccessibility;
    private String content;
    private OnButtonClickListener listener;

    public GuideDialog(Activity activity, boolean isAccessibility) {
        super(activity);
        this.isAccessibility = isAccessibility;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_boost_guide);
        ((TextView) findViewById(R.id.tv_guide_title)).setText(isAccessibility
                ? R.string.boost_guide_accessibility_title : R.string.boost_guide_overlay_title);
        ((TextView) findViewById(R.id.tv_guide_content)).setText(content);
        findViewById(R.id.tv_guide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_guide_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.tv_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
