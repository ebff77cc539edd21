/*
 * Base activity for the gallery screens that keeps window and lifecycle state as properties in a
 * PropertyStore and turns changes in them into effects on the window. setProperty handles the two
 * bar-visibility keys first. It shows or hides the bars through the insets controller, then stores
 * the value. onPropertyChanged applies color mode, screen-on and secure flags to the window.
 * Required media permission requests are tracked by a nonzero request code, which survives
 * recreation through the saved state and is cleared by the result, by finish or by a failed post.
 * Closeables given to addCloseable are closed in onDestroy.
 */
package com.taltato.gallery.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.WindowInsets
import androidx.fragment.app.FragmentActivity
import app.util.AppInstanceHelper
import app.util.PermissionChecks
import app.entry.callbacks.ActivityStateTask
import app.entry.callbacks.PropertyChangeCallback
import app.entry.callbacks.RefreshTask
import app.entry.callbacks.ResultCodeHolder
import app.entry.callbacks.SettingChangeCallback
import app.entry.callbacks.SheetState
import app.entry.callbacks.SystemUiTask
import app.entry.callbacks.WindowInsetsListener
import app.entry.callbacks.WindowSizeListener
import com.taltato.gallery.GalleryApplication
import app.collection.CloseableCollection
import app.collection.LogConfig
import app.collection.PlainList
import app.collection.TaskUtils
import app.event.AppPrefs
import app.event.ListChangeInfo as EventArgs
import app.event.EventDispatcher
import app.event.MediaSetListSource
import app.event.Subscription
import com.taltato.gallery.activity.ActivityCallback
import app.property.PropertyKey
import app.property.PropertyOwner
import app.property.PropertyStore
import app.core.AudioFocusState
import app.core.AudioSettingsHolder
import app.core.LazyComponent
import app.core.PermissionFlags
import app.core.PermissionFlagsSource
import app.protobuf.LongSparseArrayUtil
import app.task.Condition
import app.task.TaskContext as ExecResult
import app.task.HandlerProvider
import app.task.ScheduledRunnable
import androidx.core.view.WindowCompat
import java.io.Closeable
import kotlin.jvm.internal.Ref
import kotlin.system.exitProcess

/**
 * The activity is also its own event source, handler provider, property owner and thread
 * condition. Each of these interfaces forwards to eventHelper, mainHandler or stateHolder, so
 * callers can treat any subclass as one object.
 */
abstract class BaseActivity : FragmentActivity(), MediaSetListSource, HandlerProvider, PropertyOwner, Condition {
    /**
     * Set once any optional permission comes back denied. requestOptionalPermissions then logs and
     * stops prompting instead of asking again.
     */
    var optionalPermissionDenied = false
    /**
     * Created on the first addCloseable call and closed then dropped in onDestroy, so it stays
     * null for activities that register nothing.
     */
    var closeables: CloseableCollection? = null
    /**
     * Holds the first result of queryColorMode; later calls return it without reading the
     * configuration again.
     */
    var cachedColorMode: Int? = null
    /**
     * While this task is scheduled, setProperty keeps the navigation bar on screen when asked to
     * hide it. onPropertyChanged cancels it when the full-size flag turns on or the bar is not
     * allowed.
     */
    @JvmField
    var fullSizeNavigationBarTask: ScheduledRunnable? = null
    /**
     * Turned on at the very start of onCreate, before super.onCreate. Until then setProperty
     * stores bar visibility without touching the window.
     */
    var isCreated = false
    var cachedTag: String? = null
    @JvmField
    var pendingTask: ScheduledRunnable? = null
    /**
     * Task that performs the required media permission request after the chosen delay. It is
     * created once and reused, and finish cancels it.
     */
    var mediaPermissionsTask: ScheduledRunnable? = null
    /**
     * Nonzero while a required media permission request is outstanding; zero means none. It is
     * saved in onSaveInstanceState and restored in onCreate, so a result that arrives after
     * recreation still matches.
     */
    @JvmField
    var requiredMediaPermissionsRequestCode = 0
    /**
     * Posted from onCreate. updateColorMode runs it at once when the screen's color mode differs
     * from the stored one.
     */
    var statusBarTask: ScheduledRunnable? = null

