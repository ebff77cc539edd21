/*
 * Stand-in for the system media store (authority "media"), which Robolectric does not have: a
 * content provider over SQLite that indexes the pictures and videos under one folder standing for
 * the external volume, and does the real work on those files. Registered by the run command and
 * the tests with
 *     MediaStoreProvider.setVolumeRoot(folder);   // or -Dstubs.mediastore.root=<folder>
 *     Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
 * (the run harness also points ShadowEnvironment's external storage directory at the same folder).
 *
 * Serves the external volume's Files, Images, Video and Downloads collections and their items
 * (content://media/external[_primary]/{file,images/media,video/media,downloads}[/<id>]) with the
 * columns the app reads and writes, Bundle queries (SQL selection and arguments, sort order, group
 * by, limit, match pending/trashed/favorite), insert (makes the file), update (relative path or
 * name changes move the file; trash, pending and favourite set their flags), delete (removes the
 * file), openFile, and change notifications through the ContentResolver. scanFile(path) indexes,
 * refreshes or drops one path, as the system's media scanner does; fileRenamed(from, to) moves a
 * row with its file, as the system's file layer reports renames.
 */
package stubs.mediastore;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps its index in an in-memory SQLite database that is rebuilt from a scan of the volume folder
 * each time onCreate runs, while the platform's media store keeps a database file across runs. It
 * makes no ownership or permission checks on any call: query, update, delete and openFile act on
 * every row the selection matches, whoever owns it, where the platform limits apps to their own
 * items or raises a security exception for the others.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final String ROOT_PROPERTY = "stubs.mediastore.root";
    public static final String VOLUME_NAME = "external_primary";
    /** Action of the PendingIntents answering create_*_request calls; see applyRequest. */
    public static final String ACTION_CONFIRM_REQUEST = "stubs.mediastore.action.CONFIRM_REQUEST";

    private static final long TRASH_SECONDS = 30L * 24 * 60 * 60;
    private static final long PENDING_SECONDS = 7L * 24 * 60 * 60;

    private static final String[] ALL_COLUMNS = {"_id", "_data", "_display_name", "title", "relative_path",
            "bucket_id", "bucket_display_name", "parent", "mime_type", "media_type", "_size", "date_added",
            "date_modified", "datetaken", "date_expires", "width", "height", "resolution", "orientation",
            "duration", "is_trashed", "is_favorite", "is_pending", "is_download", "owner_package_name",
            "volume_name"};
    private static final Set<String> COLUMN_SET = new HashSet<>(Arrays.asList(ALL_COLUMNS));

    private static volatile File volumeRoot;
    private static volatile MediaStoreProvider instance;

    private SQLiteDatabase db;
    private Handler mainHandler;

    public MediaStoreProvider() {
    }

    /** The folder that stands for the external volume; scanned when the provider is created. */
    public static void setVolumeRoot(File root) {
        volumeRoot = root;
    }

    public static File getVolumeRoot() {
        File root = volumeRoot;
        if (root == null) {
            String property = System.getProperty(ROOT_PROPERTY);
            if (property != null && !property.isEmpty()) {
                root = new File(property);
            } else {
                root = android.os.Environment.getExternalStorageDirectory();
            }
            volumeRoot = root;
        }
        return root;
    }

    /** The provider created last (the one registered for "media"), or null. */
    public static MediaStoreProvider getInstance() {
        return instance;
    }

    /**
     * Copies the pictures and videos directly in sourceFolder into volumeRoot/relativePath, so a
     * run works on copies and the jobs that move, rename or delete never touch the originals.
     */
    public static int copyMediaInto(File sourceFolder, File volumeRoot, String relativePath) throws IOException {
        File target = new File(volumeRoot, relativePath);
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("Cannot create " + target);
        }
        File[] files = sourceFolder.listFiles();
        int copied = 0;
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile() || MediaFileMetadata.mediaTypeOf(MediaFileMetadata.mimeTypeOf(file.getName())) == 0) {
                continue;
            }
            File copy = new File(target, file.getName());
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            copy.setLastModified(file.lastModified());
            copied++;
        }
        return copied;
    }

    /**
     * What the system's media scanner does for one path: a media file gets indexed or refreshed, a
     * path that no longer exists is dropped. Returns the item's Files URI, or null.
     */
    public static Uri scanFile(String path) {
        MediaStoreProvider provider = instance;
        if (provider == null) {
            return null;
        }
        return provider.scanPath(new File(path));
    }

    /**
     * A file moved or renamed outside the media store (as the system's file layer reports it): its
     * row follows it and keeps its id. Returns the item's Files URI, or null.
     */
    public static Uri fileRenamed(String fromPath, String toPath) {
        MediaStoreProvider provider = instance;
        if (provider == null) {
            return null;
        }
        return provider.movePath(new File(fromPath), new File(toPath));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE dirs (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE NOT NULL)");
        db.execSQL("CREATE TABLE files ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL, _display_name TEXT, title TEXT, "
                + "relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT, parent INTEGER, mime_type TEXT, "
                + "media_type INTEGER DEFAULT 0, _size INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER, "
                + "datetaken INTEGER, date_expires INTEGER, width INTEGER, height INTEGER, resolution TEXT, "
                + "orientation INTEGER DEFAULT 0, duration INTEGER, is_trashed INTEGER DEFAULT 0, "
                + "is_favorite INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0, is_download INTEGER DEFAULT 0, "
                + "owner_package_name TEXT, volume_name TEXT)");
        mainHandler = new Handler(Looper.getMainLooper());
        instance = this;
        File root = getVolumeRoot();
        if (root != null && root.isDirectory()) {
            scanTree(root);
        }
        return true;
    }

    // ---------------------------------------------------------------- URIs

    /** Which collection a URI names: media_type filter (or -1 for all files, -2 for downloads). */
    private static final class Target {
        int mediaType;
        long id = -1;
        String collection;
    }

    private static Target parse(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || segments.size() < 2) {
            throw new IllegalArgumentException("Unsupported media URI: " + uri);
        }
        Target target = new Target();
        int next;
        // Segment 0, the volume name, is never read, so an "internal" URI reaches the same single
        // table as "external" or "external_primary". The platform keeps the internal volume as a
        // separate store.
        String first = segments.get(1);
        if ("file".equals(first)) {
            target.mediaType = -1;
            target.collection = "file";
            next = 2;
        } else if ("downloads".equals(first)) {
            target.mediaType = -2;
            target.collection = "downloads";
            next = 2;
        } else if (("images".equals(first) || "video".equals(first) || "audio".equals(first))
                && segments.size() >= 3 && "media".equals(segments.get(2))) {
            target.mediaType = "images".equals(first) ? MediaFileMetadata.MEDIA_TYPE_IMAGE
                    : "video".equals(first) ? MediaFileMetadata.MEDIA_TYPE_VIDEO : MediaFileMetadata.MEDIA_TYPE_AUDIO;
            target.collection = first;
            next = 3;
        } else {
            throw new IllegalArgumentException("Unsupported media URI: " + uri);
        }
        if (segments.size() > next) {
            try {
                target.id = Long.parseLong(segments.get(next));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Unsupported media URI: " + uri);
            }
        }
        return target;
    }

    private static Uri itemUri(String collection, int mediaType, long id) {
        if ("file".equals(collection) || collection == null) {
            return MediaStore.Files.getContentUri("external", id);
        }
        if ("downloads".equals(collection)) {
            return ContentUris.withAppendedId(MediaStore.Downloads.getContentUri("external"), id);
        }
        return ContentUris.withAppendedId(collectionUri(mediaType), id);
    }

    private static Uri collectionUri(int mediaType) {
        switch (mediaType) {
            case MediaFileMetadata.MEDIA_TYPE_IMAGE:
                return MediaStore.Images.Media.getContentUri("external");
            case MediaFileMetadata.MEDIA_TYPE_VIDEO:
                return MediaStore.Video.Media.getContentUri("external");
            case MediaFileMetadata.MEDIA_TYPE_AUDIO:
                return MediaStore.Audio.Media.getContentUri("external");
            default:
                return MediaStore.Files.getContentUri("external");
        }
    }

    /** Selection of the rows a URI names, together with the match rules of the query args. */
    private static String scopeSelection(Target target, Bundle args) {
        StringBuilder where = new StringBuilder();
        if (target.mediaType >= 0) {
            where.append("media_type=").append(target.mediaType);
        } else if (target.mediaType == -2) {
            where.append("is_download=1");
        }
        if (target.id >= 0) {
            append(where, "_id=" + target.id);
        }
        append(where, matchClause("is_pending", args, MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_EXCLUDE));
        append(where, matchClause("is_trashed", args, MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_EXCLUDE));
        append(where, matchClause("is_favorite", args, MediaStore.QUERY_ARG_MATCH_FAVORITE, MediaStore.MATCH_INCLUDE));
        return where.toString();
    }

    private static String matchClause(String column, Bundle args, String key, int defaultMatch) {
        int match = args != null ? args.getInt(key, MediaStore.MATCH_DEFAULT) : MediaStore.MATCH_DEFAULT;
        if (match == MediaStore.MATCH_DEFAULT) {
            match = defaultMatch;
        }
        switch (match) {
            case MediaStore.MATCH_EXCLUDE:
                return column + "=0";
            case MediaStore.MATCH_ONLY:
                return column + "=1";
            default:
                return null;
        }
    }

    private static void append(StringBuilder where, String clause) {
        if (clause == null || clause.isEmpty()) {
            return;
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
    }

    // ---------------------------------------------------------------- query

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, args, null);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        Target target = parse(uri);
        Bundle args = queryArgs != null ? queryArgs : Bundle.EMPTY;
        StringBuilder where = new StringBuilder(scopeSelection(target, args));
        append(where, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        if (sort == null && args.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
            String[] columns = args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
            boolean descending = args.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_ASCENDING) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING;
            sort = String.join(descending ? " DESC, " : ", ", columns) + (descending ? " DESC" : "");
        }
        String limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit == null && args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = Integer.toString(args.getInt(ContentResolver.QUERY_ARG_LIMIT));
            if (args.containsKey(ContentResolver.QUERY_ARG_OFFSET)) {
                limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + limit;
            }
        }
        String groupBy = args.getString(ContentResolver.QUERY_ARG_SQL_GROUP_BY);
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        Cursor cursor = db.query(false, "files", columns, where.length() > 0 ? where.toString() : null,
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), groupBy, null,
                sort != null ? sort : "_id ASC", limit, signal);
        Context context = getContext();
        if (context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Target target = parse(uri);
        if (target.id < 0) {
            // A collection URI gives "vnd.android.cursor.dir/" plus the collection segment. For
            // images this is ".../images", where the platform answers with
            // Images.Media.CONTENT_TYPE, ".../image".
            return "vnd.android.cursor.dir/" + target.collection;
        }
        try (Cursor cursor = db.query("files", new String[]{"mime_type"}, "_id=" + target.id, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    // ---------------------------------------------------------------- insert

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Target target = parse(uri);
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        String displayName = row.getAsString("_display_name");
        String mimeType = row.getAsString("mime_type");
        String data = row.getAsString("_data");
        File root = getVolumeRoot();
        File file;
        if (data != null) {
            file = new File(data);
        } else {
            if (displayName == null) {
                throw new IllegalArgumentException("Insert needs _display_name or _data: " + values);
            }
            if (mimeType == null) {
                mimeType = MediaFileMetadata.mimeTypeOf(displayName);
            }
            String relativePath = row.getAsString("relative_path");
            if (relativePath == null || relativePath.isEmpty()) {
                relativePath = defaultRelativePath(target, mimeType);
            }
            file = uniqueFile(new File(root, relativePath), displayName);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IllegalStateException("Cannot create directory " + parent);
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                throw new IllegalStateException("Cannot create file " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create file " + file, e);
        }
        if (mimeType == null) {
            mimeType = MediaFileMetadata.mimeTypeOf(file.getName());
        }
        MediaFileMetadata info = MediaFileMetadata.read(file, mimeType);
        ContentValues stored = describe(file, info);
        long now = System.currentTimeMillis() / 1000L;
        stored.put("date_added", now);
        stored.put("date_modified", now);
        stored.put("owner_package_name", getContext() != null ? getContext().getPackageName() : null);
        for (String key : row.keySet()) {
            if (COLUMN_SET.contains(key) && !"_id".equals(key) && !"_data".equals(key)
                    && !"relative_path".equals(key) && !"_display_name".equals(key)) {
                putValue(stored, key, row.get(key));
            }
        }
        Integer pending = stored.getAsInteger("is_pending");
        if (pending != null && pending != 0) {
            stored.put("date_expires", now + PENDING_SECONDS);
        }
        long id = db.insertOrThrow("files", null, stored);
        int mediaType = stored.getAsInteger("media_type");
        notifyChanged(id, mediaType, ContentResolver.NOTIFY_INSERT);
        return itemUri(target.collection, mediaType, id);
    }

    private static String defaultRelativePath(Target target, String mimeType) {
        if (target.mediaType == -2) {
            return "Download/";
        }
        int type = MediaFileMetadata.mediaTypeOf(mimeType);
        if (type == MediaFileMetadata.MEDIA_TYPE_VIDEO) {
            return "Movies/";
        }
        if (type == MediaFileMetadata.MEDIA_TYPE_AUDIO) {
            return "Music/";
        }
        if (type == MediaFileMetadata.MEDIA_TYPE_IMAGE) {
            return "Pictures/";
        }
        return "Download/";
    }

    /** "name.jpg", else "name (1).jpg", "name (2).jpg", ... as the media store names duplicates. */
    private static File uniqueFile(File directory, String displayName) {
        File file = new File(directory, displayName);
        if (!file.exists()) {
            return file;
        }
        int dot = displayName.lastIndexOf('.');
        String base = dot > 0 ? displayName.substring(0, dot) : displayName;
        String extension = dot > 0 ? displayName.substring(dot) : "";
        for (int n = 1; ; n++) {
            file = new File(directory, base + " (" + n + ")" + extension);
            if (!file.exists()) {
                return file;
            }
        }
    }

    // ---------------------------------------------------------------- update

    @Override
    public synchronized int update(Uri uri, ContentValues values, Bundle extras) {
        Target target = parse(uri);
        Bundle args = extras != null ? extras : Bundle.EMPTY;
        if (target.id >= 0 && !args.containsKey(MediaStore.QUERY_ARG_MATCH_PENDING)) {
            // An item addressed by id is found whatever its pending or trashed state.
            args = new Bundle(args);
            args.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
            args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE);
        }
        StringBuilder where = new StringBuilder(scopeSelection(target, args));
        append(where, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        String[] whereArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
        List<long[]> rows = new ArrayList<>();
        try (Cursor cursor = db.query("files", new String[]{"_id", "media_type"},
                where.length() > 0 ? where.toString() : null, whereArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(new long[]{cursor.getLong(0), cursor.getLong(1)});
            }
        }
        int count = 0;
        for (long[] row : rows) {
            if (updateRow(row[0], values)) {
                count++;
                notifyChanged(row[0], (int) row[1], ContentResolver.NOTIFY_UPDATE);
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        return update(uri, values, args);
    }

    private boolean updateRow(long id, ContentValues values) {
        String data;
        String relativePath;
        String displayName;
        int wasPending;
        try (Cursor cursor = db.query("files", new String[]{"_data", "relative_path", "_display_name", "is_pending"},
                "_id=" + id, null, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return false;
            }
            data = cursor.getString(0);
            relativePath = cursor.getString(1);
            displayName = cursor.getString(2);
            wasPending = cursor.getInt(3);
        }
        ContentValues stored = new ContentValues();
        File file = new File(data);
        // Moves and renames: a new _data, relative_path or _display_name moves the file.
        File moved = null;
        if (values.containsKey("_data") && !data.equals(values.getAsString("_data"))) {
            moved = new File(values.getAsString("_data"));
        } else if ((values.containsKey("relative_path") && !String.valueOf(relativePath).equals(values.getAsString("relative_path")))
                || (values.containsKey("_display_name") && !String.valueOf(displayName).equals(values.getAsString("_display_name")))) {
            String newRelative = values.containsKey("relative_path") ? values.getAsString("relative_path") : relativePath;
            String newName = values.containsKey("_display_name") ? values.getAsString("_display_name") : displayName;
            moved = new File(new File(getVolumeRoot(), normalizeRelativePath(newRelative)), newName);
        }
        if (moved != null) {
            File parent = moved.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IllegalStateException("Cannot create directory " + parent);
            }
            if (moved.exists() || !file.renameTo(moved)) {
                throw new IllegalStateException("Cannot move " + file + " to " + moved);
            }
            file = moved;
            stored.putAll(describe(file, null));
        }
        long now = System.currentTimeMillis() / 1000L;
        for (String key : values.keySet()) {
            if (COLUMN_SET.contains(key) && !"_id".equals(key) && !"_data".equals(key)
                    && !"relative_path".equals(key) && !"_display_name".equals(key)) {
                putValue(stored, key, values.get(key));
            }
        }
        // Trashing and pending here only set the flags and date_expires, and the file keeps its
        // name and place on disk. On the platform such files are also renamed with a ".trashed-"
        // or ".pending-" prefix. Nothing in this stub ever acts on date_expires, while the
        // platform's idle maintenance removes expired trashed and pending items.
        if (values.containsKey("is_trashed")) {
            boolean trashed = asInt(values.get("is_trashed")) != 0;
            if (trashed) {
                stored.put("date_expires", now + TRASH_SECONDS);
            } else {
                stored.putNull("date_expires");
            }
        }
        if (values.containsKey("is_pending")) {
            boolean pending = asInt(values.get("is_pending")) != 0;
            if (pending) {
                stored.put("date_expires", now + PENDING_SECONDS);
            } else if (wasPending != 0) {
                // Publishing: the app has written the file, so it is read again like a new scan.
                stored.putNull("date_expires");
                MediaFileMetadata info = MediaFileMetadata.read(file, null);
                putMetadata(stored, info);
                stored.put("date_modified", now);
            }
        }
        if (stored.size() == 0) {
            return true;
        }
        return db.update("files", stored, "_id=" + id, null) > 0;
    }

    // ---------------------------------------------------------------- delete

    @Override
    public synchronized int delete(Uri uri, Bundle extras) {
        Target target = parse(uri);
        Bundle args = extras != null ? extras : Bundle.EMPTY;
        if (target.id >= 0 && !args.containsKey(MediaStore.QUERY_ARG_MATCH_PENDING)) {
            args = new Bundle(args);
            args.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
            args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE);
        }
        StringBuilder where = new StringBuilder(scopeSelection(target, args));
        append(where, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        String[] whereArgs = args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
        List<Object[]> rows = new ArrayList<>();
        try (Cursor cursor = db.query("files", new String[]{"_id", "media_type", "_data"},
                where.length() > 0 ? where.toString() : null, whereArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(new Object[]{cursor.getLong(0), cursor.getInt(1), cursor.getString(2)});
            }
        }
        int count = 0;
        for (Object[] row : rows) {
            File file = new File((String) row[2]);
            if (file.exists() && !file.delete()) {
                continue;
            }
            count += db.delete("files", "_id=" + row[0], null);
            notifyChanged((Long) row[0], (Integer) row[1], ContentResolver.NOTIFY_DELETE);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        return delete(uri, args);
    }

    // ---------------------------------------------------------------- files

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target target = parse(uri);
        if (target.id < 0) {
            throw new FileNotFoundException("No item in " + uri);
        }
        String data;
        int mediaType;
        synchronized (this) {
            try (Cursor cursor = db.query("files", new String[]{"_data", "media_type"}, "_id=" + target.id,
                    null, null, null, null)) {
                if (!cursor.moveToFirst()) {
                    throw new FileNotFoundException("No item " + uri);
                }
                data = cursor.getString(0);
                mediaType = cursor.getInt(1);
            }
        }
        File file = new File(data);
        int fileMode = ParcelFileDescriptor.parseMode(mode);
        if (fileMode == ParcelFileDescriptor.MODE_READ_ONLY) {
            return ParcelFileDescriptor.open(file, fileMode);
        }
        final long id = target.id;
        final int type = mediaType;
        try {
            // Written content is read again once the writer closes the file.
            return ParcelFileDescriptor.open(file, fileMode, mainHandler, e -> refresh(id, type));
        } catch (IOException e) {
            FileNotFoundException notFound = new FileNotFoundException(e.getMessage());
            notFound.initCause(e);
            throw notFound;
        }
    }

    private synchronized void refresh(long id, int mediaType) {
        String data;
        String mimeType;
        try (Cursor cursor = db.query("files", new String[]{"_data", "mime_type"}, "_id=" + id, null, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return;
            }
            data = cursor.getString(0);
            mimeType = cursor.getString(1);
        }
        ContentValues stored = new ContentValues();
        putMetadata(stored, MediaFileMetadata.read(new File(data), mimeType));
        stored.put("date_modified", new File(data).lastModified() / 1000L);
        db.update("files", stored, "_id=" + id, null);
        notifyChanged(id, mediaType, ContentResolver.NOTIFY_UPDATE);
    }

    // ---------------------------------------------------------------- calls

    /**
     * create_write_request, create_trash_request, create_delete_request and create_favorite_request,
     * as MediaStore.createXxxRequest sends them (uri_list, content_values): the answer is a
     * PendingIntent for ACTION_CONFIRM_REQUEST carrying the request; the user's consent is given by
     * passing that intent to applyRequest.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (method != null && method.startsWith("create_") && method.endsWith("_request") && extras != null) {
            Intent intent = new Intent(ACTION_CONFIRM_REQUEST);
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("method", method);
            intent.putExtras(extras);
            PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), method.hashCode(), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Bundle result = new Bundle();
            result.putParcelable("result", pendingIntent);
            return result;
        }
        return super.call(method, arg, extras);
    }

    /** Carries out a confirmed create_*_request (see call); returns the number of items changed. */
    public static int applyRequest(Context context, Intent request) {
        String method = request.getStringExtra("method");
        ArrayList<Uri> uris = request.getParcelableArrayListExtra("uri_list", Uri.class);
        ContentValues values = request.getParcelableExtra("content_values", ContentValues.class);
        if (method == null || uris == null) {
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        int count = 0;
        for (Uri uri : uris) {
            switch (method) {
                case "create_delete_request":
                    count += resolver.delete(uri, null, null);
                    break;
                case "create_trash_request":
                case "create_favorite_request":
                    count += resolver.update(uri, values != null ? values : new ContentValues(), null, null);
                    break;
                default:
                    // A write request only grants access; there is nothing to change.
                    count++;
                    break;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- scanning

    private void scanTree(File directory) {
        if (new File(directory, ".nomedia").exists()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        db.beginTransaction();
        try {
            for (File child : children) {
                if (child.getName().startsWith(".") || child.isDirectory()) {
                    continue;
                }
                String mimeType = MediaFileMetadata.mimeTypeOf(child.getName());
                // Files whose name gives no media type are skipped and never get a row. The
                // platform's Files collection indexes every file on the volume, non-media ones
                // with media_type 0, so in this stub a Files query shows only pictures, videos and
                // audio, plus the hidden files that scanPath adds later.
                if (MediaFileMetadata.mediaTypeOf(mimeType) == MediaFileMetadata.MEDIA_TYPE_NONE) {
                    continue;
                }
                MediaFileMetadata info = MediaFileMetadata.read(child, mimeType);
                ContentValues row = describe(child, info);
                row.put("date_added", info.dateModifiedSeconds);
                row.put("date_modified", info.dateModifiedSeconds);
                db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (File child : children) {
            if (child.isDirectory() && !child.getName().startsWith(".")) {
                scanTree(child);
            }
        }
    }

    private synchronized Uri scanPath(File file) {
        String path = file.getAbsolutePath();
        long id = -1;
        int mediaType = 0;
        try (Cursor cursor = db.query("files", new String[]{"_id", "media_type"}, "_data=?", new String[]{path},
                null, null, null)) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
                mediaType = cursor.getInt(1);
            }
        }
        String mimeType = MediaFileMetadata.mimeTypeOf(file.getName());
        // Hidden files stay in the Files table as MEDIA_TYPE_NONE, as the system's scanner keeps them.
        boolean hidden = isHidden(file);
        boolean indexable = file.isFile() && (hidden || MediaFileMetadata.mediaTypeOf(mimeType) != 0);
        if (!indexable) {
            if (id >= 0) {
                db.delete("files", "_id=" + id, null);
                notifyChanged(id, mediaType, ContentResolver.NOTIFY_DELETE);
            }
            return null;
        }
        if (id < 0) {
            Uri renamed = renamedTo(file);
            if (renamed != null) {
                return renamed;
            }
        }
        MediaFileMetadata info = MediaFileMetadata.read(file, mimeType);
        ContentValues row = describe(file, info);
        row.put("date_modified", info.dateModifiedSeconds);
        if (hidden) {
            row.put("media_type", MediaFileMetadata.MEDIA_TYPE_NONE);
        }
        if (id >= 0) {
            db.update("files", row, "_id=" + id, null);
            notifyChanged(id, info.mediaType, ContentResolver.NOTIFY_UPDATE);
        } else {
            row.put("date_added", System.currentTimeMillis() / 1000L);
            id = db.insertOrThrow("files", null, row);
            notifyChanged(id, info.mediaType, ContentResolver.NOTIFY_INSERT);
        }
        return MediaStore.Files.getContentUri("external", id);
    }

    private synchronized Uri movePath(File from, File to) {
        long id = -1;
        int mediaType = 0;
        try (Cursor cursor = db.query("files", new String[]{"_id", "media_type"}, "_data=?",
                new String[]{from.getAbsolutePath()}, null, null, null)) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
                mediaType = cursor.getInt(1);
            }
        }
        boolean hidden = isHidden(to);
        if (id < 0 || !to.isFile()
                || (!hidden && MediaFileMetadata.mediaTypeOf(MediaFileMetadata.mimeTypeOf(to.getName())) == 0)) {
            scanPath(from);
            return scanPath(to);
        }
        // Into a hidden folder the row stays as MEDIA_TYPE_NONE; out of one it is read again.
        ContentValues row = describe(to, hidden ? null : MediaFileMetadata.read(to, null));
        if (hidden) {
            row.put("media_type", MediaFileMetadata.MEDIA_TYPE_NONE);
        }
        db.update("files", row, "_id=" + id, null);
        notifyChanged(id, mediaType != 0 ? mediaType : row.getAsInteger("media_type"), ContentResolver.NOTIFY_UPDATE);
        return MediaStore.Files.getContentUri("external", id);
    }

    /**
     * A file renamed directly (File.renameTo), which the system's file layer (FUSE) would report and
     * the stand-in cannot see: a row whose file is gone and that has this file's size is that file,
     * moved. Returns its Files URI, or null.
     */
    private Uri renamedTo(File file) {
        try (Cursor cursor = db.query("files", new String[]{"_data"}, "_size=?",
                new String[]{Long.toString(file.length())}, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                File gone = new File(cursor.getString(0));
                if (!gone.exists()) {
                    return movePath(gone, file);
                }
            }
        }
        return null;
    }

    /** Hidden from the scanner: a name starting with '.', or a folder up the tree holding .nomedia. */
    private static boolean isHidden(File file) {
        File root = getVolumeRoot();
        for (File f = file; f != null && !f.equals(root); f = f.getParentFile()) {
            if (f.getName().startsWith(".") || (f != file && new File(f, ".nomedia").exists())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- rows

    /** Path columns of a file (and its metadata when info is given). */
    private ContentValues describe(File file, MediaFileMetadata info) {
        ContentValues row = new ContentValues();
        File parent = file.getParentFile();
        String relativePath = relativePathOf(parent);
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        row.put("relative_path", relativePath);
        row.put("volume_name", VOLUME_NAME);
        if (parent != null) {
            row.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", parent.getName());
            row.put("parent", directoryId(parent));
        }
        row.put("is_download", relativePath.startsWith("Download/") ? 1 : 0);
        if (info != null) {
            putMetadata(row, info);
        }
        return row;
    }

    private static void putMetadata(ContentValues row, MediaFileMetadata info) {
        row.put("mime_type", info.mimeType);
        row.put("media_type", info.mediaType);
        row.put("_size", info.size);
        if (info.mediaType == MediaFileMetadata.MEDIA_TYPE_IMAGE || info.mediaType == MediaFileMetadata.MEDIA_TYPE_VIDEO) {
            row.put("datetaken", info.dateTakenMillis);
            row.put("width", info.width);
            row.put("height", info.height);
            row.put("resolution", info.width + "\u00d7" + info.height);
            row.put("orientation", info.orientation);
        }
        if (info.mediaType == MediaFileMetadata.MEDIA_TYPE_VIDEO || info.mediaType == MediaFileMetadata.MEDIA_TYPE_AUDIO) {
            row.put("duration", info.durationMillis);
        }
    }

    private static String relativePathOf(File directory) {
        String root = getVolumeRoot().getAbsolutePath();
        String path = directory != null ? directory.getAbsolutePath() : root;
        if (!path.startsWith(root) || path.length() <= root.length()) {
            return "";
        }
        return normalizeRelativePath(path.substring(root.length() + 1));
    }

    /** "DCIM/Camera" and "DCIM/Camera/" both become "DCIM/Camera/". */
    private static String normalizeRelativePath(String relativePath) {
        if (relativePath == null || relativePath.isEmpty() || "/".equals(relativePath)) {
            return "";
        }
        String path = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;
        return path.endsWith("/") ? path : path + "/";
    }

    private long directoryId(File directory) {
        String path = directory.getAbsolutePath();
        try (Cursor cursor = db.query("dirs", new String[]{"_id"}, "path=?", new String[]{path}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("path", path);
        return db.insertOrThrow("dirs", null, values);
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    private static int asInt(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value != null ? Integer.parseInt(value.toString()) : 0;
    }

    /** Notifies the item's Files URI and its Images or Video URI, as the media store does. */
    private void notifyChanged(long id, int mediaType, int flags) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Set<Uri> uris = new LinkedHashSet<>();
        uris.add(MediaStore.Files.getContentUri("external", id));
        if (mediaType == MediaFileMetadata.MEDIA_TYPE_IMAGE || mediaType == MediaFileMetadata.MEDIA_TYPE_VIDEO
                || mediaType == MediaFileMetadata.MEDIA_TYPE_AUDIO) {
            uris.add(ContentUris.withAppendedId(collectionUri(mediaType), id));
        }
        context.getContentResolver().notifyChange(uris, null, flags);
    }
}
