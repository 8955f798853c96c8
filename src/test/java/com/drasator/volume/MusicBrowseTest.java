/*
 * Robolectric tests of the song browser: MusicActivity's three tabs, the MusicDetailsActivity
 * list, and how a pick travels back as an activity result. Songs are inserted through TestMedia
 * before an activity is built, and each list is read by paging the ViewPager and walking the
 * RecyclerView's laid-out rows. Results are delivered by hand with receiveResult, in the order the
 * real flow would use: details to MusicActivity, then MusicActivity to MainActivity. tearDown
 * clears the two singleton listeners that the activities set.
 */
package com.drasator.volume;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.drasator.volume.activities.MainActivity;
import com.drasator.volume.activities.MusicActivity;
import com.drasator.volume.activities.MusicDetailsActivity;
import com.drasator.volume.adapter.TabsPageAdapter;
import com.drasator.volume.model.AudioFile;
import com.drasator.volume.utils.ChangeUI;
import com.drasator.volume.utils.GetMusicName;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MusicBrowseTest {

    /**
     * Registers the media-store provider before each test so TestMedia.song inserts rows that the
     * activities can query.
     */
    @Before
    public void setUp() {
        TestMedia.register();
    }

    @After
    public void tearDown() {
        ChangeUI.Companion.getInstance().setListener(null);
        GetMusicName.Companion.getInstance().setListener(null);
    }

    /**
     * Moves the main-looper clock 100 ms, which also runs tasks that were posted with a short
     * delay.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Selects the page and idles so the fragment's view exists; requireView throws if the fragment
     * has not been created yet.
     */
    private static RecyclerView page(MusicActivity music, int i) {
        ViewPager pager = music.findViewById(R.id.pager);
        pager.setCurrentItem(i);
        idle();
        return ((TabsPageAdapter) pager.getAdapter()).getItem(i).requireView().findViewById(R.id.recycler_view);
    }

    /**
     * Returns null-pointer failures for rows that were not laid out, so it is only used on lists
     * small enough to fit on screen.
     */
    private static View row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Joins every row title with a trailing '|'; two songs give "Alpha|beta|" and an empty list
     * gives "".
     */
    private static String titles(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) s.append(text(row(rv, i), R.id.songs_title)).append('|');
        return s.toString();
    }

    @Test
    public void allSongsPickReturnsSongAndMainPlaysIt() {
        TestMedia.song("Ann", "X", "beta", 65000);
        String alpha = TestMedia.song("Bob", "Y", "Alpha", 125000);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btnChange_first).performClick();
        IntentForResult browse = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, browse.requestCode);
        assertEquals(MusicActivity.class.getName(), browse.intent.getComponent().getClassName());

        MusicActivity music = start(MusicActivity.class, browse.intent);
        TabLayout tabs = music.findViewById(R.id.tab_layout);
        assertEquals("All Songs|Artists|Albums",
                tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText() + "|" + tabs.getTabAt(2).getText());
        RecyclerView songs = page(music, 0);
        // Alpha sorts before beta, and the first row shows 125000 ms as 2 min 5 s, "02:05".
        assertEquals("Alpha|beta|", titles(songs));
        View first = row(songs, 0);
        assertEquals("Duration: 02:05", text(first, R.id.songs_duration));
        assertTrue(text(first, R.id.songs_size).startsWith("Size: "));

        // Picking a song finishes MusicActivity with RESULT_OK, the song's path and the full list
        // of both songs.
        first.performClick();
        assertTrue(music.isFinishing());
        assertEquals(RESULT_OK, shadowOf(music).getResultCode());
        Intent result = shadowOf(music).getResultIntent();
        assertEquals(alpha, result.getStringExtra("key_file_path"));
        assertEquals(2, ((List<?>) result.getSerializableExtra("key_all_music")).size());
        // Main plays nothing until the result arrives; delivering it under the browse intent
        // starts playback.
        assertFalse(main.findViewById(R.id.play_pause).isSelected());
        shadowOf(main).receiveResult(browse.intent, RESULT_OK, result);
        assertTrue(main.findViewById(R.id.play_pause).isSelected());
    }

    @Test
    public void artistPickOpensDetailsWhosePickReturnsThroughMusic() {
        TestMedia.song("Ann", "X", "one", 1000);
        String two = TestMedia.song("Bob", "Y", "two", 2000);
        TestMedia.song("Bob", "Z", "three", 3000);
        MusicActivity music = start(MusicActivity.class, null);
        // The albums tab, index 2, lists X, Y and Z; the artists tab, index 1, lists Ann then Bob.
        assertEquals("X|Y|Z|", titles(page(music, 2)));
        RecyclerView artists = page(music, 1);
        assertEquals("Ann|Bob|", titles(artists));
        // Row 1 is Bob, so details open titled "Bob" with Bob's two songs, sorted "three|two|".
        row(artists, 1).performClick();

        IntentForResult open = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(MusicDetailsActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("Bob", open.intent.getStringExtra("key_folder_name"));
        assertEquals(2, ((List<?>) open.intent.getSerializableExtra("key_all_music")).size());
        MusicDetailsActivity details = start(MusicDetailsActivity.class, open.intent);
        assertEquals("Bob", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView rv = details.findViewById(R.id.recycler_view);
        assertEquals("three|two|", titles(rv));
        row(rv, 1).performClick();
        assertTrue(details.isFinishing());
        assertEquals(RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(two, shadowOf(details).getResultIntent().getStringExtra("key_file_path"));

        // MusicActivity passes the details result on as its own: the same path and a list of size
        // 2.
        shadowOf(music).receiveResult(open.intent, RESULT_OK, shadowOf(details).getResultIntent());
        assertTrue(music.isFinishing());
        assertEquals(RESULT_OK, shadowOf(music).getResultCode());
        Intent result = shadowOf(music).getResultIntent();
        assertEquals(two, result.getStringExtra("key_file_path"));
        assertEquals(2, ((List<?>) result.getSerializableExtra("key_all_music")).size());
    }

    @Test
    public void artistOrAlbumPickReturnsAfterMusicIsRecreated() {
        String one = TestMedia.song("Ann", "X", "one", 1000);
        // Runs once for the artists tab and once for the albums tab. Each pass recreates
        // MusicActivity between the start and the result, so the new instance alone must handle
        // it.
        for (int tab : new int[]{1, 2}) {
            ActivityController<MusicActivity> c = Robolectric.buildActivity(MusicActivity.class).setup();
            row(page(c.get(), tab), 0).performClick();
            IntentForResult open = shadowOf(c.get()).getNextStartedActivityForResult();
            c.recreate();
            // The result carries only a path; the one-song list in MusicActivity's result comes
            // from MusicActivity itself.
            shadowOf(c.get()).receiveResult(open.intent, RESULT_OK, new Intent().putExtra("key_file_path", one));
            assertTrue(c.get().isFinishing());
            assertEquals(1, ((List<?>) shadowOf(c.get()).getResultIntent().getSerializableExtra("key_all_music")).size());
        }
    }

    @Test
    public void upOnAlbumDetailsCancelsAndMusicStaysOpen() {
        TestMedia.song("Ann", "X", "one", 1000);
        MusicActivity music = start(MusicActivity.class, null);
        row(page(music, 2), 0).performClick();
        IntentForResult open = shadowOf(music).getNextStartedActivityForResult();
        assertEquals("X", open.intent.getStringExtra("key_folder_name"));
        MusicDetailsActivity details = start(MusicDetailsActivity.class, open.intent);
        // The home (Up) item is reported as handled and finishes details with RESULT_CANCELED.
        assertTrue(details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(details.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(details).getResultCode());
        // A cancelled result with no data leaves MusicActivity open.
        shadowOf(music).receiveResult(open.intent, RESULT_CANCELED, null);
        assertFalse(music.isFinishing());
    }

    /**
     * The path sits under /sdcard with no real file behind it, so only rows whose path is replaced
     * can report a file size.
     */
    private static AudioFile song(String name, int duration) {
        AudioFile f = new AudioFile();
        f.setName(name);
        f.setPath("/sdcard/" + name + ".mp3");
        f.setDuration(duration);
        return f;
    }

    @Test
    public void adapterSortsIgnoringCaseAndHidesDurationRowForZero() throws Exception {
        // Plain ordering would put "C" first; the expected "a-b-C" shows that case is ignored.
        // Only C, at 61000 ms, has a nonzero duration, so only its row shows the duration block,
        // marked "+".
        ArrayList<AudioFile> list = new ArrayList<>(List.of(song("b", 0), song("C", 61000), song("a", 0)));
        File file = File.createTempFile("song", ".mp3");
        // 2048 bytes is 2048 / 1024 = 2.0 KB, which row 2, holding C after the sort, must show.
        Files.write(file.toPath(), new byte[2048]);
        list.get(1).setPath(file.getPath());
        Intent intent = new Intent().putExtra("key_all_music", list).putExtra("key_folder_name", "F");
        RecyclerView rv = start(MusicDetailsActivity.class, intent).findViewById(R.id.recycler_view);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View r = row(rv, i);
            seen.append(text(r, R.id.songs_title)).append(r.findViewById(R.id.ll).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        assertEquals("a-b-C+", seen.toString());
        assertEquals("Size: 2.0 KB", text(row(rv, 2), R.id.songs_size));
    }
}
