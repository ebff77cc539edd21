/*
 * Base class for the gallery's screens. It keeps the screen's state in a property store, keyed by
 * the PropertyKeys in the companion, and copies the host activity's bar, inset, orientation and
 * multi-window state into those keys when it attaches. It hides content behind device-lock
 * authentication across onStart, onResume and onPause. Back presses become a request event on its
 * own event bus. Every observer and binding it opens goes into one closeable bag that onDestroy
 * closes. The order of calls matters: onAttach registers the back callback and the activity
 * observers, onCreate restores the authentication flags and subscribes to the chooser event,
 * onStart shows the cover, onResume starts authentication, and onDestroy releases everything.
 */
package com.taltato.gallery.fragment

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.res.Configuration
import android.graphics.Insets
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.FragmentActivity
import app.entry.callbacks.PermissionBackListener
import app.collection.CloseableCollection
import app.collection.PlainList
import app.collection.TaskUtils
import com.taltato.gallery.ChooserBroadcastReceiver
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.SystemSettingsManagerImpl
import com.taltato.gallery.activity.BaseActivity
import app.core.BaseComponent
import app.core.LazyComponent
import app.core.AudioSettingsHolder as SystemSettingsManager
import app.event.AppPrefs
import navigation.BackPressEvent
import app.event.EventDispatcher
import app.event.ListChangeInfo
import app.event.MediaSetListSource
import app.event.Subscription
import app.event.ViewTransitionEvent
import app.gallery.filter.TaskContinuation
import java.io.Closeable
import property.BindingMode
import com.taltato.gallery.fragment.AnyPropertyKey as PropertyKey
import app.property.PropertyOwner
import app.property.PropertyStore
import app.property.ChainedPropertyRef
import app.task.CancellationToken
import app.task.Condition
import app.task.HandlerProvider
import app.task.ScheduledRunnable
import app.task.Task
import app.task.TaskContext
import app.task.TaskPriority
import app.task.TaskState
import app.util.AppInstanceHelper
import android.content.Context
import com.taltato.gallery.fragment.FragmentDeferredAction as FragmentCallback
import com.taltato.gallery.fragment.LifecycleVisibilityObserver as MediaCreateCallback
import com.taltato.gallery.fragment.PropertyBinding as FragmentResources

/**
 * Each interface is met by one member. Condition by test(), which is true on the thread whose
 * looper was captured at construction. HandlerProvider by getHandler(). PropertyOwner by the
 * property store. MediaSetListSource by subscribe() on the event bus.
 */