    /**
     * Backs addEventHandler and subscribe; both return the Closeable it hands out.
     */
    val eventHelper = EventDispatcher(this)
    /**
     * Captured from the constructing thread; building the activity on a thread without a Looper
     * throws here.
     */
    val looper: Looper = Looper.myLooper() ?: throw RuntimeException("No Looper on current thread.")
    val permissionFlagsComponent = LazyComponent(PermissionFlagsSource::class.java)
    /**
     * Holds every value keyed by the companion keys, with this activity as owner. setProperty,
     * updateProperty and getProperty all end here.
     */
    @JvmField
    val stateHolder = PropertyStore(this, PropertyChangeCallback(this))
    /**
     * Read by applyNavigationBarVisibility for the fullscreen mistouch setting.
     */
    @JvmField
    val mediaViewModel = LazyComponent(AudioSettingsHolder::class.java)
    /**
     * Bound to the captured looper, so everything posted to it runs on the thread that built the
     * activity.
     */
    val mainHandler = Handler(looper)
    /** [mainHandler] as a field, the name the Java callbacks read. */
    @JvmField
    val handler: Handler = mainHandler

    /**
     * The returned Closeable can be passed to addCloseable to tie the handler to the activity's
     * lifetime.
     */
    override fun addEventHandler(event: AppPrefs, handler: Function2<*, *, *>): Closeable {
        return eventHelper.addEventHandler(event, handler)
    }

    /**
     * Alias of addEventHandler with the same result.
     */
    override fun subscribe(event: AppPrefs, handler: Function2<*, *, *>): Closeable {
        return addEventHandler(event, handler)
    }

    /**
     * Condition check: true only when called on the thread whose looper was captured at
     * construction.
     */
    override fun test(): Boolean {
        return looper.isCurrentThread
    }

    override fun getHandler(): Handler {
        return mainHandler
    }

    /**
     * Casts the lazily built component on each read.
     */
    val permissionViewModel: PermissionFlagsSource get() {
        return permissionFlagsComponent.value as PermissionFlagsSource
    }

    override fun addPropertyChangeListener(key: PropertyKey<*>, listener: Function4<*, *, *, *, *>): Subscription {
        return stateHolder.addPropertyChangeListener(key, listener)
    }

    override fun <T> getProperty(key: PropertyKey<T>): T {
        return stateHolder.getProperty(key)
    }

    /** [updateProperty] under the name the host activities call. */
    fun setInternalProperty(key: PropertyKey<*>, value: Any?) = updateProperty(key, value)

    /** [getProperty] under the short name the toolbar helpers call. */
    fun <T> get(key: PropertyKey<T>): T = getProperty(key)

    /**
     * Writes through the PropertyStore.updateValue extension at the end of the file. This bypasses
     * setProperty's bar-visibility handling, so no window change happens here.
     */
    fun updateProperty(key: PropertyKey<*>, value: Any?) {
        stateHolder.updateProperty(key, value)
    }

    /**
     * Routes the two bar-visibility keys through the window first and then stores the value; any
     * other key goes straight to the store. A non-Boolean value for either bar key throws
     * ClassCastException at the cast.
     */
    override fun setProperty(key: PropertyKey<*>, value: Any?) {
        if (key == isNavigationBarVisibleProperty) {
            if (isCreated) {
                val visible = value as Boolean
                // Example: hiding (false) while fullSizeNavigationBarTask is still scheduled
                // stores false but leaves the bar shown. Showing (true) is applied whenever the
                // activity is created.
                if (!visible) {
                    // Keep the navigation bar while the full-size navigation bar task is pending
                    val task = fullSizeNavigationBarTask
                    if (task == null || !task.isScheduled()) {
                        applyNavigationBarVisibility(visible)
                    }
                } else {
                    applyNavigationBarVisibility(visible)
                }
            }
            // Stored even when the window was left unchanged, so the property records the
            // requested state, not the visible one.
            stateHolder.setProperty(key, value as Boolean)
            return
        }
        // Unlike the navigation bar, hiding the status bar is applied without any task check.
        if (key == isStatusBarVisibleProperty) {
            if (isCreated) {
                applyStatusBarVisibility(value as Boolean)
            }
            stateHolder.setProperty(key, value as Boolean)
            return
        }
        stateHolder.setProperty(key, value)
    }

