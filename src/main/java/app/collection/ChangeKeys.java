package app.collection;

import app.event.AppPrefs;

public final class ChangeKeys {
    public static final ChangeKeys INSTANCE = new ChangeKeys();
    public static final AppPrefs CHANGED = new AppPrefs(ChangeAwareList.class, "Changed");

    // The same event under the other names that callers use.
    public static final AppPrefs CHANGED_KEY = CHANGED;
    public static final AppPrefs LIST_CHANGED = CHANGED;
    public static final AppPrefs listChanged = CHANGED;
}
