/*
 * Decodes incoming binder calls by transaction code, reading each code's Parcelable arguments in
 * the order the sender wrote them. For codes 3, 4, 6, 7, 8 and 9, onTransact calls finishRead
 * after the reads, then writes a no-exception reply and returns true. Code 8 also queues a task
 * built from the decoded TripleRecord on this object's handler.
 */
package app.parcel;

import ipc.QueryClient;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class CallbackStub extends QueryClient {
    public CallbackStub(String str, int code) {
        super(str, code);
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply) {
        switch (code) {
            case 3:
                // Code 3 carries a ResultInfo followed by a MediaItemBase; swapping these reads
                // would parse each value with the wrong creator.
                connection.ResultInfo resultInfo = (connection.ResultInfo) transact.ParcelHelper.readParcelable(parcel, connection.ResultInfo.CREATOR);
                MediaItemBase mediaItemBase = (MediaItemBase) transact.ParcelHelper.readParcelable(parcel, MediaItemBase.CREATOR);
                transact.ParcelHelper.finishRead(parcel);
                break;
            case 4:
                Status status = (Status) transact.ParcelHelper.readParcelable(parcel, Status.CREATOR);
                transact.ParcelHelper.finishRead(parcel);
                break;
            case 6:
                Status resultStatus = (Status) transact.ParcelHelper.readParcelable(parcel, Status.CREATOR);
                transact.ParcelHelper.finishRead(parcel);
                break;
            case 7:
                Status accountStatus = (Status) transact.ParcelHelper.readParcelable(parcel, Status.CREATOR);
                // Code 7 sends a Status first and the account second.
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) transact.ParcelHelper.readParcelable(parcel, GoogleSignInAccount.CREATOR);
                transact.ParcelHelper.finishRead(parcel);
                break;
            case 8:
                TripleRecord tripleRecord = (TripleRecord) transact.ParcelHelper.readParcelable(parcel, TripleRecord.CREATOR);
                transact.ParcelHelper.finishRead(parcel);
                // The cast throws ClassCastException unless the concrete object is a
                // client.QueryClient, so only such subclasses can accept code 8.
                client.QueryClient queryClient = (client.QueryClient) this;
                // The record is queued on the handler instead of being processed inside this
                // binder call.
                queryClient.handler.post(new tasks.CloseableCollection(14, queryClient, tripleRecord));
                break;
            case 9:
                TaggedLabel taggedLabel = (TaggedLabel) transact.ParcelHelper.readParcelable(parcel, TaggedLabel.CREATOR);
                transact.ParcelHelper.finishRead(parcel);
                break;
            default:
                // Returning false reports the code as unhandled and leaves the reply untouched.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
