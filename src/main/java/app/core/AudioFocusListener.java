/*
 * Reacts to Android audio focus changes in one of two ways, chosen by kind at construction. Kind 0
 * treats the target as a settings component: it logs every change at debug priority and clears the
 * can-play-video property when focus is lost. Every other kind treats the target as an
 * AudioFocusController and turns each focus change into a player command and a numeric focus
 * state.
 */
package app.core;

import android.media.AudioManager;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import com.taltato.gallery.SystemSettingsManagerImpl;

import audio.AudioFocusController;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Selects the branch in onAudioFocusChange; target must have the matching type, or the cast
     * there throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public AudioFocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                String logTag = LogConfig.TAG;
                BaseComponent component = (SystemSettingsManagerImpl) target;
                String tag = TaskUtils.buildTag(component.getComponentName());
                String text = app.util.StringFormatter.prefixed(focusChange, "requestAudioFocus, focusChange: ");
                String message;
                // Falls back to the literal text "null" so that a log line is still written.
                if (text == null || (message = text.toString()) == null) {
                    message = "null";
                }
                Log.println(3, tag, message);
                // Focus lost: video playback is no longer allowed
                if (focusChange == -2 || focusChange == -1) {
                    component.setProperty(AudioFocusState.canPlayVideoKey, Boolean.FALSE);
                }
                return;
            }
            default: {
                AudioFocusController controller = (AudioFocusController) target;
                // Mapping by the AudioManager constants: -3 (transient loss that may duck) sets
                // state 4; -2 (transient loss) sends command 0, then sets state 3; -1 (loss) sends
                // command -1, abandons focus, then sets state 1; 1 (gain) sets state 2, then sends
                // command 1; any other value is only logged as a warning.
                if (focusChange != -3 && focusChange != -2) {
                    if (focusChange != -1) {
                        if (focusChange != 1) {
                            app.util.StringFormatter.warn("Unknown focus change type: ", "AudioFocusManager", focusChange);
                        } else {
                            controller.setFocusState(2);
                            controller.executePlayerCommand(1);
                        }
                    } else {
                        controller.executePlayerCommand(-1);
                        controller.abandonFocus();
                        controller.setFocusState(1);
                    }
                } else if (focusChange != -2) {
                    controller.setFocusState(4);
                } else {
                    controller.executePlayerCommand(0);
                    controller.setFocusState(3);
                }
                return;
            }
        }
    }
}
