/*
 * Holds the config, router and cache read from a FaceEntry, each cast to its field type; a value
 * of another type makes construction throw ClassCastException.
 */
package app.util;

public final class ServiceBundle {
    public final ServerConfig config;
    public final FaceGroupInfo router;
    public final CacheInfo cache;

    public ServiceBundle(FaceEntry arg) {
        ServerConfig config = (ServerConfig) arg.config;
        this.config = config;
        FaceGroupInfo router = (FaceGroupInfo) arg.router;
        this.router = router;
        CacheInfo cache = (CacheInfo) arg.cache;
        this.cache = cache;
    }
}
