/*
 * Represents a burst of photo frames as one read-only media item shown through a chosen cover
 * frame. Most getters delegate to the cover. Size, location, duration, local and expired flags,
 * modification date and media kind are computed once in the constructor from the cover and the
 * frames. Every setter throws, so changes go through replaceFrame and removeFrame. Each of these
 * copies the frame list, edits it and builds a new group with the same key and rowId. Both use
 * binarySearch, so frames must already be sorted by FRAME_ORDER; the constructors keep the order
 * they are given.
 */
package app.media2


import android.net.Uri
import app.location.GeoLocation
import app.category.MediaCategory
import app.util.MediaKeys
import app.media2.ExtendedMediaInfo as PhotoInfo
import com.taltato.gallery.media.MediaStoreMediaSource

class BurstGroup : BaseMediaInfo, MediaContainer, PhotoInfo {
    @JvmField
    val cover: MediaItemDetails
    @JvmField
    val frames: List<MediaItemDetails>

    private val key: MediaKey
    private val source: MediaStoreMediaSource

    private val isPrimary: Boolean
    private val size: Long
    private val exif: GeoLocation?
    private val duration: Long
    private val isLocal: Boolean
    private val dateModified: Long
    private val isExpired: Boolean

    override fun getKey(): MediaKey = key
    override fun hasPrimaryMedia(): Boolean = isPrimary
    /**
     * These read the cover at call time rather than a snapshot, unlike the fields fixed in the
     * constructor.
     */
    override fun getWidth2(): Int = cover.getWidth2()
    override fun getHeight(): Int = cover.getHeight()
    override fun isRotated(): Boolean = cover.isRotated()
    override fun getParent(): MediaInfo2 = cover
    override fun getTitle(): String = cover.getTitle()
    override fun getDisplayName(): String = cover.getDisplayName()
    override fun getMimeType2(): String = cover.getMimeType2()
    override fun getBucketName(): String = cover.getBucketName()
    override fun getMediaType(): MediaCategory = cover.getMediaType()
    override fun getPath(): String = cover.getPath()
    override fun getSize(): Long = size
    override fun getType(): Int = cover.getType()
    override fun getDateTaken(): Long = cover.getDateTaken()
    override fun getExif(): GeoLocation? = exif
    override fun getDuration(): Long = duration
    override fun isLocal(): Boolean = isLocal
    override fun isVideo(): Boolean = cover.isVideo()
    override fun isHidden(): Boolean = cover.isHidden()
    override fun getAttributes(): Map<*, *> = cover.getAttributes()
    override fun isCloud(): Boolean = cover.isCloud()
    override fun isFavorite(): Boolean = cover.isFavorite()
    override fun isSecure(): Boolean = cover.isSecure()
    override fun isEditable(): Boolean = cover.isEditable()
    override fun getDateModified(): Long = dateModified
    override fun isSingleItem(): Boolean = false
    override fun isPending(): Boolean = false
    override fun getUri(): Uri = cover.getUri()
    override fun isExpired(): Boolean = isExpired
    override fun getMimeType(): String = cover.getMimeType()
    /**
     * Returns the media kind stored through super.setMediaKind in the constructors, not a value
     * read from the cover.
     */
    override fun getLocation(): MediaKind = mediaKind
    override fun getChildren(): List<MediaInfo2> = frames

    /**
     * Copies another group field by field; frames goes into a new ArrayList so the two groups do
     * not share the list object, while the frame items themselves are shared.
     */
    constructor(b: BurstGroup) : super(b, null) {
        isPrimary = true
        cover = b.cover
        size = b.size
        exif = b.exif
        isLocal = b.isLocal
        isExpired = b.isExpired
        key = b.key
        dateModified = b.dateModified
        // Calls the base class because this class's own setMediaKind override throws.
        super.setMediaKind(b.mediaKind)
        source = b.source
        frames = ArrayList<MediaItemDetails>(b.frames)
        duration = b.duration
    }

    /**
     * The cast makes the call resolve to the MutableCollection constructor; without it, this more
     * specific ArrayList overload would be chosen again and recurse.
     */
    constructor(
        source: MediaStoreMediaSource,
        mediaId: String,
        frames: ArrayList<MediaItemDetails>,
        cover: MediaItemDetails
    ) : this(source, mediaId, frames as MutableCollection<MediaItemDetails>, cover)

