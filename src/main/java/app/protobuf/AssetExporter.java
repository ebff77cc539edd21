/*
 * Copies one asset out of an AssetManager into a file under the given directory and returns that
 * file. The asset is opened as a file descriptor slice. The copy is skipped when the target
 * already exists with the asset's byte length. Otherwise the whole asset is read into one byte
 * array and written out in a single call. When LogConfig.debugEnabled is set, verbose logs mark
 * the start of a copy and the end of every call.
 */
package app.protobuf;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import app.collection.Caches;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.naming.NameGenerator;
import app.task.OwnerTrackingLock;
import app.protobuf.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AssetExporter {
    public static final File exportAsset(AssetManager assetManager, String filename, File directory) throws IOException {
        Preconditions.requireNonNull(directory, "directory");
        OwnerTrackingLock assetLock = Caches.enabledFlag;
        // The target name comes from NameGenerator.generateName, and the size check below compares
        // against the file at that path.
        File exportedFile = new File(directory, NameGenerator.generateName(filename, true));
        AssetFileDescriptor descriptor = assetManager.openFd(filename);
        try {
            // A file of the same size is taken as already exported
            if (!exportedFile.exists() || exportedFile.length() != ((long) descriptor.getLength())) {
                String str = LogConfig.TAG;
                if (LogConfig.debugEnabled) {
                    String tag = TaskUtils.galleryTag("AssetManager");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("exportAsset, export asset '");
                    stringBuilder.append(filename);
                    stringBuilder.append('\'');
                    // Priority 2 is Log.VERBOSE.
                    Log.println(2, tag, stringBuilder.toString());
                }
                exportedFile.delete();
                FileOutputStream fileOutputStream = new FileOutputStream(exportedFile);
                try {
                    FileInputStream inputStream = new FileInputStream(descriptor.getFileDescriptor());
                    try {
                        // The descriptor points into a larger containing file, so the channel must
                        // first move to the asset's start offset; reading from position 0 would
                        // copy unrelated bytes.
                        inputStream.getChannel().position(descriptor.getStartOffset());
                        int length = (int) descriptor.getLength();
                        byte[] data = new byte[length];
                        // One read must return exactly the asset length, or a RuntimeException is
                        // thrown before anything is written. The just-created output file then
                        // stays at length 0, and since that differs from the asset length, a later
                        // call copies again.
                        if (inputStream.read(data) != length) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("Unable to read sufficient data from '");
                            stringBuilder2.append(filename);
                            stringBuilder2.append("'.");
                            throw new RuntimeException(stringBuilder2.toString());
                        }
                        fileOutputStream.write(data);
                    } catch (Throwable th) {
                        // The failure goes to closeWithSuppressed with the input stream and is
                        // rethrown. The outer handlers then do the same for the output stream and
                        // the descriptor.
                        Preconditions.closeWithSuppressed(inputStream, th);
                        throw th;
                    }
                    inputStream.close();
                } catch (Throwable th) {
                    Preconditions.closeWithSuppressed(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
            }
            String str2 = LogConfig.TAG;
            if (LogConfig.debugEnabled) {
                String tag = TaskUtils.galleryTag("AssetManager");
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("exportAsset, asset '");
                stringBuilder3.append(filename);
                stringBuilder3.append("' exported");
                Log.println(2, tag, stringBuilder3.toString());
            }
        } catch (Throwable th) {
            Preconditions.closeWithSuppressed(descriptor, th);
            throw th;
        }
        // On success the descriptor is passed with a null throwable. The file is returned whether
        // it was just written or already present.
        Preconditions.closeWithSuppressed(descriptor, null);
        return exportedFile;
    }
}
