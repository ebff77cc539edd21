/*
 * Runs a deferred hidden-media change as a no-argument callback. The constructor captures the view
 * model, the media items, the target hidden value and the property key to clear, and invoke
 * applies them when it is finally called.
 */
package app.gallery.filter;

import app.util.StringFormatter;

import app.property.ChainedPropertyRef;
import app.collection.LogConfig;
import kotlin.jvm.functions.Function0;
import app.protobuf.Preconditions;
import kotlin.Unit;
import app.property.PropertyKey;

import com.taltato.gallery.lifecycle.MediaViewModel;

public final class DrareViaSettingTask implements Function0 {
    public final MediaViewModel viewModel;
    public final Iterable mediaItems;
    public final boolean hidden;
    public final PropertyKey hiddenKey;

    public DrareViaSettingTask(MediaViewModel mediaViewModel, Iterable mediaItems, boolean hidden, PropertyKey propertyKey) {
        this.viewModel = mediaViewModel;
        this.mediaItems = mediaItems;
        this.hidden = hidden;
        this.hiddenKey = propertyKey;
    }

    // Applies a hidden-media change that was deferred earlier.
    @Override
    public final Object invoke() {
        ChainedPropertyRef sessionHolder = MediaViewModel.sessionHolder;
        MediaViewModel mediaViewModel = this.viewModel;
        Preconditions.checkNotNull(mediaViewModel);
        String tag = LogConfig.TAG;
        StringFormatter.log(mediaViewModel, 5, "setDrareViaLater, perform pending hidden media setting");
        // setDrareVia is applied to the captured items; only a false result resets the hiddenKey
        // property to FALSE, so a true result leaves that flag as it is here.
        if (!mediaViewModel.setDrareVia(this.mediaItems, this.hidden)) {
            mediaViewModel.setProperty(this.hiddenKey, Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
