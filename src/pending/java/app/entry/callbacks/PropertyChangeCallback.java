package app.entry.callbacks;

import app.base.Unit;
import app.functions.Callback3;
import app.internal.Preconditions;
import app.property.PropertyKey;
import com.taltato.gallery.activity.BaseActivity;

/**
 * Forwards each property change of the source to the activity's own handler.
 */
public final class PropertyChangeCallback implements Callback3 {
    public final BaseActivity activity;

    public PropertyChangeCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // app.functions.Callback3
    public final Object onPropertyChange(Object obj, Object obj2, Object obj3) {
        PropertyKey propertyKey = (PropertyKey) obj;
        Preconditions.checkParameterIsNotNull(propertyKey, "property");
        // Old and new values are passed through as given, which may be null.
        this.activity.onPropertyChanged(propertyKey, obj2, obj3);
        return Unit.INSTANCE;
    }
}
