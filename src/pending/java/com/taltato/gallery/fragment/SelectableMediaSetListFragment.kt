package com.taltato.gallery.fragment

import app.property.ChainedPropertyRef
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel
import app.media2.MediaSet
import app.media2.MediaSetKey
import app.property.PropertyKey

/**
 * Base fragment to display [MediaSet] in the list with selection feature.
 */
abstract class SelectableMediaSetListFragment<TViewModel : SelectableMediaSetListViewModel>(logTag: Class<*>) : MediaSetListFragment<TViewModel>(logTag)
{
    companion object
    {
        /**
         * Selection state in view.
         */
        val isSelectionMode = PropertyKey(SelectableMediaSetListFragment::class.java, "IsSelectionMode", false, 48)


        // Links the sort key and the media set list limit for chained property resolution.
        val selectionLinks = ChainedPropertyRef(MediaSetListFragment.SORT_KEY, SelectableMediaSetListViewModel.mediaSetListLimit)
    }


    /**
     * Back press is consumed only while selection mode is on; it leaves selection mode instead of
     * navigating away.
     */
    @Override
    override fun onBackPressed(): Boolean
    {
        // cancel selection mode
        if (getPropertyValue(isSelectionMode))
        {
            viewModel?.exitSelectionMode()
            return true
        }
        return false
    }


    /**
     * Selection ends as soon as renaming progress is shown, after the base class has displayed it.
     */
    @Override
    final override fun showRenamingProgress(mediaSetKey: MediaSetKey, newRawName: String?)
    {
        // call super
        super.showRenamingProgress(mediaSetKey, newRawName)

        // stop selection
        viewModel?.exitSelectionMode()
    }


    // Check whether selection is activated or not.
    override fun isSelectionActive(): Boolean
        = getPropertyValue(isSelectionMode)


    /**
     * Selection ends as soon as deletion progress is shown, after the base class has displayed it.
     */
    @Override
    final override fun showDeletionProgress(mediaSetKeys: Set<MediaSetKey>)
    {
        // call super
        super.showDeletionProgress(mediaSetKeys)

        // stop selection
        viewModel?.exitSelectionMode()
    }


    /**
     * All three subscriptions are tied to the fragment's closeables so they are released with it.
     */
    @Override
    override fun bindViewModel(viewModel: TViewModel)
    {
        // call super
        super.bindViewModel(viewModel)

        // event handlers
        viewModel.subscribe(SelectableMediaSetListViewModel.mediaSetDeselectedEvent) { onMediaSelected(it, false) }
            .let { addCloseable(it) }
        // Each event reports one media set, which may be null.
        viewModel.subscribe(SelectableMediaSetListViewModel.mediaSetSelectedEvent) { onMediaSelected(it, true) }
            .let { addCloseable(it) }
        viewModel.getPropertyObserver(SelectableMediaSetListViewModel.selectedMediaSetCount) { _, selectedCount ->
            if (selectedCount == 0)
                // Only the transition to zero selected sets is reported; other count changes are
                // ignored.
                onSelectionCleared()
        }.let { addCloseable(it) }

        // bind properties
        bindProperty(viewModel, SelectableMediaSetListViewModel.isSelectionMode, isSelectionMode)
    }


    // Called when media set selected or deselected.
    open fun onMediaSelected(mediaSet: MediaSet?, isSelected: Boolean) {}


    /**
     * A change in selection mode is passed on to onVisibilityChanged with the new flag.
     */
    @Override
    override fun setValue(property: PropertyKey, oldValue: Any?, newValue: Any?)
    {
        // call super
        super.setValue(property, oldValue, newValue)

        // check property
        if (property == isSelectionMode)
            this.onVisibilityChanged(newValue as Boolean)
    }


    // Called when selection cleared.
    open fun onSelectionCleared() {}
}
