/*
 * Builds lookup tables for switch statements that map enum ordinals to case numbers. Each
 * assignment catches NoSuchFieldError, so an enum constant missing at run time leaves its slot at
 * 0 instead of failing class initialization.
 */
package app.media2;

import com.taltato.gallery.media.MediaSetType;

/**
 * Switch index tables for {@link FilterMode} and {@link MediaSetType}.
 */
public abstract class MediaSetTypeMap {

    /**
     * Indexed by MediaSetType ordinal. ALBUM through TEMPORARY map to 1 through 6, and 0 means no
     * case. For example, the DIRECTORY slot holds 2.
     */
    public static final int[] mediaSetTypeIndices;

    static {
        int[] filterIndices = new int[FilterMode.values().length];
        try {
            filterIndices[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FilterMode none = FilterMode.NONE;
            filterIndices[2] = 2;
        } catch (NoSuchFieldError e) {}
        int[] typeIndices = new int[MediaSetType.values().length];
        try {
            typeIndices[MediaSetType.ALBUM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            typeIndices[MediaSetType.DIRECTORY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            typeIndices[MediaSetType.SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            typeIndices[MediaSetType.FACE_GROUP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            typeIndices[MediaSetType.SCENE_GROUP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            typeIndices[MediaSetType.TEMPORARY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        mediaSetTypeIndices = typeIndices;
    }
}
