// Stand-in for the phone's media provider (MediaStore, authority "media"): one SQLite table of
// videos with the columns the player reads and writes, the vendor columns resumePos and isPlayed
// among them, and scan() filling it from a folder as the phone's media scanner would.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the internal and the external volume from the one video table of media.db, so a row
 * inserted under either URI is found under both, unlike the phone's media provider, which keeps a
 * separate database for each volume.
 */
public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String TABLE = "video";
    private static final int VIDEO_MEDIA = 1;
    private static final int VIDEO_MEDIA_ID = 2;
    // The caller's sort order may end in " limit N" (VideoDB.getVideoCursorFolderByBucketId).
    private static final Pattern LIMIT = Pattern.compile("\\s+limit\\s+(\\d+)\\s*$", Pattern.CASE_INSENSITIVE);
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // content://media/external/video/media[/id] and content://media/internal/video/media[/id]
        sMatcher.addURI(AUTHORITY, "*/video/media", VIDEO_MEDIA);
        sMatcher.addURI(AUTHORITY, "*/video/media/#", VIDEO_MEDIA_ID);
    }

    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("avi", "video/avi");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("ts", "video/mp2ts");
    }

    private DatabaseHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " title TEXT, _display_name TEXT, duration INTEGER DEFAULT 0, size INTEGER,"
                    + " mime_type TEXT, resolution TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " date_modified INTEGER, resumePos INTEGER DEFAULT 0, isPlayed INTEGER DEFAULT 0)");
        }

        /**
         * The empty onUpgrade never migrates the table, unlike the phone's provider, which
         * upgrades its database from older versions.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        // A projection such as {"distinct bucket_id", "1 as _id", ...} asks for distinct rows.
        if (projection != null && projection.length > 0
                && projection[0].toLowerCase(Locale.ROOT).startsWith("distinct ")) {
            projection = projection.clone();
            projection[0] = projection[0].substring("distinct ".length());
            qb.setDistinct(true);
        }
        String limit = null;
        if (sortOrder != null) {
            Matcher m = LIMIT.matcher(sortOrder);
            if (m.find()) {
                limit = m.group(1);
                sortOrder = sortOrder.substring(0, m.start());
            }
        }
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, where(match, selection),
                args(match, uri, selectionArgs), null, null, sortOrder, limit);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != VIDEO_MEDIA) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mHelper.getWritableDatabase().update(TABLE, values, where(match, selection),
                args(match, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mHelper.getWritableDatabase().delete(TABLE, where(match, selection),
                args(match, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Gives a fixed type without reading the row, whereas the phone's provider answers an item URI
     * with the mime_type stored in that row.
     */
    @Override
    public String getType(Uri uri) {
        return match(uri) == VIDEO_MEDIA_ID ? "vnd.android.cursor.item/video" : "vnd.android.cursor.dir/video";
    }

    private static int match(Uri uri) {
        int match = sMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    // For .../media/<id> the id comes first, as a parameter, ahead of the caller's selection.
    private static String where(int match, String selection) {
        if (match != VIDEO_MEDIA_ID) {
            return selection;
        }
        return (selection == null || selection.isEmpty()) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(int match, Uri uri, String[] selectionArgs) {
        if (match != VIDEO_MEDIA_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    /**
     * Adds each video file directly in folder (known by its extension) that is not there yet, as
     * the phone's media scanner would. Returns the number of files added.
     */
    public static int scan(Context context, File folder) {
        int added = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            // Subfolders are skipped along with other non-files, unlike the phone's media scanner,
            // which also walks the folders below the one it scans.
            if (!file.isFile() || mime == null) {
                continue;
            }
            String path = file.getAbsolutePath();
            Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"_id"}, "_data = ?", new String[] {path}, null);
            boolean known = c != null && c.getCount() > 0;
            if (c != null) {
                c.close();
            }
            if (known) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("title", name.substring(0, dot));
            values.put("_display_name", name);
            values.put("size", file.length());
            values.put("mime_type", mime);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("bucket_id", folder.getAbsolutePath().hashCode());
            values.put("bucket_display_name", folder.getName());
            values.put("duration", duration(path));
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            added++;
        }
        return added;
    }

    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }
}
