package com.drasator.volume.visibilizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Visualizer which draws simple bars based on the current audio data.
 */
public class BarVisualizer extends BaseVisualizer {

    private float density = 50;
    private int gap;

    public BarVisualizer(Context context) {
        super(context);
    }

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarVisualizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        // Fifty bars with a 4 px gap between them.
        density = 50f;    // Number of bars
        gap = 4;        // Gap between bars
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets density (number of bars) to draw, for the best visual results pick
     * <b>power of 2 number</b> between 10 and 256
     *
     * @param density between 10 and 256
     */
    public void setDensity(float density) {
        // Clamped to 10..256. A fraction is kept as is, so 10.5 makes the draw loop run 11 times.
        this.density = density;
        if (density > 256) this.density = 256;
        else if (density < 10) this.density = 10;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (bytes == null) return;

        // For example, a 1000 px width with 50 bars gives 20 px bars drawn with a 16 px stroke.
        // div spreads the bars evenly across the capture.
        float barWidth = getWidth() / density;
        float div = bytes.length / density;

        paint.setStrokeWidth(barWidth - gap);

        for (int i = 0; i < density; i++) {
            int bytePosition = (int) Math.ceil(i * div);
            // Silence (unsigned 128, held as -128) gives top equal to the height, so no bar. A
            // sample of 0 gives a full-height bar, and 255 gives 127/128 of the height.
            int top = getHeight() + ((byte) (Math.abs(bytes[bytePosition]) + 128)) * getHeight() / 128;
            float barX = i * barWidth + barWidth / 2;
            canvas.drawLine(barX, getHeight(), barX, top, paint);
        }

        super.onDraw(canvas);
    }

}
