/*
 * Shows a SwitchOverlayHelper while this SwitchPreferenceCompat is attached and dismisses it 200
 * ms after detaching. The helper is created lazily on the application context, and the field is
 * cleared once the dismissal is scheduled, so each new attach builds its own helper.
 */
package com.taltato.ui.support;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

import overlay.OverlayDismissTask;
import overlay.SwitchOverlayHelper;

public class NtSwitchPreferenceCompat extends SwitchPreferenceCompat {

    public SwitchOverlayHelper overlayHelper;

    public NtSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttached() {
        super.onAttached();
        if (overlayHelper == null) {
            overlayHelper = new SwitchOverlayHelper(getContext().getApplicationContext());
        }
        overlayHelper.show();
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        if (overlayHelper != null) {
            // The task holds the helper itself, so the delayed dismissal still runs after the
            // field is set to null.
            overlayHelper.handler.postDelayed(new OverlayDismissTask(overlayHelper), 200L);
            overlayHelper = null;
        }
    }
}
