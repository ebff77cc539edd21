/*
 * Bridges a MediaScannerConnection callback to a CompletableFuture by completing it with whatever
 * Uri the scanner reports, null included.
 */
package app.media2;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.CompletableFuture;

public final class MediaScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    public final int type;
    public final CompletableFuture future;

    public MediaScanCompletionListener(CompletableFuture future, int i) {
        this.type = i;
        this.future = future;
    }

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public final void onScanCompleted(String str, Uri uri) {
        // Every type value does the same thing and the path argument is never read; a second
        // completion of the same future has no effect.
        switch (this.type) {
            case 0:
                this.future.complete(uri);
                return;
            case 1:
                this.future.complete(uri);
                return;
            default:
                this.future.complete(uri);
                return;
        }
    }
}
