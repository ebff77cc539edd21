package app.intent;

import android.media.AudioDeviceInfo;

import androidx.media3.common.AudioAttributes;
import androidx.media3.exoplayer.audio.AudioCapabilities;

/**
 * Hears the audio capabilities that SystemEventReceiver's default kind reads when an audio output
 * (HDMI) is plugged or unplugged, for the audio attributes (mode) and routed device (tag) it keeps.
 */
public abstract class ParsedResultSink {
    /**
     * Both are final, so a change of attributes or routed device needs a new sink.
     */
    public final AudioAttributes mode;
    public final AudioDeviceInfo tag;

    public ParsedResultSink(AudioAttributes mode, AudioDeviceInfo tag) {
        this.mode = mode;
        this.tag = tag;
    }

    /**
     * Takes the capabilities read for this sink's mode and tag.
     */
    public abstract void accept(AudioCapabilities capabilities);
}
