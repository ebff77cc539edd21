/*
 * Bundles many unrelated gallery callbacks into one Function1: the kind code picks a branch of
 * invoke, and target holds that branch's fragment, view-model, key or other object, cast on each
 * call. Kinds 0, 2, 8, 12 and 15 handle item clicks and return a Boolean saying whether the click
 * was handled, while 13 and 14 pass on the result of the fragment's suggestion handler. Kinds 4,
 * 9, 10 and 11 are predicates that match a holder's bound item against target. Kinds 1, 3, 5, 6, 7
 * and the default perform side effects and return Unit. The function itself keeps no state beyond
 * its two final fields.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.View;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.collection.ObjectPool;
import app.core.BaseComponent;
import app.core.PermissionFlags;
import app.core.PermissionFlagsSource;
import app.gallery.filter.MediaItemKey;
import app.gallery.filter.MediaSectionHeader;
import app.gallery.filter.Suggestion;
import app.gallery.filter.ViewMode2;
import app.gallery.filter.ViewState;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripPhotoBookItemViewHolder;
import app.gallery.ui.FilmstripViewHolder;
import app.gallery.ui.TouchableViewHolder;
import app.gallery.ui.TextCheckHolder;
import app.gallery.ui.ViewUtilsKt;
import app.media2.FaceGroupItem;
import app.media2.MediaContainer;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.PooledRequest;
import app.task.Task;
import app.util.MediaSetRequests;
import kotlin.Unit;
import app.collection.ArrayUtils;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.taltato.gallery.lifecycle.CommonFilmstripViewModel;
import com.taltato.gallery.lifecycle.EntryMediaSetSettingsViewModel;
import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import app.event.AppPrefs;
import app.property.PropertyKey;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.property.ChainedPropertyRef;

import java.io.Closeable;
import java.io.IOException;

public final class SwitchedFunction implements Function1 {

    /**
     * Kind-specific object, such as a fragment, view-model, MediaInfo2, MediaKey or ObjectRef;
     * invoke casts it to the type its branch expects, so a mismatch with kind throws
     * ClassCastException.
     */
    public final Object target;

    /**
     * Chooses the invoke branch; values 0 to 15 each have a case, and every other value runs the
     * PhotoBook default.
     */
    public final int kind;

    /**
     * The argument type also depends on kind: most branches take a view holder, kind 1 takes a
     * PermissionFlagsSource, and kinds 5 and 6 take a Task; the cast throws if the caller passes
     * another type.
     */
    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            // Filmstrip thumbnail click on a bound MediaInfo2; the click is refused with FALSE
            // while the media pager is scrolling or when the view-model is not bound.
            case 0:
                TouchableViewHolder previewHolder = (TouchableViewHolder) obj;
                Preconditions.checkNotNullParameter(previewHolder, "holder");
                Object previewElement = previewHolder.element;
                Preconditions.checkNotNull(previewElement);
                MediaInfo2 mediaInfo2 = (MediaInfo2) previewElement;
                int position = previewHolder.getAdapterPosition();
                CommonFilmstripFragment commonFilmstripFragment = (CommonFilmstripFragment) this.target;
                commonFilmstripFragment.getClass();
                if (!((Boolean) commonFilmstripFragment.getPropertyValue(FilmstripFragment.isScrollingMediaViewPager)).booleanValue()) {
                    // Cleared before the view-model check, so even a click that returns FALSE for
                    // an unbound view-model drops the initial-media flag.
                    commonFilmstripFragment.hasInitialMedia = false;
                    CommonFilmstripViewModel commonFilmstripViewModel = (CommonFilmstripViewModel) commonFilmstripFragment.viewModel;
                    if (commonFilmstripViewModel != null) {
                        PropertyKey propertyKey = FilmstripViewModel.currentMediaPosition;
                        int intValue = ((Number) commonFilmstripViewModel.getProperty(propertyKey)).intValue();
                        // A click on another thumbnail moves the current position and passes the
                        // signed distance as scroll direction: current 3 and clicked 5 give 2, and
                        // clicked 1 gives -2.
                        if (intValue != position) {
                            commonFilmstripViewModel.setPropertyValue(propertyKey, Integer.valueOf(position));
                            commonFilmstripFragment.setLastMediaViewPagerScrollDirection(position - intValue);
                            return Boolean.TRUE;
                        } else if (mediaInfo2 instanceof MediaContainer) {
                            // Clicking the thumbnail already shown opens the grouped filmstrip
                            // only for a MediaContainer and returns whether that opened; any other
                            // media just returns TRUE.
                            return Boolean.valueOf(commonFilmstripFragment.openGroupedMediaFilmstrip(true));
                        }
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            // When a permission source arrives, watches its read-media-granted flag with an
            // EntryGridCallback of kind 8 and hands the returned handle to the fragment's
            // addCloseable; the source must also be a BaseComponent, or the cast throws.
            case 1:
                PermissionFlagsSource permissionFlagsSource = (PermissionFlagsSource) obj;
                int requestCode = EntryMediaGridFragment.filmstripRequestCode;
                Preconditions.checkNotNullParameter(permissionFlagsSource, "it");
                PermissionFlagsSource.FLAGS.getClass();
                PropertyKey propertyKey2 = PermissionFlags.readMediaGranted;
                EntryMediaGridFragment entryMediaGridFragment = (EntryMediaGridFragment) this.target;
                entryMediaGridFragment.addCloseable(((BaseComponent) permissionFlagsSource).observeProperty(propertyKey2, new EntryGridCallback(entryMediaGridFragment, 8)));
                return unit;
            // Settings list click on a media-set row: returns FALSE when the row has no media set,
            // or, after a warning log (priority 5 is Log.WARN), when the view-model is not bound.
            case 2:
                TouchableViewHolder touchableViewHolder = (TouchableViewHolder) obj;
                Preconditions.checkNotNullParameter(touchableViewHolder, "holder");
                MediaSet mediaSet = (MediaSet) touchableViewHolder.element;
                if (mediaSet != null) {
                    TextCheckHolder textCheckHolder = (TextCheckHolder) touchableViewHolder;
                    int settingsRequestCode = EntryMediaSetSettingsFragment.INITIAL_TYPE;
                    Boolean selectedValue = Boolean.valueOf(textCheckHolder.selected);
                    EntryMediaSetSettingsFragment entryMediaSetSettingsFragment = (EntryMediaSetSettingsFragment) this.target;
                    EntryMediaSetSettingsViewModel entryMediaSetSettingsViewModel = (EntryMediaSetSettingsViewModel) entryMediaSetSettingsFragment.viewModel;
                    if (entryMediaSetSettingsViewModel == null) {
                        String tag = LogConfig.TAG;
                        Log.println(5, TaskUtils.formatTag(entryMediaSetSettingsFragment.getLogTag()), "onMediaSetClick, view-model is not bound yet");
                        return Boolean.FALSE;
                    }
                    // Read from the holder before any change; it decides both the select or
                    // unselect call and the checkbox's new state.
                    boolean wasSelected = selectedValue.booleanValue();
                    MediaSetKey key = mediaSet.getKey();
                    // Camera, essential space, favorites, screenshots and videos each have a
                    // dedicated boolean property that is flipped from its own current value; only
                    // other sets go through selectMediaSet or unselectMediaSet.
                    if (Preconditions.areEqual(key, MediaSetKey.CAMERA)) {
                        PropertyKey propertyKey3 = EntryMediaSetSettingsViewModel.isCameraMediaSetSelectedProperty;
                        entryMediaSetSettingsViewModel.setPropertyValue(propertyKey3, Boolean.valueOf(!((Boolean) entryMediaSetSettingsViewModel.getProperty(propertyKey3)).booleanValue()));
                    } else if (Preconditions.areEqual(key, MediaSetKey.ESSENTIAL_SPACE)) {
                        PropertyKey propertyKey4 = EntryMediaSetSettingsViewModel.isEssentialSpaceMediaSetSelectedProperty;
                        entryMediaSetSettingsViewModel.setPropertyValue(propertyKey4, Boolean.valueOf(!((Boolean) entryMediaSetSettingsViewModel.getProperty(propertyKey4)).booleanValue()));
                    } else if (Preconditions.areEqual(key, MediaSetKey.FAVORITES)) {
                        PropertyKey propertyKey5 = EntryMediaSetSettingsViewModel.isFavoriteMediaSetSelectedProperty;
                        entryMediaSetSettingsViewModel.setPropertyValue(propertyKey5, Boolean.valueOf(!((Boolean) entryMediaSetSettingsViewModel.getProperty(propertyKey5)).booleanValue()));
                    } else if (Preconditions.areEqual(key, MediaSetKey.SCREENSHOTS)) {
                        PropertyKey propertyKey6 = EntryMediaSetSettingsViewModel.isScreenshotsSelectedProperty;
                        entryMediaSetSettingsViewModel.setPropertyValue(propertyKey6, Boolean.valueOf(!((Boolean) entryMediaSetSettingsViewModel.getProperty(propertyKey6)).booleanValue()));
                    } else if (Preconditions.areEqual(key, MediaSetKey.VIDEOS)) {
                        PropertyKey propertyKey7 = EntryMediaSetSettingsViewModel.isVideoMediaSetSelectedProperty;
                        entryMediaSetSettingsViewModel.setPropertyValue(propertyKey7, Boolean.valueOf(!((Boolean) entryMediaSetSettingsViewModel.getProperty(propertyKey7)).booleanValue()));
                    } else if (wasSelected) {
                        entryMediaSetSettingsViewModel.unselectMediaSet(mediaSet.getKey());
                    } else {
                        entryMediaSetSettingsViewModel.selectMediaSet(mediaSet.getKey());
                    }
                    // The checkbox flips relative to the holder's flag whichever branch ran above,
                    // and both outcomes return TRUE.
                    boolean nowSelected = !wasSelected;
                    if (textCheckHolder.selected != nowSelected) {
                        textCheckHolder.selected = nowSelected;
                        MaterialCheckBox materialCheckBox = textCheckHolder.checkBox;
                        materialCheckBox.setChecked(nowSelected);
                        materialCheckBox.setSelected(nowSelected);
                        return Boolean.TRUE;
                    }
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            // Binds a face-group thumbnail's selection mark: it is selected only when the holder
            // has an item with a key and the target view-model, which may be null, reports that
            // key as selected; any other case shows unselected.
            case 3:
                FaceGroupThumbnailViewHolder burstMember = (FaceGroupThumbnailViewHolder) obj;
                PropertyKey propertyKey8 = FaceGroupMediaSetGridFragment.isSelectionModeProperty;
                Preconditions.checkNotNullParameter(burstMember, "holder");
                MediaSet mediaSetDetails = (FaceGroupItem) burstMember.element;
                MediaSetKey mediaSetKey = mediaSetDetails != null ? mediaSetDetails.key : null;
                boolean selected = false;
                if (mediaSetKey != null) {
                    SelectableMediaSetListViewModel selectableMediaSetListViewModel = (FaceGroupMediaSetGridViewModel) this.target;
                    if (selectableMediaSetListViewModel != null && selectableMediaSetListViewModel.isMediaSetSelected(mediaSetKey)) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                }
                burstMember.setSelectedState(Boolean.valueOf(selected));
                return unit;
            // Predicate that matches the holder whose face-group item key equals the target media
            // set's key; a holder with no item compares a null key.
            case 4:
                FaceGroupThumbnailViewHolder burstMember2 = (FaceGroupThumbnailViewHolder) obj;
                PropertyKey propertyKey9 = FaceGroupMediaSetGridFragment.isSelectionModeProperty;
                Preconditions.checkNotNullParameter(burstMember2, "it");
                MediaSet mediaSetDetails2 = (FaceGroupItem) burstMember2.element;
                Object memberKey = null;
                if (mediaSetDetails2 != null) {
                    memberKey = mediaSetDetails2.key;
                }
                return Boolean.valueOf(Preconditions.areEqual(memberKey, ((MediaSet) this.target).getKey()));
            // On task completion, closes the Closeable that the target ObjectRef holds at that
            // moment, so a value stored in the box after this function was built is still seen; an
            // empty box is skipped.
            case 5:
                Task task = (Task) obj;
                ChainedPropertyRef chainedPropertyRef = Fragment.recycledViewPool;
                Preconditions.checkNotNullParameter(task, "it");
                Closeable closeable = (Closeable) ((ObjectRef) this.target).element;
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        // invoke cannot declare the checked IOException, so sneakyThrow rethrows
                        // it unchanged.
                        throw sneakyThrow(e);
                    }
                }
                return unit;
            // Authentication result: forwards the task's success to the fragment only while its
            // resumed property is true; otherwise the result is dropped after a warning log.
            case 6:
                Task task2 = (Task) obj;
                ChainedPropertyRef chainedPropertyRef2 = Fragment.recycledViewPool;
                Preconditions.checkNotNullParameter(task2, "it");
                PropertyKey propertyKey10 = Fragment.resumedProperty;
                Fragment fragment = (Fragment) this.target;
                if (((Boolean) fragment.getPropertyValue(propertyKey10)).booleanValue()) {
                    fragment.onAuthenticationCompleted(task2.isSucceeded());
                } else {
                    String tag2 = LogConfig.TAG;
                    Log.println(5, TaskUtils.formatTag(fragment.getLogTag()), "authenticateAsync, fragment is not visible");
                }
                return unit;
            // Shows the play icon on the filmstrip holder whose media key equals the target
            // MediaKey, and hides it on every other holder, including holders with no media.
            case 7:
                FilmstripViewHolder filmstripViewHolder = (FilmstripViewHolder) obj;
                PropertyKey propertyKey11 = GroupedMediaFilmstripFragment.mediaInfoProperty;
                Preconditions.checkNotNullParameter(filmstripViewHolder, "holder");
                MediaInfo2 shownMedia = (MediaInfo2) filmstripViewHolder.element;
                filmstripViewHolder.setPlayIconVisible(Preconditions.areEqual(shownMedia != null ? shownMedia.getKey() : null, (MediaKey) this.target));
                return unit;
            // Time-group header click in the media grid: steps from YEAR to the entry just before
            // it in groupedViewModes, then scrolls the new list to the group's focus item; it
            // returns TRUE once the mode change succeeds, even if the scroll fails.
            case 8:
                TouchableViewHolder touchableViewHolder2 = (TouchableViewHolder) obj;
                AppPrefs appPrefs = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(touchableViewHolder2, "holder");
                ViewState viewState = (ViewState) touchableViewHolder2.element;
                if (viewState != null) {
                    ViewMode2 viewMode2 = ViewMode2.YEAR;
                    MediaGridFragment mediaGridFragment = (MediaGridFragment) this.target;
                    mediaGridFragment.getClass();
                    ViewMode2[] viewMode2Arr = MediaGridFragment.groupedViewModes;
                    int index = ArrayUtils.indexOf(viewMode2Arr, viewMode2);
                    // Fallback log text used when a built message is null; at most one of the
                    // three log calls runs per click.
                    String message = "null";
                    // At index 0 or below there is no earlier mode to step to, so the click is
                    // refused with a warning.
                    if (index <= 0) {
                        String tag3 = LogConfig.TAG;
                        String noModeTag = TaskUtils.formatTag(mediaGridFragment.getLogTag());
                        String noModeText = app.util.StringFormatter.concat("onMediaTimeGroupClick, no view mode to change from ", viewMode2);
                        if (noModeText != null) {
                            String noModeString = noModeText.toString();
                            if (noModeString != null) {
                                message = noModeString;
                            }
                        }
                        Log.println(5, noModeTag, message);
                    } else {
                        // For example, YEAR at index 2 steps to the mode at index 1.
                        ViewMode2 previousViewMode = viewMode2Arr[index - 1];
                        // A refused mode change is logged at priority 6, Log.ERROR, and the click
                        // returns FALSE.
                        if (!mediaGridFragment.changeViewMode(previousViewMode, true)) {
                            String tag4 = LogConfig.TAG;
                            String changeTag = TaskUtils.formatTag(mediaGridFragment.getLogTag());
                            String changeText = app.util.StringFormatter.concat("onMediaTimeGroupClick, unable to change view mode from ", viewMode2);
                            if (changeText != null) {
                                String changeString = changeText.toString();
                                if (changeString != null) {
                                    message = changeString;
                                }
                            }
                            Log.println(6, changeTag, message);
                        } else {
                            View[] mediaListViews = mediaGridFragment.mediaListViews;
                            View mediaListView = mediaListViews[8];
                            // Relative vertical position of the clicked item inside the list's padded area
                            float verticalPosition = 0.5f;
                            // Slot 8 of mediaListViews; when it is empty, the item is treated as
                            // centred at 0.5.
                            if (mediaListView != null) {
                                View view = touchableViewHolder2.itemView;
                                Preconditions.checkNotNullExpressionValue(view, "itemView");
                                int paddingTop = mediaListView.getPaddingTop();
                                // The item's top minus the top padding, divided by the height left
                                // between the paddings; an item whose top sits right at the top
                                // padding gives 0.
                                verticalPosition = (ViewUtilsKt.getOffsetTop(view) - paddingTop) / ((mediaListView.getHeight() - mediaListView.getPaddingTop()) - mediaListView.getPaddingBottom());
                            }
                            // A failed scroll is only logged as a warning with the cover key and
                            // group timestamp, and still returns TRUE because the view mode has
                            // already changed.
                            if (!mediaGridFragment.scrollMediaListViewTo(previousViewMode, viewState.focusItem, verticalPosition)) {
                                String tag5 = LogConfig.TAG;
                                String scrollTag = TaskUtils.formatTag(mediaGridFragment.getLogTag());
                                MediaKey coverKey = viewState.focusItem.getKey();
                                long group = viewState.timestamp;
                                String scrollText = "onMediaTimeGroupClick, unable to scroll to cover media " + coverKey
                                        + " in the group " + group;
                                if (scrollText != null) {
                                    String scrollString = scrollText.toString();
                                    if (scrollString != null) {
                                        message = scrollString;
                                    }
                                }
                                Log.println(5, scrollTag, message);
                            }
                            return Boolean.TRUE;
                        }
                    }
                }
                return Boolean.FALSE;
            // Predicate built by the MediaInfo2 constructor: matches holders bound to a MediaInfo2
            // whose getSize equals the target's; non-binding holders and other element types never
            // match.
            case 9:
                ViewHolder viewHolder = (ViewHolder) obj;
                Preconditions.checkNotNullParameter(viewHolder, "it");
                BindingHolder bindingHolder = viewHolder instanceof BindingHolder ? (BindingHolder) viewHolder : null;
                Object element;
                if (bindingHolder != null) {
                    element = bindingHolder.element;
                } else {
                    element = null;
                }
                MediaInfo2 mediaInfo = null;
                if (element instanceof MediaInfo2) {
                    mediaInfo = (MediaInfo2) element;
                }
                if (mediaInfo != null && mediaInfo.getSize() == ((MediaInfo2) this.target).getSize()) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            // Matches holders bound to a MediaItemKey with the same sequence as the target; no
            // other field of the key is compared.
            case 10:
                ViewHolder viewHolder2 = (ViewHolder) obj;
                Preconditions.checkNotNullParameter(viewHolder2, "it");
                BindingHolder bindingHolder2 = viewHolder2 instanceof BindingHolder ? (BindingHolder) viewHolder2 : null;
                Object element2 = bindingHolder2 != null ? bindingHolder2.element : null;
                MediaItemKey mediaItemKey = null;
                if (element2 instanceof MediaItemKey) {
                    mediaItemKey = (MediaItemKey) element2;
                }
                if (mediaItemKey != null && ((MediaItemKey) this.target).sequence == mediaItemKey.sequence) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            // Matches holders bound to a MediaSectionHeader with the same generation as the target
            // header.
            case 11:
                ViewHolder viewHolder3 = (ViewHolder) obj;
                Preconditions.checkNotNullParameter(viewHolder3, "it");
                BindingHolder bindingHolder3 = viewHolder3 instanceof BindingHolder ? (BindingHolder) viewHolder3 : null;
                Object element3 = bindingHolder3 != null ? bindingHolder3.element : null;
                MediaSectionHeader mediaSectionHeader = null;
                if (element3 instanceof MediaSectionHeader) {
                    mediaSectionHeader = (MediaSectionHeader) element3;
                }
                if (mediaSectionHeader != null && mediaSectionHeader.generation == ((MediaSectionHeader) this.target).generation) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            // Keyword chip click removes that keyword; it returns TRUE only when removeKeyword
            // reports a removal, and FALSE for an empty holder, an unbound view-model or a keyword
            // that was not removed.
            case 12:
                KeywordViewHolder keywordViewHolder = (KeywordViewHolder) obj;
                Preconditions.checkNotNullParameter(keywordViewHolder, "holder");
                String str = (String) keywordViewHolder.element;
                if (str != null) {
                    MediaSearchFragment mediaSearchFragment = ((MediaSearchAdapter) this.target).fragment;
                    PropertyKey propertyKey12 = MediaSearchFragment.searchFocusedProperty;
                    MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) mediaSearchFragment.viewModel;
                    if (mediaSearchViewModel != null && mediaSearchViewModel.removeKeyword(str)) {
                        // When the last keyword is gone, a MediaSearchRunnable of kind 4 is posted
                        // to the main handler, so it runs after this callback returns rather than
                        // inline.
                        if (mediaSearchViewModel.keywords.items.isEmpty()) {
                            mediaSearchFragment.mainHandler.post(new MediaSearchRunnable(mediaSearchFragment, 4));
                        }
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            // Kinds 13 and 14 behave the same: a suggestion click goes to the fragment's static
            // suggestion handler and its result is returned; a holder with no suggestion gives
            // FALSE.
            case 13:
                TouchableViewHolder touchableViewHolder3 = (TouchableViewHolder) obj;
                Preconditions.checkNotNullParameter(touchableViewHolder3, "it");
                Suggestion suggestion = (Suggestion) touchableViewHolder3.element;
                if (suggestion != null) {
                    return MediaSearchFragment.onKeywordsSuggestionClick(((MediaSearchAdapter) this.target).fragment, suggestion);
                }
                return Boolean.FALSE;
            case 14:
                TouchableViewHolder touchableViewHolder4 = (TouchableViewHolder) obj;
                Preconditions.checkNotNullParameter(touchableViewHolder4, "it");
                Suggestion suggestion2 = (Suggestion) touchableViewHolder4.element;
                if (suggestion2 != null) {
                    return MediaSearchFragment.onKeywordsSuggestionClick(((MediaSearchAdapter) this.target).fragment, suggestion2);
                }
                return Boolean.FALSE;
            // Media-set pick: wraps the set's key in a pooled request and dispatches the
            // media-set-selected event with it.
            case 15:
                TouchableViewHolder touchableViewHolder5 = (TouchableViewHolder) obj;
                Preconditions.checkNotNullParameter(touchableViewHolder5, "holder");
                MediaSet mediaSet2 = (MediaSet) touchableViewHolder5.element;
                if (mediaSet2 == null) {
                    return Boolean.FALSE;
                }
                PropertyKey propertyKey13 = MediaSetSelectionFragment.mediaSetKeysToExclude;
                MediaSetSelectionFragment mediaSetSelectionFragment = (MediaSetSelectionFragment) this.target;
                mediaSetSelectionFragment.getClass();
                app.collection.PlainList requestPool = PooledRequest.pool;
                PooledRequest request = MediaSetRequests.obtainMediaSetRequest(mediaSet2.getKey());
                try {
                    mediaSetSelectionFragment.dispatchEvent(MediaSetSelectionFragment.mediaSetSelected, request);
                } finally {
                    // Runs in finally, so the pooled request is released even when dispatch
                    // throws.
                    request.release();
                }
                return Boolean.TRUE;
            // Every kind outside 0 to 15: syncs a PhotoBook filmstrip holder's details panel with
            // the fragment's details-shown property; other holders are skipped.
            default:
                ViewHolder viewHolder4 = (ViewHolder) obj;
                Preconditions.checkNotNullParameter(viewHolder4, "it");
                FilmstripPhotoBookItemViewHolder filmstripPhotoBookItemViewHolder = viewHolder4 instanceof FilmstripPhotoBookItemViewHolder ? (FilmstripPhotoBookItemViewHolder) viewHolder4 : null;
                if (filmstripPhotoBookItemViewHolder != null) {
                    PropertyKey propertyKey14 = PhotoBookFilmstripFragment.isDetailsShownProperty;
                    filmstripPhotoBookItemViewHolder.setDetailsShowing(((Boolean) ((PhotoBookFilmstripFragment) this.target).getPropertyValue(propertyKey14)).booleanValue());
                }
                return unit;
        }
    }

    /**
     * kind comes first and must agree with target's type, since invoke casts target per branch.
     */
    public SwitchedFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 9, giving a predicate that matches holders by media size.
     */
    public SwitchedFunction(MediaInfo2 mediaInfo2) {
        this.kind = 9;
        this.target = (MediaInfo2) mediaInfo2;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // as is; the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
