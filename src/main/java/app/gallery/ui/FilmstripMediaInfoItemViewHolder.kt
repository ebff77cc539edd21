/*
 * Shows one filmstrip page: a single media item in a MediaView, with a details panel that slides
 * over it, a video seek bar and a map preview of the media's location. bind gives the media to the
 * view, refreshes the seek bar and fills the details rows. It also starts an address lookup and a
 * metadata extraction, each under a CancellationSource. onElementChanged clears those rows for the
 * next item and cancels the lookups, or only resets their flags when they have already finished.
 * Opening and closing move the panel's translation, reposition the media through
 * applyDetailsTransform, stretch the shadow through updateDetailsScale and end in setDetailsState.
 * Media touches are allowed only while that state is CLOSED. filmstripRatio, the panel's share of
 * the page, links the open and closed offsets, the progress fraction and the media transform.
 */
package app.gallery.ui


import app.gallery.ui.ScaleMode as MapMode
import app.gallery.ui.MediaViewMode as ViewMode
import app.anim.CubicEasing
import app.collection.LogConfig
import app.collection.PlainList
import app.collection.Size2
import app.collection.TaskUtils
import app.lazy.LazyPreferences
import app.core.AudioSettingsHolder
import app.core.TripleDispatcher as DimensionChangedListener
import app.core.LazyComponent
import app.naming.NameGenerator
import app.location.LocationAddresses
import app.location.LocationManager
import app.media.AnimatorUpdateDispatcher
import app.media2.ExtendedMediaInfo2 as ExtendedMediaInfo
import app.media2.MediaSetState
import app.media2.LazyInitSupplier
import app.media2.HdrType as LoadState
import app.media2.BaseMediaInfo as LocalMediaInfo
import app.media2.MediaInfo2 as MediaInfo
import app.media2.MediaEvents as MediaManager
import app.media2.MediaTouchListener
import app.media2.ExtendedMediaInfo as PhotoMediaInfo
import app.protobuf.FontSelector
import app.protobuf.ThumbnailSizeCalculator
import app.task.CancellationSource
import app.task.ScheduledRunnable
import app.task.SchedulingPolicy
import app.util.AppInstanceHelper
import app.util.MathUtil
import app.util.MediaUtils
import app.gallery.ui.AttachStateListener
import com.taltato.gallery.drawable.AnimatablePhotoDrawable
import com.taltato.gallery.fragment.DelayedRemoveTask as AnimationEndAction
import com.taltato.gallery.fragment.FilmstripFragment
import com.taltato.gallery.fragment.FilmstripHolderAction
import com.taltato.gallery.fragment.FilmstripItemCallback
import com.taltato.gallery.fragment.FilmstripItemCallback2
import com.taltato.gallery.fragment.FilmstripItemSwipeHandler
import com.taltato.gallery.fragment.FilmstripScrollCallback
import com.taltato.gallery.fragment.Fragment
import com.taltato.gallery.fragment.MediaFragment
import com.taltato.gallery.fragment.MediaGestureListener
import com.taltato.gallery.location.LocationManagerImpl
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.view.ColorTransformedContainer
import com.taltato.gallery.view.MediaView

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.Insets
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.location.Address
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.AbsSeekBar
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import java.io.Closeable
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

/** The holder's name before it was joined with FilmstripMediaInfoItemViewHolder (Kotlin-only). */
typealias FilmstripFragment2 = FilmstripMediaInfoItemViewHolder

