/*
 * Shows a filmstrip of the media in one media set and keeps the fragment's media set key, sort
 * direction and sort key in step with the view model. When a view model is bound, the fragment
 * pushes any non-default values it holds into the view model and pulls the view model's values for
 * the rest, then binds the pairs together. The media set key is saved to and restored from the
 * instance state bundle. Menu handling adds copy, move, favorite and removal from face or scene
 * groups, and the extra items' state follows view model properties.
 */
package com.taltato.gallery.fragment

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.ViewGroup
import com.taltato.gallery.R
import com.taltato.gallery.lifecycle.MediaSetFilmstripViewModel
import app.media2.FaceGroupItem
import app.media2.MediaSet
import app.media2.MediaSetKey
import app.media2.SortOrder as MediaSortDirection
import app.media2.SortKey as MediaSortKey
import app.media2.SceneGroupKey
import app.collection.TaskUtils as LogUtils
import navigation.BackPressEvent
import app.property.PropertyKey
import app.util.PlaceholderFormatter

open class MediaSetFilmstripFragment<TViewModel : MediaSetFilmstripViewModel>(viewModelType: Class<*>) : CommonFilmstripFragment<TViewModel>(viewModelType) {

    constructor() : this(MediaSetFilmstripViewModel::class.java)

    //region -- CONSTANTS --
    companion object {
        // Fragment-side key for the media set; null means none has been chosen, so bindViewModel
        // then takes the view model's key.
        @JvmField
        val mediaSetKey: PropertyKey<MediaSetKey?> =
            PropertyKey(MediaSetFilmstripFragment::class.java, "MediaSetKey", null)

        // DESCENDING is the default, so a fragment that still holds DESCENDING takes the view
        // model's direction when bound rather than overriding it.
        @JvmField
        val sortDirectionKey: PropertyKey<MediaSortDirection?> =
            PropertyKey(MediaSetFilmstripFragment::class.java, "MediaSortDirection", MediaSortDirection.DESCENDING)

        // TAKEN_TIME is the default, so only another sort key is pushed into the view model when
        // bound.
        @JvmField
        val sortKeyProperty: PropertyKey<MediaSortKey?> =
            PropertyKey(MediaSetFilmstripFragment::class.java, "MediaSortKey", MediaSortKey.TAKEN_TIME)
    }
    //endregion


    //region -- FIELDS --
    @JvmField var removeFromFaceGroupItem: MenuItem? = null
    /**
     * Set by registerMenuItem and cleared in onDestroyView; updateMenuItemsState only disables it
     * and never enables it again.
     */
    var extraMenuItem: MenuItem? = null
    var excludeSceneItem: MenuItem? = null
    //endregion


    //region -- PROPERTIES --
    override val title: String
        get() {
            // Falls back to an empty string when the view model, its media set info or the set's
            // title is null.
            val viewModel: MediaSetFilmstripViewModel? = this.viewModel
            if (viewModel != null) {
                val mediaSet: MediaSet? = viewModel.getProperty(MediaSetFilmstripViewModel.mediaSetInfoProperty) as MediaSet?
                if (mediaSet != null) {
                    val title: String? = mediaSet.title
                    if (title != null) return title
                }
            }
            return ""
        }

    override val layoutResId: Int = 2131361878

    //endregion


