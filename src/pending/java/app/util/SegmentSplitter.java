/*
 * Sends Segment objects for entries of a SegmentIndex to a SegmentSink, starting from a seek
 * position. emitSegmentsForRange picks a starting entry from the position, may emit a leading
 * piece from the position up to that entry, then passes each entry to the end through emitSegment;
 * when the target's flag is set it goes on to emit the earlier entries, finishing with the one
 * that holds the position, cut off at the position.
 */
package app.util;

import segment.Segment;
import segment.SegmentIndex;
import segment.SeekTarget;
import sink.SegmentSink;

import java.util.List;

public abstract class SegmentSplitter {

    /**
     * Emits one entry as a segment from its start time to the next entry's start, carrying the
     * list getSegments returns for that start; e.g. starts 0, 1000, 3000 and position 1 give a
     * segment at 1000 lasting 2000. An empty list emits nothing, and a zero or negative duration
     * is skipped.
     */
    public static void emitSegment(SegmentIndex segmentIndex, int segmentIndexPosition, SegmentSink segmentSink) {
        long startTimeUs = segmentIndex.getStartTime(segmentIndexPosition);
        List segmentBytes = segmentIndex.getSegments(startTimeUs);

        if (!segmentBytes.isEmpty()) {
            // A non-empty entry at the last position has no following start time for its duration,
            // so it throws IllegalStateException.
            if (segmentIndexPosition == segmentIndex.getCount() - 1) {
                throw new IllegalStateException();
            }
            long startTimeUs2 = segmentIndex.getStartTime(segmentIndexPosition + 1);
            long startTimeUs3 = segmentIndex.getStartTime(segmentIndexPosition);
            long durationUs = startTimeUs2 - startTimeUs3;
            if (durationUs > 0) {
                Segment segment = new Segment(startTimeUs, durationUs, segmentBytes);
                segmentSink.emit(segment);
            }
        }
    }

    // Static method for emitting segments
    public static void emitSegmentsForRange(SegmentIndex segmentIndex, SeekTarget seekTarget,
                                            SegmentSink segmentSink) {
        long timeUs = seekTarget.position;
        int segmentIndexPositionPreceding;
        int segmentIndexPosition;
        // With the position equal to this constant, no search is done and scanning starts at entry
        // 0; the branch below then skips the leading piece.
        if (timeUs == -9223372036854775807L) {
            segmentIndexPositionPreceding = 0;
        } else {
            segmentIndexPositionPreceding = segmentIndex.findSegmentIndex(timeUs);
            // A result of -1 is taken as the entry count, so the forward loop emits nothing and no
            // leading piece is built.
            if (segmentIndexPositionPreceding == -1) {
                segmentIndexPositionPreceding = segmentIndex.getCount();
            }
            // When the previous entry starts exactly at the position it becomes the start, so it
            // is emitted whole rather than as a partial piece.
            if (segmentIndexPositionPreceding > 0 && segmentIndex.getStartTime(segmentIndexPositionPreceding - 1) == timeUs) {
                segmentIndexPositionPreceding--;
            }
        }

        int startOfPrecedingSegmentIndex;
        boolean z;
        // The leading piece covers from the position up to the chosen entry's start and uses the
        // list that getSegments returns for the position; e.g. position 500 before an entry at
        // 1000 gives a segment at 500 lasting 500.
        if (timeUs != -9223372036854775807L && (startOfPrecedingSegmentIndex = segmentIndexPositionPreceding) < segmentIndex.getCount()) {
            List segmentBytes = segmentIndex.getSegments(timeUs);
            long startTimeUsOfPrecedingSegmentIndex = segmentIndex.getStartTime(startOfPrecedingSegmentIndex);
            // The piece needs a non-empty list and a position strictly before the entry; z records
            // whether it was emitted.
            if (!segmentBytes.isEmpty() && seekTarget.position < startTimeUsOfPrecedingSegmentIndex) {
                Segment segment = new Segment(seekTarget.position, startTimeUsOfPrecedingSegmentIndex - seekTarget.position, segmentBytes);
                segmentSink.emit(segment);
                z = true;
            } else {
                z = false;
            }
            segmentIndexPosition = startOfPrecedingSegmentIndex;
        } else {
            segmentIndexPosition = segmentIndexPositionPreceding;
            z = false;
        }

        // Emit the segments from segmentIndexPosition to the end.
        for (int i = segmentIndexPosition; i < segmentIndex.getCount(); i++) {
            emitSegment(segmentIndex, i, segmentSink);
        }

        // If the flag is set, emit segments leading up to segmentIndexPosition and a partial segment.
        if (seekTarget.flag) {
            // After a leading piece, the entry just before the starting one holds the position, so
            // it is left out of the loop and emitted below only up to the position.
            if (z) {
                segmentIndexPosition--;
            }

            // Emit segments up to segmentIndexPosition.
            for (int i = 0; i < segmentIndexPosition; i++) {
                emitSegment(segmentIndex, i, segmentSink);
            }

            // If required, emit the segment that is partially at segmentIndexPosition.
            if (z) {
                // E.g. position 1500 with the start entry at 2000: the loop above emits entry 0,
                // and this emits entry 1 at 1000 lasting 500, using the same list as the leading
                // piece.
                List segmentBytes = segmentIndex.getSegments(timeUs);
                long startTimeUs = segmentIndex.getStartTime(segmentIndexPosition);
                long durationUs = timeUs - segmentIndex.getStartTime(segmentIndexPosition);
                Segment segment = new Segment(startTimeUs, durationUs, segmentBytes);
                segmentSink.emit(segment);
            }
        }
    }
}
