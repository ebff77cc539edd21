/*
 * Supplies a placeholder MediaInfo2 whose values are all empty: an invalid content URI, empty
 * strings, an empty tag set and attribute map, the invalid key, kind NONE, zero for every number
 * and date, false for every flag, and null for exif.
 */
package app.media2;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

import app.protobuf.Preconditions;
import app.lists.EmptyMap;
import app.lists.EmptySceneSet;
import app.location.GeoLocation;

public final class EmptyMediaInfo implements MediaInfo2 {
   public final EmptyMap extras;
   public final MediaKey key;
   public final MediaKind kind;
   public final String name;
   public final String path;
   public final EmptySceneSet tags;
   public final Uri uri;

   public EmptyMediaInfo() {
      // Uri.parse does not validate its input, so this simply yields a content URI with the
      // authority invalid; the check that follows only guards against a null result.
      Uri parsed = Uri.parse("content://invalid");
      Preconditions.checkExpression(parsed, "parse(...)");
      this.uri = parsed;
      this.name = "";
      this.extras = EmptyMap.INSTANCE;
      this.tags = EmptySceneSet.INSTANCE;
      this.key = MediaKey.INVALID_KEY;
      this.path = "";
      this.kind = MediaKind.NONE;
   }

   @Override
   public boolean isHidden() {
      return false;
   }

   @Override
   public long getDateModified() {
      return 0L;
   }

   @Override
   public boolean isFavorite() {
      return false;
   }

   @Override
   public Set getTags() {
      return this.tags;
   }

   @Override
   public Uri getUri() {
      return this.uri;
   }

   @Override
   public String getMimeType() {
      // Returns the path field, which is empty, so the MIME type is the empty string.
      return this.path;
   }

   @Override
   public MediaKind getLocation() {
      // Returns the kind field, which is always MediaKind.NONE here.
      return this.kind;
   }

   @Override
   public long getSize() {
      return 0L;
   }

   @Override
   public String getTitle() {
      return this.name;
   }

   @Override
   public boolean isExpired() {
      return false;
   }

   @Override
   public MediaKey getKey() {
      return this.key;
   }

   @Override
   public int getType() {
      return 0;
   }

   @Override
   public long getDateTaken() {
      return 0L;
   }

   @Override
   public GeoLocation getExif() {
      // This is the only getter that returns null, so callers must handle a missing location.
      return null;
   }

   @Override
   public long getDuration() {
      return 0L;
   }

   @Override
   public long getWidth() {
      return 0L;
   }

   @Override
   public boolean isLocal() {
      return false;
   }

   @Override
   public long getDateAdded() {
      return 0L;
   }

   @Override
   public boolean isVideo() {
      return false;
   }

   @Override
   public Map getAttributes() {
      return this.extras;
   }

   @Override
   public boolean isCloud() {
      return false;
   }

   @Override
   public boolean isReadOnly() {
      return false;
   }

   @Override
   public boolean isSecure() {
      return false;
   }

   @Override
   public boolean isEditable() {
      return false;
   }
}
