/*
 * Dispatches toolbar menu clicks for several screens, chosen by type, with target holding that
 * screen's fragment or view model. The same class also acts as a preference click callback that
 * starts the face group reset confirmation on the settings screen. The merge and reset paths share
 * one pattern. A click is refused while a confirmation or progress dialog is already recorded on
 * the fragment, and an activity with a fragment manager is required. The confirmation dialog is
 * then created, stored on the fragment and shown. If any Throwable occurs, the stored dialog is
 * cleared so a later click can try again.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.media2.FaceEvents;
import app.media2.FaceManager;
import settings.PreferenceClickCallback;

import com.taltato.gallery.lifecycle.EntryMediaGridViewModel;
import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;

public final class MenuItemClickListener2 implements Toolbar.OnMenuItemClickListener, PreferenceClickCallback {
    
    // Selects which screen's menu handling this instance runs.
    public final int type;
    /**
     * Must be of the class that the type's branch casts to, and a GallerySettingsFragment when
     * used as a preference callback. Otherwise the cast throws ClassCastException.
     */
    public final Object target;
    
    public MenuItemClickListener2(int type, Object target) {
        this.type = type;
        this.target = target;
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean retVal = false;
        Object t = target;
        int type = this.type;
        switch (type) {
            case 0: {
                FaceGroupMediaSetGridFragment fragment = (FaceGroupMediaSetGridFragment) t;
                int itemId = menuItem.getItemId();
                // This item id leaves selection mode through the view model, if one is attached.
                if (itemId == 2131361922) {
                    SelectableMediaSetListViewModel viewModel = (FaceGroupMediaSetGridViewModel) fragment.viewModel;
                    if (viewModel != null) {
                        viewModel.exitSelectionMode();
                    }
                } else if (itemId == 2131362160) {
                    // A recorded confirmation or progress dialog means a merge is already being
                    // confirmed or run. The click is then only logged, and no second dialog is
                    // opened.
                    if (fragment.mergingConfirmationDialog != null) {
                        Log.println(5, TaskUtils.galleryTag(fragment.getLogTag()), "mergeSelectedMediaSets, confirming");
                    } else if (fragment.mergingProgressDialog != null) {
                        Log.println(5, TaskUtils.galleryTag(fragment.getLogTag()), "mergeSelectedMediaSets, merging face groups");
                    } else {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (fragmentManager != null) {
                                FaceGroupsMergingConfirmationDialogFragment confirmationFragment;
                                try {
                                    Log.println(5, TaskUtils.galleryTag(fragment.getLogTag()), "mergeSelectedMediaSets, start confirmation");

                                    confirmationFragment = new FaceGroupsMergingConfirmationDialogFragment();
                                    // The dismiss callback is set and the dialog recorded before
                                    // show is called. A second click that arrives before the
                                    // dialog appears is therefore already stopped by the guard
                                    // above.
                                    confirmationFragment.dismissCallback = fragment.new FaceGroupsMergingConfirmationListener();
                                    fragment.mergingConfirmationDialog = confirmationFragment;
                                    confirmationFragment.show(fragmentManager, "face_groups_merging_confirmation_fragment_tag");
                                } catch (Throwable e) {
                                    confirmationFragment = null;

                                    fragment.mergingConfirmationDialog = confirmationFragment;
                                    return true;
                                }
                                
                                return true;
                            }
                        }
                        
                        // Reached when the fragment has no activity or no fragment manager.
                        // Nothing is shown, but the click is still reported as handled.
                        Log.println(6, TaskUtils.galleryTag(fragment.getLogTag()), "mergeSelectedMediaSets, no fragment manager");
                    }
                    return true;
                } else {
                    return retVal;
                }
                return true;
            }

            case 2: {
                CommonFilmstripFragment fragment = (CommonFilmstripFragment) t;
                // Menu items are forwarded only while the filmstrip is resumed, is showing media
                // content, is not going back to the previous page and is not scrolling the pager.
                // In any other state false is returned.
                if ((Boolean) fragment.getPropertyValue(Fragment.resumedProperty) && (Boolean) fragment.getPropertyValue(FilmstripFragment.isMediaContentVisible) && !(Boolean) fragment.getPropertyValue(Fragment.backingToPreviousPageProperty) && !(Boolean) fragment.getPropertyValue(FilmstripFragment.isScrollingMediaViewPager)) {
                    retVal = fragment.handleMenuItemClick(menuItem);
                }
                return retVal;
            }

            case 3: {
                // Only the id that exits selection mode is acted on, and the view model may be
                // absent. Any other item is still reported as handled.
                if (menuItem.getItemId() == 2131361922) {
                    SelectableMediaListViewModel selectableViewModel = (EntryMediaGridViewModel) ((EntryMediaGridFragment) t).viewModel;
                    if (selectableViewModel != null) {
                        selectableViewModel.exitSelectionMode();
                    }
                }
                return true;
            }

            case 5: {
                if (menuItem.getItemId() == 2131362030) {
                    ((MediaSelectionFragment) t).sendMediaSelection();
                }
                return true;
            }

            case 6: {
                int itemId = menuItem.getItemId();
                // Here target is the view model itself rather than a fragment.
                if (itemId == 2131361922) {
                    ((MediaSetGridViewModel) t).exitSelectionMode();
                }
                return true;
            }

            // Any type not listed above, including 1 and 4, lands here and casts target to
            // MediaSetSelectionFragment.
            default: {
                int itemId = menuItem.getItemId();
                if (itemId == 2131361943) {
                    final MediaSetSelectionFragment selectionFragment = (MediaSetSelectionFragment) t;

                    selectionFragment.createMediaSet();
                }
                return true;
            }
        }
    }
    
    /**
     * The type field is ignored here: target is always cast to GallerySettingsFragment.
     */
    @Override
    public void onPreferenceClick(Preference preference) {
        GallerySettingsFragment fragment = (GallerySettingsFragment) target;
        // This is the same guard as the merge path. An open reset confirmation or reset progress
        // dialog turns the click into a log entry only.
        if (fragment.resettingConfirmationDialog != null) {
            Log.println(5, TaskUtils.galleryTag("GallerySettingsFragment"), "resetFaceGroups, confirming");
        } else if (fragment.resettingProgressDialog != null) {
            Log.println(5, TaskUtils.galleryTag("GallerySettingsFragment"), "resetFaceGroups, resetting face groups");
        } else {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    FaceManager faceManager = (FaceManager) fragment.faceGroupsViewModel.getValue();
                    // While faces are not ready, the reset is refused with a long toast. The
                    // previous toast is cancelled first and the new one kept, so repeated clicks
                    // replace the message instead of queuing more.
                    if (!(Boolean) ((BaseComponent) faceManager).getProperty(FaceEvents.ARE_FACES_READY)) {
                        Toast toast = fragment.toast;
                        if (toast != null) {
                            toast.cancel();
                        }

                        Toast toast2 = Toast.makeText(fragment.requireActivity(), 2131887072, Toast.LENGTH_LONG);
                        toast2.show();

                        fragment.toast = toast2;
                        return;
                    }
                    Toast toast3 = fragment.toast;
                    if (toast3 != null) {
                        toast3.cancel();
                    }
                    // Once the reset can go ahead, any pending toast is dismissed and forgotten.
                    fragment.toast = null;
                    FaceGroupsResettingConfirmationDialogFragment confirmationFragment;
                    try {
                        Log.println(5, TaskUtils.galleryTag("GallerySettingsFragment"), "resetFaceGroups, start confirmation");

                        confirmationFragment = new FaceGroupsResettingConfirmationDialogFragment();
                        confirmationFragment.dismissCallback = fragment.new FaceGroupsResettingConfirmationListener();
                        fragment.resettingConfirmationDialog = confirmationFragment;
                        confirmationFragment.show(fragmentManager, "confirm_resetting_face_groups");
                    } catch (Throwable e) {
                        confirmationFragment = null;

                        fragment.resettingConfirmationDialog = confirmationFragment;
                        return;
                    }
                    
                    return;
                }
            }
            // Reached only when the fragment has no activity or no fragment manager.
            Log.println(6, TaskUtils.galleryTag("GallerySettingsFragment"), "resetFaceGroups, no fragment manager");
        }
    }
}
