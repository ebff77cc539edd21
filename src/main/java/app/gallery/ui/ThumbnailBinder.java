/*
 * One Function1 class serves six callback kinds, each reading target, arg1 and arg2 as different
 * types. Kinds 0 and 1 set a face-cropped thumbnail on an explore or face-group holder. Kind 2
 * fills a filmstrip holder's address text from a task result. Kinds 3 and 4 set a grid thumbnail
 * without letting a color placeholder replace a picture. The last kind sets a view item's
 * thumbnail and, unless the result is already screen-sized, starts a screen-sized load. The
 * thumbnail kinds return whether the holder still shows the item the load was started for; the
 * task kinds return Unit.
 */
package app.gallery.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;
import app.protobuf.Preconditions;
import kotlin.Unit;
import app.media2.ColorPlaceholder;
import app.media2.FaceCroppedThumbnail;
import app.media2.FaceGroupItem;
import app.media2.MediaContainer;
import app.media2.MediaInfo2;
import app.media2.MediaKeyIds;
import app.media2.MediaSetState;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;
import app.gallery.filter.ViewState;
import app.task.CancellationSource;
import app.task.Task;
import app.util.MediaFocusChecker;

import android.graphics.RectF;
import android.widget.TextView;

import com.taltato.gallery.fragment.FaceGroupThumbnailViewHolder;
import com.taltato.gallery.view.ThumbnailView;

import java.util.List;

public final class ThumbnailBinder implements Function1 {
    public final int kind;
    /**
     * The types of target, arg1 and arg2 depend on kind; a mismatch fails with ClassCastException
     * only when the callback runs.
     */
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    public ThumbnailBinder(Object target, Object arg1, Object arg2, int i) {
        this.kind = i;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ThumbnailSource2 thumbnail = (ThumbnailSource2) obj;
                Preconditions.checkNotNullParameter(thumbnail, "thumb");
                ExploreThumbnailHolder holder = (ExploreThumbnailHolder) this.target;
                // The cropped thumbnail is set before the check, and the returned flag is what
                // tells the caller whether the holder still shows this face group.
                holder.thumbnailView.setThumbnail(new FaceCroppedThumbnail(thumbnail, (RectF) this.arg1));
                return Preconditions.areEqual(holder.element, (FaceGroupItem) this.arg2);
            case 1:
                ThumbnailSource2 thumbnail2 = (ThumbnailSource2) obj;
                Preconditions.checkNotNullParameter(thumbnail2, "thumb");
                FaceGroupThumbnailViewHolder holder2 = (FaceGroupThumbnailViewHolder) this.target;
                holder2.thumbnailView.setThumbnail(new FaceCroppedThumbnail(thumbnail2, (RectF) this.arg1));
                return Preconditions.areEqual(holder2.element, (FaceGroupItem) this.arg2);
            case 2:
                Task it = (Task) obj;
                Preconditions.checkNotNullParameter(it, "task");
                FilmstripMediaInfoItemViewHolder holder3 = (FilmstripMediaInfoItemViewHolder) this.target;
                // The address is only applied while the holder still shows the media it was
                // requested for; in that case addressesResolved becomes true even when the task
                // result is null.
                if (Preconditions.areEqual(holder3.element, (MediaInfo2) this.arg1)) {
                    holder3.addressesResolved = true;
                    List addresses = (List) it.getResult();
                    if (addresses != null) {
                        ((TextView) this.arg2).setText(FilmstripMediaInfoItemViewHolder.formatAddress(holder3, addresses));
                    }
                }
                return Unit.INSTANCE;
            case 3:
                ThumbnailSource2 thumbnail3 = (ThumbnailSource2) obj;
                Preconditions.checkNotNullParameter(thumbnail3, "thumb");
                boolean isColor = thumbnail3 instanceof ColorPlaceholder;
                MediaGridViewHolder holder4 = (MediaGridViewHolder) this.target;
                // A ColorPlaceholder is used only when nothing is shown yet, so a plain color
                // never replaces a real picture, while every real thumbnail is applied.
                if (!isColor || holder4.thumbnailView.getThumbnail() == null) {
                    // The flag is read when the callback runs, not when it was built, so code
                    // holding the BooleanRef can still change it after the load starts.
                    boolean skipFadeIn = ((BooleanRef) this.arg1).element;
                    ThumbnailView thumbnailView = holder4.thumbnailView;
                    thumbnailView.setThumbnail(thumbnail3);
                    if (skipFadeIn) {
                        thumbnailView.cancelFade();
                    }
                    // Container items also fill each empty stack thumbnail with the same picture;
                    // stack entries that already show something keep it.
                    if (holder4.element instanceof MediaContainer) {
                        holder4.updateStack();
                        for (ThumbnailView stackThumb : holder4.stackThumbnails) {
                            Preconditions.checkNotNull(stackThumb);
                            if (stackThumb.getThumbnail() == null) {
                                stackThumb.setThumbnail(thumbnail3);
                                if (skipFadeIn) {
                                    stackThumb.cancelFade();
                                }
                            }
                        }
                    }
                }
                boolean bound = false;
                // loading is cleared only when the holder still shows the requested media, so a
                // late result for a recycled holder leaves the new load's flag alone.
                if (Preconditions.areEqual(holder4.element, (MediaInfo2) this.arg2)) {
                    holder4.loading = false;
                    bound = true;
                }
                return Boolean.valueOf(bound);
            case 4:
                ThumbnailSource2 thumbnail4 = (ThumbnailSource2) obj;
                Preconditions.checkNotNullParameter(thumbnail4, "thumb");
                boolean isColor2 = thumbnail4 instanceof ColorPlaceholder;
                ThumbnailView thumbnailView2 = (ThumbnailView) this.target;
                if (!isColor2 || thumbnailView2.getThumbnail() == null) {
                    thumbnailView2.setThumbnail(thumbnail4);
                }
                // Here target is a stack ThumbnailView and arg1 is the grid holder that owns it.
                return Preconditions.areEqual(((MediaGridViewHolder) this.arg1).element, (MediaInfo2) this.arg2);
            default:
                Task it2 = (Task) obj;
                Preconditions.checkNotNullParameter(it2, "it");
                ViewItemHolder holder5 = (ViewItemHolder) this.target;
                // The identity check against the holder's pending load token drops results from
                // loads that were replaced or cancelled.
                if (holder5.pendingLoad == ((CancellationSource) this.arg1)) {
                    holder5.thumbnailView.setThumbnail((ThumbnailSource2) it2.getResult());
                    // A null result has no source, so it takes the else branch and a screen-sized
                    // load is still started; an already screen-sized result sets skipNextUnbind
                    // and stops there.
                    if ((((ThumbnailSource2) it2.getResult()) == null ? null : ((ThumbnailSource2) it2.getResult()).getSource()) == ThumbnailSize.SCREEN_INNER) {
                        holder5.skipNextUnbind = true;
                    } else {
                        // The follow-up load reuses the same cancellation token, so the identity
                        // check above also guards its result, which comes back through
                        // CallbackDispatcher kind 4.
                        MediaFocusChecker
                                .getThumbnailAsync(
                                        (MediaSetState) holder5.thumbnailManager.getValue(),
                                        ((ViewState) this.arg2).focusItem,
                                        ThumbnailSize.SCREEN_INNER,
                                        (CancellationSource) this.arg1,
                                        MediaKeyIds.DEFAULT,
                                        4)
                                .addCallback(new CallbackDispatcher(4, holder5, (CancellationSource) this.arg1));
                    }
                }
                return Unit.INSTANCE;
        }
    }

}
