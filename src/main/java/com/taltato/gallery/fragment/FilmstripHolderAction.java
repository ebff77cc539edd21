/*
 * Handles per-view-holder events for the filmstrip fragment, bundled into one Kotlin Function1
 * whose int mode picks the behaviour. Each mode casts the single argument to a holder, passes it
 * to the precondition helper and reads or updates state on the captured fragment. The modes cover
 * several events: keeping a holder's content-enabled flag in line with the fragment, reacting to
 * audio found in a video, handling a tap on the current page, posting the invalid-media toast, and
 * reacting to media content that has finished rendering. Mode 2 returns a Boolean saying whether
 * the tap was consumed; every other mode returns kotlin.Unit.
 */
package com.taltato.gallery.fragment;

import android.util.Log;

import androidx.viewpager2.widget.ViewPager2;

import com.taltato.gallery.lifecycle.FilmstripViewModel;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaInfo2;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;
import app.util.StringFormatter;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaDetailsState;
import app.gallery.ui.TouchableViewHolder;

/**
 * The mode is fixed at construction, so each instance always runs the same branch of invoke.
 */
public final class FilmstripHolderAction implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final FilmstripFragment fragment;

    public FilmstripHolderAction(FilmstripFragment filmstripFragment, int i) {
        this.mode = i;
        this.fragment = filmstripFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        ExtendedMediaInfo2 mediaInfoItem = null;
        FilmstripMediaInfoItemViewHolder itemViewHolder = null;
        // Starts as the literal "null" so that a log line is still written if the formatted text
        // turns out to be null.
        String message = "null";
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        FilmstripFragment filmstripFragment = this.fragment;
        switch (this.mode) {
            case 0:
                {
                    // The cast accepts any RecyclerView holder, but only filmstrip media holders
                    // are updated; holders of other types are left untouched.
                    androidx.recyclerview.widget.RecyclerView.ViewHolder holder = (androidx.recyclerview.widget.RecyclerView.ViewHolder) obj;
                    PropertyKey controlsVisibleKey = FilmstripFragment.IS_CONTROLS_VISIBLE;
                    app.protobuf.Preconditions.g(holder, "holder");
                    if (holder instanceof FilmstripMediaInfoItemViewHolder) {
                        itemViewHolder = (FilmstripMediaInfoItemViewHolder) holder;
                    }
                    if (itemViewHolder != null) {
                        // Copies the fragment's current content-enabled flag onto the holder, so
                        // the holder matches the fragment at the moment this runs.
                        itemViewHolder.setMediaContentEnabled(filmstripFragment.isMediaContentEnabled());
                    }
                    return unit;
                }
            case 1:
                {
                    BindingHolder holder2 = (FilmstripMediaInfoItemViewHolder) obj;
                    app.protobuf.Preconditions.g(holder2, "holder");
                    Object item = holder2.element;
                    // The bound element can be of any type; only ExtendedMediaInfo2 items are
                    // checked for audio, and a null element is skipped.
                    if (item instanceof ExtendedMediaInfo2) {
                        mediaInfoItem = (ExtendedMediaInfo2) item;
                    }
                    if (mediaInfoItem != null) {
                        // This mode requires the fragment to be a CommonFilmstripFragment; any
                        // other subclass fails here with ClassCastException.
                        CommonFilmstripFragment commonFilmstripFragment = (CommonFilmstripFragment) filmstripFragment;
                        commonFilmstripFragment.getClass();
                        // Silent media produce neither the log line nor the audio-state refresh.
                        if (!mediaInfoItem.isSilent()) {
                            String tagPrefix = LogConfig.TAG_PREFIX;
                            String tag = TaskUtils.galleryTag(commonFilmstripFragment.getLogTag());
                            String text = StringFormatter.concat("onAudioReady, audio found in video ", mediaInfoItem.getKey());
                            if (text != null) {
                                String textString = text.toString();
                                if (textString != null) {
                                    message = textString;
                                }
                            }
                            // Logs at priority 5 (Log.WARN) and then asks the fragment to
                            // recompute its audio state.
                            Log.println(5, tag, message);
                            commonFilmstripFragment.updateAudioState();
                        }
                    }
                    return unit;
                }
            case 2:
                {
                    TouchableViewHolder holder3 = (TouchableViewHolder) obj;
                    app.protobuf.Preconditions.g(holder3, "holder");
                    MediaInfo2 mediaInfo = (MediaInfo2) holder3.element;
                    // This is the Boolean returned by mode 2. It becomes true only when the tap
                    // toggled the controls, and stays false on every other path, including a null
                    // element or a missing view model.
                    boolean handled = false;
                    if (mediaInfo != null) {
                        FilmstripViewModel filmstripViewModel = (FilmstripViewModel) filmstripFragment.viewModel;
                        if (filmstripViewModel != null) {
                            int intValue = ((Number) filmstripViewModel.getProperty(FilmstripViewModel.CURRENT_MEDIA_INDEX)).intValue();
                            // Only the page at the view model's CURRENT_MEDIA_INDEX reacts. Taps
                            // on neighbouring pages that are still bound by the pager return
                            // false.
                            if (holder3.getAdapterPosition() == intValue) {
                                PropertyKey propertyKey = FilmstripFragment.MEDIA_DETAILS_STATE;
                                Object detailsState = filmstripFragment.getPropertyValue(propertyKey);
                                MediaDetailsState closed = MediaDetailsState.CLOSED;
                                boolean opened = true;
                                // When the details state is anything other than CLOSED, the tap is
                                // not consumed. isMediaLoading becomes true only for OPENED and
                                // false for any other non-closed state.
                                if (detailsState != closed) {
                                    filmstripFragment.isMediaLoading = filmstripFragment.getPropertyValue(propertyKey) != MediaDetailsState.OPENED ? false : opened;
                                } else {
                                    // With details closed, the tap toggles the controls: visible
                                    // controls are hidden and hidden ones are shown, both with
                                    // true passed. The tap counts as handled.
                                    filmstripFragment.isMediaLoading = false;
                                    if ((Boolean) filmstripFragment.getPropertyValue(FilmstripFragment.IS_CONTROLS_VISIBLE)) {
                                        filmstripFragment.hideControls(true);
                                    } else {
                                        filmstripFragment.showControls(true);
                                    }
                                    handled = true;
                                }
                            }
                        }
                    }
                    return handled;
                }
            case 3:
                {
                    BindingHolder holder4 = (FilmstripMediaInfoItemViewHolder) obj;
                    app.protobuf.Preconditions.g(holder4, "holder");
                    MediaInfo2 mediaInfo = (MediaInfo2) holder4.element;
                    if (mediaInfo != null) {
                        filmstripFragment.getClass();
                        // Only the item the fragment treats as current posts the toast task, so
                        // failures in neighbouring pages trigger nothing.
                        if (filmstripFragment.isCurrentMedia(mediaInfo)) {
                            ScheduledRunnable.tryPostNow(filmstripFragment.invalidMediaToastTask);
                        }
                    }
                    return unit;
                }
            case 4:
                {
                    BindingHolder holder5 = (FilmstripMediaInfoItemViewHolder) obj;
                    app.protobuf.Preconditions.g(holder5, "holder");
                    MediaInfo2 mediaInfo = (MediaInfo2) holder5.element;
                    filmstripFragment.getClass();
                    return unit;
                }
            default:
                {
                    FilmstripMediaInfoItemViewHolder holder6 = (FilmstripMediaInfoItemViewHolder) obj;
                    app.protobuf.Preconditions.g(holder6, "holder");
                    MediaInfo2 mediaInfo = (MediaInfo2) holder6.element;
                    // A holder with a null element is ignored entirely, without even the log line.
                    if (mediaInfo != null) {
                        filmstripFragment.getClass();
                        String tagPrefix = LogConfig.TAG_PREFIX;
                        String tag = TaskUtils.galleryTag(filmstripFragment.getLogTag());
                        String text = StringFormatter.concat("onMediaContentRendered, media: ", mediaInfo.getKey());
                        if (text != null) {
                            String textString = text.toString();
                            if (textString != null) {
                                message = textString;
                            }
                        }
                        Log.println(5, tag, message);
                        // Rendering of non-current pages is only logged; fragment state changes
                        // only for the current media.
                        if (filmstripFragment.isCurrentMedia(mediaInfo)) {
                            // If the content has been hidden by now, no animation starts and
                            // IS_MEDIA_CONTENT_RENDERED is not set; a warning is logged instead.
                            if ((Boolean) filmstripFragment.getPropertyValue(FilmstripFragment.IS_MEDIA_CONTENT_VISIBLE)) {
                                filmstripFragment.startAnimationAutomatically();
                                Boolean rendered = Boolean.TRUE;
                                filmstripFragment.putPropertyValue(FilmstripFragment.IS_MEDIA_CONTENT_RENDERED, rendered);
                            } else {
                                app.util.StringFormatter.log(filmstripFragment, 5,
                                        "onMediaContentRendered, media content has been hidden");
                            }
                            ViewPager2 viewPager2 = filmstripFragment.mediaViewPager;
                            // The rendered task is scheduled, and the holder's animating flag
                            // copied into IS_MEDIA_ANIMATING, only while the pager is idle (scroll
                            // state 0) and not during a swipe or settle. A null pager skips this
                            // step.
                            if (viewPager2 != null && viewPager2.getScrollState() == 0) {
                                filmstripFragment.mediaRenderedTask.schedule();
                                filmstripFragment.putPropertyValue(FilmstripFragment.IS_MEDIA_ANIMATING, holder6.isAnimating());
                            }
                        }
                    }
                    return unit;
                }
        }
    }
}
