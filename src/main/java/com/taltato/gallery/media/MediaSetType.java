/*
 * Lists six kinds of media set, with an entries list built once from values() and returned by
 * getEntries.
 */
package com.taltato.gallery.media;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

@Keep
public enum MediaSetType {
    DIRECTORY,
    ALBUM,
    SCENE_GROUP,
    FACE_GROUP,
    SYSTEM,
    TEMPORARY;
    private static final EnumEntries $ENTRIES = Preconditions.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
