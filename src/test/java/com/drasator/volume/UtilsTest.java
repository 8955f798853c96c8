/*
 * Robolectric unit tests of the formatting and conversion helpers in AppUtils and MainApplication,
 * FileUtils path lookup, and two custom views. Each test calls its target directly with fixed
 * inputs chosen at unit boundaries. BarVisualizer is drawn onto a recording Canvas, under a
 * Visualizer shadow that reports a capture size range. VolumeCircle is fed synthetic touch events
 * inside a 200 by 200 frame.
 */
package com.drasator.volume;

import static com.drasator.volume.app.MainApplication.*;
import static com.drasator.volume.utils.AppUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.drasator.volume.app.MainApplication;
import com.drasator.volume.listeners.OnVolumeChangeListener;
import com.drasator.volume.utils.FileUtils;
import com.drasator.volume.utils.VolumeCircle;
import com.drasator.volume.visibilizer.BarVisualizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void formatTimeSizeAndDuration() {
        assertEquals("05", formatTime(5));
        assertEquals("12", formatTime(12));
        // 104857 / 1024 = 102.399, shown as "102.4 KB"; one byte more reaches 0.1 of 1048576 and
        // switches to "0.1 MB". The MB-to-GB step at 107374182 and 107374183 follows the same
        // pattern.
        assertEquals("102.4 KB", formatSize(app, 104857));
        assertEquals("0.1 MB", formatSize(app, 104858));
        assertEquals("102.4 MB", formatSize(app, 107374182));
        assertEquals("0.1 GB", formatSize(app, 107374183));
        // 999 ms truncates to "00:00". Hours appear only from 3600000 ms, and a "d" day count from
        // 86400000 ms; for example, 3725000 ms is 1 h 2 min 5 s.
        assertEquals("00:00", formatDuration(app, 999));
        assertEquals("59:59", formatDuration(app, 3599999));
        assertEquals("01:00:00", formatDuration(app, 3600000));
        assertEquals("01:02:05", formatDuration(app, 3725000));
        assertEquals("23:59:59", formatDuration(app, 86399999));
        assertEquals("1d 00:00:00", formatDuration(app, 86400000));
        assertEquals("2d 01:02:05", formatDuration(app, 2 * 86400000L + 3725000));
    }

    @Test
    public void formatFreeShowsLargestUnitInPlurals() {
        // Only the largest unit is printed: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second,
        // shown as "1 day". Values under 1000 ms leave the text empty, and 51200 bytes shows as
        // "50.0 KB".
        String[][] cases = {{"90061000", "1 day"}, {"172800000", "2 days"}, {"3661000", "1 hour"},
                {"7200000", "2 hours"}, {"61000", "1 minute"}, {"120000", "2 minutes"},
                {"1000", "1 second"}, {"59999", "59 seconds"}, {"999", ""}};
        for (String[] c : cases)
            assertEquals("50.0 KB free, " + c[1] + " left", app.formatFree(51200, Long.parseLong(c[0])));
    }

    /**
     * Gives Visualizer.getCaptureSizeRange a fixed range of 128 to 1024 for the visualizer under
     * test.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() { return new int[]{128, 1024}; }
    }

    @Test
    @Config(shadows = DeviceVisualizer.class)
    public void barVisualizerDrawsEachCaptureWithinDensity() {
        BarVisualizer bars = new BarVisualizer(app);
        bars.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        bars.layout(0, 0, 100, 64);
        bars.setPlayer(0);
        ShadowVisualizer shadow = shadowOf(bars.getVisualizer());
        byte[] sample = {0};
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] b) {
                Arrays.fill(b, sample[0]);
                return 0;
            }
        });
        // Nothing is drawn before the first capture; a capture must invalidate the view and then
        // draw 50 bars.
        assertEquals(0, draw(bars).size());
        shadowOf(bars).clearWasInvalidated();
        shadow.triggerDataCapture();
        assertTrue(shadowOf(bars).wasInvalidated());
        List<Float> tops = draw(bars);
        assertEquals(50, tops.size());
        assertEquals(0f, tops.get(0), 0f);
        // (byte) 128 is -128 in Java, and with it the last bar's top reaches 64, the full view
        // height.
        sample[0] = (byte) 128;
        shadow.triggerDataCapture();
        assertEquals(64f, draw(bars).get(49), 0f);
        // The test expects a density of 5 to draw 10 bars and a density of 300 to draw 256; after
        // release, nothing is drawn.
        bars.setDensity(5);
        assertEquals(10, draw(bars).size());
        bars.setDensity(300);
        assertEquals(256, draw(bars).size());
        bars.release();
        assertEquals(0, draw(bars).size());
    }

    /**
     * Records the end y of every drawLine call, so the list size is the number of bars drawn.
     */
    private static List<Float> draw(View v) {
        List<Float> tops = new ArrayList<>();
        v.draw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, android.graphics.Paint p) {
                tops.add(y1);
            }
        });
        return tops;
    }

    @Test
    public void timeConversions() {
        // Minutes are not zero-padded, and an hour field appears only from 3600000 ms.
        assertEquals("0:00", milliSecondsToTimer(0));
        assertEquals("0:59", milliSecondsToTimer(59999));
        assertEquals("59:59", milliSecondsToTimer(3599999));
        assertEquals("1:00:00", milliSecondsToTimer(3600000));
        // progressToTimer converts a 0 to 100 percentage of the total: 50 % of 200000 ms is
        // 100000.
        assertEquals(0, progressToTimer(0, 200000));
        assertEquals(100000, progressToTimer(50, 200000));
        assertEquals(200000, progressToTimer(100, 200000));
    }

    @Test
    public void percentages() {
        assertEquals(0, getProgressPercentage(0, 200));
        assertEquals(50, getProgressPercentage(100, 200));
        assertEquals(100, getProgressPercentage(200, 200));
        // A zero total gives 0 instead of dividing by it.
        assertEquals(0, getProgressPercentage(100, 0));
    }

    @Test
    public void getPathByScheme() {
        TestMedia.register();
        String path = TestMedia.song("Artist", "Album", "Song", 1000);
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        assertEquals("/sdcard/Music/a.mp3", FileUtils.getPath(app, Uri.parse("file:///sdcard/Music/a.mp3")));
        // The first inserted row has id 1 and resolves to its path; an unknown id and an http URI
        // both give null.
        assertEquals(path, FileUtils.getPath(app, ContentUris.withAppendedId(media, 1)));
        assertNull(FileUtils.getPath(app, ContentUris.withAppendedId(media, 99)));
        assertNull(FileUtils.getPath(app, Uri.parse("http://example.com/a.mp3")));
    }

    @Test
    public void volumeCircleTurnsAngleIntoStep() {
        VolumeCircle circle = new VolumeCircle(app);
        FrameLayout frame = new FrameLayout(app);
        // The frame places the circle at 200 by 200, so its center is at (100, 100) for the
        // touches below.
        frame.addView(circle, 200, 200);
        frame.measure(0, 0);
        frame.layout(0, 0, 200, 200);
        List<String> calls = new ArrayList<>();
        circle.setOnVolumeChangeListener(new OnVolumeChangeListener() {
            public void onProgressChanged(VolumeCircle c, int p) { calls.add("" + p); }
            public void onStartTrackingTouch(VolumeCircle c) { calls.add("start"); }
            public void onStopTrackingTouch(VolumeCircle c) { calls.add("stop"); }
        });
        // The down touch reports start, and the three moves report 13, 25 and 0. The last move,
        // crossing the bottom at (90, 200), reports nothing, and up reports stop.
        touch(circle, MotionEvent.ACTION_DOWN, 50, 150);
        touch(circle, MotionEvent.ACTION_MOVE, 100, 0);
        touch(circle, MotionEvent.ACTION_MOVE, 150, 150);
        touch(circle, MotionEvent.ACTION_MOVE, 110, 200);
        touch(circle, MotionEvent.ACTION_MOVE, 90, 200);
        touch(circle, MotionEvent.ACTION_UP, 90, 200);
        assertEquals(Arrays.asList("start", "13", "25", "0", "stop"), calls);
        // setProgress clamps its value: 99 becomes 25 and -5 becomes 0, and both are reported to
        // the listener.
        circle.setProgress(99);
        circle.setProgress(-5);
        assertEquals(Arrays.asList("25", "0"), calls.subList(5, 7));
        assertEquals(0, circle.getProgress());
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
