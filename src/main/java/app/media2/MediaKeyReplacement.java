/*
 * Describes replacing one media key with another: the old key is added to the inherited keys list
 * with a null item, and replacements and removals each hold a single entry.
 */
package app.media2;

import app.protobuf.Preconditions;

import java.util.List;

public final class MediaKeyReplacement extends PooledMediaSet {
    public final List removals;
    public final List replacements;

    public MediaKeyReplacement(MediaKey mediaKey, MediaKey newMediaKey) {
        Preconditions.checkParameter(newMediaKey, "newMediaKey");
        this.keys.add(mediaKey);
        this.items.add(null);
        this.replacements = Preconditions.listOf(newMediaKey);
        this.removals = Preconditions.listOf(null);
    }
}
