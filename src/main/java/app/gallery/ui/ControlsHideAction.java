/*
 * Runnable that applies one of several deferred updates to a filmstrip item holder, picked by the
 * kind fixed at construction. Kinds 0 to 5 each do one direct step on the holder, such as fading
 * the controls, requesting layout on its info views or clearing the fling flag once the details
 * panel has settled. Any other kind checks whether the media content has loaded. It then either
 * posts a kind-3 instance after 300 ms to show the info root, or cancels that task and hides the
 * root. The posted task lives in the holder's addressRequest field, so once created every run
 * works on that same instance.
 */
package app.gallery.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media.PhotoDrawable;
import app.media2.MediaInfo2;
import app.task.ScheduledRunnable;
import app.task.ThreadLocalHolder;

import com.taltato.gallery.view.MediaView;
import app.protobuf.Preconditions;

public final class ControlsHideAction implements Runnable {
    /**
     * Values 0 to 5 have their own branch in run; any other value runs the load check in the
     * default branch.
     */
    public final int kind;
    public final FilmstripMediaInfoItemViewHolder owner;

    public ControlsHideAction(FilmstripMediaInfoItemViewHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        String str;
        switch (this.kind) {
            case 0:
                // Alpha goes from 255 to 0; the true flag is passed straight through to
                // setControlsAlpha.
                this.owner.setControlsAlpha(255, 0, true);
                return;
            case 1:
                // Any of these views may be null and is then skipped without affecting the others.
                View view = this.owner.titleContainer;
                if (view != null) {
                    view.requestLayout();
                }
                View view2 = this.owner.dateContainer;
                if (view2 != null) {
                    view2.requestLayout();
                }
                View view3 = this.owner.firstRow;
                if (view3 != null) {
                    view3.requestLayout();
                }
                View view4 = this.owner.titleView;
                if (view4 != null) {
                    view4.requestLayout();
                }
                View view5 = this.owner.dateTimeView;
                if (view5 != null) {
                    view5.requestLayout();
                }
                View view6 = this.owner.addressView;
                if (view6 != null) {
                    view6.requestLayout();
                }
                View view7 = this.owner.detailsPanel;
                if (view7 != null) {
                    view7.requestLayout();
                }
                return;
            case 2:
                this.owner.updateInfoLayout();
                return;
            case 3:
                // This is the task the default branch posts 300 ms after it finds the content
                // loaded.
                this.owner.mediaInfoRoot.setVisibility(View.VISIBLE);
                String TAG = LogConfig.TAG;
                // Logs only with the debug flag on; a null element prints its key as null.
                if (LogConfig.debugEnabled) {
                    String tag = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                    MediaInfo2 mediaInfo2 = (MediaInfo2) this.owner.element;
                    StringBuilder sb = new StringBuilder("updateMediaContentLoadingProgress, show : ");
                    sb.append(mediaInfo2 != null ? mediaInfo2.getKey() : null);
                    StringBuilder stringBuilder = sb;
                    if (stringBuilder == null || (str = stringBuilder.toString()) == null) {
                        str = "null";
                    }
                    Log.println(2, tag, str);
                    return;
                }
                return;
            case 4:
                // Cases 4 and 5 clear the fling flag only once the details state has reached
                // CLOSED or OPENED respectively; in any other state the flag stays set.
                if (this.owner.detailsState == MediaDetailsState.CLOSED) {
                    this.owner.detailsFlinging = false;
                    return;
                }
                return;
            case 5:
                if (this.owner.detailsState == MediaDetailsState.OPENED) {
                    this.owner.detailsFlinging = false;
                    return;
                }
                return;
            default:
                // Content counts as loaded only for a visible media view on a holder that is not
                // released: a PhotoView needs a drawable that has its photo size, a VideoView
                // needs valid content, and any other presenter stays not loaded.
                boolean loadComplete = false;
                if (!this.owner.isReleased()) {
                    MediaView mediaView = this.owner.mediaView;
                    if (mediaView.getVisibility() == View.VISIBLE) {
                        ViewGroup viewGroup = mediaView.mediaPresenter;
                        if (viewGroup instanceof PhotoView) {
                            PhotoDrawable photoDrawable = ((PhotoView) viewGroup).photoDrawable;
                            if (photoDrawable != null) {
                                loadComplete = photoDrawable.hasPhotoSize;
                            }
                        } else if (viewGroup instanceof VideoView) {
                            loadComplete = ((VideoView) viewGroup).validContent;
                        }
                        // Loaded content on a detached item view is treated like unloaded content
                        // and falls through to the hide path.
                        if (loadComplete && this.owner.itemView.isAttachedToWindow()) {
                            ScheduledRunnable showTask = this.owner.addressRequest;
                            // Created once and stored on the holder, so later runs and the hide
                            // path use the same task.
                            if (showTask == null) {
                                ThreadLocal threadLocal = ThreadLocalHolder.local;
                                showTask = new ScheduledRunnable(Preconditions.m(), new ControlsHideAction(this.owner, 3));
                                this.owner.addressRequest = showTask;
                            }
                            // An already scheduled task is not posted again, so repeated runs
                            // during the delay add no second post.
                            if (!showTask.scheduled) {
                                showTask.postIfAbsent(300L);
                                String TAG2 = LogConfig.TAG;
                                if (LogConfig.debugEnabled) {
                                    String tag = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                                    MediaInfo2 mediaInfo2 = (MediaInfo2) this.owner.element;
                                    StringBuilder sb = new StringBuilder("updateMediaContentLoadingProgress, schedule media : ");
                                    sb.append(mediaInfo2 != null ? mediaInfo2.getKey() : null);
                                    StringBuilder stringBuilder = sb;
                                    if (stringBuilder == null || (str = stringBuilder.toString()) == null) {
                                        str = "null";
                                    }
                                    Log.println(2, tag, str);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
                // Hide path: the pending show task, if one was ever created, is cancelled before
                // the root is made INVISIBLE, which keeps its space in the layout.
                ScheduledRunnable scheduledRunnable = this.owner.addressRequest;
                if (scheduledRunnable != null) {
                    scheduledRunnable.cancel();
                }
                this.owner.mediaInfoRoot.setVisibility(View.INVISIBLE);
                String TAG3 = LogConfig.TAG;
                if (LogConfig.debugEnabled) {
                    String tag = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder");
                    MediaInfo2 mediaInfo2 = (MediaInfo2) this.owner.element;
                    StringBuilder sb = new StringBuilder("updateMediaContentLoadingProgress, hide : ");
                    sb.append(mediaInfo2 != null ? mediaInfo2.getKey() : null);
                    StringBuilder stringBuilder = sb;
                    if (stringBuilder == null || (str = stringBuilder.toString()) == null) {
                        str = "null";
                    }
                    Log.println(2, tag, str);
                    return;
                }
                return;
        }
    }
}
