/*
 * Result key carrying an int; keys with the same value are equal, and the value itself is the hash
 * code.
 */
package app.gallery.filter;

import app.util.ThumbnailRequest;

public final class ValueKey extends ThumbnailRequest {

    public final int value;

    public ValueKey(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof ValueKey) && value == ((ValueKey) other).value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
