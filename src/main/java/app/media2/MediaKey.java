/*
 * Identifies a media item by the name of its source plus an id within that source. It converts to
 * JSON, to a Parcel and to display strings. Keys sort by source name and then by id, and two keys
 * are equal when both strings match. The JSON form tags the object "mkey" and stores the id under
 * "id" and the source under "s", which fromJSONObjectOrNull reads back.
 */
package app.media2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.JsonSerializable;
import app.protobuf.Preconditions;

public final class MediaKey implements Comparable, JsonSerializable, Parcelable {
    /**
     * Builds keys from Parcels; it must read the two strings in the order writeToParcel writes
     * them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Parcelable.Creator<MediaKey> CREATOR = (Parcelable.Creator) new MediaParcelCreator(1);
    public final String mediaId;
    public final String sourceName;

    /**
     * Sentinel key whose source and id are both the literal INVALID; it is equal to any key built
     * from those same two strings.
     */
    public static final MediaKey INVALID_KEY = new MediaKey("INVALID", "INVALID");

    /**
     * Reads a key written by {@link #toJson}; null when the object holds no valid key.
     */
    public static MediaKey fromJSONObjectOrNull(JSONObject json) {
        String id = json.optString("id", null);
        String sourceName = json.optString("s", null);
        // If either entry is missing, the result is null rather than a partly filled key.
        if (id == null || sourceName == null) {
            return null;
        }
        return new MediaKey(sourceName, id);
    }

    @Override // app.core.JsonSerializable
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("@t", "mkey");
        json.put("id", mediaId);
        json.put("s", sourceName);
        return json;
    }

    public final int compareTo(MediaKey other) {
        Preconditions.checkParameter(other, "other");
        int compare = this.sourceName.compareTo(other.sourceName);
        // Example: "a:9" sorts before "b:1" because the sources differ. For equal sources the ids
        // decide in String order, so id "10" comes before "9".
        return compare != 0 ? compare : this.mediaId.compareTo(other.mediaId);
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        return compareTo((MediaKey) obj);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        return (obj instanceof MediaKey) && Preconditions.areEqual(this.mediaId, ((MediaKey) obj).mediaId) && Preconditions.areEqual(this.sourceName, ((MediaKey) obj).sourceName);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Uses only mediaId, which equal keys always share, so this agrees with equals; keys from
        // different sources with the same id land in the same hash bucket.
        return this.mediaId.hashCode();
    }

    public final String shortId() {
        String id = this.mediaId;
        int length = id.length();
        // Example: a 40-character id keeps its last 32 characters (indexes 8 to 39) after
        // "source:..". An id of 32 characters or fewer prints in full as source:id.
        if (length > 32) {
            String substring = id.substring(length - 32, length);
            Preconditions.checkValue(substring, "substring(...)");
            return this.sourceName + ":.." + substring;
        }
        return toString();
    }

    /** The short form of the key (shortId), as trace section names read it. */
    public final String getId() {
        return shortId();
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.sourceName + ":" + this.mediaId;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        Preconditions.checkParameter(parcel, "parcel");
        // The source name goes first and the id second.
        parcel.writeString(this.sourceName);
        parcel.writeString(this.mediaId);
    }

    public MediaKey(String sourceName, String mediaId) {
        Preconditions.checkParameter(sourceName, "sourceName");
        Preconditions.checkParameter(mediaId, "mediaId");
        this.sourceName = sourceName;
        this.mediaId = mediaId;
    }
}
