package app.media2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The view a VideoOutputView renders into; ordinal 0 makes a SurfaceView, 1 a TextureView.
 */
public enum OutputViewType {
    /**
     * Layouts store an index into ENTRIES, so reordering changes which view existing layouts get.
     */
    SURFACE_VIEW,
    TEXTURE_VIEW;

    /**
     * The constants in ordinal order, read by the index stored in a layout attribute.
     */
    public static final List<OutputViewType> ENTRIES =
            Collections.unmodifiableList(Arrays.asList(values()));
}
