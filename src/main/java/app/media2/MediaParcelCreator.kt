/*
 * Rebuilds one of three key types from a Parcel, chosen by kind: 0 gives MediaContentCacheKey, 1
 * gives MediaKey, and any other value gives MediaSet. Each branch reads its fields in a fixed
 * order, which has to match the order they were written in.
 */
package app.media2

import android.os.Parcel
import android.os.Parcelable
import app.media2.MediaSetKey as MediaSet
import com.taltato.gallery.media.MediaSetType

class MediaParcelCreator(
    val kind: Int,
) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any {
        when (kind) {
            0 -> {
                // The nested MediaKey is read with its own class loader; a null result fails the
                // cast.
                val key =
                    parcel.readParcelable<MediaKey>(
                        MediaKey::class.java.classLoader,
                        MediaKey::class.java,
                    ) as MediaKey
                val time = parcel.readLong()
                val length = parcel.readLong()
                val hash = parcel.readString() ?: ""
                val version = parcel.readInt()
                val ordinal = parcel.readInt()
                // Time and length are read before hash but passed after it; the last int indexes
                // MediaKind.entries, and an out-of-range value throws.
                return MediaContentCacheKey(
                    key,
                    hash,
                    time,
                    length,
                    version,
                    MediaKind.entries[ordinal],
                )
            }

            1 -> {
                val fileName = parcel.readString() ?: ""
                val width = parcel.readString() ?: ""
                return MediaKey(fileName, width)
            }

            else -> {
                // The int indexes MediaSetType.entries; in every branch a null string becomes
                // empty.
                val mimeType = MediaSetType.entries[parcel.readInt()]
                val msisdn = parcel.readString() ?: ""
                return MediaSet(mimeType, msisdn)
            }
        }
    }

    override fun newArray(count: Int): Array<Any?> =
        when (kind) {
            0 -> {
                arrayOfNulls<MediaContentCacheKey>(count) as Array<Any?>
            }

            1 -> {
                arrayOfNulls<MediaKey>(count) as Array<Any?>
            }

            else -> {
                arrayOfNulls<MediaSet?>(count) as Array<Any?>
            }
        }
}
