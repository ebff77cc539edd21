/*
 * Opens a filmstrip for one media item given by a content URI and MIME type in the launching
 * intent. onCreate resolves the URI to a MediaKey through the media manager, and finishes with
 * RESULT_CANCELED if there is no URI or it cannot be resolved. The fragment is created only once
 * mediaSet is known. onPostCreate starts an async info request, then either observes the manager's
 * first-synchronization flag or, if that flag is already set, posts a 5-second delayed dispatch.
 * onMediaInfoLoaded drops the observer and creates the fragment, onInitialInfoTimeout finishes,
 * and onDestroy closes the observer and cancels a pending request.
 */
package com.taltato.gallery.activity;

import app.util.StringFormatter;

import app.util.PermissionChecks;

import app.core.BaseComponent;
import app.core.LazyComponent;

import app.entry.callbacks.CallbackDispatcher;
import app.entry.callbacks.DispatchRunnable;
import app.entry.callbacks.FilmstripHostActivity;
import app.entry.callbacks.SwitchLambda;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSetKey;
import app.media2.MediaSourceConstants;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.taltato.gallery.R;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.MediaSetFilmstripFragment;
import com.taltato.gallery.fragment.SingleMediaFilmstripFragment;
import com.taltato.gallery.lifecycle.MediaSetFilmstripViewModel;
import com.taltato.gallery.media.MediaManagerImpl;

import app.task.CancellationSource;

import app.collection.CloseableCollection;
import app.collection.TaskUtils;

import app.protobuf.Preconditions;

/**
 * Activity for scrolling through media.
 */
public final class MediaViewerActivity extends FilmstripHostActivity<FilmstripFragment> {
    /** The mode an activity of this kind starts in; its callbacks read it as the class's constant. */
    public static final int DEFAULT_MODE = 0;

    // Fields.
    public CancellationSource mediaInfoRequest;
    /**
     * Observer of the first-synchronization flag, set only while waiting for it; onMediaInfoLoaded
     * and onDestroy close it, then null it.
     */
    public CloseableCollection mediaInfoSubscriptions;
    /**
     * Resolved on demand; onCreate and onPostCreate cast its value to MediaManagerImpl, so the
     * registered MediaEvents component has to be that class or the cast throws.
     */
    public final LazyComponent mediaManagerProperty = new LazyComponent(MediaEvents.class, false, null);
    public MediaKey media;
    public MediaInfo2 mediaSet;
    public MediaSetKey mediaSetKey;
    public boolean viewSingleMedia;

    // Constructor.
    public MediaViewerActivity() {
        super(FilmstripFragment.class);
    }

    @Override
    public final FilmstripFragment createFragment() {
        // Returning null means no fragment while mediaSet is unknown; onPostCreate starts loading
        // media info only when requestCreateFragment gives null.
        if (this.mediaSet == null) {
            return null;
        }
        // Example: with mediaSetKey null, or view_single_media true, a single-media filmstrip is
        // built; with a key and the flag false, a media-set filmstrip backed by
        // MediaSetFilmstripViewModel.
        return (this.mediaSetKey == null || this.viewSingleMedia) ? new SingleMediaFilmstripFragment() :
                new MediaSetFilmstripFragment<>(MediaSetFilmstripViewModel.class);
    }

    @Override
    public final void subscribeFragment(FilmstripFragment fragment, boolean firstSubscription) {
        // Call super.
        super.bindFragment(fragment, firstSubscription);

        // Keys are copied into the fragment once; the single-media fragment takes only the media
        // key.
        if (firstSubscription) {
            if (fragment instanceof MediaSetFilmstripFragment) {
                final var mediaSetFragment = (MediaSetFilmstripFragment<?>)fragment;
                mediaSetFragment.setPropertyValue(FilmstripFragment.initialMediaKey, this.media);
                mediaSetFragment.setPropertyValue(MediaSetFilmstripFragment.mediaSetKey, this.mediaSetKey);
            } else if (fragment instanceof SingleMediaFilmstripFragment) {
                ((SingleMediaFilmstripFragment)fragment).setPropertyValue(SingleMediaFilmstripFragment.MEDIA_KEY, this.media);
            }
        }
    }

