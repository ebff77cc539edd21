package app.media2;

/**
 * The thumbnail manager's flag holder object. Callers touch its single instance before reading the
 * manager's flag bits (MediaSetState.FlagsHolder, MediaSetState.Companion, MediaSetState.keys);
 * the bits themselves are the MediaKeyIds values.
 */
public final class FlagsHolder {
    public static final FlagsHolder INSTANCE = new FlagsHolder();

    /**
     * The constructor is private, so INSTANCE is the only object of this class.
     */
    private FlagsHolder() {
    }
}
