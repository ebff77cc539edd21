/*
 * Turns each (location name or scene, count) pair it is called with into one trace key and appends
 * it to a shared list. It uses the location form when kind is 0 and the scene form for any other
 * kind, and each call returns false.
 */
package app.gallery.filter;

import app.collection.PlainList;
import app.collection.PooledEntry;

import app.protobuf.TraceKeyUtils;

import app.media2.Scene;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import java.util.AbstractCollection;

import app.event.AppPrefs;

import kotlin.jvm.functions.Function2;

import app.protobuf.Preconditions;

public final class LocationSceneCollector implements Function2 {
   // 0 collects location names, anything else collects scenes.
   public final int kind;
   /**
    * Supplied by the caller and only appended to here, one entry per call, so repeated names or
    * scenes give repeated entries.
    */
   public final PlainList items;

   public LocationSceneCollector(PlainList items, int kind) {
      this.kind = kind;
      this.items = items;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      AbstractCollection collection = this.items;
      switch (this.kind) {
         case 0: {
            String locationName = (String) first;
            int count = ((Integer) second).intValue();
            AppPrefs keywordsKey = MediaSearchViewModel.keywordsBaseChangedKey;
            Preconditions.checkNotNullParameter(locationName, "locationName");
            PlainList pool = PooledEntry.POOL;
            collection.add(TraceKeyUtils.forLocation(locationName, count));
            // The result is false on every call, whatever was added.
            return Boolean.FALSE;
         }
         default: {
            Scene scene = (Scene) first;
            int count = ((Integer) second).intValue();
            AppPrefs keywordsKey = MediaSearchViewModel.keywordsBaseChangedKey;
            Preconditions.checkNotNullParameter(scene, "scene");
            PlainList pool = PooledEntry.POOL;
            collection.add(TraceKeyUtils.forScene(scene, count));
            return Boolean.FALSE;
         }
      }
   }
}
