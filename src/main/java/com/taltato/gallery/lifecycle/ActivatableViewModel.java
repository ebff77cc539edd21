/*
 * Base view model that tracks activation through the activations list: IS_ACTIVATED is computed
 * from that list rather than stored, and changes to it are logged. When the model is cleared while
 * it still holds activations, it logs a warning with a stack trace, drops the list and calls
 * onActivationChanged(false), so subclasses see a final deactivation before the parent clears.
 */
package com.taltato.gallery.lifecycle;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import java.util.ArrayList;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

public abstract class ActivatableViewModel extends ViewModel {
    public static final PropertyKey IS_ACTIVATED = new PropertyKey(
            ActivatableViewModel.class, "IsActivated", Boolean.FALSE, 48);
    /**
     * Null or empty means not activated; any entry makes IS_ACTIVATED read as true.
     */
    public ArrayList activations;

    public ActivatableViewModel() {
        super(0);
    }

    public void onActivate(){
    }

    public void onActivationChanged(boolean activate){

    }

    @Override
    public void onCleared() {
        ArrayList activations = this.activations;
        if (activations != null && !activations.isEmpty()) {
            String logConfigTag = LogConfig.TAG;
            String tag = getLogTag();
            Log.println(5,
                    TaskUtils.galleryTag(tag),
                    "onCleared, deactivate");

            String logTag = getLogTag();

            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int start = 1;
            // Skips frames up to the first one whose class name equals LogConfig.TAG and logs from
            // the frame after it. If no such frame exists, or it is the last one, the whole trace
            // is logged from frame 0. An empty trace logs a notice instead.
            while (start < stackTrace.length
                    && !Preconditions.areEqual(stackTrace[start].getClassName()
                    , LogConfig.TAG)) {
                ++start;
            }

            if (start < stackTrace.length - 1) {
                TaskUtils.logStackTrace(logTag, stackTrace, start + 1);
            } else if (stackTrace.length >= 1) {
                TaskUtils.logStackTrace(logTag, stackTrace, 0);
            } else {
                Log.println(5, TaskUtils.galleryTag(logTag),
                        "Stack trace is unavailable");
            }

            // The list is dropped before the callback, so IS_ACTIVATED already reads false inside
            // onActivationChanged.
            this.activations = null;
            onActivationChanged(false);
        }

        super.onCleared();
    }

    @Override
    public void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        Preconditions.checkNotNullParameter(property, "property");

        // Only IS_ACTIVATED changes are logged here; other keys cause no action in this method.
        if (property.equals(IS_ACTIVATED)) {
            String logTag = LogConfig.TAG;
            TaskUtils.logPropertyChange(getLogTag(),
                    property, oldValue, newValue);
        }
    }

    @Override
    public <T> T getProperty(PropertyKey<T> property) {
        Preconditions.checkNotNullParameter(property, "property");
        if (property.equals(IS_ACTIVATED)) {
            ArrayList list = activations;
            return (T) Boolean.valueOf(list != null && !list.isEmpty());
        } else {
            Object value = super.getProperty(property);
            return (T) value;
        }
    }

    public ActivatableViewModel(int flags) {
        super(flags);
    }
}
