/*
 * A single Function4 whose kind chooses one of three reactions on ExploreFragment. Kind 0 posts
 * the media load gate when its fourth argument is true. Kind 1 posts the scroll gate on every
 * call. Any other kind posts the media load, media set load and refresh gates on every call.
 * Arguments arrive as source, key and two values, and every call returns Unit.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.lifecycle.MediaViewModel;

import app.protobuf.Preconditions;
import app.core.PermissionFlagsSource;
import kotlin.jvm.functions.Function4;
import kotlin.Unit;
import app.event.AppPrefs;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;

public final class ExploreCallback implements Function4 {

    /**
     * Fixed at construction; it decides which branch of invoke runs.
     */
    public final int kind;
    public final ExploreFragment fragment;

    public ExploreCallback(ExploreFragment exploreFragment, int kind) {
        this.kind = kind;
        this.fragment = exploreFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        ExploreFragment exploreFragment = this.fragment;
        // The casts in each branch require the argument types that match the kind, or a
        // ClassCastException is thrown.
        if (i == 0) {
            MediaViewModel mediaViewModel = (MediaViewModel) obj;
            PropertyKey key = (PropertyKey) obj2;
            boolean previous = ((Boolean) obj3).booleanValue();
            boolean selected = (Boolean) obj4;
            AppPrefs key2 = ExploreFragment.SCROLLED_PROPERTY;
            Preconditions.checkNotNull(key, "<unused var>");
            // Only a true fourth argument posts the gate; false returns with no effect.
            if (selected) {
                ScheduledRunnable.tryPostNow(exploreFragment.mediaLoadGate);
            }
            return unit;

        } else if (i == 1) {
            BaseActivity baseActivity = (BaseActivity) obj;
            PropertyKey key = (PropertyKey) obj2;
            int current = ((Integer) obj3).intValue();
            int previous = ((Integer) obj4).intValue();
            AppPrefs key2 = ExploreFragment.SCROLLED_PROPERTY;
            Preconditions.checkNotNull(key, "<unused var>");
            // postIfAbsent is called with -1 as its argument.
            exploreFragment.scrollGate.postIfAbsent(-1L);
            return unit;
        } else {
            PermissionFlagsSource source = (PermissionFlagsSource) obj;
            PropertyKey key = (PropertyKey) obj2;
            boolean previous = ((Boolean) obj3).booleanValue();
            boolean current = (Boolean) obj4;
            AppPrefs key2 = ExploreFragment.SCROLLED_PROPERTY;

            Preconditions.checkNotNull(key, "<unused var>");
            // All three gates are posted one after another, with no check on the boolean values.
            ScheduledRunnable.tryPostNow(exploreFragment.mediaLoadGate);
            ScheduledRunnable.tryPostNow(exploreFragment.mediaSetLoadGate);
            ScheduledRunnable.tryPostNow(exploreFragment.refreshGate);
            return unit;
        }
    }
}
