package app.media2;

import app.collection.PlainList;

/**
 * Holds a shared empty PlainList.
 */
public abstract class AppConstants {
    public static final PlainList emptyList;

    static {
        new androidx.collection.MutableIntSet();
        emptyList = new PlainList(0, 0);
    }
}