abstract class Fragment : androidx.fragment.app.Fragment(), MediaSetListSource, HandlerProvider,
    PropertyOwner, Condition {
    /**
     * Owned by this fragment and shared by subscribe(), both dispatchEvent overloads and
     * backToPreviousPage. backToPreviousPage asks it whether anyone listens before raising a
     * request.
     */
    private val eventBus = EventDispatcher(this)
    /**
     * onDestroy casts each element to TaskContext, calls succeed() on it and then drops the list,
     * so anything placed here must be a TaskContext.
     */
    @JvmField
    var activeCloseables: PlainList<*>? = null
    /**
     * Made once, on the first onAttach, and registered with the activity's back dispatcher.
     * onDetach removes it, and onPause and an accepted back request disable it.
     */
    @JvmField var backPressCallback: PermissionBackListener? = null
    /**
     * Stays null until the first onAttach, so cancelPendingTasks does nothing on a fragment that
     * has never attached.
     */
    private var backgroundCancellation: ScheduledRunnable? = null
    /**
     * Filled by the first read of logTag and reused afterwards.
     */
    private lateinit var cachedSimpleName: String
    /**
     * Created by the first addCloseable and closed and dropped by onDestroy. After that,
     * addCloseable closes what it is given straight away.
     */
    private var closeableBag: CloseableCollection? = null
    /**
     * Cleared in onCreate and set at the start of onDestroy. addCloseable, scheduleLayoutReady and
     * waitForWindowInsetsAsync read it to refuse or short-cut their work.
     */
    @JvmField
    var destroyed: Boolean = false

    /** [destroyed] under the getter name the deferred layout action reads. */
    fun getDestroyed(): Boolean = destroyed
    /**
     * Created by the first scheduleLayoutReady and reused, so each later request posts the same
     * runnable through postIfAbsent instead of making a new one.
     */
    private var layoutCancellation: ScheduledRunnable? = null
    /**
     * The null check keeps a second onCreate on this instance from adding a second observer to the
     * lifecycle.
     */
    private var lifecycleListener: MediaCreateCallback? = null
    /**
     * Backing field of both isStarted and isPaused. onDestroyView resets it to false, so a new
     * view has to report a layout change again.
     */
    var responded: Boolean = false
    /**
     * Read during construction, so building a fragment on a thread without a Looper throws. The
     * handler and test() both depend on this looper.
     */
    private val looper: Looper = Looper.myLooper() ?: throw RuntimeException("No Looper on current thread.")
    /**
     * Every read, write and observer of the companion keys goes through this store. Its change
     * delegate is given this fragment.
     */
    private val propertyStore: PropertyStore = PropertyStore(this, FragmentPropertyCallback(this, 1))
    /**
     * onAttach reads its value as a BaseComponent for the device-locked property, and onResume
     * casts it to SystemSettingsManagerImpl to start authentication.
     */
    val authenticatorHolder = LazyComponent(SystemSettingsManager::class.java, false, null)

    /**
     * Passed to the system authentication started in onResume.
     */
    open val displayName: String = ""

    /**
     * When false, onStart and onResume skip authentication and onPause keeps the authenticated
     * flag.
     */
    open val isAuthenticationEnabled: Boolean = true

    /**
     * Bound to the constructing thread's looper; waitForWindowInsetsAsync posts its work here.
     */
    private val fragmentHandler: Handler = Handler(looper)

    final override fun getHandler(): Handler = fragmentHandler

    /** The same handler as a field, as the Java helpers read it. */
    @JvmField
    val mainHandler: Handler = fragmentHandler

    /**
     * Default for createContainerBackground; null means no container background.
     */
    open val background: Drawable?
        get() = null

    /** androidx's host object of this fragment; null until attached. */
    fun getAttachedHost(): Any? = host

    /** The container background of this fragment, built on demand (EntryActivity caches it per view mode). */
    open fun createContainerBackground(): Drawable? = background

    /**
     * Hook that subclasses override; the base always reports false, as do the two hooks below.
     */
    open val isBackBlocked: Boolean
        get() = false

    open val isContentReady: Boolean
        get() = false

    open val isInteractionLocked: Boolean
        get() = false

    /**
     * True exactly when this instance is a MediaSetSelectionFragment, whatever the subclass
     * overrides elsewhere.
     */
    open val isMediaSetSelection: Boolean
        get() = this as? MediaSetSelectionFragment != null

    /**
     * Reads the layout-changed flag, so it is false from onDestroyView until the new view's bounds
     * change.
     */
    open val isStarted: Boolean
        get() = this.responded

    /**
     * Zero means no cover. authenticateAsync throws when authentication is needed and this is not
     * positive, so a screen that needs authentication must override it.
     */
    open val authenticationCoverId: Int
        get() = 0

    /**
     * The simple class name, worked out once per instance because logging reads it on every
     * lifecycle call.
     */
    val logTag: String
        get() {
            if (!::cachedSimpleName.isInitialized) {
                val simpleName: String = javaClass.simpleName
                cachedSimpleName = simpleName
            }
            return cachedSimpleName
        }

    /**
     * The log tag under the other names its readers use: `logName` (Java: getLogName()) and
     * `logTag()`; Kotlin subclasses that call getLogTag() or getLogName() reach the extensions at
     * the end of this file.
     */
    val logName: String
        get() = logTag

    fun logTag(): String = logTag

    /**
     * Marks the layout ready by way of a posted runnable, and only when layout is not yet ready,
     * the fragment is not destroyed and a view exists. For example, two calls before the runnable
     * runs reuse the single runnable held in layoutCancellation.
     */
    fun scheduleLayoutReady() {
        app.protobuf.Preconditions.y(this)
        if (!(getPropertyValue(layoutReadyProperty) as Boolean) && !destroyed && this.view != null) {
            if (layoutCancellation == null) {
                layoutCancellation = ScheduledRunnable(FragmentCallback(this, 0))
            }
            val cancellation = layoutCancellation!!
            cancellation.postIfAbsent(-1L)
        }
    }

    /**
     * Clears a pending back request and then runs cancelPendingTasks, the same pair of steps a
     * rejected request takes in backToPreviousPage.
     */
    fun resetBackingState() {
        app.protobuf.Preconditions.y(this)
        putPropertyValue(backingToPreviousPageProperty, false)
        cancelPendingTasks()
    }

    /**
     * Posts the runnable made in onAttach. It runs from onResume, onVisibilityChanged,
     * resetBackingState and a rejected back request.
     */
    fun cancelPendingTasks() {
        app.protobuf.Preconditions.y(this)
        val cancellation = backgroundCancellation
        if (cancellation != null) {
            cancellation.postIfAbsent(-1L)
        }
    }

    /**
     * Stores the result with setPropertyValue and hides the cover whether or not authentication
     * succeeded. The message is written at Log.DEBUG (priority 3).
     */
    open fun onAuthenticationCompleted(succeeded: Boolean) {
        val galleryTag = TaskUtils.galleryTag(logTag)
        val message = "onAuthenticationCompleted, isSucceeded: " + succeeded
        Log.println(3, galleryTag, message)
        setPropertyValue(authenticatedProperty, succeeded)
        val rootView = this.view
        if (rootView != null) {
            val authCover = rootView.findViewById<View?>(authenticationCoverId)
            if (authCover != null) {
                authCover.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true only when authentication is needed, this fragment is not yet authenticated, the
     * device is locked and a positive cover id exists; only then is the cover shown. Example:
     * needed true, authenticated false, device not locked gives a warning and false. isRunning
     * only goes into the log.
     */
    fun authenticateAsync(isRunning: Boolean): Boolean {
        if (getPropertyValue(authenticationNeededProperty) as Boolean && !(getPropertyValue(authenticatedProperty) as Boolean)) {
            val settingsManager = authenticatorHolder.value
            // An unlocked device has no credential to check against, so the fragment does not ask.
            if (!((settingsManager as BaseComponent).getPropertyValue(SystemSettingsManager.isDeviceLockedProperty) as Boolean)) {
                Log.println(
                    5, TaskUtils.galleryTag(this.logTag),
                    "authenticateAsync, device is not locked."
                )
                return false
            }
            val galleryTag = TaskUtils.galleryTag(logTag)
            val message = "onAuthenticationStarted, isRunning: " + isRunning
            Log.println(3, galleryTag, message)
            // A missing cover id is a configuration error, not a runtime state, hence the
            // exception. An id that is set but not found in the view still returns true, with no
            // cover shown.
            if (authenticationCoverId > 0) {
                val rootView = this.view
                if (rootView != null) {
                    val coverId = authenticationCoverId
                    val authCover = rootView.findViewById<View?>(coverId)
                    if (authCover != null) {
                        val visibility: Int = View.VISIBLE
                        authCover.visibility = visibility
                    }
                }
                return true
            } else {
                val message2 = "Cannot find authentication view cover id."
                throw RuntimeException(message2)
            }
        } else {
            return false
        }
    }

    /**
     * Empty hook for subclasses.
     */
    open fun onComponentChanged(index: Int, name: ComponentName?) {
    }

    /**
     * Logs a change only for the backing, container-background-ready, resumed, started and
     * layout-ready keys; every other key passes silently.
     */
    open fun onPropertyChanged(
        property: app.property.PropertyKey<*>,
        oldValue: Any?,
        newValue: Any?
    ) {
        if (property != backingToPreviousPageProperty &&
            property != containerBackgroundReadyProperty &&
            property != resumedProperty &&
            property != startedProperty
        ) {
            // An empty trace section named after the fragment marks the moment layout became ready
            // on a system trace. It is emitted only for the change to true.
            if (property == layoutReadyProperty) {
                if (newValue as Boolean) {
                    val sectionName = "layout ready (" + logTag + ")"
                    Trace.beginSection(sectionName)
                    Trace.endSection()
                }
                val propertyKey = property
                TaskUtils.logPropertyChange(logTag, propertyKey, oldValue, newValue)
            }
        } else {
            val propertyKey = property
            TaskUtils.logPropertyChange(logTag, propertyKey, oldValue, newValue)
        }
    }

    /**
     * The property-change hook under the name the grid fragments override and chain with
     * super.setValue(property, old, new); the store's delegate calls it and it ends in
     * [onPropertyChanged], so overrides of either name see every change.
     */
    open fun setValue(property: app.property.PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        onPropertyChanged(property, oldValue, newValue)
    }

    /**
     * True once the view's bounds changed since it was created (MediaFragmentLayoutChangeListener
     * kind 1 sets it before scheduleLayoutReady); FragmentDeferredAction then marks the layout
     * ready. Kept in [responded].
     */
    open var isPaused: Boolean
        get() = responded
        set(value) {
            responded = value
        }

    /**
     * The layout-changed flag ([isPaused]) under the name Kotlin subclasses read.
     */
    val paused: Boolean
        get() = isPaused

    /**
     * Back pressed while this fragment is shown: the base asks the host to go back to the
     * previous page ([backToPreviousPage]); screens override it to leave a mode first and call
     * super otherwise. False when nobody took the request.
     */
    open fun onBackPressed(): Boolean = backToPreviousPage(BackPressEvent.BACK_PRESSED)

    /**
     * The view of this fragment, built by the two-argument form the screens override; the base
     * gives the androidx default (the content layout, if one was given).
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateView(inflater, container)

    /**
     * The base passes a null saved state to the androidx default; screens override this
     * two-argument form.
     */
    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? =
        super.onCreateView(inflater, container, null)

    /**
     * Scrolls the fragment's content to its top; true when it did. A fragment without a
     * scrolling list has nothing to scroll.
     */
    open fun scrollToTop(): Boolean = false

    /** Whether the host may collapse its toolbar while this fragment scrolls. */
    open fun isToolbarCollapsible(): Boolean = false

    /** Whether the fragment currently shows its empty view instead of content. */
    open fun isEmptyViewShown(): Boolean = false

    /**
     * Restores the state of the fragment's own dialogs from the saved state (called from
     * onCreate); screens with dialogs override it and call super.
     */
    open fun onRestoreDialogState(savedState: Bundle?) {
        Log.println(2, TaskUtils.galleryTag(logTag), "onRestoreDialogState, saved state: " + (savedState != null))
    }

    /**
     * Saves the state of the fragment's own dialogs (called from onSaveInstanceState).
     */
    open fun onSaveDialogState(state: Bundle) {
        Log.println(2, TaskUtils.galleryTag(logTag), "onSaveDialogState")
    }

    /**
     * One-way binding from [source]'s property into this fragment's [property] (the companion's
     * bindProperty for this fragment), closed in onDestroy.
     */
    fun bindProperty(source: PropertyOwner, sourceProperty: app.property.PropertyKey<*>, property: app.property.PropertyKey<*>) {
        // The four-argument companion form registers the binding as a closeable of this fragment.
        Companion.bindProperty(this, source, sourceProperty, property)
    }

    /**
     * Every visibility change cancels pending tasks, so overrides should call super to keep that.
     */
    open fun onVisibilityChanged(visible: Boolean) {
        cancelPendingTasks()
    }

    /**
     * Overload for list-change data; the compiler picks it for ListChangeInfo arguments. Both
     * overloads end in the same raise.
     */
    fun dispatchEvent(event: AppPrefs, data: ListChangeInfo?) {
        this.eventBus.raise(event, data)
    }

    /** Raises [event] with any value (a scroll position, a picked result) to the subscribers. */
    fun dispatchEvent(event: AppPrefs, data: Any?) {
        this.eventBus.raise(event, data)
    }

    open fun onAttached() {
    }

    /**
     * Writes through the store's updateValue, while setPropertyValue goes through the store's
     * setPropertyValue. Callers here use this form for mirrored and internal flags.
     */
    fun putPropertyValue(
        property: app.property.PropertyKey<*>,
        value: Any?
    ) {
        this.propertyStore.updateValue(property, value)
    }

    /**
     * The host must be a FragmentActivity; any other Context fails the cast.
     */
    override fun onAttach(context: Context) {
        onAttach(context as FragmentActivity)
    }

    /** Entering or leaving multi-window mode changes the configuration: the flag follows it. */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Returns early if the fragment is not attached, leaving the flag unchanged.
        val host = activity ?: return
        putPropertyValue(isInMultiWindowModeProperty, host.isInMultiWindowMode)
    }

    /**
     * super runs first. The runnable and the back callback are made only if missing, so attaching
     * again reuses them. For a BaseActivity host, each bar and inset property gets an observer,
     * and then its current value is copied in, so the fragment holds the activity's state at once
     * rather than the key defaults. Every observer is tracked as a closeable.
     */
    open fun onAttach(context: FragmentActivity) {
        super.onAttach(context)
        if (backgroundCancellation == null) {
            backgroundCancellation = ScheduledRunnable(this, FragmentCallback(this, 1))
        }
        if (backPressCallback == null) {
            backPressCallback = PermissionBackListener(2, this)
        }
        val dispatcher = context.onBackPressedDispatcher
        val internalCallback = backPressCallback!!
        // Passing this fragment as the lifecycle owner lets the dispatcher enable the callback
        // only while the fragment is started, and drop it on destroy.
        dispatcher.addCallback(this, internalCallback)
        if (context is BaseActivity) {
            // Four arguments select the companion's bindProperty, with this fragment as the target
            // and the activity as the source.
            bindProperty(this, context, BaseActivity.isChangingOrientationProperty, changingOrientationProperty)
            val findProperty = BaseActivity.isFullSizeNavigationBarProperty
            addCloseable(context.observeProperty(findProperty, FragmentValueSetter(this, 2)))
            val findProperty2 = BaseActivity.isHorizontalNavigationBarProperty
            addCloseable(context.observeProperty(findProperty2, FragmentValueSetter(this, 3)))
            val findProperty3 = BaseActivity.isNavigationBarVisibleProperty
            addCloseable(context.observeProperty(findProperty3, FragmentValueSetter(this, 4)))
            val findProperty4 = BaseActivity.isStatusBarVisibleProperty
            addCloseable(context.observeProperty(findProperty4, FragmentValueSetter(this, 5)))
            val findProperty5 = BaseActivity.navigationBarSizeProperty
            addCloseable(context.observeProperty(findProperty5, FragmentValueSetter(this, 6)))
            val findProperty6 = BaseActivity.safeLayoutInsetsProperty
            addCloseable(context.observeProperty(findProperty6, FragmentValueSetter(this, 7)))
            val findProperty7 = BaseActivity.statusBarSizeProperty
            addCloseable(context.observeProperty(findProperty7, FragmentValueSetter(this, 0)))
            // Initial copies of the seven bar and inset values just observed.
            putPropertyValue(fullSizeNavigationBarProperty, context.getPropertyValue(findProperty))
            putPropertyValue(horizontalNavigationBarProperty, context.getPropertyValue(findProperty2))
            putPropertyValue(navigationBarVisibleProperty, context.getPropertyValue(findProperty3))
            putPropertyValue(statusBarVisibleProperty, context.getPropertyValue(findProperty4))
            putPropertyValue(navigationBarSizeProperty, context.getPropertyValue(findProperty5))
            putPropertyValue(safeLayoutInsetsProperty, context.getPropertyValue(findProperty6))
            putPropertyValue(statusBarSizeProperty, context.getPropertyValue(findProperty7))
            // The orientation and the least side inset follow the activity as well (the album
            // grid pads its lists by them in landscape).
            val orientationProperty = BaseActivity.configurationOrientationProperty
            // Stores true only for Configuration.ORIENTATION_LANDSCAPE; portrait and undefined
            // both give false.
            addCloseable(context.observeProperty(orientationProperty) { _: Any?, _: Any?, _: Any?, orientation: Any? ->
                putPropertyValue(isLandscapeProperty, orientation == Configuration.ORIENTATION_LANDSCAPE)
                Unit
            })
            addCloseable(context.observeProperty(findProperty6) { _: Any?, _: Any?, _: Any?, insets: Any? ->
                putPropertyValue(minHorizontalInsetProperty, minHorizontalInsetOf(insets as Insets))
                Unit
            })
            putPropertyValue(isLandscapeProperty, context.getPropertyValue(orientationProperty) == Configuration.ORIENTATION_LANDSCAPE)
            putPropertyValue(minHorizontalInsetProperty, minHorizontalInsetOf(context.getPropertyValue(findProperty6) as Insets))
        }
        // Runs for any FragmentActivity, not only for a BaseActivity.
        putPropertyValue(isInMultiWindowModeProperty, context.isInMultiWindowMode)
        val findProperty8 = SystemSettingsManager.isDeviceLockedProperty
        // The device-lock observer and the copy below use the settings component. Like the others,
        // the observer closes in onDestroy.
        addCloseable(
            (this.authenticatorHolder.value as BaseComponent).observeProperty(
                findProperty8,
                FragmentValueSetter(this, 1)
            )
        )
        val settingsComponent = this.authenticatorHolder.value as BaseComponent
        putPropertyValue(
            deviceLockedProperty,
            settingsComponent.getPropertyValue(findProperty8)
        )
        app.protobuf.Preconditions.y(this)
        // Raised once per attach, with an empty change, so subscribers rebuild the container
        // background for the new host.
        eventBus.raise(containerBackgroundInvalidatedEvent, ListChangeInfo.EMPTY)
    }

    /**
     * The authentication flags are restored before super.onCreate, and dialog state after it. The
     * chooser subscription goes into the closeable bag.
     */
    override fun onCreate(bundle: Bundle?) {
        Log.println(3, TaskUtils.galleryTag(logTag), "onCreate")
        if (bundle != null) {
            // The bundle keys match those written in onSaveInstanceState; a missing key reads as
            // false.
            setPropertyValue(
                authenticatedProperty,
                bundle.getBoolean("is_authenticated", false)
            )
            setPropertyValue(
                authenticationNeededProperty,
                bundle.getBoolean("is_authentication_needed", false)
            )
        }
        // Cleared before the addCloseable call below, which would otherwise close the subscription
        // at once.
        destroyed = false
        if (lifecycleListener == null) {
            val listener = MediaCreateCallback(this)
            lifecycleListener = listener
            lifecycle.addObserver(listener)
        }
        super.onCreate(bundle)
        onRestoreDialogState(bundle)
        val event = GalleryApplication.componentSelectedInChooserEvent
        val callback = SelectionCallback(1, this)
        addCloseable(
            AppInstanceHelper.getApplication().subscribe(event, callback)
        )
    }

    /**
     * destroyed is set first, so any closeable added while the bag is closing is closed at once
     * instead of being tracked in a bag that is already gone.
     */
    override fun onDestroy() {
        Log.println(3, TaskUtils.galleryTag(logTag), "onDestroy")
        destroyed = true
        closeableBag?.close()
        closeableBag = null
        val closeables = activeCloseables
        if (closeables != null) {
            val iterator = closeables.iterator()
            while (iterator.hasNext()) {
                val closeable = iterator.next()
                (closeable as TaskContext).succeed()
            }
        }
        activeCloseables = null
        super.onDestroy()
    }

    /**
     * Clears the layout-changed flag and layout readiness, so the next view must lay out again
     * before scheduleLayoutReady has an effect.
     */
    override fun onDestroyView() {
        responded = false
        putPropertyValue(layoutReadyProperty, false)
        super.onDestroyView()
    }

    /**
     * Clears a pending back request so it cannot outlive the attachment.
     */
    override fun onDetach() {
        backPressCallback?.remove()
        putPropertyValue(backingToPreviousPageProperty, false)
        super.onDetach()
    }

    override fun <T> getPropertyValue(property: app.property.PropertyKey<T>): T {
        return this.propertyStore.getPropertyValue(property)
    }

    /**
     * Leaving the screen drops authentication, except during a configuration change such as a
     * rotation, so coming back needs a new authentication while a rotation does not.
     */
    override fun onPause() {
        if (isAuthenticationEnabled) {
            val hostActivity = activity
            if (hostActivity != null && !hostActivity.isChangingConfigurations) {
                setPropertyValue(authenticatedProperty, false)
            }
        }
        backPressCallback?.isEnabled = false
        super.onPause()
    }

    override fun setPropertyValue(
        property: app.property.PropertyKey<*>,
        value: Any?
    ) {
        this.propertyStore.setPropertyValue(property, value)
    }

    /**
     * Pending tasks are cancelled first. Authentication starts only when authenticateAsync reports
     * that the cover went up. The result continues in SwitchedFunction(6, this).
     */
    override fun onResume() {
        super.onResume()
        cancelPendingTasks()
        if (isAuthenticationEnabled) {
            val token = CancellationToken.EMPTY
            app.protobuf.Preconditions.y(this)
            if (!authenticateAsync(true)) {
                TaskUtils.successTask(Boolean::class.java, true)
                return
            }
            val impl = authenticatorHolder.value as SystemSettingsManagerImpl
            impl.authenticateAsync(requireActivity(), displayName, token)
                .addContinuation(SwitchedFunction(6, this))
        }
    }

    /**
     * Writes the two keys that onCreate reads back, then the dialog state.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putBoolean("is_authenticated", getPropertyValue(authenticatedProperty) as Boolean)
        bundle.putBoolean("is_authentication_needed", getPropertyValue(authenticationNeededProperty) as Boolean)
        onSaveDialogState(bundle)
    }

    /**
     * Shows the cover already at start, with isRunning false, so content stays hidden until
     * onResume starts the authentication.
     */
    override fun onStart() {
        super.onStart()
        if (isAuthenticationEnabled) {
            authenticateAsync(false)
        }
    }

    final override fun subscribe(event: AppPrefs, callback: Function2<*, *, *>?): Closeable {
        return this.eventBus.subscribe(event, callback)
    }

    /**
     * Installs the layout-change listener that drives the layout-ready flag and a window-insets
     * listener on the root view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.addOnLayoutChangeListener(MediaFragmentLayoutChangeListener(this, 1))
        view.setOnApplyWindowInsetsListener(WindowInsetsListener(this))
    }

    /**
     * True only on the looper thread this fragment was built on.
     */
    final override fun test(): Boolean {
        return looper.isCurrentThread
    }

    final override fun observeProperty(property: app.property.PropertyKey<*>, observer: Function4<*, *, *, *, *>?): Subscription {
        return this.propertyStore.observeProperty(property, observer)
    }

    /**
     * Raises changes of a property whose value is derived rather than stored (MediaFragment's
     * editing state): the store's delegate and observers hear them, nothing is stored.
     */
    val propertyChangeNotifier: PropertyChangeNotifier
        get() = PropertyChangeNotifier(propertyStore)

    /**
     * Holds no state of its own; a new one is made on each read of propertyChangeNotifier.
     */
    class PropertyChangeNotifier(private val store: PropertyStore) {
        fun notifyPropertyChanged(property: app.property.PropertyKey<*>, oldValue: Any?, newValue: Any?) {
            store.dispatchAccess(property, oldValue, newValue)
        }
    }

    /**
     * A closeable that arrives after onDestroy is closed at once, with a warning at Log.WARN,
     * instead of being kept.
     */
    fun addCloseable(closeable: Closeable) {
        if (destroyed) {
            Log.println(
                5, TaskUtils.galleryTag(logTag),
                "Add closeable after destroying"
            )
            closeable.close()
            return
        }
        if (closeableBag == null) {
            closeableBag = CloseableCollection()
        }
        closeableBag!!.track(closeable)
    }

    /**
     * A request already in flight returns true without raising again. Otherwise, if anyone
     * listens, the flag is set and the back callback disabled before raising, and a handler must
     * set isHandled to accept. Example: with no handler accepting, the flag returns to false,
     * pending tasks are cancelled and the result is false. With no listeners at all, the flag is
     * left unchanged and the result is false.
     */
    open fun backToPreviousPage(event: BackPressEvent?): Boolean {
        app.protobuf.Preconditions.y(this)
        // Repeated presses during a transition count as handled, so they don't fall through to the
        // activity.
        if (getPropertyValue(backingToPreviousPageProperty) as Boolean) {
            Log.println(3, TaskUtils.galleryTag(logTag), "backToPreviousPage, requested before")
            return true
        }

        if (eventBus.hasHandlers(requestBackingToPreviousPageEvent)) {
            Log.println(3, TaskUtils.galleryTag(logTag), "backToPreviousPage")
            putPropertyValue(backingToPreviousPageProperty, true)
            backPressCallback?.isEnabled = false
            val transitionEvent = ViewTransitionEvent(event)
            dispatchEvent(requestBackingToPreviousPageEvent, transitionEvent)
            return if (transitionEvent.isHandled) true else {
                Log.println(5, TaskUtils.galleryTag(logTag), "backToPreviousPage, rejected")
                putPropertyValue(backingToPreviousPageProperty, false)
                cancelPendingTasks()
                false
            }
        } else {
            Log.println(5, TaskUtils.galleryTag(logTag), "backToPreviousPage, no handler")
            return false
        }
    }

    /**
     * Keys and events shared by every screen. Each key's third argument is its default value.
     */
    companion object {
        @JvmField
        val authenticatedProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsAuthenticated",
            false,
            56
        )
        @JvmField
        val authenticationNeededProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsAuthenticationNeeded",
            false,
            56
        )
        @JvmField
        val backingToPreviousPageProperty: app.property.PropertyKey<Boolean> = app.property.PropertyKey(
            Fragment::class.java,
            "IsBackingToPreviousPage",
            false,
            48
        )
        @JvmField
        val changingOrientationProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsChangingOrientation",
            false,
            48
        )
        @JvmField
        val containerBackgroundInvalidatedEvent: AppPrefs = AppPrefs(
            Fragment::class.java,
            "ContainerBackgroundInvalidated"
        )
        @JvmField
        val containerBackgroundReadyProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsContainerBackgroundReady",
            false,
            56
        )
        @JvmField
        val createdProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsCreated",
            false,
            48
        )
        @JvmField
        val deviceLockedProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsDeviceLocked",
            false,
            48
        )
        @JvmField
        val footerVisibleProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsFooterVisible",
            false,
            48
        )
        @JvmField
        val fullSizeNavigationBarProperty: app.property.PropertyKey<Boolean> = app.property.PropertyKey(
            Fragment::class.java,
            "IsFullSizeNavigationBar",
            false,
            48
        )
        @JvmField
        val headerVisibleProperty: app.property.PropertyKey<Boolean> = app.property.PropertyKey(
            Fragment::class.java,
            "IsHeaderVisible",
            false,
            48
        )
        @JvmField
        val horizontalNavigationBarProperty: app.property.PropertyKey<Boolean> = app.property.PropertyKey(
            Fragment::class.java,
            "IsHorizontalNavigationBar",
            false,
            48
        )
        @JvmField
        val layoutReadyProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsLayoutReady",
            false,
            48
        )
        /**
         * Both bar-visibility keys default to true, so before a BaseActivity reports otherwise the
         * bars count as visible.
         */
        @JvmField
        val navigationBarVisibleProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsNavigationBarVisible",
            true,
            48
        )
        @JvmField
        val resumedProperty: app.property.PropertyKey<Boolean> = app.property.PropertyKey(
            Fragment::class.java,
            "IsResumed",
            false,
            48
        )
        @JvmField
        val startedProperty: app.property.PropertyKey<Boolean> = app.property.PropertyKey(
            Fragment::class.java,
            "IsStarted",
            false,
            48
        )
        @JvmField
        val statusBarVisibleProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsStatusBarVisible",
            true,
            48
        )
        @JvmField
        val translucentProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "IsTranslucent",
            false,
            48
        )
        @JvmField
        val navigationBarSizeProperty: app.property.PropertyKey<Int> = app.property.PropertyKey(
            Fragment::class.java,
            "NavigationBarSize",
            0,
            48
        )
        /**
         * Defaults to Insets.NONE, so minHorizontalInsetOf gives 0 before a BaseActivity reports
         * its insets.
         */
        @JvmField
        val safeLayoutInsetsProperty: app.property.PropertyKey<Insets> = app.property.PropertyKey(
            Fragment::class.java,
            "SafeLayoutInsets",
            Insets.NONE,
            48
        )
        /** Insets of the system bars and the display cutout (= safeLayoutInsetsProperty). */
        @JvmField
        val systemBarInsetsProperty: app.property.PropertyKey<Insets> = safeLayoutInsetsProperty
        /** Whether the configuration is landscape (BaseActivity.configurationOrientationProperty). */
        @JvmField
        val isLandscapeProperty: app.property.PropertyKey<Boolean> = app.property.PropertyKey(
            Fragment::class.java,
            "IsLandscape",
            false,
            48
        )
        /** Whether the host activity is in multi-window mode. */
        @JvmField
        val isInMultiWindowModeProperty: app.property.PropertyKey<Boolean> = app.property.PropertyKey(
            Fragment::class.java,
            "IsInMultiWindowMode",
            false,
            48
        )
        /**
         * Side inset, in pixels, that both sides of a list keep at least in landscape: the larger
         * of the left and right safe insets, so the content stays centred beside a cutout or a
         * side navigation bar.
         */
        @JvmField
        val minHorizontalInsetProperty: app.property.PropertyKey<Int> = app.property.PropertyKey(
            Fragment::class.java,
            "MinHorizontalInset",
            0,
            48
        )

        /** The larger of the side insets (minHorizontalInsetProperty). */
        @JvmStatic
        fun minHorizontalInsetOf(insets: Insets): Int = Math.max(insets.left, insets.right)

        @JvmField
        val statusBarSizeProperty: app.property.PropertyKey<Int> = app.property.PropertyKey(
            Fragment::class.java,
            "StatusBarSize",
            0,
            48
        )
        /**
         * Defaults to null, and waitForWindowInsetsAsync treats null as no insets yet and waits.
         */
        @JvmField
        val windowInsetsProperty: PropertyKey = PropertyKey(
            Fragment::class.java,
            "WindowInsets",
            null,
            48
        )
        @JvmField
        val recycledViewPool: ChainedPropertyRef = ChainedPropertyRef(8)
        @JvmField
        val requestBackingToPreviousPageEvent: AppPrefs = AppPrefs(
            Fragment::class.java,
            "RequestBackingToPreviousPage"
        )

        /**
         * Same key object, so reads and writes under either name are one value.
         */
        @JvmField
        val mediaContainerBackgroundReadyProperty = containerBackgroundReadyProperty

        // The boolean keys under the names the grid fragments and their runnables read.
        @JvmField
        val IS_STARTED: app.property.PropertyKey<Boolean> = startedProperty
        /**
         * Reads the untyped layout key as a Boolean key; it was declared with a Boolean default of
         * false.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val IS_LAYOUT_READY = layoutReadyProperty as app.property.PropertyKey<Boolean>
        @JvmField
        val IS_BACKING: app.property.PropertyKey<Boolean> = backingToPreviousPageProperty
        @JvmField
        val BACKING_TO_PREVIOUS_PAGE = IS_BACKING

        /**
         * The one-way binding is a closeable of the fragment: it closes in onDestroy, or at once
         * if the fragment is already destroyed.
         */
        @JvmStatic
        fun bindProperty(
            fragment: Fragment,
            source: PropertyOwner,
            sourceProperty: app.property.PropertyKey<*>,
            property: app.property.PropertyKey<*>
        ) {
            fragment.addCloseable(
                FragmentResources(fragment, source, sourceProperty, property, BindingMode.ONE_WAY)
            )
        }

        /**
         * The request code is used both as an extra and as the PendingIntent request code. Senders
         * with different codes stay distinct, while reusing a code updates the extras of the
         * existing one. The mutable flag lets extras be filled in when the sender fires.
         */
        @JvmStatic
        fun createChooserIntentSender(requestCode: Int): IntentSender {
            val application = AppInstanceHelper.getApplication()
            val intent = Intent(application, ChooserBroadcastReceiver::class.java)
            intent.putExtra("request_code", requestCode)
            // FLAG_UPDATE_CURRENT | FLAG_MUTABLE
            val intentSender = PendingIntent.getBroadcast(
                application,
                requestCode,
                intent,
                134217728 or 33554432
            ).intentSender
            return intentSender
        }

        /** The toolbar's back (navigation) button of [fragment]'s screen. */
        @JvmStatic
        fun handleBackClick(fragment: Fragment): Boolean =
            fragment.backToPreviousPage(BackPressEvent.TOOLBAR_NAVIGATION)

        /**
         * Used when the caller names no source for the request.
         */
        @JvmStatic
        fun requestBackToPreviousPage(fragment: Fragment): Boolean {
            val event = BackPressEvent.UNSPECIFIED
            return fragment.backToPreviousPage(event)
        }

        /**
         * Already stored insets give a succeeded task at once, and a destroyed fragment gives a
         * failed task logged at Log.ERROR. Otherwise the work runs on the fragment's handler at
         * high priority. The ObjectRef is shared between the scheduled work and the continuation
         * added after it.
         */
        @JvmStatic
        fun waitForWindowInsetsAsync(fragment: MediaFragment<*>): Task<*> {
            val token = CancellationToken.EMPTY
            app.protobuf.Preconditions.y(fragment)

            val windowInsets = fragment.getPropertyValue(windowInsetsProperty) as WindowInsets?
            return if (windowInsets != null) {
                Task(WindowInsets::class.java, null, TaskState.SUCCEEDED, windowInsets, null)
            } else if (token.isCancelled) {
                TaskUtils.cancelledTask(WindowInsets::class.java)
            } else {
                if (fragment.destroyed) {
                    app.util.StringFormatter.log(
                        fragment, 6,
                        "waitForFirstWindowInsetsApplicationAsync, fragment has been destroyed"
                    )
                    TaskUtils.failedTask(
                        WindowInsets::class.java,
                        IllegalStateException("Fragment has been destroyed.")
                    )
                } else {
                    val deferredOperation = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
                    val task = TaskUtils.callOnHandlerWithPriority(
                        WindowInsets::class.java,
                        fragment.handler,
                        TaskPriority.HIGH,
                        token,
                        TaskContinuation(token, fragment, deferredOperation, 26)
                    )
                    task.addContinuation(SwitchedFunction(5, deferredOperation))
                    task
                }
            }
        }
    }
}

/** [Fragment.logTag] for Kotlin callers that read it as getLogTag(). */
fun Fragment.getLogTag(): String = logTag

/** [Fragment.logName] for Kotlin callers that read it as getLogName(). */
fun Fragment.getLogName(): String = logName
