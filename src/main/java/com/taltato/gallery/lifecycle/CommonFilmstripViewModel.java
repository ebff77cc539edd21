/*
 * Shared base for filmstrip view models that follows the device audio state and holds a thumbnail
 * cache for the current media set. The constructor seeds IS_DEVICE_MUTED from the audio settings
 * component and subscribes to its playback-available and muted properties through
 * ViewModelFlagSetter. Activation changes drive muteTimer: a call with false posts it after 1500
 * ms, and onActivate cancels it. Removed items are evicted from the cache, and onCleared cancels
 * the timer and empties the cache.
 */
package com.taltato.gallery.lifecycle;

import com.taltato.gallery.GalleryApplication;

import app.collection.ItemChange;
import app.collection.ListChange;

import app.core.AudioFocusState;
import app.core.AudioSettingsHolder;
import app.core.BaseComponent;

import app.entry.callbacks.DispatchRunnable;

import app.event.AppPrefs;

import app.util.AppInstanceHelper;

import java.util.List;

import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaThumbnailCache;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import app.task.ScheduledRunnable;

import app.gallery.filter.ViewModelFlagSetter;

public abstract class CommonFilmstripViewModel extends FilmstripViewModel {
   public static final PropertyKey CAN_PLAY_VIDEO;
   public static final PropertyKey IS_DEVICE_MUTED;
   public ScheduledRunnable muteTimer;
   /**
    * Keyed by MediaKey, since onError removes entries by each item's key.
    */
   public final MediaThumbnailCache mediaCache = new MediaThumbnailCache(134217728L);
   /** The preview thumbnail cache under the name that other callers use. */
   public final MediaThumbnailCache previewThumbnails = mediaCache;

   static {
      Boolean value = Boolean.FALSE;
      CAN_PLAY_VIDEO = new PropertyKey(CommonFilmstripViewModel.class, "CanPlayVideo", value, 48);
      IS_DEVICE_MUTED = new PropertyKey(CommonFilmstripViewModel.class, "IsDeviceMuted", value, 48);
   }

   public CommonFilmstripViewModel() {
      AppPrefs key = GalleryApplication.componentSelectedInChooserEvent;
      AudioSettingsHolder settings = (AudioSettingsHolder)AppInstanceHelper.getApplication().getComponent(AudioSettingsHolder.class);
      AudioSettingsHolder.constants.getClass();
      PropertyKey property = AudioFocusState.PLAYBACK_AVAILABLE;
      ViewModelFlagSetter listener = new ViewModelFlagSetter(this, 0);
      BaseComponent component = (BaseComponent)settings;
      addSubscription(component.addPropertyListener(property, listener));
      property = AudioFocusState.IS_MUTED;
      // The current muted value is copied in before the listener is added, so the property starts
      // in step with the settings.
      Object isMuted = component.getProperty(property);
      this.setProperty(IS_DEVICE_MUTED, isMuted);
      listener = new ViewModelFlagSetter(this, 1);
      addSubscription(component.addPropertyListener(property, listener));
   }

   @Override
   public final void onActivate() {
      super.onActivate();
      ScheduledRunnable timer = this.muteTimer;
      if (timer != null) {
         timer.cancel();
      }

   }

   @Override
   public final void onActivationChanged(boolean deactivated) {
      if (!deactivated) {
         if (this.muteTimer == null) {
            // The timer is created on first need and reused; each later call only posts it again
            // with a 1500 ms delay.
            DispatchRunnable runnable = new DispatchRunnable(6, this);
            this.muteTimer = new ScheduledRunnable(runnable);
         }

         ScheduledRunnable timer = this.muteTimer;
         Preconditions.checkNotNull(timer);
         timer.postIfAbsent(1500L);
      }

      super.onActivationChanged(deactivated);
   }

   @Override
   public void onCleared() {
      ScheduledRunnable timer = this.muteTimer;
      if (timer != null) {
         timer.cancel();
      }

      this.mediaCache.clear();
      super.onCleared();
   }

   @Override
   public final void onError(ListChange change) {
      Preconditions.checkNotNullParameter(change, "e");
      super.onError(change);
      ItemChange removing = ItemChange.REMOVING;
      // Only REMOVING changes evict. For example, oldIndex 3 with count 2 drops the entries for
      // items 3 and 4 of mediaSetCursor.
      if (change.type == removing) {
         List list = this.mediaSetCursor;
         Preconditions.checkNotNull(list);
         int count = change.count;
         int end = change.oldIndex + count;

         for(int index = change.oldIndex; index < end; ++index) {
            MediaInfo2 info = (MediaInfo2)list.get(index);
            MediaKey key = info.getKey();
            this.mediaCache.remove(key);
         }

      }
   }
}
