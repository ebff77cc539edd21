/*
 * An immutable media record holding a uri, a normalized key, a list of items, an ImmutableList of
 * Placeholder entries and a timestamp. The constructor checks the entries, and equals and hashCode
 * use the uri, key, items, entries and timestamp.
 */
package app.model;

import android.net.Uri;

import app.util.ImmutableList;
import app.collect.ImmutableListBuilder;
import app.protobuf.Options;
import app.util.FieldKeys;

import java.util.List;
import java.util.Objects;

public final class MediaItem {
   public final Uri uri;
   public final String key;
   public final List items;
   public final ImmutableList entries;
   public final long timestamp;

   static {
      app.util.StringFormatter.fieldKeys(0, 1, 2, 3, 4);
      FieldKeys.keyFor(5);
      FieldKeys.keyFor(6);
      FieldKeys.keyFor(7);
   }

   public MediaItem(Uri uri, String key, Options options, List items, ImmutableList entries, long timestamp) {
      this.uri = uri;
      // The key is stored after KeyFormat.normalize, so equality sees only the normalized form.
      this.key = KeyFormat.normalize(key);
      this.items = items;
      this.entries = entries;
      ImmutableListBuilder builder = ImmutableList.builder();
      // Each entry is cast to Placeholder and checked for null: an entry of another type throws
      // ClassCastException, and a null entry throws NullPointerException. The list built here is
      // not kept.
      for (int i = 0; i < entries.size(); i++) {
         Objects.requireNonNull((Placeholder)entries.get(i));
         builder.add(new Placeholder());
      }

      builder.build();
      this.timestamp = timestamp;
   }

   @Override
   public final boolean equals(Object that) {
      if (this == that) {
         return true;
      } else if (!(that instanceof MediaItem)) {
         return false;
      } else {
         MediaItem other = (MediaItem)that;
         if (!this.uri.equals(other.uri)) {
            return false;
         } else if (!Objects.equals(this.key, other.key)) {
            return false;
         } else if (!Objects.equals((Object)null, (Object)null)) {
            return false;
         } else if (!this.items.equals(other.items)) {
            return false;
         } else if (!this.entries.equals(other.entries)) {
            return false;
         } else {
            return this.timestamp == other.timestamp;
         }
      }
   }

   @Override
   public final int hashCode() {
      int uriHash = this.uri.hashCode() * 31;
      String key = this.key;
      // 29791 equals 31 cubed and 961 equals 31 squared. A null key adds 0, and the last
      // multiplication is done in long before the timestamp is added and the sum is cut to int.
      int keyHash = (uriHash + (key == null ? 0 : key.hashCode())) * 29791;
      int itemsHash = (this.items.hashCode() + keyHash) * 961;
      return (int)((this.entries.hashCode() + itemsHash) * 31 * 31L + this.timestamp);
   }
}
