/*
 * Two follow-up callbacks for the filmstrip touch controller, chosen by type. Type 0 runs when a
 * Unit signal arrives and clears the controller's preview bitmap and ripple point. Any other type
 * receives the task that saved an image to the cache. On success it shares the resulting stream
 * through the fragment; on failure it only logs.
 */
package app.media2;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import app.property.ChainedPropertyRef;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.BlurredBackdropView;
import app.gallery.ui.DragController;
import kotlin.Unit;
import app.task.Task;
import app.protobuf.Preconditions;
import com.taltato.gallery.fragment.FilmstripTouchController;
import com.taltato.gallery.fragment.MediaFragment;

public final class ShareActionLambda implements kotlin.jvm.functions.Function1 {
    public final int type;
    public final FilmstripTouchController controller;

    public ShareActionLambda(FilmstripTouchController filmstripTouchController, int i) {
        this.type = i;
        this.controller = filmstripTouchController;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                Preconditions.checkNotNullParameter((Unit) obj, "it");
                String str = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag("ImageSegmentation");
                String concat = "alpha, is hided";
                Log.println(3, galleryTag, concat);
                // Both views are optional on the controller, so each is cleared only if present.
                BlurredBackdropView blurredBackdropView = this.controller.previewView;
                if (blurredBackdropView != null) {
                    blurredBackdropView.setBitmap(null);
                }
                DragController dragController = this.controller.bitmapHolder;
                if (dragController != null) {
                    dragController.setRipplePoint(null);
                }
                break;
            default:
                Task task = (Task) obj;
                Preconditions.checkNotNullParameter(task, "it");
                // Success is logged only when verbose logging is on, while a failure always logs a
                // warning.
                if (task.isSucceeded()) {
                    String str2 = LogConfig.TAG;
                    if (LogConfig.verbose) {
                        String galleryTag2 = TaskUtils.galleryTag("ImageSegmentation");
                        String concat2 = "onAction, saveToCacheAsync success";
                        Log.println(2, galleryTag2, concat2);
                    }
                    // Builds a send intent for PNG content with the task's Parcelable result as
                    // the stream extra. Flag 1 grants the receiving app read access to that URI.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.setType("image/png");
                    intent.putExtra("android.intent.extra.STREAM", (Parcelable) task.getResult());
                    intent.addFlags(1);
                    ChainedPropertyRef chainedPropertyRef = MediaFragment.mediaScope;
                    FilmstripTouchController filmstripTouchController = this.controller;
                    // The fragment performs the actual share with the built intent.
                    filmstripTouchController.fragment.shareMedia(intent);
                } else {
                    String str3 = LogConfig.TAG;
                    String galleryTag3 = TaskUtils.galleryTag("ImageSegmentation");
                    String concat3 = "onAction, saveToCacheAsync failed";
                    Log.println(5, galleryTag3, concat3);
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
