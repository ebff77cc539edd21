package app.media2


import android.net.Uri
import app.location.GeoLocation
import app.category.MediaCategory
import com.taltato.gallery.media.MediaStoreMediaSource

/**
 * An immutable burst group. Every setter throws, and frame changes return a new group. Most
 * properties come from the cover. Frames stay sorted by FRAME_ORDER, which the binary searches
 * below depend on.
 */
class BurstGroup : BaseMediaInfo, MediaContainer, PhotoInfo {
    val cover: MediaItemDetails
    val frames: List<MediaItemDetails>

    override val key: MediaKey
    private val source: MediaStoreMediaSource

    override val isPrimary: Boolean
    override val width: Int
        get() = cover.width
    override val height: Int
        get() = cover.height
    override val parent: MediaInfo2
        get() = cover
    override val title: String
        get() = cover.title
    override val displayName: String
        get() = cover.displayName
    override val mimeType2: String
        get() = cover.mimeType2
    override val bucketName: String
        get() = cover.bucketName
    override val mediaType: MediaCategory
        get() = cover.mediaType
    override val path: String
        get() = cover.path
    override val size: Long
    override val type: Int
        get() = cover.type
    override val dateTaken: Long
        get() = cover.dateTaken
    override val exif: GeoLocation?
    override val duration: Long
    override val isLocal: Boolean
    override val isVideo: Boolean
        get() = cover.isVideo
    override val isHidden: Boolean
        get() = cover.isHidden
    override val attributes: Map<String, String?>
        get() = cover.attributes
    override val isCloud: Boolean
        get() = cover.isCloud
    override val isFavorite: Boolean
        get() = cover.isFavorite
    override val isSecure: Boolean
        get() = cover.isSecure
    override val isEditable: Boolean
        get() = cover.isEditable
    override val dateModified: Long
    override val isSingleItem: Boolean
        get() = false
    override val isPending: Boolean
        get() = false
    override val uri: Uri
        get() = cover.uri
    override val isExpired: Boolean
    override val mimeType: String
        get() = cover.mimeType
    override val location: MediaKind
        get() = mediaKind
    override val children: List<MediaInfo2>
        get() = frames

    /**
     * The copy takes its own frames list, so the copy and the original never share frame storage.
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
        super.setMediaKind(b.mediaKind)
        source = b.source
        frames = ArrayList<MediaItemDetails>(b.frames)
        duration = b.duration
    }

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
        key = MediaKey(source, mediaId)
        this.source = source
        // A collection that is already a List is kept without copying, so the caller must not
        // change it afterwards.
        this.frames = if (frames is List<MediaItemDetails>) frames else frames.toList()

        // Location is the cover's EXIF if present, else the first frame's non-null EXIF. isLocal
        // and isExpired are true if any frame has them. The kind is taken from the last frame
        // whose kind is not NONE.
        var location: GeoLocation? = cover.exif
        var kind = MediaKind.NONE
        var isLocal = false
        var isExpired = false
        for (frame in frames) {
            if (location == null && frame.exif != null) {
                location = frame.exif
            }
            isLocal = isLocal or frame.isLocal
            isExpired = isExpired or frame.isExpired

            if (frame.location != MediaKind.NONE) {
                kind = frame.location
            }
        }

        size = cover.size
        this.exif = if (cover.exif != null) cover.exif else location
        this.isLocal = isLocal
        this.isExpired = isExpired
        super.setMediaKind(kind)

        duration = cover.duration
        this.dateModified = cover.dateModified
    }

    /**
     * Two groups match only when both the cover and the whole ordered frame list are equal. The
     * key is not compared.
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

    override fun setExifData(value: MutableMap<String?, String?>?) {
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
     * A null source skips the search and treats the target as a new frame to insert.
     */
    fun replaceFrame(source: BaseMediaInfo?, target: BaseMediaInfo): BurstGroup {
        val srcInfo = source as MediaItemDetails?
        val dstInfo = target as MediaItemDetails
        val index = if (srcInfo != null) this.frames.binarySearch(srcInfo, FRAME_ORDER) else -1
        val key = this.key
        val source = this.source
        val coverItem: MediaItemDetails
        if (index >= 0) {
            val newFrames: ArrayList<MediaItemDetails> = ArrayList<MediaItemDetails>(this.frames)
            // If the replacement would sort before its left neighbour or after its right one, it
            // is removed and reinserted at the right place. Otherwise it takes the same slot. For
            // example, with frames [A, B, C] and B replaced by D where D sorts after C, the result
            // is [A, C, D].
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
                    // After the old frame is removed, finding the new frame means a different
                    // frame already has its place in the order.
                    throw IllegalArgumentException("Duplicated frame in burst group.")
                }
                newFrames.add(insertion.inv(), dstInfo)
            } else {
                newFrames.set(index, dstInfo)
            }

            // Set to the favorite item, or the replaced cover, or leave it as-is.
            if (dstInfo.isFavorite || this.cover.key == srcInfo!!.key
                || (dstInfo.isTrashed && !this.cover.isFavorite && !this.cover.isTrashed)
            ) {
                coverItem = dstInfo
            } else {
                coverItem = this.cover
            }
            val group = BurstGroup(source, key.mediaId, newFrames, coverItem)
            // The new group keeps the same rowId, so it stands for the same stored row.
            group.rowId = this.rowId
            return group
        } else {
            val insertion = this.frames.binarySearch(dstInfo, FRAME_ORDER)
            // A frame that is already present leaves the group unchanged, so repeating the add has
            // no effect.
            if (insertion >= 0) {
                // The new frame has already been added.
                return this
            }

            val newFrames: ArrayList<MediaItemDetails> = ArrayList<MediaItemDetails>(this.frames)
            newFrames.add(insertion.inv(), dstInfo)
            // Set to the favorite item, or leave it as-is.
            if (dstInfo.isFavorite || (dstInfo.isTrashed && !this.cover.isFavorite && !this.cover.isTrashed)) {
                coverItem = dstInfo
            } else coverItem = this.cover

            val group = BurstGroup(source, key.mediaId, newFrames, coverItem)
            group.rowId = this.rowId
            return group
        }
    }

    /**
     * Removing a frame that is not in the group returns this unchanged.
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
                // The first favorite frame wins at once. Failing that, the last trashed frame in
                // order is used.
                for (frame in newFrames) {
                    if (frame.isFavorite) {
                        newCover = frame
                        break
                    }
                    if (frame.isTrashed) {
                        newCover = frame
                    }
                }

                // With no favorite or trashed frame, the frame with the largest dateTaken becomes
                // the cover. On a tie, the earlier frame in order is kept.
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

                    // When no frames remain, the cover is a placeholder item with id -1.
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
        val FRAME_ORDER: Comparator<MediaItemDetails?> = FrameComparator()
    }
}
