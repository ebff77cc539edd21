package com.taltato.gallery.fragment

import android.os.Bundle
import android.util.Log
import androidx.annotation.Keep
import app.property.ChainedPropertyRef
import com.taltato.gallery.lifecycle.MediaSetListViewModel
import com.taltato.gallery.lifecycle.MediaSetViewModel
import app.media2.MediaSetKey
import app.property.PropertyKey
import app.core.MutableRef
import app.task.ScheduledRunnable
import app.util.AppInstanceHelper
import util.hasValue
import app.collection.TaskUtils
import app.core.verifyAccess
import com.taltato.gallery.fragment.TypedConfirmationDialogFragment as ConfirmationDialogFragment

/**
 * [MediaFragment] of media set.
 */
abstract class MediaSetFragment<TViewModel : MediaSetViewModel> : MediaFragment<TViewModel> {


    // Constants.
    companion object {

        // Keys of saved instance state.
        private const val RENAMING_CONFIRMATION_FRAGMENT_TAG = "media_set_renaming_confirmation_fragment_tag"
        /**
         * The values are bundle keys under which the tags of shown dialogs are saved and then
         * looked up again in onCreate().
         */
        private const val RENAMING_PROGRESS_FRAGMENT_TAG = "media_set_renaming_progress_fragment_tag"
        private const val DELETION_CONFIRMATION_FRAGMENT_TAG = "media_sets_deletion_confirmation_fragment_tag"
        private const val DELETION_PROGRESS_FRAGMENT_TAG = "media_sets_deletion_progress_fragment_tag"

        /**
         * Properties chained from [MediaFragment] and [MediaSetViewModel].
         */
        @JvmField
        val mediaSetIdProperty =
            ChainedPropertyRef(MediaFragment.mediaScope, MediaSetViewModel.sharedPreferenceKeyHelper)

        /**
         * Property for whether confirming media set renaming or not.
         *
         */
        @JvmField
        val renamingConfirmingProperty: PropertyKey<Boolean> =
            PropertyKey(MediaSetFragment::class.java, "IsConfirmingMediaSetRenaming", false)


        /**
         * Property for whether confirming the deletion of media set(s) or not.
         */
        @JvmField
        val deletionConfirmingProperty: PropertyKey<Boolean> =
            PropertyKey(MediaSetFragment::class.java, "IsConfirmingMediaSetsDeletion", false)

        /**
         * Property for whether deleting media sets or not.
         */
        val deletingProperty2: PropertyKey<Boolean> =
            PropertyKey(MediaSetFragment::class.java, "IsDeletingMediaSets", false)

        /**
         * Property for whether renaming media set or not.
         */
        val renamingProperty: PropertyKey<Boolean> =
            PropertyKey(MediaSetFragment::class.java, "IsRenamingMediaSet", false)

        /** [renamingConfirmingProperty] under the name the footer-bar menu handler reads. */
        @JvmField
        val mediaSetRenamingConfirmingProperty = renamingConfirmingProperty

        /** [deletionConfirmingProperty] under the name the footer-bar menu handler reads. */
        @JvmField
        val mediaSetsDeletionConfirmingProperty = deletionConfirmingProperty


    } // Companion Object


    /**
     * Initialize.
     *
     * @param viewModelClass Class of view-model.
     */
    constructor(viewModelClass: Class<TViewModel>): super(viewModelClass)


    // Private Fields.
    private var isBindingViewModel = false
    /**
     * These are created on first use and then reused, so they are never reset to null.
     */
    private var renamingProgressDelay: ScheduledRunnable? = null
    private var deletionProgressDelay: ScheduledRunnable? = null
    
    // Fields.
    /**
     * Keys of media sets which are being deleted.
     *
     */
    protected var mediaSetKeys: Set<MediaSetKey> = emptySet()
        private set

    @JvmField val renamingConfirmationTag = MutableRef<Any?>(null)
    @JvmField val renamingProgressFragment = MutableRef<Any?>(null)

    @JvmField val deletionConfirmationTag = MutableRef<Any?>(null)
    @JvmField val deletionProgressFragment = MutableRef<Any?>(null)

