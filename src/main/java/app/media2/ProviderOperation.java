/*
 * Runs one content-provider call on a given URI, chosen by kind. Kind 0 opens the URI for reading
 * through a ContentProviderClient and returns the asset file descriptor. Any other kind resolves
 * the URI through a MediaStoreClient, deletes it and returns the delete result.
 */
package app.media2;

import android.content.ContentProviderClient;
import android.net.Uri;

import app.lazy.LazyPreferences;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import com.taltato.gallery.media.GeneralMediaSource;

public final class ProviderOperation implements Function1 {
    public final int kind;
    public final Uri uri;

    public ProviderOperation(Uri uri, int kind) {
        this.kind = kind;
        this.uri = uri;
    }

    @Override
    public final Object invoke(Object argument) {
        try {
            Uri uri = this.uri;
            switch (this.kind) {
                case 0: {
                    ContentProviderClient client = (ContentProviderClient) argument;
                    LazyPreferences executor = GeneralMediaSource.sharedSyncExecutor;
                    Preconditions.checkParameter(client, "client");
                    // Mode r opens the file read-only, and the caller must close the returned
                    // descriptor.
                    return client.openAssetFile(uri, "r");
                }
                default: {
                    MediaStoreClient storeClient = (MediaStoreClient) argument;
                    Preconditions.checkParameter(storeClient, "client");
                    Preconditions.checkNotNull(uri);
                    // The URI is resolved first, so the delete targets the form that resolveUri
                    // returns rather than the URI passed in.
                    Uri resolved = storeClient.resolveUri(uri);
                    return storeClient.client.delete(resolved, null);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as FileNotFoundException or RemoteException pass through
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
