/*
 * Immutable media record copied field by field from a ServerConfigBuilder at construction. The
 * boxed Boolean and Integer fields hold whatever the builder had, null included.
 */
package app.util;

public final class ServerConfig {
    public final String id;
    public final String title;
    public final String mimeType;
    public final String path;
    public final LocationInfo location;
    public final String album;
    public final Boolean favorite;
    public final Boolean trashed;
    public final Boolean video;
    public final Integer width;
    public final Integer height;

    public ServerConfig(ServerConfigBuilder arg) {
        this.id = arg.id;
        this.title = arg.title;
        this.mimeType = arg.mimeType;
        this.path = arg.path;
        // The builder's location is cast to LocationInfo, so a value of another type makes
        // construction throw ClassCastException.
        this.location = (LocationInfo) arg.location;
        this.album = arg.album;
        this.favorite = arg.favorite;
        this.trashed = arg.trashed;
        this.video = arg.video;
        this.width = arg.width;
        this.height = arg.height;
    }
}
