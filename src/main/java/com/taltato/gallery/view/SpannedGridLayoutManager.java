/*
 * Lays out adapter items in a vertical grid where each item may cover several columns and several
 * lines. Each position has a SpanItem in cells, and prepareCells places them lazily, in position
 * order, into SpanLine rows in an unscrolled coordinate space (virtualTop and virtualBottom),
 * asking itemInfoLookup for spans and heights. l0 and B0 map those virtual bounds to screen
 * bounds, attach views for the lines between firstLaidOutLine and lastLaidOutLine, and drop lines
 * that leave the view. Adapter change callbacks invalidate prepared cells from the changed
 * position, adjust pendingShift and may set skipNextLayout, which the next l0 reads.
 */
package com.taltato.gallery.view;

import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.util.StringFormatter;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.LayoutManager;

import com.taltato.gallery.GalleryApplication;

import app.collection.ArrayUtils;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import app.core.UnexpectedFragmentException;

import kotlin.jvm.functions.Function1;

import app.gallery.ui.SpanInfo;
import app.gallery.ui.SpanItem;
import grid.SpanLine;
import app.gallery.ui.SpanProvider;

import lambdas.SharedLambda;

import ranges.EmptyRange;

import androidx.recyclerview.widget.RecyclerView.LayoutParams;
import androidx.recyclerview.widget.RecyclerView.State;
import androidx.recyclerview.widget.RecyclerView.Recycler;

import androidx.collection.MutableIntSet;

import app.protobuf.ViewScrollHelper;

import app.util.MathUtil;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Stack;

/**
 * Grid layout manager that allows variable size of the items across the grid.
 */
public final class SpannedGridLayoutManager extends LayoutManager {

    /**
     * Field looked up by getRecyclerView and cached for every instance of the class; null until
     * the first lookup.
     */
    public static volatile Field recyclerViewField;

    public static final SpanInfo DEFAULT_ITEM_INFO = new SpanInfo(1, 1);

    /**
     * Initial itemInfoLookup of every instance; setItemInfoLookup replaces it and invalidates all
     * prepared cells.
     */
    public static final SharedLambda DEFAULT_LOOKUP = new SharedLambda(13);

    /**
     * Pool of released SpanItem objects, shared by all instances because it is static: releaseCell
     * pushes into it, while f0 and setupCells pop from it before allocating a new SpanItem.
     */
    public static final Stack cellPool = new Stack<>();

    /**
     * Number of leading cells, positions 0 to preparedCellCount - 1, that already have a line,
     * column and virtual bounds; prepareCells raises it to its clamped end, and invalidateCells
     * lowers it to the first position whose line must be rebuilt.
     */
    public int preparedCellCount;

    /**
     * Three states: null means no decision since the last layout, so the next adapter change lets
     * trySkipNextLayout decide; TRUE makes the next l0 return at once; FALSE is kept by
     * trySkipNextLayout until l0 resets it to null, so one change in view forces a layout even if
     * later changes are off screen.
     */
    public Boolean skipNextLayout;

    /**
     * Pixels subtracted from the computed scroll distance when a pending position scroll runs;
     * zero when nothing is pending.
     */
    public int pendingScrollOffset;

    /**
     * Two-int buffer allocated on first use by getVisibleLineRange and reused on later calls.
     */
    public int[] rangeBuffer;

    /**
     * Called with this manager after every l0 that lays out or clears, and at the end of each B0
     * call that did not split its distance into steps.
     */
    public Function1 layoutListener;

    /**
     * Net number of items inserted minus removed at or before the first laid out position since
     * the last layout; l0 adds it to firstLaidOutPosition and then resets it. Example: 3 inserted
     * above and 1 removed above give 2.
     */
    public int pendingShift;

    /**
     * Reentrancy guard, true only while prepareCells runs, so a lookup that calls back into
     * prepareCells or setItemInfoLookup gets an IllegalStateException.
     */
    public boolean isPreparingCells;

    /**
     * Screen top of the first laid out line minus M(), as last computed by B0; l0 starts its
     * layout at M() plus this value, so the scroll position inside that line survives a relayout.
     * Negative when the line starts above M().
     */
    public int laidOutOffset;

    /**
     * Final and set to 1 by the only constructor, so every switch on it takes its case 1 branch.
     */
    public final int orientation;

    public final int spanCount;

    /**
     * One SpanItem per adapter position, with the list index equal to the cell's position field.
     */
    public final PlainList cells;

    /**
     * True when GalleryApplication.instance was null at construction; the verbose logs in
     * prepareCells and in the pendingShift step of l0 print only when both this and
     * LogConfig.debugEnabled are true.
     */
    public final boolean loggingDisabled;

    /**
     * Together with lastLaidOutLine, the inclusive range of lines whose views are attached; both
     * are -1 before the first layout and after a reset.
     */
    public int firstLaidOutLine;

    /**
     * Position of SpanLine.firstCell() in firstLaidOutLine; l0 shifts it by pendingShift to find
     * the first line again after inserts and removals.
     */
    public int firstLaidOutPosition;

    public int lastLaidOutLine;

    /**
     * SpanLine rows in order; a cell spanning several columns or lines is stored in every slot it
     * covers, so one line's slot array can hold the same cell more than once.
     */
    public final PlainList lines;

    /**
     * Lines removed by invalidateCells, emptied before they are pushed and reused by obtainLine;
     * per instance because each SpanLine is built with this instance's spanCount.
     */
    public final Stack linePool;

    /**
     * Pending scroll targets read by l0; -1 for line and position, NaN for the fraction and 0 for
     * the offset mean nothing is pending.
     */
    public int pendingScrollLine;

    public int pendingScrollPosition;

    public float pendingScrollFraction;

    /**
     * Scratch set of positions already handled in one pass, so a cell found in several slots is
     * moved or laid out once; the passes in B0 and in the two layout loops clear it when done.
     */
    public final MutableIntSet visitedPositions;

    /**
     * Supplies per position SpanInfo and height to prepareCells; changing it through
     * setItemInfoLookup invalidates every prepared cell.
     */
    public SpanProvider itemInfoLookup;

    /**
     * Sets all ranges and pending targets to -1, the fraction to NaN and the lookup to
     * DEFAULT_LOOKUP; spanCount is the number of slots in each line.
     */
    public SpannedGridLayoutManager(int spanCount) {
        orientation = 1;
        this.spanCount = spanCount;
        cells = new PlainList(0, 0);
        loggingDisabled = GalleryApplication.instance == null;
        firstLaidOutLine = -1;
        firstLaidOutPosition = -1;
        lastLaidOutLine = -1;
        lines = new PlainList(0, 0);
        linePool = new Stack<>();
        pendingScrollLine = -1;
        pendingScrollPosition = -1;
        pendingScrollFraction = Float.NaN;
        visitedPositions = new MutableIntSet();
        itemInfoLookup = DEFAULT_LOOKUP;
        // The check runs after the fields are set, but the IllegalArgumentException still stops
        // construction, so no instance with fewer than one span is returned.
        if (spanCount < 1) {
            throw new IllegalArgumentException("Invalid number of spans: " + spanCount);
        }
    }

    /**
     * NaN fraction and zero offset ask scrollToPositionDirectly for the smallest scroll that
     * brings the item into view, or store it for a relayout when the item is outside the attached
     * lines.
     */
    @Override
    public final void A0(int position) {
        scrollToPositionWithFraction(position, Float.NaN, 0);
    }

