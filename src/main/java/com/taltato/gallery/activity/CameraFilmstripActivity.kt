/*
 * Hosts a camera filmstrip fragment and connects it to how the activity was launched. `onCreate`
 * reads the intent to set the secure-mode and show-when-rendered flags and to turn the content URI
 * into a `MediaKey`. `subscribeFragment` binds the fragment and registers property callbacks in
 * `subscriptions2`. For a newly created fragment, it also passes either the secure-mode IDs or the
 * camera media set, plus the initial media. `unbindFragment` closes those subscriptions before the
 * superclass unbinds. `onResume` and `onWindowFocusChanged` recheck the required permissions.
 */
package com.taltato.gallery.activity

import app.entry.callbacks.CallbackDispatcher
import app.entry.callbacks.FilmstripHostActivity
import app.entry.callbacks.KeyguardDismissHandler
import app.entry.callbacks.StateObserverCallback
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import app.collection.ArrayUtils
import com.taltato.gallery.R
import com.taltato.gallery.fragment.CameraFilmstripFragment
import com.taltato.gallery.fragment.FilmstripFragment
import com.taltato.gallery.fragment.MediaSetFilmstripFragment
import app.collection.CloseableCollection
import app.collection.LogConfig
import app.core.UnexpectedFragmentException
import app.media2.MediaEvents
import app.media2.MediaKey
import app.media2.MediaSetKey
import app.util.AppInstanceHelper
import app.util.PermissionChecks

/**
 * Filmstrip activity for camera media.
 */
open class CameraFilmstripActivity : FilmstripHostActivity<FilmstripFragment>(FilmstripFragment::class.java) {

	companion object {
		const val NO_FLAGS = 0
	}


	// Private fields.
	@JvmField var overlayView: View? = null
	/**
	 * Set in `onCreate` from the intent's data URI and stays null when no URI is given. It becomes
	 * the initial media key of a newly created fragment.
	 */
	@JvmField var currentMedia: MediaKey? = null
	/**
	 * Copied from the fragment's `isMediaContentRendered` property when the fragment is
	 * subscribed.
	 */
	@JvmField var mediaRendered = false
	/**
	 * Set in `onCreate` from the secure-mode extra. It decides whether a new fragment gets the
	 * secure-mode ID list or the camera media set. It also decides whether starting an activity
	 * requests keyguard dismissal.
	 */
	private var secureMode = false
	private var showWhenRendered = false
	/**
	 * Holds the callback registrations made in `subscribeFragment`. They are released together in
	 * `unbindFragment`.
	 */
	private val subscriptions2 = CloseableCollection()


	/**
	 * Check whether we can create [FilmstripFragment] automatically when activity started.
	 */
	final override fun canRecreateFragment() = true


	/**
	 * Create [FilmstripFragment] instance.
	 */
	final override fun createFragment() = CameraFilmstripFragment()


	/**
	 * Called when starting activity from [FilmstripFragment].
	 */
	final override fun onStartActivityFromFragment(fragment: Fragment, intent: Intent, requestCode: Int) {
		// start activity
		this.startActivityForFragment(fragment, intent, requestCode)
		// dismiss keyguard
		if(secureMode) {
			val keyguardManager: KeyguardManager = this.getSystemService(Context.KEYGUARD_SERVICE).let {
				it as KeyguardManager
			}
			// Dismissal is requested only while the keyguard is locked, so an unlocked device
			// skips the request.
			if(keyguardManager.isKeyguardLocked) {
				keyguardManager.requestDismissKeyguard(this, KeyguardDismissHandler(this))
			}
		}
	}

