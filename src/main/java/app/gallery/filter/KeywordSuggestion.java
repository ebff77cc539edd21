/*
 * Value object for one keyword suggestion: the kind of source it came from, the keyword text and
 * how many media it covers.
 */
package app.gallery.filter;

import app.util.StringFormatter;

import app.protobuf.Preconditions;

public final class KeywordSuggestion {
    public final ViewModelObserver type;
    public final String keyword;
    public final int mediaCount;

    public KeywordSuggestion(ViewModelObserver type, String keyword, int mediaCount) {
        Preconditions.checkNotNullParameter(keyword, "keyword");
        this.type = type;
        this.keyword = keyword;
        this.mediaCount = mediaCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof KeywordSuggestion)) {
                return false;
            }
            KeywordSuggestion obj = (KeywordSuggestion) other;
            // type is compared by reference, as the suggestion builders pass shared constants such
            // as ViewModelObserver.SCENE.
            if (this.type != obj.type) {
                return false;
            }
            if (!Preconditions.areEqual(this.keyword, obj.keyword)) {
                return false;
            }
            if (this.mediaCount != obj.mediaCount) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the three fields with multiplier 31, type first, so objects that are equal under
        // equals get equal hashes: (type.hashCode() * 31 + keyword.hashCode()) * 31 + mediaCount.
        return Integer.hashCode(this.mediaCount) +
                ((this.keyword.hashCode() + (this.type.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("KeywordInputSuggestion(type=");
        sb.append(this.type);
        sb.append(", keyword=");
        sb.append(this.keyword);
        sb.append(", mediaCount=");
        return StringFormatter.finish(sb, this.mediaCount, ")");
    }
}
