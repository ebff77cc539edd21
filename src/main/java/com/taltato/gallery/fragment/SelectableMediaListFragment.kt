/*
 * Provides the base for media list fragments with selection, running selection-driven actions such
 * as attach, share, hide or unhide, copy, delete and move against a SelectableMediaListViewModel.
 * The companion functions and the instance methods follow one pattern: read the view-model, log
 * and stop when it is missing or nothing is selected, gather the selected keys, then hand them to
 * a fragment or view-model operation. Selection mode ends through exitSelectionMode after a
 * successful action, after an attach, edit or share component is picked, and after a deletion or
 * restoration the user confirmed. bindViewModel subscribes to the selection events and the count
 * observer and binds the view-model's selection mode to selectionMode. setValue then routes
 * changes of that property to onSelectionModeChanged.
 */
package com.taltato.gallery.fragment

import android.content.ComponentName
import app.property.ChainedPropertyRef
import app.media2.MediaKey
import app.media2.MediaSetKey as MediaSet
import app.gallery.filter.SelectionMode
import app.property.PropertyKey
import app.collection.TaskUtils as Logger
import app.collection.PlainList
import com.taltato.gallery.lifecycle.MediaViewModel
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel
import java.util.ArrayList

/**
 * Base fragment to display selectable media in a list.
 */
abstract class SelectableMediaListFragment<TViewModel : SelectableMediaListViewModel>(logTag: Class<*>) : MediaListFragment<TViewModel>(logTag)
{
    companion object
    {
        /**
         * Attach selected media to requested activity.
         */
        @JvmStatic
        fun attachSelectedMedia(mediaListFragment: SelectableMediaListFragment<*>)
        {
            // get view-model
            val viewModel = mediaListFragment.viewModel

            // prepare intent
            val intent = if (viewModel == null) null else run {
                // Attaching needs exactly one selected item; an empty selection or two or more
                // selected items yields no intent and an error log.
                val selectedMediaMap = viewModel.selectedMediaMap
                val selectedMediaCount = selectedMediaMap.size
                if (selectedMediaCount == 0)
                {
                    // no selected media
                    Logger.e(viewModel.logTag, "prepareAttachingSelectedMedia, no media to attach")
                    return@run null
                }
                if (selectedMediaCount > 1)
                {
                    // too many selected media
                    Logger.e(viewModel.logTag, "prepareAttachingSelectedMedia, only one media can be attached")
                    return@run null
                }
                // With the size checked to be 1, first() takes the only entry, and the intent is
                // built from its mediaKey.
                val media = selectedMediaMap.values.first()
                viewModel.createAttachIntent(media.mediaKey)
            }
            // A null intent covers a missing view-model, an empty selection and a multiple
            // selection alike, and they share this one error log.
            if (intent != null)
                mediaListFragment.attachMedia(intent)
            else
                Logger.e(mediaListFragment.logTag, "attachSelectedMedia, no intent prepared")
        }


        /**
         * Share selected media to requested activity.
         */
        @JvmStatic
        fun shareSelectedMedia(mediaListFragment: SelectableMediaListFragment<*>)
        {
            // get view-model
            val viewModel = mediaListFragment.viewModel

            // prepare intent
            val intent = if (viewModel == null) null else run {
                // The canShareSelectedMediaKey value is cast to Boolean; when it is false, no
                // intent is built. Otherwise all selected keys go to createShareIntent at once.
                if (!(viewModel.getPropertyValue(SelectableMediaListViewModel.canShareSelectedMediaKey) as Boolean))
                {
                    Logger.w(viewModel.logTag, "prepareSharingSelectedMedia, can not share selected media")
                    return@run null
                }
                viewModel.createShareIntent(viewModel.selectedMediaMap.keys)
            }
            if (intent != null)
                mediaListFragment.shareMedia(intent)
            else
                Logger.e(mediaListFragment.logTag, "shareSelectedMedia, no intent prepared")
        }


        /**
         * Toggle hidden state on selected media.
         */
        @JvmStatic
        fun toggleHiddenOnSelectedMedia(selectableMediaListFragment: SelectableMediaListFragment<*>, isHidden: Boolean)
        {
            // get view-model
            val viewModel = selectableMediaListFragment.viewModel
            // Without a view-model nothing is toggled and no flag is touched.
            if (viewModel == null)
            {
                Logger.e(selectableMediaListFragment.logTag, "toggleHiddenOnSelectedMedia, no view-model")
                return
            }

            // check media count
            if (viewModel.getPropertyValue(SelectableMediaListViewModel.selectedMediaCountKey) == 0)
            {
                Logger.w(selectableMediaListFragment.logTag, "toggleHiddenOnSelectedMedia, no selected media")
                return
            }

            // select media
            val selectedMediaKeys = viewModel.getSelectedMediaKeys()

            // toggle hidden state
            val mediaViewModel = selectableMediaListFragment.viewModel
            if (mediaViewModel == null)
            {
                Logger.e(selectableMediaListFragment.logTag, "setDrareVia, no view-model")
                return
            }
            // Only one hide or unhide may run at a time: if either in-progress flag is set, this
            // request is dropped with a warning.
            if (mediaViewModel.getPropertyValue(MediaViewModel.isHidingMediaProperty) as Boolean
                || mediaViewModel.getPropertyValue(MediaViewModel.isUnhidingMediaProperty) as Boolean)
            {
                Logger.w(mediaViewModel.logTag, "setDrareVia, there is another hiding")
                return
            }
            if (isHidden)
            {
                // The in-progress flag is raised before setDrareVia is called. On true, selection
                // mode ends; on false, the flag is lowered again so that later requests are not
                // blocked by the check above.
                mediaViewModel.setProperty(MediaViewModel.isHidingMediaProperty, true)
                if (mediaViewModel.setDrareVia(selectedMediaKeys, true))
                    viewModel.exitSelectionMode()
                else
                    mediaViewModel.setProperty(MediaViewModel.isHidingMediaProperty, false)
            }
            else
            {
                // Unhiding mirrors hiding, using isUnhidingMediaProperty and passing false to
                // setDrareVia.
                mediaViewModel.setProperty(MediaViewModel.isUnhidingMediaProperty, true)
                if (mediaViewModel.setDrareVia(selectedMediaKeys, false))
                    viewModel.exitSelectionMode()
                else
                    mediaViewModel.setProperty(MediaViewModel.isUnhidingMediaProperty, false)
            }
        }


        @JvmField
        val selectionLink = ChainedPropertyRef(MediaListFragment.mediaListScope)

        /** [SelectionMode] of view. */
        @JvmField
        val selectionMode = PropertyKey(SelectableMediaListFragment::class.java, "SelectionMode", SelectionMode.NONE, 48)

        /** [selectionMode] under the name the grid and its runnables read. */
        @JvmField
        val SELECTION_MODE = selectionMode
    }


