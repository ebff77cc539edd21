/*
 * Handles toolbar menu clicks for a media-set grid fragment; kind 0 serves the main toolbar and
 * any other value the selection toolbar. The main toolbar ignores clicks unless the fragment is
 * resumed and not going back. It then dispatches by item id to adding media to the set, choosing a
 * profile picture, permanently deleting trashed media, renaming a face group, or flipping the sort
 * direction. The selection toolbar exits selection mode for one item and hands every other item to
 * a MenuItemClickListener of kind 1. Fragment state, such as the renaming dialog and the
 * profile-picture flag, keeps an action from starting twice.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.MenuItem;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import androidx.fragment.app.FragmentManager;
import app.media2.FaceGroupItem;
import app.media2.MediaInfo2;
import app.media2.MediaSetKey;
import app.media2.SortOrder;
import androidx.appcompat.widget.Toolbar.OnMenuItemClickListener;
import app.event.AppPrefs;
import app.property.PropertyKey;
import app.util.StringFormatter;
import app.util.AppInstanceHelper;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.lifecycle.MediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class MenuItemClickListener3 implements OnMenuItemClickListener {
    public final int kind;
    public final MediaSetMediaGridFragment fragment;

    public MenuItemClickListener3(MediaSetMediaGridFragment mediaSetMediaGridFragment, int i5) {
        this.kind = i5;
        this.fragment = mediaSetMediaGridFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Returned on every path past the resume check, including unmatched ids and actions that
        // stop early after logging.
        boolean z = true;
        MediaSetMediaGridFragment mediaSetMediaGridFragment = this.fragment;
        switch (this.kind) {
            case 0:
                PropertyKey propertyKey = MediaSetMediaGridFragment.MENU_STATE_KEY;
                // Returning false while paused or navigating back reports the click as not
                // consumed.
                if (!((Boolean) mediaSetMediaGridFragment.getPropertyValue(Fragment.resumedProperty)).booleanValue() || ((Boolean) mediaSetMediaGridFragment.getPropertyValue(Fragment.backingToPreviousPageProperty)).booleanValue()) {
                    return false;
                }
                int itemId = menuItem.getItemId();
                if (itemId == 2131361862) {
                    MediaSetMediaGridViewModel mediaSetMediaGridViewModel = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    if (mediaSetMediaGridViewModel != null) {
                        MediaSetKey mediaSetKey = (MediaSetKey) mediaSetMediaGridViewModel.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_KEY);
                        if (mediaSetKey != null) {
                            // Nothing happens when there is no view model or the set key is still
                            // null.
                            MediaFragment.selectMediaToMediaSet(mediaSetMediaGridFragment, mediaSetKey, MediaSetKey.DESTINATION);
                        }
                    }
                } else if (itemId == 2131361910) {
                    MediaSetMediaGridViewModel mediaSetMediaGridViewModel2 = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    if (mediaSetMediaGridViewModel2 != null) {
                        MediaSetKey mediaSetKey2 = (MediaSetKey) mediaSetMediaGridViewModel2.getProperty(MediaSetMediaGridViewModel.MEDIA_SET_KEY);
                        if (mediaSetKey2 != null) {
                            PropertyKey propertyKey2 = MediaSetMediaGridFragment.PROFILE_PICTURE_KEY;
                            // The flag stores the result of selectMedia, so while it is true a
                            // second click only logs a warning instead of starting another
                            // selection.
                            if (!((Boolean) mediaSetMediaGridFragment.getPropertyValue(propertyKey2)).booleanValue()) {
                                mediaSetMediaGridFragment.putPropertyValue(propertyKey2, mediaSetMediaGridFragment.selectMedia(mediaSetKey2, true, 2131886149));
                            } else {
                                String str = LogConfig.TAG;
                                app.util.StringFormatter.log(mediaSetMediaGridFragment, 5, "onMenuItemClick, Already changing profile picture");
                            }
                        }
                    }
                } else if (itemId == 2131361958) {
                    Intrinsics.checkNotNull(mediaSetMediaGridFragment);
                    // Only items that are MediaInfo2 and report isTrashed() are collected; other
                    // list entries such as headers are skipped.
                    List arrayList = new ArrayList();
                    List objectList = mediaSetMediaGridFragment.getCurrentMediaList();
                    for (Object next : objectList == null ? EmptyList.INSTANCE : objectList) {
                        if (next instanceof MediaInfo2) {
                            MediaInfo2 mediaInfo2 = (MediaInfo2) next;
                            if (mediaInfo2.isTrashed()) {
                                arrayList.add(mediaInfo2.getKey());
                            }
                        }
                    }
                    // An empty result, including one from a null current list, only logs.
                    // Otherwise the count is logged and the collected keys are deleted with the
                    // permanent-delete flag.
                    if (!arrayList.isEmpty()) {
                        String str2 = LogConfig.TAG;
                        String tag = TaskUtils.getLogTag(mediaSetMediaGridFragment.getLogName());
                        String message = StringFormatter.wrapCount("deleteTrashedMedia, start deleting ", " trashed media", arrayList.size());
                        String text = "null";
                        if (message != null) {
                            String messageText = message.toString();
                            if (messageText != null) {
                                text = messageText;
                            }
                        }
                        Log.println(5, tag, text);
                        mediaSetMediaGridFragment.deleteMedia(arrayList, MediaFragment.permanentDeleteFlag);
                    } else {
                        String str3 = LogConfig.TAG;
                        app.util.StringFormatter.log(mediaSetMediaGridFragment, 5, "deleteTrashedMedia, no trashed media to delete");
                    }
                } else if (itemId == 2131362274) {
                    MediaSetMediaGridViewModel mediaSetMediaGridViewModel3 = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    String str4 = "changeFaceGroupName, there is another face group renaming confirmation";
                    String str5 = "changeFaceGroupName, no view-model";
                    // Each check logs at error priority (6) and opens no dialog: no view model, a
                    // renaming dialog already open, or renaming not allowed in the current state.
                    if (mediaSetMediaGridViewModel3 == null) {
                        String str6 = LogConfig.TAG;
                        app.util.StringFormatter.log(mediaSetMediaGridFragment, 6, str5);
                    } else if (mediaSetMediaGridFragment.faceGroupRenamingDialog != null) {
                        String str7 = LogConfig.TAG;
                        app.util.StringFormatter.log(mediaSetMediaGridFragment, 6, str4);
                    } else if (!((Boolean) mediaSetMediaGridViewModel3.getProperty(MediaSetMediaGridViewModel.CAN_CHANGE_FACE_GROUP_NAME)).booleanValue()) {
                        String str8 = LogConfig.TAG;
                        app.util.StringFormatter.log(mediaSetMediaGridFragment, 6, "changeFaceGroupName, cannot rename face group in current state");
                    } else {
                        Object propertyValue = mediaSetMediaGridFragment.getPropertyValue(MediaSetMediaGridFragment.MEDIA_SET_ITEM_KEY);
                        FaceGroupItem faceGroupItem = propertyValue instanceof FaceGroupItem ? (FaceGroupItem) propertyValue : null;
                        if (faceGroupItem == null) {
                            String str9 = LogConfig.TAG;
                            String tag = TaskUtils.getLogTag(mediaSetMediaGridFragment.getLogName());
                            String message = "changeFaceGroupName, media set " + mediaSetMediaGridFragment.getPropertyValue(MediaSetMediaGridFragment.MEDIA_SET_NAME_KEY) + " not found";
                            String text = "null";
                            if (message != null) {
                                String messageText = message.toString();
                                if (messageText != null) {
                                    text = messageText;
                                }
                            }
                            Log.println(6, tag, text);
                            // z is still true here, so the click counts as handled even though no
                            // dialog opens when the set item is not a FaceGroupItem.
                            return z;
                        }
                        String str10 = LogConfig.TAG;
                        String tag = TaskUtils.getLogTag(mediaSetMediaGridFragment.getLogName());
                        String message = app.util.StringFormatter.prefixed(faceGroupItem.groupId, "changeFaceGroupName, confirm renaming name of face group #");
                        String text = "null";
                        if (message != null) {
                            String messageText = message.toString();
                            if (messageText != null) {
                                text = messageText;
                            }
                        }
                        Log.println(3, tag, text);
                        int i7 = faceGroupItem.groupId;
                        CharSequence charSequence = (CharSequence) mediaSetMediaGridViewModel3.getProperty(MediaSetMediaGridViewModel.FACE_GROUP_NAME);
                        // The dialog is pre-filled with the view model's current group name and
                        // carries the group id, so its result can be tied to this group.
                        FaceGroupRenamingConfirmationDialogFragment faceGroupRenamingConfirmationDialogFragment = new FaceGroupRenamingConfirmationDialogFragment(0);
                        faceGroupRenamingConfirmationDialogFragment.setTitleRes(2131886218);
                        faceGroupRenamingConfirmationDialogFragment.setMaxLength(30);
                        faceGroupRenamingConfirmationDialogFragment.faceGroupId = i7;
                        faceGroupRenamingConfirmationDialogFragment.setText(charSequence);
                        // Dismissal is reported to an inner listener bound to this fragment
                        // instance.
                        faceGroupRenamingConfirmationDialogFragment.dismissCallback = mediaSetMediaGridFragment.new FaceGroupRenamingConfirmationListener();
                        FragmentManager fragmentManager = mediaSetMediaGridFragment.getParentFragmentManager();
                        AppPrefs appPrefs = GalleryApplication.componentSelectedInChooserEvent;
                        faceGroupRenamingConfirmationDialogFragment.show(fragmentManager, AppInstanceHelper.generateFragmentId());
                        // Storing the dialog feeds the faceGroupRenamingDialog check above, which
                        // blocks a second dialog while this one is set.
                        mediaSetMediaGridFragment.faceGroupRenamingDialog = faceGroupRenamingConfirmationDialogFragment;
                    }
                } else if (itemId == 2131362400) {
                    MediaSetMediaGridViewModel mediaSetMediaGridViewModel4 = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    if (mediaSetMediaGridViewModel4 != null) {
                        Intrinsics.checkNotNull(mediaSetMediaGridViewModel4);
                        PropertyKey propertyKey3 = MediaGridViewModel.mediaSortDirectionKey;
                        Object property = mediaSetMediaGridViewModel4.getProperty(propertyKey3);
                        SortOrder sortOrder = SortOrder.DESCENDING;
                        // Toggles the order: DESCENDING becomes ASCENDING, and any other value,
                        // including null, becomes DESCENDING.
                        if (property == sortOrder) {
                            sortOrder = SortOrder.ASCENDING;
                        }
                        mediaSetMediaGridViewModel4.setProperty(propertyKey3, sortOrder);
                        mediaSetMediaGridViewModel4.getProperty(propertyKey3);
                    }
                }
                return z;
            default:
                PropertyKey propertyKey4 = MediaSetMediaGridFragment.MENU_STATE_KEY;
                // Only this id is handled directly here; with a view model present it exits
                // selection mode and the break reaches the final return true.
                if (menuItem.getItemId() == 2131361922) {
                    MediaSetMediaGridViewModel mediaSetMediaGridViewModel5 = (MediaSetMediaGridViewModel) mediaSetMediaGridFragment.viewModel;
                    if (mediaSetMediaGridViewModel5 != null) {
                        mediaSetMediaGridViewModel5.exitSelectionMode();
                        break;
                    }
                }
                // The selection toolbar's other items carry the footer's ids (MediaSetMediaGridUpdater shows them per set).
                if (menuItem.getItemId() != 2131361922) return new MenuItemClickListener(mediaSetMediaGridFragment, 1).onMenuItemClick(menuItem);
                // Reached when this id was clicked without a view model; the click still returns
                // true and selection mode stays on.
                break;
        }
        return z;
    }
}
