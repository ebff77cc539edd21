/*
 * Carries a keywords string, a timestamp, a code, a list of MediaInfo matches, two Intents and an
 * extras Bundle across a Parcel. writeToParcel writes the fields in a fixed order, and
 * GalleryResultCreator reads them back by position alone, so both must change together.
 */
package com.taltato.gallery.exported.globalsearch

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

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
        // The count goes first so the reader knows how many records to read. Each MediaInfo is
        // written inline through its own writeToParcel, not writeParcelable, so no class name
        // precedes it.
        dest.writeInt(result.size)
        for(info in result){
            info.writeToParcel(dest, flags)
        }
        dest.writeParcelable(seeMoreIntent, flags)
        dest.writeParcelable(detailIntent, flags)
        dest.writeBundle(extras)
    }
    companion object{
        /**
         * JvmField exposes CREATOR as a static field, which is how the Android Parcelable
         * machinery finds it.
         */
        @JvmField val CREATOR: Parcelable.Creator<GalleryResult> = GalleryResultCreator()
    }
}

/**
 * Reads a GalleryResult in the order writeToParcel wrote it: the count read just before sizes the
 * list, and exactly that many MediaInfo records follow with no per-item null marker.
 */
private class GalleryResultCreator : Parcelable.Creator<GalleryResult> {
    override fun createFromParcel(parcel: Parcel): GalleryResult {
        // writeToParcel always writes the non-null keywords, so this fails only on a parcel with a
        // different layout.
        val keywords = parcel.readString()!!
        val timeStamp = parcel.readLong()
        val code = parcel.readInt()
        val count = parcel.readInt()
        // The count is also the initial capacity. A negative count from a different layout makes
        // ArrayList throw.
        val result = ArrayList<MediaInfo>(count)
        for (index in 0 until count) {
            result.add(MediaInfo.CREATOR.createFromParcel(parcel))
        }
        // The two Intents and the Bundle are read in this order.
        val seeMoreIntent = parcel.readParcelable<Intent>(GalleryResult::class.java.classLoader)!!
        val detailIntent = parcel.readParcelable<Intent>(GalleryResult::class.java.classLoader)!!
        val extras = parcel.readBundle(GalleryResult::class.java.classLoader)!!
        return GalleryResult(keywords, timeStamp, code, result, seeMoreIntent, detailIntent, extras)
    }

    override fun newArray(size: Int): Array<GalleryResult?> = arrayOfNulls(size)
}
