/*
 * Base for a map type that exposes lazily created views: asMap and keySet each build their view on
 * the first call and cache it. equals, hashCode and toString all go through the asMap view.
 */
package app.protobuf;

import java.util.Map;
import java.util.Set;

public abstract class MapBase implements MapLike {
    /**
     * Transient, so a deserialized map starts without cached views and rebuilds them on demand.
     */
    public transient AsMapView asMapView;
    public transient MediaItemBase keySetView;

    public MapBase() {
    }

    public final Map asMap() {
        AsMapView view = asMapView;
        if (view == null) {
            // Both view builders cast this to MapImpl, so they need a MapImpl instance and read
            // its table.
            MapImpl impl = (MapImpl) this;
            asMapView = view = new AsMapView(impl, impl.table);
        }
        return view;
    }

    public final Set keySet() {
        MediaItemBase keys = keySetView;
        if (keys == null) {
            MapImpl impl = (MapImpl) this;
            keySetView = keys = new MediaItemBase(impl, impl.table);
        }
        return keys;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        return object instanceof MapLike && asMap().equals(((MapBase) object).asMap());
    }

    @Override
    public final int hashCode() {
        return ((AsMapView) asMap()).map.hashCode();
    }

    @Override
    public final String toString() {
        return ((AsMapView) asMap()).map.toString();
    }

    public MapBase(int i) {
    }
}
