package com.taltato.gallery

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.provider.Settings
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import app.core.BiometricAuthCallback
import app.task.CancellationToken
import app.task.TaskContext
import app.protobuf.PropertyObservers as PropertyBindings
import app.collection.CloseableCollection
import app.collection.TaskUtils
import app.core.AudioSettingsHolder
import app.core.BaseComponent
import app.core.TypedContentObserver
import app.task.Task
import app.task.CancellationSource
import app.core.AudioFocusState

/**
 * Implementation of [AudioSettingsHolder] that monitors and provides runtime system state
 * information to the Gallery application.
 *
 * This implementation handles:
 * - Volume monitoring
 * - Device locked state via biometric authentication status
 * - Fullscreen mistouch prevention via system settings observation
 */
class SystemSettingsManagerImpl : BaseComponent(), AudioSettingsHolder {

    /**
     * AudioManager instance for system audio operations and state monitoring.
     */
    @JvmField
    var audioManager: AudioManager? = null

    @JvmField
    var audioFocusRequest: AudioFocusRequest? = null

    @JvmField
    var lastAudioFocusTime = 0L

    /**
     * Current pending audio job, cancelled when the component is detached.
     */
    @JvmField
    var pendingAudioJob: CancellationSource? = null

    /**
     * Monitor secure settings for fullscreen mistouch prevention.
     */
    private var secureSettingsObserver: TypedContentObserver? = null

    /**
     * Monitor system settings for audio changes.
     */
    private var systemSettingsObserver: TypedContentObserver? = null

    /**
     * BiometricManager instance for checking authentication capabilities.
     */
    private var biometricHelper: BiometricManager? = null

    private var disposables = CloseableCollection()

    override fun onApplicationAttached(application: GalleryApplication) {
        audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        biometricHelper = BiometricManager.from(application)

        // The locked state is re-evaluated whenever the started activity count changes, e.g. when
        // the user returns to the app after locking the device.
        disposables.track(PropertyBindings.observe(application, GalleryApplication.startedActivityCountProperty) { _, _, _, _ ->
            updateDeviceLockedState()
        })
        updateDeviceLockedState()

        // The third argument tells the two observers apart: 0 for System settings, 1 for Secure
        // settings. Descendant notification is on, so a change to any row under either table
        // reaches the observer.
        systemSettingsObserver = TypedContentObserver(this, handler, 0).also {
            application.contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI,
                /* notifyForDescendants = */ true,
                it
            )
        }

        secureSettingsObserver = TypedContentObserver(this, handler, 1).also {
            application.contentResolver.registerContentObserver(
                Settings.Secure.CONTENT_URI,
                /* notifyForDescendants = */ true,
                it
            )
        }

        // Initial values are read once here, since the observers only fire on later changes.
        checkAudioState()
        checkFullscreenMistouchPrevention()
    }

    override fun onApplicationDetached(application: GalleryApplication) {
        disposables.close()
        // A closed collection is replaced with a fresh one so the next attach can add bindings
        // again.
        disposables = CloseableCollection()

        audioManager = null
        biometricHelper = null

        systemSettingsObserver?.let {
            application.contentResolver.unregisterContentObserver(it)
        }
        systemSettingsObserver = null

        // A pending audio task is cancelled so it cannot run after audioManager has been cleared.
        pendingAudioJob?.let {
            Log.println(Log.WARN, TaskUtils.logTag(getComponentName()), "onDetachFromApplication, cancel the latest one")
            it.cancel()
        }
        pendingAudioJob = null

        secureSettingsObserver?.let {
            application.contentResolver.unregisterContentObserver(it)
        }
        secureSettingsObserver = null
    }

    /**
     * Checks current audio state and updates mute status.
     */
    fun checkAudioState() {
        val audioManager = audioManager ?: run {
            Log.println(Log.WARN, TaskUtils.logTag(getComponentName()), "checkAudioState, audio manager is not existed")
            return
        }
        val volumeStream = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Only the music stream is checked; a volume of zero counts as mute.
        setProperty(AudioFocusState.isDeviceMutedKey, volumeStream == 0)
    }

    fun checkFullscreenMistouchPrevention() {
        // When a key is absent the defaults apply: hide_navigation_bar defaults to 0 and mistouch
        // prevention to 1, so immersive mode is off unless the navigation bar is explicitly
        // hidden.
        val hideNaviBar = Settings.Secure.getInt(requireApplication().contentResolver, "hide_navigation_bar", 0)
        val mistouchEnabled = Settings.Secure.getInt(requireApplication().contentResolver, "enable_fullscreen_mistouch_prevention", 1)

        setProperty(AudioFocusState.isFullscreenMistouchPreventionKey, hideNaviBar == 1 && mistouchEnabled == 1)
        Log.println(Log.DEBUG, TaskUtils.logTag(getComponentName()), "checkFullscreenMistouchPrevention, isHideNaviBarEnabled: $hideNaviBar, isMistouchEnabled: $mistouchEnabled")
    }


    /**
     * Updates the device locked state based on biometric authentication capabilities.
     *
     * Uses BiometricManager with BIOMETRIC_STRONG | DEVICE_CREDENTIAL to check whether the user
     * can authenticate; the device counts as locked when authentication is possible.
     */
    fun updateDeviceLockedState() {
        val biometricManager = biometricHelper ?: run {
            Log.println(Log.WARN, TaskUtils.logTag(getComponentName()), "updateDeviceLockedState, biometric manager is not existed")
            return
        }

        // Check if the user can authenticate using biometric or device credentials
        val authResult = biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL
        )

        // Device is locked when authentication is possible
        val isLocked = authResult == BiometricManager.BIOMETRIC_SUCCESS
        Log.println(Log.DEBUG, TaskUtils.logTag(getComponentName()), "updateDeviceLockedState, isLocked: $isLocked")
        setProperty(AudioFocusState.isDeviceLockedKey, isLocked)
    }

    /** Re-evaluates the locked state, as after the started activity count changed. */
    fun refreshState() = updateDeviceLockedState()

    /** Reads the audio and fullscreen settings again. */
    fun notifyStateChanged() {
        checkAudioState()
        checkFullscreenMistouchPrevention()
    }

    /**
     * Asks the user to authenticate with the device's biometrics or screen lock, for content
     * that is hidden while the device is locked. The task succeeds with true once the user has
     * authenticated and fails on an authentication error; a plain failed attempt leaves the
     * prompt open for another try. Cancelling [token] closes the prompt.
     */
    fun authenticateAsync(activity: FragmentActivity, title: CharSequence?, token: CancellationToken): Task<Boolean> {
        @Suppress("UNCHECKED_CAST")
        return TaskUtils.startTask(Boolean::class.javaObjectType, handler, token, { context: TaskContext ->
            pendingAudioJob?.cancel()
            val job = CancellationSource()
            pendingAudioJob = job
            val prompt = BiometricPrompt(activity, activity.mainExecutor, BiometricAuthCallback(this, context))
            job.register { prompt.cancelAuthentication() }
            token.register {
                // The caller gave up waiting: the prompt goes away with the pending job.
                Log.println(Log.WARN, TaskUtils.logTag(getComponentName()), "authenticateAsync, cancelled")
                job.cancel()
            }
            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle(title ?: activity.applicationInfo.loadLabel(activity.packageManager).toString())
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                .build()
            Log.println(Log.DEBUG, TaskUtils.logTag(getComponentName()), "authenticateAsync, start")
            prompt.authenticate(info)
        } as Function1<TaskContext, Unit>) as Task<Boolean>
    }
}
