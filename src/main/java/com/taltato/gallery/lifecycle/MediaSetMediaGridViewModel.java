/*
 * Drives a media grid for the single media set named by MEDIA_SET_KEY. Setting that key runs
 * closeMediaSet, which cancels any pending lookup and resets every capability and state property.
 * It then sets the favorite, hidden and trashed flags from the key and starts an asynchronous
 * information lookup whose result goes to a TaskResultHandler. onMediaSetInfoUpdated turns the set
 * information into capability properties and face group details, and openMediaInfoList opens the
 * media list with the chosen sort and installs it as the grid source. The chosen view mode is
 * saved to and restored from the default shared preferences.
 */
package com.taltato.gallery.lifecycle;

import app.util.AppInstanceHelper;
import app.util.MediaOperations;

import app.util.StringFormatter;

import app.core.EntryEventHandler;
import app.core.LazyComponent;
import app.core.BaseComponent;

import app.event.AppPrefs;

import app.gallery.filter.SelectionMode;
import app.gallery.filter.ViewMode2;
import app.gallery.filter.TaskResultHandler;

import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.SortOrder;
import app.media2.SortKey;
import app.media2.FaceGroupItem;
import app.media2.FaceManager;
import app.media2.SceneGroupKey;
import app.media2.MediaInfo2;
import app.media2.MediaSourceConstants;
import app.media2.MediaEvents;
import app.media2.ReadOnlyList;
import app.media2.FaceGroupInfo;
import app.media2.MediaSet2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;


import app.property.PropertyKey;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.MediaManagerImpl;

import app.task.CancellationSource;
import app.task.ScheduledRunnable;

import app.collection.TaskUtils;
import app.collection.LogConfig;
import app.collection.ListChange;

import android.preference.PreferenceManager;

import java.util.List;

import kotlin.collections.CollectionsKt;
import app.protobuf.Preconditions;


public class MediaSetMediaGridViewModel extends MediaGridViewModel {

    /**
     * Resolves the FaceManager lazily; onMediaSetInfoUpdated reads it only for face groups.
     */
    public final LazyComponent faceGroupInfoState;

    /**
     * Cancellation token of the current information lookup. It is created when a key is opened,
     * and closeMediaSet cancels it and sets it to null.
     */
    public CancellationSource mediaSetInfoTask;
    /**
     * Default shared preferences of the application, holding the view mode under
     * "MediaSetMediaGridViewModel.view_mode".
     */
    public final SharedPreferences preferences;

    public static final PropertyKey CAN_ADD_MEDIA_INTO = new PropertyKey(MediaSetMediaGridViewModel.class, "CanAddMediaInto", Boolean.valueOf(false), 48);
    public static final PropertyKey CAN_CHANGE_FACE_GROUP_COVER = new PropertyKey(MediaSetMediaGridViewModel.class, "CanChangeFaceGroupCover", Boolean.valueOf(false), 48);
    public static final PropertyKey CAN_CHANGE_FACE_GROUP_NAME = new PropertyKey(MediaSetMediaGridViewModel.class, "CanChangeFaceGroupName", Boolean.valueOf(false), 48);
    public static final PropertyKey CAN_EXCLUDE_SELECTED_MEDIA_FROM_SCENE_GROUP = new PropertyKey(MediaSetMediaGridViewModel.class, "CanExcludeSelectedMediaFromSceneGroup", Boolean.valueOf(false), 48);
    public static final PropertyKey CAN_REMOVE_SELECTED_MEDIA_FROM_FACE_GROUP = new PropertyKey(MediaSetMediaGridViewModel.class, "CanRemoveSelectedMediaFromFaceGroup", Boolean.valueOf(false), 48);
    public static final PropertyKey FACE_GROUP_NAME = new PropertyKey(MediaSetMediaGridViewModel.class, "FaceGroupName", null, 48);
    public static final PropertyKey HAS_COVER_MEDIA = new PropertyKey(MediaSetMediaGridViewModel.class, "HasCoverMedia", Boolean.valueOf(false), 48);
    public static final PropertyKey IS_CHANGING_FACE_GROUP_NAME = new PropertyKey(MediaSetMediaGridViewModel.class, "IsChangingFaceGroupName", Boolean.valueOf(false), 48);
    public static final PropertyKey IS_FAVORITE_MEDIA_SET = new PropertyKey(MediaSetMediaGridViewModel.class, "IsFavoriteMediaSet", Boolean.valueOf(false), 48);
    public static final PropertyKey IS_HIDDEN_MEDIA_SET = new PropertyKey(MediaSetMediaGridViewModel.class, "IsDrareViaSet", Boolean.valueOf(false), 48);
    public static final PropertyKey IS_TRASHED_MEDIA_SET = new PropertyKey(MediaSetMediaGridViewModel.class, "IsTrashedMediaSet", Boolean.valueOf(false), 48);
    public static final PropertyKey MEDIA_SET_INFO = new PropertyKey(MediaSetMediaGridViewModel.class, "MediaSetInfo", null, 48);
    public static final PropertyKey MEDIA_SET_KEY = new PropertyKey(MediaSetMediaGridViewModel.class, "MediaSetKey", null, 56);
    // Properties under the names that other callers use.
    public static final PropertyKey PROPERTY_KEY = MEDIA_SET_KEY;
    public static final PropertyKey MEDIA_SET = MEDIA_SET_INFO;

