/*
 * Result key carrying a text value; it equals any StringKey with the same text and hashes by it.
 * LocationFilter adds one per matching place name.
 */
package app.gallery.filter;

import app.protobuf.Preconditions;

import app.util.ThumbnailRequest;

public final class StringKey extends ThumbnailRequest {
    public final String text;

    public StringKey(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof StringKey) {
            return Preconditions.areEqual(this.text, ((StringKey) obj).text);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }
}
