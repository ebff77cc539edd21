/*
 * Keeps a separate media set filled from the id list held in SECURE_MODE_MEDIA_ID_LIST. The first
 * list creates the set and subscribes it to media removed and media updated events. Each list then
 * empties the pending ids and the set's caches and requests info for each id, with
 * FilmstripMediaCallback receiving the results. Everything created is tracked in disposables,
 * which onCleared closes before the parent clears.
 */
package com.taltato.gallery.lifecycle;

import app.collection.CloseableCollection;

import app.core.BaseComponent;

import app.event.AppPrefs;

import app.util.MediaOperations;

import java.util.LinkedHashSet;
import java.util.List;

import app.media2.MediaEvents;
import app.media2.MediaKey;
import app.media2.MediaSourceCloser;
import app.media2.MediaSourceConstants;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import app.gallery.filter.CameraFilmstripActionHandler;
import app.gallery.filter.FilmstripMediaCallback;

public final class CameraFilmstripViewModel extends MediaSetFilmstripViewModel {
   public static final PropertyKey SECURE_MODE_MEDIA_ID_LIST = new PropertyKey(CameraFilmstripViewModel.class, "SecureModeMediaIdList", null, 56);
   /**
    * Holds the media set and both event subscriptions, so one close releases them together.
    */
   public final CloseableCollection disposables = new CloseableCollection();
   public final LinkedHashSet pendingIds = new LinkedHashSet();
   public MediaSourceCloser secureModeMediaSet;

   @Override
   public final void onCleared() {
      this.disposables.close();
      super.onCleared();
   }

   @Override
   public final void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
      Preconditions.checkNotNullParameter(property, "property");
      super.onPropertyChanged(property, oldValue, newValue);
      if (property.equals(SECURE_MODE_MEDIA_ID_LIST)) {
         // Values that are not a List, such as the null default, leave the set untouched.
         if (newValue instanceof List) {
            MediaSourceCloser mediaSet = this.secureModeMediaSet;
            if (mediaSet == null) {
               MediaEvents event = this.getMediaManager();
               mediaSet = MediaOperations.createMediaSet(event);
               this.disposables.track(mediaSet);
               event = this.getMediaManager();
               MediaEvents.constants.getClass();
               AppPrefs key = MediaSourceConstants.mediaRemovedEvent;
               CameraFilmstripActionHandler task = new CameraFilmstripActionHandler(this, mediaSet, 0);
               this.disposables.track(((BaseComponent) event).addEventHandler(key, task));
               event = this.getMediaManager();
               key = MediaSourceConstants.mediaUpdatedEvent;
               CameraFilmstripActionHandler task1 = new CameraFilmstripActionHandler(this, mediaSet, 1);
               this.disposables.track(((BaseComponent) event).addEventHandler(key, task1));
               this.secureModeMediaSet = mediaSet;
            }

            // Each new list starts from an empty pending set and cleared caches, which the
            // requests below then refill.
            this.pendingIds.clear();
            mediaSet.clearCaches();

            List ids = (List)newValue;

            for(Object id : ids) {
               MediaEvents event = this.getMediaManager();
               // Ids are turned into text with String.valueOf, so a Long 42 becomes the MediaStore
               // key "42".
               MediaKey key = new MediaKey("MediaStore", String.valueOf(id));
               FilmstripMediaCallback listener = new FilmstripMediaCallback(this, mediaSet, 0);
               MediaOperations.getMediaInfo(event, key, null, 6).onComplete(listener);
            }
         }
      }
   }
}
