/*
 * Runs one of two UI callbacks for a camera filmstrip fragment, chosen by the index given at
 * construction: index 0 handles a timeout while waiting for the initial media, and any other index
 * handles the initial media being found. Both paths make the fragment's root view visible. The
 * timeout path also logs an error and, when the view model reports zero media, asks the fragment
 * to go back to the previous page.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.View;

import com.taltato.gallery.lifecycle.CameraFilmstripViewModel;
import com.taltato.gallery.lifecycle.FilmstripViewModel;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.property.PropertyKey;
import app.util.StringFormatter;

public final class CameraFilmstripRunnable implements Runnable {
    /**
     * Branch selector: 0 picks the timeout path and every other value picks the found path.
     */
    public final int caseIndex;
    public final CameraFilmstripFragment fragment;

    public CameraFilmstripRunnable(CameraFilmstripFragment cameraFilmstripFragment, int i) {
        this.caseIndex = i;
        this.fragment = cameraFilmstripFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CameraFilmstripFragment cameraFilmstripFragment = this.fragment;
        switch (this.caseIndex) {
            case 0:
                {
                    PropertyKey propertyKey = CameraFilmstripFragment.secureModeMediaIdKey;
                    String tag = LogConfig.TAG;
                    String logTag = TaskUtils.galleryTag(cameraFilmstripFragment.getLogTag());
                    // Builds the error text from the fragment's initial-media property value and a
                    // fixed timeout prefix.
                    String message = StringFormatter.prefixed(cameraFilmstripFragment.getPropertyValue(FilmstripFragment.initialMediaProperty), "Timeout waiting for finding initial media ");
                    String text;
                    // A null message, or one whose toString is null, is logged as the literal text
                    // "null", so the logged text is never null.
                    if (message == null || (text = message.toString()) == null) {
                        text = "null";
                    }
                    // Priority 6 is Log.ERROR.
                    Log.println(6, logTag, text);
                    View filmstripView = cameraFilmstripFragment.getView();
                    if (filmstripView != null) {
                        // 0 is View.VISIBLE. The view is shown before the empty check, so it is
                        // visible even when the page then goes back.
                        filmstripView.setVisibility(0);
                    }
                    FilmstripViewModel viewModel = (CameraFilmstripViewModel) cameraFilmstripFragment.viewModel;
                    // Back navigation happens only when a view model exists and its media count is
                    // exactly zero. A null view model skips the check and leaves the page open.
                    if (viewModel != null && ((Number) viewModel.getProperty(FilmstripViewModel.mediaCount)).intValue() == 0) {
                        Log.println(5, TaskUtils.galleryTag(cameraFilmstripFragment.getLogTag()), "Media list is empty, back to previous");
                        Fragment.requestBackToPreviousPage(cameraFilmstripFragment);
                    }
                    return;
                }
            default:
                {
                    PropertyKey propertyKey = CameraFilmstripFragment.secureModeMediaIdKey;
                    String tag = LogConfig.TAG;
                    // Priority 5 is Log.WARN. This path only logs and then shows the view.
                    Log.println(5, TaskUtils.galleryTag(cameraFilmstripFragment.getLogTag()), "onInitialMediaFound, show view");
                    View filmstripView = cameraFilmstripFragment.getView();
                    if (filmstripView != null) {
                        filmstripView.setVisibility(0);
                    }
                    return;
                }
        }
    }
}
