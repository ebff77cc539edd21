package com.taltato.gallery.media;

/**
 * The companion object of {@link ArcsoftObjSegmentation}: its constants are compiled onto that class, so the companion
 * itself carries no state; it exists as the {@code Companion} field's type.
 */
public final class ObjSegmentationCompanion {
}
