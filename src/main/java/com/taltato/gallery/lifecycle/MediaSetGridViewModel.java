/*
 * A grid of media sets that remembers its view mode in the default shared preferences and mirrors
 * the device-locked state once media synchronization has completed. shouldTrack decides which sets
 * are listed. Leaving the screen posts a delayed runnable through debounceHandler, which
 * onActivate and onCleared cancel. The thumbnail cache is emptied only in onCleared.
 */
package com.taltato.gallery.lifecycle;

import app.util.AppInstanceHelper;

import app.core.AudioFocusState;
import app.core.AudioSettingsHolder;
import app.core.BaseComponent;

import app.entry.callbacks.CallbackDispatcher;
import app.entry.callbacks.DispatchRunnable;

import app.event.AppPrefs;

import app.gallery.filter.ViewMode;

import app.media2.FaceGroupItem;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.MediaThumbnailCache;
import app.media2.SceneGroupKey;

import android.content.Context;
import android.content.SharedPreferences;

import app.property.PropertyKey;

import com.taltato.gallery.GalleryApplication;

import app.task.ScheduledRunnable;

import android.preference.PreferenceManager;

import app.protobuf.Preconditions;

public final class MediaSetGridViewModel extends SelectableMediaSetListViewModel {
    public static final PropertyKey deviceLockedProperty =
            new PropertyKey(MediaSetGridViewModel.class, "IsDeviceLocked", Boolean.FALSE, 48);

    public final SharedPreferences preferences;

    public static final PropertyKey viewModeProperty =
            new PropertyKey(MediaSetGridViewModel.class, "ViewMode", ViewMode.GRID, 56);
    public static final ViewMode defaultViewMode;
    public final MediaThumbnailCache thumbnailCache;
    public ScheduledRunnable debounceHandler;

    static {
        defaultViewMode = ViewMode.GRID;
    }

    public MediaSetGridViewModel() {
        super(0);
        AppPrefs appPrefs = GalleryApplication.componentSelectedInChooserEvent;
        Context app = AppInstanceHelper.getApplication();
        // Opens the same file as PreferenceManager's default preferences, in private mode.
        this.preferences = app.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(app), 0);
        this.thumbnailCache = new MediaThumbnailCache(134217728L);
        AudioSettingsHolder settingsHolder = (AudioSettingsHolder) AppInstanceHelper.getApplication().getComponent(AudioSettingsHolder.class);

        // The device-locked state is read and bound only if synchronization had completed when
        // this instance was built; otherwise deviceLockedProperty starts at its FALSE default.
        if (hasMediaSynchronizationCompleted()) {
            BaseComponent component = (BaseComponent) settingsHolder;
            setProperty(deviceLockedProperty, component.getProperty(AudioFocusState.DEVICE_LOCKED));
            addSubscription(component.bindProperty(AudioFocusState.DEVICE_LOCKED, new CallbackDispatcher(3, this)));
        }

        ViewMode defaultMode = MediaSetGridViewModel.defaultViewMode;

        try {
            // The saved string is parsed back with ViewMode.valueOf. An unknown name makes valueOf
            // throw, and the catch keeps GRID.
            String savedMode = this.preferences.getString("MediaSetGridViewModel.view_mode", null);
            if (savedMode != null) {
                defaultMode = ViewMode.valueOf(savedMode);
            }
        } catch (Throwable t) {
            // An unreadable saved value keeps the default view mode.
        }

        setProperty(viewModeProperty, defaultMode);
    }

    @Override
    public final void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        Preconditions.checkNotNullParameter(property, "property");
        super.onPropertyChanged(property, oldValue, newValue);

        // Saves the new mode under the key the constructor reads, so String.valueOf(newValue) is
        // what ViewMode.valueOf parses on the next construction. apply writes in the background.
        if (property.equals(viewModeProperty)) {
            SharedPreferences sharedPreferences = this.preferences;
            if (sharedPreferences != null) {
                SharedPreferences.Editor preEditor = sharedPreferences.edit();
                if (preEditor != null) {
                    SharedPreferences.Editor editor = preEditor.putString("MediaSetGridViewModel.view_mode", String.valueOf(newValue));
                    if (editor != null) {
                        editor.apply();
                    }
                }
            }
        }
    }

    @Override
    public final void onActivate() {
        // Coming back cancels the runnable posted when the screen was left, if it is still
        // pending.
        ScheduledRunnable scheduledRunnable = this.debounceHandler;
        if (scheduledRunnable != null) {
            scheduledRunnable.cancel();
        }
    }

    @Override
    public final void onActivationChanged(boolean active) {
        // Only deactivation posts. The handler is built once, and postIfAbsent(1500L) is called on
        // each deactivation.
        if (!active) {
            if (this.debounceHandler == null) {
                this.debounceHandler = new ScheduledRunnable(new DispatchRunnable(9, this));
            }
            ScheduledRunnable handler = this.debounceHandler;
            Preconditions.checkNotNull(handler);
            handler.postIfAbsent(1500L);
        }
    }

    @Override
    public final void onCleared() {
        ScheduledRunnable scheduledRunnable = this.debounceHandler;
        if (scheduledRunnable != null) {
            scheduledRunnable.cancel();
        }
        this.thumbnailCache.clear();
        super.onCleared();
    }

    @Override
    public final boolean shouldTrack(MediaSet mediaSet) {
        MediaSetKey key = mediaSet.getKey();
        // All media is listed only once synchronization has completed. This is checked on each
        // call, so the answer can change between calls.
        if (Preconditions.areEqual(key, MediaSetKey.ALL_MEDIA)) {
            return hasMediaSynchronizationCompleted();
        }
        if (Preconditions.areEqual(key, MediaSetKey.RECENTLY_DELETED)) {
            return true;
        }
        // The hidden set is listed once it holds media (sorted last by compare; the picker's view-model leaves it out itself).
        if (Preconditions.areEqual(key, MediaSetKey.HIDDEN)) return mediaSet.getMediaCount() > 0;
        // Face and scene groups never appear in this grid, whatever the base class would answer.
        if (mediaSet instanceof FaceGroupItem) {
            return false;
        }
        if (mediaSet instanceof SceneGroupKey) {
            return false;
        }
        return super.shouldTrack(mediaSet);
    }
}
