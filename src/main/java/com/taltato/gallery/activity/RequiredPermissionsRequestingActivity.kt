package com.taltato.gallery.activity

import app.entry.callbacks.ActivityClickListener
import app.entry.callbacks.ActivityRunnable
import app.entry.callbacks.PermissionBackListener
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewStub
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import com.taltato.gallery.PermissionManagerImpl
import com.taltato.gallery.R
import com.taltato.gallery.view.Toolbar
import app.collection.LogConfig
import app.core.PermissionFlagsSource
import com.taltato.gallery.activity.applyLocaleFont
import com.taltato.gallery.activity.fadeSlideIn
import com.taltato.gallery.activity.fadeSlideOut
import com.taltato.gallery.activity.prepareSlideIn
import app.util.PermissionChecks

/**
 * Activity to display UI for requesting required permissions.
 */
class RequiredPermissionsRequestingActivity : BaseActivity() {

	companion object {
		const val NO_FLAGS = 0

		/** Request code for [requestPermissions] API */
		const val PERMISSION_REQUEST_CODE = 5566

		/** Child UI page of media reading permissions. */
		const val PAGE_MEDIA_READING = 1

		/** Child UI page of media management permission. */
		const val PAGE_MEDIA_MANAGEMENT = 2
	}

	/**
	 * Root UI of this activity.
	 */
	private var rootView: View? = null

	/**
	 * [ScrollView] of the initial page.
	 */
	private var activeScroll: ScrollView? = null

	/**
	 * Current UI page.
	 */
	@JvmField var currentPage = 0

	/**
	 * UI page for reading permissions of media items.
	 */
	@JvmField var mediaReadingPage: View? = null

	/**
	 * [ScrollView] of [mediaReadingPage].
	 */
	private var mediaReadingScroll: ScrollView? = null

	/**
	 * UI page for permission of media management.
	 */
	@JvmField var mediaManagementPage: View? = null

	/**
	 * [ScrollView] of [mediaManagementPage].
	 */
	private var mediaManagementScroll: ScrollView? = null

	/**
	 * View container for UI pages.
	 */
	private var pageContainer: View? = null

	/**
	 * Property animator for switching UI page.
	 */
	@JvmField var pageAnimator: ViewPropertyAnimator? = null

	/**
	 * Time of current activity paused.
	 */
	private var pausedAtMillis = 0L


