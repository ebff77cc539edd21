/*
 * Wraps a ContentProviderClient and, when a base URI is set, redirects media URIs onto it,
 * optionally adding the media volume name to the path. Each call forwards to the wrapped client.
 * Through rethrow, any failure, RemoteException included, leaves these methods unchanged without a
 * throws clause.
 */
package app.media2;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.RemoteException;
import android.provider.MediaStore;

public final class MediaStoreClient {
    public final ContentProviderClient client;
    public final Uri volumeUri;
    public final Uri baseUri;
    public final boolean useVolumes;

    public MediaStoreClient(ContentProviderClient client, Uri uri, Uri volumeUri, boolean useVolumes) {
        this.client = client;
        this.baseUri = uri;
        this.volumeUri = volumeUri;
        this.useVolumes = useVolumes;
    }

    /**
     * Maps an item URI to baseUri/volume/id when useVolumes is set, otherwise to baseUri/id. For
     * base B, volume external_primary and id 42 this gives B/external_primary/42. If reading the
     * volume name or the id throws, the volume is dropped and the id is parsed again outside any
     * catch, so a URI whose id can't be parsed throws from here. With no base URI the input comes
     * back unchanged.
     */
    public Uri resolveUri(Uri uri) {
        Uri uri2;
        Uri resolved = this.baseUri;
        if (resolved != null) {
            if (this.useVolumes) {
                try {
                    uri2 = Uri.parse(resolved + "/" + MediaStore.getVolumeName(uri) + '/' + ContentUris.parseId(uri));
                } catch (Throwable unused) {
                    uri2 = Uri.parse(resolved + "/" + ContentUris.parseId(uri));
                }
            } else {
                uri2 = Uri.parse(resolved + "/" + ContentUris.parseId(uri));
            }
            if (uri2 != null) {
                return uri2;
            }
        }
        return uri;
    }

    /**
     * Inserts go to volumeUri/volume when useVolumes is set and the volume name can be read, and
     * otherwise to baseUri itself. The caller's URI is used only when baseUri is null.
     */
    public Uri insert(Uri uri, ContentValues values) {
        try {
            Uri resolved = this.baseUri;
            if (resolved != null) {
                if (this.useVolumes) {
                    try {
                        resolved = Uri.parse(this.volumeUri + "/" + MediaStore.getVolumeName(uri));
                    } catch (Throwable unused) {
                        // Falls back to the base URI.
                    }
                }
                if (resolved != null) {
                    uri = resolved;
                }
            }
            return this.client.insert(uri, values);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /** The provider's RemoteException passes unchanged, as from Kotlin, without being declared. */
    public Cursor query(Uri uri, String[] projection, Bundle bundle, CancellationSignal cancellationSignal) {
        try {
            Uri uri2 = this.baseUri;
            if (uri2 != null) {
                try {
                    // A URI with no positive id, or one whose id fails to parse, makes the query
                    // go to baseUri itself.
                    long parseId = ContentUris.parseId(uri);
                    if (parseId > 0) {
                        uri2 = Uri.parse(uri2 + "/" + parseId);
                    }
                } catch (Throwable unused) {
                    // Falls back to the base URI.
                }
                if (uri2 != null) {
                    uri = uri2;
                }
            }
            return this.client.query(uri, projection, bundle, cancellationSignal);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /** The client's update; its RemoteException passes unchanged, as from Kotlin. */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        try {
            // Unlike insert and query, update passes the caller's URI through unchanged.
            return this.client.update(uri, values, where, whereArgs);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
