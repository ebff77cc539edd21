/*
 * Runs cleanup on close, chosen by constructor. With a Function0 it just invokes it; with an
 * EntryActivity it withdraws this instance from the activity's toolbar hiders and shows the
 * toolbar once none remain. The instance itself is the set element, so it must have been added
 * beforehand for closing to matter.
 */
package app.core;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.property.PropertyKey;

import com.taltato.gallery.activity.EntryActivity;

import java.util.HashSet;

import kotlin.jvm.functions.Function0;

import app.protobuf.Preconditions;

public final class EntryMediaSession extends OnceCloseable {
    public final int kind;
    public final Object target;

    public EntryMediaSession(Function0 action) {
        this.kind = 0;
        this.target = action;
    }

    public EntryMediaSession(EntryActivity entryActivity) {
        this.kind = 1;
        this.target = entryActivity;
    }

    /**
     * force is ignored by both branches.
     */
    @Override
    public final void doClose(boolean force) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                ((Function0) target).invoke();
                return;
            }
            default: {
                PropertyKey propertyKey = EntryActivity.PROPERTY_KEY;
                EntryActivity entryActivity = (EntryActivity) target;
                Preconditions.verify(entryActivity);
                // remove returns false for a session that was never registered or was already
                // removed, so such a close cannot show the toolbar; a null set skips the step.
                HashSet toolbarHiders = entryActivity.toolbarHiders;
                // Show the toolbar again once the last hider is gone
                if (toolbarHiders != null && toolbarHiders.remove(this) && toolbarHiders.isEmpty()) {
                    String logTag = LogConfig.TAG;
                    Log.println(3, TaskUtils.buildTag(entryActivity.getLogName()), "showToolbar");
                    entryActivity.showToolbar(true);
                }
                return;
            }
        }
    }
}
