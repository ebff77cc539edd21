package app.media2;

import app.collection.PlainList;

/**
 * Holds a shared scratch PlainList for faces: callers fill it and clear it again when done.
 */
public abstract class AppConstants {
    public static final PlainList faceBuffer;

    static {
        new androidx.collection.MutableIntSet();
        faceBuffer = new PlainList(0, 0);
    }
}
