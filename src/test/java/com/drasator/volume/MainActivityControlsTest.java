/*
 * Robolectric tests of MainActivity's controls. They check the stream volume, bass boost strength,
 * label colours, playback state and time texts that follow from dial moves, preset clicks, an
 * opened file, seek drags and songs returned from the picker. Each test starts a fresh activity
 * into the field a and reads its private players by reflection. setUp raises the music stream's
 * maximum to 30, and tearDown clears the ChangeUI and GetMusicName singletons, which outlive each
 * test.
 */
package com.drasator.volume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import com.drasator.volume.activities.MainActivity;
import com.drasator.volume.activities.MusicActivity;
import com.drasator.volume.model.AudioFile;
import com.drasator.volume.utils.ChangeUI;
import com.drasator.volume.utils.GetMusicName;
import com.drasator.volume.utils.VolumeCircle;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityControlsTest {
    private MainActivity a;

    @Before
    public void setUp() {
        TestMedia.register();
        // Above the dial's 25 steps, so the pin to the stream's max is visible.
        shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamMaxVolume(30);
    }

    @After
    public void tearDown() {
        // The state is reset before the listener is removed, because changeState only stores a
        // value while a listener is set.
        ChangeUI.Companion.getInstance().changeState(false);
        ChangeUI.Companion.getInstance().setListener(null);
        GetMusicName.Companion.getInstance().setListener(null);
    }

    private MainActivity start(Intent i) {
        return a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /**
     * This reads a private field of the current activity a by name, so a must have been started
     * first.
     */
    private Object field(String name) throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    private int volume() {
        return ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int boost() throws Exception {
        return ((BassBoost) field("bassBoost")).getRoundedStrength();
    }

    private MediaPlayer mp() throws Exception {
        return (MediaPlayer) field("mp");
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each label must have the lit colour only if it is the lit id. No resource id is 0, so
     * passing 0 asserts that none is lit; the resource name labels any failure.
     */
    private void assertLit(int lit, int... ids) {
        for (int id : ids) {
            assertEquals(a.getResources().getResourceEntryName(id), a.getColor(id == lit ? R.color.primaryProgress : R.color.rateus_color),
                    ((TextView) a.findViewById(id)).getCurrentTextColor());
        }
    }

    /**
     * DOWN and MOVE each set the step under the point, and UP ends tracking, so one call is a
     * complete drag to that point.
     */
    private void drag(VolumeCircle v, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /**
     * This pushes a playing state through ChangeUI so that any registered listener runs before the
     * song name is read.
     */
    private String nowPlaying() {
        ChangeUI.Companion.getInstance().changeState(true);
        return text(R.id.musicName);
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void volumeDialSetsStreamVolumeAndPinsTopStepToMax() {
        start(new Intent());
        VolumeCircle v = a.findViewById(R.id.volumeBtn);
        // 24 of 25 steps on a stream of 30 gives 24 × 30 / 25 = 28.8, truncated to 28; 40 is
        // clamped by the dial to 25, which is the stream maximum of 30. Setting the progress in
        // code must not vibrate.
        v.setProgress(24);
        assertEquals(28, volume());
        v.setProgress(40);
        assertEquals(30, volume());
        assertFalse(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void volumeDragVibratesAndLightsMuteMaxOrNone() {
        start(new Intent());
        VolumeCircle v = a.findViewById(R.id.volumeBtn);
        int w = v.getWidth(), h = v.getHeight();
        int[] txt = {R.id.mute_txt, R.id.txt_max, R.id.nor_txt, R.id.hund_txt, R.id.one_three_txt, R.id.one_six_txt};
        // For a square view the corner (w, h) lies at 45 degrees, so fromStart = (45 − 135 + 720)
        // % 360 = 270, which gives step 25 and volume 30.
        drag(v, w, h);
        assertEquals(30, volume());
        assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertLit(R.id.txt_max, txt);
        // The midpoint of the left edge lies at 180 degrees: fromStart is 45, the step is round(45
        // / 270 × 25) = 4, and the volume is 4 × 30 / 25 = 4.8, truncated to 4, which lights no
        // label.
        drag(v, 0, h / 2f);
        assertEquals(4, volume());
        assertLit(0, txt);
        // The corner (0, h) of a square view lies at 135 degrees, the arc's start, so the step and
        // volume are 0 and mute is lit.
        drag(v, 0, h);
        assertEquals(0, volume());
        assertLit(R.id.mute_txt, txt);
    }

    @Test
    public void boostDialSetsStrengthFortyPerStep() throws Exception {
        start(new Intent().putExtra("fileName", TestMedia.song("Artist", "Album", "Loud", 60000)));
        // The boost is bound to mediaPlayer's audio session, so that player must play the song.
        assertTrue(((MediaPlayer) field("mediaPlayer")).isPlaying());
        ((VolumeCircle) a.findViewById(R.id.boostBtn)).setProgress(13);
        // 13 steps at 40 per step give a strength of 520.
        assertEquals(520, boost());
    }

    @Test
    public void presetsSetVolumeAndBoostAndLightOnlyThemselves() throws Exception {
        start(new Intent());
        int[] btn = {R.id.btnMute, R.id.btnNormal, R.id.btnFull, R.id.btn1, R.id.btn2, R.id.btn3};
        int[] txt = {R.id.mute_txt, R.id.nor_txt, R.id.txt_max, R.id.hund_txt, R.id.one_three_txt, R.id.one_six_txt};
        // These arrays run parallel to btn and txt. The strengths 280, 520 and 1000 are 7, 13 and
        // 25 steps at 40 each, and the normal volume of 15 is half of the 30 maximum.
        int[] vol = {0, 15, 30, 30, 30, 30};
        int[] str = {0, 0, 0, 280, 520, 1000};
        for (int i = 0; i < btn.length; i++) {
            a.findViewById(btn[i]).performClick();
            assertEquals(vol[i], volume());
            assertEquals(str[i], boost());
            assertLit(txt[i], txt);
        }
    }

    @Test
    public void openedFilePlaysWithNameSeekBarAndTimes() throws Exception {
        String path = TestMedia.song("Artist", "Album", "Opened", 65000);
        TestMedia.song("Artist", "Album", "Other", 1000);
        start(new Intent().putExtra("fileName", path));
        // This lets posted updates run before the texts are read; 65,000 ms shows as 1:05 in m:ss
        // form.
        idle(150);
        assertTrue(mp().isPlaying());
        assertEquals("Opened", nowPlaying());
        assertTrue(a.findViewById(R.id.recording_player_seek).isShown());
        assertEquals("0:00", text(R.id.recording_player_start));
        assertEquals("1:05", text(R.id.recording_player_end));
    }

    @Test
    public void openedFileOutsideMediaStorePlaysFromPath() throws Exception {
        String path = "/sdcard/Download/loose.mp3";
        // The path has no media store row, so only the shadow player learns its 5,000 ms length;
        // the expected name is the bare file name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        start(new Intent().putExtra("fileName", path));
        assertTrue(mp().isPlaying());
        assertEquals("loose.mp3", nowPlaying());
    }

    @Test
    public void seekDragMovesPlaybackAndUpdatesEvery100ms() throws Exception {
        start(new Intent().putExtra("fileName", TestMedia.song("Artist", "Album", "Seek", 60000)));
        SeekBar bar = a.findViewById(R.id.recording_player_seek);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // While tracking, 300 ms of updates must not move the bar off 50. On release, 50 % of
        // 60,000 ms puts playback at 30,000, so it reads 30,100 after another 100 ms, within a
        // tolerance of 100.
        l.onStartTrackingTouch(bar);
        bar.setProgress(50);
        idle(300);
        assertEquals(50, bar.getProgress());
        l.onStopTrackingTouch(bar);
        idle(100);
        assertEquals(30100, mp().getCurrentPosition(), 100);
        // 1,200 ms more reaches about 31,300 ms, so the start text shows 0:31 and the bar shows
        // 31,300 × 100 / 60,000 = 52.16, truncated to 52.
        idle(1200);
        assertEquals("0:31", text(R.id.recording_player_start));
        assertEquals(52, bar.getProgress());
    }

    /**
     * Builds the list the picker returns, with each song stored under Artist/Album, 60,000 ms
     * long, and ids starting at 1. The change button is clicked before the result is built, as a
     * user would open the picker first.
     */
    private Intent pick(int picked, String... titles) {
        ArrayList<AudioFile> list = new ArrayList<>();
        for (String t : titles) {
            AudioFile f = new AudioFile();
            f.setId(list.size() + 1);
            f.setName(t);
            f.setPath(TestMedia.song("Artist", "Album", t, 60000));
            f.setDuration(60000);
            f.setType("ALL");
            list.add(f);
        }
        a.findViewById(R.id.btnChange).performClick();
        return new Intent().putExtra("key_file_path", list.get(picked).getPath()).putExtra("key_all_music", list);
    }

    /**
     * Delivers data as though the picking MusicActivity had returned with that code.
     */
    private void result(int code, Intent data) {
        shadowOf(a).receiveResult(new Intent(a, MusicActivity.class), code, data);
    }

    @Test
    public void playPauseTogglesLocalPlayer() throws Exception {
        start(new Intent());
        result(Activity.RESULT_OK, pick(1, "A", "B"));
        android.view.View button = a.findViewById(R.id.play_pause);
        // Picking B with RESULT_OK starts it playing, so the first click pauses and clears the
        // selection, and the second click resumes.
        button.performClick();
        assertFalse(mp().isPlaying());
        assertFalse(button.isSelected());
        button.performClick();
        assertTrue(mp().isPlaying());
        assertTrue(button.isSelected());
    }

    /** Throws, as a device's MediaPlayer does, when started before a song is set. */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void start() {
            // Only the IDLE state throws, so a player that has a data source still starts through
            // the shadow.
            if (getState() == State.IDLE) throw new IllegalStateException();
            super.start();
        }
    }

    @Test
    @Config(shadows = DeviceMediaPlayer.class)
    public void playWithNoLocalSongLeavesPlayerIdle() throws Exception {
        start(new Intent());
        // No song has been chosen, so calling start() here would throw. The test expects no
        // exception, no playback and the button shown as selected.
        a.findViewById(R.id.play_pause).performClick();
        assertFalse(mp().isPlaying());
        assertTrue(a.findViewById(R.id.play_pause).isSelected());
    }

    @Test
    public void nextAndPreviousWrapAroundPickedList() throws Exception {
        start(new Intent());
        // A cancelled pick must not start playback; the OK pick that follows plays index 2, which
        // is C.
        result(Activity.RESULT_CANCELED, pick(2, "A", "B", "C"));
        assertFalse(mp().isPlaying());
        result(Activity.RESULT_OK, pick(2, "A", "B", "C"));
        assertEquals("C", nowPlaying());
        // Next from the last song wraps to A, previous from A wraps back to C, and previous again
        // gives B.
        a.findViewById(R.id.next).performClick();
        assertEquals("A", nowPlaying());
        a.findViewById(R.id.previous).performClick();
        assertEquals("C", nowPlaying());
        a.findViewById(R.id.previous).performClick();
        assertEquals("B", nowPlaying());
    }
}
