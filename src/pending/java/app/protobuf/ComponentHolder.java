/*
 * Casts the three members of a ModelParts into typed final fields; a member of another type makes
 * the constructor throw ClassCastException.
 */
package app.protobuf;

import app.util.ModelParts;

public final class ComponentHolder {

    public final FaceEntry firstPart;
    public final ModelPartOptions secondPart;
    public final ModelMeta thirdPart;


    public ComponentHolder(ModelParts parts) {
        this.firstPart = (FaceEntry) parts.first;
        this.secondPart = (ModelPartOptions) parts.second;
        this.thirdPart = (ModelMeta) parts.third;
    }
}
