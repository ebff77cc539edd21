/*
 * Kotlin Function4 listener that marks the activity as changing orientation when a watched setting
 * changes while it is resumed. Only the second argument is read, and only for a null check.
 */
package app.entry.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;
import app.property.PropertyKey;
import com.taltato.gallery.activity.BaseActivity;

public final class SettingChangeCallback implements Function4 {
    public final BaseActivity activity;

    public SettingChangeCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        PropertyKey propertyKey = (PropertyKey) obj2;
        Preconditions.checkParameterIsNotNull(propertyKey, "<unused var>");
        BaseActivity baseActivity = this.activity;
        // Outside the resumed state the change is ignored; a null resumed value would fail
        // unboxing here.
        if ((Boolean) baseActivity.getProperty(BaseActivity.isResumedProperty)) {
            baseActivity.updateProperty(BaseActivity.isChangingOrientationProperty, Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
