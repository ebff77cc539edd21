/*
 * Suggestion for a face group: the group name becomes the display name and the single keyword, and
 * the group id and the face rectangle within the cover media travel with it.
 */
package app.gallery.filter;

import android.graphics.RectF;

import app.media2.FaceGroupItem;
import app.media2.MediaInfo2;

import app.protobuf.Preconditions;

public final class FaceGroupSuggestion extends Suggestion {
    public final int groupId;
    public final RectF coverFaceBounds;

    public FaceGroupSuggestion(FaceGroupItem item) {
        this(item.groupId, item.getName(), item.media, item.bounds);
    }

    public FaceGroupSuggestion(int groupId, String name, MediaInfo2 coverMedia, RectF coverFaceBounds) {
        super(coverMedia, name);
        Preconditions.checkNotNullParameter(name, "name");
        Preconditions.checkNotNullParameter(coverMedia, "coverMedia");
        Preconditions.checkNotNullParameter(coverFaceBounds, "coverFaceBounds");
        this.groupId = groupId;
        this.coverFaceBounds = coverFaceBounds;
    }

    @Override
    public final Suggestion withCoverMedia(MediaInfo2 mediaInfo) {
        // Keeps the id, name and face bounds and swaps only the cover media.
        return new FaceGroupSuggestion(this.groupId, this.displayName, mediaInfo, this.coverFaceBounds);
    }

    @Override
    public final String toString() {
        // Gives, for example, FG(#7, Beach) for group 7 named Beach.
        return "FG(#" + this.groupId + ", " + this.displayName + ")";
    }
}