    private var pendingNewName: String = ""
    /**
     * MediaSetKey.EMPTY and "" mean no renaming is in progress.
     */
    private var renamingMediaSetKey: MediaSetKey = MediaSetKey.EMPTY

    // Log tag of this fragment as the gallery's log lines carry it.
    private val galleryTag: String
        get() = TaskUtils.galleryTag(logTag)


    /**
     * Show modal dialog to confirm some operation with option.
     *
     * @param callbackName Name of callback for logging.
     * @param confirmingProperty Property for confirmation state.
     * @param tagHolder Holder which holds tag of confirmation fragment.
     * @param dialogCreator Method to create confirmation dialog.
     * @param dialogListener Class of listener for confirmation result.
     *
     * @return Whether confirmation dialog is shown or not.
     */
    fun showConfirmationDialog(callbackName: String, confirmingProperty: PropertyKey<Boolean>, tagHolder: MutableRef<Any?>, dialogCreator: () -> ConfirmationDialogFragment<*, *>, dialogListener: Class<*>): Boolean {
        // All of this state is meant for one thread. Callers on another thread are rejected by
        // verifyAccess().
        this.verifyAccess()

        // Check tag holder.
        if (tagHolder.value != null) {
            // A tag can outlive its dialog. Only a fragment still found under that tag blocks a
            // new dialog, and a stale tag is overwritten below.
            val confirmationFragment = activity?.supportFragmentManager?.findFragmentByTag(tagHolder.value as String?)
            if (confirmationFragment != null) {
                Log.println(Log.WARN, galleryTag, "$callbackName, waiting for another confirmation")
                return false
            }
        }

        // Check confirmation state.
        if (this.getPropertyValue<Boolean>(confirmingProperty)) {
            Log.println(Log.WARN, galleryTag, "$callbackName, waiting for another confirmation")
            return false
        }

        // Get activity.
        val activity = this.activity
        // Without an activity there is no fragment manager to show the dialog, so the request
        // fails and no state changes.
        if (activity == null) {
            Log.println(Log.ERROR, galleryTag, "$callbackName, no activity")
            return false
        }

        val fragmentManager = activity.supportFragmentManager

        Log.println(Log.DEBUG, galleryTag, callbackName)

        // Show dialog to confirm.
        return (dialogCreator().apply {
            // The listener is built by reflection through a constructor taking this fragment,
            // which is how a Kotlin inner class receives its outer instance. @Keep on the listener
            // classes keeps that constructor available by name after shrinking.
            dismissCallback = dialogListener.getConstructor(MediaSetFragment::class.java).newInstance(this@MediaSetFragment) as (ConfirmationDialogFragment<*, *>, Boolean) -> Unit

            // Show dialog.
            val tag = AppInstanceHelper.generateFragmentId().also {
                // The tag is recorded before show() so the listener's tag check matches this
                // dialog once it reports a result.
                tagHolder.value = it
            }
            this.show(fragmentManager, tag)

            // Set state to waiting for confirmation.
            this@MediaSetFragment.putPropertyValue(confirmingProperty, true)
        }).let { true }
    }


