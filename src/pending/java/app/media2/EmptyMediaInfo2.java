package app.media2;

public final class EmptyMediaInfo2 implements MediaSet {

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public MediaInfo2 getMediaInfo() {
        // Callers must handle null here, and also from getFirstMediaInfo.
        return null;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public MediaSetKey getKey() {
        return MediaSetKey.EMPTY_KEY;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isEmptySet() {
        return true;
    }

    @Override
    public boolean isCovered() {
        return false;
    }

    @Override
    public MediaInfo2 getFirstMediaInfo() {
        return null;
    }
}
