/*
 * Runs one of two deferred actions on a filmstrip item, chosen by which constructor was used. Kind
 * 0 prepares the given holder: it shows the loading indicator and applies the fragment's details
 * and media-content flags. Kind 1 looks up the holder of the fragment's current media and pauses
 * it if its video is playing, otherwise logging a warning.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.VideoState;
import app.media2.MediaInfo2;
import app.property.PropertyKey;

import com.taltato.gallery.lifecycle.FilmstripViewModel;

public final class FilmstripRunnable implements Runnable {
    /**
     * Set only by the constructors: 0 when the holder comes first in the argument list, 1 when the
     * fragment comes first.
     */
    public final int kind;
    public final CommonFilmstripFragment fragment;
    /**
     * Kind 0 acts on this holder directly. Kind 1 reads it only for the logged video state and
     * acts on the holder found for the current media.
     */
    public final FilmstripMediaInfoItemViewHolder viewModel;

    public FilmstripRunnable(FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder, CommonFilmstripFragment commonFilmstripFragment) {
        this.kind = 0;
        this.viewModel = filmstripMediaInfoItemViewHolder;
        this.fragment = commonFilmstripFragment;
    }

    @Override
    public final void run() {
        FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder = this.viewModel;
        CommonFilmstripFragment commonFilmstripFragment = this.fragment;
        int i5 = this.kind;
        String str = "pauseVideo, video state is ";
        if (i5 == 0) {
            DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
            filmstripMediaInfoItemViewHolder.setContentLoadingVisible(true);
            filmstripMediaInfoItemViewHolder.setDetailsEnabled(commonFilmstripFragment.isFullScreenMediaSupported());
            filmstripMediaInfoItemViewHolder.setMediaContentEnabled(commonFilmstripFragment.isMediaContentEnabled());
            return;
        }
        PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
        FilmstripViewModel filmstripViewModel = (FilmstripViewModel) commonFilmstripFragment.viewModel;
        MediaInfo2 mediaInfo2;
        BindingHolder bindingHolder;
        // The current media is read from the view model and matched by key against bound holders.
        // A missing view model, media or holder leaves bindingHolder null, and the run then does
        // nothing.
        if (filmstripViewModel != null && (mediaInfo2 = (MediaInfo2) filmstripViewModel.getProperty(FilmstripViewModel.currentMedia)) != null) {
            bindingHolder = FilmstripFragment.getViewHolderOrNull(commonFilmstripFragment, new KeyEqualityPredicate(mediaInfo2, 0), FilmstripMediaInfoItemViewHolder.class);
        } else {
            bindingHolder = null;
        }
        FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder2 = (FilmstripMediaInfoItemViewHolder) bindingHolder;
        if (filmstripMediaInfoItemViewHolder2 != null) {
            // Only a playing video is paused; any other state is logged at warning priority (5)
            // with the state appended to the message.
            if (filmstripMediaInfoItemViewHolder2.mediaView.getVideoState() == VideoState.PLAYING) {
                filmstripMediaInfoItemViewHolder2.pause();
            } else {
                String str2 = LogConfig.TAG;
                String tag = TaskUtils.getLogTag(commonFilmstripFragment.getLogName());
                String message = str + filmstripMediaInfoItemViewHolder.mediaView.getVideoState();
                String text;
                if (message == null || (text = message.toString()) == null) {
                    text = "null";
                }
                Log.println(5, tag, text);
            }
        }
    }

    /**
     * Parameter order, not a flag, selects kind 1; passing the holder first would run the prepare
     * branch instead.
     */
    public FilmstripRunnable(CommonFilmstripFragment commonFilmstripFragment, FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder) {
        this.kind = 1;
        this.fragment = commonFilmstripFragment;
        this.viewModel = filmstripMediaInfoItemViewHolder;
    }
}
