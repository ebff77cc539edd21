/*
 * Base for search suggestions: a display name, a cover media item and the keywords the suggestion
 * stands for. Subclasses implement withCoverMedia to return an equivalent suggestion with a
 * different cover.
 */
package app.gallery.filter;

import app.media2.MediaInfo2;

import app.protobuf.Preconditions;

import java.util.List;

public abstract class Suggestion {
    public final String displayName;
    public final MediaInfo2 coverMedia;
    public final List keywords;

    public Suggestion(String displayName, MediaInfo2 coverMedia, List keywords) {
        Preconditions.checkNotNullParameter(displayName, "displayName");
        Preconditions.checkNotNullParameter(coverMedia, "coverMedia");
        Preconditions.checkNotNullParameter(keywords, "keywords");
        this.displayName = displayName;
        this.coverMedia = coverMedia;
        this.keywords = keywords;
    }

    public Suggestion(MediaInfo2 coverMedia, String keyword) {
        // Uses the keyword as the display name and wraps it as the keyword list; the checks below
        // run only after this call.
        this(keyword.toString(), coverMedia, Preconditions.listOf(keyword));
        Preconditions.checkNotNullParameter(keyword, "keyword");
        Preconditions.checkNotNullParameter(coverMedia, "coverMedia");
    }

    public abstract Suggestion withCoverMedia(MediaInfo2 mediaInfo);
}
