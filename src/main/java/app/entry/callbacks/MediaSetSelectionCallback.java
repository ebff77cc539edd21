/*
 * Two-argument callback that ends a media-set-picking activity. Kind 0 receives the picked request
 * and returns its single key as the activity result. Any other kind receives a view-transition
 * event and only finishes. Both arguments are null-checked before use.
 */
package app.entry.callbacks;

import android.content.Intent;

import com.taltato.gallery.activity.MediaSetSelectionActivity;
import com.taltato.gallery.fragment.Fragment;
import com.taltato.gallery.fragment.MediaSetSelectionFragment;

import app.protobuf.Preconditions;
import kotlin.Unit;
import app.media2.PooledRequest;
import kotlin.jvm.functions.Function2;
import app.event.ViewTransitionEvent;

public final class MediaSetSelectionCallback implements Function2 {
    public final int kind;
    public final MediaSetSelectionActivity activity;

    public MediaSetSelectionCallback(MediaSetSelectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object fragment, Object event) {
        Unit unit = Unit.INSTANCE;
        MediaSetSelectionActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                MediaSetSelectionFragment mediaSetSelectionFragment = (MediaSetSelectionFragment) fragment;
                PooledRequest e = (PooledRequest) event;
                int i = MediaSetSelectionActivity.DEFAULT_MODE;
                Preconditions.checkNotNullParameter(mediaSetSelectionFragment, "<unused var>");
                Preconditions.checkNotNullParameter(e, "e");
                Intent intent = new Intent();
                // Only the one key goes back to the caller, stored under "media_set_key"; the rest
                // of the request is dropped.
                intent.putExtra("media_set_key", e.key);
                // -1 is Activity.RESULT_OK, and it is set before finish so the result travels with
                // the intent.
                activity.setResult(-1, intent);
                activity.finish();
                return unit;
            default:
                // No result is set here, so the caller gets the earlier or default result, which
                // by default is cancelled.
                Fragment fragment2 = (Fragment) fragment;
                ViewTransitionEvent e2 = (ViewTransitionEvent) event;
                int i2 = MediaSetSelectionActivity.DEFAULT_MODE;
                Preconditions.checkNotNullParameter(fragment2, "<unused var>");
                Preconditions.checkNotNullParameter(e2, "e");
                activity.finish();
                return unit;
        }
    }
}
