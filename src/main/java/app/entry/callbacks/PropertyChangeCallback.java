/*
 * Kotlin Function3 adapter that casts its first argument to a PropertyKey and null-checks it. It
 * then forwards the key and the other two arguments, unchanged and in order, to the activity's
 * onPropertyChanged and returns Unit.
 */
package app.entry.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import app.protobuf.Preconditions;
import app.property.PropertyKey;
import com.taltato.gallery.activity.BaseActivity;

public final class PropertyChangeCallback implements Function3 {
    public final BaseActivity activity;

    public PropertyChangeCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // A first argument that is not a PropertyKey fails here with ClassCastException.
        PropertyKey propertyKey = (PropertyKey) obj;
        Preconditions.checkParameterIsNotNull(propertyKey, "property");
        this.activity.onPropertyChanged(propertyKey, obj2, obj3);
        return Unit.INSTANCE;
    }
}
