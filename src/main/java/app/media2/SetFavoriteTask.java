/*
 * Writes one media item's favorite value to the media provider as a cancellable step, traced as a
 * single section. The write runs through the source's queryWithUri with a MediaSetActionLambda. A
 * TRUE result is logged and returns Unit. Any other result is logged as an error and raised as a
 * RuntimeException.
 */
package app.media2;

import android.net.Uri;
import android.os.Trace;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import app.protobuf.Preconditions;
import app.task.CancellationToken;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class SetFavoriteTask implements Function0 {
    public final BaseMediaInfo $info;
    public final long $mediaId;
    public final MediaStoreMediaSource $this_run;
    public final CancellationToken $token;
    public final boolean $value;

    public SetFavoriteTask(CancellationToken cancellationToken, long j, MediaStoreMediaSource mediaStoreMediaSource, BaseMediaInfo baseMediaInfo, boolean z) {
        this.$token = cancellationToken;
        this.$mediaId = j;
        this.$this_run = mediaStoreMediaSource;
        this.$info = baseMediaInfo;
        this.$value = z;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        String str;
        Uri uri = MediaStoreMediaSource.PROXY_URI;
        // Checked before any work, so a task cancelled while it waited does not touch the provider
        // or open a trace section.
        this.$token.throwIfCancelled();
        long j = this.$mediaId;
        String sectionName = "MSMS set favorite (" + j + ")";
        Preconditions.checkParameter(sectionName, "sectionName");
        // Trace sections must be balanced on the same thread. The finally block ends this one on
        // both the success path and the throwing path.
        Trace.beginSection(sectionName);
        try {
            MediaStoreMediaSource mediaStoreMediaSource = this.$this_run;
            BaseMediaInfo baseMediaInfo = this.$info;
            boolean z2 = this.$value;
            Boolean bool = (Boolean) mediaStoreMediaSource.queryWithUri(new MediaSetActionLambda(baseMediaInfo, z2, 0));
            // Only a result equal to TRUE counts as success; false, null or any other value takes
            // the failure path below.
            if (Preconditions.areEqual(bool, Boolean.TRUE)) {
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                String prop = "setFavoriteMediaAsync, favorite of media " + j + " has been set to " + z2;
                if (prop == null) {
                    prop = "null";
                }
                Log.println(3, galleryTag, prop.toString());
                return Unit.INSTANCE;
            }
            String tag2 = LogConfig.TAG;
            String galleryTag2 = TaskUtils.galleryTag("MediaStoreMediaSource");
            String prop2 = "setFavoriteMediaAsync, failed to update media provider on media " + j;
            if (prop2 != null) {
                str = prop2.toString();
            } else {
                str = "null";
            }
            Log.println(6, galleryTag2, str);
            // The exception is thrown inside the try, so the trace section still ends before it
            // propagates.
            throw new RuntimeException("Failed to update media provider on media " + j + ".");
        } finally {
            Trace.endSection();
        }
    }
}
