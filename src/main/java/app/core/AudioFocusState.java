/*
 * Defines shared Boolean property keys for audio and playback settings. Each key is registered on
 * AudioSettingsHolder with a default of false and the same flag value, 48. Several public names
 * are aliases that hold the same key objects, so reads and writes through either name reach one
 * property.
 */
package app.core;

import app.property.PropertyKey;

public final class AudioFocusState {
    public static final AudioFocusState INSTANCE = new AudioFocusState();
    public static final PropertyKey canPlayVideoKey;
    public static final PropertyKey isDeviceLockedKey;
    /** isDeviceLockedKey under the name that callers read (set in the static block below). */
    public static final PropertyKey DEVICE_LOCKED;
    /**
     * Same key object as canPlayVideoKey, assigned in the static block.
     */
    public static final PropertyKey PLAYBACK_AVAILABLE;
    /**
     * Same key object as isDeviceMutedKey.
     */
    public static final PropertyKey IS_MUTED;
    public static final PropertyKey isDeviceMutedKey;
    public static final PropertyKey isFullscreenMistouchPreventionKey;

    static {
        Boolean bool;
        // bool is captured here and reused as the false default for the other three keys.
        canPlayVideoKey = new PropertyKey(AudioSettingsHolder.class, "CanPlayVideo", bool = Boolean.FALSE, 48);
        isDeviceLockedKey = new PropertyKey(AudioSettingsHolder.class, "IsDeviceLocked", bool, 48);
        DEVICE_LOCKED = isDeviceLockedKey;
        isDeviceMutedKey = new PropertyKey(AudioSettingsHolder.class, "IsDeviceMuted", bool, 48);
        PLAYBACK_AVAILABLE = canPlayVideoKey;
        IS_MUTED = isDeviceMutedKey;
        isFullscreenMistouchPreventionKey = new PropertyKey(AudioSettingsHolder.class, "IsFullscreenMistouchPreventionEnabled", bool, 48);
    }

    public static PropertyKey getFullscreenMistouchKey() {
        return isFullscreenMistouchPreventionKey;
    }
}
