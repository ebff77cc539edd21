/*
 * A filmstrip fragment locked to one media item. Pager swiping is disabled, the touch and
 * edge-fling hooks decline by returning false, the thumbnail bar is turned off and layout updates
 * do nothing. The item is identified by the MEDIA_KEY property, kept in step with the view model's
 * PROP_MEDIA_KEY in both directions. setProperty pushes the key into the model, while
 * bindViewModel either seeds the model or copies the key back from it, then binds the two. When a
 * deletion completes, the fragment returns to the previous page.
 */
package com.taltato.gallery.fragment;

import android.view.MotionEvent;

import androidx.viewpager2.widget.ViewPager2;

import com.taltato.gallery.lifecycle.SingleMediaFilmstripViewModel;
import com.taltato.gallery.lifecycle.ViewModel;

import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.property.PropertyKey;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.MediaViewMode;
import app.collection.ChangeAwareList;

/**
 * Filmstrip UI for single media.
 */
public class SingleMediaFilmstripFragment extends CommonFilmstripFragment<SingleMediaFilmstripViewModel> {
    public static final PropertyKey MEDIA_KEY = new PropertyKey(SingleMediaFilmstripFragment.class, "MediaKey", null, 56);

    public SingleMediaFilmstripFragment() {
        super(SingleMediaFilmstripViewModel.class);
    }

    @Override
    public final void setupMediaViewPager(ChangeAwareList mediaList, ViewPager2 viewPager) {
        super.setupMediaViewPager(mediaList, viewPager);
        // The call comes after the base setup, so the pager always ends with input disabled
        // whatever the base call set.
        viewPager.setUserInputEnabled(false);
    }

    @Override
    public final void setupMediaView(FilmstripMediaInfoItemViewHolder holder, MediaInfo2 mediaInfo,
                                     MediaViewMode mediaViewMode) {
        super.setupMediaView(holder, mediaInfo, mediaViewMode);

        // Input is disabled again on each media view setup. The pager field can still be null at
        // that point, hence the check.
        ViewPager2 viewPager = this.mediaViewPager;
        if (viewPager != null) {
            viewPager.setUserInputEnabled(false);
        }
    }

    @Override
    public final boolean onMediaTouchEvent(FilmstripMediaInfoItemViewHolder holder, MediaInfo2 mediaInfo, MotionEvent e2) {
        return false;
    }

    @Override
    public final void onMediaDeletionCompleted() {
        super.onMediaDeletionCompleted();
        // The base handling runs first, then the fragment leaves, since the only item it shows has
        // been deleted.
        Fragment.requestBackToPreviousPage(this);
    }

    @Override
    public final boolean onFlingOnEdgeOfMedia(FilmstripMediaInfoItemViewHolder holder, MediaInfo2 mediaInfo, float velocityX, float velocityY, boolean edgeLeftTriggered, boolean edgeRightTriggered, boolean edgeTopTriggered, boolean edgeBottomTriggered) {
        return false;
    }

    @Override
    public final void updateMediaViewLayout(FilmstripMediaInfoItemViewHolder holder, MediaInfo2 mediaInfo,
                                            int containerWidth, int containerHeight,
                                            int bottomControlContainerHeight, int statusBarInsetHeight) {
    }

    @Override
    public final void bindViewModel(SingleMediaFilmstripViewModel model) {
        SingleMediaFilmstripViewModel viewModel = (SingleMediaFilmstripViewModel) model;
        setupFilmstripViewModel(viewModel);
        MediaKey mediaKey = (MediaKey) getPropertyValue(MEDIA_KEY);
        if (mediaKey != null) { // create with `MEDIA_KEY` property
            viewModel.setValue(SingleMediaFilmstripViewModel.PROP_MEDIA_KEY, mediaKey);
        } else { // recreate with `PROP_MEDIA_KEY` property, just update `MEDIA_KEY` value from view model
            // The base setProperty is called directly so this class's override does not write the
            // same key straight back into the model.
            super.setProperty(MEDIA_KEY, viewModel.getProperty(SingleMediaFilmstripViewModel.PROP_MEDIA_KEY));
        }
        // Binding happens after the two values agree, so neither side starts from a stale key.
        Fragment.bindProperty(this, viewModel, SingleMediaFilmstripViewModel.PROP_MEDIA_KEY, MEDIA_KEY);
    }

    @Override
    public final boolean supportsThumbnailBar() {
        return false;
    }

    @Override
    public final void setProperty(PropertyKey property, Object value) {
        // A non-null initial media key is stored as MEDIA_KEY. A null initial key falls through
        // and is stored under its own property.
        if (property.equals(FilmstripFragment.initialMediaKey) && value != null) {
            setProperty(MEDIA_KEY, (MediaKey) value);
        } else {
            super.setProperty(property, value);
            if (property.equals(MEDIA_KEY)) {
                SingleMediaFilmstripViewModel viewModel = (SingleMediaFilmstripViewModel) this.viewModel;
                // Before bindViewModel there is no model, so the key is only stored here;
                // bindViewModel later seeds the model from it.
                if (viewModel != null) {
                    viewModel.setValue(SingleMediaFilmstripViewModel.PROP_MEDIA_KEY, (MediaKey) value);
                }
            }
        }
    }
}