    /**
     * Keys are shared by all instances. The alias fields point at the same key objects, so an
     * equality check or when-branch on one name also matches its alias.
     */
    companion object {
        // Property keys
        @JvmField
        val colorModeProperty = PropertyKey(BaseActivity::class.java, "ColorMode", 0, 48)
        @JvmField
        val configurationOrientationProperty = PropertyKey(BaseActivity::class.java, "ConfigurationOrientation", 0, 48)
        @JvmField
        val footerTopProperty = PropertyKey(BaseActivity::class.java, "FooterTop", 0, 48)
        @JvmField
        val headerBottomProperty = PropertyKey(BaseActivity::class.java, "HeaderBottom", 0, 48)
        @JvmField
        val headerStateProperty = PropertyKey(BaseActivity::class.java, "HeaderState", SheetState.COLLAPSED, 48)
        /** [headerStateProperty] under the name the toolbar-state handler reads. */
        @JvmField
        val TOOLBAR_STATE_KEY = headerStateProperty
        @JvmField
        val isChangingOrientationProperty = PropertyKey(BaseActivity::class.java, "IsChangingOrientation", false, 48)
        @JvmField
        val isFocusedProperty = PropertyKey(BaseActivity::class.java, "IsFocused", false, 48)
        @JvmField
        val isFullSizeNavigationBarProperty = PropertyKey(BaseActivity::class.java, "IsFullSizeNavigationBar", false, 48)
        @JvmField
        val isHorizontalNavigationBarProperty = PropertyKey(BaseActivity::class.java, "IsHorizontalNavigationBar", false, 48)
        @JvmField
        val isScreenOnNeededProperty = PropertyKey(BaseActivity::class.java, "IsScreenOnNeeded", false, 48)
        @JvmField
        val isSecureNeededProperty = PropertyKey(BaseActivity::class.java, "IsSecureNeeded", false, 48)
        /**
         * The two bar-visibility keys default to true and pass 56 as their last argument, where
         * every other key here passes 48.
         */
        @JvmField
        val isNavigationBarVisibleProperty = PropertyKey(BaseActivity::class.java, "IsNavigationBarVisible", java.lang.Boolean.TRUE, 56)
        @JvmField
        val isResumedProperty = PropertyKey(BaseActivity::class.java, "IsResumed", false, 48)
        @JvmField
        val isStartedProperty = PropertyKey(BaseActivity::class.java, "IsStarted", false, 48)
        @JvmField
        val isStatusBarVisibleProperty = PropertyKey(BaseActivity::class.java, "IsStatusBarVisible", java.lang.Boolean.TRUE, 56)
        @JvmField
        val navigationBarInsetsProperty = PropertyKey(BaseActivity::class.java, "NavigationBarInsets", android.graphics.Insets.NONE, 48)
        @JvmField
        val navigationBarSizeProperty = PropertyKey(BaseActivity::class.java, "NavigationBarSize", 0, 48)
        @JvmField
        val safeLayoutInsetsProperty = PropertyKey(BaseActivity::class.java, "SafeLayoutInsets", android.graphics.Insets.NONE, 48)
        @JvmField
        val statusBarSizeProperty = PropertyKey(BaseActivity::class.java, "StatusBarSize", 0, 48)
        @JvmField
        val windowHeightProperty = PropertyKey(BaseActivity::class.java, "WindowHeight", 0, 48)
        @JvmField
        val windowWidthProperty = PropertyKey(BaseActivity::class.java, "WindowWidth", 0, 48)
        /** [windowWidthProperty] under the name the view helpers read. */
        @JvmField
        val PROP_WINDOW_WIDTH = windowWidthProperty
        // More keys above under the names the grids read.
        @JvmField
        val WINDOW_WIDTH = windowWidthProperty
        @JvmField
        val screenWidth = windowWidthProperty
        @JvmField
        val WINDOW_HEIGHT = windowHeightProperty
        @JvmField
        val screenHeight = windowHeightProperty
        /**
         * Same key object as colorModeProperty despite the name, so reading it returns the stored
         * color mode.
         */
        @JvmField
        val windowState = colorModeProperty

        /**
         * Drawn once when the companion is initialised and shared by every instance.
         * onRequestPermissionsResult compares against it to pick out optional permission replies.
         */
        @JvmField
        val optionalPermissionsRequestCode = AppInstanceHelper.nextId()
        /**
         * Shared by all instances. onActivityResult looks up the entry for a request code and
         * resolves it with the result code.
         */
        @JvmField
        val activityResultListeners = SparseArray<Any>()

        /**
         * Retries with no delay. The call still returns early when a request is already pending.
         */
        @JvmStatic
        fun retryRequiredMediaPermissions(activity: BaseActivity) {
            activity.requestRequiredMediaPermissions(0L)
        }
    }

