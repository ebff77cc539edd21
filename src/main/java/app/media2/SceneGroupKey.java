/*
 * Holds the details of a scene-group media set: the MediaSet details plus preview items and the
 * scene group. Equality also requires the same SceneGroup instance and items that match under
 * Preconditions.a.
 */
package app.media2;

import java.util.List;

import app.protobuf.Preconditions;

public final class SceneGroupKey extends MediaSet {
    public List items;
    public SceneGroup sceneGroup;

    @Override
    public boolean equals(Object other) {
        boolean returnValue;
        if (other instanceof SceneGroupKey && super.equals(other)) {
            SceneGroup ownGroup = this.sceneGroup;
            SceneGroupKey otherKey = (SceneGroupKey)other;
            if (ownGroup == otherKey.sceneGroup && Preconditions.a(this.items, otherKey.items)) {
                returnValue = true;
                return returnValue;
            }
        }
        returnValue = false;
        return returnValue;
    }

    public SceneGroupKey(MediaSet super_details) {
        super(super_details);
    }
}
