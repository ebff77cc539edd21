/*
 * Maps each MediaSetType ordinal to a branch number: DIRECTORY to 1, SYSTEM to 2, and every other
 * constant to 0.
 */
package app.gallery.filter;

import com.taltato.gallery.media.MediaSetType;

public abstract class MediaSetTypeMap {
    public static final int[] $SwitchMap$com$nothing$gallery$media$MediaSetType;

    static {
        int[] mapping = new int[MediaSetType.values().length];
        // NoSuchFieldError is ignored, so a missing constant only leaves its slot at 0.
        try {
            mapping[MediaSetType.DIRECTORY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[MediaSetType.SYSTEM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nothing$gallery$media$MediaSetType = mapping;
    }
}
