/*
 * Shows a filmstrip over one media set and returns the media being shown when the filmstrip
 * finishes. On the first fragment subscription it reads a media set key and an optional starting
 * media key from the intent and hands both to the fragment as properties. Without a media set key
 * the activity logs an error and finishes. finishForFragment turns the fragment's current media
 * info into an OK result carrying that media's key.
 */
package com.taltato.gallery.activity;

import app.entry.callbacks.FilmstripHostActivity;

import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSetKey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taltato.gallery.R;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.MediaSetFilmstripFragment;

import app.collection.LogConfig;
import app.collection.TaskUtils;

/**
 * Activity for scrolling through media in media set.
 */
public final class MediaSetFilmstripActivity extends FilmstripHostActivity<MediaSetFilmstripFragment> {
    // Constructor.
    public MediaSetFilmstripActivity() {
        super(MediaSetFilmstripFragment.class);
    }

    @Override
    public final MediaSetFilmstripFragment createFragment() {
        return new MediaSetFilmstripFragment<>();
    }

    @Override
    public final void subscribeFragment(MediaSetFilmstripFragment fragment, boolean firstSubscription) {
        // Call super.
        this.bindFragment(fragment, firstSubscription);
        // Arguments are applied only on the first subscription; later subscriptions leave the
        // fragment's properties as they are.
        if (firstSubscription) {
            // Retrieve arguments.
            MediaKey initialMedia = null;
            // Both stay null when there is no intent; a null media key is passed on as is, while a
            // null media set key ends the activity below.
            MediaSetKey mediaSetKey = null;
            final Intent intent = this.getIntent();
            if (intent != null) {
                initialMedia = intent.getParcelableExtra("media_key", MediaKey.class);
                mediaSetKey = intent.getParcelableExtra("media_set_key", MediaSetKey.class);
            }
            // Check arguments.
            if (mediaSetKey == null) {
                Log.println(Log.ERROR, TaskUtils.buildLogTag(this.getLogTag()), "onAttachToFragment, no media set specified");
                this.finish();
                return;
            }
            final String logTag = this.getLogTag();
            if (LogConfig.isVerboseLogEnabled) {
                Log.println(Log.VERBOSE, TaskUtils.buildLogTag(logTag), "onAttachToFragment, media set: " + mediaSetKey + ", media: " + initialMedia);
            }
            // Set media set key and initial media.
            fragment.setPropertyValue(FilmstripFragment.initialMediaKey, initialMedia);
            fragment.setPropertyValue(MediaSetFilmstripFragment.mediaSetKey, mediaSetKey);
        }
    }

    @Override
    public final void onCreate(Bundle icicle) {
        // Call super.
        super.onCreate(icicle);

        // Initialize.
        this.setContentView(R.layout.activity_media_selection);
    }

    @Override
    public final void finishForFragment(MediaSetFilmstripFragment fragment) {
        // Set result.
        final MediaInfo2 mediaInfo = (MediaInfo2)fragment.getPropertyValue(FilmstripFragment.currentMediaInfo);
        // If no media info is current, finish runs without setResult, so the caller gets the
        // platform default result: canceled, with no data.
        if (mediaInfo != null) {
            final Intent intent = new Intent();
            intent.putExtra("media_key", mediaInfo.getKey());
            // The result uses the same "media_key" extra name that the launch intent is read with.
            this.setResult(Activity.RESULT_OK, intent);
        }

        // Finish.
        this.finish();
    }
}
