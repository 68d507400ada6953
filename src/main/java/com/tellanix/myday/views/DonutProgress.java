/*
 * Each setter stores one field and calls invalidate, and onDraw rebuilds the whole picture from
 * the fields on every pass. It converts the dp stroke widths to pixels with the display density
 * and fits the ring inside the view. It then draws the unfinished arc, then the finished arc
 * clockwise from twelve o'clock, and finally the percentage text.
 */
package com.tellanix.myday.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the finished arc covers progress over max, the rest of the ring is unfinished. Stroke
 * widths are given in dp; the progress as a percentage is drawn in the middle in the text colour.
 */
public class DonutProgress extends View {

    private int max = 100;
    private int progress;
    private int finishedStrokeColor = Color.BLUE;
    private int unfinishedStrokeColor = Color.LTGRAY;
    private float finishedStrokeWidth = 10;
    private float unfinishedStrokeWidth = 10;
    private int textColor = Color.BLACK;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setFinishedStrokeWidth(float dp) {
        finishedStrokeWidth = dp;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float dp) {
        unfinishedStrokeWidth = dp;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    private float getProgressAngle() {
        // A max of zero or less draws no finished arc instead of dividing by zero. Example:
        // progress 3 with max 10 gives 360 * 3 / 10 = 108 degrees.
        return max > 0 ? 360f * progress / max : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float finished = finishedStrokeWidth * density;
        float unfinished = unfinishedStrokeWidth * density;
        // A stroke is centred on the oval's edge, so insetting by half the wider stroke keeps it
        // inside the view. Example: 10 dp at density 2 is 20 px, so the inset is 10 px.
        float inset = Math.max(finished, unfinished) / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unfinished);
        paint.setColor(unfinishedStrokeColor);
        // The unfinished arc starts where the finished one ends and sweeps the rest, so the two
        // arcs together make one full turn. Example: with 108 degrees finished, it starts at -90 +
        // 108 = 18 and sweeps 252.
        canvas.drawArc(oval, -90 + getProgressAngle(), 360 - getProgressAngle(), false, paint);
        paint.setStrokeWidth(finished);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(oval, -90, getProgressAngle(), false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 5f);
        // Integer division truncates: 3 of 10 shows 30%, and 2 of 3 shows 66%.
        String text = (max > 0 ? progress * 100 / max : 0) + "%";
        // Subtracting ascent, which is negative, and descent moves the baseline so the glyphs are
        // centred vertically around the view's middle.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
