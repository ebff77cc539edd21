/*
 * A media set that accepts every media item and shows an empty subtitle in its details.
 */
package app.media2;

import java.util.concurrent.atomic.AtomicInteger;

import app.protobuf.Preconditions;

/**
 * Timeline {@link MediaSet2}.
 */
public final class TimelineMediaSource extends MediaSet2 {

    // Constants.
    public static final long startTime = System.currentTimeMillis();
    public static final AtomicInteger idCounter = new AtomicInteger(1);

    @Override
    public final boolean isDisplayable(MediaInfo2 mediaInfo) {
        // A null item fails the check, and any non-null item is displayable.
        Preconditions.checkNotNull(mediaInfo, "mediaInfo");
        return true;
    }

    @Override
    public final MediaSet getDetails() {
        // Takes the details built by the base class and blanks only the subtitle.
        var detailsA = super.getDetails();
        detailsA.subtitle = "";
        return detailsA;
    }

    /**
     * Initialize.
     */
    public TimelineMediaSource(MediaEvents mediaEvents, MediaSetKey setKey) {
        super(mediaEvents, setKey);
    }
}
