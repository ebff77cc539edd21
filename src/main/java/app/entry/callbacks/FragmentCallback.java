/*
 * Four-argument callback that receives a property key plus two values and routes to one of the
 * owner activity's refresh routines according to kind. The first argument is never read. In kinds
 * 0 to 4 the two values are cast to Float or Boolean only to check their type and non-nullness,
 * then discarded. Kinds 0 to 4 refresh system UI appearance, color mode or the screen-on flag.
 * Kind 1 and the default kind also hand the hide timer to tryPostNow. Every branch returns Unit.
 */
package app.entry.callbacks;

import app.gallery.ui.MediaDetailsState;
import app.task.ScheduledRunnable;
import app.protobuf.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import app.property.PropertyKey;

public final class FragmentCallback implements Function4 {
    public final int kind;
    public final FilmstripHostActivity owner;

    public FragmentCallback(FilmstripHostActivity filmstripHostActivity, int i) {
        this.kind = i;
        this.owner = filmstripHostActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        PropertyKey propertyKey = (PropertyKey) obj2;
        Object obj5 = obj3;
        Object obj6 = obj4;
        FilmstripHostActivity filmstripHostActivity = this.owner;
        switch (this.kind) {
            // Calling getClass on the cast values throws on null or a wrong type; the values
            // themselves are not used.
            case 0:
                ((Float) obj5).getClass();
                ((Float) obj6).getClass();
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                filmstripHostActivity.updateSystemUiAppearance();
                break;
            case 1:
                ((Boolean) obj5).getClass();
                ((Boolean) obj6).getClass();
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                filmstripHostActivity.updateSystemUiAppearance();
                // This kind does more than kind 0: it also passes the hide timer to tryPostNow, as
                // the default branch does.
                ScheduledRunnable.tryPostNow(filmstripHostActivity.hideTimer);
                break;
            // Kinds 2 and 3 have identical bodies, so two separate Boolean properties can each
            // trigger a color-mode update.
            case 2:
                ((Boolean) obj5).getClass();
                ((Boolean) obj6).getClass();
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                ((FilmstripHostActivity) filmstripHostActivity).updateColorMode();
                break;
            case 3:
                ((Boolean) obj5).getClass();
                ((Boolean) obj6).getClass();
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                ((FilmstripHostActivity) filmstripHostActivity).updateColorMode();
                break;
            case 4:
                ((Boolean) obj5).getClass();
                ((Boolean) obj6).getClass();
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                filmstripHostActivity.updateScreenOnFlag();
                break;
            default:
                // The default branch covers every kind above 4 and expects MediaDetailsState
                // values. Null values are rejected through Preconditions, and the new value is
                // reported under the name "state".
                MediaDetailsState oldValue = (MediaDetailsState) obj5;
                MediaDetailsState mediaDetailsState = (MediaDetailsState) obj6;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                Preconditions.checkNotNullParameter(oldValue, "<unused var>");
                Preconditions.checkNotNullParameter(mediaDetailsState, "state");
                ScheduledRunnable.tryPostNow(filmstripHostActivity.hideTimer);
                break;
        }
        return Unit.INSTANCE;
    }
}