    //region -- PUBLIC METHODS --
    override fun bindViewModel(
        viewModel: TViewModel
    ) {
        // The sync below needs the base binding done first. It uses super.setProperty so the
        // overridden setProperty does not write the pulled value straight back into the view
        // model.
        super.bindViewModel(viewModel)
        // set sort order
        val sortDirection: MediaSortDirection? =
            getPropertyValue(MediaSetFilmstripFragment.sortDirectionKey)
        // A non-default fragment value wins and goes to the view model. Otherwise the fragment
        // adopts the view model's current direction.
        if (sortDirection != MediaSetFilmstripFragment.sortDirectionKey.defaultValue) viewModel.setPropertyValue(
            MediaSetFilmstripViewModel.mediaSortDirectionProperty, sortDirection
        )
        else super.setProperty(
            MediaSetFilmstripFragment.sortDirectionKey,
            viewModel.getProperty(MediaSetFilmstripViewModel.mediaSortDirectionProperty)
        )

        // set sort key
        val sortKey: MediaSortKey? =
            getPropertyValue(MediaSetFilmstripFragment.sortKeyProperty)
        if (sortKey != MediaSetFilmstripFragment.sortKeyProperty.defaultValue) viewModel.setPropertyValue(
            MediaSetFilmstripViewModel.mediaSortKeyProperty, sortKey
        )
        else super.setProperty(
            MediaSetFilmstripFragment.sortKeyProperty,
            viewModel.getProperty(MediaSetFilmstripViewModel.mediaSortKeyProperty)
        )

        // set media set key
        val mediaSetKey: MediaSetKey? =
            getPropertyValue(MediaSetFilmstripFragment.mediaSetKey)
        // Here the test is against null rather than the default, so any key from arguments or
        // restored state replaces the view model's key.
        if (mediaSetKey != null) viewModel.setPropertyValue(
            MediaSetFilmstripViewModel.mediaSetKeyProperty, mediaSetKey
        )
        else super.setProperty(
            MediaSetFilmstripFragment.mediaSetKey,
            viewModel.getProperty(MediaSetFilmstripViewModel.mediaSetKeyProperty)
        )

        // attach observer
        addCloseable(
            viewModel.getPropertyObserver(
                MediaSetFilmstripViewModel.canRemoveCurrentMediaFromFaceGroupProperty, FragmentActionHandler(this, 2)
            )
        )
        // The bindings are made only after the values above are reconciled, so the first sync
        // already sees matching values on both sides.
        bindProperty(
            this, viewModel, MediaSetFilmstripViewModel.mediaSetKeyProperty,
            MediaSetFilmstripFragment.mediaSetKey
        )
        bindProperty(
            this,
            viewModel,
            MediaSetFilmstripViewModel.mediaSortDirectionProperty,
            MediaSetFilmstripFragment.sortDirectionKey
        )
        bindProperty(
            this,
            viewModel,
            MediaSetFilmstripViewModel.mediaSortKeyProperty,
            MediaSetFilmstripFragment.sortKeyProperty
        )
    }


