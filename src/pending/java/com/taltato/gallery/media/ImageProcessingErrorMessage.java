package com.taltato.gallery.media;

import androidx.annotation.Keep;

import enums.EnumEntryList;

import app.protobuf.Preconditions;

@Keep
public enum ImageProcessingErrorMessage {
    NEED_RESOURCES;

    private static final EnumEntryList $ENTRIES = Preconditions.enumEntries(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
