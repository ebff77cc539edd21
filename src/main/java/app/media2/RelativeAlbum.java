package app.media2;

import app.protobuf.Preconditions;

public final class RelativeAlbum extends MediaSet {

    public final String relativePath;
    /** The folder lies directly in a public root folder of the volume (such as DCIM or Pictures). */
    public boolean publicRoot;

    public RelativeAlbum(MediaSet details, String relativePath) {
        super(details);
        Preconditions.checkNotNullParameter(relativePath, "relativeDirectoryPath");
        this.relativePath = relativePath;
    }

    /**
     * An album is a folder, so media can be copied or moved into it.
     */
    @Override
    public final boolean canAddMedia() {
        return true;
    }

    @Override
    public final boolean equals(Object other) {
        // Two albums are equal only if the base details, hidden flag and relative path all match.
        if (other instanceof RelativeAlbum && super.equals(other)) {
            boolean isHidden = hidden;
            RelativeAlbum album = (RelativeAlbum) other;
            if (isHidden == album.hidden && Preconditions.areEqual(relativePath, album.relativePath)) {
                return true;
            }
        }

        return false;
    }
}
