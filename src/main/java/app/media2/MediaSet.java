package app.media2;

import com.taltato.gallery.media.MediaSetType;

import app.protobuf.Preconditions;

/**
 * What a media set shows at one moment: its key and title, its cover media, its counts and how it
 * may be used. A live set makes a new one whenever it changes (its details), so two equal objects
 * mean nothing visible changed. Album, face-group and scene-group sets add their own fields in
 * subclasses.
 */
public class MediaSet {
    public final MediaSetKey key;
    public String title;
    /** A second line under the title, or null for none. */
    public String subtitle;
    /** The cover media, or null when the set has none to show yet. */
    public MediaInfo2 mediaInfo;
    /** The media the set was last positioned on. */
    public MediaInfo2 currentMedia;
    public int mediaCount;
    public int photoCount;
    public int videoCount;
    /** Identifies the live set these details came from; a set made again gets a new one. */
    public long creationId;
    /** True once the set has committed all pending changes. */
    public boolean idle;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean selectable = true;
    public boolean pinned;
    public boolean deletable;
    /** The set is kept out of the album list. */
    public boolean hidden;
    /** The set is shown opened up (its media listed, not only its tile). */
    public boolean expanded;
    /** The set's tile shows its media count. */
    public boolean showCount = true;
    /** Opening the set waits for the pending change that made it. */
    public boolean delayOpening;

    public MediaSet(MediaSetKey key) {
        Preconditions.checkParameter(key, "key");
        this.key = key;
        // The key's id is the title until setTitle gives another.
        this.title = key.id;
        // Folders and albums made by the user may be deleted; system and group sets may not.
        this.deletable = key.type == MediaSetType.DIRECTORY || key.type == MediaSetType.ALBUM;
    }

    /**
     * Copies every field of other, for subclasses that add their own to a set's details.
     */
    public MediaSet(MediaSet other) {
        Preconditions.checkParameter(other, "other");
        // Fields are assigned, not duplicated, so the key and the media infos are shared with
        // other.
        this.key = other.key;
        this.title = other.title;
        this.subtitle = other.subtitle;
        this.mediaInfo = other.mediaInfo;
        this.currentMedia = other.currentMedia;
        this.mediaCount = other.mediaCount;
        this.photoCount = other.photoCount;
        this.videoCount = other.videoCount;
        this.creationId = other.creationId;
        this.idle = other.idle;
        this.enabled = other.enabled;
        this.visible = other.visible;
        this.selectable = other.selectable;
        this.pinned = other.pinned;
        this.deletable = other.deletable;
        this.hidden = other.hidden;
        this.expanded = other.expanded;
        this.showCount = other.showCount;
        this.delayOpening = other.delayOpening;
    }

    public MediaSetKey getKey() {
        return key;
    }

    /**
     * The id is the creation id, so a set made again under the same key gets a new id.
     */
    public final long getId() {
        return creationId;
    }

    public final String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public final void setTitle(String title) {
        // A null title is rejected. The key's id set at construction is the fallback.
        Preconditions.checkParameter(title, "title");
        this.title = title;
    }

    public final MediaInfo2 getCoverMedia() {
        return mediaInfo;
    }

    public final MediaInfo2 getInfo() {
        return mediaInfo;
    }

    public final int getMediaCount() {
        return mediaCount;
    }

    public int getCount() {
        return mediaCount;
    }

    public final int getSize() {
        return mediaCount;
    }

    public final int getPhotoCount() {
        return photoCount;
    }

    /** The videos among the media, shown as a second count. */
    public final int getSecondaryCount() {
        return videoCount;
    }

    public final int getVideoCount() {
        return videoCount;
    }

    /** Media that are neither photos nor videos. */
    public final int getOtherCount() {
        // For example, 10 media with 6 photos and 3 videos give 1 other.
        return mediaCount - photoCount - videoCount;
    }

    public final boolean isLoaded() {
        return idle;
    }

    public final boolean isLoading() {
        return !idle;
    }

    /** A set with no cover media yet is drawn as a placeholder. */
    public final boolean isPlaceholder() {
        return mediaInfo == null;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    /** The user may change the set itself (rename, delete). */
    public final boolean isWritable() {
        // This reads deletable, so the construction rule (directory or album) decides writability
        // unless the field is changed.
        return deletable;
    }

    /** A set stored as a folder (a directory or an album with a relative path) can take new media. */
    public boolean canAddMedia() {
        // The same rule as deletable at construction, but read from the key each time, so it
        // ignores later changes to deletable.
        return key.type == MediaSetType.DIRECTORY || key.type == MediaSetType.ALBUM;
    }

    /** A set not stored as a folder of its own (system, group and temporary sets). */
    public boolean isVirtual() {
        return !canAddMedia();
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The classes must match exactly, so a subclass never equals a plain MediaSet with the
        // same fields.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        MediaSet set = (MediaSet) other;
        // Every field takes part, so any visible change makes two details unequal, and equal
        // details mean nothing to redraw.
        return key.equals(set.key) && Preconditions.areEqual(title, set.title)
                && Preconditions.areEqual(subtitle, set.subtitle)
                && Preconditions.areEqual(mediaInfo, set.mediaInfo) && Preconditions.areEqual(currentMedia, set.currentMedia)
                && mediaCount == set.mediaCount && photoCount == set.photoCount && videoCount == set.videoCount
                && creationId == set.creationId && idle == set.idle && enabled == set.enabled && visible == set.visible
                && selectable == set.selectable && pinned == set.pinned && deletable == set.deletable
                && hidden == set.hidden && expanded == set.expanded && showCount == set.showCount
                && delayOpening == set.delayOpening;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Only the key is hashed. This agrees with equals, since equal sets share a key, and sets
        // with one key but different details only collide.
        return key.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return "MediaSet(" + key + ", " + title + ", " + mediaCount + ")";
    }
}
