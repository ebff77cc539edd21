/*
 * Hosts GallerySettingsFragment for the app-wide Gallery settings, in the same way as the entry
 * media set settings screen: the base host gets the fragment class, createFragment builds it, and
 * onCreate sets the shared settings layout and the toolbar.
 */
package com.taltato.gallery.activity;

import app.entry.callbacks.ClickDispatcher;
import app.entry.callbacks.FragmentHostActivity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.taltato.gallery.R;
import com.taltato.gallery.fragment.GallerySettingsFragment;

/**
 * Activity for showing fragment {@link GallerySettingsFragment} to change Gallery settings.
 */
public final class GallerySettingsActivity extends FragmentHostActivity<GallerySettingsFragment> {
    // Constructor.
    public GallerySettingsActivity() {
        super(GallerySettingsFragment.class);
    }

    @Override
    public final GallerySettingsFragment createFragment() {
        return new GallerySettingsFragment();
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set content view.
        this.setContentView(R.layout.activity_black_gallery_settings);

        // Toolbar.
        final Toolbar toolbar = (com.taltato.gallery.view.Toolbar)this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Navigation clicks reach a ClickDispatcher with selector 1 on this activity, where
            // the entry media set settings screen passes 0.
            toolbar.setNavigationOnClickListener(new ClickDispatcher(1, this));
            toolbar.setTitle(R.string.gallery_settings);
        }
    }
}
