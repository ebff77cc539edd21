/*
 * Sends per-page events from the filmstrip's media view holders back to the fragment; the id fixed
 * at construction chooses the handler: media details state, HDR content, touches, user-input
 * changes, content validity, frame counts, video state and view mode. Each handler casts both
 * arguments to the types its event carries. Several handlers act only when the holder is bound to
 * media and is the current page, so events from neighbouring ViewPager2 pages do not change
 * fragment-wide state. Handlers read and write fragment properties and view-model values such as
 * currentMediaInfo and currentMediaPosition, and some recompute the pager's swipe setting from
 * isUserInputEnabled(). Every case returns Unit except the touch handler, which returns whether
 * the event was consumed.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import app.util.StringFormatter;
import androidx.viewpager2.widget.ViewPager2;

import app.gallery.filter.TaskResultHandler;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.ExtendedMediaInfo2;
import app.media2.MediaInfo2;
import app.task.ScheduledRunnable;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaDetailsState;
import app.gallery.ui.MediaViewMode;
import app.gallery.ui.TouchableViewHolder;
import app.gallery.ui.VideoState;

import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.lifecycle.ViewModel;
import com.taltato.gallery.view.FooterBarContainer;
import com.taltato.gallery.view.MediaView;
import com.taltato.gallery.view.ToolbarContainer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FilmstripItemCallback2 implements Function2 {
    public final FilmstripFragment fragment;

    public final int id;

    public FilmstripItemCallback2(FilmstripFragment filmstripFragment, int i) {
        this.id = i;
        this.fragment = filmstripFragment;
    }


    @Override
    public final Object invoke(Object holder, Object arg2) {
        Unit unit = Unit.INSTANCE;
        FilmstripFragment filmstripFragment = this.fragment;

        switch (this.id) {
            // Default id: a holder's media details state changed. The first block runs only for
            // the current holder. It stores the new state, adjusts media controls, clears the
            // loading flag, recomputes whether the pager accepts swipes and passes the holder and
            // state to every view holder through TaskResultHandler.
            default: {
                FilmstripMediaInfoItemViewHolder holder2 = (FilmstripMediaInfoItemViewHolder) holder;

                MediaDetailsState state = (MediaDetailsState) arg2;
                BindingHolder bindingHolder = (BindingHolder) holder2;
                if (((MediaInfo2) bindingHolder.element) != null) {
                    CommonFilmstripFragment fragment = (CommonFilmstripFragment) filmstripFragment;
                    if (fragment.isCurrentHolder(holder2)) {
                        fragment.setProperty(FilmstripFragment.mediaDetailsState, state);
                        // The switch-map table turns the state's ordinal into a case number, so
                        // case 2 here is whichever constant the table maps to 2, not ordinal 2.
                        switch (CommonFilmstripSwitchMaps.$SwitchMap$com$nothing$gallery$fragment$SlideDirection[state.ordinal()]) {
                            case 2:
                                // While media is still loading, the fragment hides its controls.
                                // Otherwise controls are shown only on the holder found for the
                                // view model's current media, and only when areControlsVisible is
                                // true. If the view model, the current media or the matching
                                // holder is missing, nothing is shown.
                                if (fragment.isMediaLoading) {
                                    fragment.hideControls(true);
                                } else {
                                    if ((Boolean) fragment.getProperty(FilmstripFragment.areControlsVisible)) {
                                        FilmstripViewModel filmstripViewModel = (FilmstripViewModel) fragment.viewModel;
                                        FilmstripMediaInfoItemViewHolder holder3 = null;
                                        BindingHolder b2 = null;
                                        if (filmstripViewModel != null) {
                                            MediaInfo2 b = (MediaInfo2) filmstripViewModel.getProperty(FilmstripViewModel.currentMediaInfo);
                                            if (b != null) {
                                                b2 = FilmstripFragment.getViewHolderOrNull(fragment, new KeyEqualityPredicate(b, 0), FilmstripMediaInfoItemViewHolder.class);
                                            }
                                        }
                                        if (b2 != null) {
                                            holder3 = (FilmstripMediaInfoItemViewHolder) b2;
                                        }
                                        if (holder3 != null) {
                                            holder3.setMediaControlsVisible(true);
                                            break;
                                        }
                                    }
                                }
                                break;

                            // Every other mapped state hides the media controls of the holder
                            // bound to the current media, which is found by key through
                            // KeyEqualityPredicate; a missing holder is skipped.
                            default:
                                FilmstripViewModel filmstripViewModel2 = (FilmstripViewModel) fragment.viewModel;
                                BindingHolder b3 = null;
                                if (filmstripViewModel2 != null) {
                                    MediaInfo2 b4 = (MediaInfo2) filmstripViewModel2.getProperty(FilmstripViewModel.currentMediaInfo);
                                    if (b4 != null) {
                                        b3 = FilmstripFragment.getViewHolderOrNull(fragment, new KeyEqualityPredicate(b4, 0), FilmstripMediaInfoItemViewHolder.class);
                                    }
                                }
                                FilmstripMediaInfoItemViewHolder holderToHide = (FilmstripMediaInfoItemViewHolder) b3;
                                if (holderToHide != null) {
                                    holderToHide.hideMediaControls(true);
                                    break;
                                }
                                break;
                        }
                        // The loading flag is cleared on every current-holder state change,
                        // whichever branch ran, and the pager's swipe setting is then recomputed.
                        fragment.isMediaLoading = false;
                        ViewPager2 pager = fragment.mediaViewPager;
                        if (pager != null) {
                            pager.setUserInputEnabled(fragment.isUserInputEnabled());
                        }
                        fragment.performOnViewHolders(new TaskResultHandler(23, holder2, state));
                    }


                    // The holder is tested again, and this block switches on the raw ordinal
                    // instead of the switch map. For ordinals 1 and 2 it only hides bars the
                    // fragment reports as not visible: the toolbar collapses, the thumbnail bar
                    // slides down and the footer collapses. For any other ordinal it only shows
                    // bars reported as visible, so each bar follows its own visibility check.
                    if (fragment.isCurrentHolder(holder2)) {
                        switch (state.ordinal()) {
                            case 1:
                            case 2:
                                if (!fragment.isToolbarVisible()) {
                                    ToolbarContainer toolbarContainer = fragment.toolbarContainer;
                                    if (toolbarContainer != null) {
                                        ToolbarContainer.collapseWithDefaults(toolbarContainer, false, null, 3);
                                    }
                                }
                                if (!fragment.isThumbnailBarVisible()) {
                                    fragment.hideView(fragment.thumbnailBarContainer, true, SlideDirection.SLIDE_DOWN);
                                }
                                if (!fragment.isFooterVisible()) {
                                    FooterBarContainer container = fragment.footerBarContainer;
                                    if (container != null) {
                                        FooterBarContainer.collapse(container, false, 3);
                                    }
                                    break;
                                }
                                break;

                            default:
                                if (fragment.isToolbarVisible()) {
                                    ToolbarContainer toolbarContainer2 = fragment.toolbarContainer;
                                    if (toolbarContainer2 != null) {
                                        ToolbarContainer.expandWithDefaults(toolbarContainer2, false, null, 3);
                                    }
                                }
                                if (fragment.isThumbnailBarVisible()) {
                                    fragment.showView(fragment.thumbnailBarContainer, true);
                                }
                                if (fragment.isFooterVisible()) {
                                    FooterBarContainer container2 = fragment.footerBarContainer;
                                    if (container2 != null) {
                                        FooterBarContainer.expand(container2, false, 3);
                                        break;
                                    }
                                    break;
                                }
                                break;
                        }
                    }
                }
                return unit;
            }

            // Id 0: a holder reported HDR content. The flag is stored only for the current media
            // and only while the pager's scroll state is 0 (idle), so reports that arrive during a
            // drag or settle are dropped.
            case 0: {
                FilmstripMediaInfoItemViewHolder holder3 = (FilmstripMediaInfoItemViewHolder) holder;

                boolean z = (Boolean) arg2;
                BindingHolder bindingHolder2 = (BindingHolder) holder3;
                MediaInfo2 media = (MediaInfo2) bindingHolder2.element;
                if (media != null && filmstripFragment.isCurrentMedia(media)) {
                    ViewPager2 pager2 = filmstripFragment.mediaViewPager;
                    if (pager2 != null && pager2.getScrollState() == 0) {
                        filmstripFragment.setProperty(FilmstripFragment.isHdrMediaContent, Boolean.valueOf(z));
                    }
                }
                return unit;
            }

            // Id 1: a touch on a media page. The touch goes to onMediaTouch only when the holder's
            // position equals the view model's currentMediaPosition. For example, a holder at
            // position 4 while position 5 is current returns false, leaving the event unconsumed.
            // A holder without media, or a missing view model, also yields false.
            case 1: {
                TouchableViewHolder holder4 = (TouchableViewHolder) holder;
                MotionEvent motionEvent = (MotionEvent) arg2;

                MediaInfo2 media = (MediaInfo2) holder4.element;
                if (media != null) {
                    FilmstripViewModel filmstripViewModel3 = (FilmstripViewModel) filmstripFragment.viewModel;
                    if (filmstripViewModel3 != null && holder4.getPosition() == ((Number) filmstripViewModel3.getProperty(FilmstripViewModel.currentMediaPosition)).intValue()) {
                        return filmstripFragment.onMediaTouch(media, motionEvent);
                    }
                }
                return false;
            }

            // Ids 2 and 3 ignore the Boolean they carry. For the current holder only, they
            // recompute the pager's swipe setting from isUserInputEnabled().
            case 2: {
                FilmstripMediaInfoItemViewHolder holder5 = (FilmstripMediaInfoItemViewHolder) holder;

                boolean booleanValue = (Boolean) arg2;
                if (filmstripFragment.isCurrentHolder(holder5)) {
                    ViewPager2 pager = filmstripFragment.mediaViewPager;
                    if (pager != null) {
                        pager.setUserInputEnabled(filmstripFragment.isUserInputEnabled());
                    }
                }
                return unit;
            }

            case 3: {
                FilmstripMediaInfoItemViewHolder holder6 = (FilmstripMediaInfoItemViewHolder) holder;

                boolean booleanValue2 = (Boolean) arg2;
                if (filmstripFragment.isCurrentHolder(holder6)) {
                    ViewPager2 pager = filmstripFragment.mediaViewPager;
                    if (pager != null) {
                        pager.setUserInputEnabled(filmstripFragment.isUserInputEnabled());
                    }
                }
                return unit;
            }

            // Id 4: content validity changed, and false means the media content is invalid. The
            // error is logged and the invalid-media toast task is posted only when the holder is
            // current, the fragment is attached, the view model is absent or not cleared, and
            // instance state has not been saved.
            case 4: {
                FilmstripMediaInfoItemViewHolder holder7 = (FilmstripMediaInfoItemViewHolder) holder;

                boolean z2 = (Boolean) arg2;
                BindingHolder bindingHolder4 = (BindingHolder) holder7;
                MediaInfo2 b = (MediaInfo2) bindingHolder4.element;
                if (b != null && filmstripFragment.isCurrentHolder(holder7) && !filmstripFragment.isDetached()) {
                    ViewModel filmstripViewModel4 = (FilmstripViewModel) filmstripFragment.viewModel;
                    if ((filmstripViewModel4 == null || !filmstripViewModel4.isCleared) && !filmstripFragment.isInstanceStateSaved() && !z2) {
                        String defaultTag = LogConfig.TAG;
                        String logTag = TaskUtils.galleryTag(filmstripFragment.getLogTag());
                        String format = StringFormatter.concat("onMediaContentValidityChanged, content of media ", b.getKey(), " is invalid");
                        Log.println(6, logTag, format != null ? format : "null");
                        ScheduledRunnable.tryPostNow(filmstripFragment.invalidMediaToastTask);
                    }
                }
                return unit;
            }

            // Id 5: frame count update. Only elements that are ExtendedMediaInfo2 qualify. A frame
            // count of 0 or below, for example 0, triggers initFooterAnimator(), while 1 or more
            // does nothing.
            case 5: {
                BindingHolder bindingHolder5 = (BindingHolder) ((FilmstripMediaInfoItemViewHolder) holder);
                ((Long) arg2).longValue();
                ExtendedMediaInfo2 extendedMediaInfo2 = null;
                if (bindingHolder5.element instanceof ExtendedMediaInfo2) {
                    extendedMediaInfo2 = (ExtendedMediaInfo2) (Object) bindingHolder5.element;
                }
                if (extendedMediaInfo2 != null) {
                    CommonFilmstripFragment fragment2 = (CommonFilmstripFragment) filmstripFragment;
                    if (extendedMediaInfo2.getFrameCount() <= 0L) {
                        fragment2.initFooterAnimator();
                    }
                }
                return unit;
            }

            case 6: {
                // This event needs no handling.
                FilmstripMediaInfoItemViewHolder holder6 = (FilmstripMediaInfoItemViewHolder) holder;
                ((Long) arg2).longValue();
                return unit;
            }

            // Id 7: a holder's video state changed. For any holder with media the state is logged.
            // isVideoPlaying becomes true only when that media is current and PLAYING, so a
            // non-current holder writes false.
            case 7: {
                FilmstripMediaInfoItemViewHolder holder7 = (FilmstripMediaInfoItemViewHolder) holder;
                VideoState videoState = (VideoState) arg2;

                MediaInfo2 media = (MediaInfo2) holder7.element;
                if (media != null) {
                    CommonFilmstripFragment fragment4 = (CommonFilmstripFragment) filmstripFragment;

                    String defaultTag = LogConfig.TAG;
                    String logTag2 = TaskUtils.galleryTag(fragment4.getLogTag());
                    boolean z3 = true;
                    String message = "onVideoStateChanged, video: " + media.getKey() + ", state: " + videoState;
                    Log.println(3, logTag2, message);


                    boolean isCurrentMedia = fragment4.isCurrentMedia(media);
                    if (!isCurrentMedia || videoState != VideoState.PLAYING) {
                        z3 = false;
                    }
                    Boolean valueOf = Boolean.valueOf(z3);


                    fragment4.setProperty(FilmstripFragment.isVideoPlaying, valueOf);
                    // A STOPPED current video is queued for automatic playback, with 300 passed to
                    // playVideoAutomatically.
                    if (isCurrentMedia && videoState == VideoState.STOPPED) {
                        fragment4.playVideoAutomatically(300L);
                    }
                    // For the current media, the mute setting is applied when the switch-map table
                    // maps the new state to case 1. The details menu item then takes its title,
                    // content description and icon from the media view's own current video state,
                    // not from the event's value, choosing between two string and drawable
                    // resources. updateVideoMenuItem() runs last.
                    if (fragment4.isCurrentMedia(media)) {
                        int[] switchMap = FilmstripSwitchMaps.$SwitchMap$ui$MediaDetailsState;
                        MediaView mediaView = holder7.mediaView;
                        switch (switchMap[videoState.ordinal()]) {
                            case 1:
                                mediaView.setVideoMuted(fragment4.isVideoMuted);
                                break;
                            default:
                                break;
                        }
                        MenuItem menuItem = fragment4.detailsMenuItem;
                        if (menuItem != null) {
                            switch (switchMap[mediaView.getVideoState().ordinal()]) {
                                case 1: {
                                    String string = fragment4.getString(2131886498);
                                    View b5 = menuItem.getActionView();
                                    if (b5 != null) {
                                        b5.setContentDescription(string);
                                    }
                                    menuItem.setTitle(string);
                                    menuItem.setIcon(2131231145);
                                    break;
                                }
                                default: {
                                    String string2 = fragment4.getString(2131886500);
                                    View b6 = menuItem.getActionView();
                                    if (b6 != null) {
                                        b6.setContentDescription(string2);
                                    }
                                    menuItem.setTitle(string2);
                                    menuItem.setIcon(2131231148);
                                    break;
                                }
                            }
                        }
                        fragment4.updateVideoMenuItem();
                    }
                }
                return unit;
            }

            // Id 8: the view mode changed. The holder's media view is set up again for the bound
            // media with the new mode; holders without media are skipped.
            case 8: {
                FilmstripMediaInfoItemViewHolder holder8 = (FilmstripMediaInfoItemViewHolder) holder;

                MediaViewMode mediaViewMode = (MediaViewMode) arg2;


                BindingHolder bindingHolder8 = (BindingHolder) holder8;
                if (((MediaInfo2) bindingHolder8.element) != null) {
                    filmstripFragment.setupMediaView(holder8, (MediaInfo2) bindingHolder8.element, mediaViewMode);
                }
                return unit;
            }
        }
    }
}
