/*
 * Backs four RecyclerView lists with one adapter, where the constructor that is used fixes a mode
 * and the fragment type. Mode 0 is a common filmstrip, 1 an entry media-set settings checklist, 2
 * a media-set selection grid and 3 a photo-book filmstrip. Holder creation, binding, change
 * handling, item ids and view types each switch on that mode and cast the stored fragment back to
 * its type. Any mode without its own branch falls back to HolderListAdapter's behaviour.
 */
package com.taltato.gallery.fragment

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.gallery.ui.BindingHolder
import app.gallery.ui.FilmstripPhotoBookItemViewHolder
import app.gallery.ui.FilmstripViewHolder
import app.gallery.ui.HolderListAdapter
import app.gallery.ui.MediaSetGridHolder
import app.gallery.ui.PlaceholderHolder
import app.gallery.ui.TextCheckHolder
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.EntryMediaSetSettingsViewModel
import app.media2.MediaInfo2 as MediaInfo
import app.media2.MediaSet
import app.media2.MediaSetKey
import app.collection.ListChange
import app.collection.ObservableList
import app.collection.ChangeAwareList
import app.collection.TaskUtils

class MediaListAdapter : HolderListAdapter {

    /**
     * Set once by the constructor; each branch casts fragment to the type that its constructor
     * accepts, so the two must stay paired.
     */
    private val mode: Int
    private val fragment: MediaFragment<*>

    constructor(fragment: PhotoBookFilmstripFragment, mediaList: ChangeAwareList<*>) : super(mediaList) {
        mode = 3
        this.fragment = fragment
        setHasStableIds(true)
    }

    constructor(fragment: MediaSetSelectionFragment, mediaSetList: ChangeAwareList<*>) : super(mediaSetList) {
        mode = 2
        this.fragment = fragment
        setHasStableIds(true)
    }

    constructor(fragment: CommonFilmstripFragment<*>, mediaList: ChangeAwareList<*>) : super(mediaList) {
        mode = 0
        this.fragment = fragment
        setHasStableIds(true)
    }

    /**
     * Mode 1 does not turn on stable ids, and getItemId leaves it to the base class.
     */
    constructor(fragment: EntryMediaSetSettingsFragment, mediaSetList: ChangeAwareList<*>) : super(mediaSetList) {
        mode = 1
        this.fragment = fragment
    }

    /**
     * Modes 0 and 3 go through this class's bindHolder, mode 1 through the checkbox binding, and
     * mode 2 uses only the base binding.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0, 3 -> bindHolder(viewHolder as BindingHolder, position)
            1 -> onBindMediaSetItemViewHolder(viewHolder as TextCheckHolder, position)
            else -> super.onBindViewHolder(viewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: BindingHolder = when (mode) {
            0 -> {
                val fragment = (this@MediaListAdapter.fragment as CommonFilmstripFragment<*>)
                // Both branches build the same holder type, so in mode 0 the view type does not
                // change what is created.
                val holder: FilmstripViewHolder = if (viewType == 0) {
                    FilmstripViewHolder(fragment, parent)
                } else {
                    FilmstripViewHolder(fragment, parent)
                }
                holder.clickListener = SwitchedFunction(0, fragment)
                holder
            }
            1 -> {
                val fragment = (this@MediaListAdapter.fragment as EntryMediaSetSettingsFragment)
                val holder = TextCheckHolder(
                    fragment.requireContext(),
                    parent
                )
                holder.clickListener = SwitchedFunction(2, fragment)
                holder
            }
            2 -> {
                val fragment = (this@MediaListAdapter.fragment as MediaSetSelectionFragment)
                val holder = MediaSetGridHolder(
                    fragment.requireContext(),
                    parent,
                    R.layout.item_filmstrip_media_set_grid
                )
                holder.clickListener = SwitchedFunction(15, fragment)
                holder
            }
            else -> {
                val fragmentTyped = (this@MediaListAdapter.fragment as PhotoBookFilmstripFragment)
                // View type 0 comes from getItemViewType for MediaInfo items; any other item gets
                // a bare View inside a PlaceholderHolder.
                if (viewType == 0) {
                    val holder = FilmstripPhotoBookItemViewHolder(fragmentTyped, parent)
                    holder.touchListener = FilmstripTouchHandler(fragmentTyped, 2)
                    holder
                } else {
                    PlaceholderHolder(View(fragmentTyped.requireContext()))
                }
            }
        }
        return viewHolder
    }

    override fun bindHolder(holder: BindingHolder, position: Int) {
        when (mode) {
            0 -> {
                // The base binding runs first, and then the fragment draws the thumbnail for the
                // MediaInfo at this position.
                super.bindHolder(holder, position)
                (fragment as CommonFilmstripFragment<*>).onBindThumbnail(
                    holder as FilmstripViewHolder,
                    list[position] as MediaInfo,
                    position
                )
            }
            3 -> {
                super.bindHolder(holder, position)
                val viewHolder = holder as? FilmstripPhotoBookItemViewHolder
                if (viewHolder != null) {
                    // Details and thumbnail are applied with animation turned off, and animation
                    // is turned back on afterwards.
                    viewHolder.animationEnabled = false
                    val fragment = this.fragment as PhotoBookFilmstripFragment
                    val isDetailsShowing =
                        fragment.getPropertyValue(PhotoBookFilmstripFragment.isDetailsShownProperty) as Boolean
                    viewHolder.setDetailsShowing(isDetailsShowing)
                    val element = viewHolder.element as MediaInfo?
                    val thumbnail = if (element?.key ==
                        fragment.getPropertyValue(FilmstripFragment.initialMediaKey)
                    ) {
                        fragment.getPropertyValue(PhotoBookFilmstripFragment.mediaContentProperty) as Bitmap?
                    } else {
                        null
                    }
                    viewHolder.updateThumbnail(thumbnail)
                    viewHolder.animationEnabled = true
                }
            }
            1 -> {
                onBindMediaSetItemViewHolder(holder as TextCheckHolder, position)
            }
            else -> super.bindHolder(holder, position)
        }
    }

    /**
     * Mode 1 rebuilds the whole list only for change types with ordinal 0, 2 or 4 and ignores
     * every other change type; other modes use the base handling.
     */
    override fun onListChanged(e: ListChange) {
        when (mode) {
            1 -> {
                val ordinal = e.type.ordinal
                if (ordinal == 0 || ordinal == 2 || ordinal == 4) {
                    notifyDataSetChanged()
                }
            }
            else -> super.onListChanged(e)
        }
    }

