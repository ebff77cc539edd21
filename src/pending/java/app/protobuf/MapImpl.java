/*
 * Concrete MapBase; its table and modCount are transient, so default serialization leaves them
 * out.
 */
package app.protobuf;

import java.io.Serializable;

public final class MapImpl extends MapBase implements Serializable, MapLike {
    public transient DrawableCallbackAdapter table;
    public transient int modCount;

    public MapImpl() {
        super(0);
    }
}
