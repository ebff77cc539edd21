package com.taltato.gallery.fragment

import app.property.ChainedPropertyRef
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel
import app.media2.MediaSet
import app.media2.MediaSetKey
import app.property.PropertyKey

/**
 * Base fragment to display [MediaSet] in the list with selection feature.
 */
@Suppress("UNCHECKED_CAST")
abstract class SelectableMediaSetListFragment<TViewModel : SelectableMediaSetListViewModel>(logTag: Class<*>) : MediaSetListFragment<TViewModel>(logTag as Class<TViewModel>)
{
    companion object
    {
        /**
         * Selection state in view.
         */
        @JvmField
        val isSelectionMode = PropertyKey(SelectableMediaSetListFragment::class.java, "IsSelectionMode", false, 48)

        /** [isSelectionMode] under the names the menu and scroll handlers read. */
        @JvmField
        val SELECTION_MODE = isSelectionMode
        @JvmField
        val selectionModeProperty = isSelectionMode


        // Links the sort key and the media set list limit for chained property resolution.
        @JvmField
        val selectionLinks = ChainedPropertyRef(MediaSetListFragment.SORT_KEY, SelectableMediaSetListViewModel.MEDIA_SET_LIST_LIMIT)

        /** [selectionLinks] under the name the selection listener reads. */
        @JvmField
        val propertyRef = selectionLinks

        /** Whether the list of media sets is scrolling. */
        @JvmField
        val isScrollingProperty = PropertyKey(SelectableMediaSetListFragment::class.java, "IsScrollingMediaSetList", false, 48)

        /** Scroll offset of the list of media sets from its first item; NaN until measured. */
        @JvmField
        val scrollYProperty = PropertyKey(SelectableMediaSetListFragment::class.java, "MediaSetListScrollY", Float.NaN, 48)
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
    open fun isSelectionActive(): Boolean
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
        viewModel.subscribe(SelectableMediaSetListViewModel.MEDIA_SET_DESELECTED_EVENT, MediaSetSelectionListener(viewModel, this, 0))
            .let { addCloseable(it) }
        // Each event reports one media set, which may be null.
        viewModel.subscribe(SelectableMediaSetListViewModel.MEDIA_SET_SELECTED_EVENT, MediaSetSelectionListener(viewModel, this, 1))
            .let { addCloseable(it) }
        viewModel.getPropertyObserver(SelectableMediaSetListViewModel.SELECTED_MEDIA_SET_COUNT) { _, _, _, selectedCount ->
                // Every change of the count is reported (as FragmentActionHandler's count observer
                // does): the grids update their "N selected" titles here.
                onSelectionCleared()
        }.let { addCloseable(it) }

        // bind properties
        bindProperty(viewModel, SelectableMediaSetListViewModel.IS_SELECTION_MODE, isSelectionMode)

        // The view-model is bound: subclasses attach to it.
        onAttachViewModel(viewModel)
    }


    /**
     * Called once the view-model is bound; the base applies the selection mode it brought.
     * Subclasses subscribe to the view-model here and call super.
     */
    open fun onAttachViewModel(viewModel: TViewModel)
    {
        onSelectionModeChanged(getPropertyValue(isSelectionMode))
    }


    // Called when selection mode is entered or left.
    open fun onSelectionModeChanged(isInSelectionMode: Boolean)
    {
        updateToolbars()
    }


    /**
     * Brings the bars in line with the selection mode: the host's header is hidden while media
     * sets are being selected.
     */
    open fun updateToolbars()
    {
        putPropertyValue(headerVisibleProperty, !getPropertyValue(isSelectionMode))
    }


    // Called when media set selected or deselected.
    open fun onMediaSelected(mediaSet: MediaSet, isSelected: Boolean) {}


    /**
     * A change in selection mode is passed on to onVisibilityChanged with the new flag.
     */
    @Override
    override fun setValue(property: PropertyKey<*>, oldValue: Any?, newValue: Any?)
    {
        // call super
        super.setValue(property, oldValue, newValue)

        // check property
        if (property == isSelectionMode)
            this.onVisibilityChanged(newValue as Boolean)
        if (property == isSelectionMode)
            this.onSelectionModeChanged(newValue as Boolean)
    }


    // Called when selection cleared.
    open fun onSelectionCleared() {}
}
