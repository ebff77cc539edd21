package app.gallery.filter;

import com.taltato.gallery.lifecycle.CommonFilmstripViewModel;
import com.taltato.gallery.lifecycle.ViewModel;

/**
 * Forwards a changed boolean property value into a property of the view model.
 */
public final class ViewModelFlagSetter implements kotlin.jvm.functions.Function4 {
    public final int mode;
    public final CommonFilmstripViewModel model;

    /**
     * Mode 0 (playback availability) writes the can-play-video flag; any other mode (the mute
     * state) writes the device-muted flag.
     */
    public ViewModelFlagSetter(CommonFilmstripViewModel model, int mode) {
        this.mode = mode;
        this.model = model;
    }

    @Override
    public final Object invoke(Object owner, Object key, Object oldValue, Object newValue) {
        ViewModel viewModel = this.model;
        // The new value must be a Boolean, or the cast throws.
        Boolean value = (Boolean) newValue;
        switch (this.mode) {
            case 0:
                viewModel.setProperty(CommonFilmstripViewModel.CAN_PLAY_VIDEO, value);
                return kotlin.Unit.INSTANCE;
            default:
                viewModel.setProperty(CommonFilmstripViewModel.IS_DEVICE_MUTED, value);
                return kotlin.Unit.INSTANCE;
        }
    }
}
