package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the device's media store (authority "media"): answers Audio.Media, Audio.Albums and
 * Audio.Artists from an SQLite database. Songs go in through insert() on Audio.Media, as a media
 * scanner does; their album and artist rows follow from them. The start and the tests register
 * it, as Android would.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_art TEXT)");
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, _data TEXT,"
                + " _display_name TEXT, duration INTEGER, album_id INTEGER, artist_id INTEGER)");
        return true;
    }

    /**
     * The table for .../audio/media, .../audio/albums or .../audio/artists, and an appended id.
     */
    private String table(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() > 3) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues song = new ContentValues(values);
        song.put(MediaStore.Audio.Media.ALBUM_ID, idOf("albums", "album", values.getAsString(MediaStore.Audio.Media.ALBUM)));
        song.put(MediaStore.Audio.Media.ARTIST_ID, idOf("artists", "artist", values.getAsString(MediaStore.Audio.Media.ARTIST)));
        return ContentUris.withAppendedId(uri, db.insert("media", null, song));
    }

    /**
     * The row id of the album or artist with that name, made on first use.
     */
    private long idOf(String table, String column, String name) {
        try (Cursor cursor = db.query(table, new String[]{"_id"}, column + "=?", new String[]{name}, null, null, null)) {
            if (cursor.moveToFirst()) return cursor.getLong(0);
        }
        ContentValues row = new ContentValues();
        row.put(column, name);
        return db.insert(table, null, row);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
