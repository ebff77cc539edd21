/*
 * Routes asynchronous media results back into gallery view holders through one function object:
 * the caller picks a branch with an integer kind, and fixes the receiving holder or view and a
 * captured value when it builds the object. Later the object is invoked with a finished task or a
 * delivered thumbnail. Most branches first check that the holder is still bound to the captured
 * item or task, so a result that arrives after the holder was recycled is ignored or reported as
 * stale. The camera-info branch fills EXIF tags lazily looked up on the holder, then adjusts
 * layout rules and weights to match which tags are visible.
 */
package app.gallery.ui

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.gallery.filter.MediaItemKey
import app.collection.LogConfig
import app.media2.ThumbnailSource2
import app.media2.MediaInfo2
import app.media2.MediaKeyHolder
import app.media2.MediaFilter
import app.media2.MediaSet
import app.media2.SceneGroupKey
import app.media2.ImageEditParameters
import app.media2.VideoEditParameters
import app.media2.ColorPlaceholder
import app.task.CancellationSource as Cancellable
import app.task.Task
import app.util.ExposureFormatter
import app.util.BitmapUtil as ImageUtil2
import app.util.MediaDetailFormatter
import com.taltato.gallery.R
import com.taltato.gallery.fragment.CommonFilmstripFragment

/**
 * Single function object that runs one of several callbacks; [kind] selects the callback,
 * [outer] is the receiving holder or view and [extra] the value captured with it.
 */