    // Suppress unchecked cast of 'ViewModel' to 'T'.
    @Suppress("UNCHECKED_CAST")
    @Override
    override fun onMediaRestorationConfirmed(mediaKeys: ArrayList<MediaKey>, isRequestByUserOperation: Boolean)
    {
        // call super
        super.onMediaRestorationConfirmed(mediaKeys, isRequestByUserOperation)

        // super's handling always runs, but only restorations the user requested end selection
        // mode.
        if (!isRequestByUserOperation) {
            return
        }

        // cancel selection mode
        (viewModel as? TViewModel)?.exitSelectionMode()
    }


    /**
     * Copy selected media to given [MediaSet].
     * @return True if request will be processed.
     */
    fun copySelectedMediaToMediaSet(targetMediaSets: Iterable<MediaSet>, copyOptions: Long): Boolean
    {
        // get view-model
        val viewModel = viewModel
        // Returns false without making any request when there is no view-model or the selected
        // count is 0. Otherwise the selected keys go to confirmCopyingMediaToMediaSet, and its
        // result is returned.
        if (viewModel == null)
        {
            Logger.e(logTag, "copySelectedMediaToMediaSet, no view-model")
            return false
        }

        // check media count
        if (viewModel.getPropertyValue(SelectableMediaListViewModel.selectedMediaCountKey) == 0)
        {
            Logger.w(logTag, "copySelectedMediaToMediaSet, no selected media")
            return false
        }

        // select media
        val selectedMediaKeys = viewModel.getSelectedMediaKeys() as List<MediaKey>

        // copy media
        return confirmCopyingMediaToMediaSet(selectedMediaKeys, targetMediaSets, copyOptions)
    }


    /**
     * Delete selected media.
     * @return True if request will be processed.
     */
    fun deleteSelectedMedia(deleteOptions: Long): Boolean
    {
        // get view-model
        val viewModel = viewModel
        if (viewModel == null)
        {
            Logger.e(logTag, "deleteSelectedMedia, no view-model")
            return false
        }

        // check media count
        if (viewModel.getPropertyValue(SelectableMediaListViewModel.selectedMediaCountKey) == 0)
        {
            Logger.w(logTag, "deleteSelectedMedia, no selected media")
            return false
        }

        // delete media
        val selectedMediaKeys = viewModel.getSelectedMediaKeys() as List<MediaKey>
        // On success, selection mode ends here only when deletionConfirmationProperty is false;
        // when a confirmation is pending, onMediaDeletionConfirmed ends it after a user-confirmed
        // deletion.
        if (deleteMedia(selectedMediaKeys, deleteOptions))
        {
            // cancel selection mode
            if (!getPropertyValue(MediaFragment.deletionConfirmationProperty)) {
                viewModel.exitSelectionMode()
            }
            return true
        }
        // False means deleteMedia did not accept the request, and the selection is kept.
        return false
    }