    /**
     * Bind to [MediaSetListViewModel].
     *
     * @param viewModel New view-model.
     */
     override fun bindViewModel(viewModel: TViewModel) {
        super.bindViewModel(viewModel)

         // Update state.
        this.isBindingViewModel = true

        // Bind to view-model.
        this.observeViewModel(viewModel)

        // Observe properties of view-model.
        val fragment = (this as Any) as MediaSetListFragment<*>
        // The second argument (0 to 3) tells the updater which count it receives: deleted,
        // renamed, deleting or renaming.
        this.addCloseable(viewModel.getPropertyObserver(MediaSetViewModel.deletedMediaCountInDeletingMediaSetsKey, MediaSetListProgressUpdater(fragment, 0)))
        this.addCloseable(viewModel.getPropertyObserver(MediaSetViewModel.renamedMediaCountInRenamingMediaSetKey, MediaSetListProgressUpdater(fragment, 1)))
        this.addCloseable(viewModel.getPropertyObserver(MediaSetViewModel.totalDeletingMediaCountInDeletingMediaSetsKey, MediaSetListProgressUpdater(fragment, 2)))
        this.addCloseable(viewModel.getPropertyObserver(MediaSetViewModel.totalRenamingMediaCountInRenamingMediaSetKey, MediaSetListProgressUpdater(fragment, 3)))

        // Update state of view-model.
        this.bindProperty(viewModel, MediaSetViewModel.isDeletingMediaSetsKey, deletingProperty2)
        this.bindProperty(viewModel, MediaSetViewModel.isRenamingMediaSetKey, renamingProperty)
        // These are read directly because the property changes raised during binding were skipped
        // above.
        this.mediaSetKeys = viewModel.getProperty(MediaSetViewModel.deletingMediaSetKeysKey) as Set<MediaSetKey>
        this.pendingNewName = viewModel.getProperty(MediaSetViewModel.nameToRenameMediaSetToKey) as String? ?: ""
        this.renamingMediaSetKey = viewModel.getProperty(MediaSetViewModel.renamingMediaSetKeyKey) as MediaSetKey? ?: MediaSetKey.EMPTY

        // Complete.
        this.isBindingViewModel = false
    }


    // Called when property changed to updating state in view-model.
    override fun onPropertyChanged(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(property, oldValue, newValue)
        when (property) {
            deletingProperty2 -> { // Deleting media sets.
                // While bindViewModel() runs, bindProperty() pushes the view-model's current
                // values into these properties. The changes are ignored here because
                // bindViewModel() reads the keys and name itself afterwards.
                if (this.isBindingViewModel)
                    return
                this.viewModel?.let { viewModel:MediaSetViewModel ->
                    if (newValue as Boolean) { // Starting deletion.
                        this.mediaSetKeys = viewModel.getProperty(MediaSetViewModel.deletingMediaSetKeysKey) as Set<MediaSetKey>
                        this.showDeletionProgress(mediaSetKeys)
                    }
                    else { // Ended deletion.
                        this.mediaSetKeys = emptySet()
                        // The delay is cancelled first so a pending runnable cannot show a
                        // progress dialog after the operation has ended. The reference is then
                        // cleared so onSaveInstanceState() no longer saves its tag.
                        this.verifyAccess()
                        this.deletionProgressDelay?.cancel()
                        (this.deletionProgressFragment.value as MediaOperationProgressDialogFragment?)?.dismissSilently()
                        this.deletionProgressFragment.value = null
                    }
                }
            }
            renamingProperty -> { // Renaming media set.
                if (this.isBindingViewModel)
                    return
                this.viewModel?.let { viewModel:MediaSetViewModel ->
                    if (newValue as Boolean) { // Starting renaming.
                        // This assumes the view-model sets the key and the new name before the
                        // renaming flag turns true. A null here throws.
                        this.renamingMediaSetKey = viewModel.getProperty(MediaSetViewModel.renamingMediaSetKeyKey) as MediaSetKey
                        this.pendingNewName = viewModel.getProperty(MediaSetViewModel.nameToRenameMediaSetToKey) as String
                        this.showRenamingProgress(this.renamingMediaSetKey, this.pendingNewName)
                    }
                    else { // Ended renaming.
                        this.renamingMediaSetKey = MediaSetKey.EMPTY
                        this.pendingNewName = ""
                        this.verifyAccess()
                        // The same order as for deletion: stop the delayed dialog, dismiss any
                        // shown one, then drop the reference.
                        this.renamingProgressDelay?.cancel()
                        (this.renamingProgressFragment.value as MediaOperationProgressDialogFragment?)?.dismissSilently()
                        this.renamingProgressFragment.value = null
                    }
                }
            }
        }
    }