class CallbackDispatcher(
    val kind: Int,
    val outer: Any?,
    val extra: Any?
) : (Any?) -> Any? {

    /**
     * The when expression yields a mixed result: Unit for the task and video branches, and a
     * Boolean for thumbnail branches 2, 3, 5 and the fallback. Any kind outside 0 to 6 falls into
     * the else branch, which casts as a media-set grid holder.
     */
    override fun invoke(obj: Any?): Any? = when (kind) {
        // Media metadata extracted: fill the camera info tags of the media info item
        0 -> {
            val task = obj as Task<*>
            val outerHolder = outer as FilmstripMediaInfoItemViewHolder
            val mediaInfo = extra as MediaInfo2?
            if (outerHolder.boundItem == mediaInfo) {
                outerHolder.bindingDone = true
                val editParams = task.result() as MediaKeyHolder?
                Log.println(
                    Log.DEBUG,
                    LogConfig.galleryTag("FilmstripMediaInfoItemViewHolder"),
                    "onMediaMetadataExtracted, media: ${mediaInfo!!.key}"
                )
                // Each view is found once and cached on the holder; a lookup through a null
                // container leaves the field null, so it is retried on the next callback.
                if (outerHolder.apertureView == null) outerHolder.apertureView = outerHolder.exifInfoContainer?.findViewById(R.id.aperture)
                if (outerHolder.imageDetailView == null) outerHolder.imageDetailView = outerHolder.mediaDetailContainer?.findViewById(R.id.image_detail)
                if (outerHolder.evView == null) outerHolder.evView = outerHolder.exifInfoContainer?.findViewById(R.id.ev)
                if (outerHolder.shutterSpeedView == null) outerHolder.shutterSpeedView = outerHolder.exifInfoContainer?.findViewById(R.id.shutter_speed)
                if (outerHolder.focalLengthView == null) outerHolder.focalLengthView = outerHolder.exifInfoContainer?.findViewById(R.id.focal_length)
                if (outerHolder.isoView == null) outerHolder.isoView = outerHolder.exifInfoContainer?.findViewById(R.id.iso)
                if (outerHolder.cameraModelView == null) outerHolder.cameraModelView = outerHolder.contentView.findViewById(R.id.camera_model)
                if (outerHolder.hdrView == null) outerHolder.hdrView = outerHolder.contentView.findViewById(R.id.hdr)
                if (outerHolder.viewDetailView == null) outerHolder.viewDetailView = outerHolder.contentView.findViewById(R.id.view_detail)
                // Only the two parameter types are handled; a null or other result leaves every
                // tag untouched, though bindingDone was already set.
                when (editParams) {
                    is VideoEditParameters -> {
                        // Set when at least one EXIF tag was written, so the container is shown
                        // only if it would display something.
                        var tagFound = false
                        val aperture = ExposureFormatter.formatAperture(editParams)
                        if (aperture != null && outerHolder.apertureView != null) {
                            outerHolder.apertureView?.text = aperture
                            tagFound = true
                        }
                        outerHolder.cameraModelView?.text = FilmstripMediaInfoItemViewHolder.formatCameraModel(editParams.cameraMake, editParams.cameraModel)
                        val ev = editParams.exposureBias?.toFloat()
                        val evStr = ev?.let {
                            if (it.isInfinite() || it.isNaN()) {
                                null
                            } else if (kotlin.math.abs(it) <= 0.01f) "0.0 EV" else if (it > 0.0f) "+%.1f EV".format(it) else "%.1f EV".format(it)
                        }
                        if (evStr != null && outerHolder.evView != null) {
                            outerHolder.evView?.text = evStr
                            // Visibility 0 is View.VISIBLE; unlike aperture and shutter speed, EV
                            // and focal length are made visible explicitly when written.
                            outerHolder.evView?.visibility = 0
                            tagFound = true
                        }
                        val shutter = ExposureFormatter.formatShutterSpeed(editParams)
                        if (shutter != null && outerHolder.shutterSpeedView != null) {
                            outerHolder.shutterSpeedView?.text = shutter
                            tagFound = true
                        }
                        val focalLength = ExposureFormatter.formatFocalLength(editParams)
                        if (focalLength != null && outerHolder.focalLengthView != null) {
                            outerHolder.focalLengthView?.text = focalLength
                            outerHolder.focalLengthView?.visibility = 0
                            tagFound = true
                        }
                        if (editParams.isHdr) {
                            outerHolder.hdrView?.text = outerHolder.getString(R.string.hdr_hint)
                            outerHolder.hdrView?.visibility = 0
                        } else {
                            // 8 is View.GONE, so the HDR tag takes no space and the layout below
                            // treats it as absent.
                            outerHolder.hdrView?.visibility = 8
                        }
                        val cameraModelContainer = outerHolder.cameraModelContainer
                        if (cameraModelContainer != null) {
                            val lp = cameraModelContainer.layoutParams as RelativeLayout.LayoutParams
                            // Centered while the HDR tag is shown, otherwise aligned to the start
                            if (outerHolder.hdrView?.visibility == 0) {
                                lp.removeRule(20)
                                lp.removeRule(15)
                                lp.addRule(13)
                            } else {
                                lp.removeRule(13)
                                lp.addRule(20)
                                lp.addRule(15)
                            }
                            cameraModelContainer.requestLayout()
                        }
                        val isoView = outerHolder.isoView
                        if (isoView != null) {
                            // A missing ISO leaves the old text but still runs the alignment step
                            // below, e.g. an ISO of 200 shows "ISO 200".
                            val iso = editParams.iso?.let { "ISO ${it.toInt()}" }
                            if (iso != null) {
                                isoView.text = iso
                                tagFound = true
                            }
                            val lp = isoView.layoutParams as LinearLayout.LayoutParams
                            // The ISO cell's alignment and weight depend on whether focal length
                            // is shown: centered with weight 4 when it is, end-aligned with weight
                            // 3 when it is not.
                            if (outerHolder.focalLengthView?.visibility == 0) {
                                isoView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                                lp.weight = 4.0f
                            } else {
                                isoView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                                lp.weight = 3.0f
                            }
                            isoView.requestLayout()
                        }
                        // Both the EXIF row and the surrounding panel become visible only here;
                        // with no tag found they keep whatever visibility they had.
                        if (tagFound) {
                            outerHolder.exifInfoContainer?.visibility = 0
                            outerHolder.mediaInfoPanel?.visibility = 0
                        }
                    }
                    is ImageEditParameters -> {
                        val formatted = MediaDetailFormatter.formatMediaDetail(editParams)
                        // Counts as found even when the detail view is missing, so the container
                        // can be shown with no text written into it.
                        var tagFound = formatted != null
                        if (formatted != null && outerHolder.imageDetailView != null) {
                            outerHolder.imageDetailView?.text = formatted
                            outerHolder.imageDetailView?.visibility = 0
                        }
                        outerHolder.cameraModelView?.text = FilmstripMediaInfoItemViewHolder.formatCameraModel(editParams.cameraMake, editParams.cameraModel)
                        if (tagFound) {
                            outerHolder.mediaDetailContainer?.visibility = 0
                            outerHolder.mediaInfoPanel?.visibility = 0
                        }
                    }
                }
                Unit
            } else {
                Unit
            }
        }

        // Photo book item thumbnail loaded
        1 -> {
            val task = obj as Task<*>
            val holder = outer as FilmstripPhotoBookItemViewHolder
            // A null result leaves thumbnailLoaded false and the thumbnail view unchanged.
            val thumb = task.result() as ThumbnailSource2?
            if (thumb != null) {
                holder.thumbnailLoaded = true
                // Either safe cast failing makes dataSrc null, and the match call is skipped.
                val dataSrc = (holder.fragment as? CommonFilmstripFragment<*>)?.viewModelProvider as? MediaFilter
                dataSrc?.matches(extra as MediaInfo2, thumb)
                val drawable = ImageUtil2.createDrawable(thumb, 3)
                holder.thumbnailView?.setImageDrawable(drawable)
            }
            Unit
        }

        // Filmstrip item thumbnail; a placeholder does not replace an existing thumbnail
        2 -> {
            val thumb = obj as ThumbnailSource2
            // A ColorPlaceholder only fills an empty thumbnail view; it never replaces a real
            // thumbnail already shown.
            val isPlaceholder: Boolean = thumb is ColorPlaceholder
            val holder: FilmstripViewHolder = outer as FilmstripViewHolder
            if (!isPlaceholder || holder.thumbnailView.thumbnail == null) {
                holder.thumbnailView.thumbnail = thumb
            }
            val expected: MediaInfo2? = holder.boundItem
            val actual: MediaInfo2? = extra as MediaInfo2?
            if (expected == actual) {
                holder.isThumbnailPending = false
                true
            } else {
                false
            }
        }

        3 -> {
            val thumb = obj as ThumbnailSource2
            val isPlaceholder: Boolean = thumb is ColorPlaceholder
            val holder = outer as ScreenThumbnailHolder
            // Same placeholder rule as kind 2, but applied through the holder's setThumbnail and
            // compared by media item key.
            if (!isPlaceholder || holder.thumbnailView.thumbnail == null) {
                holder.setThumbnail(thumb)
            }
            val expected = holder.boundItem
            val actual = extra as MediaItemKey?
            if (expected == actual) {
                holder.isThumbnailPending = false
                true
            } else {
                false
            }
        }

        // Thumbnail task finished; applied only if it is still the holder's current task
        4 -> {
            val task = obj as Task<*>
            val holder = outer as ViewItemHolder
            val key = extra as Cancellable?
            if (holder.loadTask === key) {
                val thumb2 = task.result() as ThumbnailSource2?
                holder.thumbnailView.thumbnail = thumb2
                holder.thumbnailLoaded = true
            }
            Unit
        }

        5 -> {
            val thumb = obj as ThumbnailSource2
            val isPlaceholder: Boolean = thumb is ColorPlaceholder
            val holder = outer as ThumbnailLevel
            if (!isPlaceholder || holder.thumbnailView.thumbnail == null) {
                holder.thumbnailView.thumbnail = thumb
            }
            val expected = holder.boundItem
            // Reports whether the bound media set matches, but unlike kinds 2 and 3 leaves no
            // pending flag to clear.
            val actual = extra as MediaSet?
            expected == actual
        }

        // Video state changed: visible only while playing
        6 -> {
            obj as VideoView
            val view = outer as VideoView
            // 4 is View.INVISIBLE, so the view keeps its layout space while not playing; the
            // captured container is then redrawn to reflect the change.
            view.visibility = if (view.videoState == VideoState.PLAYING) 0 else 4
            (extra as MediaContainerView).invalidate()
            Unit
        }

        else -> {
            val thumb = obj as ThumbnailSource2
            val isPlaceholder: Boolean = thumb is ColorPlaceholder
            val holder = outer as MediaSetGridViewHolder
            if (!isPlaceholder || holder.thumbnailView.thumbnail == null) {
                holder.thumbnailView.thumbnail = thumb
            }
            val expected = holder.boundItem
            // The fallback compares scene group keys and, like kind 5, only reports the match
            // without touching holder state.
            val actual = extra as SceneGroupKey?
            expected == actual
        }
    }
}

// VideoEditParameters holds the photo's EXIF under other field names (AbstractMediaSource fills
// them from the Make, Model, ExposureBiasValue, HDR and ISO tags); these read them under the
// names the details panel uses.
private val VideoEditParameters.cameraMake: String?
    get() = filterName
private val VideoEditParameters.cameraModel: String?
    get() = presetName
private val VideoEditParameters.exposureBias: Float?
    get() = contrast
private val VideoEditParameters.isHdr: Boolean
    get() = flipped
/**
 * ISO is read as an Int, so the toInt call in the ISO label does not change the value.
 */
private val VideoEditParameters.iso: Int?
    get() = rotation
