/*
 * A four-argument callback that sets the state of the shared ThreadMonitorGlobals.condition. A
 * positive fourth argument opens it and releases threads waiting on it; zero or less closes it, so
 * later waits block.
 */
package app.collection;

import app.property.PropertyKey;
import app.protobuf.Preconditions;
import com.taltato.gallery.GalleryApplication;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class FilterSettingImpl implements Function4 {

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        GalleryApplication philoApp = (GalleryApplication) obj;
        PropertyKey key = (PropertyKey) obj2;
        ((Integer) obj3).intValue();
        int intValue = ((Integer) obj4).intValue();
        Preconditions.checkNotNullParameter(key, "<unused var>");
        if (intValue > 0) {
            ThreadMonitorGlobals.condition.open();
        } else {
            ThreadMonitorGlobals.condition.close();
        }
        return Unit.INSTANCE;
    }
}
