/*
 * Holds one detected face for the face-feature interface: its bounds, feature bytes, quality,
 * group ids and presentation time. Callers can reassign the face's group id through that
 * interface. It turns itself into a FaceInfo2 with final fields. That FaceInfo2 shares the same
 * feature array and bounds object rather than copying them, and rewrites group ids below 3 on the
 * way.
 */
package app.media2;

import android.graphics.RectF;

import com.beldatec.faceapi.model.IFaceFeatureInfo;

public final class FaceHolder implements IFaceFeatureInfo {
    public final RectF bounds;
    public final byte[] feature;
    /**
     * Mutable so that setGroupId can regroup the face; toFaceInfo reads whatever value it holds at
     * call time.
     */
    public int groupId;
    public final int id;
    public final long presentationTime;
    public final float quality;
    public int baseGroupId;

    public FaceHolder(float quality, int id, int groupId, int baseGroupId, long presentationTime, RectF bounds, byte[] feature) {
        this.id = id;
        this.bounds = bounds;
        this.feature = feature;
        this.groupId = groupId;
        this.baseGroupId = baseGroupId;
        this.quality = quality;
        this.presentationTime = presentationTime;
    }

    @Override // com.beldatec.faceapi.model.IFaceFeatureInfo
    public byte[] getFeature() {
        return this.feature;
    }

    @Override // com.beldatec.faceapi.model.IFaceFeatureInfo
    public int getGroupId() {
        return this.groupId;
    }

    @Override // com.beldatec.faceapi.model.IFaceFeatureInfo
    public void setFeatureScore(float featureScore) {
    }

    @Override // com.beldatec.faceapi.model.IFaceFeatureInfo
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String toString() {
        return "FaceHolder{ID=" + this.id + ", GID=" + this.groupId + ", Q=" + this.quality + '}';
    }

    // The same copy and quality under the names the face tasks use.
    public final FaceInfo2 toKey() {
        return toFaceInfo();
    }

    public final FaceInfo2 createKey() {
        return toFaceInfo();
    }

    public final float getScore() {
        return quality;
    }

    public final FaceInfo2 toFaceInfo() {
        FaceInfo2 faceInfo = null;
        int groupId = this.groupId;
        // Ids below 3 are collapsed: 2 becomes -1, and 1, 0 or any negative id becomes 0. Ids of 3
        // and above pass unchanged, so groupId 5 stays 5.
        if (groupId < 3) {
            if (groupId == 2) {
                groupId = -1;
            } else {
                groupId = 0;
            }
        }

        faceInfo = new FaceInfo2(
                 this.quality,
                 this.id,
                 groupId,
                 this.baseGroupId,
                 this.presentationTime,
                this.bounds,
                feature
        );

        return faceInfo;
    }
}