    /**
     * Ties a Closeable to the activity's lifetime. Once the activity is destroyed, a new one is
     * closed at once with a log line instead of being kept.
     */
    fun addCloseable(closeable: Closeable) {
        if (isDestroyed) {
            Log.println(5, TaskUtils.galleryTag(logTag), "Add closeable after destroying")
            closeable.close()
            return
        }
        var collection = closeables
        if (collection == null) {
            collection = CloseableCollection()
            closeables = collection
        }
        collection.track(closeable)
    }

    /**
     * Decides show or hide from three inputs. With the full-size flag off and the fullscreen
     * mistouch setting on, the bar is always shown. Otherwise it is shown only when visible is
     * true and either the full-size flag is on or isNavigationBarAllowed returns false. Example:
     * visible true, full-size off, mistouch off and allowed true gives hide.
     */
    fun applyNavigationBarVisibility(visible: Boolean) {
        // Without an insets controller nothing is changed.
        val controller = window.decorView.windowInsetsController ?: return
        if (!(getProperty(isFullSizeNavigationBarProperty) as Boolean)) {
            val settings = mediaViewModel.value as AudioSettingsHolder
            if (settings.getProperty(AudioFocusState.getFullscreenMistouchKey()) as Boolean) {
                controller.show(WindowInsets.Type.navigationBars())
                Log.println(3, TaskUtils.galleryTag(logTag), "applyNavigationBarVisibility, show")
                return
            }
        }
        if (visible && (getProperty(isFullSizeNavigationBarProperty) as Boolean || !isNavigationBarAllowed())) {
            controller.show(WindowInsets.Type.navigationBars())
            Log.println(3, TaskUtils.galleryTag(logTag), "applyNavigationBarVisibility, show")
            return
        }
        controller.hide(WindowInsets.Type.navigationBars())
        Log.println(3, TaskUtils.galleryTag(logTag), "applyNavigationBarVisibility, hide")
    }

    /**
     * Maps visible directly to show or hide on the status bars, with no other inputs.
     */
    fun applyStatusBarVisibility(visible: Boolean) {
        val controller = window.decorView.windowInsetsController ?: return
        if (visible) {
            controller.show(WindowInsets.Type.statusBars())
            Log.println(3, TaskUtils.galleryTag(logTag), "applyStatusBarVisibility, show")
            return
        }
        controller.hide(WindowInsets.Type.statusBars())
        Log.println(3, TaskUtils.galleryTag(logTag), "applyStatusBarVisibility, hide")
    }

    // Log tag, cached on first use
    val logTag: String
        get() { return cachedTag ?: javaClass.simpleName.also { cachedTag = it } }

    /** The log tag under the name the activities read. */
    val label: String
        get() = logTag

    /**
     * Subclasses return true to keep the screen on; updateScreenOnFlag copies this into
     * isScreenOnNeededProperty.
     */
    open fun isScreenOnNeeded(): Boolean = false

    /**
     * With the default false, a visible request always shows the bar, and any full-size flag
     * change cancels fullSizeNavigationBarTask.
     */
    open fun isNavigationBarAllowed(): Boolean = false

    /**
     * Compares the screen's color mode with the stored property and, on a mismatch, runs
     * statusBarTask at once. It does not write the property itself. Example: stored 0 on a
     * wide-gamut screen gives 1, so the task runs.
     */
    fun updateColorMode() {
        app.protobuf.Preconditions.y(this)
        val colorMode = queryColorMode()
        if ((getProperty(colorModeProperty) as Number).toInt() != colorMode) {
            val task = statusBarTask
            if (task != null) {
                ScheduledRunnable.tryPostNow(task)
            }
        }
    }

