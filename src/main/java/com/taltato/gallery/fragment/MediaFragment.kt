/*
 * Runs the user-facing media operations (copy, move, delete, restore, hide or unhide, select,
 * share, attach and edit) by starting picker activities or confirmation dialogs, holding pending
 * keys, flags and request codes, and handing results from onActivityResult and dialog callbacks to
 * the view-model. Progress dialogs are built from view-model properties, which observeViewModel
 * subscribes to, kept in MutableRef fields, and closed by the on...Completed methods.
 * onSaveInstanceState writes dialog tags, request codes and pending keys, and onCreate reads them
 * back and rebinds listeners to any dialog the fragment manager restored. Dialogs asked for
 * between onSaveInstanceState and onStart wait in pendingDialogs until onStart shows them. Copy
 * and move are started directly on MediaManagerImpl, one task per key, and whenAll joins the
 * tasks.
 */
package com.taltato.gallery.fragment

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.icu.text.SimpleDateFormat
import android.icu.util.Calendar
import android.icu.util.TimeZone
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.widget.Toast

import androidx.annotation.Keep

import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.R
import com.taltato.gallery.activity.MediaSelectionActivity
import com.taltato.gallery.activity.MediaSetSelectionActivity
import com.taltato.gallery.lifecycle.MediaViewModel
import com.taltato.gallery.media.MediaManagerImpl
import com.taltato.gallery.media.MediaSetType

import app.property.ChainedPropertyRef as FlagScope
import app.util.AppInstanceHelper
import helper.RefUtils
import app.core.MutableRef
import app.media2.MediaSet2 as BaseMediaSet
import app.media2.DeleteMediaTask
import app.media2.MediaDirectoryItem as DirectoryLocation
import app.media2.MediaDirectoryItem as DirectoryMediaSet
import app.media2.IdAllocator as MediaCopyOptions
import app.media2.MediaKey
import app.media2.MediaInfo2 as MediaOperationResult
import app.media2.MediaSetKey as MediaSet
import app.media2.TransferCleanupAction as MediaSetOperationCallback
import app.property.PropertyKey
import app.task.Task as AsyncResult
import app.task.CancellationToken
import app.task.ScheduledRunnable as OperationHandle
import app.collection.LogConfig
import app.collection.CalendarDate as SimpleDate
import app.collection.TaskUtils
import app.gallery.filter.ViewCountUpdater as MediaOperationCompletionCallback
import app.gallery.filter.TransferCompleteCallback as MediaOperationsCompletionCallback

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Subclasses supply the concrete view-model class. Throughout this class viewModel is cast to
 * MediaViewModel and checked for null before use, so every operation entry point can run while the
 * fragment has no view-model bound and simply logs and returns.
 */
abstract class MediaFragment<TViewModel : MediaViewModel>(viewModelClass: Class<TViewModel>) : ViewModelFragment<TViewModel>(viewModelClass) {

