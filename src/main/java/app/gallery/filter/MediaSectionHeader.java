package app.gallery.filter;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Header row of a day, month or year group in the media grid: the group's time, its media count
 * and its sorted address tags. The generation is the header's stable display id; it is kept out of
 * equals() so that a rebuilt header with the same content counts as unchanged.
 */
public final class MediaSectionHeader {
    public ViewMode2 viewMode;
    /**
     * The tags are compared with List.equals, so their order counts; they are kept sorted.
     */
    public final ArrayList items = new ArrayList();
    public int direction;
    public long timestamp;
    public long generation;

    public MediaSectionHeader(ViewMode2 viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaSectionHeader)) {
            return false;
        }
        MediaSectionHeader that = (MediaSectionHeader) other;
        return this.viewMode == that.viewMode
                && this.timestamp == that.timestamp
                && this.direction == that.direction
                && this.items.equals(that.items);
    }

    @Override
    public int hashCode() {
        // This hashes the same fields as equals, without generation, so equal headers hash alike.
        return Objects.hash(this.viewMode, this.timestamp, this.direction, this.items);
    }
}
