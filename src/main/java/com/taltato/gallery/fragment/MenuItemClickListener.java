/*
 * Handles menu item clicks for several media fragments; the kind fixed at construction picks which
 * fragment type the stored MediaFragment is cast to and which item ids are recognised. Kind 0
 * deletes or renames selected media sets, kind 1 serves a single media set's grid with copy, move,
 * delete, hide, restore, share, attach and face-group or scene-group actions, kind 2 forwards to a
 * filmstrip when its state allows, and kind 3 and the default handle smaller action sets. Each
 * action reads the selection from the fragment's view-model at click time. Recognised ids return
 * true even when the action is refused, mostly with a log line.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;

import app.util.StringFormatter;

import app.core.MutableRef;
import app.media2.FaceGroupItem;
import app.media2.MediaSetKey;
import app.media2.SceneGroup;
import app.media2.SceneGroupKey;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.event.AppPrefs;
import app.property.PropertyKey;
import kotlin.collections.EmptyList;
import app.protobuf.Preconditions;

import com.taltato.gallery.lifecycle.ActivatableViewModel;
import com.taltato.gallery.lifecycle.EntryMediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSetType;

import java.util.Collection;
import java.util.List;

/**
 * The casts in onMenuItemClick rely on the constructor's fragment matching kind: 0 needs a
 * MediaSetGridFragment, 1 a MediaSetMediaGridFragment, 2 a CommonFilmstripFragment, 3 an
 * EntryMediaGridFragment, and any other value a MediaSearchFragment; a mismatch throws
 * ClassCastException.
 */
