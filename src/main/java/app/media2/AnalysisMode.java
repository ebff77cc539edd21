package app.media2;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

/**
 * How media analysis was started: in the background, or explicitly for chosen media. Per-mode
 * arrays are indexed by ordinal.
 */
public enum AnalysisMode {
    /**
     * BACKGROUND is index 0 and EXPLICIT index 1 in every per-mode array.
     */
    BACKGROUND,
    EXPLICIT;

    public static final EnumEntries<AnalysisMode> ENTRIES = Preconditions.enumEntries(values());
}
