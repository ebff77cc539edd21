/*
 * Mutable record of one face group: a fixed id, a renamable name, and its faces in a SparseArray
 * keyed by int.
 */
package app.media2;

import android.util.SparseArray;

import kotlin.jvm.internal.Intrinsics;

public final class FaceGroupHolder {
    public final int groupId;
    public String name;
    public final SparseArray faces;

    public FaceGroupHolder(int groupId, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.groupId = groupId;
        this.name = name;
        this.faces = new SparseArray();
    }

    /**
     * Builds a FaceGroupInfo from the current name, the id and the face count; later changes to
     * the holder leave it unchanged.
     */
    public final FaceGroupInfo snapshot() {
        return new FaceGroupInfo(this.name, this.groupId, this.faces.size());
    }

    @Override
    public final String toString() {
        return "FaceGroupHolder{ID=" + this.groupId + ", F=" + this.faces.size() + "}";
    }
}
