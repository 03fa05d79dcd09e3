package com.jb.networkspeed.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The firewall's umbrella: an image that is shown open while the firewall is on and folded while
 * it is off. The view is selected while open, so state drawables can follow it.
 */
public class UmbrellaStandView extends ImageView {

    public UmbrellaStandView(Context context) {
        super(context);
    }

    public UmbrellaStandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UmbrellaStandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the umbrella image and whether it stands open.
     */
    public void setUmbrellaImg(int resId, boolean opened) {
        setImageResource(resId);
        setSelected(opened);
    }
}
