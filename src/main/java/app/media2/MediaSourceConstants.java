/*
 * Holds the media contract's event keys, property keys and ids as static fields, built once in a
 * static initializer when the class is first used. Four ids are taken over from MediaSourceEvents
 * and IdAllocator. One more is drawn from a ref chained to the MediaSourceEvents prefs. Every
 * event and property key is registered against the MediaEvents interface under its own name.
 */
package app.media2;

import com.taltato.gallery.media.MediaSource;
import com.taltato.gallery.media.MutableMediaSource;


import app.event.AppPrefs;
import app.property.PropertyKey;
import app.property.ChainedPropertyRef;
import app.protobuf.Preconditions;

public final class MediaSourceConstants {
    /**
     * The single instance, which MediaEvents exposes as Companion, INSTANCE and constants.
     */
    public static final MediaSourceConstants INSTANCE = new MediaSourceConstants();
    public static final long removedKey;
    public static final long updatedKey;
    public static final long firstId;
    public static final long secondId;
    public static final long initialId;
    public static final AppPrefs mediaAddedEvent;
    public static final AppPrefs mediaCopiedEvent;
    public static final AppPrefs mediaRemovedEvent;
    public static final AppPrefs mediaSetAddedEvent;
    public static final AppPrefs mediaSetRemovedEvent;
    public static final AppPrefs mediaSetUpdatedEvent;
    public static final AppPrefs mediaUpdatedEvent;
    public static final PropertyKey entryMediaSetOptions;
    public static final PropertyKey firstSynchronizationPolicy;
    public static final PropertyKey isFirstSynchronizationCompleted;

    static {
        ChainedPropertyRef parent = MediaSourceEvents.prefs;
        // The parent is checked before it is chained, because the new ref's ids follow from it.
        Preconditions.checkParameter(parent, "parent");
        // A chained ref hands out bits after the parent's, so the parent's own ids are not taken.
        ChainedPropertyRef al = new ChainedPropertyRef(parent);
        removedKey = MediaSourceEvents.removedKey;
        updatedKey = MediaSourceEvents.updatedKey;
        firstId = IdAllocator.firstId;
        secondId = IdAllocator.secondId;
        // This is the only id drawn here; the four above are assigned from the other classes so
        // that every class reports the same values.
        initialId = al.nextId();
        // Each event key pairs MediaEvents with a distinct name. MediaEvents republishes
        // MediaSetAdded and MediaSetRemoved as MEDIA_SET_CREATED and MEDIA_SET_DELETED.
        mediaAddedEvent = new AppPrefs(MediaEvents.class, "MediaAdded");
        mediaCopiedEvent = new AppPrefs(MediaEvents.class, "MediaCopied");
        mediaRemovedEvent = new AppPrefs(MediaEvents.class, "MediaRemoved");
        mediaSetAddedEvent = new AppPrefs(MediaEvents.class, "MediaSetAdded");
        mediaSetRemovedEvent = new AppPrefs(MediaEvents.class, "MediaSetRemoved");
        mediaSetUpdatedEvent = new AppPrefs(MediaEvents.class, "MediaSetUpdated");
        mediaUpdatedEvent = new AppPrefs(MediaEvents.class, "MediaUpdated");
        // Each property key carries its default value: MediaFilter4.DEFAULT for the entry options,
        // LayoutMode.DEFAULT for the first-sync policy, and false for whether the first sync has
        // completed.
        entryMediaSetOptions = new PropertyKey(MediaEvents.class, "EntryMediaSetOptions", MediaFilter4.DEFAULT, 56);
        firstSynchronizationPolicy = new PropertyKey(MediaEvents.class, "FirstSynchronizationPolicy", LayoutMode.DEFAULT, 56);
        isFirstSynchronizationCompleted = new PropertyKey(MediaEvents.class, "IsFirstSynchronizationCompleted", Boolean.FALSE, 48);
    }
}
