package app.base;

import android.os.Build;

/**
 * Device defaults read once: the platform's API level.
 */
public final class LocaleDefaults {
    /**
     * Read once at class load; the API level stays the same while the process runs.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private LocaleDefaults() {
    }
}
