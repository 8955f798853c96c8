package com.drasator.volume.visibilizer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * A class that draws visualizations of data received from an
 * {@link Visualizer.OnDataCaptureListener#onWaveFormDataCapture } callback.
 */
public abstract class BaseVisualizer extends View {

    /**
     * Latest waveform capture. It is null before the first capture and after release, and
     * subclasses then skip drawing.
     */
    protected byte[] bytes;
    protected Paint paint;
    protected Visualizer visualizer;

    protected int color = Color.BLUE;

    /**
     * Each constructor creates the paint before the subclass init, so init can configure it.
     */
    public BaseVisualizer(Context context) {
        super(context);
        init(null);
        init();
    }

    public BaseVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        init();
    }

    public BaseVisualizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
        init();
    }

    protected abstract void init();

    private void init(AttributeSet attrs) {
        paint = new Paint();
    }

    /**
     * Sets the color of the visualizer.
     *
     * @param color color to create visualizations with
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Links the visualizer to a player
     *
     * @param player MediaPlayer instance to link to
     */
    @Deprecated
    public void setPlayer(MediaPlayer player) {
        setPlayer(player.getAudioSessionId());
    }

    /**
     * Links the visualizer to a player started on
     * {@link MediaPlayer#getAudioSessionId()}
     *
     * @param audioSessionId to link to
     */
    public void setPlayer(int audioSessionId) {
        // Frees the Visualizer of an earlier session first.
        release();
        visualizer = new Visualizer(audioSessionId);
        // Capture size can only be changed while the Visualizer is disabled, so it is switched off
        // for setup and enabled again afterwards.
        visualizer.setEnabled(false);
        // Uses the largest capture size the platform supports.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures the waveform only, at a third of the maximum rate. Each capture replaces bytes
        // and requests a redraw.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                BaseVisualizer.this.bytes = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

            }
        }, Visualizer.getMaxCaptureRate() / 3, true, false);
        visualizer.setEnabled(true);
    }

    /**
     * Call to release the resources used by the Visualizer. Make sure to call
     * this when the player has ended.
     */
    public void release() {
        // Does nothing before setPlayer. Otherwise it frees the Visualizer and clears the data so
        // the view draws nothing.
        if (visualizer == null) return;
        visualizer.release();
        bytes = null;
        invalidate();
    }

    public Visualizer getVisualizer() {
        return visualizer;
    }
}
