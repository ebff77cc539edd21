/*
 * Lets the user choose which media sets feed the entry view, mirroring a MediaFilter4 held as the
 * media manager's entryMediaSetOptions property. The constructor reads that filter once into
 * settings and copies five of its flags into the selection properties. It then selects each
 * directory album whose relative path is in settings.extensions; onMediaSetAdded applies the same
 * rules to sets reported later. onActivationChanged goes the other way: it rebuilds a filter from
 * the five properties and the selected directory albums and writes it back to the manager.
 * settingsLoaded holds back the per-set matching until settings has been read.
 */
package com.taltato.gallery.lifecycle;

import app.text.StringUtils;

import app.core.BaseComponent;

import app.media2.MediaEvents;
import app.media2.MediaFilter4;
import app.media2.MediaFilterBuilder;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.MediaSourceConstants;
import app.media2.RelativeAlbum;

import android.util.Log;

import app.property.PropertyKey;

import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSetType;

import app.collection.ChangeAwareList;
import app.collection.TaskUtils;

import java.util.List;

import app.protobuf.Preconditions;

public final class EntryMediaSetSettingsViewModel extends SelectableMediaSetListViewModel {
    public static final PropertyKey isCameraMediaSetSelectedProperty =
            new PropertyKey(EntryMediaSetSettingsViewModel.class, "IsCameraMediaSetSelected", false, 56);

    public static final PropertyKey isEssentialSpaceMediaSetSelectedProperty =
            new PropertyKey(EntryMediaSetSettingsViewModel.class, "IsEssentialSpaceMediaSetSelected", false, 56);

    public static final PropertyKey isFavoriteMediaSetSelectedProperty =
            new PropertyKey(EntryMediaSetSettingsViewModel.class, "IsFavoriteMediaSetSelected", false, 56);

    public static final PropertyKey isScreenshotsSelectedProperty =
            new PropertyKey(EntryMediaSetSettingsViewModel.class, "IsScreenshotsSelected", false, 56);

    public static final PropertyKey isVideoMediaSetSelectedProperty =
            new PropertyKey(EntryMediaSetSettingsViewModel.class, "IsVideoMediaSetSelected", false, 56);
    /**
     * False until the constructor's last step. onMediaSetAdded checks it, so a set reported before
     * then is not matched against settings, which is still null at that point; the constructor's
     * own loop covers the sets listed by that time.
     */
    public final boolean settingsLoaded;
    public final MediaFilter4 settings;

