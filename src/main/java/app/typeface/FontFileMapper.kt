package app.typeface

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

/** Maps a font file given by a content URI into memory, read-only. */
object FontFileMapper {
    /** The mapped file, or null when it cannot be opened. */
    @JvmStatic
    fun map(context: Context, uri: Uri): MappedByteBuffer? {
        return try {
            // A mapped buffer stays valid after its channel closes, so both the descriptor and the
            // stream are closed here. A null descriptor returns null.
            context.contentResolver.openFileDescriptor(uri, "r")?.use { descriptor ->
                FileInputStream(descriptor.fileDescriptor).use { input ->
                    val channel = input.channel
                    channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                }
            }
        } catch (e: IOException) {
            // Only IOException maps to null; other failures, such as SecurityException, propagate.
            null
        }
    }
}
