/*
 * Moves one media-store row to a new relative path through a MediaStoreClient and, if that works,
 * reads back where the row ended up. invoke updates relative_path, and when exactly one row
 * changes it queries the row's _data and _display_name. It stores the normalized data path and
 * display name in the caller's Ref holders, plus the index, name key and cover flag when the file
 * name matches the group pattern. The Boolean result reports only whether the update changed
 * exactly one row; a failed read-back is logged and does not change it.
 */
package app.media2;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.collection.Caches;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function1;
import app.util.MediaKeyUtils;
import app.naming.NameGenerator;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.IntRef;
import app.protobuf.Preconditions;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MoveMediaAction implements Function1 {
    public final Uri mediaUri;
    public final BaseMediaInfo mediaRecord;
    public final CancellationToken requestScope;
    public final String relativePath;
    /**
     * Outputs written by invoke; they keep the caller's values when the read-back fails or the
     * pattern does not match.
     */
    public final ObjectRef dataPath;
    public final ObjectRef displayName;
    public final IntRef index;
    public final ObjectRef name;
    public final BooleanRef cover;
    /**
     * mediaId and destPath appear only in log messages; the verbose log reports the move as going
     * from destPath to relativePath.
     */
    public final long mediaId;
    public final String destPath;

    public MoveMediaAction(Uri uri, BaseMediaInfo baseMediaInfo, CancellationToken cancellationToken, String str, ObjectRef deferred, ObjectRef deferred2, IntRef intHolder, ObjectRef deferred3, BooleanRef booleanFlag, long j, String str2) {
        this.mediaUri = uri;
        this.mediaRecord = baseMediaInfo;
        this.requestScope = cancellationToken;
        this.relativePath = str;
        this.dataPath = deferred;
        this.displayName = deferred2;
        this.index = intHolder;
        this.name = deferred3;
        this.cover = booleanFlag;
        this.mediaId = j;
        this.destPath = str2;
    }

    @Override
    public final Object invoke(Object obj) {
        MediaStoreClient mediaStoreClient = (MediaStoreClient) obj;
        ContentValues contentValues = new ContentValues(1);
        String str2 = this.relativePath;
        contentValues.put("relative_path", str2);
        // The update uses the client-resolved URI, while the read-back below queries
        // mediaRecord.getUri() directly.
        Uri uri = mediaStoreClient.resolveUri(this.mediaUri);
        boolean z;
        // Any count other than 1, whether zero rows or several, returns false with no read-back.
        if (mediaStoreClient.update(uri, contentValues, null, null) != 1) {
            z = false;
        } else {
            try {
                // Pending and trashed rows must match too when re-reading the moved media.
                Bundle queryArgs = new Bundle();
                queryArgs.putInt("android:query-arg-match-pending", 1);
                queryArgs.putInt("android:query-arg-match-trashed", 1);
                Cursor cursor = mediaStoreClient.query(this.mediaRecord.getUri(), new String[]{"_data", "_display_name"}, queryArgs, this.requestScope.createSignal());
                // A null cursor is logged at warn priority (5), yet the move still counts as done.
                if (cursor == null) {
                    String galleryTag = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "moveMediaAsyncImpl, failed to check result of moving media " + this.mediaId);
                } else {
                    try {
                        if (cursor.moveToNext()) {
                            // Null columns become empty strings, so the normalizer and the matcher
                            // never receive null.
                            String string = cursor.isNull(0) ? null : cursor.getString(0);
                            if (string == null) {
                                string = "";
                            }
                            OwnerTrackingLock dispatcher = Caches.enabledFlag;
                            this.dataPath.element = NameGenerator.normalizePath(string, true);
                            String string2 = cursor.isNull(1) ? null : cursor.getString(1);
                            this.displayName.element = string2 != null ? string2 : "";
                            // The pattern runs on the raw _data string, not the normalized path; a
                            // non-numeric Index group makes parseInt throw, which the outer catch
                            // logs while the method still returns true.
                            Matcher matcher = ((Pattern) MediaStoreMediaSource.groupFileNamePattern.get()).matcher(string);
                            if (matcher.find()) {
                                String group = matcher.group("Index");
                                this.index.element = Integer.parseInt(group);
                                this.name.element = MediaKeyUtils.buildKeyString(matcher, false);
                                String group2 = matcher.group("Cover");
                                // The flag is true only when the Cover group matched at least one
                                // character.
                                this.cover.element = group2 != null && group2.length() > 0;
                            }
                            String galleryTag = LogConfig.TAG;
                            // The verbose (2) log is written only when debug logging is on.
                            if (LogConfig.debugEnabled) {
                                String str3 = "moveMediaAsyncImpl, media " + this.mediaId + " has been moved from '" + this.destPath + "' to '" + str2 + "'";
                                Log.println(2, TaskUtils.galleryTag("MediaStoreMediaSource"), str3);
                            }
                        } else {
                            String galleryTag2 = LogConfig.TAG;
                            Log.println(5, TaskUtils.galleryTag("MediaStoreMediaSource"), "moveMediaAsyncImpl, failed to check result of moving media " + this.mediaId);
                        }
                    } catch (Throwable th) {
                        // The cursor is closed with the error attached and the error goes on to
                        // the outer catch; Ref values set before the error stay in place.
                        Preconditions.closeFinally(cursor, th);
                        throw th;
                    }
                    cursor.close();
                }
            } catch (Throwable th) {
                String galleryTag = LogConfig.TAG;
                Log.w(TaskUtils.galleryTag("MediaStoreMediaSource"), "moveMediaAsyncImpl, failed to check result of moving media " + this.mediaId, th);
            }
            // Reached after any read-back outcome, because the update has already changed exactly
            // one row.
            z = true;
        }
        return z;
    }
}