	/**
	 * Limit the transition of [finish].
	 */
	override fun finish() {
		super.finish()
		// The close transition has no enter animation and fades this activity out.
		this.overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, android.R.anim.fade_out)
	}


	/**
	 * Close media reading permissions page.
	 * @param animation True to close page with animation; false to close it without animation.
	 */
	private fun closeMediaReadingPermissionsPage(animation: Boolean) {
		if (this.currentPage != PAGE_MEDIA_READING)
			return
		val view = this.mediaReadingPage ?: return
		Log.println(Log.DEBUG, LogConfig.buildTag(this.label), "closeMediaReadingPermissionsPage")
		if (animation) {
			view.alpha = 1F
			view.translationY = 0F
			this.pageAnimator = view.fadeSlideOut().withEndAction(ActivityRunnable(this, 2))
		} else {
			this.pageAnimator = null
			this.mediaReadingPage?.visibility = View.INVISIBLE
		}
	}


	/**
	 * Hook function called by [onBackPressedDispatcher].
	 */
	fun handleBackPressed() {
		// finish if all permissions are granted
		if (PermissionChecks.areRequiredPermissionsGranted(this.permissionViewModel)) {
			Log.println(Log.WARN, LogConfig.buildTag(this.label), "handleOnBackPressed, all permissions granted")
			this.setResult(RESULT_OK)
			this.finish()
			return
		}
		// back to parent page
		when (this.currentPage) {
			PAGE_MEDIA_MANAGEMENT -> {
				// close media management permission page
				this.mediaManagementPage?.let { view ->
					Log.println(Log.DEBUG, LogConfig.buildTag(this.label), "closeMediaManagementPermissionPage")
					this.pageAnimator?.cancel()
					view.alpha = 1F
					view.translationY = 0F
					// Any running page animation is cancelled first, so its end action cannot fire
					// after this slide-out has started.
					this.pageAnimator = view.fadeSlideOut().withEndAction(ActivityRunnable(this, 3))
				}
				// media reading permissions page
				if (!(this.permissionViewModel.getProperty(PermissionFlagsSource.IS_READ_MEDIA_GRANTED) as Boolean)) {
					this.openMediaReadingPermissionsPage(false)
					return
				}
				// back to initial page
				this.currentPage = PAGE_MEDIA_READING
				this.closeMediaReadingPermissionsPage(false)
				this.currentPage = 0
				this.activeScroll?.scrollY = 0
			}
			PAGE_MEDIA_READING -> {
				// close media reading permissions page
				this.closeMediaReadingPermissionsPage(true)
				// back to initial page
				this.currentPage = 0
				this.activeScroll?.scrollY = 0
			}
			// On the initial page, back leaves the activity without setting RESULT_OK.
			0 -> this.finish()
		}
	}


	/**
	 * Called when action button clicked by user.
	 * @param page Page associated of the button.
	 */
	fun onActionButtonClick(page: Int) {
		// Clicks from a page that is not the current one, such as one still animating out, are
		// ignored.
		if (page != this.currentPage)
			return
		when (page) {
			0 -> {
				// check permissions
				if (!(this.permissionViewModel.getProperty(PermissionFlagsSource.IS_READ_MEDIA_GRANTED) as Boolean)) {
					this.openMediaReadingPermissionsPage(true)
					return
				}
				if (!(this.permissionViewModel.getProperty(PermissionFlagsSource.IS_MANAGE_MEDIA_GRANTED) as Boolean)) {
					this.openMediaManagementPermissionPage(true)
					return
				}
				// finish permissions requesting
				Log.println(Log.WARN, LogConfig.buildTag(this.label), "onActionButtonClick, all permissions were granted")
				this.setResult(RESULT_OK)
				this.finish()
			}
			PAGE_MEDIA_READING -> {
				// check status of media reading permissions
				if (!(this.permissionViewModel.getProperty(PermissionFlagsSource.IS_READ_MEDIA_GRANTED) as Boolean)) {
					// check partial & full media reading permissions
					return if (this.checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
						Log.println(Log.WARN, LogConfig.buildTag(this.label), "onActionButtonClick, partial media reading permissions granted")
						this.openAppSettings()
					} else {
						// redirect to system permissions requesting dialog
						Log.println(Log.WARN, LogConfig.buildTag(this.label), "onActionButtonClick, request media reading permissions")
						// Both branches return, so the management check below is reached only when
						// media reading is already granted.
						this.requestPermissions(arrayOf(
							Manifest.permission.READ_MEDIA_IMAGES,
							Manifest.permission.READ_MEDIA_VIDEO,
							Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
						), PERMISSION_REQUEST_CODE)
					}
				}
				// check status of media management permission
				if (!(this.permissionViewModel.getProperty(PermissionFlagsSource.IS_MANAGE_MEDIA_GRANTED) as Boolean)) {
					this.openMediaManagementPermissionPage(true)
					return
				}
				// finish activity
				Log.println(Log.WARN, LogConfig.buildTag(this.label), "onActionButtonClick, all permissions were granted")
				this.setResult(RESULT_OK)
				this.finish()
			}
			PAGE_MEDIA_MANAGEMENT -> {
				// check permission of media management
				if (!(this.permissionViewModel.getProperty(PermissionFlagsSource.IS_MANAGE_MEDIA_GRANTED) as Boolean)) {
					// redirect to settings
					Log.println(Log.WARN, LogConfig.buildTag(this.label), "onActionButtonClick, request media management permission")
					Intent().let {
						it.action = Settings.ACTION_REQUEST_MANAGE_MEDIA
						it.data = Uri.parse("package:$packageName")
						startActivity(it)
					}
					return
				}
				// finish activity
				Log.println(Log.WARN, LogConfig.buildTag(this.label), "onActionButtonClick, all permissions were granted")
				this.setResult(RESULT_OK)
				this.finish()
			}
		}
	}


	/**
	 * Open application-detail settings page.
	 */
	private fun openAppSettings() = Intent().let { intent ->
		intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
		intent.data = Uri.parse("package:$packageName")
		this.startActivity(intent)
	}


	/**
	 * Open page for permission of media management.
	 * @param animation True to open page with animation; false to open page without animation.
	 */
	private fun openMediaManagementPermissionPage(animation: Boolean) {
		// When the page is already open, nothing is done, so no second animation is started.
		if (this.currentPage == PAGE_MEDIA_MANAGEMENT) {
			Log.println(Log.WARN, LogConfig.buildTag(this.label), "openMediaManagementPermissionPage, the page is already opened")
			return
		}
		Log.println(Log.DEBUG, LogConfig.buildTag(this.label), "openMediaManagementPermissionPage")
		// inflate
		if (this.mediaManagementPage == null) {
			// inflate UI
			val stub = this.requireViewById<ViewStub>(R.id.stub_media_management_permissions)
			val pageView = stub.inflate()
			this.mediaManagementScroll = pageView.requireViewById(R.id.scroll)
			pageView.requireViewById<TextView>(R.id.permissions_title).applyLocaleFont()
			pageView.requireViewById<Button>(R.id.button_action).setOnClickListener(ActivityClickListener(this, 0))
			pageView.requireViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(ActivityClickListener(this, 1))
			this.mediaManagementPage = pageView
		} else {
			this.mediaManagementScroll?.scrollY = 0
		}
		// open page
		this.pageAnimator?.cancel()
		this.currentPage = PAGE_MEDIA_MANAGEMENT
		if (animation) {
			// The page is always inflated above before this point, so the non-null assertion
			// cannot fail.
			val view = this.mediaManagementPage!!
			view.prepareSlideIn()
			this.pageAnimator = view.fadeSlideIn().withEndAction(ActivityRunnable(this, 0))
		} else {
			this.pageAnimator = null
			this.mediaManagementPage?.visibility = View.VISIBLE
		}
	}


	/**
	 * Open page for reading permissions of media items.
	 * @param animation True to open page with animation; false to open page without animation.
	 */
	private fun openMediaReadingPermissionsPage(animation: Boolean) {
		if (this.currentPage == PAGE_MEDIA_READING) {
			Log.println(Log.WARN, LogConfig.buildTag(this.label), "openMediaReadingPermissionsPage, the page is already opened")
			return
		}
		Log.println(Log.DEBUG, LogConfig.buildTag(this.label), "openMediaReadingPermissionsPage")
		// inflate
		if (this.mediaReadingPage == null) {
			// inflate UI
			val stub = this.requireViewById<ViewStub>(R.id.stub_media_reading_permissions)
			val pageView = stub.inflate()
			this.mediaReadingScroll = pageView.requireViewById(R.id.scroll)
			pageView.requireViewById<TextView>(R.id.permissions_title).applyLocaleFont()
			pageView.requireViewById<Button>(R.id.button_action).setOnClickListener(ActivityClickListener(this, 3))
			pageView.requireViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(ActivityClickListener(this, 4))
			this.mediaReadingPage = pageView
		} else {
			this.mediaReadingScroll?.scrollY = 0
		}
		// open page
		this.currentPage = PAGE_MEDIA_READING
		if (animation) {
			val view = this.mediaReadingPage!!
			view.prepareSlideIn()
			this.pageAnimator = view.fadeSlideIn().withEndAction(ActivityRunnable(this, 4))
		} else {
			this.pageAnimator = null
			this.mediaReadingPage?.visibility = View.VISIBLE
		}
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// finish immediately if permissions granted
		if (PermissionChecks.areRequiredPermissionsGranted(this.permissionViewModel)) {
			Log.println(Log.WARN, LogConfig.buildTag(this.label), "onCreate, all permissions granted")
			this.setResult(RESULT_OK)
			this.finish()
			return
		}
		// get initial page
		var initialPage = this.currentPage
		if (savedInstanceState != null)
			// The saved page is used when the activity is recreated, for example after a
			// configuration change. On a first launch the initial page is 0.
			initialPage = savedInstanceState.getInt("current_page")
		Log.println(Log.DEBUG, LogConfig.buildTag(this.label), "onCreate, initial page: $initialPage")
		// inflate UI
		this.rootView = LayoutInflater.from(this).inflate(2131558565, this.window.decorView as ViewGroup, false).also { view ->
			this.setContentView(view)
		}
		val pageContainer = this.requireViewById<View>(R.id.page_container)
		// initial page
		val scrollView = pageContainer.requireViewById<ScrollView>(R.id.scroll)
		scrollView.requireViewById<TextView>(R.id.permissions_title).applyLocaleFont()
		this.activeScroll = scrollView
		pageContainer.requireViewById<Button>(R.id.button_action).setOnClickListener(ActivityClickListener(this, 2))
		// setup state
		this.pageContainer = pageContainer
		// open page
		when (initialPage) {
			PAGE_MEDIA_READING -> this.openMediaReadingPermissionsPage(false)
			PAGE_MEDIA_MANAGEMENT -> {
				// Restoring the management page also rebuilds the reading page beneath it when
				// reading is not granted yet, so that back navigation finds that page already
				// there.
				if (!(this.permissionViewModel.getProperty(PermissionFlagsSource.IS_READ_MEDIA_GRANTED) as Boolean))
					this.openMediaReadingPermissionsPage(false)
				this.openMediaManagementPermissionPage(false)
			}
		}
		// setup back button / gesture
		this.onBackPressedDispatcher.addCallback(PermissionBackListener(this))
	}


	override fun onDestroy() {
		if (!PermissionChecks.areRequiredPermissionsGranted(this.permissionViewModel))
			Log.println(Log.WARN, LogConfig.buildTag(this.label), "onDestroy, permissions not granted yet")
		super.onDestroy()
	}


	/**
	 * Called by Android system.
	 */
	override fun onPause() {
		// This timestamp is compared in onRequestPermissionsResult to tell a real user denial from
		// a dialog the system never showed.
		this.pausedAtMillis = SystemClock.elapsedRealtime()
		super.onPause()
	}


	@Deprecated("Deprecated in Java")
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// update states of requested permissions
		val permissionManager = this.permissionViewModel as PermissionManagerImpl
		// An empty array can arrive when the request was interrupted; then no state is updated.
		if (permissions.isNotEmpty()) {
			val pendingPermissions = HashSet<String>()
			pendingPermissions.addAll(permissions.asList())
			// The set removes duplicates. The iterator is recreated after the set is changed
			// inside the loop, because changing a HashSet while iterating it would make the old
			// iterator throw ConcurrentModificationException.
			var iterator = pendingPermissions.iterator()
			while (iterator.hasNext()) {
				val permission = iterator.next()
				// Each entry is removed before it is handled, so starting the iterator over never
				// handles the same permission twice.
				iterator.remove()
				when (permission) {
					Manifest.permission.POST_NOTIFICATIONS ->
						permissionManager.updatePermissionState(PermissionFlagsSource.IS_POST_NOTIFICATIONS_GRANTED, permission)
					Manifest.permission.READ_MEDIA_IMAGES -> {
						// images and video share one state
						permissionManager.updatePermissionStates(PermissionFlagsSource.IS_READ_MEDIA_GRANTED, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
						// Images and video update one shared flag, so the second of the pair is
						// removed to avoid updating it twice.
						pendingPermissions.remove(Manifest.permission.READ_MEDIA_VIDEO)
						iterator = pendingPermissions.iterator()
					}
					Manifest.permission.READ_MEDIA_VIDEO -> {
						// images and video share one state
						permissionManager.updatePermissionStates(PermissionFlagsSource.IS_READ_MEDIA_GRANTED, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
						pendingPermissions.remove(Manifest.permission.READ_MEDIA_IMAGES)
						iterator = pendingPermissions.iterator()
					}
					Manifest.permission.ACCESS_MEDIA_LOCATION ->
						permissionManager.updatePermissionState(PermissionFlagsSource.IS_ACCESS_MEDIA_LOCATION_GRANTED, permission)
				}
			}
		}

		// finish directly if all permissions are granted
		if (PermissionChecks.areRequiredPermissionsGranted(this.permissionViewModel)) {
			Log.println(Log.WARN, LogConfig.buildTag(this.label), "onRequestPermissionsResult, all permissions granted")
			this.setResult(RESULT_OK)
			this.finish()
			return
		}

		// media reading permissions page
		if (this.currentPage == PAGE_MEDIA_READING) {
			// check result
			if ((this.permissionViewModel.getProperty(PermissionFlagsSource.IS_READ_MEDIA_GRANTED) as Boolean)) {
				// open media management permission page
				if (!(this.permissionViewModel.getProperty(PermissionFlagsSource.IS_MANAGE_MEDIA_GRANTED) as Boolean)) {
					this.openMediaManagementPermissionPage(true)
					return
				}

				// finish activity
				Log.println(Log.WARN, LogConfig.buildTag(this.label), "onRequestPermissionsResult, all permissions granted")
				this.setResult(RESULT_OK)
				this.finish()
				return
			}

			// check current time
			if (SystemClock.elapsedRealtime() - this.pausedAtMillis > 300) {
				Log.println(Log.WARN, LogConfig.buildTag(this.label), "onRequestPermissionsResult, user denied media reading permissions")
				return
			}

			Log.println(Log.WARN, LogConfig.buildTag(this.label), "onRequestPermissionsResult, system permissions dialog did not show, open settings")
			this.openAppSettings()
		}

	}


	/**
	 * Save state of this activity.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// save state
		outState.putInt("current_page", this.currentPage)
	}


	override fun onStart() {
		super.onStart()
		// check permissions
		if (PermissionChecks.areRequiredPermissionsGranted(this.permissionViewModel)) {
			Log.println(Log.WARN, LogConfig.buildTag(this.label), "onStart, all permissions granted")
			// Finishing is posted to the handler, not done here, which keeps finish out of the
			// onStart call itself.
			this.handler.post(ActivityRunnable(this, 1))
			return
		}
		// show UI
		this.rootView?.visibility = View.VISIBLE
	}


	override fun onStop() {
		this.rootView?.visibility = View.INVISIBLE
		super.onStop()
	}
}
