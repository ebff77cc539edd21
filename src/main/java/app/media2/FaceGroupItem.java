/*
 * Carries one face group's details for display: the base set details plus the cover face's id, its
 * bounds within the cover media, that media, and the group's face count, all compared field by
 * field for equality.
 */
package app.media2;

import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

public final class FaceGroupItem extends MediaSet {
    public final int groupId;
    public final RectF bounds = new RectF();
    public MediaInfo2 media;
    public int faceId;
    /** The number of faces in the group (0 while the details come from the cached state). */
    public int faceCount;

    public FaceGroupItem(MediaSet details, int groupId) {
        super(details);
        this.media = MediaInfoDefaults.EMPTY_INFO;
        this.groupId = groupId;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when the base details match and every face field matches; bounds and media
        // are compared by value through null-safe equals.
        if (other instanceof FaceGroupItem && super.equals(other)) {
            FaceGroupItem otherItem = (FaceGroupItem) other;
            return this.groupId == otherItem.groupId &&
                    this.faceId == otherItem.faceId &&
                    this.faceCount == otherItem.faceCount &&
                    Intrinsics.areEqual(this.bounds, otherItem.bounds) &&
                    Intrinsics.areEqual(this.media, otherItem.media);
        }
        return false;
    }
}
