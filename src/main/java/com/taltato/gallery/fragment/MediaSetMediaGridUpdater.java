/*
 * Runs UI refresh tasks for the media-set grid screen, bundled into one Runnable whose mode
 * chooses the part to update. Each mode reads flags from the fragment's property store or its
 * MediaSetMediaGridViewModel and writes them into views the fragment holds. The parts covered are
 * toolbar visibility, toolbar menu items and titles, the empty-list hint, switching between the
 * normal and selection toolbars with their background and collapse state, and progress dialogs for
 * two long-running view-model operations. Nullable views and the view model are checked before
 * use, so a missing one skips that part of the update instead of failing.
 */
package com.taltato.gallery.fragment;

import app.protobuf.ToolbarAnimator;
import app.event.AppPrefs;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.R;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.lifecycle.ActivatableViewModel;
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;
import com.taltato.gallery.view.ToolbarContainer;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.FaceGroupItem;
import app.media2.MediaSet;
import app.gallery.filter.SelectionMode;
import app.property.PropertyKey;
import app.util.AppInstanceHelper;

import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

public final class MediaSetMediaGridUpdater implements Runnable {
    public final int mode;
    public final MediaSetMediaGridFragment fragment;

    public MediaSetMediaGridUpdater(MediaSetMediaGridFragment mediaSetMediaGridFragment, int i) {
        this.mode = i;
        this.fragment = mediaSetMediaGridFragment;
    }