    // Called when creating.
    override fun onCreate(savedState: Bundle?) {
        // super
        super.onCreate(savedState)

        // Get dialog tags.
        savedState?.let { bundle: Bundle ->
            // Renaming confirmation.
            bundle.getString(RENAMING_CONFIRMATION_FRAGMENT_TAG)?.let { tag: String ->
                (this.requireActivity().supportFragmentManager.findFragmentByTag(tag) as? MediaSetNameDialogFragment)?.let { confirmationFragment: ConfirmationDialogFragment<*, *> ->
                    Log.println(Log.WARN, this.galleryTag, "onCreate, confirming media set renaming")
                    // Callbacks are not kept in saved fragment state, so a dialog restored after
                    // recreation gets a new listener and its tag is held again. A dialog that
                    // cannot be found is only logged and leaves no tag behind.
                    confirmationFragment.dismissCallback = MediaSetRenamingConfirmationListener()
                    this.renamingConfirmationTag.value = tag
                }?: Log.println(Log.ERROR, this.galleryTag, "onCreate, fragment of confirming media set renaming is lost")
            }

            // Renaming progress.
            bundle.getString(RENAMING_PROGRESS_FRAGMENT_TAG)?.let { tag: String ->
                (this.requireActivity().supportFragmentManager.findFragmentByTag(tag) as? MediaSetRenamingProgressDialogFragment)?.let { progressFragment: ProgressDialogFragment ->
                    Log.println(Log.WARN, this.galleryTag, "onCreate, showing media set renaming progress")
                    // The restored progress dialog is held again so the identity check in the
                    // cancellation listener matches it.
                    progressFragment.cancelListener = MediaSetRenamingCancellationListener()
                    this.renamingProgressFragment.value = progressFragment
                }?: Log.println(Log.ERROR, this.galleryTag, "onCreate, fragment of media set renaming progress is lost")
            }

            // Deletion confirmation.
            bundle.getString(DELETION_CONFIRMATION_FRAGMENT_TAG)?.let { tag: String ->
                (this.requireActivity().supportFragmentManager.findFragmentByTag(tag) as? MediaSetsDeletionConfirmationDialogFragment)?.let { confirmationFragment: ConfirmationDialogFragment<*, *> ->
                    Log.println(Log.WARN, this.galleryTag, "onCreate, confirming media sets deletion")
                    confirmationFragment.dismissCallback = MediaSetsDeletionConfirmationListener()
                    this.deletionConfirmationTag.value = tag
                }?: Log.println(Log.ERROR, this.galleryTag, "onCreate, fragment of confirming media sets deletion is lost")
            }

            // Deletion progress.
            bundle.getString(DELETION_PROGRESS_FRAGMENT_TAG)?.let { tag: String ->
                val progressFragment = this@MediaSetFragment.requireActivity().supportFragmentManager.findFragmentByTag(tag) as? MediaSetsDeletionProgressDialogFragment
                // This does the same restore as the other three blocks, written as an explicit
                // if/else.
                if (progressFragment != null) {
                    Log.println(Log.WARN, this.galleryTag, "onCreate, showing media sets deletion progress")
                    progressFragment.cancelListener = MediaSetsDeletionCancellationListener()
                    this.deletionProgressFragment.value = progressFragment
                }
                else
                    Log.println(Log.ERROR, this.galleryTag, "onCreate, fragment of media sets deletion progress is lost")
            }
        }
        // A progress dialog restored above (bindViewModel ran before it, in super.onCreate) for an
        // operation the view-model is no longer running is dismissed here.
        if (!this.getPropertyValue<Boolean>(deletingProperty2)) {
            (this.deletionProgressFragment.value as MediaOperationProgressDialogFragment?)?.dismissSilently()
            this.deletionProgressFragment.value = null
        }
        if (!this.getPropertyValue<Boolean>(renamingProperty)) {
            (this.renamingProgressFragment.value as MediaOperationProgressDialogFragment?)?.dismissSilently()
            this.renamingProgressFragment.value = null
        }
    }


    // Called when saving instance state.
    override fun onSaveInstanceState(savedState: Bundle) {
        // super
        super.onSaveInstanceState(savedState)

        // Save tags of dialog fragments.
        if (this.renamingConfirmationTag.hasValue)
            // Confirmations keep their tag as a string, while progress dialogs keep the fragment,
            // so the tag is read from the fragment when saving.
            savedState.putString(RENAMING_CONFIRMATION_FRAGMENT_TAG, this.renamingConfirmationTag.value as String?)
        if (this.renamingProgressFragment.hasValue)
            // hasValue guards the !!. A dialog whose delay never fired has no fragment and is not
            // saved.
            savedState.putString(RENAMING_PROGRESS_FRAGMENT_TAG, (this.renamingProgressFragment.value!! as MediaOperationProgressDialogFragment).tag)
        if (this.deletionConfirmationTag.hasValue)
            savedState.putString(DELETION_CONFIRMATION_FRAGMENT_TAG, this.deletionConfirmationTag.value as String?)
        if (this.deletionProgressFragment.hasValue)
            savedState.putString(DELETION_PROGRESS_FRAGMENT_TAG, (this.deletionProgressFragment.value!! as MediaOperationProgressDialogFragment).tag)
    }


