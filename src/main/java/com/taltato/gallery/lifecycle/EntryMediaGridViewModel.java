/*
 * View model for the entry media grid: it shows the ENTRY media set, sorted by the current sort
 * properties, and remembers its view mode in the default shared preferences. The constructor opens
 * a media info list, hands it to setSourceList, then restores the saved view mode. Later sort key
 * or direction changes reopen the list when a cursor exists, and view mode changes write the new
 * mode back to preferences.
 */
package com.taltato.gallery.lifecycle;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.MediaManagerImpl;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.event.AppPrefs;

import app.util.AppInstanceHelper;

import app.media2.MediaEvents;
import app.media2.SortKey;
import app.media2.MediaSetKey;
import app.media2.ReadOnlyList;
import app.media2.SortOrder;

import android.preference.PreferenceManager;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import app.gallery.filter.ViewMode2;

public final class EntryMediaGridViewModel extends MediaGridViewModel {
    public static final PropertyKey<MediaSetKey> MEDIA_SET_KEY = new PropertyKey (
            EntryMediaGridViewModel.class, "MediaSetKey",
            MediaSetKey.DEFAULT,
            48);
    /**
     * The application's default shared preferences, where the view mode is kept under
     * "EntryMediaGridViewModel.view_mode".
     */
    public final SharedPreferences preferences;

    public EntryMediaGridViewModel() {
        AppPrefs key = GalleryApplication.componentSelectedInChooserEvent;
        Context app = AppInstanceHelper.getApplication();
        String prefName = PreferenceManager.getDefaultSharedPreferencesName(app);
        this.preferences = app.getSharedPreferences(prefName, 0);
        MediaSetKey defaultSetKey = MediaSetKey.ENTRY;
        setProperty(MEDIA_SET_KEY, defaultSetKey);

        MediaEvents events = this.getMediaManager();
        MediaSetKey setKey = (MediaSetKey) getProperty(MEDIA_SET_KEY);
        SortKey sortKey = (SortKey) getProperty(MediaGridViewModel.mediaSortKeyKey);
        SortOrder sortDirection = (SortOrder) getProperty(MediaGridViewModel.mediaSortDirectionKey);

        MediaManagerImpl manager = (MediaManagerImpl) events;
        // The list is opened with whatever sort key and direction the properties hold at this
        // point.
        ReadOnlyList list = manager.openMediaInfoList(setKey, sortKey, sortDirection);

        // On failure, closeFinally closes the list and the throwable is rethrown. On success, the
        // list is closed right after setSourceList, so the constructor does not keep it open on
        // either path.
        try {
            setSourceList(list);
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                Preconditions.closeFinally(list, throwable);
            }
        }
        list.close();

        ViewMode2 viewMode = ViewMode2.DAY;
        try {
            // A saved name that ViewMode2.valueOf rejects throws and is swallowed by the catch,
            // leaving DAY. A missing entry also gives DAY, and a saved YEAR is restored as MONTH.
            String savedMode = preferences.getString("EntryMediaGridViewModel.view_mode", null);
            if (savedMode != null) {
                viewMode = ViewMode2.valueOf(savedMode);
            }

            if (viewMode == ViewMode2.YEAR) {
                viewMode = ViewMode2.MONTH;
            }
        } catch (Throwable e) {
        }

        setProperty(MediaGridViewModel.viewModeKey, viewMode);
    }

    @Override
    public final ViewMode2 getDefaultViewMode() {
        return ViewMode2.DAY;
    }

    @Override
    public final void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        Preconditions.checkNotNullParameter(property, "property");
        super.onPropertyChanged(property, oldValue, newValue);
        if (property.equals(MediaGridViewModel.mediaSortDirectionKey)
                || property.equals(MediaGridViewModel.mediaSortKeyKey)) {
            String logTag = LogConfig.TAG;
            TaskUtils.logPropertyChange(getLogTag(), property, oldValue, newValue);
            // With no cursor there is nothing to re-sort, so only the log entry is written.
            if (this.mediaSetCursor != null) {
                MediaEvents events = this.getMediaManager();
                MediaSetKey setKey = (MediaSetKey) this.getProperty(MEDIA_SET_KEY);
                SortKey sortKey = (SortKey) getProperty(MediaGridViewModel.mediaSortKeyKey);
                SortOrder sortDirection = (SortOrder) getProperty(MediaGridViewModel.mediaSortDirectionKey);
                ReadOnlyList list = ((MediaManagerImpl) events).openMediaInfoList(setKey, sortKey, sortDirection);

                try {
                    this.setSourceList(list);
                } catch (Throwable throwable) {
                    try {
                        throw throwable;
                    } finally {
                        Preconditions.closeFinally(list, throwable);
                    }
                }

                list.close();
            }
        } else if (property.equals(MediaGridViewModel.viewModeKey)) {
            SharedPreferences prefs = this.preferences;
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    // The stored text is String.valueOf of the new mode, which the constructor
                    // reads back through ViewMode2.valueOf; apply writes it without blocking.
                    String mode = String.valueOf(newValue);
                    SharedPreferences.Editor ed = editor.putString("EntryMediaGridViewModel.view_mode", mode);
                    if (ed != null) {
                        ed.apply();
                    }
                }
            }
        }
    }
}
