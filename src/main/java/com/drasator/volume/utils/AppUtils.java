/*
 * Converts between playback milliseconds, m:ss text and 0 to 100 seek percentages, and reads the
 * device media store. One method follows a file path to its album's art through two chained
 * queries. The two public list methods share one query helper that builds song rows for an album
 * or artist id. All methods are static and keep no state, and each cursor they open is closed
 * before they return.
 */
package com.drasator.volume.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drasator.volume.model.AudioFile;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Time and percentage conversions for the player, and media store look-ups for the song lists.
 */
public class AppUtils {

    /**
     * m:ss, or h:mm:ss from one hour.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Integer division truncates each part: 3,725,000 ms gives hours 1, minutes 2, seconds 5
        // and so "1:02:05", while 65,000 ms gives "1:05".
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long seconds = (milliseconds / 1000) % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * 0 to 100; 0 while the total is not known.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // This guard avoids dividing by zero before the duration is known. For example, 30,000 of
        // 60,000 ms gives 30,000 × 100 / 60,000 = 50, and fractions are truncated, not rounded.
        if (totalDuration <= 0) return 0;
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in ms for a percentage of the total.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // The cast to long comes before the multiply, so progress × duration cannot overflow int
        // on long tracks; 50 % of 60,000 ms gives 30,000.
        return (int) ((long) progress * totalDuration / 100);
    }

    /**
     * The album art of the file's album, or null.
     */
    public static String getArtUriFromMusicFile(Context context, String path) {
        String art = null;
        // The first query finds the file's album id by matching its DATA path; if no row matches,
        // art stays null.
        Cursor media = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (media == null) return null;
        if (media.moveToFirst()) {
            // The second query reads the album row's art column for that id; a null or empty
            // cursor also gives null.
            Cursor album = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                    new String[]{String.valueOf(media.getLong(0))}, null);
            if (album != null) {
                if (album.moveToFirst()) art = album.getString(0);
                album.close();
            }
        }
        media.close();
        return art;
    }

    public static ArrayList<AudioFile> getSongListForAlbum(Context context, int albumId) {
        return getSongs(context, MediaStore.Audio.Media.ALBUM_ID, albumId);
    }

    public static ArrayList<AudioFile> getSongListForArtist(Context context, int artistId) {
        return getSongs(context, MediaStore.Audio.Media.ARTIST_ID, artistId);
    }

    /**
     * Reads the songs whose column equals the id, with the projection and indexes of
     * BaseActivity.getAllAudioFromDevice.
     */
    private static ArrayList<AudioFile> getSongs(Context context, String column, int id) {
        ArrayList<AudioFile> songs = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION};
        // The sort order is null, so rows come in the provider's default order; a null cursor or
        // no matches gives an empty list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                column + "=?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AudioFile audioFile = new AudioFile();
                // Columns are read by their position in projection (0 id, 2 title, 3 path, 5
                // duration), and every row is marked type "ALL" like a plain song row.
                audioFile.setId(cursor.getInt(0));
                audioFile.setName(cursor.getString(2));
                audioFile.setPath(cursor.getString(3));
                audioFile.setDuration(cursor.getInt(5));
                audioFile.setType("ALL");
                songs.add(audioFile);
            }
            cursor.close();
        }
        return songs;
    }
}