    /**
     * Show progress of renaming media set.
     *
     * @param mediaSetKey Key of media set to rename.
     * @param newName New name.
     */
    open fun showRenamingProgress(mediaSetKey: MediaSetKey, newName: String?) {
        this.verifyAccess()
        if (this.renamingProgressDelay == null) {
            // Show progress dialog after delay.
            this.renamingProgressDelay = ScheduledRunnable(this) {
                MediaSetRenamingProgressDialogFragment().also {
                    it.cancelListener = MediaSetRenamingCancellationListener()
                    // The fragment is stored before show() so the cancellation listener's identity
                    // check and onSaveInstanceState() already see it.
                    this.renamingProgressFragment.value = it
                }.show(this.requireActivity().supportFragmentManager, AppInstanceHelper.generateFragmentId())
            }
        }
        // The dialog appears only if the operation is still running 300 ms after it starts, so
        // short operations show no progress. The runnable is created once and reused for later
        // operations.
        this.renamingProgressDelay!!.postIfAbsent(300L)
    }

    /**
     * Show progress of deleting media sets.
     *
     * @param mediaSetKeys Keys of media sets to delete.
     */
    open fun showDeletionProgress(mediaSetKeys: Set<MediaSetKey>) {
        this.verifyAccess()
        if (this.deletionProgressDelay == null) {
            // Show progress dialog after delay.
            this.deletionProgressDelay = ScheduledRunnable(this) {
                MediaSetsDeletionProgressDialogFragment().also {
                    it.cancelListener = MediaSetsDeletionCancellationListener()
                    this.deletionProgressFragment.value = it
                }.show(this.requireActivity().supportFragmentManager, AppInstanceHelper.generateFragmentId())
            }
        }
        // The 300 ms delay works the same way as for renaming, so quick deletions show no dialog.
        this.deletionProgressDelay!!.postIfAbsent(300L)
    }


    // Class of listener for result of confirming media set(s) deletion.
    @Keep
    inner class MediaSetsDeletionConfirmationListener: (com.taltato.gallery.fragment.ConfirmationDialogFragment, Boolean) -> Unit {

        // Called when user confirmed or cancelled to delete media sets.
        override fun invoke(dialogFragment: com.taltato.gallery.fragment.ConfirmationDialogFragment, confirmed: Boolean) {
            // Check tag.
            if (!this@MediaSetFragment.deletionConfirmationTag.hasValue || dialogFragment.tag != this@MediaSetFragment.deletionConfirmationTag.value)
                return
            this@MediaSetFragment.deletionConfirmationTag.value = null

            // Get parameters.
            val deletionDialog = dialogFragment as MediaSetsDeletionConfirmationDialogFragment
            // Permanent deletion is passed as MediaFragment.PERMANENT_DELETE_FLAG. Otherwise no
            // flags (0) are passed.
            val operationFlags = if (deletionDialog.deletePermanently) MediaFragment.PERMANENT_DELETE_FLAG else 0L
            val mediaSetKeys = deletionDialog.mediaSetKeys.toSet()

            // Clear confirming state.
            this@MediaSetFragment.putPropertyValue(deletionConfirmingProperty, false)

            // Cancel.
            if (!confirmed) {
                Log.println(Log.DEBUG, this@MediaSetFragment.galleryTag, "onMediaSetsDeletionConfirmed, cancelled")
                return
            }

            // Start deletion.
            Log.println(Log.WARN, this@MediaSetFragment.galleryTag, "onMediaSetsDeletionConfirmed, confirmed")
            val viewModel = this@MediaSetFragment.viewModel
            // deleteMediaSets() returns false when deletion could not start. That case, and a
            // missing view-model, fall through to the error log.
            if (viewModel != null && viewModel.deleteMediaSets(operationFlags, mediaSetKeys))
                return
            Log.println(Log.ERROR, this@MediaSetFragment.galleryTag, "onMediaSetsDeletionConfirmed, failed to start media sets deletion")
        }
    }


