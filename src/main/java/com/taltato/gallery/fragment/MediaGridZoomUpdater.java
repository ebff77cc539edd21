/*
 * A property-change callback that recomputes the media grid fragment's scaleThreshold as a quarter
 * of the smaller of two numbers: the new Integer value and one window dimension. The dimension is
 * read from the activity captured at construction, not from the activity argument. The type picks
 * the dimension: 0 uses the window width and any other value uses the height.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.activity.BaseActivity;
import app.property.PropertyKey;
import app.event.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;

import androidx.fragment.app.FragmentActivity;

public final class MediaGridZoomUpdater implements Function4 {

    public final int type;
    public final MediaGridFragment fragment;
    public final FragmentActivity activity;

    public MediaGridZoomUpdater(MediaGridFragment fragment, FragmentActivity activity, int type) {
        this.type = type;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object activity, Object property, Object oldValue, Object rawNewValue) {
        Unit unit = Unit.INSTANCE;
        MediaGridFragment fragment = this.fragment;
        FragmentActivity activity_placeholder = this.activity;
        int type = this.type;

        BaseActivity activityInstance = (BaseActivity) activity;
        PropertyKey keyRef = (PropertyKey) property;
        ((Integer) oldValue).getClass();
        Integer actualValue = (Integer) rawNewValue;

        switch (type) {
            case 0:
                int alignmentVal = actualValue;
                AppPrefs targetKey = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                // Example: a window width of 1080 and a new value of 1200 give a minimum of 1080,
                // so scaleThreshold becomes 270.0, while a new value of 800 gives 200.0.
                fragment.scaleThreshold = Math.min(((Number)
                        ((BaseActivity) activity_placeholder).getProperty(BaseActivity.windowWidthProperty))
                        .intValue(), alignmentVal) * 0.25f;
                return unit;

            default:
                int alignmentVal2 = actualValue;
                AppPrefs targetKey2 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                // Same rule against the window height: a height of 1920 and a new value of 1200
                // give 300.0.
                fragment.scaleThreshold = Math.min(alignmentVal2,
                        ((Number) ((BaseActivity) activity_placeholder).getProperty(BaseActivity.windowHeightProperty))
                        .intValue()) * 0.25f;
                return unit;
        }
    }
}
