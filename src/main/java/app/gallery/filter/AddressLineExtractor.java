/*
 * Turns an Address into one grouping label. Each call empties the owning sorter's shared
 * addressLines list, has LocationAddresses fill it with names down to a level picked by kind, and
 * returns the last name collected or null.
 */
package app.gallery.filter;

import android.location.Address;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import app.location.LocationAddresses;

import app.protobuf.Preconditions;

public final class AddressLineExtractor implements Function1 {
    /**
     * Picks the level passed to getAddressLevelNames: 0 uses 3, 1 uses 2, and any other value uses
     * 1.
     */
    public final int kind;
    public final ViewModeSorter sorter;

    public AddressLineExtractor(ViewModeSorter viewModeSorter, int i) {
        this.kind = i;
        this.sorter = viewModeSorter;
    }

    @Override
    public final Object invoke(Object p0) {
        Address a = (Address) p0;
        switch (this.kind) {
            case 0:
                Preconditions.checkNotNullParameter(a, "a");
                // The list belongs to the sorter and every call reuses it, so it is cleared first;
                // leftover names would change which entry is last.
                this.sorter.addressLines.clear();
                ArrayList arrayList = this.sorter.addressLines;
                LocationAddresses.getAddressLevelNames(a, 3, arrayList);
                // At least two names are needed: for [A, B] this returns B, while for [A] or an
                // empty list it returns null.
                return (arrayList.isEmpty() || arrayList.size() <= 1) ? null : (String) arrayList.get(arrayList.size() - 1);
            case 1:
                Preconditions.checkNotNullParameter(a, "a");
                this.sorter.addressLines.clear();
                ArrayList arrayList2 = this.sorter.addressLines;
                LocationAddresses.getAddressLevelNames(a, 2, arrayList2);
                if (arrayList2.isEmpty() || arrayList2.size() <= 1) {
                    return null;
                }
                return (String) arrayList2.get(arrayList2.size() - 1);
            default:
                Preconditions.checkNotNullParameter(a, "a");
                this.sorter.addressLines.clear();
                ArrayList arrayList3 = this.sorter.addressLines;
                LocationAddresses.getAddressLevelNames(a, 1, arrayList3);
                // Unlike kinds 0 and 1, a single name is enough here.
                if (arrayList3.isEmpty()) {
                    return null;
                }
                return (String) arrayList3.get(arrayList3.size() - 1);
        }
    }
}
