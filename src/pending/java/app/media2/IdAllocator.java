package app.media2;

import app.protobuf.Preconditions;

import com.taltato.gallery.media.MediaSource;

import java.util.concurrent.atomic.AtomicLong;

import state.IdSequence;
import app.collection.FlagShifter;

/**
 * Holds two IDs drawn once, in this order, when the class is first loaded.
 */
public final class IdAllocator {
    public static final long firstId;
    public static final IdAllocator INSTANCE = new IdAllocator();
    public static final long secondId;

    static {
        MediaSource.Companion.getClass();
        IdSequence parent = IdSequences.root;
        Preconditions.checkParameter(parent, "parent");
        // The counter is copied, so drawing these IDs does not advance the root sequence's own
        // counter.
        AtomicLong idCounter = new AtomicLong(((AtomicLong) parent.counter).get());

        // Use the AtomicLong APIs to generate the ID directly
        long generatedFirstId = idCounter.getAndUpdate(new FlagShifter());
        firstId = generatedFirstId;

        // Drawn after firstId from the same copy, so each ID is the value before a FlagShifter
        // update is applied.
        long generatedSecondId = idCounter.getAndUpdate(new FlagShifter());
        secondId = generatedSecondId;
    }
}
