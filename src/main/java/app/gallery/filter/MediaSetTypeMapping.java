/*
 * Holds a static table, built once when the class loads, that maps media-set-type ordinals to
 * small case numbers for switch statements.
 */
package app.gallery.filter;

import app.collection.ItemChange;

import com.taltato.gallery.media.MediaSetType;

public abstract class MediaSetTypeMapping {
    public static final int[] $SwitchMap$com$nothing$gallery$media$MediaSetType;

    // Ordinal lookup tables for switches over the media set type and change type enums
    static {
        // The table is sized to the number of type constants; ALBUM, DIRECTORY, SYSTEM and
        // FACE_GROUP map to 1 through 4, and every other constant stays 0.
        int[] typeMap = new int[MediaSetType.values().length];
        try {
            // Each assignment sits in its own NoSuchFieldError guard, so a constant absent at run
            // time leaves its slot at 0 without stopping the rest of the initialisation.
            typeMap[MediaSetType.ALBUM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[MediaSetType.DIRECTORY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[MediaSetType.SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            typeMap[MediaSetType.FACE_GROUP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$nothing$gallery$media$MediaSetType = typeMap;
        int[] changeMap = new int[ItemChange.values().length];
        try {
            changeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            changeMap[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            changeMap[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            changeMap[6] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            changeMap[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            changeMap[7] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
