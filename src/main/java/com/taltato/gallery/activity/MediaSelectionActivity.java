/*
 * Hosts MediaSelectionFragment for picking media. When the host subscribes to the fragment, the
 * activity registers two MediaSelectionCallback listeners and keeps their subscriptions as
 * closeables of the activity: selector 0 on the media-selected event and selector 1 on the
 * back-to-previous-page request. On the first subscription only, it copies single-selection mode,
 * the media set key and a title resource id from the launching intent into fragment properties.
 */
package com.taltato.gallery.activity;

import app.entry.callbacks.FragmentHostActivity;
import app.entry.callbacks.MediaSelectionCallback;

import app.media2.MediaSetKey;

import android.content.Intent;
import android.os.Bundle;

import com.taltato.gallery.R;
import com.taltato.gallery.fragment.MediaSelectionFragment;
import com.taltato.gallery.fragment.MediaSetMediaGridFragment;

/**
 * Activity to select media.
 */
public final class MediaSelectionActivity extends FragmentHostActivity<MediaSelectionFragment> {
    /** The mode an activity of this kind starts in; its callbacks read it as the class's constant. */
    public static final int DEFAULT_MODE = 0;

    /**
     * Set to true in the constructor and never changed, so isSelectionEnabled always reports true.
     */
    public final boolean selectionEnabled;

    // Constructor.
    public MediaSelectionActivity() {
        super(MediaSelectionFragment.class);
        this.selectionEnabled = true;
    }

    @Override
    public final boolean isSelectionEnabled() {
        return this.selectionEnabled;
    }

    @Override
    public final MediaSelectionFragment createFragment() {
        return new MediaSelectionFragment();
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set layout file.
        this.setContentView(R.layout.activity_media_selection);
    }

    @Override
    public final void subscribeFragment(MediaSelectionFragment fragment, boolean firstSubscription) {
        // Call super.
        super.subscribeFragment(fragment, firstSubscription);

        // Media selected.
        this.addCloseable(fragment.subscribe(MediaSelectionFragment.MEDIA_SELECTED_KEY, new MediaSelectionCallback(this, 0)));
        // Back to previous page.
        this.addCloseable(fragment.subscribe(com.taltato.gallery.fragment.Fragment.requestBackingToPreviousPageEvent, new MediaSelectionCallback(this, 1)));

        // Intent values are pushed only on the first subscription and are not pushed again on
        // later subscriptions of the same fragment.
        if (firstSubscription) {
            final Intent intent = this.getIntent();
            if (intent != null) {
                // Set single media selection mode.
                fragment.setPropertyValue(MediaSelectionFragment.IS_SINGLE_SELECTION_KEY, intent.getBooleanExtra("is_single_selection", false));
                // Set media set navigation.
                fragment.setPropertyValue(MediaSetMediaGridFragment.MEDIA_SET_KEY_TO_SELECT_KEY, intent.getParcelableExtra("media_set_key_to_select", MediaSetKey.class));
                // Set title.
                fragment.setPropertyValue(MediaSetMediaGridFragment.TITLE_RES_ID_KEY, intent.getIntExtra("title_res_id", 0));
            }
        }
    }
}
