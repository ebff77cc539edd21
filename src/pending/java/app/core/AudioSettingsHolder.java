package app.core;

/**
 * Every implementer sees the same AudioFocusState instance.
 */
public interface AudioSettingsHolder extends ComponentContract {
    public static final AudioFocusState settings = AudioFocusState.INSTANCE;
}
