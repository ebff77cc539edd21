/*
 * Parcelable pairing a label string with a list of strings, written as a framed record that
 * ParcelCreator type 1 decodes into the same two fields.
 */
package app.parcel;

import ipc.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class TaggedLabel extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<TaggedLabel> CREATOR = new ParcelCreator(1);

    public final ArrayList items;

    public final String label;

    public TaggedLabel(String str, ArrayList arrayList) {
        this.items = arrayList;
        this.label = str;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginField(parcel, 20293);
        ArrayList arrayList = this.items;
        // A null list writes no field 1, and the reader leaves the list null when that field is
        // absent; the list gets its own frame so the reader knows its size.
        if (arrayList != null) {
            int listStart = ParcelWriter.beginField(parcel, 1);
            parcel.writeStringList(arrayList);
            ParcelWriter.endField(parcel, listStart);
        }
        ParcelWriter.writeString(parcel, 2, this.label);
        ParcelWriter.endField(parcel, start);
    }
}
