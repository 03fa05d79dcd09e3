/*
 * Draws a row of five stars for a float score, each one full, half or blank, using fixed spacing.
 * The view's size comes from the full-star drawable and ignores the parent's measure specs.
 * Setting the score schedules a redraw.
 */
package com.jb.networkspeed.function.fakefullscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jb.networkspeed.R;

import unnamed.DimenUtil;

public class ShuffleStartView extends View {
    private int starWidth;
    private int starHeight;

    private int totalWidth;

    private Drawable fullStar;
    private Drawable blankStar;
    private Drawable halfStar;

    private int starSpacing;
    private float score;

    public ShuffleStartView(Context context) {
        super(context);
        initStars();
    }

    public ShuffleStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStars();
    }

    private void initStars() {
        Resources r = getResources();
        fullStar = r.getDrawable(R.drawable.star_full);
        halfStar = r.getDrawable(R.drawable.star_half);
        blankStar = r.getDrawable(R.drawable.star_blank);

        starSpacing = DimenUtil.dpToPx(3.0f);

        starHeight = fullStar.getIntrinsicHeight();
        starWidth = fullStar.getIntrinsicWidth();
        fullStar.setBounds(0, 0, starWidth, starHeight);
        halfStar.setBounds(0, 0, starWidth, starHeight);
        blankStar.setBounds(0, 0, starWidth, starHeight);

        // Spacing is counted after every star, so a 20px star with 3px spacing gives a width of
        // 115.
        totalWidth = (starWidth + starSpacing) * 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always exactly totalWidth by starHeight.
        setMeasuredDimension(totalWidth, starHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 5; i++) {
            drawStar(canvas, i);
        }
    }

    private void drawStar(Canvas canvas, int i) {
        // Saving and restoring undoes the translate, so every star is offset from the same origin.
        int count = canvas.save();
        canvas.translate((starWidth + starSpacing) * i, 0);

        // A grade of 0 or less draws a blank star, above 0 up to 0.5 a half star, and above 0.5 a
        // full star. With score 3.4, stars 0 to 2 are full, star 3 (grade 0.4) is half and star 4
        // is blank. With score 3.0, star 3 has grade 0 and is blank.
        float grade = score - i;
        if (grade <= 0) {
            blankStar.draw(canvas);
        } else {
            if (grade <= 0.5f) {
                halfStar.draw(canvas);
            } else {
                fullStar.draw(canvas);
            }
        }

        canvas.restoreToCount(count);
    }

    public void setScore(float score) {
        this.score = score;
        // postInvalidate lets setScore be called from a thread other than the UI thread.
        postInvalidate();
    }

    public float getScore() {
        return this.score;
    }
}
