/*
 * A placeholder set under the empty key. Each accessor returns zero, false, null or the empty
 * string, except isEmptySet, which returns true.
 */
package app.media2;

public final class EmptyMediaInfo2 extends MediaSet {

    // The details of no set: the empty key, no title, no media.
    public EmptyMediaInfo2() {
        super(MediaSetKey.EMPTY_KEY);
    }

    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    public boolean isPending() {
        return false;
    }

    /**
     * Returns null rather than an empty media info, so callers must check the result before using
     * it.
     */
    public MediaInfo2 getMediaInfo() {
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    public int getSortOrder() {
        return 0;
    }

    public int getFlags() {
        return 0;
    }

    @Override
    public MediaSetKey getKey() {
        // Returns the constant directly, the same one passed to the superclass.
        return MediaSetKey.EMPTY_KEY;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isEmptySet() {
        return true;
    }

    public boolean isCovered() {
        return false;
    }

    public MediaInfo2 getFirstMediaInfo() {
        return null;
    }
}
