/*
 * Reacts to property changes for a filmstrip fragment, with one class serving several listeners.
 * The kind value, fixed at construction, picks the branch, and each call gets the owner, the
 * changed key, the old value and the new value. Depending on the branch, it shows or hides the
 * controls, pushes a thumbnail-bar position into the view model, rebuilds an animator, pauses a
 * playing video, swaps in a new media list, or refreshes the details flag of the current item's
 * holder. Every branch returns Unit and works through the fragment field, whose viewModel,
 * mediaViewPager and thumbnailBar are each null-checked before use.
 */
package com.taltato.gallery.fragment;

import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.collection.CalendarDate;
import app.collection.ChangeAwareList;
import app.collection.LogConfig;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.VideoState;
import app.media2.MediaInfo2;
import app.property.PropertyKey;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.lifecycle.CommonFilmstripViewModel;
import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.lifecycle.ViewModel;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

public final class FilmstripCallback implements Function4 {
    /**
     * Selects the branch in invoke: 0 to 12 have their own handling (4, 5 and 7 to 10 share one),
     * and any other value, including a negative one, falls to the default branch.
     */
    public final int kind;
    public final CommonFilmstripFragment fragment;

    public FilmstripCallback(CommonFilmstripFragment commonFilmstripFragment, int i5) {
        this.kind = i5;
        this.fragment = commonFilmstripFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // Stays null unless a branch finds both the current media and its bound view holder; those
        // branches then cast it to the item holder type.
        BindingHolder bindingHolder = null;
        Unit unit = Unit.INSTANCE;
        CommonFilmstripFragment commonFilmstripFragment = this.fragment;
        switch (this.kind) {
            case 0: {
                FilmstripFragment filmstripFragment = (FilmstripFragment) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                // Unboxing also throws on null. While controlsEnabled is set, true shows the
                // controls and false hides them; when it is off, the change is ignored.
                boolean booleanValue = (Boolean) obj4;
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                if (commonFilmstripFragment.controlsEnabled) {
                    if (booleanValue) {
                        commonFilmstripFragment.showControls(false);
                    } else {
                        commonFilmstripFragment.hideControls(false);
                    }
                }
                return unit;
            }
            case 1: {
                FilmstripFragment filmstripFragment = (FilmstripFragment) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue = (Boolean) obj4;
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                // Same show/hide switch as kind 0, but gated by thumbnailBarEnabled rather than
                // controlsEnabled.
                if (commonFilmstripFragment.thumbnailBarEnabled) {
                    if (booleanValue) {
                        commonFilmstripFragment.showControls(false);
                    } else {
                        commonFilmstripFragment.hideControls(false);
                    }
                }
                return unit;
            }
            case 2: {
                FilmstripFragment filmstripFragment = (FilmstripFragment) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                Integer integer = (Integer) obj4;
                int intValue = integer;
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                // Negative positions are dropped, so -1 leaves currentMediaPosition unchanged,
                // while 3 is written through as the same boxed Integer.
                if (commonFilmstripFragment.thumbnailBarEnabled && intValue >= 0) {
                    FilmstripViewModel filmstripViewModel = (CommonFilmstripViewModel) commonFilmstripFragment.viewModel;
                    if (filmstripViewModel != null) {
                        filmstripViewModel.setPropertyValue(FilmstripViewModel.currentMediaPosition, integer);
                    }
                }
                return unit;
            }
            case 3: {
                GalleryApplication galleryApplication = (GalleryApplication) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                CalendarDate oldDate = (CalendarDate) obj3;
                CalendarDate newDate = (CalendarDate) obj4;
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                // Both dates must be non-null even though only the fact of a change is used; any
                // change rebuilds the thumbnail animator.
                Intrinsics.checkNotNullParameter(oldDate, "<unused var>");
                Intrinsics.checkNotNullParameter(newDate, "<unused var>");
                commonFilmstripFragment.initThumbnailAnimator();
                return unit;
            }
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10: {
                FilmstripViewModel filmstripViewModel = (FilmstripViewModel) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                // Several boolean properties share this branch; whichever one changed, the toolbar
                // animator is rebuilt from the fragment's current state.
                commonFilmstripFragment.initToolbarAnimator();
                return unit;
            }
            case 6: {
                GalleryApplication galleryApplication = (GalleryApplication) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                Locale oldLocale = (Locale) obj3;
                Locale newLocale = (Locale) obj4;
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                // A locale change rebuilds the thumbnail animator as a date change does, but
                // unlike kind 3 the old and new locales are not null-checked.
                commonFilmstripFragment.initThumbnailAnimator();
                return unit;
            }
            case 11: {
                CommonFilmstripViewModel commonFilmstripViewModel = (CommonFilmstripViewModel) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue = (Boolean) obj4;
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                // Only a change to false acts. The holder showing the current media is looked up
                // by key and paused if its video is playing; there is no effect without a view
                // model, current media or bound holder.
                if (!booleanValue) {
                    FilmstripViewModel filmstripViewModel = (FilmstripViewModel) commonFilmstripFragment.viewModel;
                    if (filmstripViewModel != null) {
                        MediaInfo2 mediaInfo2 = (MediaInfo2) filmstripViewModel.getProperty(FilmstripViewModel.currentMedia);
                        if (mediaInfo2 != null) {
                            bindingHolder = FilmstripFragment.getViewHolderOrNull(commonFilmstripFragment, new KeyEqualityPredicate(mediaInfo2, 0), FilmstripMediaInfoItemViewHolder.class);
                        }
                    }
                    FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder = (FilmstripMediaInfoItemViewHolder) bindingHolder;
                    if (filmstripMediaInfoItemViewHolder != null && filmstripMediaInfoItemViewHolder.mediaView.getVideoState() == VideoState.PLAYING) {
                        filmstripMediaInfoItemViewHolder.pause();
                    }
                }
                return unit;
            }
            case 12: {
                FilmstripViewModel filmstripViewModel = (FilmstripViewModel) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ChangeAwareList oldList = (ChangeAwareList) obj3;
                ChangeAwareList newList = (ChangeAwareList) obj4;
                PropertyKey controlsVisibleKey = FilmstripFragment.areControlsVisible;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                Intrinsics.checkNotNullParameter(oldList, "<unused var>");
                // The new list must be non-null because it is handed to both the view pager and
                // the thumbnail adapter below.
                Intrinsics.checkNotNullParameter(newList, "newValue");
                String str = LogConfig.TAG;
                app.util.StringFormatter.log(commonFilmstripFragment, 5, "onMediaListChanged");
                ViewPager2 viewPager2 = commonFilmstripFragment.mediaViewPager;
                if (viewPager2 != null) {
                    // The pager is closed before the new list is attached, so it is rebuilt from
                    // newList rather than from the previous setup.
                    FilmstripFragment.closeViewPager(viewPager2);
                    commonFilmstripFragment.setupMediaViewPager(newList, viewPager2);
                }
                ViewModel viewModel = (CommonFilmstripViewModel) commonFilmstripFragment.viewModel;
                // A cleared view model skips the adapter swap, leaving the thumbnail bar on its
                // old adapter even though the pager has already been rebuilt.
                if (viewModel != null && !viewModel.isCleared) {
                    RecyclerView recyclerView = commonFilmstripFragment.thumbnailBar;
                    if (recyclerView != null) {
                        // Each list change gets a fresh adapter built over the new list; the
                        // existing adapter is not updated in place.
                        recyclerView.setAdapter(new MediaListAdapter(commonFilmstripFragment, newList));
                    }
                }
                return unit;
            }
            default: {
                FilmstripViewModel filmstripViewModel = (FilmstripViewModel) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey controlsVisibleKey = FilmstripFragment.areControlsVisible;
                Intrinsics.checkNotNullParameter(propertyKey, "<unused var>");
                // Reached by any kind not listed above. It re-reads whether full-screen media is
                // supported and applies that to the current item's holder, if one is bound.
                FilmstripViewModel currentViewModel = (FilmstripViewModel) commonFilmstripFragment.viewModel;
                if (currentViewModel != null) {
                    MediaInfo2 mediaInfo2 = (MediaInfo2) currentViewModel.getProperty(FilmstripViewModel.currentMedia);
                    if (mediaInfo2 != null) {
                        bindingHolder = FilmstripFragment.getViewHolderOrNull(commonFilmstripFragment, new KeyEqualityPredicate(mediaInfo2, 0), FilmstripMediaInfoItemViewHolder.class);
                    }
                }
                FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder = (FilmstripMediaInfoItemViewHolder) bindingHolder;
                if (filmstripMediaInfoItemViewHolder != null) {
                    filmstripMediaInfoItemViewHolder.setDetailsEnabled(commonFilmstripFragment.isFullScreenMediaSupported());
                }
                return unit;
            }
        }
    }
}
