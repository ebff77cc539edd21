/*
 * Shows a SwitchOverlayHelper while the SwitchPreference is attached and dismisses it 200 ms after
 * detaching. The helper is created lazily on the application context, and the reference is dropped
 * once the dismissal is scheduled, so the next attach builds a fresh helper.
 */
package com.taltato.ui.support;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

import overlay.OverlayDismissTask;
import overlay.SwitchOverlayHelper;

public class NtCustSwitchPreference extends SwitchPreference {

    public SwitchOverlayHelper overlayHelper;

    public NtCustSwitchPreference(Context context, AttributeSet attrs) {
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
            // The dismissal is posted on the helper's own handler and keeps its own reference, so
            // it still runs after the field is cleared below.
            overlayHelper.handler.postDelayed(new OverlayDismissTask(overlayHelper), 200L);
            overlayHelper = null;
        }
    }
}
