/*
 * Holds a snapshot of a media item's fields that can be written to JSON and read back. One
 * constructor copies from a live MediaInfo2, the other parses the object that writeJson produces,
 * and create picks the record subclass for a live item. writeJson skips zero, false, empty and
 * NONE values, and the parser's opt reads return those same defaults for absent keys, so such
 * fields survive a round trip. The key and content URI may be null in a record, and getKey and
 * getUri throw instead of returning null.
 */
package app.media2;

import android.net.Uri;

import app.core.JsonSerializable;
import app.location.GeoLocation;
import app.location.LocationAddresses;
import app.util.JsonConversionsKt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaInfoRecord extends BaseMediaInfo2 implements JsonSerializable {
   /**
    * Null when the JSON has no parsable "key"; getKey throws rather than return it.
    */
   public final MediaKey mediaKey;
   /**
    * Volatile so that a write on one thread is seen by getUri on another; getUri reads it once
    * into a local, so its null check and its return use the same value.
    */
   public volatile Uri contentUri;

   public MediaInfoRecord(MediaInfo2 mediaInfo) {
      super();
      generation = mediaInfo.getDateAdded();
      contentUri = mediaInfo.getUri();
      dateAdded = mediaInfo.getDateTaken();
      setDisplayName(mediaInfo.getTitle());
      size = mediaInfo.getWidth();
      Map map = mediaInfo.getAttributes();
      // An empty source map keeps the existing exifData; a non-empty one is copied, so later
      // changes to the source's map don't reach this record.
      setExifData(map.isEmpty() ? exifData : new HashMap<>(map));
      location = mediaInfo.getExif();
      Set groups;
      // Labels follow the same rule: an empty source keeps the current set, otherwise a HashSet
      // copy is taken.
      if (mediaInfo.getLabels().isEmpty()) {
         groups = labels;
      } else {
         groups = new HashSet<>(mediaInfo.getLabels());
      }
      labels = groups;
      favorite = mediaInfo.isCloud();
      playable = mediaInfo.isLocal();
      hdr = mediaInfo.isExpired();
      motionPhoto = mediaInfo.isEditable();
      pinned = mediaInfo.isSecure();
      // Sources that aren't BaseMediaInfo or BaseMediaInfo2 leave video and edited false.
      video = mediaInfo instanceof BaseMediaInfo && ((BaseMediaInfo) mediaInfo).isTakenByCamera();
      edited = mediaInfo instanceof BaseMediaInfo2 && ((BaseMediaInfo2) mediaInfo).edited;
      trashed = mediaInfo.isReadOnly();
      corrupted = mediaInfo.isTrashed();
      duration = mediaInfo.getDateModified();
      mediaKey = mediaInfo.getKey();
      setMimeType(mediaInfo.getMimeType());
      orientation = mediaInfo.getType();
      setMediaKind(mediaInfo.getLocation());
      rowId = mediaInfo.getSize();
      dateModified = mediaInfo.getDuration();
   }

   public MediaInfoRecord(JSONObject json) throws JSONException {
      // Absent keys read as 0, false or an empty string through the opt calls; only the location
      // and key parsing can leave a field null.
      generation = json.optLong("at");
      contentUri = Uri.parse(json.optString("uri"));
      dateAdded = json.optLong("ds");
      setDisplayName(json.optString("dn"));
      size = json.optLong("et");
      JSONObject extrasJson = json.optJSONObject("ex");
      MediaKey key = null;
      // When "ex" is absent or not an object, the current exifData is kept.
      setExifData(extrasJson != null ? JsonConversionsKt.toMap(extrasJson, null) : exifData);
      JSONObject locationJson = json.optJSONObject("gloc");
      location = locationJson != null ? LocationAddresses.fromJson(locationJson) : null;
      JSONArray groupsJson = json.optJSONArray("g");
      Set groups;
      if (groupsJson != null) {
         HashSet<MediaKey> parsedGroups = new HashSet<>();
         groups = parsedGroups;
         int length = groupsJson.length();
         // Entries that aren't objects or don't parse to a MediaKey are dropped; a present but
         // empty array yields a new empty set rather than the existing labels.
         for (int i = 0; i < length; i++) {
            JSONObject groupJson = groupsJson.optJSONObject(i);
            if (groupJson != null) {
               MediaKey groupKey = MediaKey.fromJSONObjectOrNull(groupJson);
               if (groupKey != null) {
                  parsedGroups.add(groupKey);
               }
            }
         }
      } else {
         groups = labels;
      }
      labels = groups;
      favorite = json.optBoolean("cbes");
      playable = json.optBoolean("fav");
      hdr = json.optBoolean("hid");
      motionPhoto = json.optBoolean("ss");
      pinned = json.optBoolean("sf");
      video = json.optBoolean("tbc");
      edited = json.optBoolean("tbnc");
      trashed = json.optBoolean("temp");
      corrupted = json.optBoolean("tsh");
      duration = json.optLong("lmt");
      JSONObject keyJson = json.optJSONObject("key");
      if (keyJson != null) {
         key = MediaKey.fromJSONObjectOrNull(keyJson);
      }
      mediaKey = key;
      setMimeType(json.optString("mt"));
      orientation = json.optInt("ori");
      String state = json.optString("ps");
      // An absent or empty "ps" keeps the current mediaKind; a name that matches no MediaKind
      // makes valueOf throw IllegalArgumentException.
      setMediaKind(state.length() > 0 ? MediaKind.valueOf(state) : mediaKind);
      // rowId is not stored in the JSON: each parsed record takes the next value of the shared
      // counter, so two parses of the same object get different ids.
      rowId = MediaInfoDefaults.nextId.getAndIncrement();
      dateModified = json.optLong("tt");
   }

   /**
    * A cached copy of a live media info, of the record type that matches it: a group, a video or a
    * photo; null for any other kind.
    */
   public static MediaInfoRecord create(MediaInfo2 mediaInfo) {
      // The types are checked in this order and the first match wins, so a value matching several
      // types gets the earlier record type.
      if (mediaInfo instanceof MediaContainer) {
         return new CachedGroupMediaInfo((MediaContainer) mediaInfo, MediaInfoRecord.class);
      }
      if (mediaInfo instanceof ExtendedMediaInfo2) {
         ExtendedMediaInfo2 video = (ExtendedMediaInfo2) mediaInfo;
         VideoMediaInfo record = new VideoMediaInfo(mediaInfo);
         record.duration3 = video.getFrameCount();
         record.videoHeader = video.getColorSpace();
         record.frameWidth = video.getBitDepth();
         record.frameHeight = video.getOrientation();
         record.playbackSpeed = video.getRatio();
         record.hasAudioTrack = video.hasAudio();
         return record;
      }
      if (mediaInfo instanceof ExtendedMediaInfo) {
         ExtendedMediaInfo photo = (ExtendedMediaInfo) mediaInfo;
         CaptureMetadata record = new CaptureMetadata(mediaInfo);
         record.width = photo.getWidth2();
         record.height = photo.getHeight();
         record.panorama = photo.isRotated();
         record.raw = photo.isPending();
         return record;
      }
      return null;
   }

   @Override
   public final Uri getUri() {
      Uri uri = contentUri;
      if (uri == null) {
         throw new IllegalStateException("Content URI is not presented.");
      }
      return uri;
   }

   @Override
   public final JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      writeJsonFields(json);
      return json;
   }

   public void writeJson(JSONObject json) throws JSONException {
      long addedTime = this.generation;
      if (addedTime != 0L) {
         json.put("at", addedTime);
      }
      if (contentUri != null) {
         json.put("uri", String.valueOf(contentUri));
      }
      long dataSize = this.dateAdded;
      if (dataSize != 0L) {
         json.put("ds", dataSize);
      }
      if (displayName.length() > 0) {
         json.put("dn", displayName);
      }
      long expirationTime = this.size;
      if (expirationTime != 0L) {
         json.put("et", expirationTime);
      }
      if (!exifData.isEmpty()) {
         JSONObject extrasJson = new JSONObject();
         JsonConversionsKt.putAll(extrasJson, exifData);
         json.put("ex", extrasJson);
      }
      GeoLocation location = this.location;
      if (location != null) {
         json.put("gloc", location.toJson());
      }
      if (!labels.isEmpty()) {
         JSONArray groupsJson = new JSONArray();
         // Unchecked cast: each label must be a MediaKey, or this loop throws ClassCastException.
         for (MediaKey groupKey : (Set<MediaKey>) labels) {
            groupsJson.put(groupKey.toJson());
         }
         json.put("g", groupsJson);
      }
      if (favorite) {
         json.put("cbes", true);
      }
      if (playable) {
         json.put("fav", true);
      }
      if (hdr) {
         json.put("hid", true);
      }
      if (motionPhoto) {
         json.put("ss", true);
      }
      if (pinned) {
         json.put("sf", true);
      }
      if (video) {
         json.put("tbc", true);
      }
      if (edited) {
         json.put("tbnc", true);
      }
      if (trashed) {
         json.put("temp", true);
      }
      if (corrupted) {
         json.put("tsh", true);
      }
      long lastModifiedTime = this.duration;
      if (lastModifiedTime != 0L) {
         json.put("lmt", lastModifiedTime);
      }
      MediaKey key = mediaKey;
      if (key != null) {
         json.put("key", key.toJson());
      }
      if (mimeType.length() > 0) {
         json.put("mt", mimeType);
      }
      int orientation = this.orientation;
      if (orientation != 0) {
         json.put("ori", orientation);
      }
      MediaKind state = mediaKind;
      // NONE is left out; on reading, an absent "ps" keeps whatever mediaKind the new object
      // starts with.
      if (state != MediaKind.NONE) {
         json.put("ps", state.toString());
      }
      long takenTime = this.dateModified;
      if (takenTime != 0L) {
         json.put("tt", takenTime);
      }
   }

   // Subclasses add their own fields under this name; toJson calls it.
   public void writeJsonFields(JSONObject json) throws JSONException {
      writeJson(json);
   }

   @Override
   public final MediaKey getKey() {
      MediaKey key = mediaKey;
      if (key == null) {
         throw new IllegalStateException("Media key is not presented.");
      }
      return key;
   }
}
