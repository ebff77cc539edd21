/*
 * Parcelable carrying an int code, a ResultInfo and a ResponseInfo. CallbackStub decodes it for
 * transaction code 8, and ParcelCreator type 3 rebuilds it.
 */
package app.parcel;

import ipc.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import auth.ResponseInfo;

public final class TripleRecord extends safeparcel.ParcelableBase {
    public static final Parcelable.Creator<TripleRecord> CREATOR = new ParcelCreator(3);

    public final int code;

    public final connection.ResultInfo resultInfo;
    public final ResponseInfo responseInfo;

    public TripleRecord(int code, connection.ResultInfo resultInfo, ResponseInfo responseInfo) {
        this.code = code;
        this.resultInfo = resultInfo;
        this.responseInfo = responseInfo;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginField(parcel, 20293);
        // Field ids 1, 2 and 3 must stay the ids that ParcelCreator case 3 maps to code,
        // resultInfo and responseInfo; the 4 is the byte size of the int that follows.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 2, this.resultInfo, flags);
        ParcelWriter.writeParcelable(parcel, 3, this.responseInfo, flags);
        ParcelWriter.endField(parcel, start);
    }
}