    /**
     * Losing authentication closes the nested grouped-media and photo-book filmstrips before
     * leaving this page. A true value only runs the base handling.
     */
    override fun onAuthStateChanged(authenticated: Boolean) {
        super.onAuthStateChanged(authenticated)
        if (!authenticated) {
            this.closeGroupedMediaFilmstrip()
            this.closePhotoBookFilmstrip()
            this.backToPreviousPage(BackPressEvent.AUTHENTICATION_FAILED)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // restore media set
        if (savedInstanceState != null) {
            // The key is restored before super.onCreate so it is already set during base creation.
            // If no view model exists yet, setProperty only stores it on the fragment.
            val mediaSetKey: MediaSetKey? =
                savedInstanceState.getParcelable("media_set_key", MediaSetKey::class.java)
            if (mediaSetKey != null) {
                Log.println(
                    Log.WARN,
                    LogUtils.buildTag(logTag),
                    "onCreate, restored media set: $mediaSetKey"
                )
                this.setProperty(MediaSetFilmstripFragment.mediaSetKey, mediaSetKey)
            }
        }
        super.onCreate(savedInstanceState)
    }


    /**
     * Menu items belong to the destroyed view and are registered again with the next one.
     * updateMenuItemsState skips any item that is null.
     */
    override fun onDestroyView() {
        // clear references
        this.removeFromFaceGroupItem = null
        this.extraMenuItem = null
        this.excludeSceneItem = null

        // call super
        super.onDestroyView()
    }


    /**
     * Each of the three keys is mirrored into the matching view model property when a view model
     * exists. The sort keys are cast as non-null, so setting them to null throws. Other keys only
     * reach the base class.
     */
    override fun setProperty(key: PropertyKey<*>, value: Any?) {
        super.setProperty(key, value)
        if (key == MediaSetFilmstripFragment.mediaSetKey) {
            this.viewModel?.setPropertyValue(
                MediaSetFilmstripViewModel.mediaSetKeyProperty,
                value as MediaSetKey?
            )
            super.setProperty(key, value as MediaSetKey?)
        } else if (key == MediaSetFilmstripFragment.sortDirectionKey) {
            this.viewModel?.setPropertyValue(
                MediaSetFilmstripViewModel.mediaSortDirectionProperty, value as MediaSortDirection
            )
            super.setProperty(key, value as MediaSortDirection)
        } else if (key == MediaSetFilmstripFragment.sortKeyProperty) {
            this.viewModel?.setPropertyValue(
                MediaSetFilmstripViewModel.mediaSortKeyProperty, value as MediaSortKey
            )
            super.setProperty(key, value as MediaSortKey)
        }
    }

    //endregion


    //region -- PROTECTED METHODS --
    override fun onSaveInstanceState(outState: Bundle) {
        // Only a non-null key is written, so onCreate finds nothing under "media_set_key" when no
        // set was chosen.
        super.onSaveInstanceState(outState)

        // store current media set
        val mediaSetKey: MediaSetKey? =
            getPropertyValue(MediaSetFilmstripFragment.mediaSetKey)
        if (mediaSetKey != null) {
            Log.println(
                Log.WARN,
                LogUtils.buildTag(logTag),
                "onSaveInstanceState, media set: $mediaSetKey"
            )
            outState.putParcelable("media_set_key", mediaSetKey)
        }
    }

    /**
     * Copy and move return false without a media set key, and favorite returns false without a
     * view model. Other handled items return true even when no task was produced. Unknown ids go
     * to the base class and skip the thumbnail bar stop.
     */
    override fun handleMenuItemClick(item: MenuItem): Boolean {
        // get parameters
        val mediaSetFilmstripViewModel: MediaSetFilmstripViewModel?
        val itemId: Int = item.getItemId()

        // [Copy Into], copy to another
        if (itemId == R.id.menu_item_copy_into) {
            val key: MediaSetKey? =
                getPropertyValue(MediaSetFilmstripFragment.mediaSetKey)
            if (key == null) return false
            this.copyCurrentMediaToMediaSet(listOf(key), MediaFragment.copyFlagsMask)
        } else if (itemId == R.id.menu_item_remove_from_face_group) {
            // get view-model
            mediaSetFilmstripViewModel = this.viewModel

            // remove photo from grouped face
            if (mediaSetFilmstripViewModel != null) {
                // A null task means nothing is removed and the filmstrip does not scroll.
                // Otherwise the view first scrolls to a neighbor, and the callback then runs the
                // removal.
                val removeTask = mediaSetFilmstripViewModel.removeCurrentMediaFromFaceGroupLater()

                // scroll to neighbor media and remove
                if (removeTask != null) this.scrollToNeighborMediaAndPerformAction(
                    MediaSetFilmstripCallback(removeTask, 0)
                )
            }
        } else if (itemId == R.id.menu_item_exclude_scene) {
            // get view-model
            mediaSetFilmstripViewModel = this.viewModel

            // exclude photo from scene group
            if (mediaSetFilmstripViewModel != null) {
                // Same flow as face-group removal, but with the scene-exclusion task.
                val excludeTask = mediaSetFilmstripViewModel.excludeCurrentMediaFromSceneGroupLater()

                // scroll to neighbor media and exclude
                if (excludeTask != null) this.scrollToNeighborMediaAndPerformAction(
                    MediaSetFilmstripCallback(excludeTask, 1)
                )
            }
        } else if (itemId == R.id.menu_item_move_into) {
            // get current media set
            val key: MediaSetKey? =
                getPropertyValue(MediaSetFilmstripFragment.mediaSetKey)
            if (key == null) return false

            // move
            this.moveCurrentMediaToMediaSet(listOf(key), MediaFragment.copyFlagsMask)
        } else if (itemId != R.id.menu_item_favorite) return super.handleMenuItemClick(item)
        else {
            // get state
            val viewModel: MediaSetFilmstripViewModel =
                this.viewModel ?: return false
            // Passes whether the current set is the favorites set, so the toggle can take the
            // set's membership into account.
            this.toggleFavoriteOnCurrentMedia(viewModel.getProperty(MediaSetFilmstripViewModel.mediaSetKeyProperty)
                    == MediaSetKey.FAVORITES)
        }

        this.stopThumbnailBarScroll()
        return true
    }

    /**
     * Keeps references only to the three items this class updates, after the base class has
     * registered each one.
     */
    override fun registerMenuItem(group: ViewGroup?, menuItem: MenuItem) {
        super.registerMenuItem(group, menuItem)
        val itemId: Int = menuItem.getItemId()
        if (itemId == R.id.menu_item_remove_from_face_group) this.removeFromFaceGroupItem =
            menuItem
        else if (itemId == R.id.menu_item_more) this.extraMenuItem = menuItem
        else if (itemId == R.id.menu_item_exclude_scene) this.excludeSceneItem = menuItem
    }


    /**
     * Runs after the base update so these items' state is set last.
     */
    override fun updateMenuItemsState() {
        // call super
        super.updateMenuItemsState()

        // update [Remove Media from this Face] menu item
        val viewModel: MediaSetFilmstripViewModel? = this.viewModel
        val removeItem: MenuItem? = this.removeFromFaceGroupItem
        if (removeItem != null) {
            // update state
            removeItem.setEnabled(viewModel != null && (viewModel.getProperty(MediaSetFilmstripViewModel.canRemoveCurrentMediaFromFaceGroupProperty) as Boolean))

            // update visibility and name
            val mediaSet: MediaSet? =
                if (viewModel != null) viewModel.getProperty(MediaSetFilmstripViewModel.mediaSetInfoProperty) as MediaSet? else null
            // The remove item is shown only when the current set is a face group. It stays enabled
            // only while the view model says the current media can be removed.
            val faceMediaSet: FaceGroupItem? = mediaSet as? FaceGroupItem
            if (faceMediaSet != null) {
                removeItem.setVisible(true)
                // An empty face title uses the plain string. Otherwise the title is filled into
                // the placeholder string.
                removeItem.setTitle(if ((faceMediaSet.title
                        .isEmpty())
                ) this.getString(2131887090) else PlaceholderFormatter.fillPlaceholder(
                    this.getString(2131886491),
                    faceMediaSet.title
                )
                )
            } else {
                removeItem.setVisible(false)
                // Resets the title while hidden, so a stale face name is not kept.
                removeItem.setTitle(this.getString(2131887090))
            }
        }

        // update [Exclude this Scene] menu item
        val excludeItem: MenuItem? = this.excludeSceneItem
        if (excludeItem != null) {
            val mediaSet: MediaSet?
            if (viewModel != null && viewModel.getProperty(MediaSetFilmstripViewModel.canExcludeCurrentMediaFromSceneGroupProperty) as Boolean) {
                mediaSet =
                    viewModel.getProperty(MediaSetFilmstripViewModel.mediaSetInfoProperty) as MediaSet?
                val sceneMediaSet: SceneGroupKey? = mediaSet as? SceneGroupKey
                excludeItem.setTitle(
                    PlaceholderFormatter.fillPlaceholder(
                        this.getString(2131886491),
                        (if (sceneMediaSet != null) sceneMediaSet.title else null)
                    )
                )
                excludeItem.setVisible(true)
            } else {
                excludeItem.setVisible(false)
            }
        }

        // disable [More] menu item unless current media set is read-only
        if (viewModel != null) {
            // An early return leaves the More item unchanged for a set that exists and is not
            // writable. In every other case, including no view model, it is disabled.
            val mSet = viewModel.getProperty(MediaSetFilmstripViewModel.mediaSetInfoProperty) as MediaSet?
            if (mSet != null && !mSet.isWritable) return
        }
        if (this.extraMenuItem != null) this.extraMenuItem!!.setEnabled(false)
    }
    //endregion
}
