/*
 * Adapts a MediaList to a RecyclerView grid for one view mode, passing holder creation, binding,
 * stable ids and view types to the owning MediaGridFragment. RecyclerView's create, bind and
 * recycle callbacks lead into bindHolder and unbindHolder, and bindHolder asks the fragment to
 * bind the list element. For REPLACED list changes, visible holders are rebound in place instead
 * of being notified. Grid cells first have their span-based display mode recomputed, and a change
 * notification is used when that mode changed or no holder is found. The boundHolder field is set
 * only during an in-place rebind, so bindMediaItem receives dragging = true for exactly that
 * holder.
 */
package com.taltato.gallery.fragment

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.media2.MediaInfo2 as MediaInfo
import app.gallery.filter.MediaItemKey
import app.gallery.filter.MediaSectionHeader
import app.gallery.filter.ViewMode2 as ViewMode
import app.collection.ItemChange
import app.collection.ListChange
import app.collection.TaskUtils as Logger
import app.collection.MediaList
import app.gallery.ui.BindingHolder
import app.gallery.ui.HolderListAdapter
import app.gallery.ui.MediaGridViewHolder
import com.taltato.gallery.view.SpannedGridLayoutManager

/**
 * Stable ids are switched on in init, so getItemId must give the same id for the same element
 * across list changes.
 */
open class MediaGridAdapter(private val fragment: MediaGridFragment<*>, private val viewMode: ViewMode, mediaList: MediaList, view: RecyclerView) : HolderListAdapter(mediaList)
{
    // Initialize.
    init
    {
        // set stable id
        this.setHasStableIds(true)
    }


    /**
     * Non-null only while onListChanged rebinds a holder directly; bindHolder compares against it
     * by reference.
     */
    private var boundHolder: BindingHolder? = null


    /**
     * Every holder is cast to BindingHolder, so the fragment's createViewHolder must return that
     * type or the cast throws.
     */
    @Override
    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindHolder(holder as BindingHolder, position)


    /**
     * Creation is delegated with this adapter's view mode; the cast assumes the parent is the
     * RecyclerView itself.
     */
    @Override
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = fragment.createViewHolder(this.viewMode, parent as RecyclerView, viewType)


    @Override
    final override fun onViewRecycled(holder: RecyclerView.ViewHolder)
    {
        // unbind holder
        unbindHolder(holder as BindingHolder)
    }


    @Override
    final override fun bindHolder(holder: BindingHolder, position: Int)
    {
        // call super
        super.bindHolder(holder, position)

        // bind to view
        val element = list[position]
        // dragging is true only when the call comes from the direct rebind in onListChanged for
        // this same holder.
        fragment.bindMediaItem(
            viewMode = this.viewMode,
            holder = holder,
            media = element,
            position = position,
            dragging = this.boundHolder === holder
        )
    }


    @Override
    final override fun unbindHolder(holder: BindingHolder)
    {
        // call super
        super.unbindHolder(holder)
    }


    // Called when list changed.
    @Override
    final override fun onListChanged(e: ListChange)
    {
        // [Workaround] Manually update expanding state here, MediaInfo key may not change on expanding state changed.
        if (e.type == ItemChange.REPLACED)
        {
            val fragment = this.fragment
            val viewMode = this.viewMode
            // rv may be null, in which case the layout manager check below fails and the holder is
            // rebound without checking its display mode.
            val rv = fragment.getMediaListViewFor(viewMode)
            // Each replaced item is handled on its own; for example, newIndex 4 and count 3 visits
            // positions 4, 5 and 6.
            repeat(e.count) { index ->
                val position = e.newIndex + index
                val item = this.list[position]
                // A visible holder is searched only for the three known element types, matched by
                // reference to the element now in the list; any other type or no match gives null
                // and a plain change notification.
                val holder = when (item) {
                    is MediaInfo -> fragment.findHolder(viewMode, BindingHolder::class.java) { it.element === item }
                    is MediaItemKey -> fragment.findHolder(viewMode, BindingHolder::class.java) { it.element === item }
                    is MediaSectionHeader -> fragment.findHolder(viewMode, BindingHolder::class.java) { it.element === item }
                    else -> null
                }
                if (holder != null)
                {
                    // [Workaround] Update expanding state
                    if (holder is MediaGridViewHolder)
                    {
                        // Only a SpannedGridLayoutManager supplies span sizes; with any other
                        // manager the holder is simply rebound.
                        val layoutManager = rv?.layoutManager as? SpannedGridLayoutManager
                        if (layoutManager != null)
                        {
                            var expandingStateChanged = false
                            // A span size above 0 lets the fragment resolve the display mode; this
                            // path treats the element as a MediaInfo.
                            val spanSize = layoutManager.getSpanSize(position)
                            if (spanSize > 0)
                            {
                                val displayMode = fragment.resolveDisplayMode(viewMode, rv, item as MediaInfo, position, spanSize)
                                if (holder.displayMode != displayMode)
                                {
                                    expandingStateChanged = true
                                    holder.setDisplayMode(displayMode)
                                }
                            }
                            else if (holder.displayMode != DisplayMode.NONE)
                            {
                                // A span size of 0 or below resets the holder to DisplayMode.NONE.
                                expandingStateChanged = true
                                holder.setDisplayMode(DisplayMode.NONE)
                            }
                            // A changed display mode needs a relayout, so a change notification
                            // replaces the direct rebind and the loop moves to the next position.
                            if (expandingStateChanged)
                            {
                                Logger.d(fragment.logTag, "onListChanged, expanding state changed at position $position")
                                notifyItemRangeChanged(position, 1, null)
                                return@repeat
                            }
                        }
                    }

                    // rebind holder directly
                    this.boundHolder = holder
                    // bindViewHolder runs synchronously, so boundHolder is set only for this call;
                    // finally clears it even if binding throws.
                    try {
                        this.bindViewHolder(holder, position)
                    } finally {
                        this.boundHolder = null
                    }
                }
                else
                    notifyItemRangeChanged(position, 1, null)
            }
            // REPLACED changes never reach super.onListChanged; all other change types do.
            return
        }

        // call super
        super.onListChanged(e)
    }


    // Called to get stable ID of item.
    @Override
    final override fun getItemId(position: Int): Long
    {
        // The id comes from the fragment for the element, as setHasStableIds(true) requires.
        val element = list[position]
        return fragment.getStableId(element)
    }


    // Called to check view type.
    @Override
    final override fun getItemViewType(position: Int): Int = MediaGridFragment.getItemType(viewMode, list, position)
}