    @Override
    public final void run() {
        // baseActivity is set only in mode 3 and foundTextView only in mode 2; elsewhere they stay
        // null.
        BaseActivity baseActivity = null;
        TextView foundTextView = null;
        MediaSetMediaGridFragment mediaSetMediaGridFragment = this.fragment;
        switch (this.mode) {
            case 0:
                {
                    PropertyKey titleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                    // While IS_TOOLBAR_LOCKED is true, mode 0 does nothing and leaves
                    // toolbarVisibilityUpdated as it was.
                    if (!(Boolean) mediaSetMediaGridFragment.getPropertyValue(MediaSetMediaGridFragment.IS_TOOLBAR_LOCKED)) {
                        mediaSetMediaGridFragment.updateToolbarVisibility(true);
                        // Set only after updateToolbarVisibility(true) has run, so the flag
                        // records that an update actually happened.
                        mediaSetMediaGridFragment.toolbarVisibilityUpdated = true;
                    }
                    return;
                }
            case 1:
                {
                    PropertyKey titleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                    ActivatableViewModel mediaSetMediaGridViewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    boolean isTrashed;
                    // A missing view model counts as not trashed, and below as unable to add
                    // media. The menus then fall back to the non-trash items with adding hidden.
                    if (mediaSetMediaGridViewModel != null
                            && (Boolean) mediaSetMediaGridViewModel.getProperty(MediaSetMediaGridViewModel.IS_TRASHED_MEDIA_SET)) {
                        isTrashed = true;
                    } else {
                        isTrashed = false;
                    }
                    boolean canAddMedia = mediaSetMediaGridViewModel != null
                            && (Boolean) mediaSetMediaGridViewModel.getProperty(MediaSetMediaGridViewModel.CAN_ADD_MEDIA_INTO);
                    Toolbar toolbar = mediaSetMediaGridFragment.toolbar;
                    if (toolbar != null) {
                        Menu menu = toolbar.getMenu();
                        if (menu != null) {
                            MenuItem addMediaItem = menu.findItem(R.id.action_add_media);
                            if (addMediaItem != null) {
                                addMediaItem.setVisible(canAddMedia);
                            }
                            // The same resource id is looked up in both the main and the selection
                            // toolbar, and in each it is shown only for a trashed set.
                            MenuItem trashedItem = menu.findItem(2131361958);
                            if (trashedItem != null) {
                                trashedItem.setVisible(isTrashed);
                            }
                        }
                    }
                    MenuItem coverMenuItem = mediaSetMediaGridFragment.coverMenuItem;
                    PropertyKey mediaSetKey = MediaSetMediaGridFragment.MEDIA_SET;
                    if (coverMenuItem != null) {
                        if (mediaSetMediaGridViewModel != null) {
                            // The cover item is enabled according to the view model, but visible
                            // only when the fragment's MEDIA_SET property is a FaceGroupItem.
                            // Without a view model it is hidden and its enabled state is left as
                            // it was.
                            coverMenuItem.setEnabled((Boolean) mediaSetMediaGridViewModel.getProperty(MediaSetMediaGridViewModel.CAN_CHANGE_FACE_GROUP_COVER));
                            coverMenuItem.setVisible(mediaSetMediaGridFragment.getPropertyValue(mediaSetKey) instanceof FaceGroupItem);
                        } else {
                            coverMenuItem.setVisible(false);
                        }
                    }
                    Toolbar selectionToolbar = mediaSetMediaGridFragment.selectionToolbar;
                    if (selectionToolbar != null) {
                        Menu menu = selectionToolbar.getMenu();
                        if (menu != null) {
                            // In the selection toolbar, the first and fourth items show only for a
                            // normal set and the second and third only for a trashed set, so
                            // exactly one pair is visible at a time.
                            MenuItem item1 = menu.findItem(2131361957);
                            if (item1 != null) {
                                item1.setVisible(!isTrashed);
                            }
                            MenuItem item2 = menu.findItem(2131361958);
                            if (item2 != null) {
                                item2.setVisible(isTrashed);
                            }
                            MenuItem item3 = menu.findItem(2131362276);
                            if (item3 != null) {
                                item3.setVisible(isTrashed);
                            }
                            MenuItem item4 = menu.findItem(2131362336);
                            if (item4 != null) {
                                item4.setVisible(!isTrashed);
                            }
                        }
                    }
                    MenuItem renameMenuItem = mediaSetMediaGridFragment.renameMenuItem;
                    if (renameMenuItem != null) {
                        if (mediaSetMediaGridViewModel != null) {
                            // An empty or null FACE_GROUP_NAME, which TextUtils.isEmpty treats
                            // alike, picks grid_name_face_group; any non-empty name picks
                            // grid_rename_face_group.
                            String title = mediaSetMediaGridFragment.getString(TextUtils.isEmpty((CharSequence) mediaSetMediaGridViewModel.getProperty(MediaSetMediaGridViewModel.FACE_GROUP_NAME))
                                    ? R.string.grid_name_face_group : R.string.grid_rename_face_group);
                            View actionView = renameMenuItem.getActionView();
                            if (actionView != null) {
                                // The same text becomes the action view's content description, so
                                // the description does not drift from the title.
                                actionView.setContentDescription(title);
                            }
                            renameMenuItem.setTitle(title);
                            renameMenuItem.setEnabled((Boolean) mediaSetMediaGridViewModel.getProperty(MediaSetMediaGridViewModel.CAN_CHANGE_FACE_GROUP_NAME));
                            // Like the cover item, rename is shown only for face groups and hidden
                            // when there is no view model.
                            renameMenuItem.setVisible(mediaSetMediaGridFragment.getPropertyValue(mediaSetKey) instanceof FaceGroupItem);
                        } else {
                            renameMenuItem.setVisible(false);
                        }
                    }
                    return;
                }
            case 2:
                {
                    PropertyKey titleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                    List mediaList = mediaSetMediaGridFragment.getMediaList();
                    // The hint is shown only for a non-null empty list; a null list takes the else
                    // branch and hides the hint, just like a non-empty one.
                    if (mediaList != null && mediaList.isEmpty()) {
                        TextView textView = mediaSetMediaGridFragment.emptyTextView;
                        // The empty view is looked up from the fragment's root view once and
                        // cached in emptyTextView. If there is no root view or no such child, the
                        // method returns without showing anything.
                        if (textView == null) {
                            View rootView = mediaSetMediaGridFragment.getView();
                            if (rootView != null) {
                                TextView emptyView = (TextView) rootView.findViewById(R.id.empty_view);
                                if (emptyView != null) {
                                    mediaSetMediaGridFragment.emptyTextView = emptyView;
                                    foundTextView = emptyView;
                                }
                            }
                            if (foundTextView == null) {
                                return;
                            }
                            textView = foundTextView;
                        }
                        // useAlternateEmptyText picks which of the two face-group hint strings is
                        // shown.
                        textView.setText(mediaSetMediaGridFragment.useAlternateEmptyText
                                ? mediaSetMediaGridFragment.getString(R.string.face_group_empty_hint_alt)
                                : mediaSetMediaGridFragment.getString(R.string.face_group_empty_hint));
                        // 0 is View.VISIBLE; the 8 used in the other branches is View.GONE.
                        textView.setVisibility(0);
                    } else {
                        View textView = mediaSetMediaGridFragment.emptyTextView;
                        if (textView != null) {
                            textView.setVisibility(8);
                        }
                    }
                    return;
                }
            case 3:
                {
                    PropertyKey titleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                    ActivatableViewModel mediaSetMediaGridViewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    // Without a view model, mode 3 changes nothing at all.
                    if (mediaSetMediaGridViewModel != null) {
                        PropertyKey selectionModeKey = SelectableMediaListFragment.selectionMode;
                        Object currentSelectionMode = mediaSetMediaGridFragment.getPropertyValue(selectionModeKey);
                        SelectionMode none = SelectionMode.NONE;
                        PropertyKey isTitleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                        // In any selection mode other than NONE, the normal toolbar is removed
                        // (GONE) and the selection toolbar is titled and shown.
                        if (currentSelectionMode != none) {
                            View toolbar = mediaSetMediaGridFragment.toolbar;
                            if (toolbar != null) {
                                toolbar.setVisibility(8);
                            }
                            com.taltato.gallery.view.Toolbar selectionToolbar = mediaSetMediaGridFragment.selectionToolbar;
                            if (selectionToolbar != null) {
                                PropertyKey titleResIdKey = MediaSetMediaGridFragment.SELECTION_TITLE_RES_ID;
                                // A non-zero SELECTION_TITLE_RES_ID is shown as a fixed string.
                                // Zero means a string resource is formatted with the view model's
                                // selected-media count; for example, with id 0 and a count of 3, 3
                                // is the format argument.
                                selectionToolbar.setTitle(((Number) mediaSetMediaGridFragment.getPropertyValue(titleResIdKey)).intValue() != 0
                                        ? mediaSetMediaGridFragment.getString(((Number) mediaSetMediaGridFragment.getPropertyValue(titleResIdKey)).intValue())
                                        : mediaSetMediaGridFragment.getString(2131886356, mediaSetMediaGridViewModel.getProperty(SelectableMediaListViewModel.selectedMediaCountKey)));
                                selectionToolbar.setVisibility(0);
                            }
                        } else {
                            com.taltato.gallery.view.Toolbar toolbar = mediaSetMediaGridFragment.toolbar;
                            if (toolbar != null) {
                                String title;
                                MediaSet mediaSet;
                                // Outside selection, the normal toolbar shows the media set's
                                // title. The title is set to null when IS_TITLE_HIDDEN is true or
                                // no media set is present.
                                if (!(Boolean) mediaSetMediaGridFragment.getPropertyValue(isTitleHiddenKey)
                                        && (mediaSet = (MediaSet) mediaSetMediaGridFragment.getPropertyValue(MediaSetMediaGridFragment.MEDIA_SET)) != null) {
                                    title = mediaSet.getTitle();
                                } else {
                                    title = null;
                                }
                                toolbar.setTitle(title);
                                toolbar.setVisibility(0);
                            }
                            View selectionToolbar = mediaSetMediaGridFragment.selectionToolbar;
                            if (selectionToolbar != null) {
                                selectionToolbar.setVisibility(8);
                            }
                        }
                        // With the title hidden, the container uses selectedBackground while
                        // selecting and selectionBackground otherwise; with the title shown it
                        // always uses defaultBackground.
                        if ((Boolean) mediaSetMediaGridFragment.getPropertyValue(isTitleHiddenKey)) {
                            View toolbarContainer = mediaSetMediaGridFragment.toolbarContainer;
                            if (toolbarContainer != null) {
                                toolbarContainer.setBackground(mediaSetMediaGridFragment.getPropertyValue(selectionModeKey) != none
                                        ? mediaSetMediaGridFragment.selectedBackground
                                        : mediaSetMediaGridFragment.selectionBackground);
                            }
                        } else {
                            View toolbarContainer = mediaSetMediaGridFragment.toolbarContainer;
                            if (toolbarContainer != null) {
                                toolbarContainer.setBackground(mediaSetMediaGridFragment.defaultBackground);
                            }
                        }
                        // A pinned toolbar is expanded directly with no completion callback.
                        // Otherwise expansion is tried only when the container exists and the
                        // activity is a BaseActivity.
                        if ((Boolean) mediaSetMediaGridFragment.getPropertyValue(MediaSetMediaGridFragment.IS_TOOLBAR_PINNED)) {
                            ToolbarContainer toolbarContainer = mediaSetMediaGridFragment.toolbarContainer;
                            if (toolbarContainer != null) {
                                ToolbarContainer.setCollapsed$default(toolbarContainer, false, null, 2);
                            }
                        } else if (mediaSetMediaGridFragment.toolbarContainer != null) {
                            androidx.fragment.app.FragmentActivity activity = mediaSetMediaGridFragment.getActivity();
                            if (activity instanceof BaseActivity) {
                                baseActivity = (BaseActivity) activity;
                            }
                            if (baseActivity != null) {
                                float collapseStart = MediaSetMediaGridFragment.getToolbarCollapseStart(mediaSetMediaGridFragment);
                                float collapseEnd = MediaSetMediaGridFragment.getToolbarCollapseEnd(mediaSetMediaGridFragment);
                                ToolbarContainer toolbarContainer = mediaSetMediaGridFragment.toolbarContainer;
                                app.protobuf.Preconditions.d(toolbarContainer);
                                // If prepareToolbarExpansion, given the toolbar height and the
                                // collapse start and end, returns true, the container is expanded
                                // with a MediaSetGridActionHandler in mode 5 as callback. If it
                                // returns false, visibility is updated directly with true; without
                                // a BaseActivity it is updated with false.
                                if (MediaSetMediaGridFragment.prepareToolbarExpansion(baseActivity, toolbarContainer, mediaSetMediaGridFragment.toolbarHeight, collapseStart, collapseEnd)) {
                                    ToolbarContainer toolbarContainer2 = mediaSetMediaGridFragment.toolbarContainer;
                                    app.protobuf.Preconditions.d(toolbarContainer2);
                                    ToolbarContainer.setCollapsed$default(toolbarContainer2, false, new MediaSetGridActionHandler(mediaSetMediaGridFragment, 5), 1);
                                } else {
                                    mediaSetMediaGridFragment.updateToolbarVisibility(true);
                                }
                            } else {
                                mediaSetMediaGridFragment.updateToolbarVisibility(false);
                            }
                        }
                    }
                    return;
                }
            case 4:
                {
                    PropertyKey titleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                    androidx.fragment.app.FragmentActivity activity = mediaSetMediaGridFragment.getActivity();
                    // Needs both an attached activity and a view model; if either is missing, no
                    // dialog is created.
                    if (activity != null) {
                        MediaSetMediaGridViewModel mediaSetMediaGridViewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                        if (mediaSetMediaGridViewModel != null) {
                            // Progress dialog for removing media from a face group. The completed
                            // and total counts come from view model properties, cancelling goes
                            // through CancelOperationCallback in mode 0, and the dialog is stored
                            // in secondaryDialog.
                            MediaUpdatingProgressDialogFragment mediaUpdatingProgressDialogFragment = new MediaUpdatingProgressDialogFragment();
                            mediaUpdatingProgressDialogFragment.cancelListener = new CancelOperationCallback(mediaSetMediaGridViewModel, 0);
                            mediaUpdatingProgressDialogFragment.setCompletedCount(((Number) mediaSetMediaGridViewModel.getProperty(MediaViewModel.removedMediaFromFaceGroupCountProperty)).intValue());
                            mediaUpdatingProgressDialogFragment.setCancellable(true);
                            mediaUpdatingProgressDialogFragment.setTotalCount(((Number) mediaSetMediaGridViewModel.getProperty(MediaViewModel.totalRemovingMediaFromFaceGroupCountProperty)).intValue());
                            mediaSetMediaGridFragment.secondaryDialog = mediaUpdatingProgressDialogFragment;
                            try {
                                androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                AppPrefs prefs = GalleryApplication.prefs;
                                // The dialog is shown under the tag returned by
                                // AppInstanceHelper.generateFragmentId.
                                mediaUpdatingProgressDialogFragment.show(fragmentManager, AppInstanceHelper.generateFragmentId());
                            } catch (Throwable th) {
                                String tagPrefix = LogConfig.TAG_PREFIX;
                                Log.e(TaskUtils.galleryTag(mediaSetMediaGridFragment.getLogTag()),
                                        "onMediaRemovingFromFaceGroupStarted, failed to show progress dialog", th);
                                // If showing fails, the error is logged and secondaryDialog is
                                // cleared, so the fragment keeps no reference to a dialog that was
                                // never shown.
                                mediaSetMediaGridFragment.secondaryDialog = null;
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    PropertyKey titleHiddenKey = MediaSetMediaGridFragment.IS_TITLE_HIDDEN;
                    androidx.fragment.app.FragmentActivity activity = mediaSetMediaGridFragment.getActivity();
                    if (activity != null) {
                        MediaSetMediaGridViewModel mediaSetMediaGridViewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                        if (mediaSetMediaGridViewModel != null) {
                            // Same flow as mode 4, but for excluding media from scene groups. It
                            // uses CancelOperationCallback mode 1, the exclusion count properties
                            // and the primaryDialog field.
                            MediaUpdatingProgressDialogFragment mediaUpdatingProgressDialogFragment2 = new MediaUpdatingProgressDialogFragment();
                            mediaUpdatingProgressDialogFragment2.cancelListener = new CancelOperationCallback(mediaSetMediaGridViewModel, 1);
                            mediaUpdatingProgressDialogFragment2.setCompletedCount(((Number) mediaSetMediaGridViewModel.getProperty(MediaViewModel.excludedMediaFromSceneGroupsCountProperty)).intValue());
                            mediaUpdatingProgressDialogFragment2.setCancellable(true);
                            mediaUpdatingProgressDialogFragment2.setTotalCount(((Number) mediaSetMediaGridViewModel.getProperty(MediaViewModel.totalExcludingMediaFromSceneGroupsCountProperty)).intValue());
                            mediaSetMediaGridFragment.primaryDialog = mediaUpdatingProgressDialogFragment2;
                            try {
                                androidx.fragment.app.FragmentManager fragmentManager2 = activity.getSupportFragmentManager();
                                AppPrefs prefs2 = GalleryApplication.prefs;
                                mediaUpdatingProgressDialogFragment2.show(fragmentManager2, AppInstanceHelper.generateFragmentId());
                            } catch (Throwable th2) {
                                String tagPrefix = LogConfig.TAG_PREFIX;
                                Log.e(TaskUtils.galleryTag(mediaSetMediaGridFragment.getLogTag()),
                                        "onMediaExclusionFromSceneGroupStarted, failed to show progress dialog", th2);
                                // The same rollback as mode 4: after a logged failure,
                                // primaryDialog is cleared so it only ever holds a dialog that was
                                // shown.
                                mediaSetMediaGridFragment.primaryDialog = null;
                            }
                        }
                    }
                    return;
                }
        }
    }
}
