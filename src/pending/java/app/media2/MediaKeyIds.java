package app.media2;

import app.core.SharedInstances;
import app.collection.FlagShifter;
import app.property.ChainedPropertyRef;
import app.protobuf.Preconditions;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Seven distinct ids taken from one counter, in declaration order.
 */
public final class MediaKeyIds {

    public static final MediaKeyIds INSTANCE = new MediaKeyIds();

    public static final long keyA;
    public static final long keyB;
    public static final long keyC;
    public static final long keyD;
    public static final long keyE;
    public static final long keyF;
    public static final long keyG;

    static {
        ChainedPropertyRef parent = SharedInstances.rootKeys;
        Preconditions.g(parent, "parent");
        // Works on a copy of the parent counter, so the parent's value is not advanced.
        AtomicLong parentVal = new AtomicLong(((AtomicLong) parent.counter).get());
        // getAndUpdate returns the value before FlagShifter updates it, so keyA takes the starting
        // value.
        keyA = parentVal.getAndUpdate(new FlagShifter());
        keyB = parentVal.getAndUpdate(new FlagShifter());
        keyC = parentVal.getAndUpdate(new FlagShifter());
        keyD = parentVal.getAndUpdate(new FlagShifter());
        keyE = parentVal.getAndUpdate(new FlagShifter());
        keyF = parentVal.getAndUpdate(new FlagShifter());
        keyG = parentVal.getAndUpdate(new FlagShifter());
    }


}
