/*
 * Rebuilds many Parcelable types from a Parcel through a single Creator class, choosing the type
 * by the int given at construction. createFromParcel and newArray switch on that same value and
 * must map each number to the same class: 0 to 28 name specific types, and any other value yields
 * a GoogleSignInAccount. Types 0 to 3 and the default read a framed format in which each field
 * starts with a header int carrying its id, and unknown ids are skipped. The other types read
 * values directly in a fixed order, or hand the parcel to the type's own constructor, so their
 * writers must match that order exactly. TaggedLabel, CountedItem and TripleRecord select cases 1,
 * 2 and 3 by passing those numbers to their CREATOR.
 */
package app.parcel;

import ipc.ParcelReader;

import state.MediaSetChangeEvent;
import state.FooterState;
import state.MenuItemClickLambda;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.datepicker.Month;
import com.taltato.gallery.exported.globalsearch.GalleryResult;
import com.taltato.gallery.exported.globalsearch.MediaInfo;

import records.ParcelSnapshot;
import records.ParcelEntry;
import records.AggregationCounter;
import records.ParcelRecord;
import records.MediaRecord;

import java.util.ArrayList;

import auth.DrawableCallbackAdapter;
import auth.ResponseInfo;

import app.protobuf.Preconditions;

public final class ParcelCreator implements Parcelable.Creator {
    // Selects which Parcelable type this creator builds
    public final int type;

