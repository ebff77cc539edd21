/*
 * Reacts to four-argument property-change callbacks, using the fragment and view model captured in
 * the constructor; the id chosen at construction picks the reaction. Id 0 copies the model's
 * IS_DEVICE_MUTED value into the fragment's video mute state. Any other id re-initialises the
 * thumbnail animator. Both return Unit.
 */
package com.taltato.gallery.fragment;

import android.view.animation.DecelerateInterpolator;

import app.media2.MediaInfo2;
import app.property.PropertyKey;

import com.taltato.gallery.lifecycle.CommonFilmstripViewModel;
import com.taltato.gallery.lifecycle.FilmstripViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class FilmstripStateObserver implements Function4 {
    public final CommonFilmstripFragment fragment;
    public final CommonFilmstripViewModel model;
    public final int id;

    public FilmstripStateObserver(CommonFilmstripFragment commonFilmstripFragment, CommonFilmstripViewModel commonFilmstripViewModel, int i) {
        this.id = i;
        this.fragment = commonFilmstripFragment;
        this.model = commonFilmstripViewModel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        Unit unit = Unit.INSTANCE;
        CommonFilmstripFragment commonFilmstripFragment = this.fragment;
        CommonFilmstripViewModel commonFilmstripViewModel = this.model;
        switch (this.id) {
            case 0: {

                // The callback's arguments are only cast here. The mute value is read from the
                // captured model, not from the arguments, so the result comes from this.model even
                // if the callback reports another instance.
                CommonFilmstripViewModel viewModel = (CommonFilmstripViewModel) obj;

                PropertyKey key = (PropertyKey) obj2;
                boolean z = ((Boolean) obj3).booleanValue();
                boolean z3 = ((Boolean) obj4).booleanValue();


                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                commonFilmstripFragment.setVideoMuted((Boolean) commonFilmstripViewModel.getProperty(CommonFilmstripViewModel.IS_DEVICE_MUTED));
                return unit;
            }

            // Other ids expect two lists as the last arguments, but the reaction ignores their
            // contents: each call re-initialises the thumbnail animator.
            default: {

                FilmstripViewModel filmstripViewModel = (FilmstripViewModel) obj;
                PropertyKey key2 = (PropertyKey) obj2;

                List<?> list = (List<?>) obj3;


                List<?> list2 = (List<?>) obj4;


                PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
                MediaInfo2 info = (MediaInfo2) commonFilmstripViewModel.getProperty(FilmstripViewModel.currentMediaInfo);
                commonFilmstripFragment.initThumbnailAnimator();
                return unit;
            }
        }



    }
}
