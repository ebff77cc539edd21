/*
 * Two-argument callback that ends a media-picking activity. Kind 0 receives the chosen media set
 * and returns its keys as the activity result. Any other kind receives a view-transition event and
 * finishes without setting a result. The fragment argument is only null-checked.
 */
package app.entry.callbacks;

import android.content.Intent;

import com.taltato.gallery.activity.MediaSelectionActivity;
import com.taltato.gallery.fragment.Fragment;
import com.taltato.gallery.fragment.MediaSelectionFragment;

import java.util.ArrayList;

import app.protobuf.Preconditions;
import kotlin.Unit;
import app.media2.PooledMediaSet;
import kotlin.jvm.functions.Function2;
import app.event.ViewTransitionEvent;

public final class MediaSelectionCallback implements Function2 {
    public final int kind;
    public final MediaSelectionActivity activity;

    public MediaSelectionCallback(MediaSelectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object fragment, Object event) {
        Unit unit = Unit.INSTANCE;
        MediaSelectionActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                MediaSelectionFragment mediaSelectionFragment = (MediaSelectionFragment) fragment;
                PooledMediaSet e = (PooledMediaSet) event;
                int i = MediaSelectionActivity.DEFAULT_MODE;
                Preconditions.checkNotNullParameter(mediaSelectionFragment, "<unused var>");
                Preconditions.checkNotNullParameter(e, "e");
                Intent intent = new Intent();
                // The keys are copied into a new ArrayList because putParcelableArrayListExtra
                // accepts only that type; the list is stored under "media_keys".
                ArrayList result = new ArrayList();
                result.addAll(e.keys);
                intent.putParcelableArrayListExtra("media_keys", result);
                // -1 is Activity.RESULT_OK, and it is set before finish so the caller receives it
                // with the intent.
                activity.setResult(-1, intent);
                activity.finish();
                return unit;
            default:
                // Without setResult, the caller sees whatever result was set earlier; if none was
                // set, that is the platform default, cancelled.
                Fragment fragment2 = (Fragment) fragment;
                ViewTransitionEvent e2 = (ViewTransitionEvent) event;
                int i2 = MediaSelectionActivity.DEFAULT_MODE;
                Preconditions.checkNotNullParameter(fragment2, "<unused var>");
                Preconditions.checkNotNullParameter(e2, "<unused var>");
                activity.finish();
                return unit;
        }
    }
}