    public ParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                // validateHeader returns the position where this record ends, and the loop
                // consumes fields until it gets there, so fields may arrive in any order, a
                // missing one keeps its default of 0 or null, and a repeated one is overwritten by
                // its last occurrence.
                int itemEnd = ParcelReader.validateHeader(parcel);
                int itemFirst = 0;
                Intent intent = null;
                int itemSecond = 0;
                while (parcel.dataPosition() < itemEnd) {
                    int readInt = parcel.readInt();
                    // Casting to char keeps only the low 16 bits of the header, which are compared
                    // as the field id; the full int is still handed to the readers.
                    char itemField = (char) readInt;
                    if (itemField == 1) {
                        itemFirst = ParcelReader.readInt(parcel, readInt);
                    } else if (itemField == 2) {
                        itemSecond = ParcelReader.readInt(parcel, readInt);
                    } else if (itemField != 3) {
                        // Any id other than 1, 2 or 3 is skipped, so a record carrying extra
                        // fields still decodes.
                        ParcelReader.skipField(parcel, readInt);
                    } else {
                        intent = (Intent) ParcelReader.readParcelable(parcel, readInt, Intent.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, itemEnd);
                return new MediaItemBase(itemFirst, itemSecond, intent);
            case 1:
                int labelEnd = ParcelReader.validateHeader(parcel);
                ArrayList arrayList = null;
                String str = null;
                while (parcel.dataPosition() < labelEnd) {
                    int readInt2 = parcel.readInt();
                    char labelField = (char) readInt2;
                    if (labelField == 1) {
                        // readSize takes the size of the list field from its header; a size of 0
                        // yields a null list rather than an empty one.
                        int size = ParcelReader.readSize(parcel, readInt2);
                        int dataPosition = parcel.dataPosition();
                        if (size == 0) {
                            arrayList = null;
                        } else {
                            arrayList = parcel.createStringArrayList();
                            // Jumping to start plus declared size puts the position right after
                            // this field, whatever createStringArrayList consumed; for example, a
                            // 40-byte field starting at 100 resumes at 140.
                            parcel.setDataPosition(dataPosition + size);
                        }
                    } else if (labelField != 2) {
                        ParcelReader.skipField(parcel, readInt2);
                    } else {
                        str = ParcelReader.readString(parcel, readInt2);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, labelEnd);
                // The constructor takes the label first and the list second, the reverse of their
                // field ids.
                return new TaggedLabel(str, arrayList);
            case 2:
                int countedEnd = ParcelReader.validateHeader(parcel);
                DrawableCallbackAdapter drawableCallbackAdapter = null;
                int count = 0;
                while (parcel.dataPosition() < countedEnd) {
                    int readInt3 = parcel.readInt();
                    char countedField = (char) readInt3;
                    if (countedField == 1) {
                        count = ParcelReader.readInt(parcel, readInt3);
                    } else if (countedField != 2) {
                        ParcelReader.skipField(parcel, readInt3);
                    } else {
                        // Field 2 holds the adapter as a nested Parcelable and field 1 the count,
                        // the same ids CountedItem.writeToParcel writes.
                        drawableCallbackAdapter = (DrawableCallbackAdapter) ParcelReader.readParcelable(parcel, readInt3, DrawableCallbackAdapter.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, countedEnd);
                return new CountedItem(count, drawableCallbackAdapter);
            case 3:
                int recordEnd = ParcelReader.validateHeader(parcel);
                connection.ResultInfo resultInfo = null;
                ResponseInfo responseInfo = null;
                int recordCode = 0;
                while (parcel.dataPosition() < recordEnd) {
                    int readInt4 = parcel.readInt();
                    char recordField = (char) readInt4;
                    // Ids 1, 2 and 3 map to code, ResultInfo and ResponseInfo, matching
                    // TripleRecord.writeToParcel.
                    if (recordField == 1) {
                        recordCode = ParcelReader.readInt(parcel, readInt4);
                    } else if (recordField == 2) {
                        resultInfo = (connection.ResultInfo) ParcelReader.readParcelable(parcel, readInt4, connection.ResultInfo.CREATOR);
                    } else if (recordField != 3) {
                        ParcelReader.skipField(parcel, readInt4);
                    } else {
                        responseInfo = (ResponseInfo) ParcelReader.readParcelable(parcel, readInt4, ResponseInfo.CREATOR);
                    }
                }
                ParcelReader.ensureAtEnd(parcel, recordEnd);
                return new TripleRecord(recordCode, resultInfo, responseInfo);
            case 4:
                // The parcel goes to the SavedState constructor first, and the int is read only
                // after it returns, so the writer must place the int after whatever that
                // constructor consumes.
                viewstate.SavedState savedState = new viewstate.SavedState(parcel);
                savedState.value = parcel.readInt();
                return savedState;
            case 5:
                scrollRestoreTask.MediaItemBase mediaItemBase = new scrollRestoreTask.MediaItemBase(parcel);
                // readValue yields a boxed object that is cast to Integer; a null written as the
                // value comes back as null.
                mediaItemBase.value = (Integer) parcel.readValue(scrollRestoreTask.MediaItemBase.class.getClassLoader());
                return mediaItemBase;
            case 6:
                Preconditions.checkParameterNotNull(parcel, "parcel");
                String readString = parcel.readString();
                long readLong = parcel.readLong();
                int readInt5 = parcel.readInt();
                int readInt6 = parcel.readInt();
                // The count read just before sizes the list and drives the loop, and
                // MediaInfo.CREATOR parses each element in place, so all elements sit between the
                // count and the two Intents.
                ArrayList arrayList2 = new ArrayList(readInt6);
                for (int index = 0; index != readInt6; index++) {
                    arrayList2.add(MediaInfo.CREATOR.createFromParcel(parcel));
                }
                // Java evaluates arguments left to right, so two Intents and then a Bundle are
                // read, in that order, after the string, long, int and list above.
                return new GalleryResult(readString, readLong, readInt5, arrayList2, (Intent) parcel.readParcelable(GalleryResult.class.getClassLoader()), (Intent) parcel.readParcelable(GalleryResult.class.getClassLoader()), parcel.readBundle(GalleryResult.class.getClassLoader()));
            case 7:
                Preconditions.checkParameterNotNull(parcel, "parcel");
                // Arguments are read left to right: two Uris, a RectF, an int, an int turned into
                // a boolean (nonzero is true), a long, a float and a Bundle.
                return new MediaInfo((Uri) parcel.readParcelable(MediaInfo.class.getClassLoader()), (Uri) parcel.readParcelable(MediaInfo.class.getClassLoader()), (RectF) parcel.readParcelable(MediaInfo.class.getClassLoader()), parcel.readInt(), parcel.readInt() != 0, parcel.readLong(), parcel.readFloat(), parcel.readBundle(MediaInfo.class.getClassLoader()));
            case 8:
                return new state.MediaItemBase(parcel);
            case 9:
                return new state.CloseableCollection(parcel);
            case 10:
                // The event is created empty and then filled with a string followed by an int.
                MediaSetChangeEvent mediaSetChangeEvent = new MediaSetChangeEvent();
                mediaSetChangeEvent.name = parcel.readString();
                mediaSetChangeEvent.value = parcel.readInt();
                return mediaSetChangeEvent;
            case 11:
                FooterState footerState = new FooterState();
                // These starting values are set before the reads, which then fill the fields in
                // stream order: keys, addedKeys, the typed items array, position, currentKey,
                // extraKeys, collections and events.
                footerState.currentKey = null;
                footerState.extraKeys = new ArrayList<>();
                footerState.collections = new ArrayList<>();
                footerState.keys = parcel.createStringArrayList();
                footerState.addedKeys = parcel.createStringArrayList();
                footerState.items = parcel.createTypedArray(state.MediaItemBase.CREATOR);
                footerState.position = parcel.readInt();
                footerState.currentKey = parcel.readString();
                footerState.extraKeys = parcel.createStringArrayList();
                footerState.collections = parcel.createTypedArrayList(state.CloseableCollection.CREATOR);
                footerState.events = parcel.createTypedArrayList(MediaSetChangeEvent.CREATOR);
                return footerState;
            case 12:
                return new MenuItemClickLambda(parcel);
            case 13:
                // Four doubles, consumed in constructor-argument order.
                return new geometry.DoubleBounds(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble());
            case 14:
                geometry.DoubleTriple triple = new geometry.DoubleTriple();
                // The stream order is second, first, third, not the order of the field names, so
                // the writer must emit them in this same sequence.
                triple.second = parcel.readDouble();
                triple.first = parcel.readDouble();
                triple.third = parcel.readDouble();
                return triple;
            case 15:
                Preconditions.checkParameterNotNull(parcel, "parcel");
                // The result code comes first on the wire, but the constructor takes the Intent
                // first, so the code is read into a local beforehand.
                int resultCode = parcel.readInt();
                // A presence int of 0 means no Intent follows; any other value means an Intent
                // follows. For example, the ints 5 then 0 yield an outcome with code 5 and a null
                // Intent.
                return new result.ActivityOutcome(parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel), resultCode);
            case 16:
                Preconditions.checkParameterNotNull(parcel, "inParcel");
                Parcelable readParcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                // checkNotNull is applied to the IntentSender only; the Intent read after it is
                // passed on without a check.
                Preconditions.checkNotNull(readParcelable);
                // Two ints follow the Intent and are passed in read order.
                return new result.SenderRequest((IntentSender) readParcelable, (Intent) parcel.readParcelable(Intent.class.getClassLoader()), parcel.readInt(), parcel.readInt());
            case 17:
                // The wire order is start, end and open Month, then a fourth parcelable, then an
                // int. The constructor takes that fourth value before the open Month, so every
                // value is read into a local first.
                Month startMonth = (Month) parcel.readParcelable(Month.class.getClassLoader());
                Month endMonth = (Month) parcel.readParcelable(Month.class.getClassLoader());
                Month openMonth = (Month) parcel.readParcelable(Month.class.getClassLoader());
                com.google.android.material.datepicker.d validator = (com.google.android.material.datepicker.d) parcel.readParcelable(com.google.android.material.datepicker.d.class.getClassLoader());
                int firstDay = parcel.readInt();
                return new com.google.android.material.datepicker.CalendarConstraints(startMonth, endMonth, validator, openMonth, firstDay);
            case 18:
                return new com.google.android.material.datepicker.d(parcel.readLong());
            case 19:
                // Two ints, passed to Month.create in read order.
                return Month.create(parcel.readInt(), parcel.readInt());
            case 20:
                return new records.CloseableCollection(parcel);
            case 21:
                return new records.PropertyStateHolder(parcel);
            case 22:
                return new AggregationCounter(parcel);
            case 23:
                return new ParcelRecord(parcel);
            case 24:
                return new MediaRecord(parcel);
            case 25:
                return new ParcelSnapshot(parcel);
            case 26:
                return new ParcelEntry(parcel);
            case 27:
                // The starting values below are replaced by parcel values in this fixed order:
                // grow, shrink, alignment, basisPercent, min and max sizes, a wrap byte, bottom,
                // left, right and top margins, then height and width.
                flex.FlexLayoutParams layoutParams = new flex.FlexLayoutParams(-2, -2);
                layoutParams.grow = 0.0f;
                layoutParams.shrink = 1.0f;
                layoutParams.alignment = -1;
                layoutParams.basisPercent = -1.0f;
                layoutParams.maxWidth = 16777215;
                layoutParams.maxHeight = 16777215;
                layoutParams.grow = parcel.readFloat();
                layoutParams.shrink = parcel.readFloat();
                layoutParams.alignment = parcel.readInt();
                layoutParams.basisPercent = parcel.readFloat();
                layoutParams.minWidth = parcel.readInt();
                layoutParams.minHeight = parcel.readInt();
                layoutParams.maxWidth = parcel.readInt();
                layoutParams.maxHeight = parcel.readInt();
                // Any nonzero byte counts as true.
                layoutParams.wrapBefore = parcel.readByte() != 0;
                layoutParams.bottomMargin = parcel.readInt();
                layoutParams.leftMargin = parcel.readInt();
                layoutParams.rightMargin = parcel.readInt();
                layoutParams.topMargin = parcel.readInt();
                layoutParams.height = parcel.readInt();
                layoutParams.width = parcel.readInt();
                return layoutParams;
            case 28:
                flex.SavedPosition savedPosition = new flex.SavedPosition();
                // Position is read first, then offset.
                savedPosition.position = parcel.readInt();
                savedPosition.offset = parcel.readInt();
                return savedPosition;
            default:
                // Any type outside 0 to 28 lands here and decodes a GoogleSignInAccount from the
                // framed format; ids 2 to 12 fill the variables below, and id 1 or any other id is
                // skipped.
                int accountEnd = ParcelReader.validateHeader(parcel);
                String accountId = null;
                String idToken = null;
                String email = null;
                String displayName = null;
                Uri uri = null;
                String serverAuthCode = null;
                // An absent field 8 leaves the expiration time at 0, and absent string, Uri or
                // list fields stay null.
                long expirationTime = 0;
                ArrayList scopes = null;
                String obfuscatedId = null;
                String givenName = null;
                String familyName = null;
                while (parcel.dataPosition() < accountEnd) {
                    int readInt7 = parcel.readInt();
                    switch ((char) readInt7) {
                        case 2:
                            accountId = ParcelReader.readString(parcel, readInt7);
                            break;
                        case 3:
                            idToken = ParcelReader.readString(parcel, readInt7);
                            break;
                        case 4:
                            email = ParcelReader.readString(parcel, readInt7);
                            break;
                        case 5:
                            displayName = ParcelReader.readString(parcel, readInt7);
                            break;
                        case 6:
                            uri = (Uri) ParcelReader.readParcelable(parcel, readInt7, Uri.CREATOR);
                            break;
                        case 7:
                            serverAuthCode = ParcelReader.readString(parcel, readInt7);
                            break;
                        case 8:
                            expirationTime = ParcelReader.readLong(parcel, readInt7);
                            break;
                        case 9:
                            obfuscatedId = ParcelReader.readString(parcel, readInt7);
                            break;
                        case 10:
                            // Field 10 is a typed list whose elements are built by Scope.CREATOR.
                            scopes = ParcelReader.readTypedList(parcel, readInt7, Scope.CREATOR);
                            break;
                        case 11:
                            givenName = ParcelReader.readString(parcel, readInt7);
                            break;
                        case 12:
                            familyName = ParcelReader.readString(parcel, readInt7);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt7);
                            break;
                    }
                }
                ParcelReader.ensureAtEnd(parcel, accountEnd);
                return new GoogleSignInAccount(accountId, idToken, email, displayName, uri, serverAuthCode, expirationTime, obfuscatedId, scopes, givenName, familyName);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // Must mirror createFromParcel case for case, so an array made for a type can hold the
        // objects built for it; the default likewise gives GoogleSignInAccount arrays.
        switch (this.type) {
            case 0:
                return new MediaItemBase[size];
            case 1:
                return new TaggedLabel[size];
            case 2:
                return new CountedItem[size];
            case 3:
                return new TripleRecord[size];
            case 4:
                return new viewstate.SavedState[size];
            case 5:
                return new scrollRestoreTask.MediaItemBase[size];
            case 6:
                return new GalleryResult[size];
            case 7:
                return new MediaInfo[size];
            case 8:
                return new state.MediaItemBase[size];
            case 9:
                return new state.CloseableCollection[size];
            case 10:
                return new MediaSetChangeEvent[size];
            case 11:
                return new FooterState[size];
            case 12:
                return new MenuItemClickLambda[size];
            case 13:
                return new geometry.DoubleBounds[size];
            case 14:
                return new geometry.DoubleTriple[size];
            case 15:
                return new result.ActivityOutcome[size];
            case 16:
                return new result.SenderRequest[size];
            case 17:
                return new com.google.android.material.datepicker.CalendarConstraints[size];
            case 18:
                return new com.google.android.material.datepicker.d[size];
            case 19:
                return new Month[size];
            case 20:
                return new records.CloseableCollection[size];
            case 21:
                return new records.PropertyStateHolder[size];
            case 22:
                return new AggregationCounter[size];
            case 23:
                return new ParcelRecord[size];
            case 24:
                return new MediaRecord[size];
            case 25:
                return new ParcelSnapshot[size];
            case 26:
                return new ParcelEntry[size];
            case 27:
                return new flex.FlexLayoutParams[size];
            case 28:
                return new flex.SavedPosition[size];
            default:
                return new GoogleSignInAccount[size];
        }
    }
}
