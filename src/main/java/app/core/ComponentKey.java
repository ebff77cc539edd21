/*
 * Holds, in final fields, an int index and an Android ComponentName, carried as a ListChangeInfo
 * subtype.
 */
package app.core;

import android.content.ComponentName;

import app.event.ListChangeInfo;

public final class ComponentKey extends ListChangeInfo {
    public final int index;

    public final ComponentName componentName;

    public ComponentKey(int index, ComponentName componentName) {
        this.index = index;
        this.componentName = componentName;
    }
}
