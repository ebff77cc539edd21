package app.collection;

import app.entry.callbacks.ResourceCloser;

public final class ChangeKeys {
    public static final ChangeKeys INSTANCE = new ChangeKeys();
    public static final ResourceCloser CHANGED = new ResourceCloser(ChangeAwareList.class, "Changed");
}
