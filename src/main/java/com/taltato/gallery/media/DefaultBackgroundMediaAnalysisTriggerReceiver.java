/*
 * Receiver for the background media analysis trigger action, passing that action to
 * BackgroundAnalysisReceiver. @Keep stops code shrinking from removing or renaming it.
 */
package com.taltato.gallery.media;

import app.media2.BackgroundAnalysisReceiver;
import com.taltato.gallery.media.DefaultReceiverCompanion;

import androidx.annotation.Keep;

@Keep
public final class DefaultBackgroundMediaAnalysisTriggerReceiver extends BackgroundAnalysisReceiver {
    public static final String ACTION = "com.taltato.gallery.action.TRIGGER_BACKGROUND_MEDIA_ANALYSIS";
    public static final DefaultReceiverCompanion Companion = new DefaultReceiverCompanion();
    /**
     * Kept separate from the fast trigger receiver's 1001.
     */
    public static final int REQUEST_CODE = 1000;

    public DefaultBackgroundMediaAnalysisTriggerReceiver() {
        super(ACTION);
    }
}
