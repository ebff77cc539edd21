/*
 * Applies a boolean to one of two targets when run, with the target chosen by the constructor that
 * built it. Built with a FilmstripFragment, it shows or hides the controls, passing false, only
 * when the wanted state differs from IS_CONTROLS_VISIBLE. Built with an l0.h, it compares the flag
 * with the u0 field reached through that object. Only when they differ does it store the flag and
 * pass a new event carrying it to L.e with code 23.
 */
package com.taltato.gallery.fragment;

import app.property.PropertyKey;

public final class DeferredStateUpdate implements Runnable {
    public final int mode;
    public final boolean enabled;
    /**
     * Typed as Object because it holds either target; the mode decides which cast run performs.
     */
    public final Object target;

    public DeferredStateUpdate(FilmstripFragment filmstripFragment, boolean enabled) {
        this.mode = 0;
        this.enabled = enabled;
        this.target = filmstripFragment;
    }

    public DeferredStateUpdate(l0.h player, boolean enabled) {
        this.mode = 1;
        this.target = player;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        boolean enabled = this.enabled;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                {
                    PropertyKey propertyKey = FilmstripFragment.IS_CONTROLS_VISIBLE;
                    FilmstripFragment filmstripFragment = (FilmstripFragment) target;
                    // Comparing first makes a repeated run with the same value a no-op, so the
                    // controls are never re-shown or re-hidden.
                    if (enabled != ((Boolean) filmstripFragment.getPropertyValue(propertyKey)).booleanValue()) {
                        if (enabled) {
                            filmstripFragment.showControls(false);
                        } else {
                            filmstripFragment.hideControls(false);
                        }
                    }
                    return;
                }
            default:
                {
                    l0.h player = (l0.h) target;
                    player.getClass();
                    int unusedValue = androidx.media3.common.util.Util.a;
                    androidx.media3.exoplayer.ExoPlayer playerImpl = player.b.a;
                    // Same guard as mode 0: the field is written, and the event sent, only when
                    // the value actually changes.
                    if (playerImpl.u0 != enabled) {
                        playerImpl.u0 = enabled;
                        j0.z_2 event = new j0.z_2(enabled);
                        playerImpl.L.e(23, event);
                    }
                    return;
                }
        }
    }
}
