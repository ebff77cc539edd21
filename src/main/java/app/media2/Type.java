package app.media2;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

/**
 * The kinds of media that search offers as keywords. The search data provider keeps one count per
 * kind and decides membership by position (see its matchesMediaType), so constants keep their
 * order: motion photos, HDR photos, panoramas, raw photos, slow-motion videos (played at half speed
 * or slower), time-lapse videos (twice as fast or more), and videos.
 */
public enum Type {
    /**
     * Add new kinds after VIDEO only; moving a constant changes which count the provider reads for
     * it.
     */
    MOTION_PHOTO,
    HDR,
    PANORAMA,
    RAW,
    SLOW_MOTION,
    TIMELAPSE,
    VIDEO;

    @SuppressWarnings("unchecked")
    private static final EnumEntries<Type> $ENTRIES = Preconditions.enumEntries(values());
    public static final EnumEntries<Type> ENTRIES = $ENTRIES;

    /**
     * The same instance as ENTRIES.
     */
    public static EnumEntries<Type> getEntries() {
        return $ENTRIES;
    }
}
