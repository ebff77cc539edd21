package com.taltato.gallery.activity;

import app.entry.callbacks.FragmentHostActivity;
import app.entry.callbacks.MediaSetSelectionCallback;

import app.media2.MediaSetKey;

import android.content.Intent;
import android.os.Bundle;

import com.taltato.gallery.R;
import com.taltato.gallery.fragment.MediaSetSelectionFragment;

import kotlin.collections.CollectionsKt;
/**
 * Activity to select media set.
 */
public final class MediaSetSelectionActivity extends FragmentHostActivity<MediaSetSelectionFragment> {
    /** The mode an activity of this kind starts in; its callbacks read it as the class's constant. */
    public static final int DEFAULT_MODE = 0;

    /**
     * Always true here; reported to the host through isSelectionEnabled.
     */
    public final boolean selectionEnabled;

    // Constructor.
    public MediaSetSelectionActivity() {
        super(MediaSetSelectionFragment.class);
        this.selectionEnabled = true;
    }

    @Override
    public final boolean isSelectionEnabled() {
        return this.selectionEnabled;
    }

    @Override
    public final MediaSetSelectionFragment createFragment() {
        return new MediaSetSelectionFragment();
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set layout file.
        this.setContentView(R.layout.activity_media_selection);
    }

    @Override
    public final void subscribeFragment(MediaSetSelectionFragment fragment, boolean firstSubscription) {
        // Call super.
        super.subscribeFragment(fragment, firstSubscription);

        // Media set selected.
        this.addCloseable(fragment.subscribe(MediaSetSelectionFragment.mediaSetSelected, new MediaSetSelectionCallback(this, 0)));
        // Back to previous page.
        this.addCloseable(fragment.subscribe(com.taltato.gallery.fragment.Fragment.requestBackingToPreviousPageEvent, new MediaSetSelectionCallback(this, 1)));

        // Intent extras are applied only on the first subscription so a re-subscribed fragment
        // keeps its current state.
        if (firstSubscription) {
            final Intent intent = this.getIntent();
            if (intent != null) {
                // Check whether need to allow creating new media set.
                fragment.setPropertyValue(MediaSetSelectionFragment.isMediaSetCreationAllowed, intent.getBooleanExtra("is_media_set_creation_allowed", true));
                // Set media set keys to exclude.
                final var mediaSetKeysToExclude  = intent.getParcelableArrayListExtra("media_set_keys_to_exclude", MediaSetKey.class);
                // The exclusion set is set only when the list has entries, so a missing or empty
                // list leaves the fragment's default.
                if (mediaSetKeysToExclude != null && !mediaSetKeysToExclude.isEmpty()) {
                    fragment.setPropertyValue(MediaSetSelectionFragment.mediaSetKeysToExclude, CollectionsKt.toSet(mediaSetKeysToExclude));
                }
                // Set title.
                fragment.setPropertyValue(MediaSetSelectionFragment.titleResourceId, intent.getIntExtra("title_res_id", 0));
            }
        }
    }
}