    /**
     * This calls super.bindHolder rather than bindHolder, because bindHolder in mode 1 calls back
     * into this method and would recurse.
     */
    fun onBindMediaSetItemViewHolder(holder: TextCheckHolder, position: Int) {
        super.bindHolder(holder, position)
        val mediaSet = list[position] as MediaSet
        val fragment = this.fragment as EntryMediaSetSettingsFragment
        val viewModel = fragment.viewModel as EntryMediaSetSettingsViewModel?
        if (viewModel == null) {
            Log.println(
                Log.WARN,
                TaskUtils.galleryTag(fragment.logTag),
                "onBindMediaSetItemViewHolder, view-model is not bound yet"
            )
            return
        }
        val key = mediaSet.key
        // The camera, essential space, favorite, screenshots and video sets each read their own
        // view-model property; any other key is looked up through isMediaSetSelected.
        val selected = if (key == MediaSetKey.CAMERA) {
            viewModel.getProperty(EntryMediaSetSettingsViewModel.isCameraMediaSetSelectedProperty) as Boolean
        } else if (key == MediaSetKey.ESSENTIAL_SPACE) {
            viewModel.getProperty(EntryMediaSetSettingsViewModel.isEssentialSpaceMediaSetSelectedProperty) as Boolean
        } else if (key == MediaSetKey.FAVORITE) {
            viewModel.getProperty(EntryMediaSetSettingsViewModel.isFavoriteMediaSetSelectedProperty) as Boolean
        } else if (key == MediaSetKey.SCREENSHOTS) {
            viewModel.getProperty(EntryMediaSetSettingsViewModel.isScreenshotsSelectedProperty) as Boolean
        } else if (key == MediaSetKey.VIDEO) {
            viewModel.getProperty(EntryMediaSetSettingsViewModel.isVideoMediaSetSelectedProperty) as Boolean
        } else {
            viewModel.isMediaSetSelected(mediaSet.key)
        }
        // The checkbox is updated only when the state changes, so rebinding with the same state
        // leaves it untouched.
        if (holder.selected != selected) {
            holder.selected = selected
            holder.checkBox.isChecked = selected
            holder.checkBox.isSelected = selected
        }
    }

    /**
     * Ids come from the fragment's getMediaId in mode 0, MediaSet.id in mode 2 and mediaId in mode
     * 3; mode 1 uses the base class.
     */
    override fun getItemId(position: Int): Long {
        return when (mode) {
            0 -> {
                (fragment as CommonFilmstripFragment<*>).getMediaId(list[position])
            }
            2 -> {
                (list[position] as MediaSet).id
            }
            3 -> {
                val item = list[position]
                // Stable ids in mode 3 come from a MediaInfo; any other item type has no id.
                if (item is MediaInfo) {
                    (item as app.media2.BaseMediaInfo).mediaId
                } else {
                    RecyclerView.NO_ID
                }
            }
            else -> super.getItemId(position)
        }
    }

    /**
     * Mode 3 returns 0 for MediaInfo and -1 otherwise, which selects the matching branch in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mode) {
            0 -> 0
            3 -> {
                if (list[position] is MediaInfo) 0 else -1
            }
            else -> super.getItemViewType(position)
        }
    }
}