    constructor(
        source: MediaStoreMediaSource,
        mediaId: String,
        frames: MutableCollection<MediaItemDetails>,
        cover: MediaItemDetails
    ) : super(-1L, source) {
        isPrimary = true
        this.cover = cover
        key = MediaKeys.createMediaKey(source, mediaId)
        this.source = source
        // A List argument is kept as the same instance, so callers must not change it afterwards;
        // any other collection is copied with toList.
        this.frames = if (frames is List<*>) frames as List<MediaItemDetails> else frames.toList()

        var location: GeoLocation? = cover.exif
        var kind = MediaKind.NONE
        var isLocal = false
        var isExpired = false
        // One pass over frames. If the cover has no exif, location takes the first non-null frame
        // exif. isLocal and isExpired become true if any frame has them. The media kind comes from
        // the last frame whose kind is not NONE, so kinds NONE, A, NONE, B give B. The cover's own
        // flags count only if the cover is also in frames.
        for (frame in frames) {
            if (location == null && frame.exif != null) {
                location = frame.exif
            }
            isLocal = isLocal or frame.isLocal
            isExpired = isExpired or frame.isExpired

            if (frame.getLocation() != MediaKind.NONE) {
                kind = frame.getLocation()
            }
        }

        // Size, duration and modification date come from the cover alone; nothing is summed across
        // frames.
        size = cover.size
        this.exif = if (cover.exif != null) cover.exif else location
        this.isLocal = isLocal
        this.isExpired = isExpired
        super.setMediaKind(kind)

        duration = cover.duration
        this.dateModified = cover.dateModified
    }

    /**
     * Two groups match when their covers are equal and their frame lists are equal element by
     * element in order; key, rowId and derived fields are not compared, and any other type gives
     * false.
     */
    override fun isSameAs(mediaInfo: MediaInfo2): Boolean {
        if (mediaInfo is BurstGroup) {
            val group = mediaInfo
            if (cover == group.cover && frames == group.frames) {
                return true
            }
        }
        return false
    }

