/*
 * Describes one media item: a content Uri, a thumbnail Uri, a focal RectF, a type, a favorite
 * flag, a duration, a score and extras. It writes them to a Parcel in a fixed order that
 * MediaInfoCreator reads back by position. GalleryResult embeds these records by calling
 * writeToParcel and CREATOR directly, so this order also fixes part of GalleryResult's parcel
 * layout.
 */
package com.taltato.gallery.exported.globalsearch

import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class MediaInfo(
    val contentUri: Uri,
    val thumbnailUri: Uri,
    val focalPointRect: RectF,
    val type: Int,
    val isFavorite: Boolean,
    val duration: Long,
    val score: Float = 0f,
    val extras: Bundle = Bundle.EMPTY
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable puts each Uri and RectF behind its class name, and the reader resolves
        // that name through MediaInfo's class loader.
        dest.writeParcelable(contentUri, flags)
        dest.writeParcelable(thumbnailUri, flags)
        dest.writeParcelable(focalPointRect, flags)
        dest.writeInt(type)
        dest.writeInt(if(isFavorite) 1 else 0)
        dest.writeLong(duration)
        dest.writeFloat(score)
        dest.writeBundle(extras)
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<MediaInfo> = MediaInfoCreator()
    }
}

/**
 * Reads a MediaInfo in the order writeToParcel wrote it; the boolean travels as an int where any
 * non-zero value means true.
 */
private class MediaInfoCreator : Parcelable.Creator<MediaInfo> {
    override fun createFromParcel(parcel: Parcel): MediaInfo {
        val loader = MediaInfo::class.java.classLoader
        // Kotlin evaluates these arguments left to right, so their order must match the write
        // order exactly. Swapping two reads of the same type would silently fill the wrong fields.
        return MediaInfo(
            parcel.readParcelable<Uri>(loader)!!,
            parcel.readParcelable<Uri>(loader)!!,
            parcel.readParcelable<RectF>(loader)!!,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readLong(),
            parcel.readFloat(),
            parcel.readBundle(loader)!!
        )
    }

    override fun newArray(size: Int): Array<MediaInfo?> = arrayOfNulls(size)
}
