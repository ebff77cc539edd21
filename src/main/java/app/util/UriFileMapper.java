/*
 * Opens the content behind a uri through the context's ContentResolver and memory-maps all of it
 * read-only; map simply delegates. A null descriptor gives null just like an I/O error.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class UriFileMapper {

    // Maps the whole file behind the uri read-only; I/O failures give null.
    public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // Try-with-resources closes the descriptor and the stream once mapping is done; a mapping
        // from FileChannel.map stays valid after its channel is closed, so the returned buffer
        // remains usable.
        try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (parcelFileDescriptor == null) {
                // openFileDescriptor may return null; that case is reported the same way as a
                // failure.
                return null;
            }
            try (FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                FileChannel fileChannel = inputStream.getChannel();
                long size = fileChannel.size();
                // Mapping from offset 0 for the channel's size covers the whole file; a 0-byte
                // file yields an empty buffer.
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Same as {@link #mapUriToBuffer(Context, Uri)}. */
    public static MappedByteBuffer map(Context context, Uri uri) {
        return mapUriToBuffer(context, uri);
    }
}
