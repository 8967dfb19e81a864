/*
 * Draws a circular progress indicator: a white ring inset by the padding dimension, with a black
 * arc on top that starts at 12 o'clock and sweeps clockwise in proportion to a 0 to 100 progress
 * value. SavingActivity feeds it percentages parsed from ffmpeg output through setProgress, which
 * redraws the view.
 */
package com.norlevik.cropvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private Paint paint;
    private int progress;
    private RectF arcBounds;
    private float padding;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.progress_width));

        padding = getContext().getResources().getDimension(R.dimen.padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - padding, paint);

        paint.setColor(Color.BLACK);
        // Angle 270 is 12 o'clock in Canvas degrees. Progress 25 sweeps 90 degrees and 100 sweeps
        // a full circle.
        canvas.drawArc(arcBounds, 270, progress / 100f * 360, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The arc bounds depend on the final size, so they are built here rather than in the
        // constructor.
        arcBounds = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
    }

    public void setProgress(int progress) {
        this.progress = progress;

        invalidate();
    }
}