	/**
	 * Subscribe with given [FilmstripFragment].
	 *
	 * This will be only called with created or recreated [FilmstripFragment].
	 */
	final override fun subscribeFragment(fragment: FilmstripFragment, created: Boolean) {
		// bind
		super.bindFragment(fragment, created)
		// setup subscriptions
		subscriptions2.track(fragment.addPropertyCallback(FilmstripFragment.isMediaContentRendered, StateObserverCallback(0, this, fragment)))
		subscriptions2.track(fragment.addPropertyCallback(FilmstripFragment.mediaCount, CallbackDispatcher(0, this)))
		// The current value is read directly, so a fragment that finished rendering before its
		// callback was added is still seen as rendered.
		this.mediaRendered = fragment.getProperty(FilmstripFragment.isMediaContentRendered)
		// arguments
		if (created) {
			// Arguments are applied only to a newly created fragment. A recreated fragment is left
			// with the properties it already holds.
			if (fragment !is CameraFilmstripFragment)
				throw UnexpectedFragmentException()

			// secure mode
			if (this.secureMode) {
				// When the ID extra is absent, secure mode sets neither the ID list nor a media
				// set.
				this.intent?.getStringArrayExtra("com.taltato.gallery.api.secure_mode_ids")?.let {
					fragment.setProperty(
						CameraFilmstripFragment.secureModeMediaIdKey,
						ArrayUtils.toList(it)
					)
				}
			} else fragment.setProperty(MediaSetFilmstripFragment.mediaSetKey, MediaSetKey.CAMERA)
			// initial media
			fragment.setProperty(FilmstripFragment.initialMediaKey, this.currentMedia)
		}
		// update state
		if (this.showWhenRendered && !this.mediaRendered) {
			// Example: with `showWhenRendered` true and `mediaRendered` false, the overlay's alpha
			// drops to 0 until rendering is reported.
			Log.println(
				Log.WARN,
				LogConfig.buildTag(this.label),
				"onAttachToFragment, wait for rendering content of initial media"
			)
			this.overlayView?.alpha = 0F
		}
	}


	/**
	 * Release given [FilmstripFragment].
	 */
	final override fun releaseFragment(fragment: FilmstripFragment) {
		this.unbindFragment(fragment)
	}


	/**
	 * Called by Android system.
	 */
	final override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// show layout
		this.setContentView(2131558575)
		// setup overlay
		this.overlayView = this.findViewById(R.id.overlay)
		// parse intent
		this.intent?.let { intent ->
			// secure Mode
			val secureMode = intent.getBooleanExtra("com.taltato.gallery.api.secure_mode", false)
			// `setShowWhenLocked` is called only for secure mode; otherwise the window keeps its
			// default lock-screen behaviour.
			if (secureMode)
				this.setShowWhenLocked(true)
			this.secureMode = secureMode
			// show when rendered
			this.showWhenRendered = intent.getBooleanExtra("show_when_media_content_rendered", false)
			// media
			intent.data?.let { contentUri ->
				val mediaKey = AppInstanceHelper.getInstance().getComponent(MediaEvents::class.java).getMediaKeyFromUri(contentUri, intent.type)
				// The key is resolved from both the URI and the intent's MIME type. A null result
				// finishes the activity and returns early, which skips the transition override
				// below.
				if (mediaKey != null) {
					this.currentMedia = mediaKey
					Log.println(Log.WARN, LogConfig.buildTag(this.label), "onCreate, content URI: $contentUri, MIME type: ${intent.type}, media: ${this.currentMedia}")
				} else {
					Log.println(Log.ERROR, LogConfig.buildTag(this.label), "onCreate, unrecognizable content URI: $contentUri, MIME type: ${intent.type}")
					this.finish()
					return
				}
			}
		}
		// limit activity transition
		if (this.showWhenRendered)
			// Only when `showWhenRendered` is set are the opening transition's enter and exit
			// animations both set to 0.
			this.overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
	}


	/**
	 * Called by Android system.
	 */
	final override fun onResume() {
		super.onResume()
		// check permissions
		if (PermissionChecks.areRequiredPermissionsGranted(this.permissionViewModel)) {
			// request optional permissions
			this.requestOptionalPermissions()
		} else {
			// retry
			this.retryRequiredMediaPermissions()
		}
	}


	/**
	 * Called by Android system.
	 */
	final override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		// check permissions
		if (hasFocus && !PermissionChecks.areRequiredPermissionsGranted(this.permissionViewModel)) {
			// Gaining focus while required permissions are still missing starts another request,
			// passing 1000L.
			this.requestRequiredMediaPermissions(1000L)
		}
	}


	/**
	 * Bind to given [FilmstripFragment].
	 */
	final override fun bindFragment(fragment: FilmstripFragment, isDelayed: Boolean) {
		throw NullPointerException()
	}
	

	/**
	 * Release given [FilmstripFragment].
	 * 
	 * Call [CloseableCollection.close] on [subscriptions2].
	 */
	final override fun unbindFragment(fragment: FilmstripFragment) {
		// Subscriptions are closed before the superclass unbinds, so the fragment's callbacks stop
		// reaching this activity first.
		this.subscriptions2.close()
		super.unbindFragment(fragment)
	}
}
