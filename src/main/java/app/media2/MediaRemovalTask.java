/*
 * Runnable that takes a key out of the source's synchronizingIds and then passes the stored
 * MediaItemBase to GeneralMediaSource.addMedia. Both kind values do the same work.
 */
package app.media2;

import com.taltato.gallery.media.GeneralMediaSource;

public final class MediaRemovalTask implements Runnable {
    public final int kind;
    public final GeneralMediaSource source;
    public final String key;
    public final MediaItemBase listener;

    public MediaRemovalTask(GeneralMediaSource generalMediaSource, String str, MediaItemBase mediaItemBase, int kind) {
        this.kind = kind;
        this.source = generalMediaSource;
        this.key = str;
        this.listener = mediaItemBase;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                GeneralMediaSource generalMediaSource = this.source;
                // The id is removed before addMedia runs, so the key is no longer marked as
                // synchronizing while addMedia handles the item.
                generalMediaSource.synchronizingIds.remove(this.key);
                generalMediaSource.addMedia(this.listener);
                return;
            }
            default: {
                GeneralMediaSource generalMediaSource = this.source;
                generalMediaSource.synchronizingIds.remove(this.key);
                generalMediaSource.addMedia(this.listener);
                return;
            }
        }
    }
}
