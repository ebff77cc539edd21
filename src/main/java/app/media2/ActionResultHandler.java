/*
 * Handles the end of a task in one of two ways, chosen by the constructor used. With a filmstrip
 * controller, it reacts to a finished save. On success it dismisses the controller's current
 * snackbar. If the saved item is a MediaInfo2 and the view is still attached, it then shows a long
 * snackbar whose action is bound to that item, and stores that bar back as the controller's
 * loader. With the settings fragment, it reacts to a reset task. It shows a toast only on failure.
 * Then, while the fragment is still reachable, it clears the static reset job and dismisses the
 * progress dialog. Both branches return Unit, so the class fits a Kotlin one-argument function.
 */
package app.media2;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.protobuf.Preconditions;
import app.task.Task;

import com.taltato.gallery.fragment.DialogFragment;
import com.taltato.gallery.fragment.FilmstripTouchController;
import com.taltato.gallery.fragment.GallerySettingsFragment;

import java.lang.ref.WeakReference;

public final class ActionResultHandler implements Function1 {

    /**
     * Selects the branch in invoke: 0 for the filmstrip controller, 1 for the settings fragment.
     */
    public final int kind;
    /**
     * Holds the controller directly for kind 0 but a WeakReference to the fragment for kind 1, so
     * invoke must unwrap it according to kind.
     */
    public final Object owner;

    public ActionResultHandler(FilmstripTouchController filmstripTouchController, ScopedResource scopedResource) {
        this.kind = 0;
        this.owner = filmstripTouchController;
    }

    public ActionResultHandler(GallerySettingsFragment gallerySettingsFragment) {
        this.kind = 1;
        Preconditions.requireParameter(gallerySettingsFragment, "fragment");
        // The weak reference lets the fragment be collected if it goes away before the task ends;
        // invoke then does nothing for it.
        this.owner = new WeakReference<>(gallerySettingsFragment);
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                {
                    Task task = (Task) obj;
                    Preconditions.requireParameter(task, "it");
                    // A failed or cancelled save leaves the current snackbar in place and shows
                    // nothing new.
                    if (task.isSucceeded()) {
                        // The previous bar is dismissed first, so only the newest result bar stays
                        // on screen.
                        Snackbar loader = ((FilmstripTouchController) this.owner).loader;
                        if (loader != null) {
                            loader.dismiss();
                        }
                        Object fromSource = task.getResult();
                        MediaInfo2 mediaInfo2;
                        // Any other result type, including null, is treated as a missing item and
                        // only logged.
                        if (fromSource instanceof MediaInfo2) {
                            mediaInfo2 = (MediaInfo2) fromSource;
                        } else {
                            mediaInfo2 = null;
                        }
                        if (mediaInfo2 != null) {
                            FilmstripTouchController filmstripTouchController = (FilmstripTouchController) this.owner;
                            // A detached view has no window to host a snackbar, so the result is
                            // only logged at WARN.
                            if (filmstripTouchController.view.isAttachedToWindow()) {
                                View view = filmstripTouchController.view;
                                CharSequence text = view.getResources().getText(2131886516);
                                ViewGroup parentGroup = null;
                                // Walk up to a CoordinatorLayout or the content frame, remembering the last FrameLayout as fallback
                                do {
                                    if (view instanceof CoordinatorLayout) {
                                        parentGroup = (ViewGroup) view;
                                        break;
                                    }
                                    if (view instanceof FrameLayout) {
                                        if (view.getId() == android.R.id.content) {
                                            parentGroup = (ViewGroup) view;
                                            break;
                                        }
                                        // This is a FrameLayout that is not the content frame: it
                                        // is remembered and the climb goes on. So when no
                                        // CoordinatorLayout or content frame exists, the outermost
                                        // FrameLayout reached wins. For example, a view inside
                                        // FrameLayout A inside CoordinatorLayout B picks B.
                                        parentGroup = (ViewGroup) view;
                                    }
                                    ViewParent parent = view.getParent();
                                    if (parent instanceof View) {
                                        view = (View) parent;
                                    } else {
                                        view = null;
                                    }
                                } while (view != null);
                                // Reached only when neither the view nor any ancestor is a
                                // CoordinatorLayout or FrameLayout.
                                if (parentGroup == null) {
                                    throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                                }
                                Context context = parentGroup.getContext();
                                // Snackbar times the bar out as accessibility recommends and queues it
                                // behind a bar already showing.
                                Snackbar bar = Snackbar.make(parentGroup, text, Snackbar.LENGTH_LONG);
                                // The action is tied to this controller and the saved item.
                                ClickListener clickListener = new ClickListener(0, filmstripTouchController, mediaInfo2);
                                CharSequence text2 = context.getText(2131887088);
                                bar.setAction(text2, clickListener);
                                bar.show();
                                // Stored so that the next completion can dismiss this bar before
                                // showing another.
                                filmstripTouchController.loader = bar;
                            } else {
                                String tag = LogConfig.TAG;
                                Log.println(5, TaskUtils.galleryTag("ImageSegmentation"), "onAction, view is not attached");
                            }
                        } else {
                            String tag = LogConfig.TAG;
                            Log.println(5, TaskUtils.galleryTag("ImageSegmentation"), "onAction, can't find media info after saved");
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    Task task2 = (Task) obj;
                    Preconditions.requireParameter(task2, "p1");
                    // Null once the fragment has been collected, in which case nothing is shown or
                    // cleared.
                    GallerySettingsFragment gallerySettingsFragment = (GallerySettingsFragment) ((WeakReference) this.owner).get();
                    if (gallerySettingsFragment != null) {
                        // Only failures get a toast; success just closes the progress dialog
                        // below.
                        if (!task2.isSucceeded()) {
                            // The previous toast is cancelled so repeated failures replace it
                            // rather than queue behind it.
                            Toast toast = gallerySettingsFragment.toast;
                            if (toast != null) {
                                toast.cancel();
                            }
                            // Duration 1 is Toast.LENGTH_LONG.
                            Toast newToast = Toast.makeText(gallerySettingsFragment.requireContext(), 2131887072, 1);
                            newToast.show();
                            gallerySettingsFragment.toast = newToast;
                        }
                        // Cleared whatever the outcome; the field is static, so it is shared
                        // across fragment instances.
                        GallerySettingsFragment.faceGroupsResetJob = null;
                        DialogFragment dialogFragment = gallerySettingsFragment.resettingProgressDialog;
                        if (dialogFragment != null) {
                            dialogFragment.dismissSilently();
                        }
                        // The reference is dropped after dismissal, so a later completion finds
                        // nothing to dismiss.
                        gallerySettingsFragment.resettingProgressDialog = null;
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
