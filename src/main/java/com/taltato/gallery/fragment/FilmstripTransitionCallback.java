/*
 * Implements several two-argument callbacks for the filmstrip fragment, chosen by the action code
 * given at construction; every branch returns Unit. Code 2 is the main path: in photo book mode it
 * animates the current media from its photo book thumbnail bounds to window-fitted target bounds
 * on the fragment's MediaTransitionView. It gets the drawable from the thumbnail view, a cache, a
 * fallback factory or a decode request. If any step fails, it logs and then either closes the
 * photo book filmstrip or starts auto-scroll. Code 0 does that same close-or-auto-scroll step and
 * is handed to the transition's listener. The other codes close the grouped filmstrip, stop
 * thumbnail scrolling, enable or disable the footer from a sheet state, and forward the initial
 * media position.
 */
package com.taltato.gallery.fragment;

import app.util.BitmapUtil;

import app.util.MathUtil;

import app.util.MediaFocusChecker;

import app.util.MediaUtils;

import app.util.ThumbnailLoader;

import app.protobuf.ActivityResolver;

import app.protobuf.TransitionBoundsCalculator;

import app.media2.MediaInfo2;

import app.media2.MediaKeyIds;

import app.media2.MediaSetState;

import app.media2.ThumbnailFactory;

import app.media2.ThumbnailSize;

import app.media2.ThumbnailSource2;

import app.media.RoundedDrawable;

import app.collection.LogConfig;

import app.collection.TaskUtils;

import app.task.Task;

import app.gallery.ui.BindingHolder;

import app.gallery.ui.FilmstripPhotoBookItemViewHolder;

import app.entry.callbacks.SheetState;

import app.gallery.filter.MediaKeyPosition;

import app.property.PropertyKey;

import app.util.StringFormatter;

import app.event.ViewTransitionEvent;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.view.FooterBar;
import com.taltato.gallery.view.FooterBarContainer;
import com.taltato.gallery.view.MediaTransitionView;

public final class FilmstripTransitionCallback implements Function2 {
    /**
     * Codes 0 to 4 have their own cases; any other value goes to the default branch, which expects
     * a view model and a MediaKeyPosition.
     */
    public final int action;
    public final CommonFilmstripFragment fragment;