    /**
     * Static state is shared by every MediaFragment instance: the flag bits, the property keys,
     * the cached calendar and time format, and helpers that take the fragment as a parameter.
     * Subclasses and other classes can call these helpers without holding an instance method
     * reference.
     */
    companion object {

        /**
         * Calendar reused by [formatMediaDate].
         */
        @JvmField
        var dateCalendar: Calendar? = null

        /**
         * Format reused by [formatMediaTime].
         */
        @JvmField
        var timeFormat: SimpleDateFormat? = null

        /**
         * Scope of flags.
         */
        val mainScope = FlagScope(ViewModelFragment.logger, MediaViewModel.sessionHolder)


        /**
         * Flag for [deleteMedia] to delete media permanently.
         */
        @JvmField
        val permanentDeleteFlag = MediaViewModel.permanentDeleteMask

        /**
         * Flag for [confirmCopyingMediaToMediaSet] to apply the copy flag of media manager.
         */
        @JvmField
        val copyFlagsMask: Long = MediaViewModel.shareFlagMask


        /**
         * Flag for [deleteMedia] to delete media without asking for confirmation.
         */
        @JvmField
        val confirmDeleteFlag = mainScope.allocateFlag()

        /**
         * Flag for [formatMediaDate] to format month instead of day.
         */
        @JvmField
        val abbreviatedFlag = mainScope.allocateFlag()

        /**
         * Flag for [formatMediaDate] to skip relative dates (Today, Yesterday).
         */
        @JvmField
        val relativeDateFlag = mainScope.allocateFlag()

        /**
         * Flag for [formatMediaDate] to format weekday only.
         */
        @JvmField
        val dateOnlyFlag = mainScope.allocateFlag()

        /**
         * Flag for [formatMediaDate] to include year and skip relative dates.
         */
        @JvmField
        val timeOnlyFlag = mainScope.allocateFlag()


        /**
         * Property to check whether media is being attached or not.
         */
        @JvmField
        val attachingMediaProperty = PropertyKey(MediaFragment::class.java, "IsAttachingMedia", false)

        /**
         * Property to check whether waiting for confirmation of copying media to media set or not.
         */
        @JvmField
        val copyingConfirmationProperty = PropertyKey(MediaFragment::class.java, "IsConfirmingMediaCopying", false)

        /**
         * Property to check whether waiting for confirmation of deleting media or not.
         */
        @JvmField
        val deletionConfirmationProperty = PropertyKey(MediaFragment::class.java, "IsConfirmingMediaDeletion", false)

        /**
         * Property to check whether waiting for confirmation of moving media or not.
         */
        @JvmField
        val movingConfirmationProperty = PropertyKey(MediaFragment::class.java, "IsConfirmingMediaMoving", false)

        /**
         * Property to check whether waiting for confirmation of restoring media or not.
         */
        @JvmField
        val restorationConfirmationProperty = PropertyKey(MediaFragment::class.java, "IsConfirmingMediaRestoration", false)

        /**
         * Property to check whether waiting for confirmation of selecting media to media set or not.
         */
        @JvmField
        val selectionConfirmationProperty = PropertyKey(MediaFragment::class.java, "IsConfirmingMediaSelection", false)

        /**
         * Property to check whether waiting for confirmation of creating media set or not.
         */
        @JvmField
        val setCreationConfirmationProperty = PropertyKey(MediaFragment::class.java, "IsConfirmingMediaSetCreation", false)

        /**
         * Property to check whether media is being copied or not.
         */
        @JvmField
        val copyingProperty = PropertyKey(MediaFragment::class.java, "IsCopyingMedia", false)

        /**
         * Property to check whether media is being deleted or not.
         */
        @JvmField
        val deletingProperty = PropertyKey(MediaFragment::class.java, "IsDeletingMedia", false)

        /**
         * Property to check whether media is being edited or not.
         */
        @JvmField
        val editingProperty = PropertyKey(MediaFragment::class.java, "IsEditingMedia", false)

        /**
         * Property to check whether media is being moved or not.
         */
        @JvmField
        val movingProperty = PropertyKey(MediaFragment::class.java, "IsMovingMedia", false)

        /**
         * Property to check whether media is being restored or not.
         */
        @JvmField
        val restoringProperty = PropertyKey(MediaFragment::class.java, "IsRestoringMedia", false)

        /**
         * Property to check whether media is being shared or not.
         */
        @JvmField
        val sharingProperty = PropertyKey(MediaFragment::class.java, "IsSharingMedia", false)

        /**
         * Property to check whether media is being selected or not.
         */
        @JvmField
        val selectingProperty = PropertyKey(MediaFragment::class.java, "IsSelectingMedia", false)


        /**
         * Select media to be operated with given media set.
         */
        @JvmStatic
        fun selectMediaToMediaSet(fragment: MediaFragment<*>, mediaSetKey: MediaSet?, selectingMediaSetKey: MediaSet) {
            // Any of three guards ends the call with no side effects: a selection confirmation
            // dialog already open, or a copy or move already running, as recorded in this
            // fragment's properties (observeViewModel first sets these from the view-model).
            if (fragment.getProperty(selectionConfirmationProperty)) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "selectMediaToMediaSet, there is another confirmation")
                return
            }
            if (fragment.getProperty(copyingProperty)) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "selectMediaToMediaSet, copying media")
                return
            }
            if (fragment.getProperty(movingProperty)) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "selectMediaToMediaSet, moving media")
                return
            }
            // The target set is stored before selectMedia runs, because the selection result
            // travels through onActivityResult to confirmMediaSelectionToMediaSet, which needs it.
            // The key stays stored even when selectMedia refuses or fails to start the activity.
            fragment.pendingMediaSetKey = mediaSetKey
            // Always a multiple selection with title resource 0. The Boolean result of selectMedia
            // is dropped, so callers of this helper cannot tell whether the picker opened.
            fragment.selectMedia(selectingMediaSetKey, false, 0)
        }

        /**
         * Show progress dialog of media copying.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun showMediaCopyingProgress(fragment: MediaFragment<*>) {
            // The view-model's own isCopyingMediaProperty is read here rather than this fragment's
            // copyingProperty, so the dialog follows the live operation state even before the
            // fragment's mirror is updated.
            val viewModel = fragment.viewModel as MediaViewModel?
            if (viewModel == null) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "showMediaCopyingProgress, no view-model")
                return
            }
            if (!(viewModel.getProperty(MediaViewModel.isCopyingMediaProperty) as Boolean)) {
                Log.println(Log.WARN, TaskUtils.galleryTag(fragment.logTag), "showMediaCopyingProgress, no on-going media operation")
                return
            }
            val copyProgress = fragment.copyProgress
            // A dialog already held in copyProgress means one is showing or parked. Repeated
            // calls, for example from several property callbacks in a row, therefore create at
            // most one dialog per copy.
            if (copyProgress.value != null)
                return
            val fragmentManager = fragment.activity?.supportFragmentManager
            if (fragmentManager != null) {
                Log.println(Log.DEBUG, TaskUtils.galleryTag(fragment.logTag), "showMediaCopyingProgress")
                // The dialog is built by reflection through its public no-argument constructor.
                // The cancellation listener is an inner-class instance bound to this fragment,
                // which is why its reflective constructor takes a MediaFragment argument.
                val dialogFragment = MediaCopyingProgressDialogFragment::class.java.getConstructor().newInstance() as MediaCopyingProgressDialogFragment
                // Each dialog gets a fresh tag. onSaveInstanceState stores this tag, and onCreate
                // looks it up in the fragment manager to reattach a listener after recreation.
                val dialogTag = AppInstanceHelper.generateFragmentId()
                dialogFragment.cancellationListener = MediaCopyingCancellationListener::class.java
                    .getConstructor(MediaFragment::class.java)
                    .newInstance(fragment) as (ProgressDialogFragment) -> Boolean
                // Counts come from view-model properties typed as Number, so either Int or Long
                // values convert. The dialog opens at the current progress: for example, shown
                // while 3 of 10 items are done, it starts at 3 of 10 rather than 0.
                dialogFragment.setCompletedCount((viewModel.getProperty(MediaViewModel.copiedMediaCountProperty) as Number).toInt())
                dialogFragment.setCancellable(true)
                dialogFragment.setTotalCount((viewModel.getProperty(MediaViewModel.totalCopyingMediaCountProperty) as Number).toInt())
                // FragmentManager does not accept transactions after state is saved. So while
                // isInstanceStateSaved is true the dialog is parked in pendingDialogs under its
                // tag, and onStart shows it later.
                if (!fragment.isInstanceStateSaved)
                    dialogFragment.show(fragmentManager, dialogTag)
                else {
                    Log.println(
                        Log.WARN,
                        TaskUtils.galleryTag(fragment.logTag),
                        "showMediaCopyingProgress, show dialog later when starting, tag: $dialogTag"
                    )
                    (fragment.pendingDialogs
                        ?: HashMap<String, MediaOperationProgressDialogFragment>().also { fragment.pendingDialogs = it })[dialogTag] =
                        dialogFragment
                }
                // Set in both branches, so the guard above also sees a parked dialog. The
                // cancellation listener and onMediaCopyingCompleted find the dialog here by
                // identity.
                copyProgress.value = dialogFragment
                return
            }
            // Reached only when the activity or its fragment manager is null. copyProgress stays
            // null, so a later call can try again.
            Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "showMediaCopyingProgress, no fragment manager")
        }

        /**
         * Show progress dialog of media moving.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun showMediaMovingProgress(fragment: MediaFragment<*>) {
            // Same flow as showMediaCopyingProgress, but it checks isMovingMediaProperty, reads
            // the moved and total-moving counts, and stores the dialog in movingProgress, which
            // MediaMovingCancellationListener compares against.
            val viewModel = fragment.viewModel as MediaViewModel?
            if (viewModel == null) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "showMediaMovingProgress, no view-model")
                return
            }
            if (!(viewModel.getProperty(MediaViewModel.isMovingMediaProperty) as Boolean)) {
                Log.println(Log.WARN, TaskUtils.galleryTag(fragment.logTag), "showMediaMovingProgress, no on-going media operation")
                return
            }
            val movingProgress = fragment.movingProgress
            // One dialog per move. A call while one is held, shown or parked, does nothing.
            if (movingProgress.value != null)
                return
            val fragmentManager = fragment.activity?.supportFragmentManager
            if (fragmentManager != null) {
                Log.println(Log.DEBUG, TaskUtils.galleryTag(fragment.logTag), "showMediaMovingProgress")
                val dialogFragment = MediaMovingProgressDialogFragment::class.java.getConstructor().newInstance() as MediaMovingProgressDialogFragment
                val dialogTag = AppInstanceHelper.generateFragmentId()
                dialogFragment.cancellationListener = MediaMovingCancellationListener::class.java
                    .getConstructor(MediaFragment::class.java)
                    .newInstance(fragment) as (ProgressDialogFragment) -> Boolean
                dialogFragment.setCompletedCount((viewModel.getProperty(MediaViewModel.movedMediaCountProperty) as Number).toInt())
                dialogFragment.setCancellable(true)
                dialogFragment.setTotalCount((viewModel.getProperty(MediaViewModel.totalMovingMediaCountProperty) as Number).toInt())
                // Before onStart the dialog is parked in pendingDialogs under its generated tag
                // rather than shown, for the same reason as in the copying helper.
                if (!fragment.isInstanceStateSaved)
                    dialogFragment.show(fragmentManager, dialogTag)
                else {
                    Log.println(
                        Log.WARN,
                        TaskUtils.galleryTag(fragment.logTag),
                        "showMediaMovingProgress, show dialog later when starting, tag: $dialogTag"
                    )
                    (fragment.pendingDialogs
                        ?: HashMap<String, MediaOperationProgressDialogFragment>().also { fragment.pendingDialogs = it })[dialogTag] =
                        dialogFragment
                }
                // Stored whether shown or parked, so onMediaMovingCompleted can dismiss it and
                // onSaveInstanceState can save its tag.
                movingProgress.value = dialogFragment
                return
            }
            // No activity or fragment manager: nothing is stored, so the next property callback
            // can retry.
            Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "showMediaMovingProgress, no fragment manager")
        }

        /**
         * Show progress dialog of setting hidden media.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun showSettingDrareViaProgress(fragment: MediaFragment<*>, isHiding: Boolean) {
            // isHiding picks which view-model flag must be true. The same value is stored on the
            // dialog as isHiddenOperation, so its cancellation listener later cancels the matching
            // operation.
            val operationProperty = if (isHiding) MediaViewModel.isHidingMediaProperty else MediaViewModel.isUnhidingMediaProperty
            val viewModel = fragment.viewModel as MediaViewModel?
            val hiddenSettingProgress = fragment.hiddenSettingProgress
            // Unlike the copy and move helpers, this is one if-chain without early returns, so the
            // indeterminate update at the end runs on every call, including when no dialog was
            // created.
            if (viewModel == null) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "showSettingDrareViaProgress, no view-model")
            } else if (!(viewModel.getProperty(operationProperty) as Boolean)) {
                Log.println(Log.WARN, TaskUtils.galleryTag(fragment.logTag), "showSettingDrareViaProgress, no on-going media operation")
            } else if (hiddenSettingProgress.value == null) {
                val fragmentManager = fragment.activity?.supportFragmentManager
                if (fragmentManager != null) {
                    Log.println(Log.DEBUG, TaskUtils.galleryTag(fragment.logTag), "showSettingDrareViaProgress")
                    // Built with a direct constructor call, while the copy and move helpers build
                    // their dialogs by reflection. Only the listener is created reflectively.
                    val dialogFragment = DrareViaSettingProgressDialogFragment()
                    dialogFragment.isHiddenOperation = isHiding
                    val dialogTag = AppInstanceHelper.generateFragmentId()
                    dialogFragment.cancellationListener = DrareViaSettingCancellationListener::class.java
                        .getConstructor(MediaFragment::class.java)
                        .newInstance(fragment) as (ProgressDialogFragment) -> Boolean
                    dialogFragment.setCompletedCount((viewModel.getProperty(MediaViewModel.setDrareViaCountProperty) as Number).toInt())
                    dialogFragment.setCancellable(true)
                    dialogFragment.setTotalCount((viewModel.getProperty(MediaViewModel.totalSettingDrareViaCountProperty) as Number).toInt())
                    if (!fragment.isInstanceStateSaved)
                        dialogFragment.show(fragmentManager, dialogTag)
                    else {
                        Log.println(
                            Log.WARN,
                            TaskUtils.galleryTag(fragment.logTag),
                            "showSettingDrareViaProgress, show dialog later when starting, tag: $dialogTag"
                        )
                        (fragment.pendingDialogs
                            ?: HashMap<String, MediaOperationProgressDialogFragment>().also {
                                fragment.pendingDialogs = it
                            })[dialogTag] = dialogFragment
                    }
                    // Stored in both the shown and the parked case, so onSettingDrareViaCompleted
                    // can dismiss it and the listener's identity check matches.
                    hiddenSettingProgress.value = dialogFragment
                } else {
                    // Without a fragment manager the ref stays null. The indeterminate update
                    // below then acts on nothing.
                    Log.println(Log.ERROR, TaskUtils.galleryTag(fragment.logTag), "showSettingDrareViaProgress, no fragment manager")
                }
            }

            // update progress
            (hiddenSettingProgress.value as MediaOperationProgressDialogFragment?)?.setIndeterminate(true)
        }

        /**
         * Format time of day of given timestamp.
         */
        @JvmStatic
        fun formatMediaTime(fragment: MediaFragment<*>, timestamp: Long): String? {
            // A zero timestamp means there is no time and yields null. Callers reaching this
            // through formatTime get the same null.
            if (timestamp != 0L) {
                // The format is cached in the companion and shared by all fragments. Its time zone
                // is set again on every call, so a change to the application's timeZoneProperty
                // shows on the next call.
                val format = timeFormat ?: SimpleDateFormat("HH:mm", Locale.US).also { timeFormat = it }
                // The application property is cast to the android.icu TimeZone. The output is
                // 24-hour with US digits, for example 13:05 rather than 1:05 PM, in whatever zone
                // the application reports.
                format.timeZone = AppInstanceHelper.getApplication().getProperty(GalleryApplication.timeZoneProperty) as TimeZone
                return format.format(Date(timestamp))
            }
            return null
        }

        /**
         * The flag scope of MediaFragment under the name its Java readers use ([mainScope]);
         * subclasses chain their own scopes after it.
         */
        @JvmField
        val mediaScope: FlagScope = mainScope

        /** [permanentDeleteFlag] under the names its other readers use. */
        @JvmField
        val PERMANENT_DELETE_FLAG: Long = permanentDeleteFlag

        /**
         * Same bit as PERMANENT_DELETE_FLAG; both name permanentDeleteFlag.
         * MediaDeletionConfirmationListener passes that bit to onMediaDeletionConfirmed when the
         * dialog's deletePermanently is set.
         */
        @JvmField
        val FLAG_DELETE_PERMANENTLY: Long = permanentDeleteFlag

        /**
         * Flags for [formatMediaDate] of the month-group headers (view modes 6 and 7): the month
         * instead of the day.
         */
        @JvmField
        val timeGroupDateFlags: Long = abbreviatedFlag

        /**
         * [dateOnlyFlag] (the weekday alone) under the name the filmstrip pages pass for the line
         * shown instead of the location, below the date line of [DATE_FORMAT_FLAG].
         */
        @JvmField
        val TIME_FORMAT_FLAG: Long = dateOnlyFlag

        /** The photo-book page's date line passes these two: the date with its year, never Today or Yesterday. */
        @JvmField
        val DATE_FORMAT_FLAG: Long = relativeDateFlag
        /**
         * This extra flag makes showYear true in formatMediaDate. That both adds the year and
         * skips the Today and Yesterday branch, so with DATE_FORMAT_FLAG the relative names are
         * ruled out twice.
         */
        @JvmField
        val DATE_EXTRA_FORMAT_FLAG: Long = timeOnlyFlag

        /** [formatMediaTime] under the name FilmstripActionRunnable calls. */
        @JvmStatic
        fun formatTime(fragment: MediaFragment<*>, timestamp: Long): String? = formatMediaTime(fragment, timestamp)

        /** [showSettingDrareViaProgress] under the name FragmentRunnable calls. */
        @JvmStatic
        fun showDrareViaSettingProgress(fragment: MediaFragment<*>, isHiding: Boolean) {
            // Plain delegation; no behaviour of its own.
            showSettingDrareViaProgress(fragment, isHiding)
        }
    }


    /**
     * Key of media set to operate selected media with.
     */
    @JvmField
    var pendingMediaSetKey: MediaSet? = null

    /**
     * Request code for moving media to media set.
     */
    var moveRequestCode = 0

    /**
     * Progress dialogs to be shown when the fragment starts, by their tags.
     */
    var pendingDialogs: HashMap<String, MediaOperationProgressDialogFragment>? = null

    /**
     * Request code for sharing media.
     */
    var shareRequestCode = 0

    /**
     * Handle of current operation.
     */
    @JvmField
    var pendingOperation: OperationHandle? = null

    /**
     * Request code for selecting media.
     */
    var selectRequestCode = 0

    /**
     * Request code for attaching media.
     */
    var attachRequestCode = 0

    /**
     * Request code for copying media to media set.
     */
    var copyRequestCode = 0

    /**
     * Intent to edit media.
     */
    var editIntent: Intent? = null

    /**
     * Request code for editing media.
     */
    var editRequestCode = 0

    /**
     * Flags for copying media to media set.
     */
    var copyFlags: Long = 0

    /**
     * Flags for moving media to media set.
     */
    var moveFlags: Long = 0

    /**
     * Flags for selecting media.
     */
    var selectFlags: Long = 0

    /**
     * Whether instance state has been saved since the fragment started or not.
     */
    var isInstanceStateSaved = false

    /**
     * Progress dialog of setting hidden media.
     */
    @JvmField
    val hiddenSettingProgress = MutableRef<Any?>(null)

    /**
     * Progress dialog of media copying.
     */
    @JvmField
    val copyProgress = MutableRef<Any?>(null)

    /**
     * Tag of confirmation dialog of media deletion.
     */
    @JvmField
    val deletionConfirmation = MutableRef<Any?>(null)

    /**
     * Progress dialog of media deletion.
     */
    @JvmField
    val deletionProgress = MutableRef<Any?>(null)

    /**
     * Tag of confirmation dialog of media selection to media set.
     */
    @JvmField
    val selectionConfirmation = MutableRef<Any?>(null)

    /**
     * Tag of confirmation dialog of media set creation.
     */
    @JvmField
    val setCreationConfirmation = MutableRef<Any?>(null)

    /**
     * Keys chosen for a copy while MediaSetSelectionActivity is open.
     * confirmCopyingMediaToMediaSet fills the list, onSaveInstanceState and onCreate carry it with
     * copyRequestCode, and onActivityResult clears it after the handler runs.
     */
    val copyMediaKeys = ArrayList<MediaKey>()

    /**
     * The moving counterpart of copyMediaKeys, with the same life cycle around moveRequestCode and
     * the same clearing after onMediaMovingToMediaSetConfirmed.
     */
    val moveMediaKeys = ArrayList<MediaKey>()

    /**
     * Keys returned by the selection activity, held while the selection confirmation dialog is
     * open. The same list object goes to ConfirmationDialogFactory and later to the move or copy
     * handler, and is cleared after that handler returns.
     */
    val selectMediaKeys = ArrayList<MediaKey>()

    /**
     * Progress dialog of media moving.
     */
    @JvmField
    val movingProgress = MutableRef<Any?>(null)

    /**
     * Tag of confirmation dialog of media restoration.
     */
    @JvmField
    val restorationConfirmation = MutableRef<Any?>(null)

    /**
     * Progress dialog of media restoration.
     */
    @JvmField
    val restorationProgress = MutableRef<Any?>(null)

    /** The progress dialogs of restoring and deleting under the names MediaGridRunnable reads. */
    val mediaRestorationProgressDialogRef: MutableRef<Any?>
        get() = restorationProgress

    /**
     * Plain getters with no copy, so anything written through these names changes the same ref
     * that the restoration and deletion code uses.
     */
    val mediaDeletionProgressDialogRef: MutableRef<Any?>
        get() = deletionProgress

    /**
     * True from onSaveInstanceState until onStart ([isInstanceStateSaved]): dialogs asked for
     * meanwhile wait in [pendingDialogs].
     */
    val isStarting: Boolean
        get() = isInstanceStateSaved


    /**
     * Called when user confirmed or cancelled restoring media.
     */
    open fun onMediaRestorationConfirmed(mediaKeys: ArrayList<MediaKey>, confirmed: Boolean) {
        // Cleared first, so the confirmation state ends whether the user confirmed or cancelled.
        setPropertyValue(restorationConfirmationProperty, false)
        if (confirmed) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onMediaRestorationConfirmed, confirmed")
            val viewModel = this.viewModel as MediaViewModel?
            if (viewModel != null) {
                val isRestoringMediaProperty = MediaViewModel.isRestoringMediaProperty
                // The view-model's busy flag is checked and set here, before restoreMedia runs, so
                // a second confirmation arriving meanwhile is refused. If restoreMedia returns
                // false, the flag is set back to false.
                if (viewModel.getProperty(isRestoringMediaProperty) as Boolean) {
                    Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "restoreMedia, there is another media restoration")
                    return
                }
                viewModel.setPropertyValue(isRestoringMediaProperty, true)
                if (viewModel.restoreMedia(mediaKeys))
                    return
                // Undoing the flag when restoreMedia reports no start keeps later restorations
                // from being refused.
                viewModel.setPropertyValue(isRestoringMediaProperty, false)
                return
            }
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onMediaRestorationConfirmed, no view-model")
            return
        }
        Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onMediaRestorationConfirmed, cancelled")
    }

    /** Time of day of [timestamp] ([formatMediaTime]), null for no time. */
    fun formatTime(timestamp: Long): String? = formatMediaTime(this, timestamp)

    /**
     * Empty hook, here for subclasses to override.
     */
    open fun onMediaRestorationStarted() {}

    /**
     * Called when a restoration from the trash starts (MediaFragmentCallback kind 6): a running
     * selection is given up, since the restored media leave the current list.
     */
    open fun onMediaSelectionCancelled() {}

    /**
     * Called when media has been selected to be operated with pending media set.
     */
    open fun confirmMediaSelectionToMediaSet(mediaKeys: ArrayList<MediaKey>?) {
        // Null keys (a failed or cancelled selection) or no pending target end the call with
        // nothing shown. selectingProperty has already been cleared by onActivityResult in either
        // case.
        if (mediaKeys != null && pendingMediaSetKey != null) {
            val selectedMediaKeys = this.selectMediaKeys
            // Cleared and refilled rather than replaced, because selectMediaKeys is a val and the
            // dialog factory and the confirm listener both read this same list.
            selectedMediaKeys.clear()
            selectedMediaKeys.addAll(mediaKeys)
            // The factory takes 0 and the keys. confirmWithDialog calls it and casts the result to
            // MediaOperationConfirmationDialogFragment.
            val dialogFactory = ConfirmationDialogFactory(0, selectedMediaKeys)
            // Only a confirm listener is attached, with no dismiss listener; it receives the move
            // and copy choices. The Boolean result is ignored, so if another confirmation is
            // already open the keys stay in selectMediaKeys until the next selection refills them.
            confirmWithDialog(
                "confirmMediaSelectionToMediaSet",
                selectionConfirmationProperty,
                selectionConfirmation,
                dialogFactory,
                null,
                MediaSelectionOperationConfirmationListener::class.java
            )
        }
    }

    /**
     * Called when user confirmed to create new media set with given name.
     */
    open fun onMediaSetCreationConfirmed(mediaSetType: MediaSetType, mediaSetName: String) {
    }

    /**
     * Closes the hide or unhide progress and clears the ref, so the next
     * showSettingDrareViaProgress call builds a new dialog.
     */
    fun onSettingDrareViaCompleted() {
        // Any scheduled pendingOperation is cancelled before the dialog goes away.
        pendingOperation?.cancel()
        val hiddenSettingProgress = this.hiddenSettingProgress
        val dialogFragment: DialogFragment? = hiddenSettingProgress.value as MediaOperationProgressDialogFragment?
        if (dialogFragment != null) {
            if (LogConfig.isVerboseEnabled)
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "onSettingDrareViaCompleted, close progress dialog")
            dialogFragment.dismiss()
        }
        hiddenSettingProgress.value = null
    }

    /**
     * Start activity to select media from given media set.
     */
    fun selectMedia(selectingMediaSetKey: MediaSet, isSingleSelection: Boolean, titleResId: Int): Boolean {
        // Only one selection at a time. selectingProperty is set only after the activity starts,
        // cleared in onActivityResult, and set again in onCreate from a saved request code.
        if (getProperty(selectingProperty)) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "selectMedia, cannot confirm when selecting media")
            return false
        }
        val intent = Intent(requireContext(), MediaSelectionActivity::class.java)
        intent.putExtra("media_set_key_to_select", selectingMediaSetKey)
        intent.putExtra("is_single_selection", isSingleSelection)
        intent.putExtra("title_res_id", titleResId)
        // Request codes come from an application-wide counter, so each operation's result can be
        // told apart in onActivityResult. For example, if the counter hands out 7 here, only a
        // result with requestCode 7 ends this selection.
        selectRequestCode = GalleryApplication.nextRequestCode.getAndIncrement()
        // Flags reset for a new selection. onSaveInstanceState stores them while selectRequestCode
        // or a selection confirmation is pending.
        selectFlags = 0L
        try {
            if (LogConfig.isVerboseEnabled)
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "selectMedia, request code: $selectRequestCode")
            requireActivity().startActivityFromFragment(this, intent, selectRequestCode)
        } catch (ex: Throwable) {
            Log.e(TaskUtils.galleryTag(logTag), "selectMedia, failed to start activity to select media", ex)
            // Zeroing the code on failure keeps onActivityResult and onSaveInstanceState from
            // treating a selection as pending.
            selectRequestCode = 0
            return false
        }
        // Set only after the activity started, so a failed start leaves the fragment free for
        // another selection.
        setPropertyValue(selectingProperty, true)
        return true
    }

    /**
     * Share media to other components (apps).
     */
    fun shareMedia(intent: Intent): Boolean {
        // Only one share at a time. sharingProperty is cleared when onActivityResult sees
        // shareRequestCode.
        if (getProperty(sharingProperty)) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "shareMedia, there is another media sharing")
            return false
        }
        val activity = this.activity
        if (activity == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "shareMedia, no activity")
            return false
        }
        // Allocated before the chooser is built, because the chooser's IntentSender is created
        // from this code and onComponentChanged compares against it.
        shareRequestCode = GalleryApplication.nextRequestCode.getAndIncrement()
        try {
            if (LogConfig.isVerboseEnabled)
                Log.println(
                    Log.VERBOSE,
                    TaskUtils.galleryTag(logTag),
                    "shareMedia, start sharing media, action: ${intent.action}, request code: $shareRequestCode"
                )
            // The picked target is reported through the IntentSender built from the request code,
            // and is routed by onComponentChanged to onShareComponentSelected.
            val chooserIntent = Intent.createChooser(intent, null, Fragment.createChooserIntentSender(shareRequestCode))

            // grant read permission of shared content to all candidates
            val resolveInfos: List<ResolveInfo> = activity.packageManager.queryIntentActivities(intent, 0)
            // Read access is granted to every app that can handle the base intent, because the
            // chooser has not yet said which one the user will pick. Both the single-Uri and the
            // list form of EXTRA_STREAM are covered.
            for (info in resolveInfos) {
                // The stream extra is read both as one Uri and as a list, so a share built either
                // way grants access to every stream it carries.
                val uri = intent.getParcelableExtra("android.intent.extra.STREAM", Uri::class.java)
                if (uri != null)
                    activity.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM", Uri::class.java)
                if (uris != null) {
                    for (streamUri in uris)
                        activity.grantUriPermission(info.activityInfo.packageName, streamUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
            // The chooser, not the base intent, is started under shareRequestCode, so its result
            // reaches onActivityResult's sharing branch.
            activity.startActivityFromFragment(this, chooserIntent, shareRequestCode)
        } catch (ex: Throwable) {
            Log.e(TaskUtils.galleryTag(logTag), "shareMedia, error occurred while sharing media", ex)
            // A failure anywhere, including during the grants, zeroes the code, so no result or
            // saved state treats the share as pending.
            shareRequestCode = 0
            return false
        }
        // Set only after a successful start. onActivityResult clears it, and onCreate sets it
        // again from a saved code.
        setPropertyValue(sharingProperty, true)
        return true
    }

    /**
     * Routes a chooser pick to one of three hooks by request code, checked in the order attach,
     * edit, share. At most one hook runs per call, and unmatched codes are ignored.
     */
    final override fun onComponentChanged(requestCode: Int, componentName: ComponentName?) {
        if (requestCode == attachRequestCode) {
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onComponentSelectedInChooser, user selected a component to attach media")
            onAttachComponentSelected(componentName)
            return
        }
        if (requestCode == editRequestCode) {
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onComponentSelectedInChooser, user selected a component to edit media")
            onEditComponentSelected(componentName)
            return
        }
        if (requestCode == shareRequestCode) {
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onComponentSelectedInChooser, user selected a component to share media")
            onShareComponentSelected(componentName)
        }
    }

    /**
     * Dispatches on request code to the operation that started the activity. Each branch zeroes
     * its code and clears its busy property before calling handlers, so a handler can start the
     * same kind of operation again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // complete attaching
        if (requestCode == this.attachRequestCode) {
            // Attaching reports no result data. The busy state simply ends.
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onActivityResult, complete attaching media")
            this.attachRequestCode = 0
            setPropertyValue(attachingMediaProperty, false)
            return
        }

        // complete selecting media set to copy media to
        if (requestCode == this.copyRequestCode) {
            // The code and the confirmation property are reset before the handler, so
            // onMediaCopyingToMediaSetConfirmed runs with the copy confirmation already closed.
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onActivityResult, complete selecting media set to copy media to")
            this.copyRequestCode = 0
            setPropertyValue(copyingConfirmationProperty, false)
            // pendingKeys is the live copyMediaKeys list. The handler reads it synchronously, and
            // it is cleared only after the handler returns.
            val pendingKeys = this.copyMediaKeys
            // -1 is Activity.RESULT_OK. Any other result, or OK without a media set key, is
            // reported as unconfirmed with MediaSet.EMPTY, so the callback always clears the
            // confirmation state.
            if (resultCode == -1) {
                val mediaSetKey = data?.getParcelableExtra("media_set_key", MediaSet::class.java)
                if (mediaSetKey != null) {
                    this.onMediaCopyingToMediaSetConfirmed(pendingKeys, mediaSetKey, this.copyFlags, true)
                } else {
                    Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onActivityResult, no key of media set to copy media to")
                    this.onMediaCopyingToMediaSetConfirmed(pendingKeys, MediaSet.EMPTY, this.copyFlags, false)
                }
            } else {
                this.onMediaCopyingToMediaSetConfirmed(pendingKeys, MediaSet.EMPTY, this.copyFlags, false)
            }
            pendingKeys.clear()
            // Flags are reset after the handler has used them, so the next copy starts clean.
            this.copyFlags = 0L
            return
        }

        // complete editing media
        if (requestCode == this.editRequestCode) {
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onActivityResult, complete editing media")
            // If the stored intent is missing, the edit is still completed with an empty Intent,
            // so onMediaEditingCompleted runs for every edit result.
            var intent = this.editIntent
            if (intent == null) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onActivityResult, intent to edit media not fount")
                intent = Intent()
            }
            this.editIntent = null
            this.editRequestCode = 0
            // editingProperty is computed from editIntent in getProperty, so the change from true
            // to false is announced by hand after the intent has been set to null.
            propertyChangeNotifier.notifyPropertyChanged(editingProperty, true, false)
            this.onMediaEditingCompleted(intent, data)
            return
        }

        // complete selecting media set to move media to
        if (requestCode == this.moveRequestCode) {
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onActivityResult, complete selecting media set to move media to")
            this.moveRequestCode = 0
            setPropertyValue(movingConfirmationProperty, false)
            val pendingKeys = this.moveMediaKeys
            // Same result handling as the copy branch, without flags. moveFlags is reset but never
            // passed to the handler.
            if (resultCode == -1) {
                val mediaSetKey = data?.getParcelableExtra("media_set_key", MediaSet::class.java)
                if (mediaSetKey != null) {
                    this.onMediaMovingToMediaSetConfirmed(pendingKeys, mediaSetKey, true)
                } else {
                    Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onActivityResult, no key of media set to move media to")
                    this.onMediaMovingToMediaSetConfirmed(pendingKeys, MediaSet.EMPTY, false)
                }
            } else {
                this.onMediaMovingToMediaSetConfirmed(pendingKeys, MediaSet.EMPTY, false)
            }
            // Cleared after the synchronous handler, the same as copyMediaKeys.
            pendingKeys.clear()
            this.moveFlags = 0L
            return
        }

        // complete selecting media
        if (requestCode == this.selectRequestCode) {
            // selectingProperty is cleared before confirmMediaSelectionToMediaSet, which may open
            // the selection confirmation dialog.
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onActivityResult, complete selecting media")
            this.selectRequestCode = 0
            setPropertyValue(selectingProperty, false)
            if (resultCode == -1) {
                // The selection activity returns keys under media_keys. Every failure path still
                // calls confirmMediaSelectionToMediaSet(null), which then does nothing.
                val mediaKeys = data?.getParcelableArrayListExtra("media_keys", MediaKey::class.java)
                if (mediaKeys != null) {
                    confirmMediaSelectionToMediaSet(mediaKeys)
                    return
                }
                Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onActivityResult, no key of media to select")
                confirmMediaSelectionToMediaSet(null)
                return
            }
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onActivityResult, operation result is failed")
            confirmMediaSelectionToMediaSet(null)
            return
        }

        // complete sharing
        if (requestCode == this.shareRequestCode) {
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onActivityResult, complete sharing media")
            this.shareRequestCode = 0
            // No result data is read for a share. Only the busy state ends.
            setPropertyValue(sharingProperty, false)
        }
    }

    /**
     * Works in two phases: first it reads back saved tags, request codes, flags and keys; then it
     * looks up the saved dialog tags in the fragment manager, rebinds listeners, and drops tags
     * whose dialogs are gone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val setCreationConfirmation = this.setCreationConfirmation
        val selectionConfirmation = this.selectionConfirmation
        val restorationConfirmation = this.restorationConfirmation
        val deletionConfirmation = this.deletionConfirmation
        // Progress tags are locals because the progress refs hold dialog objects, not tags. The
        // confirmation refs hold tag strings and are written directly.
        val hiddenSettingProgressTag: String?
        val copyProgressTag: String?
        val deletionProgressTag: String?
        val movingProgressTag: String?
        val restorationProgressTag: String?

        // restore state
        if (savedInstanceState != null) {
            hiddenSettingProgressTag = savedInstanceState.getString("hidden_media_setting_progress_fragment_tag")
            copyProgressTag = savedInstanceState.getString("media_copying_progress_fragment_tag")
            deletionConfirmation.value = savedInstanceState.getString("media_deletion_confirmation_fragment_tag")
            deletionProgressTag = savedInstanceState.getString("media_deletion_progress_fragment_tag")
            movingProgressTag = savedInstanceState.getString("media_moving_progress_fragment_tag")
            restorationConfirmation.value = savedInstanceState.getString("media_restoration_confirmation_fragment_tag")
            restorationProgressTag = savedInstanceState.getString("media_restoration_progress_fragment_tag")
            selectionConfirmation.value = savedInstanceState.getString("media_selection_confirmation_fragment_tag")
            setCreationConfirmation.value = savedInstanceState.getString("media_set_creation_confirmation_fragment_tag")
            // getInt returns 0 for absent keys. This matches onSaveInstanceState, which writes
            // codes only when they are non-zero, so 0 means no pending operation.
            this.attachRequestCode = savedInstanceState.getInt("attach_media_request_code")
            this.copyRequestCode = savedInstanceState.getInt("copy_media_to_media_set_request_code")
            this.editIntent = savedInstanceState.getParcelable("edit_media_intent", Intent::class.java)
            this.editRequestCode = savedInstanceState.getInt("edit_media_request_code")
            this.moveRequestCode = savedInstanceState.getInt("move_media_to_media_set_request_code")
            this.selectRequestCode = savedInstanceState.getInt("select_media_request_code")
            this.shareRequestCode = savedInstanceState.getInt("share_media_request_code")
            // Each surviving request code sets its busy property again, so guards such as
            // attachMedia's refuse a second start while the earlier activity is still pending.
            if (attachRequestCode != 0) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, attaching media, request code: $attachRequestCode")
                setPropertyValue(attachingMediaProperty, true)
            }
            if (copyRequestCode != 0) {
                Log.println(
                    Log.WARN,
                    TaskUtils.galleryTag(logTag),
                    "onCreate, confirming media copying to media set, request code: $copyRequestCode"
                )
                setPropertyValue(copyingConfirmationProperty, true)
                // Flags and keys are read only when the copy code survived, because they were
                // saved only under that condition.
                copyFlags = savedInstanceState.getLong("flags_to_copy_media_to_media_set")
                val mediaKeys = savedInstanceState.getParcelableArrayList("media_keys_to_copy_to_media_set", MediaKey::class.java)
                if (mediaKeys != null)
                    copyMediaKeys.addAll(mediaKeys)
            }
            // An edit is resumed only if both the code and the intent survived. Otherwise both are
            // reset, so the code and getProperty(editingProperty) agree.
            if (editRequestCode != 0 && this.editIntent != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, editing media, request code: $editRequestCode")
                // Announced by hand as false to true because editingProperty is derived from
                // editIntent rather than stored.
                propertyChangeNotifier.notifyPropertyChanged(editingProperty, false, true)
            } else {
                this.editIntent = null
                editRequestCode = 0
            }
            if (moveRequestCode != 0) {
                Log.println(
                    Log.WARN,
                    TaskUtils.galleryTag(logTag),
                    "onCreate, confirming media moving to media set, request code: $moveRequestCode"
                )
                setPropertyValue(movingConfirmationProperty, true)
                // Same restore as for copying: moveFlags and keys are read back only when the move
                // code survived.
                moveFlags = savedInstanceState.getLong("flags_to_move_media_to_media_set")
                val mediaKeys = savedInstanceState.getParcelableArrayList("media_keys_to_move_to_media_set", MediaKey::class.java)
                if (mediaKeys != null)
                    moveMediaKeys.addAll(mediaKeys)
            }
            if (selectRequestCode != 0) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, selecting media, request code: $selectRequestCode")
                setPropertyValue(selectingProperty, true)
            }
            if (shareRequestCode != 0) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, sharing media, request code: $shareRequestCode")
                setPropertyValue(sharingProperty, true)
            }
            // Selection data is read whenever a selection activity or a selection confirmation
            // dialog was pending, the same condition onSaveInstanceState used when writing it.
            if (selectRequestCode != 0 || RefUtils.isSet(selectionConfirmation)) {
                selectFlags = savedInstanceState.getLong("flag_to_select_media")
                val mediaSetKey = savedInstanceState.getParcelable("media_set_key_to_select_media_to_media_set", MediaSet::class.java)
                if (mediaSetKey != null)
                    // pendingMediaSetKey is overwritten only by a saved non-null key, so a value
                    // set earlier in this instance survives when nothing was saved.
                    pendingMediaSetKey = mediaSetKey
                val mediaKeys = savedInstanceState.getParcelableArrayList("media_keys_to_select_media_to_media_set", MediaKey::class.java)
                if (mediaKeys != null)
                    selectMediaKeys.addAll(mediaKeys)
            }
        } else {
            // A fresh start has no dialogs to reattach; the confirmation refs keep their initial
            // null.
            hiddenSettingProgressTag = null
            copyProgressTag = null
            deletionProgressTag = null
            movingProgressTag = null
            restorationProgressTag = null
        }

        // reattach to existing dialogs
        val fragmentManager = activity?.supportFragmentManager ?: return
        if (hiddenSettingProgressTag != null) {
            // as? yields null when the tag now names a different kind of fragment, which is then
            // treated as not found.
            val dialogFragment = fragmentManager.findFragmentByTag(hiddenSettingProgressTag) as? MediaOperationProgressDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, showing hidden media setting progress dialog")
                hiddenSettingProgress.value = dialogFragment
                // The restored dialog gets a new listener bound to this fragment instance, since
                // the one it carried belonged to the instance that created it.
                dialogFragment.cancellationListener = DrareViaSettingCancellationListener()
            }
        }
        if (copyProgressTag != null) {
            val dialogFragment = fragmentManager.findFragmentByTag(copyProgressTag) as? MediaOperationProgressDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, showing media copying progress dialog")
                copyProgress.value = dialogFragment
                dialogFragment.cancellationListener = MediaCopyingCancellationListener()
            }
        }
        // For confirmation dialogs the busy property is set again only when the dialog still
        // exists. Otherwise the tag is cleared, so a new confirmation can start.
        if (RefUtils.isSet(deletionConfirmation)) {
            val dialogFragment = fragmentManager.findFragmentByTag(deletionConfirmation.value as String) as? MediaDeletionConfirmationDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, waiting for confirmation of deleting media")
                setPropertyValue(deletionConfirmationProperty, true)
                // Deletion confirmation reports through dismissCallback, matching the listener
                // that deleteMedia passes through confirmWithDialog.
                dialogFragment.dismissCallback = MediaDeletionConfirmationListener()
            } else {
                deletionConfirmation.value = null
            }
        }
        if (deletionProgressTag != null) {
            val dialogFragment = fragmentManager.findFragmentByTag(deletionProgressTag) as? MediaOperationProgressDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, showing media deletion progress dialog")
                deletionProgress.value = dialogFragment
                dialogFragment.cancellationListener = MediaDeletionCancellationListener()
            }
        }
        if (movingProgressTag != null) {
            val dialogFragment = fragmentManager.findFragmentByTag(movingProgressTag) as? MediaOperationProgressDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, showing media moving progress dialog")
                movingProgress.value = dialogFragment
                dialogFragment.cancellationListener = MediaMovingCancellationListener()
            }
        }
        if (RefUtils.isSet(restorationConfirmation)) {
            val dialogFragment = fragmentManager.findFragmentByTag(restorationConfirmation.value as String) as? MediaRestorationConfirmationDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, waiting for confirmation of restoring media")
                setPropertyValue(restorationConfirmationProperty, true)
                dialogFragment.dismissCallback = MediaRestorationConfirmationListener()
            } else {
                restorationConfirmation.value = null
            }
        }
        if (restorationProgressTag != null) {
            val dialogFragment = fragmentManager.findFragmentByTag(restorationProgressTag) as? MediaOperationProgressDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, showing media restoration progress dialog")
                restorationProgress.value = dialogFragment
                dialogFragment.cancellationListener = MediaRestorationCancellationListener()
            }
        }
        // A progress dialog restored above (observeViewModel ran before it, in super.onCreate) for
        // an operation the view-model is no longer running is dismissed here.
        if (!getProperty(copyingProperty)) {
            (copyProgress.value as MediaOperationProgressDialogFragment?)?.dismissSilently()
            // The ref is nulled even when it held no dialog, so a show helper called later starts
            // from an empty ref.
            copyProgress.value = null
        }
        if (!getProperty(deletingProperty)) {
            (deletionProgress.value as MediaOperationProgressDialogFragment?)?.dismissSilently()
            deletionProgress.value = null
        }
        if (!getProperty(movingProperty)) {
            (movingProgress.value as MediaOperationProgressDialogFragment?)?.dismissSilently()
            movingProgress.value = null
        }
        if (!getProperty(restoringProperty)) {
            (restorationProgress.value as MediaOperationProgressDialogFragment?)?.dismissSilently()
            restorationProgress.value = null
        }
        // Selection confirmation is checked after the progress cleanup. A found dialog puts
        // selectionConfirmationProperty back to true.
        if (RefUtils.isSet(selectionConfirmation)) {
            val dialogFragment = fragmentManager.findFragmentByTag(selectionConfirmation.value as String) as? MediaSelectionOperationConfirmationDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, waiting for confirmation of selecting media")
                setPropertyValue(selectionConfirmationProperty, true)
                // Rebound as confirmCallback, matching confirmWithDialog for selection, because
                // this dialog reports move and copy choices.
                dialogFragment.confirmCallback = MediaSelectionOperationConfirmationListener()
            } else {
                selectionConfirmation.value = null
            }
        }
        if (RefUtils.isSet(setCreationConfirmation)) {
            val dialogFragment = fragmentManager.findFragmentByTag(setCreationConfirmation.value as String) as? ConfirmationDialogFragment
            if (dialogFragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onCreate, waiting for confirming media set creation")
                setPropertyValue(setCreationConfirmationProperty, true)
                dialogFragment.dismissCallback = MediaSetCreationConfirmationListener()
                // Set creation is the last step, so returning here skips nothing.
                return
            }
            setCreationConfirmation.value = null
        }
    }

    /**
     * Attach media to other components (apps).
     */
    fun attachMedia(baseIntent: Intent): Boolean {
        // check state
        if (getProperty(attachingMediaProperty)) {
            // Only one attach at a time. The flag is cleared in onActivityResult's attach branch.
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "attachMedia, there is another media attaching")
            return false
        }

        // check activity
        val activity = this.activity
        if (activity == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "attachMedia, no activity")
            return false
        }

        // allocate new request code
        attachRequestCode = GalleryApplication.nextRequestCode.getAndIncrement()

        // start activity
        try {
            if (LogConfig.isVerboseEnabled)
                Log.println(
                    Log.VERBOSE,
                    TaskUtils.galleryTag(logTag),
                    "attachMedia, start attaching media, action: ${baseIntent.action}, request code: $attachRequestCode"
                )
            // A chooser with an IntentSender built from the attach code, so onComponentChanged
            // sends the pick to onAttachComponentSelected. Unlike shareMedia, no URI grants are
            // made here.
            activity.startActivityFromFragment(this, Intent.createChooser(baseIntent, null, Fragment.createChooserIntentSender(attachRequestCode)), attachRequestCode)
        } catch (ex: Throwable) {
            Log.e(TaskUtils.galleryTag(logTag), "attachMedia, error occurred while attaching media", ex)
            // A failed start zeroes the code, so no pending attach is saved or matched.
            attachRequestCode = 0
            return false
        }

        // update state
        setPropertyValue(attachingMediaProperty, true)

        // complete
        return true
    }

    /**
     * Confirm copying media to media set.
     */
    fun confirmCopyingMediaToMediaSet(mediaKeys: Iterable<MediaKey>, excludingMediaSetKeys: Iterable<MediaSet>, flags: Long): Boolean {
        // check state
        if (getProperty(copyingConfirmationProperty)) {
            // Refuses a second copy confirmation, and refuses while a copy is running according to
            // this fragment's copyingProperty.
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "confirmCopyingMediaToMediaSet, there is another confirmation")
            return false
        }
        if (getProperty(copyingProperty)) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "confirmCopyingMediaToMediaSet, cannot confirm when copying media")
            return false
        }

        // start activity to select media set
        val intent = Intent(requireContext(), MediaSetSelectionActivity::class.java)
        // Copied into an ArrayList because the parcelable list extra needs one. An empty exclusion
        // list adds no extra at all.
        val excludedKeys = ArrayList<MediaSet>()
        excludedKeys.addAll(excludingMediaSetKeys)
        if (!excludedKeys.isEmpty())
            intent.putParcelableArrayListExtra("media_set_keys_to_exclude", excludedKeys)
        intent.putExtra("title_res_id", R.string.copy_media_to)

        copyRequestCode = GalleryApplication.nextRequestCode.getAndIncrement()
        val pendingKeys = this.copyMediaKeys
        // Keys are appended to copyMediaKeys. The list is cleared after the activity result or
        // when the start fails.
        pendingKeys.addAll(mediaKeys)
        // Stored for onActivityResult, which passes them to onMediaCopyingToMediaSetConfirmed,
        // where only the shareFlagMask bit has an effect.
        this.copyFlags = flags
        try {
            if (LogConfig.isVerboseEnabled)
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "confirmCopyingMediaToMediaSet, request code: $copyRequestCode")
            requireActivity().startActivityFromFragment(this, intent, copyRequestCode)
            // copyingConfirmationProperty is not set here, although onActivityResult and onCreate
            // read and write it.
            return true
        } catch (ex: Throwable) {
            Log.e(TaskUtils.galleryTag(logTag), "confirmCopyingMediaToMediaSet, failed to start activity to select media set", ex)
            copyRequestCode = 0
            // On failure the code and the keys are cleared, but copyFlags keeps the value just
            // written.
            pendingKeys.clear()
            return false
        }
    }

    /**
     * Show confirmation dialog built by given factory and attach listeners to it.
     */
    @Suppress("UNCHECKED_CAST")
    fun confirmWithDialog(
        logMessagePrefix: String,
        dialogTagKey: PropertyKey<Boolean>,
        dialogTag: MutableRef<Any?>,
        dialogFragmentBuilder: () -> Any?,
        onDismiss: Class<*>?,
        onConfirm: Class<*>?,
    ): Boolean {
        // check state
        if (dialogTag.value != null) {
            // A stored tag blocks a new dialog only if a fragment with that tag still exists. A
            // stale tag is overwritten below.
            val fragment = activity?.supportFragmentManager?.findFragmentByTag(dialogTag.value as String)
            if (fragment != null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "$logMessagePrefix, waiting for another confirmation")
                return false
            }
        }
        // The property check also catches a dialog that was shown but is not yet findable, because
        // show commits its transaction asynchronously.
        if (getProperty(dialogTagKey)) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "$logMessagePrefix, waiting for another confirmation")
            return false
        }

        // get fragment manager
        val fragmentManager = activity?.supportFragmentManager
        if (fragmentManager != null) {
            // build dialog
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), logMessagePrefix)
            // The builder's result must be a MediaOperationConfirmationDialogFragment, or the cast
            // throws.
            val dialog = dialogFragmentBuilder() as MediaOperationConfirmationDialogFragment
            // Listener classes are built by reflection through the inner-class constructor that
            // takes the fragment. A null class leaves that callback null: deleteMedia passes only
            // a dismiss class, and selection only a confirm class.
            dialog.dismissCallback = onDismiss?.getConstructor(MediaFragment::class.java)
                ?.newInstance(this) as ((ConfirmationDialogFragment, Boolean) -> Unit)?
            dialog.confirmCallback = onConfirm?.getConstructor(MediaFragment::class.java)
                ?.newInstance(this) as ((ConfirmationDialogFragment, Boolean, Boolean, Boolean) -> Unit)?
            val tag = AppInstanceHelper.generateFragmentId()
            // The tag is stored before show, so an onSaveInstanceState that follows can save it.
            dialogTag.value = tag
            dialog.show(fragmentManager, tag)

            // update state
            setPropertyValue(dialogTagKey, true)
            // The busy property is set after a successful show. The listener or dismissOperation
            // clears it later.
            return true
        }
        Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "$logMessagePrefix, no activity")
        return false
    }

    /**
     * Closes the deletion, selection and restoration confirmations when the view goes away. The
     * set-creation confirmation is not dismissed here.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // close confirmation dialogs
        dismissOperation("dismissDeletingMedia", deletionConfirmationProperty, deletionConfirmation)
        // Each call checks the fragment manager and the property first, so a missing dialog only
        // logs.
        dismissOperation("dismissMediaSelectionToMediaSet", selectionConfirmationProperty, selectionConfirmation)
        dismissOperation("dismissRestoringMedia", restorationConfirmationProperty, restorationConfirmation)
    }

    /**
     * Confirm moving media to other media set.
     */
    fun confirmMovingMediaToMediaSet(mediaKeys: Iterable<MediaKey>, excludingMediaSetKeys: Iterable<MediaSet>, flags: Long): Boolean {
        // check state
        if (getProperty(movingConfirmationProperty)) {
            // Mirror of the copy guard, refusing while a move confirmation is open or while
            // moving.
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "confirmMovingMediaToMediaSet, there is another confirmation")
            return false
        }
        if (getProperty(movingProperty)) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "confirmMovingMediaToMediaSet, cannot confirm when moving media")
            return false
        }

        // start activity to select media set
        val intent = Intent(requireContext(), MediaSetSelectionActivity::class.java)
        // Excluded sets are offered to MediaSetSelectionActivity only when the list is non-empty.
        val excludedKeys = ArrayList<MediaSet>()
        excludedKeys.addAll(excludingMediaSetKeys)
        if (!excludedKeys.isEmpty())
            intent.putParcelableArrayListExtra("media_set_keys_to_exclude", excludedKeys)
        intent.putExtra("title_res_id", R.string.move_media_to)

        moveRequestCode = GalleryApplication.nextRequestCode.getAndIncrement()
        val pendingKeys = this.moveMediaKeys
        // Appended to moveMediaKeys, which onActivityResult clears after
        // onMediaMovingToMediaSetConfirmed.
        pendingKeys.addAll(mediaKeys)
        this.moveFlags = flags
        try {
            if (LogConfig.isVerboseEnabled)
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "confirmMovingMediaToMediaSet, request code: $moveRequestCode")
            requireActivity().startActivityFromFragment(this, intent, moveRequestCode)
            return true
        } catch (ex: Throwable) {
            Log.e(TaskUtils.galleryTag(logTag), "confirmMovingMediaToMediaSet, failed to start activity to select media set", ex)
            moveRequestCode = 0
            // On a failed start the keys are dropped with the code.
            pendingKeys.clear()
            return false
        }
    }

    /**
     * Confirm to create new media set.
     */
    fun createMediaSet() {
        // check state
        if (getProperty(setCreationConfirmationProperty)) {
            // Only one creation dialog at a time.
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "createMediaSet, there is another confirmation")
            return
        }
        // The property and the tag are set before the dialog is built, so a re-entrant call is
        // refused. Both are rolled back if show throws.
        setPropertyValue(setCreationConfirmationProperty, true)

        // create dialog fragment
        val dialogTag = AppInstanceHelper.generateFragmentId()
        val setCreationConfirmation = this.setCreationConfirmation
        setCreationConfirmation.value = dialogTag
        // Always offers a DIRECTORY set. The type read back in the listener comes from the dialog.
        val dialogFragment = NewMediaSetDialogFragment(MediaSetType.DIRECTORY)
        // Bound before show. MediaSetCreationConfirmationListener matches this tag and clears both
        // pieces of state.
        dialogFragment.dismissCallback = MediaSetCreationConfirmationListener()
        try {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "createMediaSet, confirm with user")
            // show is given the tag just stored, the same string onSaveInstanceState writes and
            // onCreate looks up.
            dialogFragment.show(requireActivity().supportFragmentManager, setCreationConfirmation.value as String)
        } catch (ex: Throwable) {
            Log.e(TaskUtils.galleryTag(logTag), "createMediaSet, failed to show dialog to confirm with user", ex)
            setCreationConfirmation.value = null
            setPropertyValue(setCreationConfirmationProperty, false)
        }
    }

    /**
     * Delete media, asking for confirmation unless [confirmDeleteFlag] is set.
     */
    fun deleteMedia(mediaKeys: Iterable<MediaKey>, flags: Long): Boolean {
        // get view-model
        val viewModel = this.viewModel as MediaViewModel?
        if (viewModel == null) {
            // Without a view-model neither path can delete, so the call fails before any dialog.
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "deleteMedia, no view-model")
            return false
        }

        // check state
        if (getProperty(deletionConfirmationProperty)) {
            // Refuses while a deletion confirmation is open, before confirmWithDialog's own checks
            // run.
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "deleteMedia, waiting for confirmation of deleting media")
            return false
        }

        // start deleting
        if ((confirmDeleteFlag and flags) == 0L)
            // Without confirmDeleteFlag a dialog is shown, with DeleteMediaTask(mediaKeys, flags)
            // as its builder. For example, flags = permanentDeleteFlag still asks first, while
            // confirmDeleteFlag or permanentDeleteFlag goes straight to the view-model.
            return confirmWithDialog(
                "confirmDeletingMedia",
                deletionConfirmationProperty,
                deletionConfirmation,
                DeleteMediaTask(mediaKeys, flags),
                MediaDeletionConfirmationListener::class.java,
                null
            )
        // With the flag set, the view-model deletes at once and its result is returned unchanged.
        return viewModel.deleteMedia(mediaKeys, flags)
    }

    /**
     * editingProperty is never stored: it is true exactly while editIntent is non-null. Every
     * other key is looked up by the base class.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun <T> getProperty(property: PropertyKey<T>): T {
        // Compared by equality to the companion key, so only this one property is derived.
        if (property == editingProperty)
            return (editIntent != null) as T
        return super.getProperty(property)
    }

    /**
     * Dismiss the confirmation dialog with given tag.
     */
    fun dismissOperation(
        logMessagePrefix: String,
        dialogTagKey: PropertyKey<Boolean>,
        dialogTag: MutableRef<Any?>
    ) {
        // With a tag set, the call stops if the dialog is gone or the property says it never
        // started. Both early returns leave the tag in place.
        if (dialogTag.value as String? != null) {
            val fragment = activity?.supportFragmentManager?.findFragmentByTag(dialogTag.value as String)
            val dialog = fragment as? DialogFragment
            if (dialog == null) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "$logMessagePrefix, fragment by tag is not existed")
                return
            }
            if (!getProperty(dialogTagKey)) {
                Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "$logMessagePrefix, operation is not started")
                return
            }
            // Dismissed before the property is cleared. Any listener the dismissal triggers checks
            // its own tag and ref.
            dialog.dismiss()
            setPropertyValue(dialogTagKey, false)
            Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "$logMessagePrefix, operation is dismissed")
        }
        // Reached when there is no tag, or after a dismissal, so the ref ends up null in both
        // cases.
        dialogTag.value = null
    }

    /**
     * Format date of given timestamp according to given flags.
     */
    fun formatMediaDate(timestamp: Long, flags: Long): String? {
        // check time
        if (timestamp == 0L)
            // Zero means there is no date and yields null, the same as in formatMediaTime.
            return null

        // check format
        val application = AppInstanceHelper.getApplication()
        // timeOnlyFlag turns on the year and, through showYear, also skips the relative names
        // below.
        val showYear = (flags and timeOnlyFlag) != 0L
        // dateOnlyFlag takes precedence over every other flag: the weekday alone, for example a
        // day name with no date.
        if ((flags and dateOnlyFlag) != 0L)
            return DateUtils.formatDateTime(application, timestamp, DateUtils.FORMAT_SHOW_WEEKDAY)
        // Relative names are tried only when neither relativeDateFlag nor the year is asked for.
        if ((flags and relativeDateFlag) == 0L && !showYear) {
            // get calendar
            val dateCalendar = MediaFragment.dateCalendar ?: Calendar.getInstance().also { MediaFragment.dateCalendar = it }
            dateCalendar.timeZone = application.getProperty(GalleryApplication.timeZoneProperty) as TimeZone
            dateCalendar.timeInMillis = timestamp
            // today.month is passed straight to Calendar.set below, so it uses Calendar's 0-based
            // month, the same as dateMonth.
            val today = application.getProperty(GalleryApplication.dateOfTodayProperty) as SimpleDate
            val dateYear: Int = dateCalendar.get(Calendar.YEAR)
            val dateMonth: Int = dateCalendar.get(Calendar.MONTH)
            val dateDay: Int = dateCalendar.get(Calendar.DAY_OF_MONTH)

            // when date is in current month
            if (dateYear == today.year && dateMonth == today.month) {
                // With abbreviatedFlag, any date in the current month returns the _today string in
                // place of a month name.
                if ((flags and abbreviatedFlag) != 0L)
                    return getString(R.string._today)
                // Without abbreviatedFlag, only the same day gives Today. Other days this month go
                // on to the Yesterday check.
                if (dateDay == today.day)
                    return getString(R.string.today)
            }

            // get yesterday
            val lock = SimpleDate.calendarLock
            lock.lock()
            val yesterday = try {
                val calendar = SimpleDate.cachedCalendar ?: Calendar.getInstance().also { SimpleDate.cachedCalendar = it }
                calendar.timeZone = today.timeZone
                // set keeps the cached calendar's time of day. Subtracting one day in milliseconds
                // (86400000) then gives the previous date; for example, day 1 of a month yields
                // the last day of the previous month.
                calendar.set(today.year, today.month, today.day)
                calendar.timeInMillis = calendar.timeInMillis - 86400000L
                SimpleDate(today.timeZone, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            } finally {
                lock.unlock()
            }

            // when yesterday == date
            if (dateYear == yesterday.year && dateMonth == yesterday.month && dateDay == yesterday.day && (flags and abbreviatedFlag) == 0L)
                // Yesterday applies only without abbreviatedFlag. An abbreviated request for
                // yesterday falls through to the month format.
                return getString(R.string.yesterday)
        }

        // format date with year
        if (showYear) {
            // Full date with year unless abbreviated.
            if ((flags and abbreviatedFlag) == 0L)
                return DateUtils.formatDateTime(application, timestamp, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
            // FORMAT_NO_MONTH_DAY together with SHOW_DATE and SHOW_YEAR leaves month and year
            // only.
            return DateUtils.formatDateTime(
                application,
                timestamp,
                DateUtils.FORMAT_NO_MONTH_DAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
            )
        }

        // format date
        if ((flags and abbreviatedFlag) == 0L)
            // Plain date, with the year left to DateUtils' defaults.
            return DateUtils.formatDateTime(application, timestamp, DateUtils.FORMAT_SHOW_DATE)
        // Month without a day, for abbreviated headers outside the current month.
        return DateUtils.formatDateTime(application, timestamp, DateUtils.FORMAT_NO_MONTH_DAY or DateUtils.FORMAT_SHOW_DATE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (copyProgress.value as MediaOperationProgressDialogFragment?)?.let {
            // Progress refs hold dialog objects, so their fragment tags are saved. Confirmation
            // refs already hold tag strings and are saved as they are.
            outState.putString("media_copying_progress_fragment_tag", it.tag)
        }
        if (RefUtils.isSet(deletionConfirmation))
            outState.putString("media_deletion_confirmation_fragment_tag", deletionConfirmation.value as String?)
        (deletionProgress.value as MediaOperationProgressDialogFragment?)?.let {
            outState.putString("media_deletion_progress_fragment_tag", it.tag)
        }
        (movingProgress.value as MediaOperationProgressDialogFragment?)?.let {
            outState.putString("media_moving_progress_fragment_tag", it.tag)
        }
        if (RefUtils.isSet(restorationConfirmation))
            outState.putString("media_restoration_confirmation_fragment_tag", restorationConfirmation.value as String?)
        (restorationProgress.value as MediaOperationProgressDialogFragment?)?.let {
            outState.putString("media_restoration_progress_fragment_tag", it.tag)
        }
        if (RefUtils.isSet(selectionConfirmation))
            outState.putString("media_selection_confirmation_fragment_tag", selectionConfirmation.value as String?)
        (hiddenSettingProgress.value as MediaOperationProgressDialogFragment?)?.let {
            outState.putString("hidden_media_setting_progress_fragment_tag", it.tag)
        }
        if (RefUtils.isSet(setCreationConfirmation))
            outState.putString("media_set_creation_confirmation_fragment_tag", setCreationConfirmation.value as String?)
        // Request codes are written only when non-zero, which onCreate relies on by reading absent
        // keys as 0.
        if (attachRequestCode != 0)
            outState.putInt("attach_media_request_code", attachRequestCode)
        // Keys and flags are saved only together with a live request code, matching what onCreate
        // reads back.
        if (copyRequestCode != 0) {
            outState.putInt("copy_media_to_media_set_request_code", copyRequestCode)
            outState.putLong("flags_to_copy_media_to_media_set", copyFlags)
            outState.putParcelableArrayList("media_keys_to_copy_to_media_set", copyMediaKeys)
        }
        // The edit is saved only when both code and intent are present, the same pair onCreate
        // requires.
        if (editRequestCode != 0) {
            val editIntent = this.editIntent
            if (editIntent != null) {
                outState.putParcelable("edit_media_intent", editIntent)
                outState.putInt("edit_media_request_code", editRequestCode)
            }
        }
        if (moveRequestCode != 0) {
            outState.putInt("move_media_to_media_set_request_code", moveRequestCode)
            outState.putLong("flags_to_move_media_to_media_set", moveFlags)
            outState.putParcelableArrayList("media_keys_to_move_to_media_set", moveMediaKeys)
        }
        if (shareRequestCode != 0)
            outState.putInt("share_media_request_code", shareRequestCode)
        if (selectRequestCode != 0)
            outState.putInt("select_media_request_code", selectRequestCode)
        // Selection state is saved for either a running picker or an open confirmation, so the
        // keys and target survive until the dialog answers.
        if (RefUtils.isSet(selectionConfirmation) || selectRequestCode != 0) {
            outState.putLong("flag_to_select_media", selectFlags)
            val mediaSetKey = pendingMediaSetKey
            if (mediaSetKey != null)
                outState.putParcelable("media_set_key_to_select_media_to_media_set", mediaSetKey)
            outState.putParcelableArrayList("media_keys_to_select_media_to_media_set", selectMediaKeys)
        }
        // Marks state as saved, so the show helpers park new dialogs until onStart resets this
        // flag.
        isInstanceStateSaved = true
    }

    override fun onStart() {
        super.onStart()
        // Cleared before parked dialogs are shown, so the show calls below run while transactions
        // are allowed.
        isInstanceStateSaved = false

        // show dialogs which were requested after instance state saved
        val pendingDialogs = this.pendingDialogs
        if (pendingDialogs != null && !pendingDialogs.isEmpty()) {
            val fragmentManager = activity?.supportFragmentManager
            if (fragmentManager != null) {
                for ((tag, dialogFragment) in pendingDialogs) {
                    // Skips a dialog that is already showing, so a tag is not shown twice.
                    if (dialogFragment.dialog?.isShowing != true) {
                        Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onStart, show media operation dialog, tag: $tag")
                        dialogFragment.show(fragmentManager, tag)
                    }
                }
            } else {
                Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onStart(), no fragment manager to show media operation dialog(s)")
            }
        }
        // The map is dropped after every start, whether or not the dialogs could be shown.
        this.pendingDialogs = null
    }

    /**
     * Keeps a subscription to the view-model's properties while the view-model stays bound; the
     * binding scope closes it when the fragment unbinds (ViewModelFragment.onDetach).
     */
    fun observeProperty(subscription: java.io.Closeable) {
        // Tracked subscriptions are closed together when the binding scope closes, so re-binding
        // does not stack callbacks.
        bindingScope.track(subscription)
    }

    /**
     * Binds [viewModel] at this level (ViewModelFragment.bindViewModel) and observes its media
     * operations; for subclasses whose bindViewModel takes over from here.
     */
    fun bindMediaViewModel(viewModel: TViewModel) {
        // Base binding first, then the media subscriptions, so observeViewModel runs against a
        // bound view-model.
        super.bindViewModel(viewModel)
        observeViewModel(viewModel)
    }

    /**
     * Observe media operations of given view-model.
     */
    fun observeViewModel(viewModel: MediaViewModel) {
        // Each subscription carries a number that tells the shared MediaFragmentCallback class
        // which property changed. The sixteen properties each get a distinct number from 0 to 15.
        observeProperty(viewModel.observeProperty(MediaViewModel.copiedMediaCountProperty, MediaFragmentCallback(this, 10)))
        observeProperty(viewModel.observeProperty(MediaViewModel.deletedMediaCountProperty, MediaFragmentCallback(this, 1)))
        observeProperty(viewModel.observeProperty(MediaViewModel.isCopyingMediaProperty, MediaFragmentCallback(this, 2)))
        observeProperty(viewModel.observeProperty(MediaViewModel.isDeletingMediaProperty, MediaFragmentCallback(this, 3)))
        observeProperty(viewModel.observeProperty(MediaViewModel.isHidingMediaProperty, MediaFragmentCallback(this, 4)))
        observeProperty(viewModel.observeProperty(MediaViewModel.isMovingMediaProperty, MediaFragmentCallback(this, 5)))
        observeProperty(viewModel.observeProperty(MediaViewModel.isRestoringMediaProperty, MediaFragmentCallback(this, 6)))
        observeProperty(viewModel.observeProperty(MediaViewModel.isUnhidingMediaProperty, MediaFragmentCallback(this, 7)))
        observeProperty(viewModel.observeProperty(MediaViewModel.movedMediaCountProperty, MediaFragmentCallback(this, 8)))
        observeProperty(viewModel.observeProperty(MediaViewModel.restoredMediaCountProperty, MediaFragmentCallback(this, 9)))
        observeProperty(viewModel.observeProperty(MediaViewModel.setDrareViaCountProperty, MediaFragmentCallback(this, 11)))
        observeProperty(viewModel.observeProperty(MediaViewModel.totalCopyingMediaCountProperty, MediaFragmentCallback(this, 12)))
        observeProperty(viewModel.observeProperty(MediaViewModel.totalDeletingMediaCountProperty, MediaFragmentCallback(this, 13)))
        observeProperty(viewModel.observeProperty(MediaViewModel.totalMovingMediaCountProperty, MediaFragmentCallback(this, 14)))
        observeProperty(viewModel.observeProperty(MediaViewModel.totalRestoringMediaCountProperty, MediaFragmentCallback(this, 15)))
        observeProperty(viewModel.observeProperty(MediaViewModel.totalSettingDrareViaCountProperty, MediaFragmentCallback(this, 0)))
        // Initial values of the four busy flags, so onCreate's cleanup of restored progress
        // dialogs sees the view-model's current state.
        setPropertyValue(copyingProperty, viewModel.getProperty(MediaViewModel.isCopyingMediaProperty))
        setPropertyValue(deletingProperty, viewModel.getProperty(MediaViewModel.isDeletingMediaProperty))
        setPropertyValue(movingProperty, viewModel.getProperty(MediaViewModel.isMovingMediaProperty))
        setPropertyValue(restoringProperty, viewModel.getProperty(MediaViewModel.isRestoringMediaProperty))
    }

    open fun onAttachComponentSelected(componentName: ComponentName?) {}

    open fun onEditComponentSelected(componentName: ComponentName?) {}

    open fun onShareComponentSelected(componentName: ComponentName?) {}

    /**
     * Called when media copying has been completed.
     */
    open fun onMediaCopyingCompleted() {
        // Dismissing and nulling lets a later copy build a new dialog through
        // showMediaCopyingProgress.
        val copyProgress = this.copyProgress
        val dialogFragment: DialogFragment? = copyProgress.value as MediaOperationProgressDialogFragment?
        if (dialogFragment != null) {
            if (LogConfig.isVerboseEnabled)
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "onMediaCopyingCompleted, close progress dialog")
            dialogFragment.dismiss()
        }
        copyProgress.value = null
    }

    open fun onMediaCopyingStarted() {}

    /**
     * Called when user confirmed or cancelled copying media to given media set.
     */
    fun onMediaCopyingToMediaSetConfirmed(mediaKeys: ArrayList<MediaKey>, mediaSetKey: MediaSet, flags: Long, confirmed: Boolean) {
        // The confirmation ends first, whether or not the copy can start.
        setPropertyValue(copyingConfirmationProperty, false)
        if (confirmed) {
            Log.println(
                Log.WARN,
                TaskUtils.galleryTag(logTag),
                "onMediaCopyingToMediaSetConfirmed, confirmed to copy media to media set $mediaSetKey"
            )
            val viewModel = this.viewModel as MediaViewModel?
            if (viewModel == null) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onMediaCopyingToMediaSetConfirmed, no view-model")
                return
            }
            // Only the shareFlagMask bit of the caller's flags reaches the manager. For example,
            // flags 0 gives 0, and flags containing that bit give MediaCopyOptions.secondId.
            var mediaCopyFlags = 0L
            if ((flags and MediaViewModel.shareFlagMask) != 0L)
                mediaCopyFlags = MediaCopyOptions.secondId
            val isCopyingMediaProperty = MediaViewModel.isCopyingMediaProperty
            // The labelled run block yields whether a copy batch started; return@copy false exits
            // it early.
            val started = run copy@{
                if (viewModel.getProperty(isCopyingMediaProperty) as Boolean) {
                    Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "copyMediaInternal, there is another media copying")
                    return@copy false
                }
                Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "copyMediaInternal, start copying media")
                // Busy is set before any task exists, so overlapping calls are refused. It is
                // cleared again below if nothing is left pending.
                viewModel.setPropertyValue(isCopyingMediaProperty, true)
                val tasks = ArrayList<AsyncResult<*>>()
                // Keys in flight are collected in a set owned by the view-model, created on first
                // use and handed to the batch completion callback.
                val copyingMediaKeys = viewModel.copyingMediaKeys ?: HashSet<MediaKey>().also { viewModel.copyingMediaKeys = it }
                // One cancellation source per batch, stored on the view-model, so
                // MediaCopyingCancellationListener can cancel every task through it.
                val cancellationToken = app.task.CancellationSource()
                viewModel.copyCancellationToken = cancellationToken
                var completedImmediately = false
                for (mediaKey in mediaKeys) {
                    val mediaManager = viewModel.mediaManager as MediaManagerImpl
                    // An ObjectRef, so the cleanup callback sees the media set found or created
                    // here.
                    val mediaSetRef = Ref.ObjectRef<Any?>()

                    // start copying single media
                    val task = run createTask@{
                        val isNewMediaSet: Boolean
                        // A missing target with a DIRECTORY key creates and attaches a new
                        // directory set. Any other type yields a failed task for this key only.
                        mediaSetRef.element = mediaManager.mediaSets[mediaSetKey]
                        if (mediaSetRef.element == null) {
                            when (mediaSetKey.type) {
                                MediaSetType.DIRECTORY -> {
                                    Log.println(
                                        Log.WARN,
                                        TaskUtils.galleryTag(mediaManager.logTag),
                                        "copyMediaToMediaSetAsync, create new media set $mediaSetKey"
                                    )
                                    val mediaSet = DirectoryMediaSet(mediaManager, mediaSetKey.id)
                                    mediaSetRef.element = mediaSet
                                    // Attached before copying, so the manager knows the set.
                                    // isNewMediaSet tells the cleanup callback it was created
                                    // here.
                                    mediaManager.attachToMediaSet(mediaSet, true)
                                    isNewMediaSet = true
                                }
                                else -> {
                                    Log.println(
                                        Log.ERROR,
                                        TaskUtils.galleryTag(mediaManager.logTag),
                                        "copyMediaToMediaSetAsync, media set $mediaSetKey not found"
                                    )
                                    return@createTask TaskUtils.failedTask(
                                        MediaOperationResult::class.java,
                                        IllegalArgumentException("Media set $mediaSetKey not found.")
                                    )
                                }
                            }
                        } else {
                            isNewMediaSet = false
                        }
                        val location = mediaSetRef.element
                        // Only a directory location with a non-blank path can receive copies.
                        // Anything else fails this key.
                        val directoryPath = (location as? DirectoryLocation)?.directoryPath
                        if (directoryPath != null && !directoryPath.isBlank()) {
                            val copyTask = mediaManager.copyMediaAsync(mediaKey, directoryPath, cancellationToken, mediaCopyFlags)
                            // The cleanup callback gets isNewMediaSet and kind 0 for copy; the
                            // move path passes 1.
                            copyTask.addCompletionCallback(
                                MediaSetOperationCallback(isNewMediaSet, mediaSetRef, mediaManager, mediaKey, mediaSetKey, 0)
                            )
                            copyTask
                        } else {
                            Log.println(
                                Log.ERROR,
                                TaskUtils.galleryTag(mediaManager.logTag),
                                "copyMediaToMediaSetAsync, copying media to media set $mediaSetKey is not supported"
                            )
                            TaskUtils.failedTask(
                                MediaOperationResult::class.java,
                                IllegalArgumentException("Copying media to media set $mediaSetKey is not supported.")
                            )
                        }
                    }

                    // check result
                    if (task.isFaulted) {
                        // Failed or cancelled tasks are logged and left out: they count neither
                        // toward the total nor in whenAll.
                        Log.println(Log.ERROR, TaskUtils.galleryTag(viewModel.logTag), "copyMediaInternal, unable to copy media $mediaKey")
                    } else if (task.isCancelled) {
                        Log.println(
                            Log.WARN,
                            TaskUtils.galleryTag(viewModel.logTag),
                            "copyMediaInternal, copying media $mediaKey has been cancelled"
                        )
                    } else {
                        // A task that already finished is not tracked. completedImmediately
                        // records it for the case where no tasks are pending.
                        if (task.isCompleted) {
                            Log.println(
                                Log.WARN,
                                TaskUtils.galleryTag(viewModel.logTag),
                                "copyMediaInternal, copying media $mediaKey has been completed immediately"
                            )
                            completedImmediately = true
                            continue
                        }
                        // Pending keys are recorded, and each task gets a per-key callback of kind
                        // 0 before the batch is joined.
                        copyingMediaKeys.add(mediaKey)
                        tasks.add(task)
                        task.addCompletionCallback(MediaOperationCompletionCallback(viewModel, mediaKey, 0))
                    }
                }
                // Three outcomes: nothing usable clears busy and returns false; everything
                // finished already clears busy and returns true; otherwise the total is set and
                // whenAll ends the batch. For example, 5 keys with 1 failed and 1 instant give a
                // total of 3.
                if (tasks.isEmpty()) {
                    if (!completedImmediately) {
                        Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "copyMediaInternal, no media to copy")
                        viewModel.setPropertyValue(isCopyingMediaProperty, false)
                        return@copy false
                    }
                    Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "copyMediaInternal, all media copied immediately")
                    viewModel.setPropertyValue(isCopyingMediaProperty, false)
                } else {
                    // The total counts only pending tasks, so the progress dialog's denominator
                    // excludes failed and instant items.
                    viewModel.setPropertyValue(MediaViewModel.totalCopyingMediaCountProperty, tasks.size)
                    TaskUtils.whenAll(tasks).addCompletionCallback(MediaOperationsCompletionCallback(viewModel, copyingMediaKeys, 0))
                }
                true
            }
            if (started) {
                // notify when copying has already completed
                if (!(viewModel.getProperty(MediaViewModel.isCopyingMediaProperty) as Boolean)) {
                    val activity = this.activity
                    if (activity != null) {
                        // One of two strings, chosen by whether at most one key was given,
                        // regardless of how many succeeded.
                        val message = if (mediaKeys.count() <= 1) getString(2131886353) else getString(2131886352)
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                    }
                }
                return
            }
            // Reached when another copy was running or no key could start. The confirmation is
            // already cleared.
            Log.println(
                Log.ERROR,
                TaskUtils.galleryTag(logTag),
                "onMediaCopyingToMediaSetConfirmed, failed to copy media to media set $mediaSetKey"
            )
            return
        }
        Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onMediaCopyingToMediaSetConfirmed, cancelled")
    }

    /**
     * Called when media deletion has been completed.
     */
    open fun onMediaDeletionCompleted() {
        // Nulling after dismiss lets the next deletion show a new progress dialog.
        val deletionProgress = this.deletionProgress
        val dialogFragment: DialogFragment? = deletionProgress.value as MediaOperationProgressDialogFragment?
        if (dialogFragment != null) {
            if (LogConfig.isVerboseEnabled)
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "onMediaDeletionCompleted, close progress dialog")
            dialogFragment.dismiss()
        }
        deletionProgress.value = null
    }

    /**
     * Called when user confirmed or cancelled deleting media.
     */
    open fun onMediaDeletionConfirmed(
        mediaKeys: ArrayList<MediaKey>,
        flags: Long,
        confirmed: Boolean
    ) {
        // Cleared first, so the deletion confirmation ends even on cancel.
        setPropertyValue(deletionConfirmationProperty, false)
        if (confirmed) {
            Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onMediaDeletionConfirmed, confirmed")
            val viewModel = this.viewModel as MediaViewModel?
            if (viewModel != null) {
                // The view-model's Boolean result is not used here.
                viewModel.deleteMedia(mediaKeys, flags)
                return
            }
            Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onMediaDeletionConfirmed, no view-model")
            return
        }
        Log.println(Log.DEBUG, TaskUtils.galleryTag(logTag), "onMediaDeletionConfirmed, cancelled")
    }

    open fun onMediaDeletionStarted() {}

    open fun onMediaEditingCompleted(editIntent: Intent, resultIntent: Intent?) {}

    /**
     * Called when media moving has been completed.
     */
    open fun onMediaMovingCompleted() {
        // Nulling after dismiss lets the next move show a new progress dialog.
        val movingProgress = this.movingProgress
        val dialogFragment: DialogFragment? = movingProgress.value as MediaOperationProgressDialogFragment?
        if (dialogFragment != null) {
            if (LogConfig.isVerboseEnabled)
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "onMediaMovingCompleted, close progress dialog")
            dialogFragment.dismiss()
        }
        movingProgress.value = null
    }

    open fun onMediaMovingStarted() {}

    /**
     * Called when user confirmed or cancelled moving media to given media set.
     */
    fun onMediaMovingToMediaSetConfirmed(mediaKeys: ArrayList<MediaKey>, mediaSetKey: MediaSet, confirmed: Boolean) {
        // The move confirmation ends before any check, so a failed start still frees it.
        setPropertyValue(movingConfirmationProperty, false)
        if (confirmed) {
            Log.println(
                Log.WARN,
                TaskUtils.galleryTag(logTag),
                "onMediaMovingToMediaSetConfirmed, confirmed to move media to media set $mediaSetKey"
            )
            val viewModel = this.viewModel as MediaViewModel?
            if (viewModel == null) {
                Log.println(Log.ERROR, TaskUtils.galleryTag(logTag), "onMediaMovingToMediaSetConfirmed, no view-model")
                return
            }
            // Same batch flow as copying, using the moving properties, movingMediaKeys and
            // movingCancellationToken.
            val isMovingMediaProperty = MediaViewModel.isMovingMediaProperty
            val started = run move@{
                if (viewModel.getProperty(isMovingMediaProperty) as Boolean) {
                    Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "moveMediaInternal, there is another media copying")
                    return@move false
                }
                Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "moveMediaInternal, start moving media")
                viewModel.setPropertyValue(isMovingMediaProperty, true)
                val tasks = ArrayList<AsyncResult<*>>()
                val movingMediaKeys = viewModel.movingMediaKeys ?: HashSet<MediaKey>().also { viewModel.movingMediaKeys = it }
                val cancellationToken = app.task.CancellationSource()
                viewModel.movingCancellationToken = cancellationToken
                var completedImmediately = false
                for (mediaKey in mediaKeys) {
                    val mediaManager = viewModel.mediaManager as MediaManagerImpl
                    val mediaSetRef = Ref.ObjectRef<Any?>()

                    // start moving single media
                    val task = run createTask@{
                        val isNewMediaSet: Boolean
                        mediaSetRef.element = mediaManager.mediaSets[mediaSetKey]
                        if (mediaSetRef.element == null) {
                            // Same rule as for copying: only a DIRECTORY key may create a missing
                            // target set.
                            if (mediaSetKey.type != MediaSetType.DIRECTORY) {
                                Log.println(
                                    Log.ERROR,
                                    TaskUtils.galleryTag(mediaManager.logTag),
                                    "moveMediaToMediaSetAsync, media set $mediaSetKey not found"
                                )
                                return@createTask TaskUtils.failedTask(
                                    MediaOperationResult::class.java,
                                    IllegalArgumentException("Media set $mediaSetKey not found.")
                                )
                            }
                            Log.println(
                                Log.WARN,
                                TaskUtils.galleryTag(mediaManager.logTag),
                                "moveMediaToMediaSetAsync, create new media set $mediaSetKey"
                            )
                            val mediaSet = DirectoryMediaSet(mediaManager, mediaSetKey.id)
                            mediaSetRef.element = mediaSet
                            mediaManager.attachToMediaSet(mediaSet, true)
                            isNewMediaSet = true
                        } else {
                            isNewMediaSet = false
                        }
                        val location = mediaSetRef.element
                        val directoryPath = (location as? DirectoryLocation)?.directoryPath
                        if (directoryPath != null && !directoryPath.isBlank()) {
                            // Moves take no extra flags, unlike copyMediaAsync.
                            val moveTask = mediaManager.moveMediaAsync(mediaKey, directoryPath, cancellationToken)
                            // Kind 1 tells the shared cleanup callback this was a move.
                            moveTask.addCompletionCallback(
                                MediaSetOperationCallback(isNewMediaSet, mediaSetRef, mediaManager, mediaKey, mediaSetKey, 1)
                            )
                            moveTask
                        } else {
                            Log.println(
                                Log.ERROR,
                                TaskUtils.galleryTag(mediaManager.logTag),
                                "moveMediaToMediaSetAsync, moving media to media set $mediaSetKey is not supported"
                            )
                            TaskUtils.failedTask(
                                MediaOperationResult::class.java,
                                IllegalArgumentException("Moving media to media set $mediaSetKey is not supported.")
                            )
                        }
                    }

                    // check result
                    if (task.isFaulted) {
                        Log.println(Log.ERROR, TaskUtils.galleryTag(viewModel.logTag), "moveMediaInternal, unable to move media $mediaKey")
                    } else if (task.isCancelled) {
                        Log.println(
                            Log.WARN,
                            TaskUtils.galleryTag(viewModel.logTag),
                            "moveMediaInternal, moving media $mediaKey has been cancelled"
                        )
                    } else {
                        if (task.isCompleted) {
                            Log.println(
                                Log.WARN,
                                TaskUtils.galleryTag(viewModel.logTag),
                                "moveMediaInternal, moving media $mediaKey has been completed immediately"
                            )
                            completedImmediately = true
                            continue
                        }
                        // Pending keys go into movingMediaKeys, and each task gets a per-key
                        // callback of kind 1.
                        movingMediaKeys.add(mediaKey)
                        tasks.add(task)
                        task.addCompletionCallback(MediaOperationCompletionCallback(viewModel, mediaKey, 1))
                    }
                }
                // The same three outcomes as copying, with totalMovingMediaCountProperty set to
                // the number of pending tasks.
                if (tasks.isEmpty()) {
                    if (!completedImmediately) {
                        Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "moveMediaInternal, no media to move")
                        viewModel.setPropertyValue(isMovingMediaProperty, false)
                        return@move false
                    }
                    Log.println(Log.WARN, TaskUtils.galleryTag(viewModel.logTag), "moveMediaInternal, all media moved immediately")
                    viewModel.setPropertyValue(isMovingMediaProperty, false)
                } else {
                    viewModel.setPropertyValue(MediaViewModel.totalMovingMediaCountProperty, tasks.size)
                    TaskUtils.whenAll(tasks).addCompletionCallback(MediaOperationsCompletionCallback(viewModel, movingMediaKeys, 1))
                }
                true
            }
            if (started) {
                // notify when moving has already completed
                if (!(viewModel.getProperty(MediaViewModel.isMovingMediaProperty) as Boolean)) {
                    val activity = this.activity
                    if (activity != null) {
                        // Same two strings as the copy path, chosen by key count.
                        val message = if (mediaKeys.count() <= 1) getString(2131886353) else getString(2131886352)
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                    }
                }
                return
            }
            Log.println(
                Log.ERROR,
                TaskUtils.galleryTag(logTag),
                "onMediaMovingToMediaSetConfirmed, failed to move media to media set $mediaSetKey"
            )
            return
        }
        Log.println(Log.WARN, TaskUtils.galleryTag(logTag), "onMediaMovingToMediaSetConfirmed, cancelled")
    }

    /**
     * Called when media restoration has been completed.
     */
    open fun onMediaRestorationCompleted() {
        // Nulling after dismiss lets the next restoration show a new progress dialog.
        val restorationProgress = this.restorationProgress
        val dialogFragment: DialogFragment? = restorationProgress.value as MediaOperationProgressDialogFragment?
        if (dialogFragment != null) {
            if (LogConfig.isVerboseEnabled)
                Log.println(Log.VERBOSE, TaskUtils.galleryTag(logTag), "onMediaRestorationCompleted, close progress dialog")
            dialogFragment.dismiss()
        }
        restorationProgress.value = null
    }


    @Keep
    inner class DrareViaSettingCancellationListener : (ProgressDialogFragment) -> Boolean {
        override fun invoke(fragment: ProgressDialogFragment): Boolean {
            val self = this@MediaFragment
            var cancelled = false
            // Acts only if the calling dialog is the one held now; a stale dialog returns false.
            if (fragment === self.hiddenSettingProgress.value) {
                // The hide or unhide choice comes from the dialog itself, defaulting to unhide if
                // it is a different dialog type.
                val isHiding = (fragment as? DrareViaSettingProgressDialogFragment)?.isHiddenOperation ?: false
                Log.println(Log.WARN, TaskUtils.galleryTag(self.logTag), "onRequestCancellingSettingDrareVia")
                val viewModel = self.viewModel as MediaViewModel?
                if (viewModel != null) {
                    // cancelOperation is given the busy flag, the cancelling flag and the token.
                    // Its Boolean goes back to the dialog.
                    cancelled = viewModel.cancelOperation(
                        "cancelSettingDrareVia",
                        if (isHiding) MediaViewModel.isHidingMediaProperty else MediaViewModel.isUnhidingMediaProperty,
                        MediaViewModel.isCancellingSettingDrareViaProperty,
                        viewModel.settingHiddenCancellationToken
                    )
                } else {
                    Log.println(Log.ERROR, TaskUtils.galleryTag(self.logTag), "onRequestCancellingSettingDrareVia, no view-model")
                }
            }
            return cancelled
        }
    }

    /**
     * Kept for the reflective construction in showMediaCopyingProgress; onCreate builds it
     * directly.
     */
    @Keep
    inner class MediaCopyingCancellationListener : (ProgressDialogFragment) -> Boolean {
        override fun invoke(fragment: ProgressDialogFragment): Boolean {
            val self = this@MediaFragment
            var cancelled = false
            // An identity check against copyProgress ignores requests from dialogs no longer
            // tracked.
            if (fragment === self.copyProgress.value) {
                Log.println(Log.WARN, TaskUtils.galleryTag(self.logTag), "onRequestCancellingMediaCopying")
                val viewModel = self.viewModel as MediaViewModel?
                if (viewModel != null) {
                    cancelled = viewModel.cancelOperation(
                        "cancelMediaCopying",
                        MediaViewModel.isCopyingMediaProperty,
                        MediaViewModel.isCancellingMediaCopyingProperty,
                        viewModel.copyCancellationToken
                    )
                } else {
                    Log.println(Log.ERROR, TaskUtils.galleryTag(self.logTag), "onRequestCancellingMediaCopying, no view-model")
                }
            }
            return cancelled
        }
    }

    /**
     * Built directly in onCreate when a deletion progress dialog is restored.
     */
    @Keep
    inner class MediaDeletionCancellationListener : (ProgressDialogFragment) -> Boolean {
        override fun invoke(fragment: ProgressDialogFragment): Boolean {
            val self = this@MediaFragment
            var cancelled = false
            // Only the tracked deletion dialog can cancel, using deletionCancellationToken.
            if (fragment === self.deletionProgress.value) {
                Log.println(Log.WARN, TaskUtils.galleryTag(self.logTag), "onRequestCancellingMediaDeletion")
                val viewModel = self.viewModel as MediaViewModel?
                if (viewModel != null) {
                    cancelled = viewModel.cancelOperation(
                        "cancelMediaDeletion",
                        MediaViewModel.isDeletingMediaProperty,
                        MediaViewModel.isCancellingMediaDeletionProperty,
                        viewModel.deletionCancellationToken
                    )
                } else {
                    Log.println(Log.ERROR, TaskUtils.galleryTag(self.logTag), "onRequestCancellingMediaDeletion, no view-model")
                }
            }
            return cancelled
        }
    }

    /**
     * Kept for the reflective construction in confirmWithDialog, and used as a dismiss callback.
     */
    @Keep
    inner class MediaDeletionConfirmationListener : (ConfirmationDialogFragment, Boolean) -> Unit {
        override fun invoke(fragment: ConfirmationDialogFragment, confirmed: Boolean) {
            val self = this@MediaFragment
            // The tag check ties the callback to the current dialog. The ref is cleared before the
            // handler, so a new confirmation can start from it.
            if (RefUtils.isSet(self.deletionConfirmation) && fragment.tag == self.deletionConfirmation.value) {
                self.deletionConfirmation.value = null
                val dialog = fragment as MediaDeletionConfirmationDialogFragment
                // The dialog's deletePermanently choice becomes permanentDeleteFlag. Any other
                // flags given to deleteMedia are not passed back.
                val flags = if (dialog.deletePermanently) permanentDeleteFlag else 0L
                self.onMediaDeletionConfirmed(dialog.mediaKeys, flags, confirmed)
            }
        }
    }

    /**
     * Built by reflection in showMediaMovingProgress and directly in onCreate.
     */
    @Keep
    inner class MediaMovingCancellationListener : (ProgressDialogFragment) -> Boolean {
        override fun invoke(fragment: ProgressDialogFragment): Boolean {
            val self = this@MediaFragment
            var cancelled = false
            // Only the tracked moving dialog cancels, using movingCancellationToken.
            if (fragment === self.movingProgress.value) {
                Log.println(Log.WARN, TaskUtils.galleryTag(self.logTag), "onRequestCancellingMediaMoving")
                val viewModel = self.viewModel as MediaViewModel?
                if (viewModel != null) {
                    cancelled = viewModel.cancelOperation(
                        "cancelMediaMoving",
                        MediaViewModel.isMovingMediaProperty,
                        MediaViewModel.isCancellingMediaMovingProperty,
                        viewModel.movingCancellationToken
                    )
                } else {
                    Log.println(Log.ERROR, TaskUtils.galleryTag(self.logTag), "onRequestCancellingMediaMoving, no view-model")
                }
            }
            return cancelled
        }
    }

    /**
     * Built directly in onCreate for a restored restoration progress dialog.
     */
    @Keep
    inner class MediaRestorationCancellationListener : (ProgressDialogFragment) -> Boolean {
        override fun invoke(fragment: ProgressDialogFragment): Boolean {
            val self = this@MediaFragment
            var cancelled = false
            // Only the tracked restoration dialog cancels, using restorationCancellationToken.
            if (fragment === self.restorationProgress.value) {
                Log.println(Log.WARN, TaskUtils.galleryTag(self.logTag), "onRequestCancellingMediaRestoration")
                val viewModel = self.viewModel as MediaViewModel?
                if (viewModel != null) {
                    cancelled = viewModel.cancelOperation(
                        "cancelMediaRestoration",
                        MediaViewModel.isRestoringMediaProperty,
                        MediaViewModel.isCancellingMediaRestorationProperty,
                        viewModel.restorationCancellationToken
                    )
                } else {
                    Log.println(Log.ERROR, TaskUtils.galleryTag(self.logTag), "onRequestCancellingMediaRestoration, no view-model")
                }
            }
            return cancelled
        }
    }

    /**
     * A dismiss callback, rebound in onCreate for a restored restoration confirmation.
     */
    @Keep
    inner class MediaRestorationConfirmationListener : (ConfirmationDialogFragment, Boolean) -> Unit {
        override fun invoke(fragment: ConfirmationDialogFragment, confirmed: Boolean) {
            val self = this@MediaFragment
            if (RefUtils.isSet(self.restorationConfirmation) && fragment.tag == self.restorationConfirmation.value) {
                // Cleared before the handler, which also clears restorationConfirmationProperty.
                self.restorationConfirmation.value = null
                self.onMediaRestorationConfirmed((fragment as MediaOperationConfirmationDialogFragment).mediaKeys, confirmed)
            }
        }
    }

    /**
     * Kept for the reflective construction in confirmWithDialog, as the confirm callback.
     */
    @Keep
    inner class MediaSelectionOperationConfirmationListener : (ConfirmationDialogFragment, Boolean, Boolean, Boolean) -> Unit {
        override fun invoke(
            fragment: ConfirmationDialogFragment,
            moveToMediaSet: Boolean,
            copyToMediaSet: Boolean,
            extraOption: Boolean
        ) {
            val self = this@MediaFragment
            if (RefUtils.isSet(self.selectionConfirmation) && fragment.tag == self.selectionConfirmation.value) {
                // clear dialog
                self.selectionConfirmation.value = null
                // This listener clears the property itself, because neither the move nor the copy
                // handler touches selectionConfirmationProperty.
                self.setPropertyValue(selectionConfirmationProperty, false)

                // get result
                val mediaKeys = self.selectMediaKeys
                val mediaSetKey = self.pendingMediaSetKey
                // Without a target nothing runs, and the selected keys stay in the list.
                if (mediaSetKey == null) {
                    Log.println(Log.WARN, TaskUtils.galleryTag(self.logTag), "onMediaSelectionToMediaSetConfirmed, mediaSetKey is null")
                    return
                }

                // do operation
                if (moveToMediaSet)
                    // Move wins if both choices are true. If neither is true nothing runs, but the
                    // state below is still cleared.
                    self.onMediaMovingToMediaSetConfirmed(mediaKeys, mediaSetKey, true)
                else if (copyToMediaSet)
                    // Copy passes selectFlags, not copyFlags.
                    self.onMediaCopyingToMediaSetConfirmed(mediaKeys, mediaSetKey, self.selectFlags, true)
                // Cleared after the synchronous handler returns, since the handler reads the same
                // list.
                mediaKeys.clear()
                self.pendingMediaSetKey = null
                self.selectFlags = 0L
            }
        }
    }

    /**
     * A dismiss callback for the set-creation dialog, bound in createMediaSet and rebound in
     * onCreate.
     */
    @Keep
    inner class MediaSetCreationConfirmationListener : (ConfirmationDialogFragment, Boolean) -> Unit {
        override fun invoke(fragment: ConfirmationDialogFragment, confirmed: Boolean) {
            val self = this@MediaFragment
            if (RefUtils.isSet(self.setCreationConfirmation) && fragment.tag == self.setCreationConfirmation.value) {
                // Both the tag and the property are cleared, whether confirmed or not.
                self.setCreationConfirmation.value = null
                self.setPropertyValue(setCreationConfirmationProperty, false)
                if (confirmed) {
                    val dialog = fragment as NewMediaSetDialogFragment
                    // A null text becomes an empty name. The dialog's own type is passed on.
                    self.onMediaSetCreationConfirmed(dialog.mediaSetType, (dialog.text ?: "").toString())
                }
            }
        }
    }
}
