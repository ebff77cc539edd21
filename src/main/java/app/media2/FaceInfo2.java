/*
 * Records one face in final fields, with equals and hashCode taken over all seven fields, so it
 * can be used as a key in hash-based collections. The bounds object and the feature array are
 * stored exactly as given. Changing either of them after construction therefore changes the
 * record's equality and its hash.
 */
package app.media2;

import android.graphics.RectF;

import app.protobuf.Preconditions;

import java.util.Arrays;

public final class FaceInfo2 {
    public final int id;
    public final int groupId;
    public final int baseGroupId;
    public final RectF bounds;
    public final byte[] feature;
    public final float quality;
    public final long presentationTime;

    public FaceInfo2(float quality, int id, int groupId, int baseGroupId, long presentationTime, RectF bounds, byte[] feature) {
        this.id = id;
        this.groupId = groupId;
        this.baseGroupId = baseGroupId;
        this.bounds = bounds;
        this.feature = feature;
        this.quality = quality;
        this.presentationTime = presentationTime;
    }

    @Override
    public String toString() {
        int id = this.id;
        int groupId = this.groupId;
        int baseGroupId = this.baseGroupId;
        RectF bounds = this.bounds;
        // Prints every byte of the feature, so the text grows with the length of the feature.
        String featureText = Arrays.toString(this.feature);
        float quality = this.quality;
        long presentationTime = this.presentationTime;
        return "FaceInfoImpl(id=" + id + ", groupId=" + groupId + ", baseGroupId=" + baseGroupId + ", bounds=" + bounds + ", feature=" + featureText + ", quality=" + quality + ", presentationTime=" + presentationTime + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FaceInfo2)) {
            return false;
        }
        FaceInfo2 other = (FaceInfo2) obj;
        // Float.compare treats a NaN quality as equal to itself and tells 0.0 apart from -0.0,
        // unlike ==.
        if (this.id == other.id && this.groupId == other.groupId && this.baseGroupId == other.baseGroupId && Preconditions.areEqual(this.bounds, other.bounds) && Preconditions.areEqual(this.feature, other.feature) && Float.compare(this.quality, other.quality) == 0 && this.presentationTime == other.presentationTime) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, with multiplier 31. Bounds must be
        // non-null here because its hashCode is called directly. Arrays.hashCode hashes the
        // feature by content and gives 0 for a null array.
        int result = (((((((((Integer.hashCode(this.id) * 31) + Integer.hashCode(this.groupId)) * 31) + Integer.hashCode(this.baseGroupId)) * 31) + this.bounds.hashCode()) * 31) + Arrays.hashCode(this.feature)) * 31) + Float.hashCode(this.quality);
        return (result * 31) + Long.hashCode(this.presentationTime);
    }

}
