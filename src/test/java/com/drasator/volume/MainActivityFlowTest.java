/*
 * Robolectric tests that drive MainActivity end to end and check what it starts, shows and logs.
 * Most tests build the activity through main(), act on views or system shadows, and then read the
 * results back. Started activities come from the activity shadow, analytics and ad calls from
 * ShadowLog tags, and dialogs from ShadowDialog. Two singleton listeners and the static
 * Slave.ETC_1 outlive a single test, so tearDown resets them after each one. It also destroys any
 * service that nowPlaying built, which keeps one test's state out of the next.
 */
package com.drasator.volume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drasator.volume.activities.MainActivity;
import com.drasator.volume.activities.MusicActivity;
import com.drasator.volume.engine.TransLaunchFullAdsActivity;
import com.drasator.volume.services.MyMusicService;
import com.drasator.volume.utils.ChangeUI;
import com.drasator.volume.utils.GetMusicName;

import engine.app.server.v2.Slave;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<MyMusicService> service;

    /**
     * Runs after every test, so a test that fails halfway still leaves the shared singletons and
     * static flag cleared for the next test.
     */
    @After
    public void tearDown() {
        if (service != null) service.destroy();
        Slave.ETC_1 = "0";
        ChangeUI.Companion.getInstance().setListener(null);
        GetMusicName.Companion.getInstance().setListener(null);
    }

    /**
     * Passing a null fileName still puts the extra key on the intent, with a null value; setup()
     * takes the activity through create, start and resume.
     */
    private MainActivity main(String fileName) {
        Intent i = new Intent(app, MainActivity.class).putExtra("fileName", fileName);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 60 times, about 3 s of wall time, running queued main-looper tasks before each
     * 50 ms sleep. It ends with a hard assert so a condition that never holds fails the test
     * instead of passing silently.
     */
    private static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 60 && !c.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Checks that the click logged the event as " _ NAME ". The spaces on both sides stop a longer
     * event name that begins with NAME from matching. Returns the next activity started for a
     * result, or null when the click only showed a dialog.
     */
    private static ShadowActivity.IntentForResult click(Activity a, int id, String event) {
        a.findViewById(id).performClick();
        assertTrue(event, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains(" _ " + event + " ")));
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Idles after the broadcast so the registered receiver runs before the label is read.
     */
    private void track(Activity a, Intent i, String shown) {
        app.sendBroadcast(i);
        idle();
        assertEquals(shown, text(a, R.id.musicName));
    }

    @Test
    public void nowPlaying() throws Exception {
        // Creating MainActivity must request MyMusicService, so the next started service is read
        // off the application shadow.
        MainActivity a = main(null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyMusicService.class.getName(), cls(started));
        // Robolectric only records started services, so the test builds one from the recorded
        // intent; startCommand(0, 1) passes flags 0 and start id 1.
        service = Robolectric.buildService(MyMusicService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("App is Running", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), cls(shadowOf(n.contentIntent).getSavedIntent()));
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Flipping the shadowed music-active flag is the only input here, and the UI switch is
        // awaited because the activity has to notice the change itself.
        shadowOf(am).setIsMusicActive(true);
        await(() -> a.findViewById(R.id.layout_all).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.layout_first).getVisibility());
        assertTrue(a.findViewById(R.id.play_pause).isSelected());
        assertEquals(a.getString(R.string.change), text(a, R.id.btnChange));
        assertEquals(a.getString(R.string.song_is_playing), text(a, R.id.musicName));
        shadowOf(am).setIsMusicActive(false);
        await(() -> !a.findViewById(R.id.play_pause).isSelected());
        assertEquals(a.getString(R.string.browse), text(a, R.id.btnChange));
        assertEquals(a.getString(R.string.no_songs), text(a, R.id.musicName));
    }

    @Test
    public void trackNamesFromOtherPlayers() {
        MainActivity a = main(null);
        track(a, new Intent("com.android.music.metachanged").putExtra("track", "X"), "X");
        track(a, new Intent("com.miui.player.metachanged").putExtra("track", "Y"), "Y");
        // The third broadcast has no "track" extra, and the label must keep the earlier "Y".
        track(a, new Intent("com.android.music.metachanged"), "Y");
    }

    @Test
    public void drawerItems() {
        MainActivity a = main(null);
        // Drops activities started during setup so each click() below returns only what that click
        // started.
        shadowOf(a).clearNextStartedActivities();
        // Remove-ads and About-us start no activity and show a dialog instead; the first dialog is
        // dismissed so the later About check sees a fresh one.
        assertNull(click(a, R.id.layoutRemoveAds, "AN_FIREBASE_DASHBOARD_PRO"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Intent i = click(a, R.id.layoutRate, "AN_FIREBASE_DASHBOARD_RATE_US").intent;
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.drasator.volume", i.getDataString());
        i = click(a, R.id.layoutFreeApp, "AN_FIREBASE_DASHBOARD_FREE_APP").intent;
        assertTrue(i.getDataString().startsWith("market://search?q="));
        i = click(a, R.id.layoutshare, "AN_FIREBASE_DASHBOARD_SHARE").intent;
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        i = click(a, R.id.layoutFeedback, "AN_FIREBASE_DASHBOARD_FEEDBACK").intent;
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto:", i.getDataString());
        assertNull(click(a, R.id.layoutAboutUs, "AN_FIREBASE_DASHBOARD_ABOUT_US"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesDrawerThenExits() {
        TestMedia.register();
        // Opening with a real song from TestMedia makes playback start at once, which the selected
        // play button shows.
        MainActivity a = main(TestMedia.song("A", "B", "Song", 60000));
        View play = a.findViewById(R.id.play_pause);
        assertTrue(play.isSelected());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(a).clearNextStartedActivities();
        a.onBackPressed();
        // The drawer closes by animation, so the clock moves 20 ms per round for up to 50 rounds,
        // about 1 s, until it reports closed.
        for (int k = 0; k < 50 && drawer.isDrawerOpen(GravityCompat.START); k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll(); // as a drawn frame would; the host draws none
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; it must neither start an activity nor stop
        // playback.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(play.isSelected());
        // With the drawer closed, back stops playback and opens the full-screen ad activity tagged
        // "Exit" instead of finishing directly.
        a.onBackPressed();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertFalse(play.isSelected());
        assertEquals(TransLaunchFullAdsActivity.class.getName(), cls(i));
        assertEquals("Exit", i.getStringExtra("full_ads_type"));
    }

    @Test
    public void storagePermission() {
        MainActivity a = main(null);
        // Setup must have asked for read-storage permission with request code 100.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, req.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, req.requestedPermissions[0]);
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denial brings up a dialog, and its positive button has to issue a new request, a
        // different object that still uses code 100.
        a.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_DENIED});
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertTrue(again != req && again.requestCode == 100);
        assertFalse(a.isFinishing());
        // An empty grant array is passed here; the test expects the same dialog, and its negative
        // button finishes the activity.
        a.onRequestPermissionsResult(100, perms, new int[0]);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    /**
     * Casts to the androidx AlertDialog so getButton can find the button, then idles so the click
     * handler's posted work runs.
     */
    private static void clickLatestDialog(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(which).performClick();
        idle();
    }

    /**
     * Counts log lines under a tag whose message starts with the call name; the update test below
     * compares these counts before and after.
     */
    private static long logged(String tag, String call) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(call)).count();
    }

    /**
     * The banner slot must hold exactly one child, and that child's content description tells
     * header from footer.
     */
    private static CharSequence banner(Activity a) {
        ViewGroup slot = a.findViewById(R.id.bannerAds);
        assertEquals(1, slot.getChildCount());
        return slot.getChildAt(0).getContentDescription();
    }

    @Test
    public void bannerSlotAndBrowse() {
        MainActivity a = main(null);
        assertEquals("Banner header", banner(a));
        ShadowActivity.IntentForResult r = click(a, R.id.btnChange_first, "AN_FIREBASE_BROWSE");
        assertEquals(MusicActivity.class.getName(), cls(r.intent));
        // Browse opens MusicActivity for result 101 and must log one full-ad call along the way.
        assertEquals(101, r.requestCode);
        assertEquals(1, logged("AHandler", "showFullAds"));
        // The flag is read only when an activity is created, so a second activity is built to see
        // the footer layout.
        Slave.ETC_1 = "1";
        assertEquals("Banner footer", banner(main(null)));
    }

    @Test
    public void updateCheckThenLaunchAdAndRecheckOnResume() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, logged("InAppUpdateManager", "checkForAppUpdate"));
        assertEquals(1, logged("AHandler", "v2CallonAppLaunch"));
        // Setup's own resume may already have checked the version state, so the count is taken
        // first and only the increase is asserted.
        long checks = logged("InAppUpdateManager", "checkNewAppVersionState");
        c.pause().resume();
        assertEquals(checks + 1, logged("InAppUpdateManager", "checkNewAppVersionState"));
    }
}
