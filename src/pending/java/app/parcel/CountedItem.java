/*
 * Parcelable pairing an int count with a DrawableCallbackAdapter, written as a framed record that
 * ParcelCreator type 2 reads back by field id.
 */
package app.parcel;

import ipc.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import auth.DrawableCallbackAdapter;

public final class CountedItem extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<CountedItem> CREATOR = new ParcelCreator(2);

    public final int count;

    public final DrawableCallbackAdapter adapter;

    public CountedItem(int count, DrawableCallbackAdapter drawableCallbackAdapter) {
        this.count = count;
        this.adapter = drawableCallbackAdapter;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginField(parcel, 20293);
        // Field 1 is declared with size 4, the byte width of the int written next.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.count);
        ParcelWriter.writeParcelable(parcel, 2, this.adapter, flags);
        ParcelWriter.endField(parcel, start);
    }
}
