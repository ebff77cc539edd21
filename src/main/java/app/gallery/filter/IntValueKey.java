/*
 * Wraps one int as a thumbnail-request key whose equality and hash come from that int alone, so
 * two keys holding 7 match in hash maps.
 */
package app.gallery.filter;

import app.util.ThumbnailRequest;

public final class IntValueKey extends ThumbnailRequest {

    public final int value;

    public IntValueKey(int i) {
        this.value = i;
    }


    @Override
    public final boolean equals(Object other) {
        return other instanceof IntValueKey && this.value == ((IntValueKey) other).value;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }

}
