package app.core;

import app.property.PropertyKey;

/**
 * Every implementer sees the same AudioFocusState instance.
 */
public interface AudioSettingsHolder extends ComponentContract {
    public static final AudioFocusState settings = AudioFocusState.INSTANCE;
    /** settings under the name that callers read. */
    public static final AudioFocusState constants = AudioFocusState.INSTANCE;

    /** AudioFocusState.isDeviceLockedKey under the name that callers read. */
    public static final PropertyKey isDeviceLockedProperty = AudioFocusState.isDeviceLockedKey;
}
