/*
 * Grid view model over scene-group media sets: it tracks only SceneGroupKey sets, orders them by
 * media count, and keeps a thumbnail cache that is emptied on every activation change.
 */
package com.taltato.gallery.lifecycle;

import app.protobuf.Preconditions;

import app.media2.MediaSet;
import app.media2.MediaThumbnailCache;
import app.media2.SceneGroupKey;

public final class SceneGroupMediaSetGridViewModel extends SelectableMediaSetListViewModel {
    public final MediaThumbnailCache sceneGroupRefresher = new MediaThumbnailCache(33554432L);
    public SceneGroupMediaSetGridViewModel() {
        super(0);
    }
    @Override
    public final void onActivationChanged(boolean isActivated) {
        this.sceneGroupRefresher.clear();
    }
    @Override
    public final int compare(MediaSet key1, MediaSet key2) {
        Preconditions.requireParameterNotNull(key1, "lhs");
        Preconditions.requireParameterNotNull(key2, "rhs");
        int diff = key2.getMediaCount() - key1.getMediaCount();
        if (diff > 0) {
            return 1;
        }
        if (diff < 0) {
            return -1;
        }
        return ((SceneGroupKey)key1).sceneGroup.ordinal() - ((SceneGroupKey)key2).sceneGroup.ordinal();
    }
    @Override
    public final boolean shouldTrack(MediaSet key) {
        return key instanceof SceneGroupKey;
    }
}
