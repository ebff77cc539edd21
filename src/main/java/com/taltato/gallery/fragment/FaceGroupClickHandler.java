/*
 * Handles three jobs in one Function1, chosen by mode: modes 0 and 1 refresh the fragment's
 * toolbar and return Unit, and any other mode handles a click on a face group grid item and
 * returns a Boolean telling whether the click was consumed. For a click, the media set key is
 * logged first. In selection mode the set's selection is toggled through the fragment's view
 * model. Otherwise the hosting EntryActivity is asked to open that set's media grid, but only
 * while its view mode is the face group media set grid. Each failure is logged at error priority
 * and leaves the result false.
 */
package com.taltato.gallery.fragment;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;

import app.entry.callbacks.ViewMode;
import app.collection.TaskUtils;
import app.media2.FaceGroupItem;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.property.PropertyKey;
import app.util.StringFormatter;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.TouchableViewHolder;

public final class FaceGroupClickHandler implements kotlin.jvm.functions.Function1 {
    public final FaceGroupMediaSetGridFragment fragment;
    /**
     * Fixed at construction, so one class can back several listeners of the same fragment: 0 and 1
     * refresh the toolbar, and every other value handles clicks.
     */
    public final int mode;

    public FaceGroupClickHandler(FaceGroupMediaSetGridFragment faceGroupMediaSetGridFragment, int mode) {
        this.mode = mode;
        this.fragment = faceGroupMediaSetGridFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        FaceGroupMediaSetGridFragment faceGroupMediaSetGridFragment = this.fragment;
        switch (this.mode) {
            case 0:
                faceGroupMediaSetGridFragment.updateToolbar();
                break;
            case 1:
                faceGroupMediaSetGridFragment.updateToolbar();
                break;
            default:
                // In click mode the argument must be a TouchableViewHolder whose element is a
                // FaceGroupItem; any other type fails the cast with a ClassCastException.
                BindingHolder holder = (TouchableViewHolder) obj;
                MediaSet element = (FaceGroupItem) holder.element;
                // Becomes true only when a selection toggle reports a change or the media grid
                // opens, so the caller can tell whether the click was consumed.
                boolean handled = false;
                // A holder with no bound item returns false without logging anything.
                if (element != null) {
                    // The log tag, the properties and the view model all come from the fragment
                    // seen as a CommonFaceGroupMediaSetGridFragment, so the handler only works
                    // with that subtype.
                    CommonFaceGroupMediaSetGridFragment commonFaceGroupMediaSetGridFragment = (CommonFaceGroupMediaSetGridFragment) faceGroupMediaSetGridFragment;
                    String logTag = TaskUtils.galleryTag(commonFaceGroupMediaSetGridFragment.getLogTag());
                    MediaSetKey mediaSetKey = element.key;
                    String clickMessage = "onMediaSetClick, media set: " + mediaSetKey;
                    String message = "null";
                    String text;
                    if (clickMessage == null || (text = clickMessage.toString()) == null) {
                        text = "null";
                    }
                    // Priority 3 is Log.DEBUG, so the click is logged before any decision is made.
                    Log.println(3, logTag, text);
                    PropertyKey selectionModeKey = SelectableMediaSetListFragment.selectionModeProperty;
                    SelectableMediaSetListViewModel selectableViewModel;
                    boolean selectionChanged;
                    // In selection mode a click toggles the selection of the media set
                    if ((Boolean) commonFaceGroupMediaSetGridFragment.getPropertyValue(selectionModeKey)
                            && (selectableViewModel = (FaceGroupMediaSetGridViewModel) commonFaceGroupMediaSetGridFragment.viewModel) != null) {
                        // If select or unselect reports no change, control falls through to the
                        // opening branch, where the selection mode check below keeps handled
                        // false.
                        selectionChanged = selectableViewModel.isMediaSetSelected(mediaSetKey)
                                ? selectableViewModel.unselectMediaSet(mediaSetKey)
                                : selectableViewModel.selectMediaSet(mediaSetKey);
                    } else {
                        selectionChanged = false;
                    }
                    if (!selectionChanged) {
                        // The selection property is read again here, so a click in selection mode
                        // that changed nothing never opens a grid.
                        if (!(Boolean) commonFaceGroupMediaSetGridFragment.getPropertyValue(selectionModeKey)) {
                            FragmentActivity fragmentActivity = commonFaceGroupMediaSetGridFragment.getActivity();
                            EntryActivity entryActivity;
                            // A missing activity and an activity of another type are treated
                            // alike: an error is logged and the click is not handled.
                            if (fragmentActivity instanceof EntryActivity) {
                                entryActivity = (EntryActivity) fragmentActivity;
                            } else {
                                entryActivity = null;
                            }
                            if (entryActivity == null) {
                                Log.println(6, TaskUtils.galleryTag(commonFaceGroupMediaSetGridFragment.getLogTag()), "onMediaSetClick, no activity");
                            } else {
                                PropertyKey viewModeKey = EntryActivity.viewModeProperty;
                                // Opening is refused unless the activity currently shows the face
                                // group grid; the log then records the mode it reports instead.
                                if (entryActivity.getProperty(viewModeKey) != ViewMode.FACE_GROUP_MEDIA_SET_GRID) {
                                    String errorTag = TaskUtils.galleryTag(commonFaceGroupMediaSetGridFragment.getLogTag());
                                    String errorText = StringFormatter.withPrefix(entryActivity.getProperty(viewModeKey),
                                            "onMediaSetClick, current view mode of activity is ");
                                    // The message keeps the literal "null" unless the formatter
                                    // returns text.
                                    if (errorText != null) {
                                        String str = errorText.toString();
                                        if (str != null) {
                                            message = str;
                                        }
                                    }
                                    Log.println(6, errorTag, message);
                                } else {
                                    // Only a true result from openMediaSetMediaGrid counts as
                                    // handled; false is logged together with the media set key.
                                    if (!entryActivity.openMediaSetMediaGrid(false, mediaSetKey, true)) {
                                        String errorTag = TaskUtils.galleryTag(commonFaceGroupMediaSetGridFragment.getLogTag());
                                        String errorText = StringFormatter.withKeyPrefix(mediaSetKey, "onMediaSetClick, failed to open media grid for ");
                                        if (errorText != null) {
                                            String str = errorText.toString();
                                            if (str != null) {
                                                message = str;
                                            }
                                        }
                                        Log.println(6, errorTag, message);
                                    } else {
                                        handled = true;
                                    }
                                }
                            }
                        }
                    } else {
                        handled = true;
                    }
                }
                // Click mode returns a Boolean while modes 0 and 1 return Unit, so callers must
                // know which mode they built.
                return handled;
        }
        return unit;
    }
}