    /**
     * Move selected media to given [MediaSet].
     */
    fun moveSelectedMediaToMediaSet(targetMediaSets: Iterable<MediaSet>, moveOptions: Long): Boolean
    {
        // get view-model
        val viewModel = viewModel
        // Same checks as copying: a missing view-model or an empty selection returns false, and
        // otherwise confirmMovingMediaToMediaSet decides the result.
        if (viewModel == null)
        {
            Logger.e(logTag, "moveSelectedMediaToMediaSet, no view-model")
            return false
        }

        // check media count
        if (viewModel.getPropertyValue(SelectableMediaListViewModel.selectedMediaCountKey) == 0)
        {
            Logger.w(logTag, "moveSelectedMediaToMediaSet, no selected media")
            return false
        }

        // select media
        val selectedMediaKeys = viewModel.getSelectedMediaKeys() as List<MediaKey>

        // move media
        return confirmMovingMediaToMediaSet(selectedMediaKeys, targetMediaSets, moveOptions)
    }


    /**
     * super binds first; then each subscription is handed to addCloseable, and pending tasks are
     * cancelled last, after selectionMode has been bound.
     */
    @Override
    override fun bindViewModel(viewModel: TViewModel)
    {
        // call super
        super.bindViewModel(viewModel)

        // event handlers
        viewModel.subscribe(SelectableMediaListViewModel.mediaDeselectedEvent, SelectableMediaListHandler(this, 0))
            .let { addCloseable(it) }
        // The same handler type serves both events, built with 0 for deselection and 1 for
        // selection.
        viewModel.subscribe(SelectableMediaListViewModel.mediaSelectedEvent, SelectableMediaListHandler(this, 1))
            .let { addCloseable(it) }
        viewModel.getPropertyObserver(SelectableMediaListViewModel.selectedMediaCountKey, FragmentActionHandler(this, 3))
            .let { addCloseable(it) }

        // bind properties
        bindProperty(viewModel, SelectableMediaListViewModel.selectionModeKey, selectionMode)

        // cancel pending tasks
        cancelPendingTasks()
    }


    /**
     * super stores the value first, so onSelectionModeChanged runs after the new mode is already
     * readable.
     */
    @Override
    override fun setValue(property: PropertyKey<*>, oldValue: Any?, newValue: Any?)
    {
        // call super
        super.setValue(property, oldValue, newValue)

        // check property
        if (property == selectionMode)
            this.onSelectionModeChanged(newValue as SelectionMode)
    }


    // Called when media selected or deselected.
    open fun onMediaKeysSelected(mediaKeys: PlainList<MediaKey>, isSelected: Boolean) {}


    // Called when selection count changed.
    open fun onSelectionCountChanged(selectedMediaCount: Int) {}


    // Called when selection mode changed.
    open fun onSelectionModeChanged(mode: SelectionMode)
    {
        // A mode change drops pending tasks, just as binding a new view-model does.
        cancelPendingTasks()
    }


    /**
     * Picking a component ends selection mode; the component itself, which may be null, is not
     * read.
     */
    @Override
    final override fun onAttachComponentSelected(component: ComponentName?)
    {
        // cancel selection mode
        viewModel?.exitSelectionMode()
    }


    /**
     * The edit pick ends selection mode the same way the attach pick does.
     */
    @Override
    final override fun onEditComponentSelected(component: ComponentName?)
    {
        // cancel selection mode
        viewModel?.exitSelectionMode()
    }


    /**
     * The share pick also ends selection mode, whatever component was chosen.
     */
    @Override
    final override fun onShareComponentSelected(component: ComponentName?)
    {
        // cancel selection mode
        viewModel?.exitSelectionMode()
    }


    // Suppress unchecked cast of 'ViewModel' to 'T'.
    @Suppress("UNCHECKED_CAST")
    @Override
    override fun onMediaDeletionConfirmed(mediaKeys: ArrayList<MediaKey>, deleteOptions: Long, isRequestByUserOperation: Boolean)
    {
        // call super
        super.onMediaDeletionConfirmed(mediaKeys, deleteOptions, isRequestByUserOperation)

        // As with restoration, only deletions the user requested end selection mode after super
        // has run.
        if (!isRequestByUserOperation) {
            return
        }

        // cancel selection mode
        (viewModel as? TViewModel)?.exitSelectionMode()
    }
}