    /**
     * Unlike the media set filmstrip, no media key is returned; the caller only sees RESULT_OK.
     */
    @Override
    public final void finishForFragment(FilmstripFragment fragment) {
        // Set result.
        this.setResult(Activity.RESULT_OK);

        // Finish.
        this.finish();
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Initialize views.
        this.setContentView(R.layout.activity_media_selection);

        // Check intent.
        final Intent intent = this.getIntent();
        if (intent != null) {
            // Get MIME type.
            final String mimeType = intent.getType();
            // Get media by content URI.
            final Uri contentUri = intent.getData();
            if (contentUri != null) {
                // Check media source.
                final MediaKey media = ((MediaManagerImpl)(MediaEvents)this.mediaManagerProperty.getValue()).getMediaKeyFromUri(contentUri, mimeType);
                if (media == null) {
                    Log.println(Log.ERROR, TaskUtils.buildLogTag(this.getLogTag()), "onCreate, unable to identify content URI: " + contentUri + ", MIME type: " + mimeType);
                    this.setResult(Activity.RESULT_CANCELED);
                    this.finish();
                    return;
                }
                // Set media.
                this.media = media;
                // The extra defaults to false, so without it the choice of fragment falls to
                // whether mediaSetKey is set.
                this.viewSingleMedia = this.getIntent() != null ? this.getIntent().getBooleanExtra("view_single_media", false) : false;

                // Returning here skips the no-URI error path below, which runs only when there is
                // no intent or no data URI.
                return;
            }
        }
        // No content URI specified.
        Log.println(Log.ERROR, TaskUtils.buildLogTag(this.getLogTag()), "onCreate, no content URI specified");
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    public final void onDestroy() {
        // Clean up.
        if (this.mediaInfoSubscriptions != null) {
            this.mediaInfoSubscriptions.close();
        }
        this.mediaInfoSubscriptions = null;
        if (this.mediaInfoRequest != null) {
            Log.println(Log.WARN, TaskUtils.buildLogTag(this.getLogTag()), StringFormatter.concat("onDestroy, cancel getting information of media ", this.media));
            this.mediaInfoRequest.cancel();
        }
        this.mediaInfoRequest = null;
        // Call super.
        super.onDestroy();
    }

    @Override
    public final void onPostCreate(Bundle icicle) {
        // Get media information.
        if (this.requestCreateFragment(null) == null && this.media != null) {
            Log.println(Log.DEBUG, TaskUtils.buildLogTag(this.getLogTag()), StringFormatter.concat("onPostCreate, start getting information of media ", this.media));
            final MediaEvents mediaManager = (MediaEvents)this.mediaManagerProperty.getValue();
            final MediaKey media = this.media;
            Preconditions.checkNotNull(media);
            final MediaManagerImpl mediaManagerImpl = (MediaManagerImpl)mediaManager;

            // Check permission.
            if (Preconditions.areEqual(media.sourceName, "MediaStore")) {
                // MediaStore-backed media asks again for the required media permissions before the
                // info request.
                BaseActivity.retryRequiredMediaPermissions(this);
            }
            // Get information of media.
            this.mediaInfoRequest = new CancellationSource();
            final MediaKey requestedMedia = this.media;
            Preconditions.checkNotNull(requestedMedia);
            final CancellationSource request = this.mediaInfoRequest;
            Preconditions.checkNotNull(request);
            mediaManagerImpl.getMediaInfoAsync(requestedMedia, request).addCallback(new SwitchLambda(0, this));
            // Wait for first synchronization of MediaStore.
            if (this.mediaSet == null) {
                final BaseComponent component = (BaseComponent)mediaManager;
                // If the first synchronization has already completed, a DispatchRunnable with
                // selector 0 is posted on the activity's handler after 5000 ms. Otherwise a
                // CallbackDispatcher with selector 1 observes the flag.
                if ((Boolean)component.getProperty(MediaSourceConstants.isFirstSynchronizationCompleted)) {
                    this.handler.postDelayed(new DispatchRunnable(0, this), 5000L);
                } else {
                    final var subscriptions = new CloseableCollection();
                    subscriptions.track(component.observeProperty(MediaSourceConstants.isFirstSynchronizationCompleted, new CallbackDispatcher(1, this)));
                    this.mediaInfoSubscriptions = subscriptions;
                }
            }
        }
        // Call super.
        super.onPostCreate(icicle);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Optional permissions are requested only once the required ones are granted.
        if (PermissionChecks.isPermissionGranted(this.getPermissionViewModel())) {
            this.requestOptionalPermissions();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Call super.
        super.onWindowFocusChanged(hasFocus);

        // Check permission for media source of MediaStore provider.
        if (hasFocus && this.media != null) {
            final MediaEvents mediaManager = (MediaEvents)this.mediaManagerProperty.getValue();
            final MediaKey media = this.media;
            Preconditions.checkNotNull(media);
            // Each time the window regains focus while MediaStore media lacks permission, the
            // required permissions are requested again after a 1000 ms delay.
            if (Preconditions.areEqual(media.sourceName, "MediaStore") && !PermissionChecks.isPermissionGranted(this.getPermissionViewModel())) {
                this.requestRequiredMediaPermissions(1000L);
            }
        }
    }

    @Override
    public final void bindFragment(FilmstripFragment fragment, boolean firstCreate) {
        throw null;
    }

    /**
     * Called once the information of the media (and so its media set) is known: the wait for the
     * first MediaStore synchronization ends and the filmstrip fragment is created.
     */
    public final void onMediaInfoLoaded(androidx.fragment.app.Fragment.SavedState savedState) {
        // Closing the observer first stops further first-synchronization callbacks before the
        // fragment is created with the given saved state.
        if (this.mediaInfoSubscriptions != null) {
            this.mediaInfoSubscriptions.close();
        }
        this.mediaInfoSubscriptions = null;
        this.requestCreateFragment(savedState);
    }

    /**
     * Called when getting initial information of media times out.
     */
    public final void onInitialInfoTimeout() {
        // A late timeout can arrive after the activity is finishing or destroyed, or when onCreate
        // never resolved a media key; it is then ignored without logging.
        if (this.isDestroyed() || this.isFinishing() || this.media == null) {
            return;
        }
        Log.println(Log.ERROR, TaskUtils.buildLogTag(this.getLogTag()), StringFormatter.concat("onTimeoutGettingInitialMediaInfo, timeout to get information of media ", this.media));

        this.finish();
    }
}
