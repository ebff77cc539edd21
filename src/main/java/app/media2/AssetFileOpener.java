/*
 * Opens an asset file descriptor for a stored Uri and mode on whatever client it is invoked with.
 * Kind 0 expects a ContentProviderClient and uses the Uri as is. Any other kind expects a
 * MediaStoreClient, maps the Uri through resolveUri and opens the result on that wrapper's inner
 * client.
 */
package app.media2;

import android.content.ContentProviderClient;
import android.net.Uri;

import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;

public final class AssetFileOpener implements Function1 {
    public final int kind;

    public final Uri file;

    public final String mode;

    public AssetFileOpener(Uri file, String mode, int kind) {
        this.kind = kind;
        this.file = file;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object client) {
        try {
            String mode = this.mode;
            Uri file = this.file;
            switch (this.kind) {
                case 0:
                    {
                        ContentProviderClient providerClient = (ContentProviderClient) client;
                        return providerClient.openAssetFile(file, mode);
                    }
                default:
                    {
                        MediaStoreClient wrapper = (MediaStoreClient) client;
                        Preconditions.d(file);
                        Uri providerUri = wrapper.resolveUri(file);
                        return wrapper.client.openAssetFile(providerUri, mode);
                    }
            }
        } catch (Throwable t) {
            // invoke cannot declare checked exceptions, so failures from openAssetFile are
            // rethrown unchanged rather than wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
