/*
 * Maps each MediaSetType ordinal to a switch case number: ALBUM to 1, DIRECTORY to 2, and any
 * other constant to 0.
 */
package app.gallery.filter;

import com.taltato.gallery.media.MediaSetType;

public abstract class MediaSetTypeSwitchMap {
    public static final int[] $SwitchMap$com$nothing$gallery$media$MediaSetType;

    static {
        int[] ordinals = new int[MediaSetType.values().length];
        // A NoSuchFieldError for an absent constant is caught, leaving its slot at 0.
        try {
            ordinals[MediaSetType.ALBUM.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MediaSetType.DIRECTORY.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nothing$gallery$media$MediaSetType = ordinals;
    }
}
