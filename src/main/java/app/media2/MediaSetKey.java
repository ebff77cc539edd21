package app.media2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltato.gallery.media.MediaSetType;

import app.core.JsonSerializable;
import app.protobuf.Preconditions;

/**
 * Identifies a media set by its type plus an id within that type: the directory path of a
 * directory set, the group id of a face group, the scene group name, the name of a system set
 * (camera, favourites, ...), or a generated name for a temporary set. Equal type and id mean the
 * same set, so keys serve as map keys and survive parcelling and JSON.
 */
public final class MediaSetKey implements JsonSerializable, Parcelable {
    /**
     * Reads the type ordinal, then the id; {@link #writeToParcel} writes them in that order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Parcelable.Creator<MediaSetKey> CREATOR = (Parcelable.Creator) new MediaParcelCreator(2);

    // The system sets the media manager attaches at start.
    public static final MediaSetKey ALL = new MediaSetKey(MediaSetType.SYSTEM, "all");
    public static final MediaSetKey CAMERA = new MediaSetKey(MediaSetType.SYSTEM, "camera");
    public static final MediaSetKey ENTRY = new MediaSetKey(MediaSetType.SYSTEM, "entry");
    public static final MediaSetKey ESSENTIAL_SPACE = new MediaSetKey(MediaSetType.SYSTEM, "essential_space");
    public static final MediaSetKey FAVORITE = new MediaSetKey(MediaSetType.SYSTEM, "favorite");
    public static final MediaSetKey HIDDEN = new MediaSetKey(MediaSetType.SYSTEM, "hidden");
    public static final MediaSetKey RECENT = new MediaSetKey(MediaSetType.SYSTEM, "recent");
    public static final MediaSetKey SCREENSHOTS = new MediaSetKey(MediaSetType.SYSTEM, "screenshots");
    public static final MediaSetKey TRASH = new MediaSetKey(MediaSetType.SYSTEM, "trash");
    public static final MediaSetKey VIDEO = new MediaSetKey(MediaSetType.SYSTEM, "video");

    /**
     * No set: the value of a key field that holds nothing yet (no renaming in progress, a pooled
     * request after reset).
     */
    public static final MediaSetKey EMPTY = new MediaSetKey(MediaSetType.SYSTEM, "");

    // The same keys under the names their callers read.
    public static final MediaSetKey EMPTY_KEY = EMPTY;
    public static final MediaSetKey NONE = EMPTY;
    public static final MediaSetKey ALL_MEDIA = ALL;
    public static final MediaSetKey FAVORITES = FAVORITE;
    public static final MediaSetKey VIDEOS = VIDEO;
    public static final MediaSetKey RECENTLY_DELETED = TRASH;
    /** The set the Photos tab shows until another is chosen. */
    public static final MediaSetKey DEFAULT = ENTRY;
    /** The set media are picked from when they are added to an album. */
    public static final MediaSetKey DESTINATION = ALL;
    public static final MediaSetKey DEFAULT_SOURCE_KEY = ALL;
    /** The viewer's set for media in the download folder and for media elsewhere on the primary volume. */
    public static final MediaSetKey DOWNLOAD = ALL;
    public static final MediaSetKey PRIMARY = ALL;
    /** Album list order: these come first, in this order (favourites second). */
    public static final MediaSetKey LISTED_FIRST = ALL;
    public static final MediaSetKey LISTED_THIRD = CAMERA;
    public static final MediaSetKey LISTED_FOURTH = SCREENSHOTS;
    public static final MediaSetKey LISTED_FIFTH = VIDEO;
    /**
     * Sets the album list leaves out besides hidden and trash: all media (the album grid adds it
     * once synced), the Photos tab's set, recent media, and the empty key.
     */
    public static final MediaSetKey UNLISTED_FIRST = ALL;
    public static final MediaSetKey UNLISTED_SECOND = ENTRY;
    public static final MediaSetKey UNLISTED_THIRD = RECENT;
    /**
     * EMPTY is a SYSTEM key, so any SYSTEM key with an empty id equals it.
     */
    public static final MediaSetKey UNLISTED_FOURTH = EMPTY;
    /** Album grid tiles: all media spans a full row with the full caption; camera gets a large tile. */
    public static final MediaSetKey FULL_ROW_KEY = ALL;
    public static final MediaSetKey FULL_CAPTION = ALL;
    public static final MediaSetKey LARGE_TILE_KEY = CAMERA;
    public static final MediaSetKey REGULAR_TILE_KEY = FAVORITE;
    /** The set shown with the special icon. */
    public static final MediaSetKey SPECIAL = ESSENTIAL_SPACE;
    /** The system album that is never offered as a plain album (the camera folder). */
    public static final MediaSetKey EXCLUDED = CAMERA;

    /**
     * Both fields are final, so a key never changes after it is built and stays valid as a map
     * key.
     */
    public final MediaSetType type;
    public final String id;

    /**
     * Both arguments are checked before they are stored; an empty id is allowed, as EMPTY shows.
     */
    public MediaSetKey(MediaSetType type, String id) {
        Preconditions.checkParameter(type, "type");
        Preconditions.checkParameter(id, "id");
        this.type = type;
        this.id = id;
    }

    /**
     * Reads a key written by {@link #toJson}; null when the object holds no valid key.
     */
    public static MediaSetKey fromJSONObjectOrNull(JSONObject json) {
        // A missing "t" reads as an empty string and a missing "id" as null; either means no key.
        // An id that is present but empty is kept.
        String typeName = json.optString("t");
        String id = json.optString("id", null);
        if (typeName.isEmpty() || id == null) {
            return null;
        }
        try {
            // valueOf throws for a type name no MediaSetType constant has; that is read as no key
            // rather than as an error.
            return new MediaSetKey(MediaSetType.valueOf(typeName), id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override // app.core.JsonSerializable
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The "@t" tag is written but fromJSONObjectOrNull does not check it. The type goes by
        // name, so reordering MediaSetType keeps stored JSON readable.
        json.put("@t", "msky");
        json.put("t", type.name());
        json.put("id", id);
        return json;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        Preconditions.checkParameter(parcel, "parcel");
        // The type goes by ordinal here, so writer and reader need the same MediaSetType order.
        // CREATOR reads the int first, then the id.
        parcel.writeInt(type.ordinal());
        parcel.writeString(id);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Type is compared by identity and id by content. hashCode uses the same two fields, so
        // equal keys hash alike.
        return (obj instanceof MediaSetKey) && type == ((MediaSetKey) obj).type && id.equals(((MediaSetKey) obj).id);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // An enum's hashCode is its identity hash, so this value can differ between processes and
        // must not be stored.
        return type.hashCode() * 31 + id.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return type + ":" + id;
    }
}