    /**
     * Scrolls by dy pixels, positive moving content up: splits large distances, rejects scrolling
     * past either end, moves attached cells, trims and fills lines, then scrolls back if the
     * content ends short of an edge. Returns the pixels consumed, adjusted by any scroll back.
     */
    @Override
    public final int B0(int dy, Recycler recycler, State state) {
        // Nothing can move when dy is zero or no line is attached; returning 0 tells the caller no
        // distance was consumed.
        if (orientation != 1 || dy == 0 || firstLaidOutLine < 0 || lastLaidOutLine < 0) {
            return 0;
        }
        if (state == null) {
            Log.println(Log.ERROR, TaskUtils.tag("SpannedGridLayoutManager"), "scrollVerticallyBy, no state");
            return 0;
        }

        // Scroll large distances in steps of half a page.
        int splitDy = o / 2;
        // Each step moves at most half of o, with the sign of dy. Example: o = 1000 and dy = 1200
        // give unit 500; two recursive steps consume 1000, the loop stops with dy = 200, which the
        // code below moves, and the call returns 200 + 1000. With o below 2, unit is 0 and nothing
        // moves.
        int unit = dy > 0 ? splitDy : -splitDy;
        if (unit == 0) {
            return 0;
        }
        int dyConsumed = 0;
        if (dy > 0) {
            while (dy > unit) {
                // The recursive call gets exactly unit, so its own loop does not run and it takes
                // the single-step path below.
                int result = B0(unit, recycler, state);
                // A step that moves nothing has hit an edge; the rest of dy is dropped and only
                // the consumed part is reported.
                if (result == 0) {
                    return dyConsumed;
                }
                dyConsumed += result;
                dy -= result;
                // A step that moved further than remained, for example through its own scroll
                // back, ends the split here.
                if (dy < 0) {
                    return dyConsumed;
                }
            }
        } else {
            // Mirror of the loop above for upward scrolling, where dy and unit are both negative.
            while (dy < unit) {
                int result = B0(unit, recycler, state);
                if (result == 0) {
                    return dyConsumed;
                }
                dyConsumed += result;
                dy -= result;
                if (dy > 0) {
                    return dyConsumed;
                }
            }
        }

        // Working copies of the attached range; they are trimmed and extended below and written
        // back to the fields only near the end.
        int oldFirstLine = firstLaidOutLine;
        int oldLastLine = lastLaidOutLine;
        if (LogConfig.debugEnabled) {
            Log.println(
                Log.VERBOSE,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "scrollVerticallyBy, dy: " + dy + ", lines: [" + oldFirstLine + ", " + oldLastLine + "]");
        }

        // A direct scroll overrides pending targets, so l0 will not jump back to them afterwards.
        if (pendingScrollLine >= 0) {
            Log.println(
                Log.WARN,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "scrollVerticallyBy, cancel scrolling to line " + pendingScrollLine);
            pendingScrollLine = -1;
        }
        if (pendingScrollPosition >= 0) {
            Log.println(
                Log.WARN,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "scrollVerticallyBy, cancel scrolling to position " + pendingScrollPosition);
            pendingScrollPosition = -1;
        }

        PlainList lines = this.lines;
        int lineCount = lines.size();
        // The lines list was cut by invalidateCells while the range still points past it; cells
        // are prepared again through the old last line so the loops below find their lines.
        if (oldFirstLine >= lineCount || oldLastLine >= lines.size()) {
            Log.println(
                Log.WARN,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "scrollVerticallyBy, scrolling with invalidated cells");
            prepareCells(oldLastLine * spanCount, recycler, state);
            ensureLine(oldLastLine, recycler, state);
        }

        // Reject infinite scrolling
        PlainList cells = this.cells;
        if (dy > 0) {
            SpanLine lastLine = ensureLine(oldLastLine, recycler, state);
            if (lastLine != null) {
                // Cell with the largest position in the last line.
                SpanItem lastItem = null;
                // An empty line leaves lastItem null, so the limit is not applied.
                if (lastLine.cellCount != 0) {
                    for (int i = 0; i < lastLine.spanCount; i++) {
                        SpanItem cell = lastLine.cells[i];
                        // Largest position among the slots is taken, since a tall cell from an
                        // upper line may sit in the first slots.
                        if (cell != null && (lastItem == null || lastItem.position < cell.position)) {
                            lastItem = cell;
                        }
                    }
                }
                if (lastItem != null && lastItem.position == cells.size() - 1) {
                    int bottomLimit = o - J();
                    // We should reject scrolling if the last line is entirely visible.
                    if (lastLine.bottom() <= bottomLimit) {
                        if (oldFirstLine > 0) {
                            return 0;
                        }
                        if (oldFirstLine == 0 && !cells.isEmpty()) {
                            int topLimit = M();
                            SpanItem firstCell = (SpanItem) cells.get(0);
                            if (firstCell.top <= topLimit) {
                                return 0;
                            }
                        }
                    }
                }
            }
        } else if (oldFirstLine == 0 && !cells.isEmpty()) {
            int topLimit = M();
            SpanItem firstCell = (SpanItem) cells.get(0);
            if (firstCell.top >= topLimit) {
                return 0;
            }
        }

        // We treat scrolling of this layout manager as delta of the view boundary.
        W(-dy);

        // Apply delta to span items.
        MutableIntSet visitedPositions = this.visitedPositions;
        // Moves every attached cell by -dy exactly once: a cell covering two columns and two lines
        // sits in four slots, and visitedPositions keeps it from moving four times.
        for (int i = oldFirstLine; i <= oldLastLine; i++) {
            SpanLine line = ensureLine(i, recycler, state);
            if (line == null) {
                continue;
            }
            for (int j = 0; j < line.spanCount; j++) {
                SpanItem cell = line.cells[j];
                if (cell == null) {
                    continue;
                }
                if (!visitedPositions.add(cell.position)) {
                    continue;
                }
                cell.top -= dy;
                cell.bottom -= dy;
            }
        }
        visitedPositions.clear();

        int baseOffset;
        // Lines are trimmed on the side that left the view and filled on the side that entered it;
        // the trim loop keeps at least one line because it stops when the first and last indexes
        // meet.
        if (dy > 0) {
            // Remove the lines which are scrolled out above the view.
            while (oldFirstLine < oldLastLine) {
                SpanLine firstLine = ensureLine(oldFirstLine, recycler, state);
                if (firstLine == null) {
                    break;
                }
                // Do not remove view if the line is visible.
                boolean isVisible = false;
                // A line stays while any slot holds a cell whose bottom is below 0, including a
                // tall cell that starts in an earlier line.
                for (int i = 0; i < spanCount; i++) {
                    SpanItem cell = firstLine.cells[i];
                    if (cell == null || cell.bottom <= 0) {
                        continue;
                    }
                    isVisible = true;
                    break;
                }
                if (isVisible) {
                    break;
                }
                removeLineViews(recycler, firstLine);
                oldFirstLine++;
            }
            // The trim ran past the end of the lines list; the call returns without rewriting the
            // attached range.
            if (oldFirstLine >= lines.size()) {
                Log.println(
                    Log.WARN,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "scrollVerticallyBy, inconsistent layout state detected, lines: [" +
                        oldFirstLine + ", " + oldLastLine + "], line count: " + lines.size());
                return dy + dyConsumed;
            }
            if (oldLastLine >= lines.size()) {
                Log.println(
                    Log.WARN,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "scrollVerticallyBy, inconsistent layout state detected, lines: [" +
                        oldFirstLine + ", " + oldLastLine + "], line count: " + lines.size());
                oldLastLine = lines.size() - 1;
            }
            // The screen top and virtual top of any one cell differ by the same amount for all
            // prepared lines, so baseOffset maps virtual bounds to the screen. Example: an anchor
            // with top -30 and virtualTop 1200 gives baseOffset -1230, and a line with
            // virtualBottom 2000 ends at 770 on screen.
            SpanLine firstLine = (SpanLine) lines.get(oldFirstLine);
            SpanItem anchorCell = null;
            for (int i = 0; i < spanCount; i++) {
                if (firstLine.cells[i] != null) {
                    anchorCell = firstLine.cells[i];
                    break;
                }
            }
            if (anchorCell == null) {
                // Reached only if the first attached line holds no cell in any slot.
                throw new IllegalStateException("Empty first line " + firstLine + ".");
            }
            baseOffset = anchorCell.top - anchorCell.virtualTop;
            // Screen bottom of the last attached line; when it is above o, new lines are laid out
            // from the following line, with that bottom as their top.
            int tailPos = ((SpanLine) lines.get(oldLastLine)).virtualBottom + baseOffset;
            if (tailPos < o) {
                // There is still remaining space should be filled.
                oldLastLine++;
                // layoutCellLinesBelow returns the last line it laid out, or the line before when
                // items run out.
                oldLastLine = layoutCellLinesBelow(recycler, state, oldLastLine, tailPos);
            }
        } else {
            // Remove the lines which are scrolled out below the view.
            while (oldFirstLine < oldLastLine) {
                SpanLine lastLine = ensureLine(oldLastLine, recycler, state);
                if (lastLine == null) {
                    break;
                }
                boolean isVisible = false;
                for (int i = 0; i < spanCount; i++) {
                    SpanItem cell = lastLine.cells[i];
                    // Lines whose every cell starts at or below o are out of view and are removed
                    // from the bottom.
                    if (cell == null || cell.top >= o) {
                        continue;
                    }
                    isVisible = true;
                    break;
                }
                if (isVisible) {
                    break;
                }
                removeLineViews(recycler, lastLine);
                oldLastLine--;
            }
            if (oldFirstLine >= lines.size()) {
                Log.println(
                    Log.WARN,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "scrollVerticallyBy, inconsistent layout state detected, lines: [" +
                        oldFirstLine + ", " + oldLastLine + "], line count: " + lines.size());
                return dy + dyConsumed;
            }
            if (oldLastLine >= lines.size()) {
                Log.println(
                    Log.WARN,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "scrollVerticallyBy, inconsistent layout state detected, lines: [" +
                        oldFirstLine + ", " + oldLastLine + "], line count: " + lines.size());
                oldLastLine = lines.size() - 1;
            }
            SpanLine firstLine = (SpanLine) lines.get(oldFirstLine);
            SpanItem anchorCell = null;
            for (int i = 0; i < spanCount; i++) {
                if (firstLine.cells[i] != null) {
                    anchorCell = firstLine.cells[i];
                    break;
                }
            }
            if (anchorCell == null) {
                throw new IllegalStateException("Empty first line " + firstLine + ".");
            }
            baseOffset = anchorCell.top - anchorCell.virtualTop;
            int headPos = ((SpanLine) lines.get(oldFirstLine)).virtualTop + baseOffset;
            if (headPos > 0 && oldFirstLine > 0) {
                // There is still remaining space on the head should be filled.
                oldFirstLine--;
                oldFirstLine = layoutCellLinesAbove(recycler, state, oldFirstLine, headPos);
            }
        }

        firstLaidOutLine = oldFirstLine;
        lastLaidOutLine = oldLastLine;
        if (oldLastLine < 0) {
            throw new IllegalStateException(
                "Invalid scrolling result, lines: [" + oldFirstLine + ", " + oldLastLine + "]");
        }

        // The first cell of the new first line becomes firstLaidOutPosition, the anchor that l0
        // later shifts by pendingShift.
        SpanItem firstCell = ((SpanLine) lines.get(oldFirstLine)).firstCell();
        firstLaidOutPosition = (firstCell != null ? firstCell.position : -1);
        // Screen top of the first line relative to M(); l0 starts its layout at M() plus this
        // value to restore the scroll.
        laidOutOffset = ((SpanLine) lines.get(oldFirstLine)).virtualTop + baseOffset - M();

        if (LogConfig.debugEnabled) {
            Log.println(
                Log.VERBOSE,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "scrollVerticallyBy, position: " + firstLaidOutPosition + ", lines: [" +
                    oldFirstLine + ", " + oldLastLine + "], offset: " + laidOutOffset +
                    ", views: " + x());
        }

        // Scroll back when the content does not reach the edge of the view.
        int scrollBack = 0;
        if (dy > 0) {
            int bottom = ((SpanLine) lines.get(oldLastLine)).bottom();
            int bottomLimit = o - J();
            if (bottom < bottomLimit) {
                scrollBack = bottom - bottomLimit;
                if (oldFirstLine == 0) {
                    SpanItem topLeftCell = ((SpanLine) lines.get(0)).cells[0];
                    scrollBack = Math.max(scrollBack, topLeftCell.top - M());
                }
                Log.println(
                    Log.WARN,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "scrollVerticallyBy, scroll back " + scrollBack + " pixel(s)");
            }
        } else {
            // After scrolling up, the smallest top among cells in their own starting column
            // (cell.column == i skips repeated slots) must not sit below M(); if it does, content
            // is pushed up by the gap. A line without cells uses 0.
            SpanLine firstLine = (SpanLine) lines.get(oldFirstLine);
            int minTop = 0;
            if (firstLine.cellCount != 0) {
                minTop = Integer.MAX_VALUE;
                for (int i = 0; i < firstLine.spanCount; i++) {
                    SpanItem cell = firstLine.cells[i];
                    if (cell != null && cell.column == i) {
                        minTop = Math.min(minTop, cell.top);
                    }
                }
                if (minTop >= Integer.MAX_VALUE) {
                    minTop = 0;
                }
            }
            int topLimit = M();
            if (minTop > topLimit) {
                scrollBack = minTop - topLimit;
                Log.println(
                    Log.WARN,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "scrollVerticallyBy, scroll back " + scrollBack + " pixel(s)");
            }
        }
        if (scrollBack != 0) {
            // The correction goes through B0 itself, so lines are trimmed and filled the same way;
            // its result, negative for a pull down, is added to what this call reports.
            dy = B0(scrollBack, recycler, state) + dy;
        }

        // dyConsumed is zero on the single-step path, so the listener fires once per step and not
        // again for the call that split the distance.
        if (dyConsumed == 0) {
            Function1 listener = layoutListener;
            if (listener != null) {
                listener.invoke(this);
            }
        }
        // The reported distance covers the split steps, the final step and any scroll back.
        return dy + dyConsumed;
    }

    /** setItemInfoLookup under the name the grid fragment uses. */
    public final void setSpanSizeLookup(SpanProvider provider) {
        setItemInfoLookup(provider);
    }

    /** setItemInfoLookup under the name the albums grid uses. */
    public final void setSpanInfoProvider(SpanProvider provider) {
        setItemInfoLookup(provider);
    }

    /** The listener told after each layout; Kotlin callers set it as onLayoutChangeListener. */
    public final Function1 getOnLayoutChangeListener() {
        return layoutListener;
    }

    public final void setOnLayoutChangeListener(Function1 listener) {
        this.layoutListener = listener;
    }

    /** findVisibleLineRange under the name the grid fragment uses. */
    public final boolean findVisibleRowRange(int[] range) {
        return findVisibleLineRange(range);
    }

    /** getLineCount under the name the grid fragment uses. */
    public final int getRowCount() {
        return getLineCount();
    }

    /** getLinePositions under the name the grid fragment uses. */
    public final boolean getRowPositions(int[] positions, int line) {
        return getLinePositions(positions, line);
    }

    /** getAvailableSpanCount under the name the grid's adapter and fragment use. */
    public final int getSpanSize(int position) {
        return getAvailableSpanCount(position);
    }

    /**
     * Returns -1 outside the valid item count; otherwise prepares cells through the position and
     * returns the free slots it had when placed, or spanCount for a full width item. Example: with
     * 4 spans, an item placed at column 1 whose line has column 3 held by a tall cell from above
     * gets 2.
     */
    public final int getAvailableSpanCount(int position) {
        if (position < 0) {
            return -1;
        }
        RecyclerView view = getRecyclerView();
        State state = view != null ? ViewScrollHelper.getState(view) : null;
        if (position >= getValidItemCount(state)) {
            return -1;
        }
        // The RecyclerView may be null here; prepareCells and setupCells then run with a null
        // recycler and state, and getValidItemCount uses I() alone.
        prepareCells(position + 1, view != null ? ViewScrollHelper.getRecycler(view) : null, state);
        return ((SpanItem) cells.get(position)).availableSpans;
    }

