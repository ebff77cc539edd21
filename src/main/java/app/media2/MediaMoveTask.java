/*
 * Moves one media item into a target directory as a Kotlin zero-argument function. It stops early
 * if cancelled and wraps the work in a systrace section. It makes sure the target directory
 * exists, then hands the provider update to a MoveMediaAction run through the source's
 * queryWithUri. The Ref holders are passed straight to that action, so whatever it writes into
 * them is visible to the code that created them. Any failure is logged and thrown; success returns
 * Unit.
 */
package app.media2;

import android.net.Uri;
import android.os.Trace;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import kotlin.jvm.internal.Ref.IntRef;
import app.task.CancellationToken;
import app.util.MediaFileOps;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;

public final class MediaMoveTask implements Function0 {

    public final CancellationToken session;
    public final long mediaId;
    public final MediaStoreMediaSource source;
    public final File file;
    public final String targetPath;
    public final BaseMediaInfo mediaInfo;
    /**
     * Kotlin Ref holders shared with the creator; this class never reads their contents, it only
     * passes them on to MoveMediaAction.
     */
    public final ObjectRef onMoved;
    public final ObjectRef onFailed;
    public final IntRef listener;
    public final ObjectRef onFinished;
    public final BooleanRef token;
    public final String newName;

    public MediaMoveTask(CancellationToken cancellationToken, long j, MediaStoreMediaSource mediaStoreMediaSource, File file, String str, BaseMediaInfo photo2, ObjectRef deferred, ObjectRef deferred2,
            IntRef refHolder, ObjectRef deferred3, BooleanRef zVar, String str2) {
        this.session = cancellationToken;
        this.mediaId = j;
        this.source = mediaStoreMediaSource;
        this.file = file;
        this.targetPath = str;
        this.mediaInfo = photo2;
        this.onMoved = deferred;
        this.onFailed = deferred2;
        this.listener = refHolder;
        this.onFinished = deferred3;
        this.token = zVar;
        this.newName = str2;
    }

    @Override
    public final Object invoke() {
        return call();
    }

    public final Object call() {
        MediaStoreMediaSource mediaStoreMediaSource = this.source;
        File file = this.file;
        String str = this.targetPath;
        BaseMediaInfo photo2 = this.mediaInfo;
        ObjectRef deferred = this.onMoved;
        ObjectRef deferred2 = this.onFailed;
        IntRef refHolder = this.listener;
        ObjectRef deferred3 = this.onFinished;
        BooleanRef zVar = this.token;
        String str2 = this.newName;
        CancellationToken cancellationToken = this.session;
        // Checked once before any file work; after this, cancellation rests with MoveMediaAction,
        // which also receives the token.
        cancellationToken.throwIfCancelled();
        long j = this.mediaId;
        // The section name carries the id, so id 42 gives MSMS move media (42).
        String str4 = "MSMS move media (" + j + ")";
        Preconditions.requireParameter(str4, "sectionName");
        Trace.beginSection(str4);
        try {
            boolean created = MediaFileOps.makeDirs(mediaStoreMediaSource, file, str);
            String str3 = "null";
            // A false result aborts before the media provider is touched.
            if (!created) {
                String logTag = LogConfig.TAG;
                String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                String message = "moveMediaAsyncImpl, cannot create directory '" + str + "'";
                if (message != null) {
                    String text = message.toString();
                    if (text != null) {
                        str3 = text;
                    }
                }
                Log.println(6, tag, str3);
                throw new IllegalArgumentException("Cannot create directory '" + str + "'.");
            }
            Uri uri = photo2.getUri();
            Boolean bl = (Boolean) mediaStoreMediaSource.queryWithUri(new MoveMediaAction(uri, photo2, cancellationToken, str, deferred, deferred2, refHolder, deferred3, zVar, j, str2));
            // A null result counts as failure just like false; only TRUE lets the move finish.
            if (bl != null ? !bl.booleanValue() : true) {
                String logTag = LogConfig.TAG;
                String tag7 = TaskUtils.galleryTag("MediaStoreMediaSource");
                String message = "moveMediaAsyncImpl, failed to update media provider for media " + j;
                String text;
                if (message == null || (text = message.toString()) == null) {
                    text = "null";
                }
                Log.println(6, tag7, text);
                throw new RuntimeException("Failed to update media provider for media " + j + ".");
            }
        } finally {
            // Always ends the section, even when an exception escapes, so begin and end stay
            // paired on this thread.
            Trace.endSection();
        }
        return Unit.INSTANCE;
    }
}
