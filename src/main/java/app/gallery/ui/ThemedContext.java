/*
 * Supplies a context that keeps the activity-based theme wrapper but serves resources from a copy
 * of the activity's configuration forced into night mode, so lookups through it resolve
 * night-qualified values whatever the device setting.
 */
package app.gallery.ui;

import app.protobuf.Preconditions;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

public final class ThemedContext extends ContextThemeWrapper {
    public final Context configContext;

    public ThemedContext(final FragmentActivity activity, int themeResId) {
        super(activity, themeResId);
        // Copied so the activity's own configuration object stays unchanged.
        final Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Clearing the night bits first keeps the other uiMode bits; for example, a NIGHT_NO
        // normal-type mode becomes NIGHT_YES with its type unchanged.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        this.configContext = activity.createConfigurationContext(config);
    }

    @Override
    public final Resources getResources() {
        final Resources resources = this.configContext.getResources();
        Preconditions.checkNotNullExpressionValue(resources, "getResources(...)");
        return resources;
    }
}
