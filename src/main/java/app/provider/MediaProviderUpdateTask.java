package app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import app.collection.TaskUtils;
import app.media2.BaseMediaInfo;
import app.media2.MediaStoreClient;
import app.naming.NameGenerator;
import app.task.CancellationToken;
import app.util.MediaKeyUtils;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Moves one media item to the media store's trash through the client passed to invoke, the
 * counterpart of restoring it (TrashRestoreCall). Returns true when exactly one row was updated;
 * then expiryTime holds the time (ms) the provider will delete it, resultPath the file name it
 * now has, and parsedName its burst group key (or null).
 */
public final class MediaProviderUpdateTask implements Function1 {
    public final BaseMediaInfo mediaItem;
    public final CancellationToken cancellationToken;
    public final LongRef expiryTime;
    public final ObjectRef resultPath;
    public final ObjectRef parsedName;
    public final long mediaId;

    public MediaProviderUpdateTask(BaseMediaInfo mediaItem, CancellationToken cancellationToken, LongRef expiryTime,
            ObjectRef resultPath, ObjectRef parsedName, long mediaId) {
        this.mediaItem = mediaItem;
        this.cancellationToken = cancellationToken;
        this.expiryTime = expiryTime;
        this.resultPath = resultPath;
        this.parsedName = parsedName;
        this.mediaId = mediaId;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            MediaStoreClient client = (MediaStoreClient) obj;
            ContentValues values = new ContentValues(1);
            // The provider sets the expiry time itself when a row is trashed.
            values.put("is_trashed", (Integer) 1);
            // Zero or several updated rows return false before any query, so the three refs keep
            // their earlier values.
            if (client.client.update(client.resolveUri(this.mediaItem.getUri()), values, null, null) != 1) {
                return Boolean.FALSE;
            }
            Bundle bundle = new Bundle();
            // Trashed rows are left out of queries unless asked for. Both match arguments make the
            // row just moved visible, pending or not.
            bundle.putInt("android:query-arg-match-pending", 1);
            bundle.putInt("android:query-arg-match-trashed", 1);
            Cursor cursor = client.query(this.mediaItem.getUri(), new String[] {"_data", "date_expires"}, bundle,
                    this.cancellationToken.createSignal());
            // The move has already succeeded, so a failed follow-up query still reports true; only
            // the extra details are lost.
            if (cursor == null) {
                Log.w(TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "deleteMediaAsyncImpl, failed to check result of moving media " + this.mediaId + " to trash bin");
                return Boolean.TRUE;
            }
            try {
                if (cursor.moveToNext()) {
                    // A null path is read as "", so neither resolve nor the pattern ever sees
                    // null.
                    String path = cursor.isNull(0) ? "" : cursor.getString(0);
                    this.resultPath.element = NameGenerator.resolve(path, true);
                    Matcher matcher = ((Pattern) MediaStoreMediaSource.groupFileNamePattern.getValue()).matcher(path);
                    // The group key is set only when the file name matches the group pattern;
                    // otherwise parsedName is set to null.
                    this.parsedName.element = matcher.find() ? MediaKeyUtils.buildKeyString(matcher, true) : null;
                    // date_expires counts seconds.
                    if (!cursor.isNull(1)) {
                        // Example: 86400 s becomes 86400000 ms. When date_expires is null,
                        // expiryTime keeps its earlier value.
                        this.expiryTime.element = cursor.getLong(1) * 1000L;
                    }
                } else {
                    Log.w(TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "deleteMediaAsyncImpl, failed to check result of moving media " + this.mediaId + " to trash bin");
                }
            } finally {
                cursor.close();
            }
            return Boolean.TRUE;
        } catch (Throwable t) {
            // Failures from update or query, RemoteException included, leave unwrapped, so callers
            // see their original type.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions (such as RemoteException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
