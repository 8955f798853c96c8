/*
 * Robolectric tests of the launch path from SplashActivity through TransLaunchFullAdsActivity to
 * MainActivity. Each test sets the first-time preference, network state or purchase flag, builds a
 * splash or ad screen, moves the main-looper clock, and then reads the application shadow's queue
 * of started activities. The tests cover timing, the extras forwarded from screen to screen, and
 * the cases that skip the ad screen or start nothing. tearDown clears the static purchase flag.
 */
package com.drasator.volume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.drasator.volume.activities.MainActivity;
import com.drasator.volume.activities.SplashActivity;
import com.drasator.volume.engine.TransLaunchFullAdsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import engine.app.fcm.GCMPreferences;
import engine.app.server.v2.Slave;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Slave.setPurchasedForTest(false);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the application-wide queue, so activities started from the splash, the ad screen or
     * any other activity built here all show up.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent assertStarts(Class<?> cls, Intent i) {
        assertNotNull(i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static SplashActivity splash(Intent i) {
        return Robolectric.buildActivity(SplashActivity.class, i).setup().get();
    }

    /**
     * Clearing the first-time flag makes the splash take the returning-user path.
     */
    private void returning() {
        new GCMPreferences(app).setFirstTime(false);
    }

    /**
     * A null active network makes the device look offline.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void firstLaunchStartButtonGoesThroughAdScreenToMain() {
        SplashActivity a = splash(launcher());
        // On a first launch, after 7 s, the start button and terms are shown and nothing has been
        // started yet.
        idle(7000);
        View start = a.findViewById(R.id.layoutStart);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_tnc).getVisibility());
        assertNull(next());
        start.performClick();
        // The start button clears the first-time flag and opens the ad screen tagged "Launch".
        // Building that screen then starts MainActivity.
        assertFalse(new GCMPreferences(app).isFirsttime());
        Intent ad = assertStarts(TransLaunchFullAdsActivity.class, next());
        assertEquals("Launch", ad.getStringExtra("full_ads_type"));
        Robolectric.buildActivity(TransLaunchFullAdsActivity.class, ad).setup();
        assertStarts(MainActivity.class, next());
    }

    @Test
    public void returningLaunchGoesOnOnceViaAdCallback() {
        returning();
        SplashActivity a = splash(launcher());
        // A returning user goes to the ad screen at once; the 7 s idle checks that no second start
        // follows and that the splash finishes.
        assertStarts(TransLaunchFullAdsActivity.class, next());
        idle(7000);
        assertNull(next());
        assertEquals(View.GONE, a.findViewById(R.id.layoutStart).getVisibility());
        assertTrue(a.isFinishing());
    }

    @Test
    public void returningOfflineLaunchWaitsForSixSecondFallback() {
        returning();
        offline();
        long t0 = SystemClock.uptimeMillis();
        splash(launcher());
        // Subtracts the time already used by setup, so the check falls 5.9 s after t0. Nothing has
        // started by then, one start comes by 6.1 s, and no later one follows.
        idle(t0 + 5900 - SystemClock.uptimeMillis());
        assertNull(next());
        idle(200);
        assertStarts(TransLaunchFullAdsActivity.class, next());
        idle(7000);
        assertNull(next());
    }

    @Test
    public void purchasedUserSkipsAdScreen() {
        Slave.setPurchasedForTest(true);
        returning();
        splash(launcher());
        assertStarts(MainActivity.class, next());
    }

    @Test
    public void viewIntentForwardsFilePathAndClickExtras() {
        returning();
        splash(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Music/a.mp3"), "audio/mpeg")
                .putExtra("click_type", "deeplink").putExtra("click_value", "DL_MUSIC"));
        Intent i = assertStarts(TransLaunchFullAdsActivity.class, next());
        // A file URI's path becomes the "fileName" extra, and the click extras pass through
        // unchanged.
        assertEquals("/sdcard/Music/a.mp3", i.getStringExtra("fileName"));
        assertEquals("deeplink", i.getStringExtra("click_type"));
        assertEquals("DL_MUSIC", i.getStringExtra("click_value"));
        assertEquals("Launch", i.getStringExtra("full_ads_type"));
    }

    @Test
    public void splashThatIsNotTaskRootOnlyFinishes() {
        returning();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, launcher());
        // Task root is set to false before setup; the splash then only finishes and starts
        // nothing, even after 7 s.
        shadowOf(c.get()).setIsTaskRoot(false);
        c.setup();
        idle(7000);
        assertTrue(c.get().isFinishing());
        assertNull(next());
    }

    private TransLaunchFullAdsActivity adScreen(String type) {
        Intent i = new Intent(app, TransLaunchFullAdsActivity.class).putExtra("click_type", "t")
                .putExtra("click_value", "v").putExtra("fileName", "/f.mp3");
        // A null type leaves the extra off altogether, which
        // adScreenExitPromptsAndNoTypeGoesToSplash uses to reach the splash fallback.
        if (type != null) i.putExtra("full_ads_type", type);
        return Robolectric.buildActivity(TransLaunchFullAdsActivity.class, i).setup().get();
    }

    private void assertForwardedToMain(Intent i) {
        assertStarts(MainActivity.class, i);
        assertEquals("t", i.getStringExtra("click_type"));
        assertEquals("v", i.getStringExtra("click_value"));
        assertEquals("/f.mp3", i.getStringExtra("fileName"));
    }

    @Test
    public void adScreenLaunchForwardsExtrasAndBackSkipsToMain() {
        // With "Launch", the ad screen forwards all three extras to MainActivity straight away,
        // exactly once. Back while offline forwards them again.
        TransLaunchFullAdsActivity a = adScreen("Launch");
        assertForwardedToMain(next());
        assertNull(next());
        offline();
        a.onBackPressed();
        assertForwardedToMain(next());
    }

    @Test
    public void adScreenExitPromptsAndNoTypeGoesToSplash() {
        // With "Exit", the screen finishes during setup, and back starts nothing; with no type, it
        // sends the user to the splash once.
        TransLaunchFullAdsActivity a = adScreen("Exit");
        assertTrue(a.isFinishing());
        a.onBackPressed();
        assertNull(next());
        adScreen(null);
        assertStarts(SplashActivity.class, next());
        assertNull(next());
    }
}