    /**
     * Writes only on change, so listeners fire only when isScreenOnNeeded flips; onPropertyChanged
     * then adds or clears the window flag.
     */
    fun updateScreenOnFlag() {
        app.protobuf.Preconditions.y(this)
        val newValue = isScreenOnNeeded()
        if (getProperty(isScreenOnNeededProperty) as Boolean == newValue) return
        updateProperty(isScreenOnNeededProperty, newValue)
    }

    /**
     * Reacts to stored changes with window side effects; keys not listed here are ignored.
     */
    open fun onPropertyChanged(key: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        when (key) {
            colorModeProperty -> {
                val oldMode = oldValue as Int
                val oldName = when (oldMode) {
                    0 -> "DEFAULT"
                    1 -> "WIDE_COLOR_GAMUT"
                    2 -> "HDR"
                    else -> oldMode.toString()
                }
                val newMode = newValue as Int
                val newName = when (newMode) {
                    0 -> "DEFAULT"
                    1 -> "WIDE_COLOR_GAMUT"
                    2 -> "HDR"
                    else -> newMode.toString()
                }
                Log.println(3, TaskUtils.galleryTag(logTag), "[$key] $oldName -> $newName")
                // Applies the new mode to the window, then posts two RefreshTask runs for the
                // decor view, at 100 ms and at 300 ms.
                window.colorMode = newMode
                val dv = window.decorView
                mainHandler.postDelayed(RefreshTask(dv, 0), 100L)
                mainHandler.postDelayed(RefreshTask(dv, 0), 300L)
            }
            // Cancels the pending full-size task when the flag turns on or the bar is not allowed.
            // A change to false with the bar allowed leaves the task scheduled.
            isFullSizeNavigationBarProperty -> { if (newValue as Boolean || !isNavigationBarAllowed()) fullSizeNavigationBarTask?.cancel() }
            isScreenOnNeededProperty -> {
                TaskUtils.logPropertyChange(logTag, key, oldValue, newValue)
                // Adds the window flag when the value turns true and clears it when it turns
                // false, so the window matches the property.
                if (newValue as Boolean) window.addFlags(128) else window.clearFlags(128)
            }
            isSecureNeededProperty -> {
                TaskUtils.logPropertyChange(logTag, key, oldValue, newValue)
                if (newValue as Boolean) window.addFlags(8192) else window.clearFlags(8192)
            }
            headerStateProperty, isChangingOrientationProperty, isFocusedProperty, isResumedProperty, isStartedProperty -> {
                TaskUtils.logPropertyChange(logTag, key, oldValue, newValue)
            }
        }
    }

    // Color mode matching the screen: 1 for wide color gamut, otherwise 0
    open fun queryColorMode(): Int {
        // After the first call a configuration change keeps the first answer, unless
        // cachedColorMode is reset.
        return cachedColorMode ?: run {
            val colorMode = if (resources.configuration.isScreenWideColorGamut) 1 else 0
            cachedColorMode = colorMode
            colorMode
        }
    }

    /**
     * Builds the list only from permissions not yet held; here that is ACCESS_MEDIA_LOCATION
     * alone. With nothing missing it returns silently, and after a prior denial it logs and skips
     * the prompt.
     */
    fun requestOptionalPermissions() {
        app.protobuf.Preconditions.y(this)
        var permissions: PlainList<String>? = null
        if (!((permissionFlagsComponent.value as PermissionFlagsSource).getProperty(PermissionFlags.getAccessMediaLocationKey()) as Boolean)) {
            permissions = PlainList()
            permissions.add("android.permission.ACCESS_MEDIA_LOCATION")
            Log.println(5, TaskUtils.galleryTag(logTag), "requestOptionalPermissions, request android.permission.ACCESS_MEDIA_LOCATION")
        }
        if (permissions != null) {
            if (optionalPermissionDenied) {
                Log.println(5, TaskUtils.galleryTag(logTag), "requestOptionalPermissions, permissions were denied before")
                return
            }
            Log.println(5, TaskUtils.galleryTag(logTag), "requestOptionalPermissions, request permissions")
            requestPermissions(permissions.toTypedArray(), optionalPermissionsRequestCode)
        }
    }