    /**
     * Query the visible range of lines with fractions of partially visible lines.
     *
     * @param range The output buffer.
     * @return Whether the range has been returned.
     */
    public final boolean findVisibleLineFractions(float[] range) {
        if (firstLaidOutLine < 0 || lastLaidOutLine < 0) {
            return false;
        }
        switch (orientation) {
            case 0:
                throw new UnexpectedFragmentException();
            case 1:
                break;
            default:
                return false;
        }
        z();
        // The band runs from M() to o - J(); an empty band returns false.
        int top = M();
        int bottom = o - J();
        if (top >= bottom) {
            return false;
        }
        PlainList lines = this.lines;
        int firstLine = firstLaidOutLine;
        int lastLine = lastLaidOutLine;
        float first = -1.0F;
        float last = -1.0F;
        if (firstLine <= lastLine) {
            for (int i = firstLine; ; i++) {
                if (i >= lines.size()) {
                    return false;
                }
                SpanLine line = (SpanLine) lines.get(i);
                for (int j = 0; j < spanCount; j++) {
                    SpanItem cell = line.cells[j];
                    if (cell == null || cell.bottom <= top) {
                        continue;
                    }
                    if (cell.top >= top) {
                        first = i;
                    } else {
                        float fraction = (float) (top - cell.top) / cell.height;
                        first = cell.line + cell.lineSpan * fraction;
                    }
                    break;
                }
                if (first >= 0.0F || i == lastLine) {
                    break;
                }
            }
            for (int i = lastLine; ; i--) {
                if (i >= lines.size()) {
                    return false;
                }
                SpanLine line = (SpanLine) lines.get(i);
                for (int j = 0; j < spanCount; j++) {
                    SpanItem cell = line.cells[j];
                    if (cell != null && cell.top < bottom) {
                        if (cell.bottom <= bottom) {
                            last = Math.min((float) (i + 1), (float) (lines.size() - 1));
                        } else {
                            float fraction = (float) (bottom - cell.top) / cell.height;
                            last = Math.min(cell.lineSpan * fraction + (float) cell.line, lines.size() - 1);
                        }
                        break;
                    }
                }
                if (last >= 0.0F || i == firstLine) {
                    break;
                }
            }
        }
        range[0] = first;
        range[1] = last;
        // The buffer is written even on failure; true only when both ends were found.
        return !(first < 0.0F) && !(last < 0.0F);
    }

    /**
     * Find the visible line at given offset.
     *
     * @param offset The target offset.
     * @return Index of a visible line, or -1.
     */
    public final int findVisibleLine(int offset) {
        PlainList lines = this.lines;
        int count = lines.size();
        // Needs an attached first line that still exists in the lines list.
        if (firstLaidOutLine < 0 || firstLaidOutLine >= count) {
            Log.println(
                Log.WARN,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "findVisibleLine, layout of lines are not ready, lines: [" + firstLaidOutLine + ", " +
                    lastLaidOutLine + "], line count: " + count);
            return -1;
        }
        SpanLine line = (SpanLine) lines.get(firstLaidOutLine);
        // Judge line visibility by the first cell.
        for (int i = 0; i < line.spanCount; i++) {
            SpanItem cell = line.cells[i];
            if (cell == null) {
                continue;
            }
            // Offset between screen and virtual coordinates, taken from the first non-null cell of
            // the first attached line; every path below returns, so later cells are never read.
            int baseOffset;
            switch (orientation) {
                case 0: {
                    baseOffset = (b.getLayoutDirection() == 0 ? cell.left : cell.right) - cell.virtualTop;
                    break;
                }
                case 1: {
                    baseOffset = cell.top - cell.virtualTop;
                    break;
                }
                default:
                    throw new UnexpectedFragmentException();
            }
            switch (orientation) {
                case 0:
                    throw new UnexpectedFragmentException();
                case 1: {
                    if (firstLaidOutLine > lastLaidOutLine) {
                        return -1;
                    }
                    // Walks lines from the first attached one: an offset above a line's top lies
                    // in a gap and gives -1, an offset within its top and bottom, both inclusive,
                    // returns it. Example: baseOffset -1230 and a line at virtual 1200 to 1500
                    // cover screen -30 to 270, so offset 100 returns that line.
                    for (int j = firstLaidOutLine; j < count; j++) {
                        SpanLine checkLine = (SpanLine) lines.get(j);
                        if (offset < baseOffset + checkLine.virtualTop) {
                            return -1;
                        }
                        if (offset <= baseOffset + checkLine.virtualBottom) {
                            return j;
                        }
                        // The walk ends at the last attached line even when more prepared lines
                        // follow.
                        if (j == lastLaidOutLine) {
                            return -1;
                        }
                    }
                    return -1;
                }
                default:
                    throw new UnexpectedFragmentException();
            }
        }
        return -1;
    }

    /**
     * Wraps findVisibleLineRange in an EmptyRange built from (first, last, 1), or from (-1, -1, 1)
     * when no range is found.
     */
    public final EmptyRange getVisibleLineRange() {
        int[] buffer = rangeBuffer;
        if (buffer == null) {
            buffer = new int[2];
            rangeBuffer = buffer;
        }
        return findVisibleLineRange(buffer) ? new EmptyRange(buffer[0], buffer[1], 1) : new EmptyRange(-1, -1, 1);
    }

    @Override
    public final boolean R() {
        return false;
    }

    /**
     * Finds the first and last attached lines with any cell inside the band; unlike
     * findVisibleLineFractions the result is whole line indexes.
     */
    public final boolean findVisibleLineRange(int[] range) {
        if (firstLaidOutLine < 0 || lastLaidOutLine < 0) {
            // Not laid out yet
            return false;
        }
        switch (orientation) {
            case 0:
                throw new UnexpectedFragmentException();
            case 1:
                break;
            default:
                return false;
        }
        int top;
        int bottom;
        // The band is M() to o - J() when z() returns true, and 0 to o otherwise.
        if (z()) {
            top = M();
            bottom = o - J();
        } else {
            bottom = o;
            top = 0;
        }
        if (top >= bottom) {
            // Visible view is empty.
            return false;
        }
        PlainList lines = this.lines;
        int firstLine = firstLaidOutLine;
        int lastLine = lastLaidOutLine;
        int first = -1;
        int last = -1;
        if (firstLine <= lastLine) {
            for (int i = firstLine; ; i++) {
                if (i >= lines.size()) {
                    // Layout lines hasn't been recorded and laid out yet.
                    return false;
                }
                SpanLine line = (SpanLine) lines.get(i);
                for (int j = 0; j < spanCount; j++) {
                    SpanItem cell = line.cells[j];
                    // A cell ending exactly at the band top does not count, nor below one starting
                    // exactly at the band bottom.
                    if (cell != null && cell.bottom > top) {
                        first = i;
                        break;
                    }
                }
                if (first >= 0 || i == lastLine) {
                    break;
                }
            }
            for (int i = lastLine; ; i--) {
                if (i >= lines.size()) {
                    // Layout lines hasn't been recorded and laid out yet.
                    return false;
                }
                SpanLine line = (SpanLine) lines.get(i);
                for (int j = 0; j < spanCount; j++) {
                    SpanItem cell = line.cells[j];
                    if (cell != null && cell.top < bottom) {
                        last = i;
                        break;
                    }
                }
                if (last >= 0 || i == firstLine) {
                    break;
                }
            }
        }
        if (first < 0 || last < 0) {
            return false;
        }
        range[0] = first;
        range[1] = last;
        return true;
    }

    /**
     * Prepares every cell so all lines exist, then counts them; its cost grows with the item
     * count, unlike the layout path, which prepares only what it shows.
     */
    public final int getLineCount() {
        RecyclerView recyclerView = getRecyclerView();
        Recycler recycler = recyclerView != null ? ViewScrollHelper.getRecycler(recyclerView) : null;
        State state = recyclerView != null ? ViewScrollHelper.getState(recyclerView) : null;
        setupCells(recycler, state);
        prepareCells(cells.size(), recycler, state);
        return lines.size();
    }

