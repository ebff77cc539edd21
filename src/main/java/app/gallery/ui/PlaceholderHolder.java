/*
 * Overrides bindElement with an empty body, so binding never reaches the base bind, which throws.
 */
package app.gallery.ui;

import android.view.View;

public final class PlaceholderHolder extends BindingHolder {
    public PlaceholderHolder(View view) {
        super(view);
    }

    @Override
    public void bindElement(Object element) {
    }
}