    /** [retryRequiredMediaPermissions] of this activity, as the activities call it. */
    fun retryRequiredMediaPermissions() {
        retryRequiredMediaPermissions(this)
    }

    /**
     * Returns true when a request is already in flight or has just been queued. Returns false when
     * the permissions are held, the activity is finishing or destroyed, or the task could not be
     * posted. The request code is assigned before posting and reset to 0 if postIfAbsent fails, so
     * it stays nonzero only for a live request.
     */
    fun requestRequiredMediaPermissions(delayMs: Long): Boolean {
        app.protobuf.Preconditions.y(this)
        if (mediaPermissionsTask?.isScheduled() == true || requiredMediaPermissionsRequestCode != 0) {
            Log.println(5, TaskUtils.galleryTag(logTag), "requestRequiredMediaPermissions, requesting required media permissions")
            return true
        }
        val hasPermission = PermissionChecks.hasRequiredMediaPermissions(permissionViewModel)
        if (hasPermission) {
            // Clears any stale code so later calls can start a fresh request.
            requiredMediaPermissionsRequestCode = 0
            return false
        }
        if (isFinishing) {
            Log.println(5, TaskUtils.galleryTag(logTag), "requestRequiredMediaPermissions, activity is finishing")
            return false
        }
        if (isDestroyed) {
            Log.println(6, TaskUtils.galleryTag(logTag), "requestRequiredMediaPermissions, activity is destroyed")
            return false
        }
        Log.println(5, TaskUtils.galleryTag(logTag), "requestRequiredMediaPermissions, request required media permissions")
        requiredMediaPermissionsRequestCode = AppInstanceHelper.nextId()
        if (mediaPermissionsTask == null) {
            mediaPermissionsTask = ScheduledRunnable(SystemUiTask(this, 1))
        }
        if (mediaPermissionsTask!!.postIfAbsent(delayMs)) {
            return true
        }
        requiredMediaPermissionsRequestCode = 0
        return false
    }

    /**
     * Cancels a queued request and clears its code before finishing, so a late result no longer
     * matches.
     */
    override fun finish() {
        mediaPermissionsTask?.cancel()
        requiredMediaPermissionsRequestCode = 0
        super.finish()
    }

