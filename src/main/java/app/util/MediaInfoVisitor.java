/*
 * Walks a media container tree depth first, descending into each child that is itself a
 * MediaContainer and passing only the other items to the action, in child order.
 */
package app.util;

import app.entry.callbacks.SwitchLambda;
import app.media2.MediaContainer;
import app.media2.MediaInfo2;

import java.util.List;

public abstract class MediaInfoVisitor {
    public static final void forEachMediaInfo(MediaContainer mediaContainer, SwitchLambda action) {
        for (MediaInfo2 mediaInfo : (List<MediaInfo2>) mediaContainer.getChildren()) {
            MediaContainer container = mediaInfo instanceof MediaContainer ? (MediaContainer) mediaInfo : null;
            if (container != null) {
                forEachMediaInfo(container, action);
            } else {
                action.invoke(mediaInfo);
            }
        }
    }
}
