/*
 * Reacts to failures in the ML Kit scene analyzer's module setup, with the behavior chosen by the
 * mode code given at construction. Mode 0 handles a failed module install, and every other mode
 * handles a failed check of module availability.
 */
package app.media2;

import android.util.Log;

import app.collection.TaskUtils;
import app.listeners.FailureListener;

import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;

public final class AnalyzerFailureListener implements FailureListener {
    public final int mode;
    public final MLKitMediaContentSceneAnalyzer analyzer;

    public AnalyzerFailureListener(MLKitMediaContentSceneAnalyzer mLKitMediaContentSceneAnalyzer, int mode) {
        this.mode = mode;
        this.analyzer = mLKitMediaContentSceneAnalyzer;
    }

    @Override
    public final void onFailure(Exception exc) {
        MLKitMediaContentSceneAnalyzer mLKitMediaContentSceneAnalyzer = this.analyzer;
        switch (this.mode) {
            case 0:
                // Logs and clears installingModule only while an install is marked in progress, so
                // a failure that arrives after the flag was already cleared is ignored.
                if (mLKitMediaContentSceneAnalyzer.installingModule) {
                    mLKitMediaContentSceneAnalyzer.installingModule = false;
                    Log.e(TaskUtils.galleryTag(mLKitMediaContentSceneAnalyzer.getComponentName()), "installModule, failed to install module", exc);
                    break;
                }
                break;
            default:
                Log.e(TaskUtils.galleryTag(mLKitMediaContentSceneAnalyzer.getComponentName()), "initializeLabeler, failed to check module availability", exc);
                // IS_READY is still set to true after the failed check, which is the same value
                // AnalyzerTaskHandler sets after a successful check.
                app.property.PropertyKey mediaAnalyzerEvents = MediaAnalyzerEvents.IS_READY;
                mLKitMediaContentSceneAnalyzer.setProperty(mediaAnalyzerEvents, Boolean.TRUE);
                break;
        }
    }
}
