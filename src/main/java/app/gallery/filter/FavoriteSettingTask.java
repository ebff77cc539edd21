/*
 * Runs a deferred favorite change as a no-argument callback. The constructor captures the view
 * model, the media items and the target favorite value, and invoke applies them when it is finally
 * called.
 */
package app.gallery.filter;

import app.util.StringFormatter;

import app.property.ChainedPropertyRef;
import app.collection.LogConfig;
import kotlin.jvm.functions.Function0;
import app.protobuf.Preconditions;
import kotlin.Unit;

import com.taltato.gallery.lifecycle.MediaViewModel;

public final class FavoriteSettingTask implements Function0 {
    public final MediaViewModel viewModel;
    public final Iterable mediaItems;
    public final boolean favorite;

    /**
     * The items iterable is stored as given and read only when invoke runs, so its contents at
     * that moment are what get applied.
     */
    public FavoriteSettingTask(MediaViewModel mediaViewModel, Iterable mediaItems, boolean favorite) {
        this.viewModel = mediaViewModel;
        this.mediaItems = mediaItems;
        this.favorite = favorite;
    }

    // Applies a favorite change that was deferred earlier.
    @Override
    public final Object invoke() {
        ChainedPropertyRef sessionHolder = MediaViewModel.sessionHolder;
        MediaViewModel mediaViewModel = this.viewModel;
        Preconditions.checkNotNull(mediaViewModel);
        String tag = LogConfig.TAG;
        StringFormatter.log(mediaViewModel, 5, "setFavoriteOnMediaLater, perform pending favorite setting on media");
        // Only a false result from setFavoriteOnMedia resets the shared
        // isSettingFavoriteOnMediaProperty flag to FALSE; on true the flag is left untouched here.
        if (!mediaViewModel.setFavoriteOnMedia(this.mediaItems, this.favorite)) {
            mediaViewModel.setProperty(MediaViewModel.isSettingFavoriteOnMediaProperty, Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
