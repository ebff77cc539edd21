/*
 * Mode 0 connects a provider to an event source by subscribing three MediaSearchChangeHandlers,
 * with modes 0, 1 and 2, for added, removed and updated media. Any other mode takes a media item
 * and queues it in the provider's pendingMedia under its key.
 */
package app.media2;

import com.taltato.gallery.media.MediaSearchDataProvider;

import app.core.BaseComponent;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.event.AppPrefs;

/**
 @param provider The MediaSearchDataProvider that this callback belongs to
 @param mode The type of callback constructed.
 */
public final class SearchProviderCallback implements Function1 {
   public final int mode;
   public final MediaSearchDataProvider provider;

   public SearchProviderCallback(MediaSearchDataProvider provider, int mode) {
      super();
      this.mode = mode;
      this.provider = provider;
   }

   @Override
   public final Object invoke(Object value) {
      MediaSearchDataProvider provider = this.provider;
      switch (mode) {
         case 0: {
            MediaEvents manager = (MediaEvents) value;
            AppPrefs mediaAddedEvent = MediaSourceConstants.mediaAddedEvent;
            MediaSearchChangeHandler addedHandler = new MediaSearchChangeHandler(provider, 0);
            // The value must be both MediaEvents and BaseComponent, or the cast throws.
            BaseComponent component = (BaseComponent) manager;
            component.subscribe(mediaAddedEvent, addedHandler);
            component.subscribe(MediaSourceConstants.mediaRemovedEvent, new MediaSearchChangeHandler(provider, 1));
            component.subscribe(MediaSourceConstants.mediaUpdatedEvent, new MediaSearchChangeHandler(provider, 2));
            return Unit.INSTANCE;
         }
         default: {
            MediaInfo2 mediaInfo = (MediaInfo2) value;
            if (MediaInfoHelper.isPlainMedia(mediaInfo)) {
               provider.pendingMedia.put(mediaInfo.getKey(), mediaInfo);
            }

            // TRUE is returned for every item, including ones the isPlainMedia check skipped.
            return Boolean.TRUE;
         }
      }
   }
}
