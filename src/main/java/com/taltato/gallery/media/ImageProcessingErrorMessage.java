/*
 * Enum with the single value NEED_RESOURCES; its entries list is built once from values(), and
 * @Keep protects it from code shrinking.
 */
package com.taltato.gallery.media;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

@Keep
public enum ImageProcessingErrorMessage {
    NEED_RESOURCES;

    private static final EnumEntries $ENTRIES = Preconditions.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