class FilmstripMediaInfoItemViewHolder(
    @JvmField val fragment: FilmstripFragment,
    parent: ViewGroup,
) : TouchableViewHolder(
    LayoutInflater.from(fragment.requireContext())
        .inflate(2131558458, parent, false)
), Closeable {

    @JvmField var durationView: TextView? = null
    @JvmField var clickCallback: FilmstripScrollCallback? = null
    @JvmField var apertureView: TextView? = null
    @JvmField var swipeHandler: FilmstripItemSwipeHandler? = null
    @JvmField var focalLengthView: TextView? = null
    @JvmField var detailsFlinging = false
    @JvmField var dateTakenView: TextView? = null
    @JvmField var mediaScalingListener: FilmstripHolderAction? = null
    /**
     * Read from a dimension on the first fling and then cached. A value of 0 means it has not been
     * read yet.
     */
    @JvmField var flingDeceleration = 0.0f
    @JvmField var flingVelocity = 0.0f
    @JvmField var playRequested = false
    /**
     * elapsedRealtime of the last fling frame. It is above 0 only while a fling runs, and setting
     * it to 0 ends or cancels the fling.
     */
    @JvmField var flingStartTime = 0L
    @JvmField var playbackStarted = false
    @JvmField var flashView: TextView? = null
    @JvmField var videoStateListener: FilmstripHolderAction? = null
    @JvmField var videoStateChangedListener: FilmstripItemCallback2? = null
    @JvmField var mapView: InvalidatingView? = null
    @JvmField var detailsOpenedFlag = false
    @JvmField var closeCallback: FilmstripHolderAction? = null
    @JvmField var detailsOpenedCallback: FilmstripItemCallback2? = null
    @JvmField var contentRenderedListener: FilmstripHolderAction? = null
    @JvmField var audioReadyListener: FilmstripHolderAction? = null
    /** Told of a single tap on the media (the gesture listener); answers whether it toggled the controls. */
    @JvmField var lazyModeListener: FilmstripHolderAction? = null
    /** Told of a long press on the media with its event (the gesture listener); answers whether it took it. */
    @JvmField var mediaDragListener: FilmstripItemCallback2? = null
    /** Set by the filmstrip adapter (invalid content of the current page); no holder event fires it yet. */
    @JvmField var visibilityListener: FilmstripHolderAction? = null
    /** Set by the filmstrip adapter; no holder event fires it yet. */
    @JvmField var detailsToggleListener: FilmstripHolderAction? = null
    @JvmField var validContentChangedListener: FilmstripItemCallback2? = null
    @JvmField var addressView: TextView? = null
    @JvmField var doubleClickCallback: FilmstripScrollCallback? = null
    @JvmField var longClickCallback: FilmstripScrollCallback? = null
    @JvmField var dateContainer: View? = null
    @JvmField var seekBarBottomMargin = 0
    @JvmField var colorSpaceView: TextView? = null
    @JvmField var scrollCallback: FilmstripScrollCallback? = null
    @JvmField var displayBoundsChangedListener: FilmstripScrollCallback? = null
    @JvmField var deviceInfoView: TextView? = null
    @JvmField var mimeTypeView: TextView? = null
    @JvmField var pendingDetailsRestore = false
    @JvmField var detailsStateListener: FilmstripItemCallback2? = null
    @JvmField var firstRow: View? = null
    @JvmField var dragCallback: FilmstripItemCallback? = null
    @JvmField var resolutionLabelView: TextView? = null
    @JvmField var playbackRateView: TextView? = null
    @JvmField var flingCallback: FilmstripItemCallback? = null
    @JvmField var resolutionContainer: View? = null
    @JvmField var videoPositionListener: FilmstripHolderAction? = null
    @JvmField var videoProgressChangedListener: FilmstripItemCallback2? = null
    @JvmField var pathView: TextView? = null
    @JvmField var videoDurationListener: FilmstripHolderAction? = null
    @JvmField var videoDurationReadyListener: FilmstripItemCallback2? = null
    @JvmField var isoView: TextView? = null
    @JvmField var evView: TextView? = null
    @JvmField var shutterSpeedView: TextView? = null
    @JvmField var imageDetailView: TextView? = null
    @JvmField var hdrView: TextView? = null
    @JvmField var viewDetailView: TextView? = null

    /**
     * The view holding the camera model inside a RelativeLayout, centred while the HDR tag shows;
     * the page layout keeps the camera model in its details row, so it stays null there.
     */
    @JvmField var cameraModelContainer: View? = null
    @JvmField var hdrContentListener: FilmstripHolderAction? = null
    @JvmField var hdrContentChangedListener: FilmstripItemCallback2? = null
    /**
     * Duration of the seek-bar fade, read from a dimension when it is still 0 and cached after
     * that.
     */
    @JvmField var fadeDuration = 0L
    @JvmField var viewModeListener: FilmstripHolderAction? = null
    @JvmField var viewModeChangedListener: FilmstripItemCallback2? = null
    @JvmField var shortDateView: TextView? = null
    @JvmField var dateTimeView: TextView? = null
    @JvmField var flingAnimation: ScheduledRunnable? = null
    @JvmField var timeView: TextView? = null
    @JvmField var dragOffset = 0.0f
    @JvmField var dispatchingToMediaView = false
    @JvmField var exposureContainer: View? = null
    @JvmField var touchDown = false
    /** Set by the gesture listener on DOWN: the touch began on the visible details panel. */
    @JvmField var touchOnDetails = false
    /** Set by the gesture listener on DOWN: the touch began over the details' map view. */
    @JvmField var touchOnMap = false
    @JvmField var isTouching = false
    @JvmField var isHolding = false
    @JvmField var isMultiTouch = false
    @JvmField var hasMultiplePointers = false
    @JvmField var wasDetailsOpen = false
    @JvmField var holdStateCallback: FilmstripItemCallback2? = null
    /**
     * Set when the current media's address has been shown. onElementChanged then only resets the
     * flag, instead of cancelling addressCancellation.
     */
    @JvmField var addressesResolved = false
    @JvmField var metadataCancellation: CancellationSource? = null
    /**
     * Set through bindingDone by the metadata callback. onElementChanged resets it if set;
     * otherwise it cancels the pending extraction.
     */
    @JvmField var metadataExtracted = false
    @JvmField var videoProgressTask: ScheduledRunnable? = null
    @JvmField var scrollingMedia = false
    @JvmField var isScrolling = false
    /**
     * Reused buffers for the fit size and the fill size that applyDetailsTransform computes on
     * every call, made on first use.
     */
    @JvmField var mediaSize: Size2? = null
    @JvmField var mediaScaled = false
    @JvmField var mediaSizeTemp: Size2? = null
    @JvmField var draggingDetails = false
    @JvmField var tempLocation: IntArray? = null
    /**
     * While set, any change of the details state away from CLOSED also sets pendingDetailsRestore.
     */
    @JvmField var pendingRestoreFlag = false
    @JvmField var totalTimeView: TextView? = null
    @JvmField var seekBarContainer: View? = null
    @JvmField var addressCancellation: CancellationSource? = null
    @JvmField var seekBarAnimator: ViewPropertyAnimator? = null
    /**
     * Smallest side margin of the seek bar, read from a dimension when it is still 0.
     */
    @JvmField var defaultMargin = 0
    @JvmField var innerRow: View? = null
    @JvmField var autoHideControlsTask: ScheduledRunnable? = null
    @JvmField var addressRequest: ScheduledRunnable? = null

    /**
     * Set once the page is closed; a closed page never shows its info overlay again.
     */
    @JvmField var released = false

    fun isReleased(): Boolean = released
    @JvmField var currentTimeView: TextView? = null
    @JvmField var seekBarProgressDrawable: Drawable? = null
    @JvmField var cameraModelView: TextView? = null
    @JvmField var seekBar: SeekBar? = null
    @JvmField var cameraLensView: TextView? = null
    /**
     * The running fade of the seek-bar thumb. It is cancelled before each new fade starts.
     */
    @JvmField var thumbAlphaAnimator: ValueAnimator? = null
    @JvmField var exposureInfoView: TextView? = null
    @JvmField var touchFilter: Function3<Any?, Any?, Any?, Any?>? = null
    @JvmField var dimensionsView: TextView? = null
    @JvmField var seekingVideo = false
    /** The video state when a seek-bar drag began (SeekBarChangeHandler resumes playback from it). */
    @JvmField var seekBarDrawableListener: VideoState? = null
    @JvmField var titleContainer: View? = null
    @JvmField var titleView: TextView? = null

    /**
     * The share of the page the open panel takes. updateFilmstripRatio keeps it within 0.01 to 0.6
     * and fixes it at 0.5 in the side layout. The open and closed offsets, getDetailsFraction and
     * the media transform all derive from it.
     */
    @JvmField
    var filmstripRatio = 0.5f
    private var filmstripRatioEnabled = true
    /**
     * While false, flingMediaDetails ends any fling on its next frame.
     */
    private var flingEnabled = true

    /**
     * Gesture events of the page go to MediaGestureListener kind 2 with this holder.
     */
    @JvmField
    val gestureDetector = GestureDetector(fragment.requireContext(), MediaGestureListener(2, this))

    // Details panel slides in from the side instead of from the bottom
    @JvmField
    val landscapeLayout: Boolean = itemView.resources.let {
        // The side layout needs both the configuration's orientation and a boolean resource to
        // agree.
        it.configuration.orientation == 2 && it.getBoolean(2131034115)
    }

    /**
     * Whether the caller wants the media to take touches. The media view receives this only while
     * the details are CLOSED; setDetailsState and setUserInputEnabled both apply that rule.
     */
    @JvmField
    var userInputEnabled = true

    /**
     * Resolved lazily. bindMediaDetails reads it as LocationManagerImpl for addresses cached in
     * the media extras, and as LocationManager for the asynchronous lookup.
     */
    @JvmField
    val locationManagerHolder = LazyComponent(LocationManager::class.java, false, null)

    /**
     * The overlay that setContentLoadingVisible fades, and that applyDetailsTransform moves by the
     * same amount as the media.
     */
    @JvmField
    val mediaInfoRoot: View = itemView.requireViewById(2131362263)

    @JvmField
    val detailsContainer: ViewGroup = itemView.requireViewById(2131362142)
    /** The same panel, under the name the relayout action reads. */
    @JvmField val detailsPanel: View = detailsContainer

    /**
     * A strip along the panel's edge. updateDetailsScale stretches it by the open fraction and
     * flattens it to 0 while the panel is closed.
     */
    @JvmField
    val detailsShadow: View = itemView.requireViewById(2131362143)

    /**
     * Text put in rows that have no value, and the last fallback for the mime type row.
     */
    @JvmField
    val placeholderText: String = fragmentString(2131886239)

    @JvmField
    val colorMatrix: ColorMatrix

    init {
        // Desaturating matrix for the map preview; weight and offset come from resources
        val value = TypedValue()
        val resources = itemView.resources
        resources.getValue(2131165404, value, true)
        val weight = value.float
        resources.getValue(2131165405, value, true)
        val offset = value.float
        // Each of the red, green and blue outputs becomes weight × (R + G + B) + offset, the same
        // value for all three, so the map preview turns gray. Alpha passes through unchanged.
        colorMatrix = ColorMatrix(
            floatArrayOf(
                weight, weight, weight, 0.0f, offset,
                weight, weight, weight, 0.0f, offset,
                weight, weight, weight, 0.0f, offset,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            )
        )
    }

    /**
     * Zoom used by showGeoLocation. onElementChanged puts it back to DEFAULT when it clears a
     * visible map.
     */
    @JvmField
    var mapMode = MapMode.DEFAULT

    /** The map's zoom state, as the Java callers read and set it. */
    fun getMapMode(): MapMode = mapMode

    fun setMapMode(mode: MapMode) {
        mapMode = mode
    }

    @JvmField
    var lastDetailsState = MediaDetailsState.CLOSED

    @JvmField
    var dragStartState = MediaDetailsState.CLOSED

    /**
     * Read by bindMediaDetails to start the metadata extraction of the bound media.
     */
    @JvmField
    val mediaManagerHolder = LazyComponent(MediaManager::class.java, false, null)

    init {
        LazyComponent(MediaSetState::class.java, false, null)
    }

    @JvmField
    val audioSettingsHolder = LazyComponent(AudioSettingsHolder::class.java, false, null)

    /**
     * Reruns the overlay update (ControlsHideAction kind 6). It is posted on attach, on detach, by
     * bind and by setMediaViewVisible, and onElementChanged clears it.
     */
    @JvmField
    val fadeInHandler = ScheduledRunnable(ControlsHideAction(this, 6))

    /**
     * A reused list that getAddressesFromMediaExtras fills for formatAddress.
     */
    @JvmField
    val addressBuffer = PlainList<Address>(0, 0)

    /**
     * Whether the seek-bar controls are shown. hasPlayableDuration answers false while this is
     * false, which also keeps the seek bar disabled.
     */
    @JvmField
    var controlsVisible = true

    /**
     * Mirrors the mediaInfoRoot alpha set by setContentLoadingVisible. Because it starts true, a
     * first call with true changes nothing.
     */
    @JvmField
    var contentLoadingVisible = true

    /**
     * While false, openMediaDetails returns at once. setDetailsEnabled(false) also closes the
     * panel.
     */
    @JvmField
    var detailsEnabled = true

    /**
     * The last insets given to setInsets. An equal value is ignored there.
     */
    @JvmField
    var windowInsets: Insets = Insets.NONE

    /**
     * Changed only through setDetailsState, which notifies detailsStateListener and switches media
     * touches.
     */
    @JvmField
    var detailsState = MediaDetailsState.CLOSED

    /**
     * The media bound to this page, or null while it is empty.
     */
    val mediaInfo: Any?
        get() = element

    /**
     * The metadata flag and the details rows under the names the metadata callback
     * (CallbackDispatcher kind 0) uses for them.
     */
    var bindingDone: Boolean
        get() = metadataExtracted
        set(value) {
            metadataExtracted = value
        }

    val exifInfoContainer: View?
        get() = exposureContainer

    val mediaDetailContainer: View?
        get() = firstRow

    val contentView: ViewGroup
        get() = detailsContainer

    val mediaInfoPanel: View?
        get() = innerRow

    /**
     * Every event of the media view comes back to this holder through small listener objects.
     * Their kind numbers pick which event each one handles.
     */
    @JvmField
    val mediaView: MediaView = itemView.requireViewById<MediaView>(2131362140).also {
        it.audioReadyListener = MediaViewClickHandler(this, 0)
        it.contentRenderedListener = MediaViewClickHandler(this, 1)
        it.fallbackColor = getColor(2131100584)
        it.flingOnEdgeOfMediaListener = MediaGestureHandler(this)
        it.hdrContentChangedListener = MediaStateListener(this, 0)
        it.validContentChangedListener = MediaStateListener(this, 1)
        it.mediaDimensionChangedListener = DimensionChangedListener(5, this)
        it.mediaDisplayBoundsChangedListener = MediaLayoutForwarder(this)
        it.thumbnailCache = FilmstripThumbnailLoader(this)
        it.useLargeThumbnailOnly = true
        it.videoDurationReadyListener = MediaStateListener(this, 2)
        it.videoPositionChangedListener = MediaStateListener(this, 3)
        it.videoStateChangedListener = MediaStateListener(this, 4)
        it.viewModeChangedListener = MediaStateListener(this, 5)
    }

    init {
        // Touches on this view go to MediaTouchListener kind 1 with this holder.
        itemView.requireViewById<View>(2131362438).setOnTouchListener(MediaTouchListener(1, this))
        itemView.addOnAttachStateChangeListener(AttachStateListener(1, this))
        val shadowParams = detailsShadow.layoutParams
        // The shadow is a strip whose thickness comes from a dimension. The axis set to 1 here
        // stays unscaled; the other axis is scaled by updateDetailsScale.
        if (landscapeLayout) {
            detailsShadow.scaleY = 1.0f
            shadowParams.width = getDimensionPixelSize(2131165398)
            shadowParams.height = -1
        } else {
            detailsShadow.scaleX = 1.0f
            shadowParams.width = -1
            shadowParams.height = getDimensionPixelSize(2131165398)
        }
    }

    /**
     * Null when the panel has no map container, and then showGeoLocation never creates a map. A
     * single MapOutlineProvider is made on first use and kept in the companion, so every holder
     * shares it.
     */
    @JvmField
    val mapContainer: View? = detailsContainer.findViewById<View>(2131362051)?.also {
        var provider = FilmstripFragment2.outlineProvider
        if (provider == null) {
            provider = MapOutlineProvider()
            FilmstripFragment2.outlineProvider = provider
        }
        it.setOutlineProvider(provider)
    }

    init {
        // Layout changes of the page (kind 0) and of the panel (kind 1) go to
        // HolderLayoutChangeListener.
        itemView.addOnLayoutChangeListener(HolderLayoutChangeListener(this, 0))
        detailsContainer.addOnLayoutChangeListener(HolderLayoutChangeListener(this, 1))
        // Each frame of the panel's slide animation reaches AnimatorUpdateDispatcher kind 1 with
        // this holder.
        detailsContainer.animate().setUpdateListener(AnimatorUpdateDispatcher(1, this))
        // The two layouts anchor the panel differently. The side layout also hides one view of the
        // page when the layout has it.
        if (landscapeLayout) {
            val params = detailsContainer.layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = -9999
            params.gravity = 53
            val hiddenView = itemView.findViewById<View>(2131362252)
            if (hiddenView != null) {
                hiddenView.visibility = View.GONE
            }
        } else {
            val params = detailsContainer.layoutParams as FrameLayout.LayoutParams
            params.height = -2
            params.width = -1
            params.gravity = 80
            params.topMargin = -9999
        }
    }

    /**
     * Taken once from the inflated panel, so setInsets always adds the insets to the original
     * padding instead of piling them up.
     */
    @JvmField
    val paddingInsets: Insets = Insets.of(
        detailsContainer.paddingLeft,
        detailsContainer.paddingTop,
        detailsContainer.paddingRight,
        detailsContainer.paddingBottom
    )

    /**
     * Marks the page released and detaches the map view if one was created.
     */
    override fun close() {
        released = true
        val executor = mapView
        if (executor != null) {
            executor.onDetach()
        }
    }

    /**
     * The translation at which the open panel rests. In the bottom layout this is i − ratio ×
     * height. For example, with a page of 2000, ratio 0.4 and a panel of 800, it is 800 − 800 = 0,
     * so the panel sits flush. It is 0 in the side layout.
     */
    fun getOpenOffset(i: Int): Float {
        if (landscapeLayout) {
            return 0.0f
        }
        val itemView = this.itemView
        val height = itemView.height.toFloat()
        return (1 - filmstripRatio) * height - (itemView.height - i)
    }

    /**
     * How far open the panel is: (panel size − translation) ÷ (ratio × page size), measured along
     * height in the bottom layout and width in the side layout. For example, with a page of 2000,
     * ratio 0.4 and panel 800: translation 0 gives 800 ÷ 800 = 1, and translation 800 gives 0. It
     * returns 0 before the page has a size.
     */
    fun getDetailsFraction(i: Int, i2: Int): Float {
        val detailsContainer = this.detailsContainer
        val itemView = this.itemView
        val f3: Float
        val f7: Float
        val f: Float
        val translation: Float
        if (landscapeLayout) {
            val n = itemView.width
            if (n <= 0) {
                return 0.0f
            }
            val f4 = n.toFloat()
            f3 = 1.0f * f4
            f7 = f3 - (1 - filmstripRatio) * f4
            f = (n - i).toFloat()
            translation = detailsContainer.translationX
        } else {
            val n = itemView.height
            if (n <= 0) {
                return 0.0f
            }
            val f4 = n.toFloat()
            f3 = 1.0f * f4
            f7 = f3 - (1 - filmstripRatio) * f4
            f = (n - i2).toFloat()
            translation = detailsContainer.translationY
        }
        return (f3 - (translation + f)) / f7
    }

    /**
     * The translation at which the closed panel rests. In the bottom layout this is the panel's
     * own height (i), pushing it just off the bottom. In the side layout it is ratio × width, for
     * example 0.5 × 1200 = 600.
     */
    fun getClosedOffset(i: Int): Float {
        val itemView: View = itemView
        if (landscapeLayout) {
            val f3: Float = itemView.width * 1.0f
            val f2 = itemView.width.toFloat()
            return f3 - (1 - filmstripRatio) * f2
        }
        return itemView.height * 1.0f - (itemView.height - i)
    }

    /**
     * f divides the slide duration (a larger value means a faster close), and z chooses between
     * animating and jumping. It does nothing when the panel is already CLOSED.
     */
    fun closeMediaDetails(f: Float, z: Boolean) {
        if (detailsState == MediaDetailsState.CLOSED) {
            return
        }
        // A running fling would keep moving the panel, so it is stopped first.
        if (flingStartTime > 0L) {
            Log.println(5, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "closeMediaDetails, cancel flinging media details")
            flingStartTime = 0L
            val animation = flingAnimation
            if (animation != null) {
                animation.cancel()
            }
        } else {
            Log.println(5, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "closeMediaDetails")
        }
        // The fraction sets the duration: 500 ms × fraction ÷ max(1, f). For example, a fully open
        // panel with f = 2.5 slides shut in 200 ms.
        val max = Math.max(0.0f, Math.min(1.0f, getProgressFraction(this)))
        val detailsContainer = this.detailsContainer
        val allAlphas = detailsContainer.animate()
        allAlphas.cancel()
        val z2 = landscapeLayout
        if (z) {
            detailsFlinging = true
            allAlphas.setDuration(MathUtil.roundToLong(500L * max / Math.max(1.0f, f))).setInterpolator(fastInterpolator)
                .withEndAction(DeferredViewAction(detailsContainer, 1))
            if (z2) {
                allAlphas.translationX(getClosedOffset(detailsContainer.height))
            } else {
                allAlphas.translationY(getClosedOffset(detailsContainer.height))
            }
            allAlphas.withEndAction(ControlsHideAction(this, 4))
        } else {
            // Jumping shut: children are made transparent, the panel becomes invisible and moves
            // to the closed offset.
            val childCount = detailsContainer.childCount
            for (i in 0 until childCount) {
                detailsContainer.getChildAt(i).alpha = 0.0f
            }
            detailsContainer.visibility = View.INVISIBLE
            if (z2) {
                detailsContainer.translationX = getClosedOffset(detailsContainer.height)
            } else {
                detailsContainer.translationY = getClosedOffset(detailsContainer.height)
            }
            detailsFlinging = false
        }
        // The state here is still not CLOSED, so the media follows the panel's actual progress.
        // Bits 1 and 2 make it use the panel's current size.
        applyDetailsTransform(this, 0, 0, 7)
        updateDetailsScale()
        mediaView.userInputEnabled = userInputEnabled
        // The state changes last, after the panel and the media are placed, so
        // detailsStateListener sees the final layout.
        setDetailsState(MediaDetailsState.CLOSED)
    }

    /**
     * A fresh copy, so callers can change it without touching the media view's bounds.
     */
    val mediaBounds: Rect
        get() {
            val rect = Rect()
            rect.set(mediaView.mediaDisplayBounds)
            return rect
        }

    /** Same as [flingMediaDetails], under the name the deferred actions call. */
    fun updateInfoLayout() = flingMediaDetails()

    /**
     * Runs one frame of a panel fling, then reschedules itself on the next vsync until the
     * velocity runs out or the panel hits a bound.
     */
    fun flingMediaDetails() {
        if (!flingEnabled) {
            flingStartTime = 0L
        }
        if (flingStartTime <= 0L) {
            return
        }
        // A velocity of 1 or less counts as stopped.
        if (Math.abs(flingVelocity) <= 1.0f) {
            if (LogConfig.isDebugEnabled) {
                Log.println(2, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "flingMediaDetails, complete")
            }
            flingStartTime = 0L
            return
        }
        if (flingDeceleration == 0.0f) {
            flingDeceleration = getDimension(2131427341).toFloat()
        }
        val currentTimeMillis = SystemClock.elapsedRealtime()
        // Seconds since the previous frame, because flingStartTime moves to now on every frame.
        val elapsed = (currentTimeMillis - flingStartTime) / 1000.0f
        val startVelocity = flingVelocity
        // Time needed for the velocity to decay to zero
        val stopTime = Math.abs(startVelocity / flingDeceleration)
        val velocity: Float
        // Once the whole interval lies past the stop time, the new velocity is 0.
        if (stopTime >= elapsed) {
            val speed = flingDeceleration * elapsed + Math.abs(startVelocity)
            velocity = Math.signum(startVelocity) * speed
        } else {
            velocity = 0.0f
        }
        flingVelocity = velocity
        flingStartTime = currentTimeMillis
        var z = false
        val detailsContainer = this.detailsContainer
        if (landscapeLayout) {
            // The panel moves by the mean of the old and new velocities times the interval. In the
            // side layout, a panel taller than the page scrolls vertically between 0 and page
            // height − panel height, and either bound ends the fling.
            val translationY = (startVelocity + velocity) * elapsed * 0.5f + detailsContainer.translationY
            val f2 = itemView.height.toFloat() - detailsContainer.height
            if (translationY >= 0.0f) {
                detailsContainer.translationY = 0.0f
                z = true
            } else if (!(translationY <= f2)) {
                detailsContainer.translationY = translationY
            } else {
                detailsContainer.translationY = f2
                z = true
            }
        } else {
            // In the bottom layout the panel only moves down from 0. Reaching 0 ends the fling.
            val translationY = (startVelocity + velocity) * elapsed * 0.5f + detailsContainer.translationY
            if (translationY > 0.0f) {
                detailsContainer.translationY = translationY
            } else {
                detailsContainer.translationY = 0.0f
                z = true
            }
        }
        updateDetailsScale()
        // Another frame is scheduled only while the velocity lasts beyond this interval and no
        // bound was hit.
        if (!(stopTime <= elapsed) && !z) {
            if (flingAnimation == null) {
                // Created once on the main looper, with vsync scheduling, running
                // ControlsHideAction kind 2.
                flingAnimation = ScheduledRunnable(Handler(Looper.getMainLooper()), SchedulingPolicy.VSYNC, ControlsHideAction(this, 2))
            }
            flingAnimation!!.schedule(0L)
            return
        }
        if (LogConfig.isDebugEnabled) {
            Log.println(2, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "flingMediaDetails, complete")
        }
        flingStartTime = 0L
    }

    /**
     * True only while the controls are visible and the media is an ExtendedMediaInfo with a
     * positive frame count, or a looping video whose duration is known.
     */
    fun hasPlayableDuration(): Boolean {
        if (controlsVisible) {
            val info = mediaInfo as? ExtendedMediaInfo
            if (info != null) {
                if (info.frameCount <= 0L) {
                    val mediaView = this.mediaView
                    if (!mediaView.isVideoLooping || mediaView.videoDuration <= 0L) {
                        return false
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * With animate, an already hidden bar is left alone. Without it, the hide is always applied,
     * which also disables the seek bar and clears the opened flag.
     */
    fun hideMediaControls(animate: Boolean) {
        if (!controlsVisible && animate) {
            return
        }
        var seekBarLayout = this.seekBarContainer
        if (seekBarLayout == null) {
            // Looked up on first use, and its margins are fixed at that moment.
            seekBarLayout = itemView.requireViewById<View>(2131362463)
            this.seekBarContainer = seekBarLayout
            updateSeekBarMargins()
        }
        val hideTask = autoHideControlsTask
        if (hideTask != null) {
            hideTask.cancel()
        }
        // The thumb disappears at once, whichever path follows.
        setSeekBarThumbAlpha(255, 0, false)
        controlsVisible = false
        val runningAnimator = seekBarAnimator
        if (runningAnimator != null) {
            runningAnimator.cancel()
        }
        seekBarAnimator = null
        if (animate) {
            // Fades the bar out. AnimationEndAction kind 7 runs when the fade ends, and the
            // animator is kept so a later show can cancel it.
            val allAlphas = seekBarLayout!!.animate().alpha(0.0f)
            if (fadeDuration <= 0L) {
                fadeDuration = getDimension(2131427339).toLong()
            }
            val fadeAnimator = allAlphas.setDuration(fadeDuration)
            fadeAnimator.withEndAction(AnimationEndAction(7, this, fadeAnimator))
            fadeAnimator.start()
            seekBarAnimator = fadeAnimator
            return
        }
        seekBarLayout!!.animate().cancel()
        seekBarLayout.alpha = 0.0f
        val bar = seekBar
        if (bar != null) {
            bar.isEnabled = false
        }
        setDetailsOpened(false)
    }

    /**
     * True only when the presenter is a PhotoView whose drawable reports hdr. Every other
     * presenter gives false.
     */
    val isAnimating: Boolean
        get() {
            val mediaPresenter = mediaView.mediaPresenter
            return ((mediaPresenter as? PhotoView)?.photoDrawable?.hdr ?: false)
        }

    /**
     * True only once the photo or video presenter has rendered its content.
     */
    fun canScrollMedia(): Boolean {
        val mediaPresenter = mediaView.mediaPresenter
        if (mediaPresenter is PhotoView) {
            return mediaPresenter.isContentRendered
        }
        return if (mediaPresenter is VideoView) {
            mediaPresenter.contentRendered
        } else false
    }

    /**
     * z forces the panel to its open offset, even when it is already open or further out. z2
     * animates the move, and f divides its duration. Nothing happens while details are disabled,
     * or when the panel is already open and z is false.
     */
    fun openMediaDetails(z: Boolean, z2: Boolean, f: Float) {
        if (!detailsEnabled || detailsState == MediaDetailsState.OPENED && !z) {
            return
        }
        // The map is centred before the panel shows.
        showGeoLocation()
        if (flingStartTime > 0L) {
            Log.println(5, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "openMediaDetails, cancel flinging media details")
            flingStartTime = 0L
            val animation = flingAnimation
            if (animation != null) {
                animation.cancel()
            }
        } else {
            Log.println(5, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "openMediaDetails")
        }
        val detailsContainer = this.detailsContainer
        val allAlphas = detailsContainer.animate()
        allAlphas.cancel()
        detailsContainer.visibility = View.VISIBLE
        // Duration: 500 ms × |1 − fraction| ÷ max(1, f). For example, a panel a quarter open with
        // f = 1 takes 375 ms.
        val max = Math.max(0.0f, getProgressFraction(this))
        val z3 = landscapeLayout
        // Without z the smaller translation wins, so opening never pulls back a panel that is
        // already further out than its open offset.
        val openOffset = if (z3) {
            if (z) getOpenOffset(detailsContainer.height) else Math.min(detailsContainer.translationX, getOpenOffset(detailsContainer.height))
        } else if (z) {
            getOpenOffset(detailsContainer.height)
        } else {
            Math.min(detailsContainer.translationY, getOpenOffset(detailsContainer.height))
        }
        if (z2) {
            detailsFlinging = true
            allAlphas.setDuration(MathUtil.roundToLong(Math.abs(1 - max) * 500L / Math.max(1.0f, f))).setInterpolator(slowInterpolator)
            if (z3) {
                allAlphas.translationX(openOffset)
                // In the side layout, a forced open also scrolls the panel back to its top.
                if (z) {
                    allAlphas.translationY(0.0f)
                }
            } else {
                allAlphas.translationY(openOffset)
            }
            allAlphas.withEndAction(ControlsHideAction(this, 5))
        } else {
            // Jumping open: the children become fully opaque and the panel is placed directly.
            val childCount = detailsContainer.childCount
            for (i in 0 until childCount) {
                detailsContainer.getChildAt(i).alpha = 1.0f
            }
            if (z3) {
                detailsContainer.translationX = openOffset
                if (z) {
                    detailsContainer.translationY = 0.0f
                }
            } else {
                detailsContainer.translationY = openOffset
            }
            detailsFlinging = false
        }
        applyDetailsTransform(this, 0, 0, 7)
        updateDetailsScale()
        val mediaView = this.mediaView
        // A gesture that was being passed on to the media view is cancelled there, so it does not
        // continue under the panel.
        if (dispatchingToMediaView) {
            Log.println(5, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "cancelDispatchingTouchEventsToMediaView")
            dispatchingToMediaView = false
            ViewUtilsKt.cancelTouch(mediaView)
        }
        // While open the media takes no touches and is shown fitted inside its area.
        mediaView.userInputEnabled = false
        mediaView.viewMode = ViewMode.FIT_INNER
        setDetailsState(MediaDetailsState.OPENED)
    }

    fun restartVideo() {
        mediaView.restartVideo()
    }

    /**
     * Shows or hides the seek bar for the bound media. The frame count is used as the duration in
     * milliseconds, and a looping video with no frame count uses the view's duration.
     */
    fun updateVideoProgress() {
        val mediaInfo = this.mediaInfo as? ExtendedMediaInfo
        if (mediaInfo != null) {
            var frameCount = mediaInfo.frameCount
            val mediaView = this.mediaView
            if (frameCount == 0L && mediaView.isVideoLooping) {
                frameCount = mediaView.videoDuration
            }
            if (frameCount > 0L) {
                val itemView: View = itemView
                // Container, time labels, seek bar and progress drawable are each looked up or
                // made once and then cached in their fields.
                if (this.seekBarContainer == null) {
                    val seekBarLayout = itemView.requireViewById<View>(2131362463)
                    this.seekBarContainer = seekBarLayout
                    updateSeekBarMargins()
                }
                var currentTime: TextView? = currentTimeView
                if (currentTime == null) {
                    currentTime = itemView.requireViewById<TextView>(2131362462)
                    currentTimeView = currentTime
                }
                var totalTime: TextView? = totalTimeView
                if (totalTime == null) {
                    totalTime = itemView.requireViewById<TextView>(2131362456)
                    totalTimeView = totalTime
                }
                var mSeekBar = seekBar
                if (mSeekBar != null) {
                    mSeekBar.progressDrawable = null
                } else {
                    val bar: SeekBar = itemView.requireViewById(2131362464)
                    bar.setOnSeekBarChangeListener(SeekBarChangeHandler(0, this))
                    val activity = fragment.activity
                    // In multi-window mode the bar's top padding is removed.
                    if (activity != null && activity.isInMultiWindowMode) {
                        bar.setPaddingRelative(0, 0, 0, bar.paddingBottom)
                    } else {
                        bar.setPaddingRelative(0, bar.paddingTop, 0, bar.paddingBottom)
                    }
                    // The thumb starts invisible, and setSeekBarThumbAlpha fades it in later.
                    bar.thumb.alpha = 0
                    seekBar = bar
                    mSeekBar = bar
                }
                var progressDrawable = seekBarProgressDrawable
                if (progressDrawable == null) {
                    progressDrawable = getDrawable(2131230929)
                    seekBarProgressDrawable = progressDrawable
                }
                mSeekBar.progressDrawable = progressDrawable
                // Both times are rounded to whole seconds and split into hours, minutes and
                // seconds. For example, 95,000 ms gives 95 s, shown as "01:35".
                val duration = frameCount.toFloat()
                val totalSeconds = MathUtil.roundToLong(duration / 1000.0f)
                val j2: Long = 60L
                val l2 = totalSeconds % j2
                val l3 = totalSeconds / j2 % j2
                val j3: Long = 3600L
                val l4 = totalSeconds / j3
                val videoPosition = mediaView.videoPosition.toFloat()
                val positionSeconds = MathUtil.roundToLong(videoPosition / 1000.0f)
                val l5 = positionSeconds % j2
                val l6 = positionSeconds / j2 % j2
                val l8 = positionSeconds / j3
                val format: String
                val format2: String
                // The hours form is used only when the total reaches one hour, and the position
                // then uses the same form, for example "0:05:09" against "1:02:05".
                if (l4 > 0L) {
                    val locale = Locale.US
                    format = String.format(locale, "%d:%02d:%02d", l4, l3, l2)
                    format2 = String.format(locale, "%d:%02d:%02d", l8, l6, l5)
                } else {
                    val locale = Locale.US
                    format = String.format(locale, "%02d:%02d", l3, l2)
                    format2 = String.format(locale, "%02d:%02d", l6, l5)
                }
                seekBarContainer!!.visibility = View.VISIBLE
                seekBarContainer!!.requestLayout()
                currentTime.text = format2
                totalTime.text = format
                // The bar counts in steps of 100 ms, so 95,000 ms gives a maximum of 950.
                mSeekBar.max = MathUtil.roundToInt(duration / 100.0f)
                mSeekBar.progress = MathUtil.roundToInt(videoPosition / 100.0f)
                mSeekBar.isEnabled = hasPlayableDuration()
                return
            }
            // With no duration the bar is hidden, if it was ever created.
            val seekBarLayout = seekBarContainer
            if (seekBarLayout != null) {
                seekBarLayout.visibility = View.GONE
                return
            }
        } else {
            val seekBarLayout = seekBarContainer
            if (seekBarLayout != null) {
                seekBarLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Shows or hides the info overlay through its alpha. A repeated value does nothing.
     */
    fun setContentLoadingVisible(z: Boolean) {
        if (contentLoadingVisible == z) {
            return
        }
        contentLoadingVisible = z
        val mediaInfoRoot = this.mediaInfoRoot
        if (z) {
            mediaInfoRoot.alpha = 1.0f
            if (LogConfig.isDebugEnabled) {
                val tag: String = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder")
                val info = mediaInfo as MediaInfo?
                Log.println(2, tag, "canShowMediaContentLoading, show : " + info?.key)
            }
            return
        }
        mediaInfoRoot.alpha = 0.0f
        if (LogConfig.isDebugEnabled) {
            val tag2: String = TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder")
            val info2 = mediaInfo as MediaInfo?
            Log.println(2, tag2, "canShowMediaContentLoading, hide : " + info2?.key)
        }
    }

    /**
     * Gives a photo still without real content an early image. The drawable's main content is
     * replaced only while it is empty or only its placeholder, so loaded content is never
     * overwritten.
     */
    fun setInitialContent(content: Drawable) {
        val mediaPresenter = mediaView.mediaPresenter
        if (mediaPresenter is PhotoView) {
            val photoDrawable = mediaPresenter.photoDrawable
            if (photoDrawable != null) {
                val photo: PhotoMediaInfo? = photoDrawable.photo
                if (photo != null) {
                    val mainContent = photoDrawable.mainContent
                    if (mainContent == null || mainContent === photoDrawable.placeholder) {
                        Log.println(3, TaskUtils.galleryTag("PhotoDrawable"), "setInitialContent, set initial content for photo " + photo.key)
                        photoDrawable.placeholder = content
                        photoDrawable.switchContent(content, photo, false)
                    }
                }
            }
        }
    }

    fun setLazyMode(z: Boolean) {
        mediaView.lazyMode = z
    }

    /**
     * Disabling closes the panel at once, without animation.
     */
    fun setDetailsEnabled(z: Boolean) {
        detailsEnabled = z
        if (!z) {
            closeMediaDetails(1.0f, false)
        }
    }

    /**
     * Adds the window insets to the panel's original padding: top, right and bottom in the side
     * layout, and only bottom in the bottom layout. It then recomputes the ratio and the panel
     * size once the page has a size.
     */
    fun setInsets(insets: Insets) {
        if (windowInsets == insets) {
            return
        }
        windowInsets = insets
        val landscapeLayout = this.landscapeLayout
        val paddingInsets = this.paddingInsets
        val detailsContainer = this.detailsContainer
        if (landscapeLayout) {
            detailsContainer.setPadding(paddingInsets.left, paddingInsets.top + insets.top, paddingInsets.right + insets.right, paddingInsets.bottom + insets.bottom)
        } else {
            detailsContainer.setPadding(paddingInsets.left, paddingInsets.top, paddingInsets.right, paddingInsets.bottom + insets.bottom)
        }
        val itemView = this.itemView
        var width = itemView.width
        val height = itemView.height
        if (width > 0 && height > 0) {
            updateFilmstripRatio(width, height)
            if (landscapeLayout) {
                // The side panel takes ratio × page width, for example 0.5 × 1200 = 600.
                val detailsWidth = MathUtil.roundToInt(width * filmstripRatio)
                val layoutParams = detailsContainer.layoutParams as FrameLayout.LayoutParams
                layoutParams.width = detailsWidth
                detailsContainer.measure(View.MeasureSpec.makeMeasureSpec(detailsWidth, Int.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0))
                val measuredHeight = detailsContainer.measuredHeight.toFloat()
                // A panel scrolled up so far that its bottom is above the page bottom is moved
                // down until the bottoms meet. For example, with page 900, panel 1200 and
                // translationY −500, the bottom is at 700, so translationY becomes −300.
                if (detailsContainer.translationY + measuredHeight < height) {
                    detailsContainer.translationY = (height - detailsContainer.measuredHeight).toFloat()
                }
                width = detailsWidth
            } else {
                // The bottom panel is at least ratio × page height tall.
                detailsContainer.minimumHeight = MathUtil.roundToInt(height * filmstripRatio)
                detailsContainer.measure(View.MeasureSpec.makeMeasureSpec(width, Int.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0))
            }
            detailsContainer.requestLayout()
            // Uses the new width and measured height. Bit 0 is set, so a closed panel leaves the
            // media at identity.
            applyDetailsTransform(this, width, detailsContainer.measuredHeight, 1)
            updateDetailsScale()
        }
    }

    /**
     * Stores the state once and notifies detailsStateListener. Media touches are on only for
     * CLOSED combined with userInputEnabled.
     */
    fun setDetailsState(v_: MediaDetailsState) {
        if (detailsState == v_) {
            return
        }
        detailsState = v_
        val listener = detailsStateListener
        if (listener != null) {
            listener.invoke(this, v_)
        }
        val v_2 = MediaDetailsState.CLOSED
        val z = v_ == v_2
        mediaView.userInputEnabled = z && userInputEnabled
        if (v_ != v_2 && pendingRestoreFlag) {
            pendingDetailsRestore = true
        }
    }

    /**
     * While the panel is not CLOSED, applyDetailsTransform sets the media scaling from the panel's
     * progress, so calls made here are refused and logged.
     */
    fun setMediaScaling(f: Float) {
        if (detailsState == MediaDetailsState.CLOSED) {
            mediaView.mediaScaling = f
            return
        }
        Log.println(6, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "setMediaScaling, cannot set scaling when media details state is " + detailsState)
    }

    /**
     * Refused while the panel is not CLOSED, as in setMediaScaling.
     */
    fun setMediaTranslationY(f: Float) {
        if (detailsState == MediaDetailsState.CLOSED) {
            mediaView.mediaTranslationY = f
            return
        }
        Log.println(6, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "setMediaTranslationY, cannot set translation when media details state is " + detailsState)
    }

    /** Fades the media view (the filmstrip's enter animation); the details panel keeps its own alpha. */
    fun setMediaAlpha(alpha: Float) {
        mediaView.alpha = alpha
    }

    /**
     * Invisible rather than removed, so the media view keeps its layout. The overlay update is
     * posted again.
     */
    fun setMediaViewVisible(z: Boolean) {
        val i = if (z) View.VISIBLE else View.INVISIBLE
        mediaView.visibility = i
        ScheduledRunnable.tryPostNow(fadeInHandler)
    }

    /**
     * The media view gets the new value now only while the panel is CLOSED. Otherwise
     * setDetailsState applies it when the panel closes.
     */
    fun setUserInputEnabled(z: Boolean) {
        if (userInputEnabled == z) {
            return
        }
        userInputEnabled = z
        if (detailsState == MediaDetailsState.CLOSED) {
            mediaView.userInputEnabled = z
        }
    }

    /** Same as [setUserInputEnabled] (whether the media takes touches), under the filmstrip's name. */
    fun setMediaContentEnabled(enabled: Boolean) = setUserInputEnabled(enabled)

    /** Scales the media while the page is dragged down ([setMediaScaling]), under the scroll callback's name. */
    fun fadeDuration(scale: Float) = setMediaScaling(scale)

    /** Hides the media controls ([hideMediaControls]) when a drag-down starts, under the scroll callback's name. */
    fun flingAnimation(animate: Boolean) = hideMediaControls(animate)

    /**
     * Pauses what plays on the page: the video of a video (or container) presenter, otherwise the
     * photo's own content ([pauseVideo]).
     */
    fun pause() {
        when (val presenter = mediaView.mediaPresenter) {
            is VideoView -> presenter.pauseVideo()
            is MediaContainerView -> presenter.video?.pauseVideo()
            else -> pauseVideo()
        }
    }

    /** Whether a details fling may run; switching it off also stops one that is running. */
    fun setFlingEnabled(enabled: Boolean) {
        flingEnabled = enabled
        if (!enabled && flingStartTime > 0L) {
            flingStartTime = 0L
            flingAnimation?.cancel()
        }
    }

    /**
     * Whether layout changes recompute [filmstripRatio]; while off, the panel keeps its current
     * share of the page.
     */
    fun setFilmstripRatioEnabled(enabled: Boolean) {
        filmstripRatioEnabled = enabled
    }

    /**
     * Calls detailsOpenedCallback only when the flag actually changes.
     */
    fun setDetailsOpened(z: Boolean) {
        if (detailsOpenedFlag == z) {
            return
        }
        detailsOpenedFlag = z
        val callback = detailsOpenedCallback
        if (callback != null) {
            callback.invoke(this, z)
        }
    }

    fun setViewMode(viewMode: ViewMode) {
        mediaView.viewMode = viewMode
    }

    /**
     * With animate, bars that are already visible are left alone. Without it, the bar is shown at
     * full alpha at once.
     */
    fun setMediaControlsVisible(z: Boolean) {
        if (controlsVisible && z) {
            return
        }
        // Set before the seek bar's enabled state is read, because hasPlayableDuration answers
        // false while controls are hidden.
        controlsVisible = true
        val runningAnimator = seekBarAnimator
        if (runningAnimator != null) {
            runningAnimator.cancel()
        }
        seekBarAnimator = null
        if (z) {
            var animator: ViewPropertyAnimator? = null
            // With no seek-bar container yet nothing is faded, and seekBarAnimator stays null.
            val seekBarLayout = seekBarContainer
            if (seekBarLayout != null) {
                val bar = seekBar
                if (bar != null) {
                    bar.isEnabled = hasPlayableDuration()
                }
                val allAlphas = seekBarLayout.animate().alpha(1.0f)
                if (fadeDuration <= 0L) {
                    fadeDuration = getDimension(2131427339).toLong()
                }
                animator = allAlphas.setDuration(fadeDuration)
                animator.start()
            }
            seekBarAnimator = animator
            return
        }
        val seekBarLayout2 = this.seekBarContainer
        if (seekBarLayout2 != null) {
            seekBarLayout2.animate().cancel()
            seekBarLayout2.alpha = 1.0f
            val bar = seekBar
            if (bar != null) {
                bar.isEnabled = hasPlayableDuration()
            }
        }
    }

    /**
     * Centres the map preview on the bound media's location, creating the map view on first use.
     */
    fun showGeoLocation() {
        val mediaInfo = this.mediaInfo as MediaInfo?
        if (mediaInfo == null) {
            return
        }
        var location = mediaInfo.exif
        if (location == null) {
            return
        }
        // A location of exactly (0, 0) counts as none.
        if (location.latitude == 0.0 && location.longitude == 0.0) {
            location = null
        }
        if (location == null) {
            return
        }
        // The map view is made only when the map container and its inner group exist. Otherwise
        // the method returns, and a later call tries again.
        var executor: InvalidatingView? = mapView
        if (executor == null) {
            var invalidatingView: InvalidatingView? = null
            val container = mapContainer
            if (container != null) {
                val viewById = container.findViewById<ViewGroup>(2131362048)
                if (viewById != null) {
                    // Only a ColorTransformedContainer gets the gray colorMatrix.
                    if (viewById is ColorTransformedContainer) {
                        viewById.colorMatrix = this.colorMatrix
                    }
                    val context = viewById.context
                    invalidatingView = InvalidatingView(context)
                    Log.println(3, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "showGeoLocation, create map view")
                    viewById.addView(invalidatingView)
                    invalidatingView.setDestroyMode(false)
                    invalidatingView.setMultiTouchControls(false)
                    invalidatingView.setTileSource(mapTileSource)
                    mapView = invalidatingView
                }
            }
            if (invalidatingView == null) {
                return
            }
            executor = invalidatingView
        }
        if (LogConfig.isDebugEnabled) {
            Log.println(2, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "showGeoLocation, show geo-location on map")
        }
        // Zoom comes from mapMode, and the centre from the media's coordinates.
        val controller = executor.controller
        (controller as org.osmdroid.views.MapController).setZoom(mapMode.zoomLevel)
        val controller1 = executor.controller
        (controller1 as org.osmdroid.views.MapController).setCenter(org.osmdroid.util.GeoPoint(location.latitude, location.longitude))
        val overlayManager = executor.overlayManager as org.osmdroid.views.overlay.DefaultOverlayManager
        val tilesOverlay: org.osmdroid.views.overlay.TilesOverlay? = overlayManager.tilesOverlay
        var iterator: ListIterator<*>? = null
        while (iterator == null) {
            try {
                val list = overlayManager.overlays()
                iterator = list.listIterator(list.size)
            } catch (e: IndexOutOfBoundsException) {
                // the overlay list may change concurrently; retry
            }
        }
        val iterator2 = iterator!!
        while (iterator2.hasPrevious()) {
            iterator2.previous() as org.osmdroid.views.overlay.Overlay
        }
    }

    /**
     * Fills the details rows for mediaInfo. z also starts the asynchronous metadata extraction.
     * Views are looked up on first use and then cached.
     */
    fun bindMediaDetails(mediaInfo: MediaInfo, z: Boolean) {
        val detailsRoot2: ViewGroup = detailsContainer
        if (firstRow == null) {
            firstRow = detailsRoot2.findViewById(2131362248)
            this.exposureContainer = detailsRoot2.findViewById(2131362455)
            innerRow = detailsRoot2.findViewById(2131361901)
        }
        if (resolutionContainer == null) {
            val container = detailsRoot2.findViewById<View>(2131362271)
            resolutionContainer = container
            pathView = if (container != null) container.findViewById(2131362270) else null
        }
        if (titleContainer == null) {
            val container = detailsRoot2.findViewById<View>(2131361980)
            titleContainer = container
            titleView = if (container != null) container.findViewById(2131361979) else null
        }
        if (durationView == null) {
            val exposure = this.exposureContainer
            durationView = if (exposure != null) exposure.findViewById(2131361988) else null
        }
        if (playbackRateView == null) {
            val exposure = this.exposureContainer
            playbackRateView = if (exposure != null) exposure.findViewById(2131362253) else null
        }
        val geoLocation = mediaInfo.exif
        // True when the media has a location other than (0, 0). It decides whether the map and
        // address show.
        val z2 = geoLocation != null && (geoLocation.latitude != 0.0 || geoLocation.longitude != 0.0)
        val container = mapContainer
        if (container != null) {
            container.visibility = if (z2) View.VISIBLE else View.GONE
        }
        detailsRoot2.requestLayout()
        updateDimensionsView()
        val ratio: String = mediaInfo.title
        // A blank title leaves the title row as it is; onElementChanged has already emptied it.
        if (!ratio.isBlank()) {
            val title = titleView
            if (title != null) {
                title.text = ratio
            }
        }
        val isVideo = mediaInfo is ExtendedMediaInfo
        var z4 = false
        if (isVideo) {
            var frameCount = (mediaInfo as ExtendedMediaInfo).frameCount
            if (frameCount <= 0L) {
                val mediaView = this.mediaView
                frameCount = if (mediaView.isVideoLooping) mediaView.videoDuration else 0L
            }
            if (frameCount > 0L) {
                // Seconds are rounded, but minutes are truncated from the milliseconds. For
                // example, 3,725,000 ms gives 3725 s, so 5 s and 62 min, which becomes 1 h 2 min,
                // shown as "1:02:05".
                val totalSeconds = MathUtil.roundToLong(frameCount / 1000.0)
                val j22: Long = 60L
                val l = totalSeconds % j22
                var l2 = frameCount / 60000
                val l3: Long
                if (l2 >= 60L) {
                    l3 = l2 / j22
                    l2 %= j22
                } else {
                    l3 = 0L
                }
                val durationLabelView = durationView
                if (durationLabelView != null) {
                    durationLabelView.text = if (l3 > 0L) {
                        String.format(Locale.US, "%d:%02d:%02d", l3, l2, l)
                    } else {
                        String.format(Locale.US, "%02d:%02d", l2, l)
                    }
                    durationLabelView.visibility = View.VISIBLE
                }
                z4 = true
            }
        }
        var dateTakenView: TextView? = this.dateTakenView
        if (dateTakenView == null) {
            dateTakenView = detailsRoot2.findViewById(2131362020)
            if (dateTakenView != null) {
                this.dateTakenView = dateTakenView
            }
        }
        if (dateTakenView != null) {
            dateTakenView.text = NameGenerator.format(MediaUtils.getTakenTime(mediaInfo))
        }
        var mimeTypeView: TextView? = this.mimeTypeView
        if (mimeTypeView == null) {
            mimeTypeView = detailsRoot2.findViewById(2131362158)
            if (mimeTypeView != null) {
                this.mimeTypeView = mimeTypeView
            }
        }
        if (mimeTypeView != null) {
            // The type text is the Type group of typeNamePattern when it matches the mime type.
            // Otherwise the row falls back to a photo text, then a video text, then
            // placeholderText.
            val matcher = (typeNamePattern.value as Pattern).matcher(mediaInfo.mimeType)
            mimeTypeView.text = if (matcher.find()) {
                matcher.group("Type")
            } else if (mediaInfo is PhotoMediaInfo) {
                fragmentString(2131886286)
            } else if (isVideo) {
                fragmentString(2131887086)
            } else {
                placeholderText
            }
        }
        if (z2) {
            // The map is centred now only while the panel is not closed; openMediaDetails centres
            // it otherwise.
            if (detailsState != MediaDetailsState.CLOSED) {
                showGeoLocation()
            }
            var addressView: TextView? = this.addressView
            if (addressView == null) {
                addressView = detailsRoot2.findViewById(2131362050)
                if (addressView != null) {
                    this.addressView = addressView
                }
            }
            if (addressView != null) {
                val holder = locationManagerHolder
                val locationManagerImpl = holder.value as LocationManagerImpl
                val addresses = addressBuffer
                // Addresses already held in the media's extras show at once. Otherwise a lookup
                // starts under addressCancellation, and ThumbnailBinder kind 2 receives its result
                // for this media and view.
                if (locationManagerImpl.getAddressesFromMediaExtras(mediaInfo, addresses)) {
                    addressView.text = formatAddress(this, addresses)
                    addressesResolved = true
                } else {
                    if (addressCancellation == null) {
                        addressCancellation = CancellationSource()
                    }
                    val locationManager = holder.value as LocationManager
                    LocationAddresses.resolveMediaLocation(locationManager, mediaInfo, addressCancellation!!, 4)
                        .addCallback(ThumbnailBinder(this, mediaInfo, addressView, 2))
                }
            }
        }
        if (isVideo) {
            if (colorSpaceView == null) {
                colorSpaceView = detailsRoot2.findViewById(2131362062)
            }
            val extendedMediaInfo = mediaInfo as ExtendedMediaInfo
            // Color spaces other than NONE get a label by ordinal, and NONE hides the row.
            if (extendedMediaInfo.colorSpace == LoadState.NONE) {
                val view = colorSpaceView
                if (view != null) {
                    view.visibility = View.GONE
                }
            } else {
                val view = colorSpaceView
                if (view != null) {
                    view.text = when (extendedMediaInfo.colorSpace.ordinal) {
                        0 -> null
                        1 -> fragmentString(2131886284)
                        2 -> fragmentString(2131886275)
                        3 -> fragmentString(2131886276)
                        4 -> fragmentString(2131886186)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    view.visibility = View.VISIBLE
                }
            }
        } else {
            val view = colorSpaceView
            if (view != null) {
                view.visibility = View.GONE
            }
        }
        // The dimensions row switches between two sets of alignment rules, depending on whether
        // the color-space tag is visible beside it.
        val dimensions = dimensionsView
        if (dimensions != null) {
            val specs = dimensions.layoutParams as RelativeLayout.LayoutParams
            val colorSpace = colorSpaceView
            if (colorSpace != null && colorSpace.visibility == View.VISIBLE) {
                specs.removeRule(20)
                specs.removeRule(15)
                specs.addRule(13)
            } else {
                specs.removeRule(13)
                specs.addRule(20)
                specs.addRule(15)
            }
            dimensions.requestLayout()
        }
        val info = if (isVideo) mediaInfo as ExtendedMediaInfo else null
        if (info != null) {
            val f11: Float = info.ratio
            // Shown only when the ratio is positive and differs from 1 by more than 0.1. A whole
            // number shows as "2 X"; others keep two decimals, for example 0.5 gives "0.50 X".
            if (f11 > 0.0f && Math.abs(f11 - 1.0f) > 0.1f) {
                val rateView = playbackRateView
                if (rateView != null) {
                    val rounded = MathUtil.roundToInt(f11)
                    rateView.text = if (Math.abs(f11 - rounded) > 0.1) {
                        String.format(Locale.US, "%.2f X", f11)
                    } else {
                        "$rounded X"
                    }
                    rateView.visibility = View.VISIBLE
                }
                z4 = true
            }
        }
        // A non-blank relative path of a media type with ordinal 1, 2 or 3 gets that type's label
        // in front, and "/" shows the label alone. Other types show the file name when it is not
        // blank. A blank path shows the file name.
        if (mediaInfo is LocalMediaInfo) {
            var path: String = mediaInfo.relativePath
            val view = pathView
            if (view != null) {
                if (!path.isBlank()) {
                    val ordinal = mediaInfo.mediaType.ordinal
                    if (ordinal == 1) {
                        path = if (path != "/") fragmentString(2131887059) + "/" + path else fragmentString(2131887059)
                    } else if (ordinal == 2) {
                        path = if (path != "/") fragmentString(2131887061) + "/" + path else fragmentString(2131887061)
                    } else if (ordinal == 3) {
                        path = if (path != "/") fragmentString(2131887062) + "/" + path else fragmentString(2131887062)
                    } else {
                        val displayName = mediaInfo.fileName
                        if (!displayName.isBlank()) {
                            path = displayName
                        }
                    }
                } else {
                    path = mediaInfo.fileName
                }
                view.text = path
            }
        }
        val takenTime = MediaUtils.getTakenTime(mediaInfo)
        if (dateContainer == null) {
            dateContainer = detailsRoot2.findViewById(2131362063)
        }
        if (this.dateTimeView == null) {
            val fontView: TextView? = detailsRoot2.findViewById(2131362398)
            if (fontView != null) {
                FontSelector.applyTo(fontView)
            }
            this.dateTimeView = fontView
        }
        if (this.shortDateView == null) {
            this.shortDateView = detailsRoot2.findViewById(2131362397)
        }
        if (this.timeView == null) {
            this.timeView = detailsRoot2.findViewById(2131362396)
        }
        // A taken time of 0 leaves the date rows hidden, as onElementChanged left them.
        if (takenTime != 0L) {
            val mediaFragment: MediaFragment<*> = fragment
            val dateTime = this.dateTimeView
            if (dateTime != null) {
                dateTime.text = mediaFragment.formatMediaDate(takenTime, MediaFragment.dateOnlyFlag)
            }
            val shortDate = this.shortDateView
            if (shortDate != null) {
                shortDate.text = mediaFragment.formatMediaDate(takenTime, 0L)
            }
            val time = this.timeView
            if (time != null) {
                time.text = mediaFragment.formatTime(takenTime)
            }
            val dates = dateContainer
            if (dates != null) {
                dates.visibility = View.VISIBLE
            }
        }
        // The exposure container and inner row become visible when a duration or a rate was shown.
        if (z4) {
            val exposure = this.exposureContainer
            if (exposure != null) {
                exposure.visibility = View.VISIBLE
            }
            val row = innerRow
            if (row != null) {
                row.visibility = View.VISIBLE
            }
        }
        // CallbackDispatcher kind 0 receives the extracted metadata for this media.
        // metadataCancellation stops it if the page changes first.
        if (z) {
            if (metadataCancellation == null) {
                metadataCancellation = CancellationSource()
            }
            val mediaManager = mediaManagerHolder.value as MediaManager
            val key = mediaInfo.key
            (mediaManager as MediaManagerImpl).extractMediaMetadataAsync(key, metadataCancellation!!)
                .addCallback(CallbackDispatcher(0, this, mediaInfo))
        }
    }

    /**
     * Shows the pixel size and a resolution label, using the media's stored size or, when that is
     * missing, the size the media view reports.
     */
    fun updateDimensionsView() {
        val detailsContainer = this.detailsContainer
        if (dimensionsView == null) {
            dimensionsView = detailsContainer.findViewById(2131361972)
        }
        if (resolutionLabelView == null) {
            resolutionLabelView = detailsContainer.findViewById(2131362251)
        }
        val mediaInfo = this.mediaInfo as MediaInfo?
        var size: Size? = if (mediaInfo != null) MediaUtils.getMediaSize(mediaInfo) else null
        if (size == null || size.width <= 0 || size.height <= 0) {
            val mediaView = this.mediaView
            size = if (!mediaView.mediaDimensionUnavailable) {
                Size(mediaView.mediaWidth, mediaView.mediaHeight)
            } else {
                Size(0, 0)
            }
        }
        if (size.width > 0 && size.height > 0) {
            val dimensions = dimensionsView
            if (dimensions != null) {
                dimensions.text = String.format("%d \u00d7 %d", size.width, size.height)
                dimensions.visibility = View.VISIBLE
            }
            val view = resolutionLabelView
            if (view != null) {
                val z = this.mediaInfo is ExtendedMediaInfo
                val width = size.width
                // Megapixels, width × height ÷ 10^6. For example, 1920 × 1080 gives 2.0736.
                val f: Float = size.height * width / 1.0E6f
                if (z) {
                    val f2 = size.width.toFloat() / size.height
                    // Videos with a 16:9 or 9:16 ratio whose megapixels exactly match one of the
                    // four standard sizes get a name, for example 1920 × 1080 gives "Full HD".
                    // Everything else falls through to megapixels.
                    if (Math.abs(f2 - 1.7778f) <= 0.001f || Math.abs(f2 - 0.5625f) <= 0.0001f) {
                        if (Math.abs(f - 0.9216f) <= 0.0001f) {
                            view.text = "HD"
                            view.visibility = View.VISIBLE
                            return
                        }
                        if (Math.abs(f - 2.0736f) <= 0.0001f) {
                            view.text = "Full HD"
                            view.visibility = View.VISIBLE
                            return
                        }
                        if (Math.abs(f - 8.2944f) <= 0.0001f) {
                            view.text = "4K"
                            view.visibility = View.VISIBLE
                            return
                        }
                        if (Math.abs(f - 33.1776f) <= 0.0001f) {
                            view.text = "8K"
                            view.visibility = View.VISIBLE
                            return
                        }
                    }
                }
                // Under 1 MP one decimal is kept, so 800 × 600 gives "0.5 MP". Otherwise the value
                // is whole when within 0.1 of an integer, so 4000 × 3000 gives "12 MP".
                view.text = if (f < 1.0f) {
                    String.format(Locale.US, "%.1f MP", f)
                } else {
                    val num: Int = MathUtil.roundToInt(f)
                    if (Math.abs(num - f) < 0.1f) "$num MP" else String.format(Locale.US, "%.1f MP", f)
                }
                view.visibility = View.VISIBLE
                return
            }
        } else {
            val dimensions = dimensionsView
            if (dimensions != null) {
                dimensions.visibility = View.GONE
            }
            val label = resolutionLabelView
            if (label != null) {
                label.visibility = View.GONE
            }
        }
    }

    /**
     * Acts only on a photo presenter with a drawable.
     */
    fun pauseVideo() {
        val mediaPresenter = mediaView.mediaPresenter
        if (mediaPresenter is PhotoView) {
            val photoDrawable = mediaPresenter.photoDrawable
            if (photoDrawable != null) {
                photoDrawable.setPause()
            }
        }
    }

    /**
     * Clears a pending animation start, then stops the photo's animatable content only if it is
     * still open and animating. The flag is cleared before stop() is called.
     */
    fun stopAnimatedPhoto() {
        val mediaPresenter = mediaView.mediaPresenter
        if (mediaPresenter is PhotoView) {
            val photoDrawable = mediaPresenter.photoDrawable
            if (photoDrawable != null) {
                photoDrawable.pendingAnimationStart = false
                val originalContent = photoDrawable.originalContent
                val animatablePhotoDrawable = originalContent as? AnimatablePhotoDrawable
                if (animatablePhotoDrawable != null && !animatablePhotoDrawable.closed) {
                    val drawable = animatablePhotoDrawable.drawable
                    if (drawable is Animatable && animatablePhotoDrawable.animating) {
                        if (LogConfig.isDebugEnabled) {
                            Log.println(2, TaskUtils.galleryTag("AnimatablePhotoDrawable"), "stop")
                        }
                        animatablePhotoDrawable.animating = false
                        drawable.stop()
                    }
                }
            }
        }
    }

    /** How far the details panel is open, 0..1 (what the panel animation reads each frame). */
    val progressFraction: Float
        get() = getProgressFraction(this)

    /**
     * Reapplies the details transform at the container's current size. With bit 0 of [defaults]
     * clear the transform follows the progress even while the state is already CLOSED (the frames
     * of a closing animation); with it set a closed panel goes back to identity.
     */
    fun resetDetailsPosition(defaults: Int) {
        applyDetailsTransform(this, 0, 0, defaults or 6)
    }

    /**
     * Hides the shadow while the panel is CLOSED. Otherwise it scales the shadow by the open
     * fraction from its far edge and shifts it by the panel's edge position and translation, so it
     * follows the panel.
     */
    fun updateDetailsScale() {
        val detailsShadow = this.detailsShadow
        if (detailsState == MediaDetailsState.CLOSED) {
            if (landscapeLayout) {
                detailsShadow.scaleX = 0.0f
                return
            }
            detailsShadow.scaleY = 0.0f
            return
        }
        val detailsContainer = this.detailsContainer
        val fraction = Math.max(0.0f, Math.min(1.0f, getDetailsFraction(detailsContainer.width, detailsContainer.height)))
        if (landscapeLayout) {
            val width = detailsShadow.width.toFloat()
            detailsShadow.pivotX = width
            detailsShadow.scaleX = fraction
            val left = detailsContainer.left.toFloat()
            detailsShadow.translationX = detailsContainer.translationX + left - width + 1
            return
        }
        val height = detailsShadow.height.toFloat()
        detailsShadow.pivotY = height
        detailsShadow.scaleY = fraction
        val top = detailsContainer.top.toFloat()
        detailsShadow.translationY = detailsContainer.translationY + top - height + 1
    }

    /**
     * The bottom layout's ratio is the panel's measured height over the page height, for example
     * 500 ÷ 2000 = 0.25. The side layout uses 0.5. The ratio is kept within 0.01 to 0.6, so 1500 ÷
     * 2000 becomes 0.6.
     */
    fun updateFilmstripRatio(i: Int, i2: Int) {
        if (!filmstripRatioEnabled) {
            return
        }
        val detailsContainer = this.detailsContainer
        var f: Float
        if (landscapeLayout) {
            if (i <= 0) {
                return
            }
            detailsContainer.measure(View.MeasureSpec.makeMeasureSpec(i, Int.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0))
            detailsContainer.measuredWidth
            f = 0.5f
        } else {
            if (i2 <= 0) {
                return
            }
            detailsContainer.measure(View.MeasureSpec.makeMeasureSpec(i, Int.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0))
            f = detailsContainer.measuredHeight.toFloat() / i2
        }
        if (f <= 0.0f) {
            f = 0.01f
        } else if (f >= 0.6f) {
            f = 0.6f
        }
        this.filmstripRatio = f
    }

    /**
     * The side margins become the largest of the default margin and the left and right safe
     * insets. For example, default 16 with a right inset of 48 gives 48 on both sides. Nothing
     * changes when both margins already match and the bottom margin is 0.
     */
    fun updateSeekBarMargins() {
        val mSeekBarLayout = this.seekBarContainer
        if (mSeekBarLayout == null) {
            return
        }
        val systemBarsInsets = fragment.getPropertyValue(Fragment.safeLayoutInsetsProperty) as Insets
        if (defaultMargin == 0) {
            defaultMargin = getDimensionPixelSize(2131165437)
        }
        val max = Math.max(defaultMargin, Math.max(systemBarsInsets.left, systemBarsInsets.right))
        val layoutParams = mSeekBarLayout.layoutParams
        if (max == (if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams.marginStart else 0)) {
            val layoutParams2 = mSeekBarLayout.layoutParams
            if (max == (if (layoutParams2 is ViewGroup.MarginLayoutParams) layoutParams2.marginEnd else 0) && seekBarBottomMargin == 0) {
                return
            }
        }
        val marginLayoutParams = mSeekBarLayout.layoutParams as? ViewGroup.MarginLayoutParams
        if (marginLayoutParams != null) {
            marginLayoutParams.bottomMargin = seekBarBottomMargin
            marginLayoutParams.marginStart = max
            marginLayoutParams.marginEnd = max
            mSeekBarLayout.requestLayout()
        }
    }

    /** Same as [setSeekBarThumbAlpha], under the name the deferred actions call. */
    fun setControlsAlpha(fromAlpha: Int, toAlpha: Int, animate: Boolean) = setSeekBarThumbAlpha(fromAlpha, toAlpha, animate)

    /** Marks whether the user is dragging the video seek bar. */
    fun setSeekBarTracking(tracking: Boolean) {
        seekingVideo = tracking
    }

    /**
     * Cancels any running thumb fade. If the thumb already has toAlpha it stops there. Otherwise
     * it fades from fromAlpha over 300 ms, or sets toAlpha at once.
     */
    fun setSeekBarThumbAlpha(fromAlpha: Int, toAlpha: Int, animate: Boolean) {
        val seekBar: AbsSeekBar? = this.seekBar
        if (seekBar == null) {
            return
        }
        val thumb: Drawable? = seekBar.thumb
        if (thumb == null) {
            return
        }
        val runningAnimator = thumbAlphaAnimator
        if (runningAnimator != null) {
            runningAnimator.cancel()
        }
        if (thumb.alpha == toAlpha) {
            return
        }
        if (animate) {
            thumb.alpha = fromAlpha
            val ofInt = ValueAnimator.ofInt(fromAlpha, toAlpha)
            ofInt.duration = 300L
            ofInt.addUpdateListener(AnimatorUpdateDispatcher(2, thumb))
            ofInt.start()
            thumbAlphaAnimator = ofInt
            return
        }
        thumb.alpha = toAlpha
    }

    /**
     * The media view gets the media first, because updateVideoProgress reads its duration and
     * position.
     */
    override fun bind(element: Any?) {
        val info = element as MediaInfo
        mediaView.setMediaInfo(info)
        updateVideoProgress()
        bindMediaDetails(info, true)
        ScheduledRunnable.tryPostNow(fadeInHandler)
    }

    /**
     * Resets every details row to placeholder, empty or hidden so that nothing from the previous
     * media shows. A visible map is cleared, and the view's media is dropped when no next element
     * follows.
     */
    override fun onElementChanged(element: Any?, newElement: Any?) {
        element as MediaInfo
        val next = newElement as MediaInfo?
        if (next == null) {
            mediaView.setMediaInfo(null)
        }
        val s = placeholderText
        cameraModelView?.text = s
        cameraLensView?.visibility = View.GONE
        firstRow?.visibility = View.GONE
        exposureContainer?.visibility = View.GONE
        isoView?.visibility = View.GONE
        innerRow?.visibility = View.GONE
        exposureInfoView?.text = null
        dimensionsView?.visibility = View.GONE
        titleView?.text = null
        durationView?.visibility = View.GONE
        apertureView?.visibility = View.GONE
        focalLengthView?.text = s
        dateTakenView?.text = null
        flashView?.visibility = View.GONE
        val container = mapContainer
        if (container != null && container.visibility == View.VISIBLE) {
            val executor = mapView
            if (executor != null) {
                if (LogConfig.isDebugEnabled) {
                    Log.println(2, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "clearMediaDetails, clear geo-location from map")
                }
                (executor.controller as org.osmdroid.views.MapController).stopAnimation(false)
                val overlayManager = executor.overlayManager as org.osmdroid.views.overlay.DefaultOverlayManager
                val tilesOverlay: org.osmdroid.views.overlay.TilesOverlay? = overlayManager.tilesOverlay
                var iterator: ListIterator<*>? = null
                while (iterator == null) {
                    try {
                        val list = overlayManager.overlays()
                        iterator = list.listIterator(list.size)
                    } catch (e: IndexOutOfBoundsException) {
                        // the overlay list may change concurrently; retry
                    }
                }
                val iterator2 = iterator!!
                while (iterator2.hasPrevious()) {
                    iterator2.previous() as org.osmdroid.views.overlay.Overlay
                }
            }
            mapMode = MapMode.DEFAULT
            addressView?.text = null
            container.visibility = View.GONE
        }
        colorSpaceView?.visibility = View.GONE
        deviceInfoView?.text = s
        mimeTypeView?.text = s
        firstRow?.visibility = View.GONE
        resolutionLabelView?.visibility = View.GONE
        playbackRateView?.visibility = View.GONE
        pathView?.text = s
        dateContainer?.visibility = View.GONE
        shortDateView?.text = null
        timeView?.text = null
        exposureContainer?.visibility = View.GONE
        // An unfinished address lookup is cancelled and its source dropped. A finished one only
        // clears the flag, so the next media starts fresh.
        if (!addressesResolved) {
            val cancellation = addressCancellation
            if (cancellation != null) {
                Log.println(5, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "clearMediaDetails, cancel getting addresses of media")
                cancellation.cancel()
            }
            addressCancellation = null
        } else {
            addressesResolved = false
        }
        // The metadata extraction follows the same rule as the address lookup.
        if (!metadataExtracted) {
            val cancellation = metadataCancellation
            if (cancellation != null) {
                Log.println(5, TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"), "clearMediaDetails, cancel extracting media metadata")
                cancellation.cancel()
            }
            metadataCancellation = null
        } else {
            metadataExtracted = false
        }
        fadeInHandler.clear()
    }

    companion object {
        @JvmField
        var outlineProvider: MapOutlineProvider? = null

        @JvmField
        val fastInterpolator = DecelerateInterpolator(1.7f)

        @JvmField
        val slowInterpolator = DecelerateInterpolator(2.0f)

        /**
         * Both patterns are built lazily on first read, from LazyInitSupplier kinds 7 and 8.
         */
        @JvmField
        val typeNamePattern: LazyPreferences = LazyPreferences(LazyInitSupplier(7))

        @JvmField
        val excludedNamePattern: LazyPreferences = LazyPreferences(LazyInitSupplier(8))

        @JvmField
        val mapTileSource: org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase = org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK

        /**
         * Runs once with the class. It sets the map library's user agent and puts its tile cache
         * in the app's cache directory.
         */
        init {
            // Map tile cache location and user agent
            val context: Context = AppInstanceHelper.getApplication()
            val configuration = org.osmdroid.config.Configuration.getInstance()
            configuration.userAgentValue = "NTGallery 1.1.6.0414"
            configuration.osmdroidTileCache = File(context.cacheDir, "osmdroid")
            org.osmdroid.config.Configuration.setConfigurationProvider(configuration)
        }

        /**
         * Stops a running slide of the details panel and puts it back at rest, so a new layout
         * places it from its state's offset.
         */
        @JvmStatic
        fun resetDetailsPosition(holder: FilmstripMediaInfoItemViewHolder) {
            // Cancels the slide animation and returns the panel to zero translation.
            val detailsContainer = holder.detailsContainer
            detailsContainer.animate().cancel()
            detailsContainer.translationX = 0.0f
            detailsContainer.translationY = 0.0f
        }

        @JvmStatic
        fun getProgressFraction(holder: FilmstripFragment2): Float {
            return holder.getDetailsFraction(holder.detailsContainer.width, holder.detailsContainer.height)
        }

        // Joins two names unless the second one already starts like the first one
        /**
         * Joins a camera's make and model, the make left out when the model already starts with it.
         */
        @JvmStatic
        fun formatCameraModel(make: String?, model: String?): String? = combineNames(make, model)

        /**
         * Case is ignored when comparing. If the first four characters match, the second name is
         * returned alone, for example "Sony" and "SONY ILCE" give "SONY ILCE". Otherwise the names
         * are joined, for example "Canon" and "EOS R5" give "Canon EOS R5". A match shorter than
         * four characters still joins, for example "LG" and "LG G6" give "LG LG G6". An empty
         * second name gives null.
         */
        @JvmStatic
        fun combineNames(first: String?, second: String?): String? {
            if (second != null && second.length != 0) {
                if (first != null && first.length != 0) {
                    val min = Math.min(second.length, first.length)
                    var i = 0
                    while (i < min && Character.toLowerCase(second[i]) == Character.toLowerCase(first[i])) {
                        if (i >= 3) {
                            return second
                        }
                        i++
                    }
                    return first + " " + second
                }
                return second
            }
            return null
        }

        /** Same as [openMediaDetailsDefault], under the name most callers use. */
        @JvmStatic
        fun openMediaDetails(holder: FilmstripMediaInfoItemViewHolder, i: Int) = openMediaDetailsDefault(holder, i)

        @JvmStatic
        fun openMediaDetailsDefault(holder: FilmstripFragment2, i: Int) {
            // Bit 0 forces the open offset, and bit 1 animates at normal speed.
            holder.openMediaDetails((i and 1) != 0, (i and 2) != 0, 1.0f)
        }

        /**
         * Builds the text from the first address. Up to three area names are collected, and the
         * last two are joined with a format string (or the only one is used). Then a feature name
         * is joined after them. The feature name is dropped when it repeats the street, is blank,
         * is already an area name or matches excludedNamePattern; the street then takes its place.
         */
        @JvmStatic
        fun formatAddress(holder: FilmstripFragment2, addresses: List<Address>?): String? {
            var text: String? = null
            if (addresses != null && !addresses.isEmpty()) {
                val address: Address = addresses[0]
                val areaNames = PlainList<String>(3, 0, 0)
                LocationAddresses.collectAreaNames(address, 3, areaNames)
                val size = areaNames.size
                var featureName: String? = address.featureName
                if (featureName != null) {
                    if (featureName == address.thoroughfare || featureName == address.subThoroughfare ||
                        featureName.isBlank() || areaNames.contains(featureName) ||
                        (excludedNamePattern.value as Pattern).matcher(featureName).find()
                    ) {
                        featureName = null
                    }
                    if (featureName == null) {
                        featureName = address.thoroughfare
                    }
                } else {
                    featureName = address.thoroughfare
                }
                if (size >= 2) {
                    text = holder.formatString(2131886112, areaNames[size - 2], areaNames[size - 1])
                } else if (size == 1) {
                    text = areaNames[0] as String
                }
                if (featureName != null && !featureName.isBlank()) {
                    return holder.formatString(2131886112, text, featureName)
                }
            }
            return text
        }

        @JvmStatic
        fun stopVideoIfPresent(holder: FilmstripFragment2) {
            // Stops the video of a video presenter, or the video inside a container presenter.
            val mediaPresenter = holder.mediaView.mediaPresenter
            if (mediaPresenter is VideoView) {
                mediaPresenter.stopVideo()
                return
            }
            if (mediaPresenter is MediaContainerView) {
                val video = mediaPresenter.video
                if (video != null) {
                    video.stopVideo()
                }
            }
        }

        @JvmStatic
        fun updateFilmstripRatioFromView(holder: FilmstripFragment2) {
            holder.updateFilmstripRatio(holder.itemView.width, holder.itemView.height)
        }

        // Moves and scales the media so it stays visible beside the details panel.
        // Bit 0 of defaults keeps the media untouched while the details are closed,
        // bits 1 and 2 take the details container's current width and height.
        @JvmStatic
        fun applyDetailsTransform(holder: FilmstripFragment2, containerWidth: Int, containerHeight: Int, defaults: Int) {
            val forceTransform = (defaults and 1) == 0
            var width = containerWidth
            var height = containerHeight
            if ((defaults and 2) != 0) {
                width = holder.detailsContainer.width
            }
            if ((defaults and 4) != 0) {
                height = holder.detailsContainer.height
            }
            val mediaInfoRoot = holder.mediaInfoRoot
            var scaling = 1.0f
            val mediaView = holder.mediaView
            if (holder.detailsState == MediaDetailsState.CLOSED && !forceTransform) {
                mediaView.mediaScaling = 1.0f
                mediaView.mediaTranslationX = 0.0f
                mediaView.mediaTranslationY = 0.0f
                mediaInfoRoot.translationX = 0.0f
                mediaInfoRoot.translationY = 0.0f
                return
            }
            val itemView = holder.itemView
            if (holder.landscapeLayout) {
                val n = itemView.width
                if (n > 0) {
                    val contentWidth = mediaView.width - mediaView.paddingLeft - mediaView.paddingRight
                    val contentHeight = mediaView.height - mediaView.paddingTop - mediaView.paddingBottom
                    val centerX = contentWidth * 0.5f + mediaView.paddingLeft
                    val centerY = contentHeight * 0.5f + mediaView.paddingTop
                    val itemWidth = n.toFloat()
                    val one = 1.0f
                    val targetX = (one - holder.filmstripRatio) * itemWidth * 0.5f
                    val targetY = itemView.height * 0.5f
                    // Progress 0 leaves the media where it is, and progress 1 moves its centre to
                    // the middle of the area left beside the panel.
                    val progress = Math.max(0.0f, Math.min(1.0f, holder.getDetailsFraction(width, height)))
                    val mediaInfo = holder.mediaInfo as MediaInfo?
                    if (mediaInfo != null) {
                        var fitSize = holder.mediaSize
                        if (fitSize == null) {
                            fitSize = Size2()
                            holder.mediaSize = fitSize
                        }
                        var fillSize = holder.mediaSizeTemp
                        if (fillSize == null) {
                            fillSize = Size2()
                            holder.mediaSizeTemp = fillSize
                        }
                        val size = MediaUtils.getMediaSize(mediaInfo)
                        if (size != null) {
                            ThumbnailSizeCalculator.scaleToFit(size.width, size.height, contentWidth, contentHeight, fitSize, false)
                            ThumbnailSizeCalculator.scaleToFill(
                                size.width, size.height, MathUtil.roundToInt((one - holder.filmstripRatio) * itemWidth),
                                mediaView.height, fillSize, false
                            )
                            fitSize.height = Math.max(1, fitSize.height)
                            fitSize.width = Math.max(1, fitSize.width)
                            // The media's fitted size in the whole view is compared with its fill
                            // size in the area left beside the panel. Their height ratio is the
                            // scale the open panel reaches, interpolated by the progress. A ratio
                            // of almost exactly 1 is moved by 0.001.
                            val targetScale = fillSize.height.toFloat() / fitSize.height
                            scaling = CubicEasing.interpolate(
                                if (Math.abs(targetScale - 1.0f) <= 0.0001f) targetScale + 0.001f else targetScale,
                                one, progress, one
                            )
                        }
                    }
                    mediaView.mediaScaling = scaling
                    mediaView.mediaTranslationX = (targetX - centerX) * progress
                    mediaView.mediaTranslationY = (targetY - centerY) * progress
                    mediaInfoRoot.translationX = mediaView.mediaTranslationX
                    mediaInfoRoot.translationY = mediaView.mediaTranslationY
                    return
                }
            } else {
                val n = itemView.height
                if (n > 0) {
                    val contentWidth = mediaView.width - mediaView.paddingLeft - mediaView.paddingRight
                    val contentHeight = mediaView.height - mediaView.paddingTop - mediaView.paddingBottom
                    val centerX = contentWidth * 0.5f + mediaView.paddingLeft
                    val centerY = mediaView.paddingTop + contentHeight * 0.5f
                    val targetX = itemView.width * 0.5f
                    val itemHeight = n.toFloat()
                    val one = 1.0f
                    // For example, with a page of 2000, ratio 0.4 and the media centre at 1000,
                    // the target is 0.6 × 2000 ÷ 2 = 600. At progress 0.5 the media moves by (600
                    // − 1000) × 0.5 = −200.
                    val targetY = (one - holder.filmstripRatio) * itemHeight * 0.5f
                    val progress = Math.max(0.0f, Math.min(1.0f, holder.getDetailsFraction(width, height)))
                    val mediaInfo = holder.mediaInfo as MediaInfo?
                    if (mediaInfo != null) {
                        var fitSize = holder.mediaSize
                        if (fitSize == null) {
                            fitSize = Size2()
                            holder.mediaSize = fitSize
                        }
                        var fillSize = holder.mediaSizeTemp
                        if (fillSize == null) {
                            fillSize = Size2()
                            holder.mediaSizeTemp = fillSize
                        }
                        val size = MediaUtils.getMediaSize(mediaInfo)
                        if (size != null) {
                            ThumbnailSizeCalculator.scaleToFit(size.width, size.height, contentWidth, contentHeight, fitSize, false)
                            ThumbnailSizeCalculator.scaleToFill(
                                size.width, size.height, mediaView.width,
                                MathUtil.roundToInt((one - holder.filmstripRatio) * itemHeight), fillSize, false
                            )
                            // Both fit dimensions are kept at least 1, so the scale division never
                            // divides by zero.
                            fitSize.height = Math.max(1, fitSize.height)
                            fitSize.width = Math.max(1, fitSize.width)
                            val targetScale = fillSize.height.toFloat() / fitSize.height
                            scaling = CubicEasing.interpolate(
                                if (Math.abs(targetScale - 1.0f) <= 0.0001f) targetScale + 0.001f else targetScale,
                                one, progress, one
                            )
                        }
                    }
                    mediaView.mediaScaling = scaling
                    mediaView.mediaTranslationX = (targetX - centerX) * progress
                    mediaView.mediaTranslationY = (targetY - centerY) * progress
                    // The info overlay follows the media by the same translation.
                    mediaInfoRoot.translationX = mediaView.mediaTranslationX
                    mediaInfoRoot.translationY = mediaView.mediaTranslationY
                    return
                }
            }
        }
    }
}
