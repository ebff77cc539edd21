/*
 * Holds a media item's metadata in public mutable fields that the setters write and the MediaInfo2
 * getters read. Several getters read a field whose name differs from their own: getDateModified
 * returns duration, getSize returns rowId, getLocation returns mediaKind, getExif returns
 * location, and isFavorite returns playable. Equality goes through isSameAs, which compares nearly
 * every getter against another MediaInfo2. hashCode is built from getDateModified, so it agrees
 * with that comparison. Because equals and hashCode are final, subclasses can change them only by
 * overriding getters.
 */
package app.media2;

import app.location.GeoLocation;
import java.util.Map;
import java.util.Set;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import app.protobuf.Preconditions;

public abstract class BaseMediaInfo2 implements MediaInfo2 {
    /**
     * Read back by getDateTaken, so it serves as the date-taken value in isSameAs.
     */
    public long dateAdded;
    public long size;
    public GeoLocation location;
    public boolean favorite;
    public boolean playable;
    public boolean hdr;
    public boolean motionPhoto;
    public boolean pinned;
    public boolean video;
    public boolean edited;
    public boolean trashed;
    public boolean corrupted;
    /**
     * Returned by getDateModified, which makes it the only input to hashCode.
     */
    public long duration;
    public int orientation;
    /**
     * Returned by getSize, and compared directly with the other item's getSize in isSameAs.
     */
    public long rowId;
    public long dateModified;
    /**
     * Returned by the final getDateAdded; isSameAs compares it with the other item's getDateAdded.
     */
    public long generation;
    public String displayName;
    public Map exifData;
    public Set labels;
    public String mimeType;
    public MediaKind mediaKind;

    /**
     * Starts the strings, attributes, labels and kind at empty values rather than null, so the
     * getters that isSameAs reads return empty values before any setter runs.
     */
    public BaseMediaInfo2() {
        this.displayName = "";
        this.exifData = MapsKt.emptyMap();
        this.labels = SetsKt.emptySet();
        this.mimeType = "";
        this.mediaKind = MediaKind.NONE;
    }

    @Override
    public boolean isHidden() {
        return this.hdr;
    }

    @Override
    public long getDateModified() {
        return this.duration;
    }

    @Override
    public boolean isFavorite() {
        return this.playable;
    }

    @Override
    public Set getLabels() {
        return this.labels;
    }

    @Override
    public String getMimeType() {
        return this.mimeType;
    }

    @Override
    public MediaKind getLocation() {
        return this.mediaKind;
    }

    /**
     * This side is read mostly through getters, so a subclass override changes the comparison, but
     * generation and rowId are read as fields. Because isVideo is included, an ExtendedMediaInfo2
     * and a plain instance differ here unless isVideo is overridden.
     */
    public boolean isSameAs(MediaInfo2 mediaInfo) {
        Preconditions.g(mediaInfo, "mediaInfo");
        return getDateTaken() == mediaInfo.getDateTaken() && getDateModified() == mediaInfo.getDateModified() && this.generation == mediaInfo.getDateAdded() && getWidth() == mediaInfo.getWidth() && Preconditions.a(getAttributes(), mediaInfo.getAttributes()) && Preconditions.a(getExif(), mediaInfo.getExif()) && Preconditions.a(getLabels(), mediaInfo.getLabels()) && isCloud() == mediaInfo.isCloud() && isLocal() == mediaInfo.isLocal() && isExpired() == mediaInfo.isExpired() && isEditable() == mediaInfo.isEditable() && isSecure() == mediaInfo.isSecure() && isFavorite() == mediaInfo.isFavorite() && isReadOnly() == mediaInfo.isReadOnly() && isTrashed() == mediaInfo.isTrashed() && isVideo() == mediaInfo.isVideo() && Preconditions.a(getTitle(), mediaInfo.getTitle()) && Preconditions.a(getMimeType(), mediaInfo.getMimeType()) && getType() == mediaInfo.getType() && getLocation() == mediaInfo.getLocation() && this.rowId == mediaInfo.getSize() && getDuration() == mediaInfo.getDuration();
    }

