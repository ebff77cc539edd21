/*
 * Represents one activation of an ActivatableViewModel: the handle sits in the model's activations
 * list, and close removes it. When that removal empties the list, close tells the model it is no
 * longer active and dispatches an IS_ACTIVATED property change.
 */
package app.gallery.filter;

import com.taltato.gallery.lifecycle.ActivatableViewModel;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import java.io.Closeable;
import java.util.ArrayList;

public final class ActivationHandle implements Closeable {
    public final ActivatableViewModel viewModel;

    public ActivationHandle(ActivatableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void close() {
        PropertyKey activatedKey = ActivatableViewModel.IS_ACTIVATED;

        ActivatableViewModel viewModel = this.viewModel;
        Preconditions.assertNotNull(viewModel);
        ArrayList activations = viewModel.activations;
        // remove returns false for a handle that was already removed or never added, so a second
        // close does nothing.
        if (activations != null && activations.remove(this)) {
            activations = this.viewModel.activations;
            Preconditions.checkNotNull(activations);
            if (activations.isEmpty()) {
                this.viewModel.onActivationChanged(false);
                Boolean oldValue = Boolean.TRUE;
                ArrayList remaining = viewModel.activations;
                Preconditions.checkNotNull(remaining);
                viewModel.dispatchPropertySet(ActivatableViewModel.IS_ACTIVATED, oldValue, Boolean.valueOf(!remaining.isEmpty()));
            }
        }
    }
}
