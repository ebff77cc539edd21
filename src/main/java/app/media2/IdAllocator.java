package app.media2;

import app.protobuf.Preconditions;

import com.taltato.gallery.media.MediaSource;

import java.util.concurrent.atomic.AtomicLong;

import app.property.ChainedPropertyRef;
import app.collection.FlagShifter;

/**
 * Holds two IDs drawn once, in this order, when the class is first loaded.
 */
public final class IdAllocator {
    public static final long firstId;
    public static final IdAllocator INSTANCE = new IdAllocator();
    public static final long secondId;

    static {
        // Flags of the mutable media sources, after those of every media source.
        ChainedPropertyRef parent = MediaSourceEvents.prefs;
        Preconditions.checkParameter(parent, "parent");
        // A chained ref hands out the bits after its parent's, so these never collide with the
        // parent's own flags.
        ChainedPropertyRef idCounter = new ChainedPropertyRef(parent);

        // Each id is one flag bit.
        long generatedFirstId = idCounter.nextId();
        firstId = generatedFirstId;

        // Drawn after firstId from the same ref, so the two are different bits.
        long generatedSecondId = idCounter.nextId();
        secondId = generatedSecondId;
    }
}
