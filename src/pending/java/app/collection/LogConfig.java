package app.collection;

public abstract class LogConfig {
    /**
     * Fully qualified name of TaskUtils, so LogConfig's tag follows that class if it is renamed.
     */
    public static final String TAG = TaskUtils.class.getName();
    public static boolean verbose = true;
    public static boolean debugEnabled = true;
}
