package com.taltato.gallery.exported.globalsearch

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.parcel.ParcelCreator

/**
 * Written field by field in a fixed order, so the matching reader must consume fields in exactly
 * this order; reordering breaks existing parcels.
 */
@Keep
data class GalleryResult(
    val keywords: String,
    val timeStamp: Long,
    val code: Int,
    val result: List<MediaInfo>,
    val seeMoreIntent: Intent,
    val detailIntent: Intent,
    val extras: Bundle = Bundle.EMPTY
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(keywords)
        dest.writeLong(timeStamp)
        dest.writeInt(code)
        // Count is written before the items so the reader knows how many MediaInfo entries follow;
        // an empty list writes just 0.
        dest.writeInt(result.size)
        for(info in result){
            // Items are written inline without a type header, so each must be read back as
            // MediaInfo directly.
            info.writeToParcel(dest, flags)
        }
        dest.writeParcelable(seeMoreIntent, flags)
        dest.writeParcelable(detailIntent, flags)
        dest.writeBundle(extras)
    }
    companion object{
        @JvmField val CREATOR: Parcelable.Creator<GalleryResult> = ParcelCreator(6) as Parcelable.Creator<GalleryResult>
    }
}
