package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.manager.PreferenceManager;

/**
 * First-run guide over the firewall tab: a dimmed full-screen layer with the umbrella drawn where
 * the tab's umbrella stands and a note pointing at the "?" mark. Closing it by its button, back or
 * a tap outside sets key_is_firewall_guide_close, so it is shown once.
 */
public class GuidePopup extends Dialog {

    private final ImageView umbrellaView;
    private final View noteView;

    public GuidePopup(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_firewall_guide);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        umbrellaView = (ImageView) findViewById(R.id.iv_guide_umbrella);
        noteView = findViewById(R.id.ll_guide_note);
        findViewById(R.id.tv_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markClosed();
                dismiss();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                markClosed();
            }
        });
    }

    private void markClosed() {
        PreferenceManager.getInstance(TheApplication.getAppContext())
                .putBoolean("key_is_firewall_guide_close", true);
    }

    /**
     * Shows the guide with the umbrella and the note at the given window positions. Before the tab
     * is laid out the positions are null, and the guide waits for a call that has them.
     */
    public void showGuide(int[] umbrellaLoc, int[] ringLoc) {
        if (isShowing() || umbrellaLoc == null || ringLoc == null) {
            return;
        }
        FrameLayout.LayoutParams umbrellaParams = (FrameLayout.LayoutParams) umbrellaView.getLayoutParams();
        umbrellaParams.leftMargin = umbrellaLoc[0];
        umbrellaParams.topMargin = umbrellaLoc[1];
        umbrellaView.setLayoutParams(umbrellaParams);
        FrameLayout.LayoutParams noteParams = (FrameLayout.LayoutParams) noteView.getLayoutParams();
        noteParams.topMargin = ringLoc[1];
        noteView.setLayoutParams(noteParams);
        show();
    }
}
