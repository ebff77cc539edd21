/*
 * Abstract QueryClient base, built with null and 0, that declares a constant DEFAULT_TYPE of 0.
 */
package app.protobuf;

public abstract class AbstractDefaultRecord extends QueryClient implements OpenMediaInfoList {
    public static final int DEFAULT_TYPE;

    protected AbstractDefaultRecord() {
        super(null, 0);
    }

    static {
        DEFAULT_TYPE = 0;
    }
}
