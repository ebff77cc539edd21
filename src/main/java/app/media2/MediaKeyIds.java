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

    // The seven ids are the thumbnail request flags, one bit each in this order (the thumbnail
    // manager documents storage-cache-only as 4 and memory-cache-only as 8).
    public static final long FLAG_HIGH_PRIORITY;
    public static final long FLAG_LOW_PRIORITY;
    public static final long FLAG_STORAGE_CACHE_ONLY;
    public static final long FLAG_MEMORY_CACHE_ONLY;
    public static final long FLAG_CACHE_BIT4;
    public static final long FLAG_CACHE_BIT5;
    public static final long FLAG_NO_CACHE;
    // The base flags of a thumbnail lookup (MediaSetState.BASE_FLAGS) and the flag a decode adds
    // (MediaSetState.DECODE_FLAG), under the names callers read.
    public static final long DEFAULT;
    public static final long DEFAULT_KEYS;
    public static final long defaultId;
    public static final long lookupKey;
    public static final long readyKey;
    public static final long decodeKey;

    static {
        ChainedPropertyRef parent = SharedInstances.pool;
        Preconditions.g(parent, "parent");
        // A chained ref hands out the bits after its parent's, so the parent's flags are not taken;
        // keyA takes the first of them.
        ChainedPropertyRef parentVal = new ChainedPropertyRef(parent);
        keyA = parentVal.nextId();
        keyB = parentVal.nextId();
        keyC = parentVal.nextId();
        keyD = parentVal.nextId();
        keyE = parentVal.nextId();
        keyF = parentVal.nextId();
        keyG = parentVal.nextId();
        FLAG_HIGH_PRIORITY = keyA;
        FLAG_LOW_PRIORITY = keyB;
        FLAG_STORAGE_CACHE_ONLY = keyC;
        FLAG_MEMORY_CACHE_ONLY = keyD;
        FLAG_CACHE_BIT4 = keyE;
        FLAG_CACHE_BIT5 = keyF;
        FLAG_NO_CACHE = keyG;
        DEFAULT = keyE;
        DEFAULT_KEYS = keyE;
        defaultId = keyE;
        lookupKey = keyE;
        readyKey = keyE;
        decodeKey = keyA;
    }


}
