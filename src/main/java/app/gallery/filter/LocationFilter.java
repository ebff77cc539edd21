/*
 * Accepts a media item when one of its resolved addresses has a place-level name equal to the
 * query, ignoring case, and records each matching name as a StringKey. The item's address list is
 * copied out of the view model's shared map under addressLock, so the name scan runs after the
 * lock is released. Both working lists come from ObjectPools and go back in finally blocks,
 * including on early returns.
 */
package app.gallery.filter;

import android.location.Address;
import android.os.Trace;

import app.collection.CollectionTracking;
import app.collection.PlainList;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import app.location.LocationAddresses;

import app.media2.MediaInfo2;

import app.protobuf.ObjectPools;

import app.protobuf.Preconditions;

import kotlin.text.StringsKt;

import app.task.OwnerTrackingLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class LocationFilter extends MediaFilter {
    public final MediaSearchViewModel searchViewModel;
    public final String query;

    public LocationFilter(MediaSearchViewModel searchViewModel, String query) {
        this.searchViewModel = searchViewModel;
        this.query = query;
    }

    @Override
    public boolean accept(MediaInfo2 mediaInfo, PlainList results) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");

        PlainList addresses;
        AtomicLong arrayListIds = CollectionTracking.arrayListIds;
        addresses = ObjectPools.obtainList();

        try {
            OwnerTrackingLock ownerTrackingLock =
                    this.searchViewModel.addressLock;
            if (ownerTrackingLock != null) {
                ownerTrackingLock.lock();
            } else if (
                    !ownerTrackingLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                Trace.beginSection("acquire lock");
                try {
                    ownerTrackingLock.lock();
                }
                finally {
                    Trace.endSection();
                }
            }
            // Only the copy is made under the lock, and unlock sits in finally so a failing lookup
            // still releases it.
            try {
                PlainList plainList = (PlainList)
                        this.searchViewModel.mediaAddresses.get(mediaInfo.getKey());
                if (plainList != null) {
                    addresses.addAll(plainList);
                }
            }
            finally {
                ownerTrackingLock.unlock();
            }
            if (addresses.isEmpty()) {
                return false;
            }
            PlainList names = ObjectPools.obtainList();
            try {
                int count = addresses.size();
                boolean anyChanged = false;
                for (int index = 0; index < count; index++) {
                    Object address = addresses.get(index);
                    Preconditions.checkNotNullExpressionValue(address, "get(...)");
                    // Returns how many level names it provides; only that many leading entries of
                    // names are read below.
                    int addressLevelNames = LocationAddresses.getAddressLevelNames((Address) address, 3, names);
                    for (int i = 0; i < addressLevelNames; i++) {
                        Object levelName = names.get(i);
                        Preconditions.checkNotNullExpressionValue(levelName, "get(...)");
                        // compareTo with ignoreCase true returns 0 for names that differ only in
                        // case: the query paris matches Paris, and the key keeps the stored
                        // spelling Paris.
                        if (StringsKt.compareTo((String) levelName, this.query, true) == 0) {
                            Object matchedName = names.get(i);
                            Preconditions.checkNotNullExpressionValue(matchedName, "get(...)");
                            results.add(new StringKey((String) matchedName));
                            // Scanning continues after a match, so several levels or addresses can
                            // each add a key, and two addresses sharing a name add it twice.
                            anyChanged = true;
                        }
                    }
                }
                return anyChanged;
            }
            finally {
                ObjectPools.recycleList(names);
            }
        }
        finally {
            ObjectPools.recycleList(addresses);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use only query; the view model is not compared.
        return (other instanceof LocationFilter) && Preconditions.areEqual(this.query, ((LocationFilter) other).query);
    }

    @Override
    public int hashCode() {
        return this.query.hashCode();
    }
}
