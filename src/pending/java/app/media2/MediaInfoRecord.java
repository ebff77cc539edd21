package app.media2;

import android.net.Uri;

import app.core.JsonSerializable;
import app.location.GeoLocation;
import app.location.LocationAddresses;
import app.util.JsonConversionsKt;
import app.util.MediaKeyJson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of a MediaInfo2 that round-trips through compact JSON keys; writeJson omits default
 * values, and the JSON constructor restores those defaults.
 */
public abstract class MediaInfoRecord extends BaseMediaInfo2 implements JsonSerializable {
   public final MediaKey mediaKey;
   public volatile Uri contentUri;

   public MediaInfoRecord(MediaInfo2 mediaInfo) {
      super();
      addedTime = mediaInfo.getAddedTime();
      contentUri = mediaInfo.getContentUri();
      dataSize = mediaInfo.getDataSize();
      setDisplayName(mediaInfo.getDisplayName());
      expirationTime = mediaInfo.getExpirationTime();
      Map map = mediaInfo.getExtras();
      // Empty extras or group sets keep the base class defaults instead of allocating copies;
      // non-empty ones are copied.
      setExtras(map.isEmpty() ? extras : new HashMap<>(map));
      geoLocation = mediaInfo.getGeoLocation();
      Set groups;
      if (mediaInfo.getGroupKeys().isEmpty()) {
         groups = groupKeys;
      } else {
         groups = new HashSet<>(mediaInfo.getGroupKeys());
      }
      groupKeys = groups;
      cbes = mediaInfo.getCbes();
      favorite = mediaInfo.isFavorite();
      hidden = mediaInfo.isHidden();
      ss = mediaInfo.getSs();
      sf = mediaInfo.getSf();
      tbc = mediaInfo.getTbc();
      tbnc = mediaInfo.getTbnc();
      temporary = mediaInfo.isTemporary();
      trashed = mediaInfo.isTrashed();
      lastModifiedTime = mediaInfo.getLastModifiedTime();
      mediaKey = mediaInfo.getKey();
      setMimeType(mediaInfo.getMimeType());
      orientation = mediaInfo.getOrientation();
      setProcessingState(mediaInfo.getProcessingState());
      instanceId = mediaInfo.getInstanceId();
      takenTime = mediaInfo.getTakenTime();
   }

   public MediaInfoRecord(JSONObject json) throws JSONException {
      addedTime = json.optLong("at");
      // A missing "uri" parses an empty string rather than leaving contentUri null.
      contentUri = Uri.parse(json.optString("uri"));
      dataSize = json.optLong("ds");
      setDisplayName(json.optString("dn"));
      expirationTime = json.optLong("et");
      JSONObject extrasJson = json.optJSONObject("ex");
      MediaKey key = null;
      setExtras(extrasJson != null ? JsonConversionsKt.toMap(extrasJson, null) : extras);
      JSONObject locationJson = json.optJSONObject("gloc");
      geoLocation = locationJson != null ? LocationAddresses.fromJson(locationJson) : null;
      JSONArray groupsJson = json.optJSONArray("g");
      Set groups;
      if (groupsJson != null) {
         HashSet<MediaKey> parsedGroups = new HashSet<>();
         groups = parsedGroups;
         int length = groupsJson.length();
         for (int i = 0; i < length; i++) {
            JSONObject groupJson = groupsJson.optJSONObject(i);
            if (groupJson != null) {
               MediaKey groupKey = MediaKeyJson.fromJson(groupJson);
               // Group entries that are not objects or do not parse as keys are skipped silently.
               if (groupKey != null) {
                  parsedGroups.add(groupKey);
               }
            }
         }
      } else {
         groups = groupKeys;
      }
      groupKeys = groups;
      cbes = json.optBoolean("cbes");
      favorite = json.optBoolean("fav");
      hidden = json.optBoolean("hid");
      ss = json.optBoolean("ss");
      sf = json.optBoolean("sf");
      tbc = json.optBoolean("tbc");
      tbnc = json.optBoolean("tbnc");
      temporary = json.optBoolean("temp");
      trashed = json.optBoolean("tsh");
      lastModifiedTime = json.optLong("lmt");
      JSONObject keyJson = json.optJSONObject("key");
      if (keyJson != null) {
         key = MediaKeyJson.fromJson(keyJson);
      }
      mediaKey = key;
      setMimeType(json.optString("mt"));
      orientation = json.optInt("ori");
      String state = json.optString("ps");
      // An absent or empty "ps" keeps the current processingState. An unknown name makes valueOf
      // throw IllegalArgumentException.
      setProcessingState(state.length() > 0 ? ProcessingState.valueOf(state) : processingState);
      // instanceId is never read from JSON; each parsed record takes a fresh value from the shared
      // counter.
      instanceId = MediaInfoIds.COUNTER.getAndIncrement();
      takenTime = json.optLong("tt");
   }

   @Override
   public final Uri getContentUri() {
      Uri uri = contentUri;
      if (uri == null) {
         // Thrown for a record built from a MediaInfo2 whose content URI was null.
         throw new IllegalStateException("Content URI is not presented.");
      }
      return uri;
   }

   @Override
   public final JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      writeJson(json);
      return json;
   }

   public void writeJson(JSONObject json) throws JSONException {
      long addedTime = this.addedTime;
      if (addedTime != 0L) {
         json.put("at", addedTime);
      }
      if (contentUri != null) {
         json.put("uri", String.valueOf(contentUri));
      }
      long dataSize = this.dataSize;
      if (dataSize != 0L) {
         json.put("ds", dataSize);
      }
      if (displayName.length() > 0) {
         json.put("dn", displayName);
      }
      long expirationTime = this.expirationTime;
      if (expirationTime != 0L) {
         json.put("et", expirationTime);
      }
      if (!extras.isEmpty()) {
         JSONObject extrasJson = new JSONObject();
         JsonConversionsKt.putAll(extrasJson, extras);
         json.put("ex", extrasJson);
      }
      GeoLocation location = geoLocation;
      if (location != null) {
         json.put("gloc", location.toJson());
      }
      if (!groupKeys.isEmpty()) {
         JSONArray groupsJson = new JSONArray();
         for (MediaKey groupKey : (Set<MediaKey>) groupKeys) {
            groupsJson.put(groupKey.toJson());
         }
         json.put("g", groupsJson);
      }
      if (cbes) {
         json.put("cbes", true);
      }
      if (favorite) {
         json.put("fav", true);
      }
      if (hidden) {
         json.put("hid", true);
      }
      if (ss) {
         json.put("ss", true);
      }
      if (sf) {
         json.put("sf", true);
      }
      if (tbc) {
         json.put("tbc", true);
      }
      if (tbnc) {
         json.put("tbnc", true);
      }
      if (temporary) {
         json.put("temp", true);
      }
      if (trashed) {
         json.put("tsh", true);
      }
      long lastModifiedTime = this.lastModifiedTime;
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
      ProcessingState state = processingState;
      // NONE is the default and is left out, matching the empty "ps" case in the JSON constructor.
      if (state != ProcessingState.NONE) {
         json.put("ps", state.toString());
      }
      long takenTime = this.takenTime;
      if (takenTime != 0L) {
         json.put("tt", takenTime);
      }
   }

   @Override
   public final MediaKey getKey() {
      MediaKey key = mediaKey;
      // A record parsed without a usable "key" object has no key, and this getter throws for it.
      if (key == null) {
         throw new IllegalStateException("Media key is not presented.");
      }
      return key;
   }
}