    // Class of listener of media set renaming confirmation result.
    @Keep
    inner class MediaSetRenamingConfirmationListener : (com.taltato.gallery.fragment.ConfirmationDialogFragment, Boolean) -> Unit {

        // Called when confirmed or cancelled to rename media set.
        override fun invoke(dialogFragment: com.taltato.gallery.fragment.ConfirmationDialogFragment, confirmed: Boolean) {
            // Check tag.
            if (!this@MediaSetFragment.renamingConfirmationTag.hasValue || dialogFragment.tag != this@MediaSetFragment.renamingConfirmationTag.value)
                return
            this@MediaSetFragment.renamingConfirmationTag.value = null

            // Get parameters.
            val renamingDialog = dialogFragment as MediaSetNameDialogFragment
            val mediaSetKey = renamingDialog.mediaSetKey
            // A null name becomes an empty string, so renameMediaSet() always receives a non-null
            // name.
            val newName = (renamingDialog.name ?: "").toString()

            // Clear confirming state.
            this@MediaSetFragment.putPropertyValue(renamingConfirmingProperty, false)

            // Cancel.
            if (!confirmed) {
                Log.println(Log.DEBUG, this@MediaSetFragment.galleryTag, "onMediaSetRenamingConfirmed, cancelled")
                return
            }

            // Start renaming.
            Log.println(Log.WARN, this@MediaSetFragment.galleryTag, "onMediaSetRenamingConfirmed, confirmed to rename media set $mediaSetKey to '$newName'")
            val viewModel = this@MediaSetFragment.viewModel
            if (viewModel != null && viewModel.renameMediaSet(mediaSetKey, newName))
                return
            Log.println(Log.ERROR, this@MediaSetFragment.galleryTag, "onMediaSetRenamingConfirmed, failed to start media set renaming")
        }
    }


    // Class of listener to cancel renaming of media set.
    @Keep
    inner class MediaSetRenamingCancellationListener : (ProgressDialogFragment) -> Boolean {

        // Called when user request to cancel renaming of media set.
        override fun invoke(progressFragment: ProgressDialogFragment): Boolean {
            // Identity comparison means only the progress dialog currently held can cancel. A
            // leftover dialog instance returns false and nothing is cancelled.
            if (progressFragment !== this@MediaSetFragment.renamingProgressFragment.value)
                return false
            Log.println(Log.WARN, this@MediaSetFragment.galleryTag, "onRequestCancellingMediaSetRenaming")
            val viewModel = this@MediaSetFragment.viewModel
            if (viewModel == null) {
                Log.println(Log.ERROR, this@MediaSetFragment.galleryTag, "onRequestCancellingMediaSetRenaming, no view-model")
                return false
            }
            // The result reports whether the view-model accepted the cancellation.
            return viewModel.cancelMediaSetRenaming()
        }
    }


    // Class of listener to cancel deletion of media sets.
    @Keep
    inner class MediaSetsDeletionCancellationListener: (ProgressDialogFragment) -> Boolean {

        // Called when user request to cancel deletion of media set.
        override fun invoke(progressFragment: ProgressDialogFragment): Boolean {
            // Only the held deletion progress dialog may cancel; any other instance returns false.
            if (progressFragment !== this@MediaSetFragment.deletionProgressFragment.value)
                return false
            Log.println(Log.WARN, this@MediaSetFragment.galleryTag, "onRequestCancellingMediaSetsDeletion")
            val viewModel = this@MediaSetFragment.viewModel
            if (viewModel == null) {
                Log.println(Log.ERROR, this@MediaSetFragment.galleryTag, "onRequestCancellingMediaSetsDeletion, no view-model")
                return false
            }
            return viewModel.cancelMediaSetsDeletion()
        }
    }
}
