/*
 * Callback that runs one of several grid actions on a MediaSetMediaGridFragment, chosen by the
 * actionId given at construction. Ids 0 and 1 treat the argument as a progress dialog. They ask
 * the fragment's view model to start a named media operation with a pair of property keys and a
 * cancellation token, and return a Boolean result. Id 2 reapplies the fragment's stored toolbar
 * visibility, and every other id hides the toolbar; these take a ToolbarContainer and return Unit.
 */
package com.taltato.gallery.fragment;

import kotlin.jvm.functions.Function1;
import app.task.CancellationSource;

import kotlin.Unit;

import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.view.ToolbarContainer;

public final class MediaSetGridActionHandler implements Function1 {
    /**
     * Selects the branch in invoke; any value other than 0, 1 or 2 hides the toolbar.
     */
    public final int actionId;
    public final MediaSetMediaGridFragment fragment;

    public MediaSetGridActionHandler(final MediaSetMediaGridFragment fragment, final int kind) {
        this.actionId = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o) {
        boolean result = true;
        Unit unit = Unit.INSTANCE;
        MediaSetMediaGridFragment fragment = this.fragment;
        switch (this.actionId) {
            case 0:
                {
                    // The cast checks the argument type; the dialog itself is not used further.
                    ProgressDialogFragment dialog = (ProgressDialogFragment) o;
                    MediaViewModel viewModel = (MediaSetMediaGridViewModel) fragment.viewModel;
                    // With no view model bound, the result is false and no operation starts.
                    // Otherwise the result is whatever startMediaOperation returns.
                    if (viewModel != null) {
                        CancellationSource task = viewModel.excludeToken;
                        if (!viewModel.startMediaOperation("cancelMediaExclusionFromSceneGroups", MediaViewModel.isExcludingMediaFromSceneGroupsProperty, MediaViewModel.isCancellingMediaExclusionFromSceneGroupsProperty, task)) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    return result;
                }
            case 1:
                {
                    ProgressDialogFragment dialog = (ProgressDialogFragment) o;
                    MediaViewModel viewModel = (MediaSetMediaGridViewModel) fragment.viewModel;
                    if (viewModel != null) {
                        // Same steps as id 0, but with the face-group token and the face-group
                        // property keys.
                        CancellationSource task = viewModel.faceGroupToken;
                        if (!viewModel.startMediaOperation("cancelMediaRemovingFromFaceGroup", MediaViewModel.isRemovingMediaFromFaceGroupProperty, MediaViewModel.isCancellingMediaRemovingFromFaceGroupProperty, task)) {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                    return result;
                }
            case 2:
                {
                    ToolbarContainer container = (ToolbarContainer) o;
                    // Reapplies the fragment's current toolbarVisible value rather than a fixed
                    // one.
                    fragment.setToolbarVisible(fragment.toolbarVisible);
                    return unit;
                }
            case 3:
                {
                    ToolbarContainer container = (ToolbarContainer) o;
                    fragment.setToolbarVisible(false);
                    return unit;
                }
            case 4:
                {
                    ToolbarContainer container = (ToolbarContainer) o;
                    fragment.setToolbarVisible(false);
                    return unit;
                }
            case 5:
                {
                    ToolbarContainer container = (ToolbarContainer) o;
                    fragment.setToolbarVisible(false);
                    return unit;
                }
            default:
                {
                    ToolbarContainer container = (ToolbarContainer) o;
                    fragment.setToolbarVisible(false);
                    return unit;
                }
        }
    }
}
