/*
 * Hosts EntryMediaSetSettingsFragment, a settings screen for the entry media set. The base host
 * gets the fragment class and builds instances through createFragment, while onCreate sets the
 * settings layout, titles the toolbar and routes its navigation click.
 */
package com.taltato.gallery.activity;

import app.entry.callbacks.ClickDispatcher;
import app.entry.callbacks.FragmentHostActivity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.taltato.gallery.R;
import com.taltato.gallery.fragment.EntryMediaSetSettingsFragment;

/**
 * Activity for showing fragment {@link EntryMediaSetSettingsFragment} to change settings of entry media set.
 */
public final class EntryMediaSetSettingsActivity extends FragmentHostActivity<EntryMediaSetSettingsFragment> {
    // Constructor.
    public EntryMediaSetSettingsActivity() {
        super(EntryMediaSetSettingsFragment.class);
    }

    @Override
    public final EntryMediaSetSettingsFragment createFragment() {
        return new EntryMediaSetSettingsFragment();
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set content view.
        this.setContentView(R.layout.activity_black_gallery_settings);

        // Toolbar.
        final Toolbar toolbar = (com.taltato.gallery.view.Toolbar)this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Navigation clicks go to a ClickDispatcher with selector 0 on this activity;
            // GallerySettingsActivity shares the same layout but passes selector 1.
            toolbar.setNavigationOnClickListener(new ClickDispatcher(0, this));
            toolbar.setTitle(R.string.entry_media_set_gallery_settings);
        }
    }
}