    /**
     * Final, so subclasses cannot skip the listener and permission handling below.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A registered listener for this code is resolved with the result code first, whatever the
        // code is.
        val task = LongSparseArrayUtil.get(activityResultListeners, requestCode) as ExecResult?
        if (task != null) task.resolve(ResultCodeHolder(resultCode))
        // A result for the pending required request clears the code, and a result code of 0 then
        // finishes the activity.
        if (requestCode == requiredMediaPermissionsRequestCode) {
            requiredMediaPermissionsRequestCode = 0
            if (resultCode == 0) {
                Log.println(5, TaskUtils.galleryTag(logTag), "onActivityResult, unable to grant required media permissions")
                finish()
            }
        }
    }

    final override fun onBackPressed() {
        Log.println(5, TaskUtils.galleryTag(logTag), "onBackPressed")
        super.onBackPressed()
    }

    /**
     * Only records the new orientation; any reaction comes from property listeners.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        updateProperty(configurationOrientationProperty, orientation)
    }

    /**
     * Order matters: isCreated is set before super.onCreate so the restored bar states below reach
     * the window. The color mode and orientation are stored before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        isCreated = true
        WindowCompat.setDecorFitsSystemWindows(window, false)
        stateHolder.updateProperty(colorModeProperty, window.colorMode)
        updateProperty(configurationOrientationProperty, resources.configuration.orientation)
        registerActivityLifecycleCallbacks(ActivityCallback(1, this))
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Missing keys default to visible; the request code defaults to 0, meaning no pending
            // request.
            setProperty(isNavigationBarVisibleProperty, savedInstanceState.getBoolean("is_navigation_bar_visible", true))
            setProperty(isStatusBarVisibleProperty, savedInstanceState.getBoolean("is_status_bar_visible", true))
            requiredMediaPermissionsRequestCode = savedInstanceState.getInt("required_media_permissions_request_code", 0)
        }
        AppInstanceHelper.ensureStatusInitialized()
        // Without an application object the activity finishes and the process exits with status 1.
        if (AppInstanceHelper.getApplicationOrNull() == null) {
            Log.println(6, TaskUtils.galleryTag(logTag), "onCreate, application is null")
            finish()
            exitProcess(1)
        }
        AppInstanceHelper.getApplication()
        val decorView = window.decorView
        val vis = decorView.systemUiVisibility
        // Hide flags already set on the decor view override the restored state in the store only,
        // without calling the insets controller.
        if (vis and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0) stateHolder.setProperty(isNavigationBarVisibleProperty, false)
        if (vis and View.SYSTEM_UI_FLAG_FULLSCREEN != 0) stateHolder.setProperty(isStatusBarVisibleProperty, false)
        // Shared flag handed to the insets listener, starting true.
        val isFirstLayout = Ref.BooleanRef()
        isFirstLayout.element = true
        decorView.setOnApplyWindowInsetsListener(WindowInsetsListener(this, isFirstLayout))
        decorView.addOnLayoutChangeListener(WindowSizeListener(this))
        // statusBarTask is built and posted here with a delay of -1; updateColorMode depends on it
        // being set.
        val task = ScheduledRunnable(this, ActivityStateTask(this, 0))
        statusBarTask = task
        task.postIfAbsent(-1L)
        // The listener on the application's orientation property is tracked, so onDestroy closes
        // it.
        addCloseable(AppInstanceHelper.getApplication().addPropertyChangeListener(AppInstanceHelper.getConfigurationOrientationProperty(), SettingChangeCallback(this)))
    }

    /**
     * Closes tracked resources before super.onDestroy. If an orientation change is in progress,
     * ActivityStateTask(this, 1) goes to the front of the queue and runs before other pending
     * messages.
     */
    override fun onDestroy() {
        closeables?.close()
        closeables = null
        super.onDestroy()
        if (getProperty(isChangingOrientationProperty) as Boolean) {
            mainHandler.postAtFrontOfQueue(ActivityStateTask(this, 1))
        }
    }

    /**
     * Only replies to the optional request are checked, and a single denied entry (-1) is enough
     * to set optionalPermissionDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == optionalPermissionsRequestCode) {
            for (i in grantResults.indices) {
                if (grantResults[i] == -1) {
                    Log.println(5, TaskUtils.galleryTag(logTag), "onRequestPermissionsResult, optional permission ${permissions[i]} was denied")
                    optionalPermissionDenied = true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted rather than run inline, so SystemUiTask runs after onResume and its super call
        // have returned.
        mainHandler.post(SystemUiTask(this, 2))
    }

    /**
     * Saves the stored bar visibility and, only when nonzero, the pending request code; onCreate
     * reads back the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("is_status_bar_visible", getProperty(isStatusBarVisibleProperty) as Boolean)
        outState.putBoolean("is_navigation_bar_visible", getProperty(isNavigationBarVisibleProperty) as Boolean)
        val requestCode = requiredMediaPermissionsRequestCode
        if (requestCode != 0) {
            outState.putInt("required_media_permissions_request_code", requestCode)
        }
    }

    /**
     * On gaining focus, makes this the application's focused activity if it is among the started
     * ones, and raises focusGotEvent every time. An activity that is not yet started only logs an
     * error. isFocusedProperty is updated on both gain and loss.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Tell the application which started activity holds the focus
            val application = AppInstanceHelper.getApplicationOrNull()
            if (application != null) {
                if (application.startedActivities.contains(this)) {
                    if (application.focusedActivity !== this) {
                        if (LogConfig.isVerboseEnabled) {
                            Log.println(2, TaskUtils.galleryTag("Application"), "notifyActivityFocused, focused activity changed")
                        }
                        application.focusedActivity = this
                    }
                    application.eventBus.raise(GalleryApplication.focusGotEvent, EventArgs.EMPTY)
                } else {
                    Log.println(6, TaskUtils.galleryTag("Application"), "notifyActivityFocused, activity is not started yet")
                }
            }
        }
        updateProperty(isFocusedProperty, hasFocus)
    }
}

/** [PropertyStore.updateValue] under the name this activity calls. */
private fun PropertyStore.updateProperty(key: PropertyKey<*>, value: Any?) = updateValue(key, value)
