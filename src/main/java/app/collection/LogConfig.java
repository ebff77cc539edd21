package app.collection;

public abstract class LogConfig {
    /**
     * Fully qualified name of TaskUtils, so LogConfig's tag follows that class if it is renamed.
     */
    public static final String TAG = TaskUtils.class.getName();
    public static boolean verbose = true;
    public static boolean debugEnabled = true;

    // TAG under the other names that callers read.
    public static final String tag = TAG;
    public static final String TAG_PREFIX = TAG;
    public static final String tagPrefix = TAG;
    public static final String showLogToLogcat = TAG;

    // verbose and debugEnabled under the other names that callers read; setLogging keeps them
    // equal to the two.
    public static boolean VERBOSE = verbose;
    public static boolean verboseEnabled = verbose;
    public static boolean isVerboseEnabled = verbose;
    public static boolean isVerboseLogEnabled = verbose;
    public static boolean verboseLogEnabled = verbose;
    public static boolean debug = debugEnabled;
    public static boolean debuggable = debugEnabled;
    public static boolean isDebugEnabled = debugEnabled;
    public static boolean tlsDebugEnabled = debugEnabled;

    /**
     * Turns verbose and debug logging on or off, under every name.
     */
    public static void setLogging(boolean verboseOn, boolean debugOn) {
        verbose = VERBOSE = verboseEnabled = isVerboseEnabled = isVerboseLogEnabled = verboseLogEnabled = verboseOn;
        debugEnabled = debug = debuggable = isDebugEnabled = tlsDebugEnabled = debugOn;
    }

    /** The log tag of name, as TaskUtils.tag makes it. */
    public static String buildTag(String name) {
        return TaskUtils.tag(name);
    }

    public static String galleryTag(String name) {
        return TaskUtils.tag(name);
    }
}
