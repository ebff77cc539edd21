/*
 * A suggestion that pairs a scene with a label and a cover item. withCoverMedia returns a new
 * instance that keeps the scene and label, and toString shows the scene with the display name.
 */
package app.gallery.filter;

import app.media2.MediaInfo2;
import app.media2.Scene;

public final class LabeledSceneSet extends Suggestion {
    public final String label;
    public final Scene scene;

    public LabeledSceneSet(Scene scene, String label, MediaInfo2 coverMedia) {
        super(coverMedia, label);
        this.scene = scene;
        this.label = label;
    }

    @Override
    public final Suggestion withCoverMedia(MediaInfo2 coverMedia) {
        return new LabeledSceneSet(this.scene, this.label, coverMedia);
    }

    @Override
    public final String toString() {
        return "S(" + this.scene + ", " + this.displayName + ")";
    }
}
