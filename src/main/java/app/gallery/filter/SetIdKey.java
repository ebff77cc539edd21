/*
 * Result key carrying a face-group id; two keys are equal when their ids match, and the id is the
 * hash.
 */
package app.gallery.filter;

import app.util.ThumbnailRequest;

public final class SetIdKey extends ThumbnailRequest {

    public final int setId;

    public SetIdKey(int setId) {
        this.setId = setId;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof SetIdKey) && setId == ((SetIdKey) other).setId;
    }

    @Override
    public int hashCode() {
        return setId;
    }
}
