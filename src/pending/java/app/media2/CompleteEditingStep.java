package app.media2;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import app.collection.TaskUtils;
import app.task.CancellationToken;

import com.taltato.gallery.media.MediaStoreMediaSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The background step after an edited item was made visible: reads the item's row back and fails
 * when the media store still holds it as pending, so the edit does not count as saved. The step 3
 * is that of completeEditingMediaAsyncImpl.
 */
public final class CompleteEditingStep implements Function0 {
    public final CancellationToken cancellationToken;
    public final String mediaId;
    public final MediaStoreMediaSource source;
    public final BaseMediaInfo media;
    public final int step;

    public CompleteEditingStep(CancellationToken cancellationToken, String mediaId, MediaStoreMediaSource source,
            BaseMediaInfo media, int step) {
        this.cancellationToken = cancellationToken;
        this.mediaId = mediaId;
        this.source = source;
        this.media = media;
        this.step = step;
    }

    @Override
    public final Object invoke() {
        this.cancellationToken.throwIfCancelled();
        Bundle bundle = new Bundle();
        // A row that is still pending must be found too, to tell it apart from a missing one.
        bundle.putInt("android:query-arg-match-pending", 1);
        Cursor cursor = this.source.requireApplication().getContentResolver().query(this.media.getUri(),
                new String[] {"is_pending"}, bundle, this.cancellationToken.createSignal());
        if (cursor == null) {
            throw new IllegalStateException("Cannot read media " + this.mediaId + " after setting it visible.");
        }
        try {
            if (!cursor.moveToNext()) {
                throw new IllegalStateException("Media " + this.mediaId + " not found after setting it visible.");
            }
            if (cursor.getInt(0) != 0) {
                Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "completeEditingMediaAsyncImpl, media " + this.mediaId + " is still pending");
                throw new IllegalStateException("Media " + this.mediaId + " is still pending.");
            }
        } finally {
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
