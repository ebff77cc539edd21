/*
 * Result key for album matches; its text constructor only rejects a null argument.
 */
package app.gallery.filter;

import app.protobuf.Preconditions;

import app.util.ThumbnailRequest;

public final class TextKey extends ThumbnailRequest {
    public TextKey(String text) {
        super();
        Preconditions.checkNotNullParameter(text, "text");
    }

    public TextKey() {
    }
}