    public EntryMediaSetSettingsViewModel() {
        super(0);
        MediaEvents mediaManager = getMediaManager();
        MediaEvents.Companion.getClass();
        // Read once here; every later decision in this class uses this snapshot rather than the
        // manager's current value.
        this.settings = (MediaFilter4) ((BaseComponent) mediaManager).getProperty(MediaSourceConstants.entryMediaSetOptions);
        // Enters selection mode before any set is selected or deselected below.
        loadSettings();
        // The flags map by position, not by name: camera takes includeImages, essential space
        // includeVideos, favorite images, screenshots includeOthers and video videos.
        // onMediaSetAdded uses the same mapping.
        setPropertyValue(isCameraMediaSetSelectedProperty, settings.includeImages);
        setPropertyValue(isEssentialSpaceMediaSetSelectedProperty, settings.includeVideos);
        setPropertyValue(isFavoriteMediaSetSelectedProperty, settings.images);
        setPropertyValue(isScreenshotsSelectedProperty, settings.includeOthers);
        setPropertyValue(isVideoMediaSetSelectedProperty, settings.videos);
        settingsLoaded = true;

        // Only directory albums are matched in this loop. An album whose relativePath is in
        // settings.extensions is selected, and every other directory album is deselected.
        for (MediaSet mediaSet : (Iterable<MediaSet>) (ChangeAwareList) getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY)) {
            if (mediaSet.getKey().type == MediaSetType.DIRECTORY && (mediaSet instanceof RelativeAlbum)) {
                if (settings.extensions.contains(((RelativeAlbum) mediaSet).relativePath)) {
                    selectMediaSet(mediaSet.getKey());
                } else {
                    deselectMediaSet(mediaSet.getKey());
                }
            }
        }
    }

    @Override
    public final void onActivationChanged(boolean active) {
        // Runs on every activation change, active or not, so the stored filter is rewritten each
        // time. On save, the favorite flag goes to exactMatch and the video flag to recursive,
        // while the constructor read them from images and videos.
        MediaFilterBuilder builder = new MediaFilterBuilder(null);
        builder.includeImages = (Boolean) getProperty(isCameraMediaSetSelectedProperty);
        builder.includeVideos = (Boolean) getProperty(isEssentialSpaceMediaSetSelectedProperty);
        builder.exactMatch = (Boolean) getProperty(isFavoriteMediaSetSelectedProperty);
        builder.includeOthers = (Boolean) getProperty(isScreenshotsSelectedProperty);
        builder.recursive = (Boolean) getProperty(isVideoMediaSetSelectedProperty);

        // Each selected key is looked up again through the manager. A key with no set, a
        // non-directory set, or an album whose path is null or empty adds no directory to the
        // filter.
        for (MediaSetKey key : (List<MediaSetKey>) getSelectedMediaSetKeys()) {
            Preconditions.checkNotNullParameter(key, "mediaSetKey");
            MediaManagerImpl mediaManager = (MediaManagerImpl) getMediaManager();
            MediaSet mediaSet = mediaManager.getMediaSetInfo(key);
            if (mediaSet != null && mediaSet.getKey().type == MediaSetType.DIRECTORY && (mediaSet instanceof RelativeAlbum)) {
                String directoryPath = ((RelativeAlbum) mediaSet).relativePath;
                if (!StringUtils.isNullOrEmpty(directoryPath)) {
                    builder.setDirectory(directoryPath, true);
                }
            }
        }

        MediaFilter4 filter = builder.build();
        MediaEvents mediaEvents = getMediaManager();
        MediaEvents.Companion.getClass();
        ((BaseComponent) mediaEvents).setPropertyValue(MediaSourceConstants.entryMediaSetOptions, filter);

        // The logged directoryPaths are the built filter's extensions, the same field the
        // constructor reads album paths from.
        Log.d(TaskUtils.galleryTag(getLogTag()), "saveSelectedMediaSetToPreference, include camera: " + getProperty(isCameraMediaSetSelectedProperty) + ", include screenshot: " + getProperty(isScreenshotsSelectedProperty) + ", include essential space: " + getProperty(isEssentialSpaceMediaSetSelectedProperty) + ", include favorite: " + getProperty(isFavoriteMediaSetSelectedProperty) + ", include video: " + getProperty(isVideoMediaSetSelectedProperty) + ", directoryPaths: " + filter.extensions);
    }

    // The screen picks the media sets of the entry view by selecting them, so it stays in
    // selection mode from the start.
    private void loadSettings() {
        enterSelectionMode();
    }

    @Override
    public final boolean shouldTrack(MediaSet mediaSet) {
        // Favorite, screenshots and video are always tracked, and essential space only while it
        // holds media. Any other set is tracked only when its key type is DIRECTORY and its count
        // is above zero, so an empty directory album is left out.
        MediaSetKey key = mediaSet.getKey();
        return Preconditions.areEqual(key, MediaSetKey.FAVORITE)
                || Preconditions.areEqual(key, MediaSetKey.SCREENSHOTS)
                || Preconditions.areEqual(key, MediaSetKey.VIDEO)
                || (Preconditions.areEqual(key, MediaSetKey.ESSENTIAL_SPACE)
                ? (mediaSet.getCount() > 0)
                : (mediaSet.getKey().type == MediaSetType.DIRECTORY && mediaSet.getCount() > 0));
    }

    @Override
    public final void onMediaSetAdded(MediaSet mediaSet) {
        super.onMediaSetAdded(mediaSet);
        if (!settingsLoaded) {
            return;
        }

        MediaSetKey key = mediaSet.getKey();
        // Special keys take their flag from settings with the constructor's mapping. Any other set
        // is selected only if it is a RelativeAlbum whose relativePath is in settings.extensions;
        // everything else, non-albums included, is deselected.
        boolean shouldSelect = Preconditions.areEqual(key, MediaSetKey.CAMERA)
                ? settings.includeImages
                : Preconditions.areEqual(key, MediaSetKey.ESSENTIAL_SPACE)
                ? settings.includeVideos
                : Preconditions.areEqual(key, MediaSetKey.FAVORITE)
                ? settings.images
                : Preconditions.areEqual(key, MediaSetKey.SCREENSHOTS)
                ? settings.includeOthers
                : Preconditions.areEqual(key, MediaSetKey.VIDEO)
                ? settings.videos
                : (mediaSet instanceof RelativeAlbum && settings.extensions.contains(((RelativeAlbum) mediaSet).relativePath));

        if (shouldSelect) {
            selectMediaSet(mediaSet.getKey());
        } else {
            deselectMediaSet(mediaSet.getKey());
        }
    }

    @Override
    public final boolean isMediaSetSelectable(MediaSet mediaSet) {
        // Adds directory albums to whatever the base class already accepts as selectable.
        return super.isMediaSetSelectable(mediaSet) || mediaSet instanceof RelativeAlbum;
    }
}
