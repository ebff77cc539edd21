package app.media2;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

/**
 * The HDR format of a video's track, as read from its format (colour standard and transfer, HDR10+
 * info, Dolby Vision MIME type). Media information caches it by ordinal, so formats are only ever
 * added at the end.
 */
public enum HdrType {
    /**
     * NONE is ordinal 0 and must stay first, because the cached values are ordinals.
     */
    NONE,
    HLG,
    HDR10,
    HDR10_PLUS,
    DOLBY_VISION;

    private static final EnumEntries $ENTRIES = Preconditions.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