public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final MediaFragment fragment;

    public MenuItemClickListener(MediaFragment mediaFragment, int i) {
        this.kind = i;
        this.fragment = mediaFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Fallback text for log lines whose formatted message comes back null.
        String message = "null";
        // Starts as the shared empty list; kind 0 replaces it with the selected set keys, while
        // kind 3 and the default pass it unchanged as the target media-set list for copy and move.
        List mediaKeys = EmptyList.INSTANCE;
        MediaFragment mediaFragment = this.fragment;
        switch (this.kind) {
            case 0:
                AppPrefs appPrefs = MediaSetGridFragment.mediaSetListViewScrolledTag;
                Preconditions.checkNotNullParameter(menuItem, "it");
                MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment) mediaFragment;
                mediaSetGridFragment.getClass();
                int itemId = menuItem.getItemId();
                // Kind 0 recognises only two ids; any other id returns false, so the click is
                // reported as not consumed.
                if (itemId == 2131361957) {
                    Preconditions.checkNotNull(mediaSetGridFragment);
                    SelectableMediaSetListViewModel selectableMediaSetListViewModel = (SelectableMediaSetListViewModel) mediaSetGridFragment.viewModel;
                    if (selectableMediaSetListViewModel != null) {
                        mediaKeys = selectableMediaSetListViewModel.getSelectedMediaSetKeys();
                    }
                    // An empty selection, which also covers a missing view-model because mediaKeys
                    // then stays empty, is logged as an error and no dialog opens.
                    if (mediaKeys.isEmpty()) {
                        String str = LogConfig.TAG;
                        StringFormatter.log(mediaSetGridFragment, 6, "deleteSelectedMediaSets, no media set to delete");
                        return true;
                    }
                    // The dialog factory is given the selected keys, and showConfirmationDialog
                    // receives a name, the property marking a pending confirmation, the fragment's
                    // tag holder, this factory and the listener class.
                    MediaDialogFactory mediaDialogFactory = new MediaDialogFactory((Iterable) mediaKeys, 1);
                    mediaSetGridFragment.showConfirmationDialog("confirmMediaSetsDeletion", MediaSetFragment.mediaSetsDeletionConfirmingProperty, mediaSetGridFragment.deletionConfirmationTag, mediaDialogFactory, MediaSetFragment.MediaSetsDeletionConfirmationListener.class);
                    return true;
                } else if (itemId != 2131362273) {
                    return false;
                } else {
                    Preconditions.checkNotNull(mediaSetGridFragment);
                    SelectableMediaSetListViewModel selectableMediaSetListViewModel2 = (SelectableMediaSetListViewModel) mediaSetGridFragment.viewModel;
                    if (selectableMediaSetListViewModel2 == null) {
                        String str2 = LogConfig.TAG;
                        StringFormatter.log(mediaSetGridFragment, 6, "renameSelectedMediaSet, no view-model");
                        return true;
                    }
                    List selectedMediaSetKeys = selectableMediaSetListViewModel2.getSelectedMediaSetKeys();
                    // Renaming needs exactly one selected set: zero and two or more are both
                    // refused with an error log.
                    if (selectedMediaSetKeys.isEmpty()) {
                        String str3 = LogConfig.TAG;
                        StringFormatter.log(mediaSetGridFragment, 6, "renameSelectedMediaSet, no media set to rename");
                        return true;
                    } else if (selectedMediaSetKeys.size() > 1) {
                        String str4 = LogConfig.TAG;
                        StringFormatter.log(mediaSetGridFragment, 6, "renameSelectedMediaSet, cannot rename multiple selected media sets");
                        return true;
                    } else {
                        // With exactly one key, index 0 is the only selected set.
                        MediaSetKey mediaSetKey = (MediaSetKey) selectedMediaSetKeys.get(0);
                        // The view-model's canRenameSelectedMediaSet property must also be true
                        // before any dialog is considered.
                        if (!((Boolean) selectableMediaSetListViewModel2.getProperty(SelectableMediaSetListViewModel.canRenameSelectedMediaSet)).booleanValue()) {
                            String str5 = LogConfig.TAG;
                            String galleryTag = TaskUtils.galleryTag(mediaSetGridFragment.getLogTag());
                            // The key is joined with the error text; if that yields null, the log
                            // uses the literal fallback message.
                            String i = StringFormatter.prefixed(mediaSetKey, "renameSelectedMediaSet, cannot rename selected media set ");
                            if (i != null) {
                                String obj = i.toString();
                                if (obj != null) {
                                    message = obj;
                                }
                            }
                            Log.println(6, galleryTag, message);
                            return true;
                        }
                        Preconditions.checkNotNullParameter(mediaSetKey, "mediaSetKey");
                        Preconditions.checkNotNull(mediaSetGridFragment);
                        MediaViewModel mediaViewModel = (MediaSetViewModel) mediaSetGridFragment.viewModel;
                        if (mediaViewModel != null) {
                            Preconditions.checkNotNull(mediaViewModel);
                            // Only a DIRECTORY-type set whose info the media manager still returns
                            // gets the renaming dialog; every other case, including a null
                            // view-model, falls through to the error log below.
                            if (mediaSetKey.type == MediaSetType.DIRECTORY && ((MediaManagerImpl) mediaViewModel.getMediaManager()).getMediaSetInfo(mediaSetKey) != null) {
                                FragmentFactory fragmentFactory = new FragmentFactory(1, mediaSetKey);
                                mediaSetGridFragment.showConfirmationDialog("confirmMediaSetRenaming", MediaSetFragment.mediaSetRenamingConfirmingProperty, mediaSetGridFragment.renamingConfirmationTag, fragmentFactory, MediaSetFragment.MediaSetRenamingConfirmationListener.class);
                                return true;
                            }
                        }
                        String str6 = LogConfig.TAG;
                        String galleryTag2 = TaskUtils.galleryTag(mediaSetGridFragment.getLogTag());
                        String i2 = StringFormatter.prefixed(mediaSetKey, "confirmMediaSetRenaming, cannot rename media set ");
                        if (i2 != null) {
                            String obj2 = i2.toString();
                            if (obj2 != null) {
                                message = obj2;
                            }
                        }
                        Log.println(6, galleryTag2, message);
                        return true;
                    }
                }
            case 1:
                PropertyKey propertyKey = MediaSetMediaGridFragment.mediaGridProperty;
                Preconditions.checkNotNullParameter(menuItem, "it");
                PropertyKey propertyKey2 = Fragment.resumedProperty;
                MediaSetMediaGridFragment mediaSetMediaGridFragment = (MediaSetMediaGridFragment) mediaFragment;
                // Any click is ignored with false unless the fragment is resumed and not going
                // back to the previous page, so no action starts during that transition.
                if (!((Boolean) mediaSetMediaGridFragment.getPropertyValue(propertyKey2)).booleanValue() || ((Boolean) mediaSetMediaGridFragment.getPropertyValue(Fragment.backingToPreviousPageProperty)).booleanValue()) {
                    return false;
                }
                int itemId2 = menuItem.getItemId();
                // This flags value is used for both copy and move in this kind.
                long flags = MediaFragment.copyFlagsMask;
                // Copy and move target a one-element list holding the grid's own media set key; a
                // null view-model or null key does nothing but still consumes the click.
                if (itemId2 == 2131361863) {
                    ActivatableViewModel activatableViewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    if (activatableViewModel != null) {
                        MediaSetKey mediaSetKey2 = (MediaSetKey) activatableViewModel.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_KEY);
                        if (mediaSetKey2 == null) {
                            return true;
                        }
                        mediaSetMediaGridFragment.copySelectedMediaToMediaSet((Iterable) Preconditions.listOf(mediaSetKey2), flags);
                        return true;
                    }
                    return true;
                } else if (itemId2 == 2131361909) {
                    MediaSetMediaGridViewModel selectableMediaListViewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    if (selectableMediaListViewModel != null) {
                        PropertyKey propertyKey3 = MediaSetMediaGridViewModel.CAN_ADD_MEDIA_INTO;
                        Preconditions.checkNotNull(selectableMediaListViewModel);
                        // Removal from a face group needs
                        // CAN_REMOVE_SELECTED_MEDIA_FROM_FACE_GROUP to be true and MEDIA_SET_INFO
                        // to be a FaceGroupItem, whose groupId names the group.
                        if (!((Boolean) selectableMediaListViewModel.getProperty(MediaSetMediaGridViewModel.CAN_REMOVE_SELECTED_MEDIA_FROM_FACE_GROUP)).booleanValue()) {
                            String str7 = LogConfig.TAG;
                            Log.println(6, TaskUtils.galleryTag(selectableMediaListViewModel.getLogTag()), "removeSelectedMediaFromFaceGroup, cannot removing in current state");
                            return true;
                        }
                        Object property = selectableMediaListViewModel.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_INFO);
                        FaceGroupItem faceGroupItem = property instanceof FaceGroupItem ? (FaceGroupItem) property : null;
                        if (faceGroupItem == null) {
                            String str8 = LogConfig.TAG;
                            String galleryTag3 = TaskUtils.galleryTag(selectableMediaListViewModel.getLogTag());
                            String k = StringFormatter.concatObject(selectableMediaListViewModel.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_KEY), "removeSelectedMediaFromFaceGroup, unable to get information of media set ");
                            if (k != null) {
                                String obj3 = k.toString();
                                if (obj3 != null) {
                                    message = obj3;
                                }
                            }
                            Log.println(6, galleryTag3, message);
                            return true;
                        }
                        // Selected keys and the group id are captured before the busy check below.
                        Iterable mediaKeys2 = (Iterable) selectableMediaListViewModel.getSelectedMediaKeys();
                        int i3 = faceGroupItem.groupId;
                        Preconditions.checkNotNull(selectableMediaListViewModel);
                        PropertyKey propertyKey4 = MediaViewModel.isRemovingMediaFromFaceGroupProperty;
                        // isRemovingMediaFromFaceGroupProperty acts as a busy flag: a click while
                        // it is true is logged as a warning and dropped.
                        if (((Boolean) selectableMediaListViewModel.getProperty(propertyKey4)).booleanValue()) {
                            String str9 = LogConfig.TAG;
                            Log.println(5, TaskUtils.galleryTag(selectableMediaListViewModel.getLogTag()), "removeMediaFromFaceGroup, there is another media removing");
                            return true;
                        }
                        // The flag is set before removeMediaFromFaceGroup and reset to false only
                        // when that call returns false; on success this method leaves it true and
                        // exits selection mode.
                        selectableMediaListViewModel.setProperty(propertyKey4, Boolean.TRUE);
                        if (!selectableMediaListViewModel.removeMediaFromFaceGroup(mediaKeys2, i3)) {
                            selectableMediaListViewModel.setProperty(propertyKey4, Boolean.FALSE);
                            return true;
                        }
                        MediaSetMediaGridViewModel mediaSetMediaGridViewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                        if (mediaSetMediaGridViewModel != null) {
                            mediaSetMediaGridViewModel.exitSelectionMode();
                            return true;
                        }
                        return true;
                    }
                    return true;
                } else if (itemId2 == 2131361937) {
                    MediaSetMediaGridViewModel mediaSetMediaGridViewModel2 = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    // Selection mode ends only when copySelectedMedia reports success; a null
                    // view-model or a failed copy leaves the selection as it is.
                    if (mediaSetMediaGridViewModel2 != null && SelectableMediaListViewModel.copySelectedMedia(mediaSetMediaGridViewModel2)) {
                        mediaSetMediaGridViewModel2.exitSelectionMode();
                        return true;
                    }
                    return true;
                } else if (itemId2 == 2131361957) {
                    // This delete passes flags 0; the next id passes permanentDeleteFlag instead.
                    mediaSetMediaGridFragment.deleteSelectedMedia(0L);
                    return true;
                } else if (itemId2 == 2131361958) {
                    mediaSetMediaGridFragment.deleteSelectedMedia(MediaFragment.permanentDeleteFlag);
                    return true;
                } else if (itemId2 == 2131362006) {
                    MediaSetMediaGridViewModel mediaSetMediaGridViewModel3 = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    if (mediaSetMediaGridViewModel3 == null) {
                        return true;
                    }
                    // Exclusion needs CAN_EXCLUDE_SELECTED_MEDIA_FROM_SCENE_GROUP, a SceneGroupKey
                    // in MEDIA_SET_INFO with a non-null sceneGroup, and at least one selected
                    // item.
                    if (!((Boolean) mediaSetMediaGridViewModel3.getProperty(MediaSetMediaGridViewModel.CAN_EXCLUDE_SELECTED_MEDIA_FROM_SCENE_GROUP)).booleanValue()) {
                        String str10 = LogConfig.TAG;
                        Log.println(6, TaskUtils.galleryTag(mediaSetMediaGridViewModel3.getLogTag()), "excludeSelectedMediaFromSceneGroup, excluding media is unavailable");
                        return true;
                    }
                    Object property2 = mediaSetMediaGridViewModel3.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_INFO);
                    SceneGroupKey sceneGroupKey = property2 instanceof SceneGroupKey ? (SceneGroupKey) property2 : null;
                    if (sceneGroupKey != null) {
                        SceneGroup sceneGroup = sceneGroupKey.sceneGroup;
                        if (sceneGroup != null) {
                            // A count of 0 stops here, before the busy flag is read or set.
                            int intValue = ((Number) mediaSetMediaGridViewModel3.getProperty(SelectableMediaListViewModel.selectedMediaCountKey)).intValue();
                            String str11 = LogConfig.TAG;
                            if (intValue == 0) {
                                Log.println(6, TaskUtils.galleryTag(mediaSetMediaGridViewModel3.getLogTag()), "excludeSelectedMediaFromSceneGroup, no selected media");
                                return true;
                            }
                            Iterable mediaKeys3 = (Iterable) mediaSetMediaGridViewModel3.getSelectedMediaKeys();
                            // The single scene group is wrapped in a one-element collection
                            // because excludeMediaFromSceneGroups takes a collection of groups.
                            Collection q = (Collection) Preconditions.listOf(sceneGroup);
                            Preconditions.checkNotNull(mediaSetMediaGridViewModel3);
                            PropertyKey propertyKey5 = MediaViewModel.isExcludingMediaFromSceneGroupsProperty;
                            // Same busy-flag pattern as face-group removal: set before
                            // excludeMediaFromSceneGroups, reset only when it returns false, and
                            // left set when selection mode is exited on success.
                            if (((Boolean) mediaSetMediaGridViewModel3.getProperty(propertyKey5)).booleanValue()) {
                                Log.println(5, TaskUtils.galleryTag(mediaSetMediaGridViewModel3.getLogTag()), "excludeMediaFromSceneGroups, there is another media exclusion");
                                return true;
                            }
                            mediaSetMediaGridViewModel3.setProperty(propertyKey5, Boolean.TRUE);
                            if (mediaSetMediaGridViewModel3.excludeMediaFromSceneGroups(mediaKeys3, q)) {
                                MediaSetMediaGridViewModel mediaSetMediaGridViewModel4 = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                                if (mediaSetMediaGridViewModel4 == null) {
                                    return true;
                                }
                                mediaSetMediaGridViewModel4.exitSelectionMode();
                                return true;
                            }
                            mediaSetMediaGridViewModel3.setProperty(propertyKey5, Boolean.FALSE);
                            return true;
                        }
                    }
                    // Reached when MEDIA_SET_INFO is not a SceneGroupKey or its sceneGroup is
                    // null.
                    String str12 = LogConfig.TAG;
                    Log.println(6, TaskUtils.galleryTag(mediaSetMediaGridViewModel3.getLogTag()), "excludeSelectedMediaFromSceneGroup, no scene group");
                    return true;
                } else if (itemId2 == 2131362066) {
                    // The flag passed is false exactly when the grid's mediaSetKeyProperty equals
                    // MediaSetKey.HIDDEN, and true for any other set, as kind 3 and the default
                    // always pass.
                    SelectableMediaListFragment.toggleHiddenOnSelectedMedia(mediaSetMediaGridFragment, !Preconditions.areEqual(mediaSetMediaGridFragment.getPropertyValue(MediaSetMediaGridFragment.mediaSetKeyProperty), MediaSetKey.HIDDEN));
                    return true;
                } else if (itemId2 == 2131362174) {
                    ActivatableViewModel activatableViewModel2 = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    if (activatableViewModel2 != null) {
                        MediaSetKey mediaSetKey3 = (MediaSetKey) activatableViewModel2.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_KEY);
                        if (mediaSetKey3 == null) {
                            return true;
                        }
                        mediaSetMediaGridFragment.moveSelectedMediaToMediaSet((Iterable) Preconditions.listOf(mediaSetKey3), flags);
                        return true;
                    }
                    return true;
                } else if (itemId2 == 2131362276) {
                    Preconditions.checkNotNull(mediaSetMediaGridFragment);
                    SelectableMediaListViewModel selectableMediaListViewModel3 = (SelectableMediaListViewModel) mediaSetMediaGridFragment.viewModel;
                    if (selectableMediaListViewModel3 == null) {
                        String str13 = LogConfig.TAG;
                        StringFormatter.log(mediaSetMediaGridFragment, 6, "restoreSelectedMedia, no view-model");
                        return true;
                    }
                    // Restoring is refused with a warning when the selected count is 0.
                    int intValue2 = ((Number) selectableMediaListViewModel3.getProperty(SelectableMediaListViewModel.selectedMediaCountKey)).intValue();
                    String str14 = LogConfig.TAG;
                    if (intValue2 == 0) {
                        StringFormatter.log(mediaSetMediaGridFragment, 5, "restoreSelectedMedia, no selected media");
                        return true;
                    }
                    Iterable mediaKeys4 = (Iterable) selectableMediaListViewModel3.getSelectedMediaKeys();
                    Preconditions.checkNotNull(mediaSetMediaGridFragment);
                    MediaViewModel mediaViewModel2 = (MediaViewModel) mediaSetMediaGridFragment.viewModel;
                    PropertyKey propertyKey6 = MediaFragment.restorationConfirmationProperty;
                    boolean confirmationShown;
                    if (mediaViewModel2 == null) {
                        StringFormatter.log(mediaSetMediaGridFragment, 6, "restoreMedia, no view-model");
                        confirmationShown = false;
                    } else if (!((Boolean) mediaSetMediaGridFragment.getPropertyValue(propertyKey6)).booleanValue()) {
                        MediaDialogFactory mediaDialogFactory2 = new MediaDialogFactory(mediaKeys4, 0);
                        MutableRef mutableRef = mediaSetMediaGridFragment.restorationConfirmation;
                        // confirmWithDialog gets the selected keys through the factory and the
                        // fragment's restorationConfirmation reference, and its boolean result
                        // decides the next step.
                        confirmationShown = mediaSetMediaGridFragment.confirmWithDialog("confirmRestoringMedia", propertyKey6, mutableRef, mediaDialogFactory2, MediaFragment.MediaRestorationConfirmationListener.class, null);
                    } else {
                        StringFormatter.log(mediaSetMediaGridFragment, 5, "restoreMedia, waiting for confirmation of restoring media");
                        confirmationShown = false;
                    }
                    // Selection mode is exited only when confirmWithDialog returned true and the
                    // confirmation property reads false afterwards; if the property is still true,
                    // the selection is kept.
                    if (!confirmationShown || ((Boolean) mediaSetMediaGridFragment.getPropertyValue(propertyKey6)).booleanValue()) {
                        return true;
                    }
                    selectableMediaListViewModel3.exitSelectionMode();
                    return true;
                } else if (itemId2 == 2131362333) {
                    SelectableMediaListFragment.attachSelectedMedia(mediaSetMediaGridFragment);
                    return true;
                } else if (itemId2 != 2131362336) {
                    return true;
                } else {
                    SelectableMediaListFragment.shareSelectedMedia(mediaSetMediaGridFragment);
                    return true;
                }
            case 2:
                DecelerateInterpolator interpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                Preconditions.checkNotNullParameter(menuItem, "menuItem");
                PropertyKey propertyKey8 = Fragment.resumedProperty;
                CommonFilmstripFragment commonFilmstripFragment = (CommonFilmstripFragment) mediaFragment;
                // The filmstrip handles the click only when it is resumed, its menu items are
                // enabled, it is not going back to the previous page and menu items are not
                // blocked; if any check fails, false is returned without calling
                // handleMenuItemClick.
                return ((Boolean) commonFilmstripFragment.getPropertyValue(propertyKey8)).booleanValue()
                        && ((Boolean) commonFilmstripFragment.getPropertyValue(FilmstripFragment.menuItemsEnabledProperty)).booleanValue()
                        && !((Boolean) commonFilmstripFragment.getPropertyValue(Fragment.backingToPreviousPageProperty)).booleanValue()
                        && !((Boolean) commonFilmstripFragment.getPropertyValue(FilmstripFragment.menuItemsBlockedProperty)).booleanValue()
                        ? commonFilmstripFragment.handleMenuItemClick(menuItem)
                        : false;
            case 3:
                int i4 = EntryMediaGridFragment.filmstripRequestCode;
                Preconditions.checkNotNullParameter(menuItem, "it");
                EntryMediaGridFragment entryMediaGridFragment = (EntryMediaGridFragment) mediaFragment;
                entryMediaGridFragment.getClass();
                int itemId3 = menuItem.getItemId();
                // Uses the same ids as the matching actions in kind 1, without the face-group,
                // permanent-delete, scene-group and restore actions; copy and move receive the
                // empty mediaKeys list as their target sets.
                if (itemId3 == 2131361863) {
                    entryMediaGridFragment.copySelectedMediaToMediaSet(mediaKeys, MediaFragment.copyFlagsMask);
                    return true;
                } else if (itemId3 == 2131361937) {
                    SelectableMediaListViewModel selectableMediaListViewModel4 = (EntryMediaGridViewModel) entryMediaGridFragment.viewModel;
                    if (selectableMediaListViewModel4 != null && SelectableMediaListViewModel.copySelectedMedia(selectableMediaListViewModel4)) {
                        selectableMediaListViewModel4.exitSelectionMode();
                        return true;
                    }
                    return true;
                } else if (itemId3 == 2131361957) {
                    entryMediaGridFragment.deleteSelectedMedia(0L);
                    return true;
                } else if (itemId3 == 2131362066) {
                    // The hidden flag is always true here, with no check of the current media set.
                    SelectableMediaListFragment.toggleHiddenOnSelectedMedia(entryMediaGridFragment, true);
                    return true;
                } else if (itemId3 == 2131362174) {
                    entryMediaGridFragment.moveSelectedMediaToMediaSet(mediaKeys, MediaFragment.copyFlagsMask);
                    return true;
                } else if (itemId3 == 2131362333) {
                    SelectableMediaListFragment.attachSelectedMedia(entryMediaGridFragment);
                    return true;
                } else if (itemId3 != 2131362336) {
                    return true;
                } else {
                    SelectableMediaListFragment.shareSelectedMedia(entryMediaGridFragment);
                    return true;
                }
            default:
                PropertyKey propertyKey7 = MediaSearchFragment.searchFocusedProperty;
                Preconditions.checkNotNullParameter(menuItem, "it");
                // The MediaSearchFragment is held as its SelectableMediaListFragment supertype,
                // and only the selection actions reachable through that type are used.
                SelectableMediaListFragment selectableMediaListFragment = (MediaSearchFragment) mediaFragment;
                selectableMediaListFragment.getClass();
                int itemId4 = menuItem.getItemId();
                // Handles a subset of kind 3's ids with no entry for 2131361937, so that id and
                // any unknown id just return true without an action.
                if (itemId4 == 2131361863) {
                    selectableMediaListFragment.copySelectedMediaToMediaSet(mediaKeys, MediaFragment.copyFlagsMask);
                    return true;
                } else if (itemId4 == 2131361957) {
                    selectableMediaListFragment.deleteSelectedMedia(0L);
                    return true;
                } else if (itemId4 == 2131362066) {
                    SelectableMediaListFragment.toggleHiddenOnSelectedMedia(selectableMediaListFragment, true);
                    return true;
                } else if (itemId4 == 2131362174) {
                    selectableMediaListFragment.moveSelectedMediaToMediaSet(mediaKeys, MediaFragment.copyFlagsMask);
                    return true;
                } else if (itemId4 == 2131362333) {
                    SelectableMediaListFragment.attachSelectedMedia(selectableMediaListFragment);
                    return true;
                } else if (itemId4 != 2131362336) {
                    return true;
                } else {
                    SelectableMediaListFragment.shareSelectedMedia(selectableMediaListFragment);
                    return true;
                }
        }
    }
}
