/*
 * Drives the app inside Robolectric the way the Android system would: it fills a media store
 * provider from WAV files, launches the app or has it open one file, then repeatedly advances the
 * main looper while playing the system's part. Each pass of run() opens activities the top screen
 * started, finishes screens below one that called finishAffinity, grants permission requests,
 * starts requested services, and delivers results from finished screens to their callers. The
 * screens list serves as the back stack, with the last entry on top. Each tap from the taps
 * property acts on the top screen and is followed by another run(), which ends by saving a PNG and
 * printing the visible texts.
 */
package com.drasator.volume;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android's part, played by Robolectric. Launches the app as its launcher would (or opens
 * -Dopen=PATH), starts what the app starts, runs the main looper's clock, grants what the app asks
 * for, taps -Dtaps=a,b,... and saves a PNG of each screen under target/screens/.
 * Run: mvn -q test -Dtest=StartApp [-Dopen=PATH] [-Dmusic=DIR] [-Dtaps=a,b]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.ShadowTaskActivity.class)
public class StartApp {

    /** Remembers finishAffinity(): on Android it finishes the screens below the caller too. */
    @Implements(Activity.class)
    public static class ShadowTaskActivity extends ShadowActivity {
        /**
         * This is set once the activity calls finishAffinity(); run() reads it to finish every
         * screen below this one.
         */
        boolean finishedAffinity;

        @Implementation
        @Override
        protected void finishAffinity() {
            finishedAffinity = true;
            super.finishAffinity();
        }
    }

    /** An open screen, and the screen that started it for a result, with the intent it sent. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * The caller is null when the screen was started without a request code, so no result goes
         * back; request is the intent handed back with the result.
         */
        final Screen caller;
        final Intent request;

