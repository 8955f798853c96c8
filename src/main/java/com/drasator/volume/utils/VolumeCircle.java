package com.drasator.volume.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drasator.volume.listeners.OnVolumeChangeListener;

/**
 * Round dial with steps 0 to MAX. The track is a 270 degree arc that opens at the bottom; a drag
 * turns the finger's angle around the centre into a step.
 */
public class VolumeCircle extends View {

    public static final int MAX = 25;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private OnVolumeChangeListener listener;

    public VolumeCircle(Context context) {
        this(context, null);
    }

    public VolumeCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0, 150, 136));
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves the dial to the step, kept within 0 to MAX, and tells the listener.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        if (listener != null) {
            listener.onProgressChanged(this, this.progress);
        }
        invalidate();
    }

    /**
     * The step under the point (x, y): the angle clockwise from the arc's start, as a share of the
     * sweep. Points in the gap at the bottom go to the nearer end.
     */
    int stepAt(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP) {
            fromStart = fromStart > (360 + SWEEP) / 2 ? 0 : SWEEP;
        }
        return (int) Math.round(fromStart / SWEEP * MAX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
        int step = stepAt(event.getX(), event.getY());
        if (step != progress) setProgress(step);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, trackPaint);
        canvas.drawArc(oval, START_ANGLE, SWEEP * progress / MAX, false, arcPaint);
    }
}
