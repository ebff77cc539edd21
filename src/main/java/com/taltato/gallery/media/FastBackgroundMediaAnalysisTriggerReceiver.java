/*
 * Receiver for the fast background media analysis trigger action, passing that action to
 * BackgroundAnalysisReceiver. @Keep stops shrinking from removing or renaming it.
 */
package com.taltato.gallery.media;

import app.media2.BackgroundAnalysisReceiver;
import com.taltato.gallery.media.FastReceiverCompanion;

import androidx.annotation.Keep;

@Keep
public final class FastBackgroundMediaAnalysisTriggerReceiver extends BackgroundAnalysisReceiver {
    public static final String ACTION = "com.taltato.gallery.action.TRIGGER_BACKGROUND_MEDIA_ANALYSIS_FAST";
    public static final FastReceiverCompanion Companion = new FastReceiverCompanion();
    /**
     * Kept separate from the default trigger receiver's 1000.
     */
    public static final int REQUEST_CODE = 1001;

    public FastBackgroundMediaAnalysisTriggerReceiver() {
        super(ACTION);
    }
}