    public final void setGeneration(long j4) {
        this.generation = j4;
    }

    public void setFavorite(boolean z4) {
        this.favorite = z4;
    }

    public void setDateAdded(long j4) {
        this.dateAdded = j4;
    }

    public void setDisplayName(String str) {
        Preconditions.g(str, "<set-?>");
        this.displayName = str;
    }

    public void setSize(long j4) {
        this.size = j4;
    }

    public void setExifData(Map map) {
        Preconditions.g(map, "<set-?>");
        this.exifData = map;
    }

    public void setPlayable(boolean z4) {
        this.playable = z4;
    }

    public void setLocation(GeoLocation geoLocation) {
        this.location = geoLocation;
    }

    public void setHdr(boolean z4) {
        this.hdr = z4;
    }

    public void setDuration(long j4) {
        this.duration = j4;
    }

    public void setMimeType(String str) {
        Preconditions.g(str, "<set-?>");
        this.mimeType = str;
    }

    public void setOrientation(int i4) {
        this.orientation = i4;
    }

    public void setMediaKind(MediaKind mediaKind) {
        Preconditions.g(mediaKind, "<set-?>");
        this.mediaKind = mediaKind;
    }

    public void setMotionPhoto(boolean z4) {
        this.motionPhoto = z4;
    }

    @Override
    public long getSize() {
        return this.rowId;
    }

    public void setPinned(boolean z4) {
        this.pinned = z4;
    }

    public void setVideo(boolean z4) {
        this.video = z4;
    }

    public void setEdited(boolean z4) {
        this.edited = z4;
    }

    public void setDateModified(long j4) {
        this.dateModified = j4;
    }

    @Override
    public String getTitle() {
        return this.displayName;
    }

    public void setCorrupted(boolean z4) {
        this.corrupted = z4;
    }

    /**
     * Accepts any MediaInfo2, not only this class, and defers entirely to isSameAs.
     */
    @Override
    public final boolean equals(Object other) {
        return (other instanceof MediaInfo2) && isSameAs((MediaInfo2) other);
    }

    @Override
    public boolean isExpired() {
        // Reads the same hdr flag as isHidden, so in this class the two agree.
        return this.hdr;
    }

    /**
     * Keeps the low 32 bits of getDateModified, so 0x100000005 gives 5. Items that are equal under
     * isSameAs share getDateModified and therefore share this hash.
     */
    @Override
    public final int hashCode() {
        return (int) (getDateModified() & 4294967295L);
    }

    @Override
    public int getType() {
        return this.orientation;
    }

    @Override
    public long getDateTaken() {
        return this.dateAdded;
    }

    @Override
    public GeoLocation getExif() {
        return this.location;
    }

    @Override
    public long getDuration() {
        return this.dateModified;
    }

    @Override
    public long getWidth() {
        return this.size;
    }

    /**
     * Shares the playable flag with isFavorite.
     */
    @Override
    public boolean isLocal() {
        return this.playable;
    }

    @Override
    public final long getDateAdded() {
        return this.generation;
    }

    /**
     * Decided by the runtime class alone; the field set by setVideo is not consulted.
     */
    @Override
    public boolean isVideo() {
        return this instanceof ExtendedMediaInfo2;
    }

    @Override
    public Map getAttributes() {
        return this.exifData;
    }

    /**
     * The text form is whatever getKey's value prints as.
     */
    @Override
    public final String toString() {
        return getKey().toString();
    }

    @Override
    public boolean isCloud() {
        return this.favorite;
    }

    @Override
    public boolean isTrashed() {
        return this.corrupted;
    }

    // The tags are the same group keys as the labels.
    @Override
    public Set getTags() {
        return this.labels;
    }

    // Read-only is the flag the copy constructors carry as trashed (JSON "temp"): a temporary item.
    @Override
    public boolean isReadOnly() {
        return this.trashed;
    }

    @Override
    public boolean isSecure() {
        return this.pinned;
    }

    @Override
    public boolean isEditable() {
        return this.motionPhoto;
    }

    // Leaves every field at its JVM default value.
    public BaseMediaInfo2(int i) {
    }
}
