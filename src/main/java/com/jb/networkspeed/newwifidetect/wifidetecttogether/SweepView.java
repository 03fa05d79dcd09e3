package com.jb.networkspeed.newwifidetect.wifidetecttogether;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The radar sweep of the Wi-Fi check's circle animation; the screen turns it while a phase runs.
 */
public class SweepView extends ImageView {

    public SweepView(Context context) {
        super(context);
    }

    public SweepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SweepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