        Screen(ActivityController<? extends Activity> controller, Screen caller, Intent request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    /**
     * Holds the open screens in start order; the last entry is the screen on top, which current()
     * returns.
     */
    private final List<Screen> screens = new ArrayList<>();
    /**
     * Collects every MediaPlayer the app creates, gathered by the create listener, so run() can
     * report whether music is playing.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Keeps the last permission request answered. It is compared by identity, so a request that
     * stays an activity's latest is granted once, not on every tick.
     */
    private ShadowActivity.PermissionsRequest answered;
    private int shots;
    /**
     * Each tick draws a frame onto this off-screen canvas, so views go through drawing as on a
     * display; the pixels are not kept.
     */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The listener is registered before launch, so players the app creates during setup are
        // recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers the provider under the media authority, so the MediaStore content URIs the app
        // queries resolve to it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String music = System.getProperty("music", "");
        // The store is filled before launch, so the app's first media store queries see the songs.
        if (!music.isEmpty()) scan(app, new File(music));
        Intent launch;
        String open = System.getProperty("open", "");
        if (!open.isEmpty()) {
            File file = new File(open).getAbsoluteFile();
            // This gives the shadow player the file's length, then builds an ACTION_VIEW intent,
            // limited to the app's package, that asks the app to open the file as audio.
            addMediaInfo(file);
            launch = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/*")
                    .setPackage(app.getPackageName());
        } else {
            launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        open(launch, null);
        run();
        // An unset property splits into one empty string, which is skipped; once every screen has
        // closed, the remaining taps are skipped as well.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty() || screens.isEmpty()) continue;
            System.out.println("tap: " + tap);
            tap(tap.trim());
            run();
        }
    }

    /** Fills the media store from DIR/Artist/Album/Title.wav, as a media scanner would. */
    private void scan(Context app, File dir) throws Exception {
        // Exactly three folder levels are read (artist, album, song); files other than .wav at the
        // song level are ignored, and plain files at the upper levels list as empty.
        for (File artist : list(dir)) {
            for (File album : list(artist)) {
                for (File song : list(album)) {
                    if (song.getName().endsWith(".wav")) add(app, song);
                }
            }
        }
    }

    /** Adds one file, its artist and album taken from its folders, as a media scanner would. */
    private static void add(Context app, File song) throws Exception {
        File album = song.getAbsoluteFile().getParentFile();
        ContentValues values = new ContentValues();
        // The title is the file name without its .wav ending, and the artist is the album folder's
        // parent, so Artist/Album/Song.wav becomes "Song" by "Artist" on "Album".
        values.put(MediaStore.Audio.Media.TITLE, song.getName().replaceAll("\\.wav$", ""));
        values.put(MediaStore.Audio.Media.ARTIST, album.getParentFile().getName());
        values.put(MediaStore.Audio.Media.ALBUM, album.getName());
        values.put(MediaStore.Audio.Media.DATA, song.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, song.getName());
        // This call also registers the file with the shadow player, so each inserted song can be
        // played.
        values.put(MediaStore.Audio.Media.DURATION, addMediaInfo(song));
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static List<File> list(File dir) {
        List<File> files = new ArrayList<>();
        // listFiles returns null for a plain file or an unreadable folder, which gives an empty
        // list; sorting by path keeps the insert order the same on every run.
        File[] found = dir.listFiles();
        if (found != null) for (File f : found) files.add(f);
        files.sort(null);
        return files;
    }

    /** Lets MediaPlayer play the WAV file for its length, read from the header; returns it in ms. */
    private static int addMediaInfo(File wav) throws Exception {
        int duration = 0;
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            // Offset 28 of a canonical WAV header holds the byte rate in little-endian order, so
            // the value from Java's big-endian readInt is byte-reversed.
            in.seek(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            // The audio data is taken to follow the 44-byte canonical header: 44 + 176,400 bytes
            // at 176,400 bytes per second lasts 1,000 ms. A byte rate of zero or less leaves the
            // length at 0.
            if (byteRate > 0) duration = (int) ((wav.length() - 44) * 1000 / byteRate);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        return duration;
    }

    private void open(Intent intent, Screen caller) {
        // An implicit intent is first resolved through the package manager; one that resolves
        // nowhere, or to another package, is only printed, as if another app took it.
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("handed to another app: " + intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Screen screen = new Screen(Robolectric.buildActivity(cls, intent), caller, intent);
            // The screen is added before setup() so it is already on the stack while its lifecycle
            // runs to resumed and visible.
            screens.add(screen);
            screen.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the clock until the app settles: starts, results, permission answers, finished screens. */
    private void run() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Each tick advances the clock by 100 ms. Any change resets the count, so the loop ends
        // only after 69 further ticks, about 6.9 s of clock, with nothing new.
        for (int tick = 0; tick < 70; tick++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // the service's timer runs on the wall clock
            if (current() != null) current().getWindow().getDecorView().draw(frame); // a frame, as the display draws it
            boolean playing = false;
            // Released players throw when asked and count as silent; the combined flag is handed
            // to AudioManager so that isMusicActive() matches the app's players.
            for (MediaPlayer player : players) {
                try {
                    playing |= player.isPlaying();
                } catch (IllegalStateException released) {
                    // a released player plays nothing
                }
            }
            shadowOf(audio).setIsMusicActive(playing);
            boolean changed = false;
            // Android keeps one list of started activities: the screen on top started them.
            ShadowActivity.IntentForResult started;
            // The caller argument is read before open() adds the new screen, so it is the screen
            // that was on top. A negative request code means plain startActivity, so no result is
            // returned.
            while (!screens.isEmpty() && (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
                open(started.intent, started.requestCode >= 0 ? screens.get(screens.size() - 1) : null);
                changed = true;
            }
            // The search runs from the top and acts only on the highest screen that called
            // finishAffinity, finishing every screen beneath it; those screens leave the stack in
            // the loop below.
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (((ShadowTaskActivity) shadowOf(screens.get(i).controller.get())).finishedAffinity) {
                    for (Screen below : screens.subList(0, i)) below.controller.get().finish();
                    break;
                }
            }
            // This loop iterates a copy because finishing screens are removed from screens inside
            // it.
            for (Screen screen : new ArrayList<>(screens)) {
                Activity activity = screen.controller.get();
                ShadowActivity shadow = shadowOf(activity);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                // Only each activity's latest request is visible. It is granted at the
                // application, then answered with PERMISSION_GRANTED for every permission by
                // calling the activity's callback directly.
                if (request != null && request != answered) {
                    answered = request;
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                    int[] grants = new int[request.requestedPermissions.length];
                    java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                }
                Intent service;
                // The started-service queue belongs to the application, so the first screen's pass
                // drains it; each service is created and given one start command with start id 1.
                while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(cls, service).create().startCommand(0, 1);
                }
                if (activity.isFinishing()) {
                    screens.remove(screen);
                    // A result goes back only while the caller is still open, paired with the
                    // original request intent; after that the finished screen is paused, stopped
                    // and destroyed.
                    if (screen.caller != null && screens.contains(screen.caller)) {
                        shadowOf(screen.caller.controller.get()).receiveResult(screen.request,
                                shadow.getResultCode(), shadow.getResultIntent());
                    }
                    screen.controller.pause().stop().destroy();
                    changed = true;
                }
            }
            if (changed) tick = 0;
        }
        show();
    }

    private Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** Saves a PNG of the screen (or the dialog over it) and prints its class and visible texts. */
    private void show() throws Exception {
        Activity activity = current();
        if (activity == null) {
            System.out.println("screen: none (the app has closed)");
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog covers the activity, so its window is captured instead, and the name
        // gains "+dialog".
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        String name = activity.getClass().getSimpleName() + (root == activity.getWindow().getDecorView() ? "" : "+dialog");
        // Files are numbered in order with two digits; for example, the third shot of MainActivity
        // becomes 03-MainActivity.png.
        File png = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        png.getParentFile().mkdirs();
        // createBitmap rejects zero sizes, so a view that has not been laid out is saved as a 1×1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " " + texts + " -> " + png);
    }

    private static void texts(View view, List<String> texts) {
        // Hidden views and their children are skipped, so only what is on screen is printed, in
        // depth-first order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Clicks the view with that id name, visible text or description, or presses Back. */
    private void tap(String tap) {
        Activity activity = current();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean overDialog = dialog != null && dialog.isShowing();
        // Back goes to the dialog while one is showing, so it closes the dialog rather than the
        // screen.
        if (tap.equals("back")) {
            if (overDialog) dialog.onBackPressed();
            else activity.onBackPressed();
            return;
        }
        View root = overDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = find(root, tap);
        if (view == null) throw new IllegalStateException("no view '" + tap + "' on " + activity.getClass().getSimpleName());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String tap) {
        if (!view.isShown()) return null;
        // Id names must match exactly, while text and description below are matched ignoring case;
        // the first match in depth-first order wins.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(tap)) return view;
            } catch (RuntimeException unnamed) {
                // ids made at run time have no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(tap)
                || tap.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tap);
                if (found != null) return found;
            }
        }
        return null;
    }
}