    /**
     * A group cannot be edited in place; this setter and every one below throw
     * UnsupportedOperationException.
     */
    override fun setFavorite(value: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun setDateAdded(value: Long) {
        throw UnsupportedOperationException()
    }

    override fun setDisplayName(value: String) {
        throw UnsupportedOperationException()
    }

    override fun setSize(value: Long) {
        throw UnsupportedOperationException()
    }

    override fun setExifData(value: Map<*, *>?) {
        throw UnsupportedOperationException()
    }

    override fun setPlayable(`val`: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun setLocation(`val`: GeoLocation?) {
        throw UnsupportedOperationException()
    }

    override fun setHdr(`val`: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun setDuration(`val`: Long) {
        throw UnsupportedOperationException()
    }

    override fun setMimeType(`val`: String) {
        throw UnsupportedOperationException()
    }

    override fun setOrientation(`val`: Int) {
        throw UnsupportedOperationException()
    }

    override fun setMediaKind(`val`: MediaKind) {
        throw UnsupportedOperationException()
    }

    override fun setMotionPhoto(`val`: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun setPinned(`val`: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun setVideo(`val`: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun setEdited(`val`: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun setDateModified(`val`: Long) {
        throw UnsupportedOperationException()
    }

    override fun setCorrupted(`val`: Boolean) {
        throw UnsupportedOperationException()
    }

    override fun setDisplayName2(`val`: String) {
        throw UnsupportedOperationException()
    }

    override fun setMimeType2(`val`: String) {
        throw UnsupportedOperationException()
    }

    override fun setBucketName(`val`: String) {
        throw UnsupportedOperationException()
    }

    override fun setMediaType(`val`: MediaCategory) {
        throw UnsupportedOperationException()
    }

    override fun setPath(`val`: String) {
        throw UnsupportedOperationException()
    }

    /**
     * Returns a new group where source is replaced by target, or where target is added when source
     * is null or not found. A replaced frame keeps its index if target still sorts between its
     * neighbours; otherwise it is moved. When adding, a frame already equal to target under
     * FRAME_ORDER makes the method return this; when moving, it makes it throw.
     */
    fun replaceFrame(source: BaseMediaInfo?, target: BaseMediaInfo): BurstGroup {
        val srcInfo = source as MediaItemDetails?
        val dstInfo = target as MediaItemDetails
        // Gives the index of a frame equal under FRAME_ORDER, or a negative value; a null source
        // gives -1 so the add branch runs.
        val index = if (srcInfo != null) this.frames.binarySearch(srcInfo, FRAME_ORDER) else -1
        val key = this.key
        // These locals shadow the parameter source; from here on, source means the group's media
        // source.
        val source = this.source
        val coverItem: MediaItemDetails
        if (index >= 0) {
            val newFrames: ArrayList<MediaItemDetails> = ArrayList<MediaItemDetails>(this.frames)
            // True when target would sort before the previous frame or after the next one. With
            // frames a, b, c, if b at index 1 is replaced by a target ordered before a, then b is
            // removed, the search returns -1 and target is inserted at index 0.
            if (((index > 0
                        && FRAME_ORDER.compare(
                    dstInfo,
                    newFrames.get(index - 1)
                ) < 0) || (index < newFrames.size - 1) && FRAME_ORDER.compare(
                    dstInfo,
                    newFrames.get(index + 1)
                ) > 0)
            ) {
                newFrames.removeAt(index)
                val insertion = newFrames.binarySearch(dstInfo, FRAME_ORDER)
                if (insertion >= 0) {
                    throw IllegalArgumentException("Duplicated frame in burst group.")
                }
                // inv turns a negative search result into the insertion point, so -3 becomes 2.
                newFrames.add(insertion.inv(), dstInfo)
            } else {
                newFrames.set(index, dstInfo)
            }

            // Set to the favorite item, or the replaced cover, or leave it as-is.
            if (dstInfo.isFavorite || this.cover.key == srcInfo!!.key
                || (dstInfo.isTrashed && !this.cover.isFavorite && !this.cover.isTrashed)
            ) {
                // Target becomes the cover if it is a favorite, or if the replaced frame was the
                // cover (matched by key; srcInfo is non-null since a match was found), or if
                // target is trashed while the cover is neither favorite nor trashed.
                coverItem = dstInfo
            } else {
                coverItem = this.cover
            }
            // The constructor recomputes location, flags and kind from the new frames; it does not
            // set rowId, so rowId is copied here.
            val group = BurstGroup(source, key.mediaId, newFrames, coverItem)
            group.rowId = this.rowId
            return group
        } else {
            val insertion = this.frames.binarySearch(dstInfo, FRAME_ORDER)
            if (insertion >= 0) {
                // The new frame has already been added.
                return this
            }

            val newFrames: ArrayList<MediaItemDetails> = ArrayList<MediaItemDetails>(this.frames)
            newFrames.add(insertion.inv(), dstInfo)
            // Set to the favorite item, or leave it as-is.
            if (dstInfo.isFavorite || (dstInfo.isTrashed && !this.cover.isFavorite && !this.cover.isTrashed)) {
                // Here no frame is replaced, so only a favorite target, or a trashed one over an
                // unmarked cover, takes the cover.
                coverItem = dstInfo
            } else coverItem = this.cover

            val group = BurstGroup(source, key.mediaId, newFrames, coverItem)
            group.rowId = this.rowId
            return group
        }
    }

    /**
     * Returns a new group without the frame equal to source under FRAME_ORDER, or returns this
     * unchanged when none matches.
     */
    fun removeFrame(source: BaseMediaInfo): BurstGroup {
        val srcInfo = source as MediaItemDetails
        val index = this.frames.binarySearch(srcInfo, FRAME_ORDER)
        if (index >= 0) {
            val newFrames: ArrayList<MediaItemDetails> = ArrayList<MediaItemDetails>(this.frames)
            newFrames.removeAt(index)
            var coverItem = this.cover
            if (this.cover.key == srcInfo.key) {
                // The cover is removed, find another cover.
                val source = this.source
                var newCover: MediaItemDetails? = null
                // The first favorite in list order wins at once; without one, the last trashed
                // frame seen is kept.
                for (frame in newFrames) {
                    if (frame.isFavorite) {
                        newCover = frame
                        break
                    }
                    if (frame.isTrashed) {
                        newCover = frame
                    }
                }

                // Otherwise the frame with the greatest dateTaken wins; the strict comparison
                // keeps the earliest of tied frames, so dates 5, 9, 9 pick the second frame.
                if (newCover == null) {
                    if (!newFrames.isEmpty()) {
                        val head = newFrames.first()
                        var mostRecentItem = head
                        var maxDateTaken = head.dateTaken

                        for (i in 1..<newFrames.size) {
                            val item = newFrames.get(i)
                            val dateTaken = item.dateTaken
                            if (dateTaken > maxDateTaken) {
                                mostRecentItem = item
                                maxDateTaken = dateTaken
                            }
                        }

                        newCover = mostRecentItem
                    }

                    // Reached only when no frames remain; the placeholder has id -1 and the
                    // group's source, so the cover is never null.
                    if (newCover == null) {
                        // Clear the cover.
                        newCover = MediaItemDetails(-1, source)
                    }
                }
                coverItem = newCover
            }

            val group = BurstGroup(this.source, this.key.mediaId, newFrames, coverItem)
            group.rowId = this.rowId
            return group
        } else {
            return this
        }
    }

    companion object {
        /**
         * The order frames must follow for binarySearch in replaceFrame and removeFrame; all
         * groups share this one instance.
         */
        val FRAME_ORDER: Comparator<MediaItemDetails?> = FrameComparator()
    }
}
