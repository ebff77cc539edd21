/*
 * Base for media items identified by a content URI. The constructor builds the key from the
 * literal General and the URI's string form, uses the empty tag set, and takes the next serial
 * from MediaInfoDefaults.nextId as rowId, so each instance gets a different rowId.
 */
package app.media2;

import android.net.Uri;

import java.util.Set;

import app.protobuf.Preconditions;
import app.lists.EmptySceneSet;

public abstract class MediaItemBase extends BaseMediaInfo2 {
    public final boolean cacheable;
    public final EmptySceneSet tags;
    public final Uri uri;
    public final MediaKey key;

    public MediaItemBase(Uri contentUri, String mimeType) {
        Preconditions.checkParameter(contentUri, "contentUri");
        this.cacheable = true;
        this.uri = contentUri;
        String text = contentUri.toString();

        Preconditions.checkExpression(text, "toString(...)");
        this.key = new MediaKey("General", text);
        this.tags = EmptySceneSet.INSTANCE;
        this.mimeType = mimeType;
        this.rowId = MediaInfoDefaults.nextId.getAndIncrement();
    }

    @Override
    public final Set getTags() {
        return (Set) this.tags;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final MediaKey getKey() {
        return this.key;
    }

    @Override
    public final boolean isReadOnly() {
        // Returns cacheable, which the constructor always sets to true.
        return this.cacheable;
    }
}
