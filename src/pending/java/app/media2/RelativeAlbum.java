package app.media2;

import app.protobuf.Preconditions;

public final class RelativeAlbum extends MediaSetDetails {

    public final String relativePath;
    public boolean hidden;

    public RelativeAlbum(MediaSetDetails details, String relativePath) {
        super(details);
        Preconditions.checkNotNullParameter(relativePath, "relativeDirectoryPath");
        this.relativePath = relativePath;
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