    /**
     * Query the visual (laid out) range of the target line.
     *
     * @param layout The output buffer.
     * @param line   The line index.
     * @return Whether the range has been returned.
     */
    public final boolean getLineLayout(int[] layout, int line) {
        PlainList lines = this.lines;
        int count = lines.size();
        if (line >= 0 && line < count && layout.length >= 2) {
            // Needs an attached first line to know the current offset; the target can be any
            // prepared line, even far off screen, since virtual bounds cover all prepared lines.
            // Example: offset -1230 and a line at virtual 3000 to 3300 give 1770 and 2070.
            if (firstLaidOutLine >= 0 && firstLaidOutLine < count) {
                // Calculate the offset of this span manager in the layout.
                int offset;
                SpanLine firstLine = (SpanLine) lines.get(firstLaidOutLine);
                for (int i = 0; i < firstLine.spanCount; i++) {
                    SpanItem cell = firstLine.cells[i];
                    if (cell == null) {
                        continue;
                    }
                    switch (orientation) {
                        case 0: {
                            offset = (b.getLayoutDirection() == 0 ? cell.left : cell.right) - cell.virtualTop;
                            break;
                        }
                        case 1: {
                            offset = cell.top - cell.virtualTop;
                            break;
                        }
                        default:
                            throw new UnexpectedFragmentException();
                    }
                    SpanLine targetLine = (SpanLine) lines.get(line);
                    layout[0] = targetLine.virtualTop + offset;
                    layout[1] = targetLine.virtualBottom + offset;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills one entry per column with the covering cell's position, so a cell spanning three
     * columns repeats its position three times and empty slots get -1. ensureLine may prepare
     * cells to build the line; false for a negative line, a short buffer or a line past the last
     * item.
     */
    public final boolean getLinePositions(int[] positions, int line) {
        if (line < 0 || positions.length < spanCount) {
            return false;
        }
        RecyclerView recyclerView = getRecyclerView();
        Recycler recycler = recyclerView != null ? ViewScrollHelper.getRecycler(recyclerView) : null;
        State state = recyclerView != null ? ViewScrollHelper.getState(recyclerView) : null;
        setupCells(recycler, state);
        SpanLine spanLine = ensureLine(line, recycler, state);
        if (spanLine == null) {
            return false;
        }
        for (int i = 0; i < spanCount; i++) {
            SpanItem item = spanLine.cells[i];
            positions[i] = (item != null ? item.position : -1);
        }
        return true;
    }

    /**
     * The RecyclerView is read by reflection from field "b" of LayoutManager. The Field is cached in a
     * static volatile, so the lookup runs once per process. Concurrent first calls write the same
     * Field.
     */
    public final RecyclerView getRecyclerView() {
        try {
            Field field = recyclerViewField;
            if (field == null) {
                // Reads the private mRecyclerView field of the androidx RecyclerView.LayoutManager
                // class, which needs setAccessible.
                field = RecyclerView.LayoutManager.class.getDeclaredField("mRecyclerView");
                field.setAccessible(true);
                recyclerViewField = field;
                recyclerViewField = field;
            }
            field = recyclerViewField;
            Object recyclerViewObject = field.get(this);
            // Returns null when the field holds null or any other type.
            return recyclerViewObject instanceof RecyclerView ? (RecyclerView) recyclerViewObject : null;
        } catch (Throwable exception) {
            // Any reflection failure, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(exception);
        }
    }

    public final int getSpanCount() {
        return spanCount;
    }

    /**
     * Resets all cells and the laid out range through onItemsChangedReset, using the RecyclerView
     * found by reflection, which may be null.
     */
    @Override
    public final void X() {
        onItemsChangedReset(getRecyclerView());
    }

    public final void invalidateCells(int startPos) {
        PlainList cells = this.cells;
        // Before the first setupCells there are no cells to reset.
        if (cells.isEmpty()) {
            // Initial state.
            return;
        }
        int prepared = preparedCellCount;
        // Nothing is prepared from startPos on, so no placement needs undoing.
        if (prepared <= startPos) {
            // All cells before this position are still valid.
            return;
        }
        StringFormatter.beginCountSection(prepared - startPos, "SGLM invalidate cells (", ")", "sectionName");
        try {
            if (LogConfig.debugEnabled) {
                RecyclerView view = getRecyclerView();
                Log.println(
                    Log.VERBOSE,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "invalidateCells, positions: [" + startPos + ", " + (preparedCellCount - 1) +
                        "], count: " + getValidItemCount(view != null ? ViewScrollHelper.getState(view) : null));
            }
            PlainList lines = this.lines;
            Stack linePool = this.linePool;
            // Walk backwards; the start position moves back to the first cell of a line which is
            // still partially occupied.
            for (int i = preparedCellCount - 1; i >= startPos; i--) {
                SpanItem cell = (SpanItem) cells.get(i);
                if (!cell.isPrepared) {
                    continue;
                }
                cell.isPrepared = false;
                cell.view = null;
                cell.measuredWidth = -1;
                cell.measuredHeight = -1;
                // The cell's line may already have been removed by an earlier step of this loop;
                // then only the cell's own fields are reset.
                if (cell.line >= lines.size()) {
                    continue;
                }
                SpanLine line = (SpanLine) lines.get(cell.line);
                // Clears the cell's own slot and, for a wide cell, the slots it covers to the
                // right.
                line.setCell(cell.column, null);
                // Erase association of union cells.
                if (cell.columnSpan > 1) {
                    for (int j = cell.column + 1, s = cell.column + cell.columnSpan; j < s; j++) {
                        line.setCell(j, null);
                    }
                }
                // Clean up spanning cells in the following lines.
                if (cell.lineSpan > 1) {
                    // A tall cell is also cleared from the lines below it, bottom up; any of those
                    // lines left empty is pooled together with every line after it.
                    for (int j = cell.line + cell.lineSpan - 1, e = cell.line + 1; j >= e; j--) {
                        SpanLine nextLine = (SpanLine) lines.get(j);
                        for (int k = cell.column, s = cell.column + cell.columnSpan; k < s; k++) {
                            nextLine.setCell(k, null);
                        }
                        if (nextLine.cellCount == 0 && j < lines.size()) {
                            // Recycle this line and all lines after it.
                            for (int k = lines.size() - 1; k >= j; k--) {
                                SpanLine removedLine = (SpanLine) lines.get(k);
                                if (removedLine.cellCount > 0) {
                                    // Lines still holding slots are cleared and cellCount zeroed
                                    // before pooling, so obtainLine hands them out without old
                                    // cells.
                                    ArrayUtils.clear(removedLine.cells, 0, removedLine.cells.length);
                                    removedLine.cellCount = 0;
                                }
                                linePool.push(removedLine);
                            }
                            lines.removeRange(j, lines.size());
                        }
                    }
                }
                // An emptied line is removed with every line after it; a line still holding cells
                // instead pulls startPos back to its smallest position, so the whole line is
                // rebuilt from its first cell.
                if (line.cellCount == 0 && cell.line < lines.size()) {
                    // Clean up the left lines on the bottom.
                    for (int j = lines.size() - 1; j >= cell.line; j--) {
                        SpanLine removedLine = (SpanLine) lines.get(j);
                        if (removedLine.cellCount > 0) {
                            ArrayUtils.clear(removedLine.cells, 0, removedLine.cells.length);
                            removedLine.cellCount = 0;
                        }
                        linePool.push(removedLine);
                    }
                    lines.removeRange(cell.line, lines.size());
                } else {
                    for (int j = 0; j < line.spanCount; j++) {
                        SpanItem lineCell = line.cells[j];
                        if (lineCell != null) {
                            startPos = Math.min(startPos, lineCell.position);
                        }
                    }
                }
            }
            // prepareCells resumes placement from this position.
            preparedCellCount = startPos;
        } finally {
            Trace.endSection();
        }
    }

    public final boolean hasPendingScrollPosition() {
        return pendingScrollPosition >= 0;
    }

    /**
     * Lay out the lines from the given line downwards until the bottom of the view is reached.
     *
     * @return The last laid out line.
     */
    public final int layoutCellLinesBelow(Recycler recycler, State state, int line, int top) {
        MutableIntSet visitedPositions = this.visitedPositions;
        int width = this.n;
        int bottomLimit = this.o;
        // bottomLimit is o minus J() when z() returns true, else o.
        if (z()) {
            bottomLimit -= J();
        }
        int paddingLeft = K();
        int paddingRight = L();
        // Width of one column as a float, never negative; cell edges are rounded from it. Example:
        // 1080 pixels, K() and L() 0, 4 spans: 270.0, so column 2 starts at 540.
        float spanWidth = Math.max(0.0F, (float) (width - paddingLeft - paddingRight) / spanCount);
        boolean isLtr = b.getLayoutDirection() == 0;
        int itemCount = getValidItemCount(state);
        while (true) {
            SpanLine spanLine;
            int lineHeight;
            try {
                spanLine = ensureLine(line, recycler, state);
                if (spanLine != null) {
                    cellLoop:
                    for (int column = 0; column < spanLine.spanCount; column++) {
                        SpanItem cell = spanLine.cells[column];
                        // A cell in several slots is laid out once per call; visitedPositions is
                        // cleared on each exit path, including the rethrow below.
                        if (cell == null || !visitedPositions.add(cell.position)) {
                            continue;
                        }
                        int startLine = cell.line;
                        if (startLine == line) {
                            cell.top = top;
                            cell.bottom = cell.height + top;
                        } else {
                            // The cell starts in an upper line.
                            cell.top = top;
                            for (int i = line - 1; i >= startLine; i--) {
                                SpanLine upperLine = ensureLine(i, recycler, state);
                                if (upperLine == null) {
                                    continue cellLoop;
                                }
                                cell.top -= upperLine.height();
                            }
                            cell.bottom = cell.top + cell.height;
                        }
                        int cellWidth = MathUtil.roundToInt(cell.columnSpan * spanWidth);
                        // When b.getLayoutDirection() is 0, columns count from K() on the left;
                        // otherwise they count inward from width minus L(). Example: width 1080,
                        // L() 0, spanWidth 270, column 1 with one span: right 810, left 540.
                        if (isLtr) {
                            cell.left = MathUtil.roundToInt(column * spanWidth) + paddingLeft;
                            cell.right = cell.left + cellWidth;
                        } else {
                            cell.right = width - paddingRight - MathUtil.roundToInt(column * spanWidth);
                            cell.left = cell.right - cellWidth;
                        }
                        View view = cell.view;
                        // A view is fetched only for a cell without one; a position at or past the
                        // item count is logged and left without a view.
                        if (view == null) {
                            int position = cell.position;
                            if (position < itemCount) {
                                view = recycler.getViewForPosition(position);
                                b(view);
                                cell.view = view;
                            } else {
                                Log.println(
                                    Log.WARN,
                                    TaskUtils.tag("SpannedGridLayoutManager"),
                                    "layoutCellLinesBelow, item inconsistency detected, cell count: " +
                                        cells.size() + ", item count: " + itemCount);
                            }
                        }
                        if (view != null) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            if (layoutParams != null) {
                                int measureWidth = cellWidth;
                                int measureHeight;
                                // Measures at exactly the cell size minus margins, never below 0,
                                // and only when that size differs from the last one; the -1 stored
                                // on reset forces a new measure. A view without layout params is
                                // placed unmeasured.
                                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                                    measureWidth = Math.max(0, cellWidth - margins.leftMargin - margins.rightMargin);
                                    measureHeight = Math.max(0, cell.height - margins.topMargin - margins.bottomMargin);
                                } else {
                                    measureHeight = cell.height;
                                }
                                if (cell.measuredWidth != measureWidth || cell.measuredHeight != measureHeight) {
                                    view.measure(
                                        View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY));
                                    cell.measuredWidth = measureWidth;
                                    cell.measuredHeight = measureHeight;
                                }
                            }
                            LayoutManager.U(view, cell.left, cell.top, cell.right, cell.bottom);
                        }
                    }
                    lineHeight = spanLine.height();
                } else {
                    lineHeight = 0;
                }
            } catch (Throwable e) {
                visitedPositions.clear();
                throw e;
            }
            if (spanLine == null) {
                visitedPositions.clear();
                return line - 1;
            }
            top += lineHeight;
            // The line that reaches or crosses bottomLimit is the last one laid out, and it may
            // show only in part.
            if (top >= bottomLimit) {
                visitedPositions.clear();
                return line;
            }
            line++;
        }
    }

    /**
     * Lay out the lines from the given line upwards until the top of the view is reached.
     *
     * @return The first laid out line.
     */
    private int layoutCellLinesAbove(Recycler recycler, State state, int line, int bottom) {
        MutableIntSet visitedPositions = this.visitedPositions;
        int width = this.n;
        // topLimit is M() when z() returns true, else 0.
        int topLimit = z() ? M() : 0;
        int paddingLeft = K();
        int paddingRight = L();
        float spanWidth = Math.max(0.0F, (float) (width - paddingLeft - paddingRight) / spanCount);
        boolean isLtr = b.getLayoutDirection() == 0;
        int itemCount = getValidItemCount(state);
        int top = bottom;
        while (true) {
            SpanLine spanLine;
            try {
                spanLine = ensureLine(line, recycler, state);
                if (spanLine != null) {
                    top -= spanLine.height();
                    cellLoop:
                    for (int column = 0; column < spanLine.spanCount; column++) {
                        SpanItem cell = spanLine.cells[column];
                        if (cell == null || !visitedPositions.add(cell.position)) {
                            continue;
                        }
                        int startLine = cell.line;
                        if (startLine == line) {
                            cell.top = top;
                            cell.bottom = cell.height + top;
                        } else {
                            // The cell starts in an upper line.
                            cell.top = top;
                            for (int i = line - 1; i >= startLine; i--) {
                                SpanLine upperLine = ensureLine(i, recycler, state);
                                if (upperLine == null) {
                                    continue cellLoop;
                                }
                                cell.top -= upperLine.height();
                            }
                            cell.bottom = cell.top + cell.height;
                        }
                        int cellWidth = MathUtil.roundToInt(cell.columnSpan * spanWidth);
                        if (isLtr) {
                            cell.left = paddingLeft + MathUtil.roundToInt(column * spanWidth);
                            cell.right = cell.left + cellWidth;
                        } else {
                            cell.right = width - paddingRight - MathUtil.roundToInt(column * spanWidth);
                            cell.left = cell.right - cellWidth;
                        }
                        View view = cell.view;
                        if (view == null) {
                            int position = cell.position;
                            if (position < itemCount) {
                                view = recycler.getViewForPosition(position);
                                b(view);
                                cell.view = view;
                            } else {
                                Log.println(
                                    Log.WARN,
                                    TaskUtils.tag("SpannedGridLayoutManager"),
                                    "layoutCellLinesAbove, item inconsistency detected, cell count: " +
                                        cells.size() + ", item count: " + itemCount);
                            }
                        }
                        if (view != null) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            if (layoutParams != null) {
                                int measureWidth = cellWidth;
                                int measureHeight;
                                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                                    measureWidth = Math.max(0, cellWidth - margins.leftMargin - margins.rightMargin);
                                    measureHeight = Math.max(0, cell.height - margins.topMargin - margins.bottomMargin);
                                } else {
                                    measureHeight = cell.height;
                                }
                                if (cell.measuredWidth != measureWidth || cell.measuredHeight != measureHeight) {
                                    view.measure(
                                        View.MeasureSpec.makeMeasureSpec(measureWidth, View.MeasureSpec.EXACTLY),
                                        View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY));
                                    cell.measuredWidth = measureWidth;
                                    cell.measuredHeight = measureHeight;
                                }
                            }
                            LayoutManager.U(view, cell.left, cell.top, cell.right, cell.bottom);
                        }
                    }
                }
            } catch (Throwable e) {
                visitedPositions.clear();
                throw e;
            }
            if (spanLine == null) {
                line++;
                visitedPositions.clear();
                break;
            }
            if (top <= topLimit) {
                visitedPositions.clear();
                break;
            }
            line--;
        }
        // The first laid out line must hold a cell in some slot, else IllegalStateException.
        SpanLine firstLine = (SpanLine) lines.get(line);
        for (int i = 0; i < spanCount; i++) {
            if (firstLine.cells[i] != null) {
                return line;
            }
        }
        throw new IllegalStateException("Empty first line " + firstLine + ".");
    }

    /**
     * Reuses a pooled line when one exists; only index is set here, so callers set virtualTop and
     * virtualBottom themselves.
     */
    public final SpanLine obtainLine(int index) {
        Stack linePool = this.linePool;
        if (!linePool.isEmpty()) {
            SpanLine line = (SpanLine) linePool.pop();
            line.index = index;
            return line;
        }
        SpanLine line = new SpanLine(spanCount);
        line.index = index;
        return line;
    }

    /**
     * Drops every placement and every cell and clears the attached range, so the next layout
     * builds from scratch; firstLaidOutPosition is kept, and pendingScrollPosition is dropped only
     * when it is past the new item count.
     */
    public final void onItemsChangedReset(RecyclerView view) {
        // Line slots are cleared first because releaseCell leaves the lines untouched.
        invalidateCells(0);
        Recycler recycler = view != null ? ViewScrollHelper.getRecycler(view) : null;
        PlainList cells = this.cells;
        Iterator iterator = cells.iterator();
        while (iterator.hasNext()) {
            // Each cell's view goes to v0 with the recycler when both exist, and the cell goes
            // back to the shared pool.
            releaseCell(recycler, (SpanItem) iterator.next());
        }
        cells.clear();
        int itemCount = getValidItemCount(view != null ? ViewScrollHelper.getState(view) : null);
        if (firstLaidOutLine >= 0 || lastLaidOutLine >= 0) {
            firstLaidOutLine = -1;
            lastLaidOutLine = -1;
            laidOutOffset = 0;
            Log.println(Log.DEBUG, TaskUtils.tag("SpannedGridLayoutManager"), "onItemsChanged, reset laid out positions");
        }
        if (pendingScrollPosition >= itemCount) {
            pendingScrollPosition = -1;
            Log.println(
                Log.DEBUG,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "onItemsChanged, clear target scrolling position");
        }
        // With no items left and a recycler at hand, t0(recycler) runs as in the empty case of l0.
        if (itemCount == 0 && recycler != null) {
            t0(recycler);
        }
        if (Boolean.TRUE.equals(skipNextLayout)) {
            Log.println(Log.DEBUG, TaskUtils.tag("SpannedGridLayoutManager"), "onItemsChanged, cancel skipping layout");
        }
        // A change to the whole data set always lets the next layout run.
        skipNextLayout = Boolean.FALSE;
    }

    public final SpanLine ensureLine(int line, Recycler recycler, State state) {
        if (line < 0) {
            return null;
        }
        Trace.beginSection("SGLM prepare line");
        try {
            PlainList lines = this.lines;
            int itemCount = getValidItemCount(state);
            int size = lines.size();
            int spanCount = this.spanCount;
            if (line >= size) {
                prepareCells((line - lines.size() + 1) * spanCount + preparedCellCount, recycler, state);
                while (line >= lines.size()) {
                    int prepared = preparedCellCount;
                    if (prepared >= itemCount) {
                        return null;
                    }
                    prepareCells(prepared + spanCount, recycler, state);
                }
            }
            SpanLine spanLine = (SpanLine) lines.get(line);
            // A line with empty slots whose last prepared cell sits on or above it may still
            // receive later positions, so spanCount more cells are prepared before it is returned.
            if (spanLine.cellCount < spanCount) {
                // The line may still get cells from the following positions.
                int prepared = preparedCellCount;
                if (prepared > 0 && ((SpanItem) cells.get(prepared - 1)).line <= line) {
                    prepareCells(preparedCellCount + spanCount, recycler, state);
                }
            }
            return spanLine;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Places positions from preparedCellCount on into lines in order. Each cell takes the free run
     * of slots at or after the current column, a full width cell starts on an empty line, and
     * lines get virtual bounds from their single-line cells and from tall cells that end in them.
     */
    public final void prepareCells(int count, Recycler recycler, State state) {
        // Throws when reentered, for example by a lookup that calls getAvailableSpanCount.
        if (isPreparingCells) {
            throw new IllegalStateException();
        }
        int itemCount = getValidItemCount(state);
        PlainList cells = this.cells;
        // Example: count 50, 40 items, 45 cells: end is 40, and with preparedCellCount already 40
        // the call returns at once.
        int end = Math.min(itemCount, Math.min(count, cells.size()));
        int prepared = preparedCellCount;
        if (end <= prepared) {
            return;
        }
        StringFormatter.beginCountSection(end - prepared, "SGLM prepare cells (", ")", "sectionName");
        try {
            if (LogConfig.debugEnabled && loggingDisabled) {
                Log.println(
                    Log.VERBOSE,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "prepareCells, range: [" + preparedCellCount + ", " + end + "], count: " + itemCount);
            }
            isPreparingCells = true;
            setupCells(recycler, state);
            PlainList lines = this.lines;
            int spanCount = this.spanCount;
            try {
                // Continue right after the last prepared cell.
                int start = preparedCellCount;
                int column;
                int lineIndex;
                int top;
                // Resumes in the previous cell's line, just right of its span; for a tall previous
                // cell that is its starting line, where later slots may still be free.
                if (start > 0) {
                    SpanItem previous = (SpanItem) cells.get(start - 1);
                    lineIndex = previous.line;
                    column = previous.column + previous.columnSpan;
                    top = previous.virtualTop;
                } else {
                    top = 0;
                    lineIndex = 0;
                    column = 0;
                }
                // Missing lines up to lineIndex are created with zero height at top.
                while (lineIndex >= lines.size()) {
                    SpanLine line = obtainLine(lines.size());
                    line.virtualTop = top;
                    line.virtualBottom = top;
                    lines.add(line);
                }
                SpanLine currentLine = (SpanLine) lines.get(lineIndex);
                // freeSpans counts the empty slots from column up to the first taken one.
                int freeSpans = 0;
                if (column >= 0 && column < currentLine.spanCount) {
                    for (int i = column; i < currentLine.spanCount && currentLine.cells[i] == null; i++) {
                        freeSpans++;
                    }
                }
                SpanProvider lookup = itemInfoLookup;
                int position = preparedCellCount;
                int maxLine = lineIndex;
                while (position < end) {
                    boolean columnReady;
                    // The current line is full, so placement moves on, reusing a line that tall
                    // cells from above may already reach. Its bottom is reset to its top and
                    // raised by the tall cells ending there, each read once through spanned.column
                    // == i.
                    if (column >= spanCount) {
                        // Move to the next line.
                        SpanLine previousLine = currentLine;
                        lineIndex++;
                        maxLine = Math.max(maxLine, lineIndex);
                        top = previousLine.virtualBottom;
                        if (lineIndex < lines.size()) {
                            SpanLine nextLine = (SpanLine) lines.get(lineIndex);
                            nextLine.virtualTop = top;
                            nextLine.virtualBottom = top;
                            for (int i = 0; i < nextLine.spanCount; i++) {
                                SpanItem spanned = nextLine.cells[i];
                                if (spanned != null && spanned.column == i
                                    && spanned.line + spanned.lineSpan - 1 == lineIndex) {
                                    nextLine.virtualBottom = Math.max(nextLine.virtualBottom, spanned.virtualBottom);
                                }
                            }
                            currentLine = nextLine;
                        } else {
                            SpanLine nextLine = obtainLine(lineIndex);
                            nextLine.virtualTop = top;
                            nextLine.virtualBottom = top;
                            lines.add(nextLine);
                            currentLine = nextLine;
                        }
                        columnReady = false;
                    } else {
                        columnReady = true;
                    }
                    while (true) {
                        if (!columnReady) {
                            column = 0;
                            freeSpans = 0;
                            columnReady = true;
                        }
                        // Skips slots held by tall cells from upper lines; a line left without
                        // free slots moves placement on. For an existing next line the loop
                        // restarts at column 0 to recheck its slots; a new line starts at column 0
                        // at once.
                        if (currentLine.cells[column] != null) {
                            // Skip the occupied columns.
                            while (++column < spanCount && currentLine.cells[column] != null) {
                            }
                            if (column >= spanCount) {
                                SpanLine previousLine = currentLine;
                                lineIndex++;
                                maxLine = Math.max(maxLine, lineIndex);
                                top = previousLine.virtualBottom;
                                if (lineIndex < lines.size()) {
                                    currentLine = (SpanLine) lines.get(lineIndex);
                                    currentLine.virtualTop = top;
                                    currentLine.virtualBottom = top;
                                    for (int i = 0; i < currentLine.spanCount; i++) {
                                        SpanItem spanned = currentLine.cells[i];
                                        if (spanned != null && spanned.column == i
                                            && spanned.line + spanned.lineSpan - 1 == lineIndex) {
                                            currentLine.virtualBottom =
                                                Math.max(currentLine.virtualBottom, spanned.virtualBottom);
                                        }
                                    }
                                    columnReady = false;
                                    continue;
                                }
                                currentLine = obtainLine(lineIndex);
                                currentLine.virtualTop = top;
                                currentLine.virtualBottom = top;
                                lines.add(currentLine);
                                column = 0;
                                freeSpans = 0;
                            }
                        }
                        // Recounts the free run after the previous run is used up or after a move
                        // to another line.
                        if (freeSpans <= 0) {
                            freeSpans = 0;
                            if (column >= 0 && column < currentLine.spanCount) {
                                for (int i = column; i < currentLine.spanCount; i++) {
                                    if (currentLine.cells[i] != null) {
                                        break;
                                    }
                                    freeSpans++;
                                }
                            }
                        }
                        // The lookup receives the free run length together with the position.
                        SpanInfo info = lookup.getSpanInfo(position, freeSpans);
                        boolean fullSpan = info.spanSize >= spanCount;
                        // An item whose spanSize reaches spanCount needs column 0 of a line with
                        // no cells, so placement moves down, closing each passed line's bottom
                        // with the tall cells that end in it.
                        if (fullSpan) {
                            // A full width cell starts on an empty line.
                            while (column > 0 || currentLine.cellCount != 0) {
                                for (int i = 0; i < currentLine.spanCount; i++) {
                                    SpanItem spanned = currentLine.cells[i];
                                    if (spanned != null && spanned.column == i
                                        && spanned.line + spanned.lineSpan - 1 == lineIndex) {
                                        currentLine.virtualBottom =
                                            Math.max(currentLine.virtualBottom, spanned.virtualBottom);
                                    }
                                }
                                lineIndex++;
                                maxLine = Math.max(maxLine, lineIndex);
                                top = currentLine.virtualBottom;
                                SpanLine nextLine;
                                if (lineIndex < lines.size()) {
                                    nextLine = (SpanLine) lines.get(lineIndex);
                                    nextLine.virtualTop = top;
                                    nextLine.virtualBottom = top;
                                } else {
                                    nextLine = obtainLine(lineIndex);
                                    nextLine.virtualTop = top;
                                    nextLine.virtualBottom = top;
                                    lines.add(nextLine);
                                }
                                currentLine = nextLine;
                                column = 0;
                            }
                        }
                        SpanItem cell = (SpanItem) cells.get(position);
                        cell.line = lineIndex;
                        cell.availableSpans = fullSpan ? spanCount : freeSpans;
                        cell.column = column;
                        // A normal item is clipped to the free run. Example: 4 spans, column 2, 2
                        // free slots, spanSize 3: columnSpan 2 and availableSpans 2.
                        cell.columnSpan = fullSpan ? spanCount : Math.min(freeSpans, info.spanSize);
                        cell.lineSpan = info.lineCount;
                        // Height comes from lookup.getLineCount; the cell's virtual bounds start
                        // at the current line top.
                        int height = cell.height = lookup.getLineCount(position, info);
                        cell.virtualTop = top;
                        int virtualBottom = cell.virtualBottom = height + top;
                        // A tall cell does not raise its first line's bottom; its height counts
                        // for the line where it ends.
                        if (cell.lineSpan == 1) {
                            currentLine.virtualBottom = Math.max(currentLine.virtualBottom, virtualBottom);
                        }
                        currentLine.setCell(cell.column, cell);
                        int columnSpan = cell.columnSpan;
                        if (columnSpan > 1) {
                            for (int i = column + 1, s = columnSpan + column; i < s; i++) {
                                currentLine.setCell(i, cell);
                            }
                        }
                        int lineSpan = cell.lineSpan;
                        // A tall cell is stored in the same columns of each following line it
                        // covers, creating those lines; maxLine records the deepest one.
                        if (lineSpan > 1) {
                            for (int i = lineIndex + 1, s = lineSpan + lineIndex; i < s; i++) {
                                maxLine = Math.max(maxLine, i);
                                SpanLine spannedLine;
                                if (i < lines.size()) {
                                    spannedLine = (SpanLine) lines.get(i);
                                } else {
                                    spannedLine = obtainLine(i);
                                    lines.add(spannedLine);
                                }
                                for (int j = column, e = cell.columnSpan + column; j < e; j++) {
                                    spannedLine.setCell(j, cell);
                                }
                            }
                        }
                        // The free run shrinks by the span just used, and the next position
                        // continues right of it.
                        column += cell.columnSpan;
                        freeSpans -= cell.columnSpan;
                        cell.isPrepared = true;
                        position++;
                        break;
                    }
                }
                // Update the virtual bounds of the lines occupied by spanning cells.
                int bottom = currentLine.virtualBottom;
                for (int i = lineIndex + 1; i <= maxLine; i++) {
                    SpanLine line = (SpanLine) lines.get(i);
                    line.virtualTop = bottom;
                    line.virtualBottom = bottom;
                    for (int j = 0; j < line.spanCount; j++) {
                        SpanItem spanned = line.cells[j];
                        if (spanned != null && spanned.column == j && spanned.line + spanned.lineSpan - 1 == i) {
                            line.virtualBottom = Math.max(line.virtualBottom, spanned.virtualBottom);
                        }
                    }
                    bottom = line.virtualBottom;
                }
            } finally {
                // Runs even when the lookup throws: preparedCellCount becomes end and the guard is
                // released.
                preparedCellCount = end;
                isPreparingCells = false;
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Resets a cell and pushes it into the static pool; the caller removes it from cells and must
     * have cleared its line slots through invalidateCells first, as onItemsChangedReset, i0 and
     * setupCells do.
     */
    public final void releaseCell(Recycler recycler, SpanItem cell) {
        cell.isPrepared = false;
        View view = cell.view;
        if (view != null && recycler != null) {
            v0(view, recycler);
        }
        cell.view = null;
        cell.measuredWidth = -1;
        cell.measuredHeight = -1;
        cellPool.push(cell);
    }

    /**
     * Returns false for every instance, as orientation is fixed at 1.
     */
    @Override
    public final boolean f() {
        return orientation == 0;
    }

    /**
     * Inserts itemCount fresh cells at positionStart and moves later cells' positions up. Example:
     * 10 cells, 3 inserted at 4: old cells 4 to 9 become 7 to 12 and new cells fill 4 to 6. An
     * insert at or past the end adds nothing here; setupCells appends cells for the new count
     * later.
     */
    @Override
    public final void f0(RecyclerView recyclerView, int positionStart, int itemCount) {
        // Insert cell models into the right position. Also, we need to update position index
        // for all cells behind this insertion.
        PlainList cells = this.cells;
        // Check the line before modifying cells.
        int insertedLine = positionStart < preparedCellCount ? ((SpanItem) cells.get(positionStart)).line : -1;
        cells.ensureCapacity(itemCount);
        // Shift cells
        if (positionStart < cells.size()) {
            // Placement from positionStart on is dropped before positions change, so the affected
            // lines are rebuilt in the new order.
            invalidateCells(positionStart);
            for (int i = positionStart, s = cells.size(); i < s; i++) {
                SpanItem cell = (SpanItem) cells.get(i);
                cell.position += itemCount;
            }
            for (int i = positionStart, s = positionStart + itemCount; i < s; i++) {
                SpanItem cell;
                if (!cellPool.isEmpty()) {
                    cell = (SpanItem) cellPool.pop();
                } else {
                    cell = new SpanItem();
                    cell.measuredHeight = -1;
                    cell.measuredWidth = -1;
                }
                cell.position = i;
                cells.add(i, cell);
            }
        }
        // Insertions at or before the first attached position, as already shifted, push it down;
        // l0 applies the total.
        if (firstLaidOutPosition >= 0 && positionStart <= firstLaidOutPosition + pendingShift) {
            pendingShift += itemCount;
        }
        // insertedLine is the line positionStart had before the change, or -1 when it was not
        // prepared.
        trySkipNextLayout(positionStart, insertedLine);
    }

    /**
     * Passes every view in the line to v0 and clears the cells' views and measure sizes. B0 calls
     * it only for lines none of whose cells reach into view, so a tall cell listed here is out of
     * view as well.
     */
    public final void removeLineViews(Recycler recycler, SpanLine line) {
        for (int i = 0; i < line.spanCount; i++) {
            SpanItem cell = line.cells[i];
            if (cell == null) {
                continue;
            }
            View view = cell.view;
            if (view != null) {
                Trace.beginSection("SGLM remove view");
                try {
                    v0(view, recycler);
                } finally {
                    Trace.endSection();
                }
            }
            cell.view = null;
            cell.measuredWidth = -1;
            cell.measuredHeight = -1;
        }
    }

    /**
     * Returns true for every instance, as orientation is fixed at 1.
     */
    @Override
    public final boolean g() {
        return orientation == 1;
    }

    /**
     * Same full reset as X().
     */
    @Override
    public final void g0(RecyclerView recyclerView) {
        onItemsChangedReset(recyclerView);
    }

    /**
     * Scrolls through B0 only when the target is prepared and its line is attached; otherwise
     * returns false so the caller falls back to a relayout. A finite fraction places the cell's
     * top at that share of the band's free height; NaN or infinity scrolls the least needed to
     * show it. offset is subtracted in every case.
     */
    public final boolean scrollToPositionDirectly(int position, int offset, float fraction, State state) {
        if (position < 0 || position >= getValidItemCount(state) || position >= preparedCellCount) {
            return false;
        }
        PlainList cells = this.cells;
        int line = ((SpanItem) cells.get(position)).line;
        if (line > lastLaidOutLine || firstLaidOutLine > line) {
            return false;
        }
        RecyclerView view = getRecyclerView();
        if (view == null) {
            return false;
        }
        SpanItem targetCell = (SpanItem) cells.get(position);
        switch (orientation) {
            case 0: {
                throw new UnexpectedFragmentException();
            }
            case 1: {
                int top = M();
                int bottom = o - J();
                if (!Float.isInfinite(fraction) && !Float.isNaN(fraction)) {
                    // Example: band 0 to 1000, a cell 200 high, fraction 0.5: target 400; with the
                    // cell's top at 900 and offset 0, B0 gets 500.
                    int target = MathUtil.roundToInt(
                        (bottom - top - targetCell.virtualBottom + targetCell.virtualTop) * fraction + top);
                    B0(targetCell.top - target - offset,
                        ViewScrollHelper.getRecycler(view), ViewScrollHelper.getState(view));
                    return true;
                }
                // A cell above the band has its top aligned with the band top.
                if (targetCell.top < top) {
                    B0(targetCell.top - top - offset,
                        ViewScrollHelper.getRecycler(view), ViewScrollHelper.getState(view));
                    return true;
                }
                // A cell below the band has its bottom aligned with the band bottom; a cell
                // already in view needs no scroll but still counts as done.
                if (targetCell.bottom > bottom) {
                    B0(targetCell.bottom - bottom - offset,
                        ViewScrollHelper.getRecycler(view), ViewScrollHelper.getState(view));
                }
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public final void h0(RecyclerView recyclerView, int positionStart, int itemCount) {
        throw new UnexpectedFragmentException();
    }

    /**
     * Scrolls through B0 so an attached line shows. alignTop puts the line top at the band top;
     * otherwise a line whose top is in view stays unless its bottom is cut or alignBottom is set,
     * and then its bottom goes to the band bottom. Returns false for lines outside the attached
     * range.
     */
    public final boolean scrollToLine(int line, boolean alignTop, boolean alignBottom) {
        PlainList lines = this.lines;
        if (line < 0 || line >= lines.size() || firstLaidOutLine < 0 || lastLaidOutLine < 0) {
            return false;
        }
        if (line > lastLaidOutLine || firstLaidOutLine > line) {
            return false;
        }
        SpanLine spanLine = (SpanLine) lines.get(line);
        RecyclerView view = getRecyclerView();
        if (view == null) {
            return false;
        }
        switch (orientation) {
            case 0: {
                throw new UnexpectedFragmentException();
            }
            case 1: {
                int top = M();
                int bottom = o - J();
                for (int i = 0; i < spanLine.spanCount; i++) {
                    SpanItem cell = spanLine.cells[i];
                    if (cell == null) {
                        continue;
                    }
                    // Screen bounds of the line, derived from the first cell's offset between
                    // screen and virtual coordinates.
                    int baseOffset = cell.top - cell.virtualTop;
                    int lineTop = spanLine.virtualTop + baseOffset;
                    int lineBottom = spanLine.virtualBottom + baseOffset;
                    if (lineTop >= top && !alignTop) {
                        if (lineBottom <= bottom && !alignBottom) {
                            return true;
                        }
                        B0(lineBottom - bottom, ViewScrollHelper.getRecycler(view), ViewScrollHelper.getState(view));
                        return true;
                    }
                    B0(lineTop - top, ViewScrollHelper.getRecycler(view), ViewScrollHelper.getState(view));
                    return true;
                }
                throw new IllegalStateException("Empty line " + line + ".");
            }
            default:
                return false;
        }
    }

    /**
     * Removes itemCount cells at positionStart and moves later positions down. Example: 10 cells,
     * 2 removed at 3: cells 3 and 4 are released and old 5 to 9 become 3 to 7.
     */
    @Override
    public final void i0(RecyclerView recyclerView, int positionStart, int itemCount) {
        // Remove cell models from the right position. Also, we need to update position index
        // for all cells behind this removal.
        Recycler recycler = ViewScrollHelper.getRecycler(recyclerView);

        PlainList cells = this.cells;
        // Line of the first removed cell, read before invalidateCells, or -1 when it was not
        // prepared.
        int removedLine = positionStart < preparedCellCount ? ((SpanItem) cells.get(positionStart)).line : -1;
        // Slots are cleared before releaseCell runs, as releaseCell leaves the lines untouched.
        invalidateCells(positionStart);
        if (positionStart < cells.size()) {
            // Remove cells
            int end = Math.min(cells.size(), positionStart + itemCount);
            // end is clamped to the list size, so a removal reaching past it releases only cells
            // that exist.
            for (int i = positionStart; i < end; i++) {
                SpanItem cell = (SpanItem) cells.get(i);
                releaseCell(recycler, cell);
            }
            cells.removeRange(positionStart, end);
            // Shift positions
            for (int i = positionStart, s = cells.size(); i < s; i++) {
                SpanItem cell = (SpanItem) cells.get(i);
                cell.position -= itemCount;
            }
        }

        // With no items left, the attached range and pending shift are reset at once.
        if (ViewScrollHelper.getState(recyclerView).getItemCount() == 0) {
            // Data has been cleared up.
            firstLaidOutPosition = -1;
            firstLaidOutLine = -1;
            lastLaidOutLine = -1;
            pendingShift = 0;
            t0(recycler);
        } else if (firstLaidOutPosition >= 0 && positionStart < firstLaidOutPosition + pendingShift) {
            // The check above is strict, unlike the insert check, because after removing the item
            // at the first attached position the next item takes that index with no shift.
            pendingShift -= itemCount;
        }
        trySkipNextLayout(positionStart, removedLine);
    }

    /**
     * Scrolls at once when possible, else stores the target for l0 and calls y0. A position
     * outside the item count only clears the pending target.
     */
    public final void scrollToPositionWithFraction(int position, float fraction, int offset) {
        // A position request replaces any pending line target.
        pendingScrollLine = -1;
        RecyclerView view = getRecyclerView();
        State state = view != null ? ViewScrollHelper.getState(view) : null;
        if (position < 0 || position >= getValidItemCount(state)) {
            pendingScrollPosition = -1;
            pendingScrollFraction = Float.NaN;
            pendingScrollOffset = 0;
            return;
        }
        if (scrollToPositionDirectly(position, offset, fraction, state)) {
            if (LogConfig.debugEnabled) {
                Log.println(
                    Log.VERBOSE,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "scrollToPosition, scrolled to position " + position + " directly");
            }
            pendingScrollPosition = -1;
            pendingScrollFraction = Float.NaN;
            pendingScrollOffset = 0;
            return;
        }
        if (LogConfig.debugEnabled) {
            Log.println(
                Log.VERBOSE,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "scrollToPosition, relayout to scroll to position " + position);
        }
        pendingScrollPosition = position;
        pendingScrollFraction = fraction;
        pendingScrollOffset = offset;
        // Cancel the current skipping.
        if (Boolean.TRUE.equals(skipNextLayout)) {
            Log.println(Log.DEBUG, TaskUtils.tag("SpannedGridLayoutManager"), "scrollToPosition, cancel skipping layout");
        }
        // A stored target needs the next layout to run, so any skip is cancelled.
        skipNextLayout = Boolean.FALSE;
        // Request relayout.
        y0();
        if (LogConfig.debugEnabled) {
            Log.e("RecyclerView", "You MUST implement scrollToPosition. It will soon become abstract");
        }
    }

    /**
     * A change at position drops placement from there on and decides whether the next layout may
     * be skipped, based on the line the position had.
     */
    @Override
    public final void j0(RecyclerView recyclerView, int position) {
        int changedLine = position < preparedCellCount ? ((SpanItem) cells.get(position)).line : -1;
        invalidateCells(position);
        trySkipNextLayout(position, changedLine);
    }

    /**
     * Smaller of I() and the state's item count; with no State, I() alone.
     */
    public final int getValidItemCount(State state) {
        return (state != null ? Math.min(I(), state.getItemCount()) : I());
    }

    /**
     * Only a different instance counts as a change; every prepared cell is invalidated since spans
     * and heights may differ, skipping is cancelled and y0 is called.
     */
    public final void setItemInfoLookup(SpanProvider provider) {
        if (itemInfoLookup != provider) {
            if (isPreparingCells) {
                throw new IllegalStateException(
                    "Cannot change item info lookup during preparing cells.");
            }
            itemInfoLookup = provider;
            invalidateCells(0);
            if (Boolean.TRUE.equals(skipNextLayout)) {
                Log.println(
                    Log.DEBUG,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "setItemInfoLookup, cancel skipping layout");
            }
            skipNextLayout = Boolean.FALSE;
            y0();
        }
    }

    /**
     * Applies pendingShift, resolves pending targets, prepares cells, lays lines out downward from
     * M() plus laidOutOffset, fills a short end through B0, then pages through B0 until a pending
     * line or position is reached. Pending targets are cleared whatever the outcome.
     */
    @Override
    public final void l0(Recycler recycler, State state) {
        int itemCount = getValidItemCount(state);
        if (itemCount == 0) {
            // There is no adapter attached, or nothing can be shown.
            firstLaidOutLine = -1;
            lastLaidOutLine = -1;
            laidOutOffset = 0;
            pendingScrollLine = -1;
            pendingScrollPosition = -1;
            pendingScrollFraction = Float.NaN;
            pendingScrollOffset = 0;
            t0(recycler);
            Function1 listener = layoutListener;
            if (listener != null) {
                listener.invoke(this);
            }
            return;
        }
        // With n or o not positive the call returns keeping all state, pending targets included.
        if (n <= 0 || o <= 0) {
            Log.println(Log.WARN, TaskUtils.tag("SpannedGridLayoutManager"), "onLayoutChildren, empty space for the view");
            return;
        }
        // A skip is used once: skipNextLayout becomes null, so the following layout runs unless a
        // new change decides again.
        if (Boolean.TRUE.equals(skipNextLayout)) {
            skipNextLayout = null;
            Log.println(Log.WARN, TaskUtils.tag("SpannedGridLayoutManager"), "onLayoutChildren, skip");
            return;
        }
        // null lets the next adapter change decide about skipping afresh.
        skipNextLayout = null;

        Trace.beginSection("SGLM layout");
        try {
            Log.println(Log.DEBUG, TaskUtils.tag("SpannedGridLayoutManager"), "onLayoutChildren, start");
            setupCells(recycler, state);
            PlainList cells = this.cells;
            if (pendingShift != 0 && firstLaidOutPosition >= 0 && firstLaidOutLine >= 0) {
                // Shift the laid out position by the items inserted or removed before it.
                int previousFirstLine = firstLaidOutLine;
                firstLaidOutPosition =
                    Math.min(itemCount - 1, Math.max(0, firstLaidOutPosition + pendingShift));
                prepareCells(firstLaidOutPosition + 1, recycler, state);
                // Update the corresponding line-related fields.
                firstLaidOutLine = ((SpanItem) cells.get(firstLaidOutPosition)).line;
                lastLaidOutLine = firstLaidOutLine - previousFirstLine + lastLaidOutLine;
                if (LogConfig.debugEnabled && loggingDisabled) {
                    Log.println(
                        Log.VERBOSE,
                        TaskUtils.tag("SpannedGridLayoutManager"),
                        "onLayoutChildren, shift laid out position to " + firstLaidOutPosition +
                            ", lines: [" + firstLaidOutLine + ", " + lastLaidOutLine + "]");
                }
            }

            // Reset pending shift after it's applied.
            pendingShift = 0;

            int targetLine = pendingScrollLine;
            int targetPos = pendingScrollPosition;
            int targetOffset = pendingScrollOffset;

            // Cancel scrolling to line if the line is already invalidated.
            if (targetLine >= 0 && ensureLine(targetLine, recycler, state) == null) {
                Log.println(
                    Log.ERROR,
                    TaskUtils.tag("SpannedGridLayoutManager"),
                    "onLayoutChildren, invalid line to scroll to: " + targetLine);
                targetLine = -1;
            }

            // Build up the cells up to the target position.
            if (targetPos >= 0) {
                // Clamped to the last item, since items may have been removed after the target was
                // stored.
                targetPos = Math.min(itemCount - 1, targetPos);
                prepareCells(targetPos + 1, recycler, state);
            }
            // Trace back to the laid out lines that is still available in cells data set.
            while (firstLaidOutLine >= 0 && ensureLine(firstLaidOutLine, recycler, state) == null) {
                firstLaidOutLine--;
            }
            int oldFirstLine = firstLaidOutLine;
            if (oldFirstLine < 0) {
                lastLaidOutLine = -1;
            }
            int oldLastLine = lastLaidOutLine;
            PlainList lines = this.lines;
            // Reset all available bindings of span items.
            if (oldFirstLine >= 0 && oldFirstLine <= oldLastLine) {
                // Views of the old range are dropped from the cells and their measure sizes reset,
                // so layoutCellLinesBelow fetches and measures them again.
                for (int i = oldFirstLine; i < lines.size(); i++) {
                    SpanLine line = (SpanLine) lines.get(i);
                    for (int j = 0; j < line.spanCount; j++) {
                        SpanItem cell = line.cells[j];
                        if (cell == null) {
                            continue;
                        }
                        cell.view = null;
                        cell.measuredWidth = -1;
                        cell.measuredHeight = -1;
                    }
                    if (i == oldLastLine) {
                        break;
                    }
                }
            }
            // Clear current visible scope.
            r(recycler);

            // Choose the line to start the layout from.
            int startLine;
            if (targetLine >= 0) {
                startLine = targetLine;
            } else if (targetPos >= 0) {
                startLine = ((SpanItem) cells.get(targetPos)).line;
                int firstLine = firstLaidOutLine;
                if (firstLine >= 0 && startLine >= firstLine) {
                    int lastLine = lastLaidOutLine;
                    if (startLine > lastLine) {
                        startLine = startLine - lastLine + firstLine;
                    } else {
                        startLine = firstLine;
                    }
                }
            } else {
                startLine = firstLaidOutLine;
                if (startLine < 0) {
                    startLine = 0;
                }
            }
            boolean isLtr = b.getLayoutDirection() == 0;
            int lastLine;
            switch (orientation) {
                case 0: {
                    if (isLtr) {
                        K();
                        throw new UnexpectedFragmentException();
                    }
                    L();
                    throw new UnexpectedFragmentException();
                }
                case 1: {
                    // Starts at M() plus the last offset inside the first line, so an unchanged
                    // start line keeps its scroll position.
                    lastLine = layoutCellLinesBelow(recycler, state, startLine, M() + laidOutOffset);
                    break;
                }
                default:
                    throw new UnexpectedFragmentException();
            }
            firstLaidOutLine = startLine;
            lastLaidOutLine = lastLine;
            if (startLine < 0 || lastLine < 0) {
                throw new IllegalStateException(
                    "Invalid layout result, lines: [" + startLine + ", " + lastLine + "]");
            }

            SpanItem firstCell = ((SpanLine) lines.get(startLine)).firstCell();
            firstLaidOutPosition = (firstCell != null ? firstCell.position : -1);
            // Fill out the end of the view.
            switch (orientation) {
                case 0: {
                    SpanLine line = (SpanLine) lines.get(lastLine);
                    if (isLtr) {
                        int right = 0;
                        if (line.cellCount != 0) {
                            for (int i = 0; i < line.spanCount; i++) {
                                SpanItem cell = line.cells[i];
                                if (cell != null && cell.column == i) {
                                    right = Math.max(right, cell.right);
                                }
                            }
                        }
                        int rightLimit = n - L();
                        if (right < rightLimit) {
                            z0(right - rightLimit, recycler, state);
                        }
                    } else {
                        int left = 0;
                        if (line.cellCount != 0) {
                            for (int i = 0; i < line.spanCount; i++) {
                                SpanItem cell = line.cells[i];
                                if (cell != null && cell.column == i) {
                                    left = Math.min(left, cell.left);
                                }
                            }
                        }
                        int leftLimit = K();
                        if (left < leftLimit) {
                            z0(left - leftLimit, recycler, state);
                        }
                    }
                    break;
                }
                case 1: {
                    // A last line ending above o - J() makes a negative B0 pull content down to
                    // fill the end.
                    int bottom = ((SpanLine) lines.get(lastLine)).bottom();
                    int bottomLimit = o - J();
                    if (bottom < bottomLimit) {
                        B0(bottom - bottomLimit, recycler, state);
                    }
                    break;
                }
                default:
                    throw new UnexpectedFragmentException();
            }

            // Scroll to the target line or position if it hasn't been laid out.
            if (targetLine >= 0) {
                // A target above the old range, or with no old range, aligns to the top; one below
                // the old range aligns to the bottom.
                boolean alignTop = oldFirstLine < 0 || targetLine < oldFirstLine;
                boolean alignBottom = oldLastLine >= 0 && oldLastLine < targetLine;
                boolean scrolled = false;
                int dy;
                do {
                    if (scrollToLine(targetLine, alignTop, alignBottom)) {
                        if (LogConfig.debugEnabled) {
                            Log.println(Log.VERBOSE, TaskUtils.tag("SpannedGridLayoutManager"),
                                "onLayoutChildren, scrolled to target line " + targetLine);
                        }
                        scrolled = true;
                        break;
                    }
                    // Pages by o through B0 toward the target and retries; the loop ends once B0
                    // moves nothing.
                    if (targetLine < firstLaidOutLine) {
                        Log.println(Log.WARN, TaskUtils.tag("SpannedGridLayoutManager"),
                            "onLayoutChildren, scroll to previous page for target line " + targetLine);
                        switch (orientation) {
                            case 0: {
                                if (isLtr) {
                                    z0(-n, recycler, state);
                                } else {
                                    z0(n, recycler, state);
                                }
                                dy = 0;
                                break;
                            }
                            case 1: {
                                dy = B0(-o, recycler, state);
                                break;
                            }
                            default:
                                dy = 0;
                        }
                    } else {
                        Log.println(Log.WARN, TaskUtils.tag("SpannedGridLayoutManager"),
                            "onLayoutChildren, scroll to next page for target line " + targetLine);
                        switch (orientation) {
                            case 0: {
                                if (isLtr) {
                                    z0(n, recycler, state);
                                } else {
                                    z0(-n, recycler, state);
                                }
                                dy = 0;
                                break;
                            }
                            case 1: {
                                dy = B0(o, recycler, state);
                                break;
                            }
                            default:
                                dy = 0;
                        }
                    }
                } while (dy != 0);
                if (!scrolled) {
                    Log.println(
                        Log.WARN,
                        TaskUtils.tag("SpannedGridLayoutManager"),
                        "onLayoutChildren, unable to scroll to target line " + targetLine);
                }
            } else if (targetPos >= 0) {
                int targetPosLine = ((SpanItem) cells.get(targetPos)).line;
                float targetScrollFraction = pendingScrollFraction;
                if (Float.isInfinite(targetScrollFraction) || Float.isNaN(targetScrollFraction)) {
                    // Without a usable fraction, a target below the old range aligns to the bottom
                    // (1), one inside it scrolls the least (NaN), and one above it or with no old
                    // range aligns to the top (0).
                    if (oldFirstLine >= 0 && targetPosLine >= oldFirstLine) {
                        targetScrollFraction = oldLastLine >= 0 && oldLastLine < targetPosLine ? 1.0F : Float.NaN;
                    } else {
                        targetScrollFraction = 0.0F;
                    }
                }
                boolean scrolled = false;
                int dy;
                do {
                    if (scrollToPositionDirectly(targetPos, targetOffset, targetScrollFraction, state)) {
                        if (LogConfig.debugEnabled) {
                            Log.println(Log.VERBOSE, TaskUtils.tag("SpannedGridLayoutManager"),
                                "onLayoutChildren, scrolled to target position " + targetPos);
                        }
                        scrolled = true;
                        break;
                    }
                    if (targetPosLine < firstLaidOutLine) {
                        Log.println(Log.WARN, TaskUtils.tag("SpannedGridLayoutManager"),
                            "onLayoutChildren, scroll to previous page for target position " + targetPos);
                        switch (orientation) {
                            case 0: {
                                if (isLtr) {
                                    z0(-n, recycler, state);
                                } else {
                                    z0(n, recycler, state);
                                }
                                dy = 0;
                                break;
                            }
                            case 1: {
                                dy = B0(-o, recycler, state);
                                break;
                            }
                            default:
                                dy = 0;
                        }
                    } else {
                        Log.println(Log.WARN, TaskUtils.tag("SpannedGridLayoutManager"),
                            "onLayoutChildren, scroll to next page for target position " + targetPos);
                        switch (orientation) {
                            case 0: {
                                if (isLtr) {
                                    z0(n, recycler, state);
                                } else {
                                    z0(-n, recycler, state);
                                }
                                dy = 0;
                                break;
                            }
                            case 1: {
                                dy = B0(o, recycler, state);
                                break;
                            }
                            default:
                                dy = 0;
                        }
                    }
                } while (dy != 0);
                if (!scrolled) {
                    Log.println(
                        Log.WARN,
                        TaskUtils.tag("SpannedGridLayoutManager"),
                        "onLayoutChildren, unable to scroll to target position " + targetPos);
                }
            }

            // Targets are cleared even when they were not reached.
            pendingScrollLine = -1;
            pendingScrollPosition = -1;
            pendingScrollFraction = Float.NaN;
            pendingScrollOffset = 0;
            Log.println(
                Log.DEBUG,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "onLayoutChildren, completed, position: " + firstLaidOutPosition + ", lines: [" +
                    firstLaidOutLine + ", " + lastLaidOutLine + "], views: " + x());
            Function1 listener = layoutListener;
            if (listener != null) {
                listener.invoke(this);
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Keeps one cell per valid item: grows the list with pooled or new cells whose positions equal
     * their index, or shrinks it by invalidating from the new count and releasing the extras.
     * Equal sizes change nothing.
     */
    public final void setupCells(Recycler recycler, State state) {
        int itemCount = getValidItemCount(state);
        PlainList cells = this.cells;
        if (cells.size() < itemCount) {
            Trace.beginSection("SGLM setup cells [A]");
            try {
                if (LogConfig.debugEnabled) {
                    Log.println(Log.VERBOSE, TaskUtils.tag("SpannedGridLayoutManager"), "setupCells");
                }
                // Expand cell buffer when the requested item size is larger than it.
                cells.ensureCapacity(itemCount);
                for (int i = cells.size(); i < itemCount; i++) {
                    SpanItem cell;
                    if (!cellPool.isEmpty()) {
                        cell = (SpanItem) cellPool.pop();
                    } else {
                        cell = new SpanItem();
                        cell.measuredHeight = -1;
                        cell.measuredWidth = -1;
                    }
                    cell.position = i;
                    cells.add(cell);
                }
            } finally {
                Trace.endSection();
            }
        } else if (cells.size() > itemCount) {
            Log.println(
                Log.WARN,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "setupCells, remove " + (cells.size() - itemCount) + " exceeded cell(s)");
            // There are some items removed. Perform invalidation.
            Trace.beginSection("SGLM setup cells [R]");
            try {
                // Invalidated before release, since releaseCell leaves the line slots untouched.
                invalidateCells(itemCount);
                for (int i = itemCount, s = cells.size(); i < s; i++) {
                    SpanItem item = (SpanItem) cells.get(i);
                    releaseCell(recycler, item);
                }
                cells.removeRange(itemCount, cells.size());
            } finally {
                Trace.endSection();
            }
        }
    }

    /**
     * Decides whether the next layout can be skipped after a change at position, whose old line is
     * line. Skipping needs an attached range, a changed line that was not prepared or lies below
     * the last attached line, and a last line reaching the bottom edge; otherwise skipping is
     * cancelled.
     */
    public final void trySkipNextLayout(int position, int line) {
        PlainList lines = this.lines;
        if (firstLaidOutLine >= 0 && lastLaidOutLine >= 0 && lastLaidOutLine < lines.size()
            && (line < 0 || line > lastLaidOutLine)) {
            // The first decision since the last layout stands; a later change below the view keeps
            // it.
            Boolean current = skipNextLayout;
            if (current != null) {
                skipNextLayout = current;
                return;
            }
            switch (orientation) {
                case 0:
                    throw new UnexpectedFragmentException();
                case 1:
                    break;
                default:
                    throw new UnexpectedFragmentException();
            }
            SpanLine lastLine = (SpanLine) lines.get(lastLaidOutLine);
            SpanItem[] lineCells = lastLine.cells;
            boolean canSkipLayout = false;
            // MIN_VALUE marks a last line without cells, which never allows skipping.
            int baseOffset = Integer.MIN_VALUE;
            for (int i = 0; i < spanCount; i++) {
                SpanItem cell = lineCells[i];
                if (cell != null) {
                    baseOffset = cell.top - cell.virtualTop;
                    break;
                }
            }
            if (baseOffset > Integer.MIN_VALUE) {
                // Screen bottom of the last attached line; skipping needs it at or past o - J()
                // when z() returns true, or o otherwise.
                int lineBottom = lastLine.virtualBottom + baseOffset;
                // The change is below the visible area when the last laid out line reaches the bottom.
                canSkipLayout = z() ? lineBottom >= o - J() : lineBottom >= o;
                if (canSkipLayout) {
                    int cellCount = lastLine.cellCount;
                    int size = lastLine.spanCount;
                    // A last line with empty trailing slots may take the changed item, so skipping
                    // also needs the position past what those slots could hold. Example: 4 spans,
                    // the last line holding 20 and 21 with two empty slots: only a change at 24 or
                    // later may skip.
                    if (cellCount != size) {
                        // The last line is not full, so the change may be placed into it.
                        int trailingEmpty = size;
                        if (cellCount > 0) {
                            for (int i = size - 1; -1 < i; i--) {
                                if (lineCells[i] != null) {
                                    trailingEmpty = size - i - 1;
                                    break;
                                }
                            }
                        }
                        SpanItem lastCell;
                        canSkipLayout = trailingEmpty < size
                            && (lastCell = lineCells[size - trailingEmpty - 1]) != null
                            && lastCell.position + trailingEmpty < position;
                    }
                }
                if (LogConfig.debugEnabled && canSkipLayout) {
                    Log.println(
                        Log.VERBOSE,
                        TaskUtils.tag("SpannedGridLayoutManager"),
                        "trySkipNextLayout, skip next layout, changed position: " + position +
                            ", changed line: " + line + ", laid out lines: [" + firstLaidOutLine + ", " +
                            lastLaidOutLine + "]");
                }
            }
            skipNextLayout = canSkipLayout;
            return;
        }
        if (Boolean.TRUE.equals(skipNextLayout)) {
            Log.println(
                Log.DEBUG,
                TaskUtils.tag("SpannedGridLayoutManager"),
                "trySkipNextLayout, cancel skipping layout, changed line: " + line +
                    ", laid out lines: [" + firstLaidOutLine + ", " + lastLaidOutLine + "]");
        }
        skipNextLayout = Boolean.FALSE;
    }

    /**
     * For orientation 1 returns width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT).
     */
    @Override
    public final LayoutParams t() {
        switch (orientation) {
            case 0: {
                return new LayoutParams(-2, -1);
            }
            case 1: {
                return new LayoutParams(-1, -2);
            }
            default: {
                throw new UnexpectedFragmentException();
            }
        }
    }

    /**
     * Returns 0 since orientation is 1, so no horizontal movement takes place.
     */
    @Override
    public final int z0(int dx, Recycler recycler, State state) {
        if (orientation == 0) {
            throw new UnexpectedFragmentException();
        }
        return 0;
    }

    /**
     * The cast to T is erased, so the original Throwable, checked or not, is thrown unchanged
     * without a throws clause at the caller; the RuntimeException return type only lets callers
     * write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