    /**
     * Backs isPersistViewMode; a subclass can override that method to turn saving and restoring of
     * the view mode off.
     */
    public final boolean persistViewMode = true;

    public MediaSetMediaGridViewModel() {
        this.faceGroupInfoState = new LazyComponent(FaceManager.class, false, null);

        AppPrefs appPrefs = GalleryApplication.appPrefs;
        Context context = AppInstanceHelper.getApplication();
        // Mode 0 is Context.MODE_PRIVATE, and the name is the one PreferenceManager uses, so this
        // is the app's default preferences file.
        this.preferences = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0);

        MediaEvents mediaManager = getMediaManager();
        AppPrefs updatedEvent = MediaSourceConstants.mediaSetUpdatedEvent;
        EntryEventHandler observer = new EntryEventHandler(4, this);
        addHandle(((BaseComponent) mediaManager).addEventHandler(updatedEvent, observer));

        if (this.isPersistViewMode()) {
            ViewMode2 viewMode;
            try {
                // A missing value falls back to getDefaultViewMode. So does any failure, such as a
                // stored name that ViewMode2.valueOf does not recognize.
                String storedMode = this.preferences.getString("MediaSetMediaGridViewModel.view_mode", null);
                if (storedMode == null) {
                    viewMode = getDefaultViewMode();
                } else {
                    viewMode = ViewMode2.valueOf(storedMode);
                }
            } catch (Throwable e) {
                viewMode = this.getDefaultViewMode();
            }

            // Year mode is not restored, month mode is used instead.
            ViewMode2 initialMode = viewMode == ViewMode2.YEAR ? ViewMode2.MONTH : viewMode;
            this.setProperty(MediaGridViewModel.viewModeKey, initialMode);
        }
    }

    @Override
    public final MediaInfo2 createHeaderMediaInfo(ViewMode2 viewMode, ReadOnlyList list) {
        if (this.getProperty(SelectableMediaListViewModel.selectionModeKey) == SelectionMode.SINGLE) {
            return null;
        }
        MediaSet mediaSetInfo = (MediaSet) this.getProperty(MEDIA_SET_INFO);
        if (mediaSetInfo instanceof FaceGroupItem) {
            this.setProperty(HAS_COVER_MEDIA, Boolean.TRUE);
            return ((FaceGroupItem) mediaSetInfo).media;
        }
        if (mediaSetInfo instanceof SceneGroupKey) {
            this.setProperty(HAS_COVER_MEDIA, Boolean.TRUE);
            return (MediaInfo2) CollectionsKt.firstOrNull(((SceneGroupKey) mediaSetInfo).items);
        }
        this.setProperty(HAS_COVER_MEDIA, Boolean.FALSE);
        return null;
    }

    @Override
    public final void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        super.onPropertyChanged(property, oldValue, newValue);
        PropertyKey mediaSetKeyProperty = MEDIA_SET_KEY;
        if (property.equals(mediaSetKeyProperty)) {
            if (newValue instanceof MediaSetKey) {
                MediaSetKey key = (MediaSetKey) newValue;
                this.closeMediaSet();
                // These flags come from the key alone, before any information arrives.
                this.setProperty(IS_FAVORITE_MEDIA_SET, Boolean.valueOf(Preconditions.areEqual(key, MediaSetKey.FAVORITES)));
                this.setProperty(IS_HIDDEN_MEDIA_SET, Boolean.valueOf(Preconditions.areEqual(key, MediaSetKey.HIDDEN)));
                this.setProperty(IS_TRASHED_MEDIA_SET, Boolean.valueOf(Preconditions.areEqual(key, MediaSetKey.TRASH)));
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag(this.getLogTag());
                String message = StringFormatter.withPrefix(key, "openMediaSet, start getting information of media set ");
                String text;
                if (message == null || (text = message.toString()) == null) {
                    text = "null";
                }
                // Logged at debug level whether or not LogConfig.debugEnabled is set.
                Log.println(3, galleryTag, text);

                // closeMediaSet has just set the field to null, so a new token is created for
                // every opened key and a cancelled one is never reused.
                if (this.mediaSetInfoTask == null) {
                    this.mediaSetInfoTask = new CancellationSource();
                }

                MediaEvents mediaManager = this.getMediaManager();
                CancellationSource task = this.mediaSetInfoTask;
                MediaOperations.getMediaSetInfoAsync(mediaManager, key, task)
                        .addCompletionListener(new TaskResultHandler(3, this, key));
                return;
            }
            // A null or non-key value leaves the grid with no set: all properties are reset and
            // the source list is cleared.
            this.closeMediaSet();
            return;
        }
        if (!property.equals(MediaGridViewModel.mediaSortDirectionKey) && !property.equals(MediaGridViewModel.mediaSortKeyKey)) {
            if (property.equals(MediaGridViewModel.viewModeKey) && this.isPersistViewMode()) {
                SharedPreferences preferences = this.preferences;
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    if (editor != null) {
                        // The mode is written in its string form, which the constructor reads back
                        // with ViewMode2.valueOf. apply writes in the background without blocking
                        // the caller.
                        SharedPreferences.Editor updatedEditor = editor.putString("MediaSetMediaGridViewModel.view_mode", String.valueOf(newValue));
                        if (updatedEditor != null) {
                            updatedEditor.apply();
                            return;
                        }
                    }
                }
            }
        } else {
            String tag = LogConfig.TAG;
            TaskUtils.logPropertyChanged(this.getLogTag(), property, oldValue, newValue);
            // Reopening needs both an open list and a key. Otherwise the new sort values are read
            // the next time openMediaInfoList runs.
            if (this.mediaSetCursor != null && this.getProperty(mediaSetKeyProperty) != null) {
                this.openMediaInfoList();
            }
        }
    }

    /**
     * Returns the view model to the no-set state. It cancels the pending information lookup, sets
     * every capability and state flag to false, clears FACE_GROUP_NAME and MEDIA_SET_INFO, and
     * empties the source list. With nothing open, only these resets run.
     */
    public final void closeMediaSet() {
        MediaSetKey key = (MediaSetKey) this.getProperty(MEDIA_SET_KEY);
        String tag = LogConfig.TAG;
        String logTag = this.getLogTag();
        // The close message is logged only when a list is open.
        boolean isListOpen = this.mediaSetCursor != null;
        String text = "null";
        if (isListOpen) {
            String galleryTag = TaskUtils.galleryTag(logTag);
            String message = StringFormatter.withPrefix(key, "closeMediaSet, close media set ");
            String closeText;
            if (message == null || (closeText = message.toString()) == null) {
                closeText = "null";
            }
            Log.println(3, galleryTag, closeText);
        }

        if (this.mediaSetInfoTask != null) {
            String galleryTag = TaskUtils.galleryTag(this.getLogTag());
            String message = StringFormatter.withPrefix(key, "closeMediaSet, cancel getting information of media set ");
            if (message != null) {
                String value = message.toString();
                if (value != null) {
                    text = value;
                }
            }
            // Cancelling a lookup is logged as a warning, using the literal "null" when no message
            // text was produced.
            Log.println(5, galleryTag, text);
            CancellationSource task = this.mediaSetInfoTask;
            task.cancel();
            this.mediaSetInfoTask = null;
        }

        Boolean no = Boolean.FALSE;
        setProperty(CAN_ADD_MEDIA_INTO, no);
        setProperty(CAN_CHANGE_FACE_GROUP_COVER, no);
        setProperty(CAN_CHANGE_FACE_GROUP_NAME, no);
        setProperty(CAN_EXCLUDE_SELECTED_MEDIA_FROM_SCENE_GROUP, no);
        setProperty(CAN_REMOVE_SELECTED_MEDIA_FROM_FACE_GROUP, no);
        setProperty(FACE_GROUP_NAME, null);

        PropertyKey changingNameKey = IS_CHANGING_FACE_GROUP_NAME;
        // An interrupted face group rename is reported as a warning, and its flag is cleared so
        // the next set does not start in rename state.
        if ((Boolean) this.getProperty(changingNameKey)) {
            Log.println(5, TaskUtils.galleryTag(this.getLogTag()), "closeMediaSet, close media set during changing name of face group");
            this.setProperty(changingNameKey, no);
        }

        setProperty(IS_FAVORITE_MEDIA_SET, no);
        setProperty(IS_HIDDEN_MEDIA_SET, no);
        setProperty(IS_TRASHED_MEDIA_SET, no);
        setProperty(MEDIA_SET_INFO, null);

        // Goes through this class's override, which also clears HAS_COVER_MEDIA.
        this.setSourceList(null);
    }

    public boolean isPersistViewMode() {
        return persistViewMode;
    }

    /** Shows the given (updated) information of the media set; the same as a looked-up result. */
    public final void setMediaSet(MediaSet mediaSet) {
        onMediaSetInfoUpdated(mediaSet);
    }

    /**
     * Turns looked-up set information into properties. Adding media is refused for a null key,
     * HIDDEN and TRASH, and otherwise follows canAddMedia. Face group rights come from the
     * FaceManager entry for the group id. MEDIA_SET_INFO is set after every capability property,
     * so code reacting to it sees them already updated.
     */
    public final void onMediaSetInfoUpdated(MediaSet mediaSet) {
        String tag = LogConfig.TAG;
        String logTag = this.getLogTag();
        boolean debugEnabled = LogConfig.debugEnabled;
        String text = "null";
        if (debugEnabled) {
            String galleryTag = TaskUtils.galleryTag(logTag);
            String message = StringFormatter.concat("onMediaSetInfoUpdated, media set ", mediaSet.getKey(), " updated");
            String updatedText;
            if (message == null || (updatedText = message.toString()) == null) {
                updatedText = "null";
            }
            Log.println(2, galleryTag, updatedText);
        }

        MediaSetKey key = mediaSet.getKey();
        boolean canChangeCover = false;
        Boolean canAddMedia = key == null || key.equals(MediaSetKey.HIDDEN) || key.equals(MediaSetKey.TRASH) ? false : mediaSet.canAddMedia();
        this.setProperty(CAN_ADD_MEDIA_INTO, canAddMedia);

        // Get face group info.
        boolean isFaceGroup = mediaSet instanceof FaceGroupItem;
        FaceGroupInfo faceGroupInfo = null;
        LazyComponent faceState = this.faceGroupInfoState;
        if (isFaceGroup) {
            FaceManager faceManager = (FaceManager) faceState.getValue();
            FaceGroupItem faceGroupItem = (FaceGroupItem) mediaSet;
            // A face group id that the FaceManager does not know is logged as an error. The set is
            // then handled like an ordinary set for the face group properties.
            FaceGroupInfo foundInfo = faceManager.getFaceGroupById(faceGroupItem.groupId);
            if (foundInfo != null) {
                String currentLogTag = this.getLogTag();
                if (LogConfig.debugEnabled) {
                    String galleryTag = TaskUtils.galleryTag(currentLogTag);
                    String message = StringFormatter.wrapCount("onMediaSetInfoUpdated, face group #", " found", faceGroupItem.groupId);
                    if (message != null) {
                        String value = message.toString();
                        if (value != null) {
                            text = value;
                        }
                    }
                    Log.println(2, galleryTag, text);
                }
                faceGroupInfo = foundInfo;
            } else {
                String galleryTag = TaskUtils.galleryTag(this.getLogTag());
                String message = StringFormatter.wrapCount("onMediaSetInfoUpdated, face group #", " not found", faceGroupItem.groupId);
                if (message != null) {
                    String value = message.toString();
                    if (value != null) {
                        text = value;
                    }
                }
                Log.println(6, galleryTag, text);
            }
        }

        // Set properties.
        boolean isSceneGroup = mediaSet instanceof SceneGroupKey;
        Boolean canExclude = isSceneGroup;
        this.setProperty(CAN_EXCLUDE_SELECTED_MEDIA_FROM_SCENE_GROUP, canExclude);
        PropertyKey removeKey = CAN_REMOVE_SELECTED_MEDIA_FROM_FACE_GROUP;
        PropertyKey nameKey = CAN_CHANGE_FACE_GROUP_NAME;
        PropertyKey coverKey = CAN_CHANGE_FACE_GROUP_COVER;
        if (faceGroupInfo != null) {
            // Renaming the group and removing media from it are both enabled exactly when
            // FaceManager.isFaceGroupHidden returns true for the group.
            boolean canEdit = ((FaceManager) faceState.getValue()).isFaceGroupHidden(faceGroupInfo.groupId);
            MediaEvents mediaManager = this.getMediaManager();
            MediaSetKey mediaSetKey = mediaSet.getKey();
            MediaManagerImpl managerImpl = (MediaManagerImpl) mediaManager;
            Preconditions.checkReference(managerImpl);
            // The cover right comes from the manager's own entry for this key in mediaSets; with
            // no entry it stays false.
            MediaSet2 trackedMediaSet = (MediaSet2) managerImpl.mediaSets.get(mediaSetKey);
            setProperty(coverKey, trackedMediaSet != null ? trackedMediaSet.supportsCoverMedia() : canChangeCover);
            this.setProperty(nameKey, canEdit);
            this.setProperty(removeKey, canEdit);
            this.setProperty(FACE_GROUP_NAME, faceGroupInfo.groupName);
        } else {
            // Without face group info all three face group rights are off. FACE_GROUP_NAME is not
            // touched here; closeMediaSet is what clears it.
            Boolean no = Boolean.FALSE;
            this.setProperty(coverKey, no);
            this.setProperty(nameKey, no);
            this.setProperty(removeKey, no);
        }

        this.setProperty(MEDIA_SET_INFO, mediaSet);
        // Only face and scene groups get a header cover from createHeaderMediaInfo, so only they
        // post updateHandler right away.
        if (!isFaceGroup && !isSceneGroup) {
            return;
        }

        Preconditions.checkReference(this);
        ScheduledRunnable.tryPostNow(this.updateHandler);
    }

    public final void openMediaInfoList() {
        // Needs MEDIA_SET_KEY; with no key it logs an error and opens nothing.
        MediaSetKey key = (MediaSetKey) this.getProperty(MEDIA_SET_KEY);
        if (key == null) {
            String tag = LogConfig.TAG;
            Log.println(6, TaskUtils.galleryTag(this.getLogTag()), "openMediaInfoList, no media set specified");
            return;
        }

        String tag = LogConfig.TAG;
        String galleryTag = TaskUtils.galleryTag(this.getLogTag());
        String message = StringFormatter.withPrefix(key, "openMediaInfoList, open list of information of media in media set ");
        String text;
        if (message == null || (text = message.toString()) == null) {
            text = "null";
        }
        Log.println(3, galleryTag, text);

        SortKey sortKey;
        SortOrder sortOrder;
        // The trash is always sorted by expiration time in descending order, whatever the sort
        // properties hold. Every other set uses the mediaSortKeyKey and mediaSortDirectionKey
        // properties.
        if (key.equals(MediaSetKey.TRASH)) {
            sortKey = SortKey.EXPIRATION_TIME;
            sortOrder = SortOrder.DESCENDING;
        } else {
            sortKey = (SortKey) this.getProperty(MediaGridViewModel.mediaSortKeyKey);
            sortOrder = (SortOrder) this.getProperty(MediaGridViewModel.mediaSortDirectionKey);
        }

        // Calls super.setSourceList directly, because this class's own setSourceList always passes
        // null. If installing fails, the list is closed through closeFinally and the error is
        // rethrown. On success the list is closed right after it is handed over.
        ReadOnlyList list = ((MediaManagerImpl) this.getMediaManager()).openMediaInfoList(key, sortKey, sortOrder);
        try {
            super.setSourceList(list);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                Preconditions.closeFinally(list, e);
            }
        }
        list.close();
    }

    @Override
    public final ReadOnlyList getMediaSetCursor() {
        return this.mediaSetCursor;
    }

    @Override
    public final void onError(ListChange change) {
        super.onError(change);
        List list = this.mediaSetCursor;
        if (list != null && list.isEmpty()) {
            this.setProperty(HAS_COVER_MEDIA, Boolean.FALSE);
        }
    }

    @Override
    public final void setSourceList(ReadOnlyList list) {
        this.setProperty(HAS_COVER_MEDIA, Boolean.FALSE);
        super.setSourceList(null);
    }

    @Override
    public ViewMode2 getDefaultViewMode() {
        return ViewMode2.PLAIN;
    }
}
