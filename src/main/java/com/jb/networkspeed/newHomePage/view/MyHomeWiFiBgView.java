/*
 * Fills a disc centered in the view and makes the view clickable, so it takes touches and shows a
 * pressed state itself.
 */
package com.jb.networkspeed.newHomePage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home page's clickable ball: a translucent white disc behind the Wi-Fi icon and name.
 */
public class MyHomeWiFiBgView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyHomeWiFiBgView(Context context) {
        this(context, null);
    }

    public MyHomeWiFiBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33FFFFFF);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side, so a non-square view still gets a round disc
        // touching its two narrow edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