    public FilmstripTransitionCallback(CommonFilmstripFragment commonFilmstripFragment, int i) {
        this.action = i;
        this.fragment = commonFilmstripFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        View view;
        switch (this.action) {
            case 0:
                Drawable drawable = (Drawable) obj;
                boolean booleanValue = ((Boolean) obj2).booleanValue();
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Preconditions.checkNotNullParameter(drawable, "<unused var>");
                // Both arguments are ignored; when closePhotoBookFilmstrip returns false, the
                // auto-scroll task runs instead.
                if (!this.fragment.closePhotoBookFilmstrip()) {
                    FilmstripFragment.runAutoScrollTask(this.fragment);
                }
                return Unit.INSTANCE;
            case 1:
                Fragment fragment = (Fragment) obj;
                ViewTransitionEvent viewTransitionEvent = (ViewTransitionEvent) obj2;
                DecelerateInterpolator decelerateInterpolator2 = CommonFilmstripFragment.smoothScrollInterpolator;
                Preconditions.checkNotNullParameter(fragment, "<unused var>");
                Preconditions.checkNotNullParameter(viewTransitionEvent, "e");
                // The event is marked consumed only when the grouped filmstrip was open and has
                // now been closed; otherwise it is left for other handlers.
                if (this.fragment.groupedFilmstripOpened) {
                    this.fragment.closeGroupedMediaFilmstrip();
                    viewTransitionEvent.consumed = true;
                }
                return Unit.INSTANCE;
            case 2:
                Fragment fragment2 = (Fragment) obj;
                ViewTransitionEvent viewTransitionEvent2 = (ViewTransitionEvent) obj2;
                DecelerateInterpolator decelerateInterpolator3 = CommonFilmstripFragment.smoothScrollInterpolator;
                Preconditions.checkNotNullParameter(fragment2, "<unused var>");
                Preconditions.checkNotNullParameter(viewTransitionEvent2, "e");
                CommonFilmstripFragment commonFilmstripFragment = this.fragment;
                // Records whether a transition actually started; every early failure leaves it
                // false so the fallback after the chain runs.
                boolean z = false;
                // Outside photo book mode the event is neither handled nor consumed.
                if (commonFilmstripFragment.photoBookMode) {
                    PhotoBookFilmstripFragment photoBookFilmstripFragment = commonFilmstripFragment.photoBookFragment;
                    String str = LogConfig.TAG;
                    if (photoBookFilmstripFragment == null) {
                        StringFormatter.log(commonFilmstripFragment, 5, "startMediaTransitionFromPhotoBookFilmstrip, can't get photo book fragment");
                    } else {
                        MediaInfo2 mediaInfo2 = (MediaInfo2) commonFilmstripFragment.getPropertyValue(FilmstripFragment.currentMediaInfo);
                        if (mediaInfo2 == null) {
                            StringFormatter.log(commonFilmstripFragment, 5, "startMediaTransitionFromPhotoBookFilmstrip, can't find media info");
                        } else {
                            // The media's own size is needed later to fit the target bounds inside
                            // the window.
                            Size dimension = MediaUtils.getDimension(mediaInfo2);
                            if (dimension == null) {
                                StringFormatter.log(commonFilmstripFragment, 5, "startMediaTransitionFromPhotoBookFilmstrip, can not get media dimension");
                            } else {
                                FragmentActivity activity = commonFilmstripFragment.getActivity();
                                BaseActivity baseActivity = null;
                                if (activity instanceof BaseActivity) {
                                    baseActivity = (BaseActivity) activity;
                                }
                                if (baseActivity != null) {
                                    // The window rectangle comes from the BaseActivity width and
                                    // height properties; without a BaseActivity the branch logs a
                                    // missing frame and gives up.
                                    Rect rect = new Rect(0, 0, ((Number) baseActivity.getProperty(BaseActivity.windowWidthProperty)).intValue(), ((Number) baseActivity.getProperty(BaseActivity.windowHeightProperty)).intValue());
                                    commonFilmstripFragment.reportMediaDisplayBounds();
                                    // Window bounds of the current photo book thumbnail, scaled like the holder draws it
                                    PhotoBookFilmstripFragment photoBookFilmstripFragment2 = commonFilmstripFragment.photoBookFragment;
                                    Rect imageBounds = null;
                                    if (photoBookFilmstripFragment2 != null) {
                                        FilmstripViewModel filmstripViewModel = (FilmstripViewModel) photoBookFilmstripFragment2.viewModel;
                                        BindingHolder viewHolderOrNull = null;
                                        if (filmstripViewModel != null) {
                                            MediaInfo2 photoBookMediaInfo = (MediaInfo2) filmstripViewModel.getProperty(FilmstripViewModel.currentMediaInfo);
                                            if (photoBookMediaInfo != null) {
                                                // Finds the photo book's holder for its own current
                                                // media by key, limited to
                                                // FilmstripPhotoBookItemViewHolder; it stays null if
                                                // the view model or media is missing.
                                                viewHolderOrNull = FilmstripFragment.getViewHolderOrNull(photoBookFilmstripFragment2, new KeyEqualityPredicate(photoBookMediaInfo, 0), FilmstripPhotoBookItemViewHolder.class);
                                            }
                                        }
                                        FilmstripPhotoBookItemViewHolder filmstripPhotoBookItemViewHolder = (FilmstripPhotoBookItemViewHolder) viewHolderOrNull;
                                        if (filmstripPhotoBookItemViewHolder != null) {
                                            View thumbnailView = filmstripPhotoBookItemViewHolder.thumbnailView;
                                            if (thumbnailView != null) {
                                                int[] location = new int[2];
                                                imageBounds = new Rect();
                                                thumbnailView.getLocationInWindow(location);
                                                float scale;
                                                // With details showing the thumbnail is drawn at
                                                // full size; otherwise updateScale refreshes
                                                // collapsedScale from the item context before it is
                                                // read. Only width and height are scaled, so the
                                                // bounds stay anchored at the top-left corner.
                                                // Example: location (40, 100), size 200×300 and
                                                // scale 0.5 give Rect(40, 100, 140, 250).
                                                if (filmstripPhotoBookItemViewHolder.detailsShowing) {
                                                    scale = 1.0f;
                                                } else {
                                                    Context itemContext = filmstripPhotoBookItemViewHolder.itemView.getContext();
                                                    Preconditions.checkNotNullExpressionValue(itemContext, "getContext(...)");
                                                    filmstripPhotoBookItemViewHolder.updateScale(itemContext);
                                                    scale = filmstripPhotoBookItemViewHolder.collapsedScale;
                                                }
                                                int left = location[0];
                                                int top = location[1];
                                                int right = MathUtil.roundToInt(thumbnailView.getWidth() * scale) + left;
                                                int bottomOrigin = location[1];
                                                imageBounds.set(left, top, right, MathUtil.roundToInt(thumbnailView.getHeight() * scale) + bottomOrigin);
                                            } else {
                                                Log.println(5, TaskUtils.galleryTag("FilmstripPhotoBookItemViewHolder"), "imageBounds, cannot find image view");
                                                imageBounds = null;
                                            }
                                        }
                                    }
                                    // Null when there is no photo book fragment, view model,
                                    // media, holder or thumbnail view.
                                    if (imageBounds == null) {
                                        StringFormatter.log(commonFilmstripFragment, 5, "startMediaTransitionFromPhotoBookFilmstrip, can not get source bounds");
                                    } else {
                                        // Looks up the same holder again, this time to reuse the
                                        // image it already shows; the drawable stays null if any
                                        // step is missing.
                                        PhotoBookFilmstripFragment photoBookFilmstripFragment3 = commonFilmstripFragment.photoBookFragment;
                                        Drawable thumbnailDrawable = null;
                                        if (photoBookFilmstripFragment3 != null) {
                                            FilmstripViewModel filmstripViewModel2 = (FilmstripViewModel) photoBookFilmstripFragment3.viewModel;
                                            BindingHolder viewHolderOrNull2 = null;
                                            if (filmstripViewModel2 != null) {
                                                MediaInfo2 photoBookMediaInfo2 = (MediaInfo2) filmstripViewModel2.getProperty(FilmstripViewModel.currentMediaInfo);
                                                if (photoBookMediaInfo2 != null) {
                                                    viewHolderOrNull2 = FilmstripFragment.getViewHolderOrNull(photoBookFilmstripFragment3, new KeyEqualityPredicate(photoBookMediaInfo2, 0), FilmstripPhotoBookItemViewHolder.class);
                                                }
                                            }
                                            FilmstripPhotoBookItemViewHolder filmstripPhotoBookItemViewHolder2 = (FilmstripPhotoBookItemViewHolder) viewHolderOrNull2;
                                            if (filmstripPhotoBookItemViewHolder2 != null) {
                                                ImageView imageView = filmstripPhotoBookItemViewHolder2.thumbnailView;
                                                if (imageView != null) {
                                                    thumbnailDrawable = imageView.getDrawable();
                                                }
                                            }
                                        }
                                        // This pixel size is used as the float rounding value for
                                        // RoundedDrawable and is also passed to each
                                        // ThumbnailTransitionAction.
                                        int dimensionPixelSize = commonFilmstripFragment.getResources().getDimensionPixelSize(2131166354);
                                        Context requireContext = commonFilmstripFragment.requireContext();
                                        Context context = requireContext;
                                        // If an activity can be found from the fragment's context,
                                        // it becomes the context for the bounds calculation;
                                        // otherwise the fragment's context is used.
                                        BaseActivity findActivity = ActivityResolver.findActivity(requireContext);
                                        if (findActivity != null) {
                                            context = findActivity;
                                        }
                                        // Target bounds are worked out from the window rectangle
                                        // and the media's width and height.
                                        Rect calculateBounds = TransitionBoundsCalculator.calculateBounds(context, rect, dimension.getWidth(), dimension.getHeight());
                                        // Code 0 of this class is built here and handed to the
                                        // transition listener, so the close-or-auto-scroll step is
                                        // available to it.
                                        FilmstripTransitionCallback filmstripTransitionCallback = new FilmstripTransitionCallback(commonFilmstripFragment, 0);
                                        Preconditions.checkNotNull(commonFilmstripFragment);
                                        MediaTransitionView mediaTransitionView = commonFilmstripFragment.mediaTransitionView;
                                        // Each of these three checks logs and leaves z false: a
                                        // missing transition view, empty source bounds, or empty
                                        // target bounds.
                                        if (mediaTransitionView == null) {
                                            StringFormatter.log(commonFilmstripFragment, 5, "startMediaTransition, media transition view is not presented");
                                        } else if (imageBounds.isEmpty()) {
                                            StringFormatter.log(commonFilmstripFragment, 5, "startMediaTransition, empty source bounds");
                                        } else if (calculateBounds.isEmpty()) {
                                            StringFormatter.log(commonFilmstripFragment, 5, "startMediaTransition, empty target bounds");
                                        } else {
                                            // Shared holder for the key of the media being
                                            // transitioned; it is filled just before the animation
                                            // starts and is read by the decode continuations and
                                            // the listener.
                                            ObjectRef deferred = new ObjectRef();
                                            String str2 = "null";
                                            // Drawable fallback order: the holder's current image,
                                            // then the cached thumbnail from the media source
                                            // provider, then the fallback thumbnail factory, then
                                            // whatever is already decoded.
                                            if (thumbnailDrawable == null) {
                                                ThumbnailSize thumbnailSize = ThumbnailSize.SMALL_SCREEN_INNER;
                                                MediaSetState.keys.getClass();
                                                long lookupKey = MediaKeyIds.lookupKey;
                                                ThumbnailSource2 cachedThumbnail = ThumbnailLoader.getCachedThumbnail(commonFilmstripFragment.mediaSourceProvider, mediaInfo2, thumbnailSize, lookupKey, 4);
                                                if (cachedThumbnail == null) {
                                                    ThumbnailFactory thumbnailFactory = (ThumbnailFactory) commonFilmstripFragment.getPropertyValue(FilmstripFragment.fallbackThumbnailCache);
                                                    if (thumbnailFactory != null) {
                                                        cachedThumbnail = thumbnailFactory.createThumbnail(mediaInfo2, thumbnailSize, lookupKey);
                                                    } else {
                                                        cachedThumbnail = null;
                                                    }
                                                    if (cachedThumbnail == null) {
                                                        // Decode the thumbnail first so the filmstrip can show it
                                                        if (!MediaFocusChecker.isThumbnailReady(commonFilmstripFragment.getMediaSetState(), mediaInfo2, thumbnailSize, MediaKeyIds.readyKey, 4)) {
                                                            String galleryTag = TaskUtils.galleryTag(commonFilmstripFragment.getLogTag());
                                                            String message = StringFormatter.concat("startMediaTransition, start decoding thumbnail of media ", mediaInfo2.getKey(), " for filmstrip first");
                                                            String text;
                                                            if (message == null || (text = message.toString()) == null) {
                                                                text = "null";
                                                            }
                                                            Log.println(3, galleryTag, text);
                                                            BooleanRef booleanFlag = new BooleanRef();
                                                            MediaSetState mediaSetState = commonFilmstripFragment.getMediaSetState();
                                                            long decodeKey = MediaKeyIds.decodeKey;
                                                            Task requestDecode = MediaFocusChecker.requestDecode$default(mediaSetState, mediaInfo2, thumbnailSize, null, decodeKey, 12);
                                                            requestDecode.addContinuation(new ThumbnailTransitionAction(deferred, mediaInfo2, booleanFlag, commonFilmstripFragment, mediaTransitionView, (float) dimensionPixelSize));
                                                            Task requestDecode2 = MediaFocusChecker.requestDecode$default(commonFilmstripFragment.getMediaSetState(), mediaInfo2, thumbnailSize, null, decodeKey, 12);
                                                            requestDecode2.addContinuation(new ThumbnailTransitionAction(deferred, mediaInfo2, commonFilmstripFragment, mediaTransitionView, (float) dimensionPixelSize, booleanFlag));
                                                        }
                                                        // The decoded thumbnail is read straight away
                                                        // whether or not a decode was just requested; it may
                                                        // still be null here, which leads to the plain color
                                                        // drawable.
                                                        cachedThumbnail = MediaFocusChecker.getDecodedThumbnail(commonFilmstripFragment.getMediaSetState(), mediaInfo2, thumbnailSize, lookupKey, 4);
                                                    }
                                                }
                                                if (cachedThumbnail != null) {
                                                    thumbnailDrawable = BitmapUtil.toDrawable(cachedThumbnail, 3);
                                                } else {
                                                    thumbnailDrawable = null;
                                                }
                                            }
                                            Drawable transitionDrawable;
                                            if (thumbnailDrawable != null) {
                                                // The thumbnail is wrapped in a RoundedDrawable
                                                // using the dimension pixel size read earlier.
                                                transitionDrawable = new RoundedDrawable(thumbnailDrawable, (float) dimensionPixelSize, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 120);
                                            } else {
                                                String galleryTag = TaskUtils.galleryTag(commonFilmstripFragment.getLogTag());
                                                String message = StringFormatter.concat("startMediaTransition, cannot get thumbnail of media ", mediaInfo2.getKey());
                                                String text;
                                                if (message == null || (text = message.toString()) == null) {
                                                    text = "null";
                                                }
                                                Log.println(5, galleryTag, text);
                                                Context activity2 = commonFilmstripFragment.getActivity();
                                                // Without an activity, a fixed color value is used
                                                // instead of the color resource.
                                                transitionDrawable = new ColorDrawable(activity2 != null ? activity2.getColor(2131100584) : -16777216);
                                            }
                                            String str4 = LogConfig.TAG;
                                            String galleryTag2 = TaskUtils.galleryTag(commonFilmstripFragment.getLogTag());
                                            String message2 = StringFormatter.concat("startMediaTransition, start transitioning of media ", mediaInfo2.getKey());
                                            if (message2 != null) {
                                                String text2 = message2.toString();
                                                if (text2 != null) {
                                                    str2 = text2;
                                                }
                                            }
                                            Log.println(3, galleryTag2, str2);
                                            // The key is stored before startTransition so
                                            // everything sharing deferred already sees which media
                                            // is in flight.
                                            deferred.element = mediaInfo2.getKey();
                                            mediaTransitionView.setVisibility(0);
                                            // Animates from scale 1 at the thumbnail bounds to
                                            // scale 1 at the target bounds, over a duration taken
                                            // from an integer resource.
                                            mediaTransitionView.startTransition(transitionDrawable, 1.0f, imageBounds, 1.0f, calculateBounds, commonFilmstripFragment.getResources().getInteger(2131427340), FilmstripFragment.gentleDecelerateInterpolator, new MediaTransitionListener(commonFilmstripFragment, deferred, filmstripTransitionCallback, mediaInfo2));
                                            // Pending fragment tasks are cancelled only after the
                                            // transition starts; setting z then skips the
                                            // fallback.
                                            commonFilmstripFragment.cancelPendingTasks();
                                            z = true;
                                        }
                                    }
                                } else {
                                    StringFormatter.log(commonFilmstripFragment, 5, "startMediaTransitionFromPhotoBookFilmstrip, can not get frame bounds");
                                }
                            }
                        }
                    }
                    // Runs only when no transition started; in photo book mode the event is marked
                    // consumed whether or not the transition began.
                    if (!z && !commonFilmstripFragment.closePhotoBookFilmstrip()) {
                        FilmstripFragment.runAutoScrollTask(commonFilmstripFragment);
                    }
                    viewTransitionEvent2.consumed = true;
                }
                return Unit.INSTANCE;
            case 3:
                FooterBar footerBar = (FooterBar) obj;
                boolean booleanValue2 = ((Boolean) obj2).booleanValue();
                DecelerateInterpolator decelerateInterpolator4 = CommonFilmstripFragment.smoothScrollInterpolator;
                Preconditions.checkNotNullParameter(footerBar, "<unused var>");
                // Case 3: a true flag stops thumbnail bar scrolling; false does nothing.
                if (booleanValue2) {
                    this.fragment.stopThumbnailBarScroll();
                }
                return Unit.INSTANCE;
            case 4:
                FooterBarContainer footerBarContainer = (FooterBarContainer) obj;
                SheetState loadState = (SheetState) obj2;
                DecelerateInterpolator decelerateInterpolator5 = CommonFilmstripFragment.smoothScrollInterpolator;
                Preconditions.checkNotNullParameter(footerBarContainer, "<unused var>");
                Preconditions.checkNotNullParameter(loadState, "state");
                // Works on enum ordinals, so the order in which SheetState is declared matters:
                // ordinals 0 and 1 enable the footer bar, 2 and 3 disable it, and any other value
                // leaves it unchanged.
                int ordinal = loadState.ordinal();
                if (ordinal == 0 || ordinal == 1) {
                    view = this.fragment.footerBar;
                    if (view != null) {
                        view.setEnabled(true);
                    }
                } else if (ordinal == 2 || ordinal == 3) {
                    view = this.fragment.footerBar;
                    if (view != null) {
                        view.setEnabled(false);
                    }
                }
                return Unit.INSTANCE;
            default:
                FilmstripViewModel filmstripViewModel3 = (FilmstripViewModel) obj;
                MediaKeyPosition mediaKeyPosition = (MediaKeyPosition) obj2;
                PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
                Preconditions.checkNotNullParameter(filmstripViewModel3, "<unused var>");
                Preconditions.checkNotNullParameter(mediaKeyPosition, "e");
                // Default branch: passes the found key and position to the fragment; the view
                // model argument is only null-checked.
                this.fragment.onInitialMediaFound(mediaKeyPosition.key, mediaKeyPosition.position);
                return Unit.INSTANCE;
        }
    }
}
