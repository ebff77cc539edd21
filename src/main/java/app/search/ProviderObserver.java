package app.search;

import app.task.ScheduledRunnable;

import com.taltato.gallery.provider.MediaSearchProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Listener of the search view model that drives the global search provider: when the view model's
 * display lists change, the provider's result update is scheduled (once, however many changes
 * arrive before it runs). mode names the event it listens to (0: display lists invalidated).
 */
public final class ProviderObserver implements Function2 {
    public final MediaSearchProvider provider;
    public final int mode;

    public ProviderObserver(MediaSearchProvider provider, int mode) {
        this.provider = provider;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object sender, Object event) {
        // Read into a local so the null check and the post use the same object.
        ScheduledRunnable updateSearchResult = provider.updateSearchResultRunnable;
        // Null only before the provider's onCreate, when no search can be running.
        if (updateSearchResult != null) {
            // postIfAbsent adds no second post while one is waiting, so a burst of changes causes
            // a single update with no delay.
            updateSearchResult.postIfAbsent(0L);
        }
        return Unit.INSTANCE;
    }
}
