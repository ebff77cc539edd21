/*
 * Provides stateless geometry for moving focus between rectangles, using Android's focus constants
 * 17 (left), 33 (up), 66 (right) and 130 (down). Any other direction raises
 * IllegalArgumentException. One check decides whether a rectangle lies ahead of the source, and
 * another tests whether it shares the source's beam across the direction. Gap and center-offset
 * measures give distances along and across the direction, and beam overlap plus gap decide which
 * of two candidates wins.
 */
package app.util;

import android.graphics.Rect;

public abstract class FocusNavigation {
    /**
     * Returns true only when rect1 shares the source's beam and rect2 does not; otherwise it
     * returns false. An invalid direction throws from the first beam test.
     */
    public static boolean isBetterCandidate(int direction, Rect source, Rect rect1, Rect rect2) {
        boolean firstOverlaps = isInDirectionOverlapping(direction, source, rect1);
        if (isInDirectionOverlapping(direction, source, rect2) || !firstOverlaps) {
            return false;
        }
        // This branch is taken when rect2 is not wholly beyond the source's leading edge. For
        // example, moving left, rect2's right edge still lies past source.left. In that case the
        // beam-aligned rect1 wins.
        if ((direction == 17 && source.left < rect2.right) || ((direction == 66 && source.right > rect2.left) || ((direction == 33 && source.top < rect2.bottom) || (direction == 130 && source.bottom > rect2.top)))) {
            return true;
        }
        // For left and right, the beam win is final, and no distances are compared.
        if (direction == 17 || direction == 66) {
            return true;
        }
        // For up and down, rect1 wins only if its gap is below the distance from the source's
        // leading edge to rect2's far edge, with that distance floored at 1. Example, moving up:
        // source.top 100 and rect1.bottom 90 give a gap of 10. rect2.top 50 gives 100 − 50 = 50,
        // and since 10 < 50 the result is true.
        int gap1 = getGapInDirection(direction, source, rect1);
        int startingEdge = 0;
        int complimentaryStartingEdge;
        int complimentaryEndingEdge;
        if (direction == 17) {
            startingEdge = source.left;
            complimentaryStartingEdge = rect2.left;
        } else if (direction == 33) {
            startingEdge = source.top;
            complimentaryStartingEdge = rect2.top;
        } else {
            if (direction != 66) {
                if (direction == 130) {
                    startingEdge = rect2.bottom;
                    complimentaryEndingEdge = source.bottom;
                } else {
                    throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                }
            } else {
                startingEdge = rect2.right;
                complimentaryEndingEdge = source.right;
            }
            complimentaryStartingEdge = complimentaryEndingEdge;
        }
        return gap1 < Math.max(1, startingEdge - complimentaryStartingEdge);
    }

    /**
     * For left and right, returns true when the vertical spans touch or overlap; for up and down,
     * it compares the horizontal spans instead. Both comparisons are inclusive, so rectangles
     * whose edges merely meet count as overlapping.
     */
    public static boolean isInDirectionOverlapping(int direction, Rect rect1, Rect rect2) {
        if (direction != 17 && direction != 66) {
            if (direction == 33 || direction == 130) {
                return rect2.right >= rect1.left && rect2.left <= rect1.right;
            }
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return rect2.bottom >= rect1.top && rect2.top <= rect1.bottom;
    }

    /**
     * Moving left, destRect qualifies when its right edge is left of srcRect's right edge (or at
     * or left of srcRect.left) and its left edge is strictly left of srcRect.left. Example: src
     * spans x 100–200 and dest spans 50–150; 200 > 150 and 100 > 50, so the result is true. The
     * other three directions mirror this.
     */
    public static boolean isCandidateInDirection(int direction, Rect srcRect, Rect destRect) {
        if (direction != 17) {
            if (direction != 33) {
                if (direction != 66) {
                    if (direction != 130) {
                        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                    }
                    return (srcRect.top < destRect.top || srcRect.bottom <= destRect.top) && srcRect.bottom < destRect.bottom;
                }
                return (srcRect.left < destRect.left || srcRect.right <= destRect.left) && srcRect.right < destRect.right;
            }
            return (srcRect.bottom > destRect.bottom || srcRect.top >= destRect.bottom) && srcRect.top > destRect.top;
        }
        return (srcRect.right > destRect.right || srcRect.left >= destRect.right) && srcRect.left > destRect.left;
    }

    /**
     * Measures the distance from rect1's leading edge to rect2's near edge along the direction.
     * Overlapping rectangles give 0 because of the clamp. Example, moving right: rect1.right 100
     * and rect2.left 130 give 30.
     */
    public static int getGapInDirection(int direction, Rect rect1, Rect rect2) {
        int left = 0;
        int gap = 0;
        if (direction == 17) {
            left = rect1.left;
            gap = rect2.right;
        } else if (direction == 33) {
            left = rect1.top;
            gap = rect2.bottom;
        } else if (direction == 66) {
            left = rect2.left;
            gap = rect1.right;
        } else if (direction == 130) {
            left = rect2.top;
            gap = rect1.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, left - gap);
    }

    /**
     * Measures misalignment across the direction. For left and right, it is the absolute
     * difference of vertical centers; for up and down, of horizontal centers. Each center uses
     * integer halving. Example: top 0 with height 100 against top 40 with height 20 gives centers
     * 50 and 50, so the offset is 0.
     */
    public static int getCenterOffset(int direction, Rect source, Rect rect) {
        if (direction != 17 && direction != 66) {
            if (direction == 33 || direction == 130) {
                return Math.abs((source.left + (source.width() / 2)) - (rect.left + (rect.width() / 2)));
            }
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.abs((source.top + (source.height() / 2)) - (rect.top + (rect.height() / 2)));
    }
}
