/*
 * Matches media against a text query by searching, without regard to case, the addresses cached
 * for that media, its title and, for BaseMediaInfo, its bucket name. Each matching address field
 * adds a StringKey with that field's text to the collector, and a title or bucket match adds a
 * TextKey. accept returns whether anything matched. The query is lower-cased once at construction
 * and alone defines equality, hashing and the string form.
 */
package app.gallery.filter;

import app.collection.PlainList;
import app.protobuf.Preconditions;
import app.media2.BaseMediaInfo;
import app.media2.MediaInfo2;
import app.task.OwnerTrackingLock;
import kotlin.text.StringsKt;

import android.location.Address;
import android.os.Trace;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class LocationFilter2 extends MediaFilter {
    public final MediaSearchViewModel viewModel;
    public final String query;

    public LocationFilter2(MediaSearchViewModel viewModel, String query) {
        this.viewModel = viewModel;
        // Locale.ROOT keeps lower-casing independent of the device locale. Comparisons ignore case
        // anyway, but equality uses the stored text, so filters built from "Paris" and "PARIS" are
        // equal.
        String q = query.toLowerCase(Locale.ROOT);
        Preconditions.checkNotNullExpressionValue(q, "toLowerCase(...)");
        this.query = q;
    }

    @Override
    public final boolean accept(MediaInfo2 mediaInfo, PlainList collector) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        boolean matches = false;

        OwnerTrackingLock lock = this.viewModel.addressLock;
        // Waits inside a trace section when the lock cannot be taken quickly
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        PlainList addressList;
        try {
            // Only the map lookup happens under the view model's address lock; the returned list
            // is iterated after unlock.
            addressList = (PlainList) this.viewModel.mediaAddresses.get(mediaInfo.getKey());
        } finally {
            lock.unlock();
        }
        // No cached addresses, or an empty list, skips straight to the title and bucket checks.
        if (addressList != null && !addressList.isEmpty()) {
            Iterator iterator = addressList.iterator();
            Preconditions.checkNotNullExpressionValue(iterator, "iterator(...)");
            matches = false;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Object next = iterator.next();
                Preconditions.checkNotNullExpressionValue(next, "next(...)");
                Address address = (Address) next;
                // Eight named fields are checked in turn, each independently, so one address can
                // add several keys, and the same text found in two addresses is added once per
                // address.
                String querySubString = this.query;
                String countryName = address.getCountryName();
                if (countryName != null && StringsKt.contains(countryName, querySubString, true)) {
                    collector.add(new StringKey(countryName));
                    matches = true;
                }
                String adminArea = address.getAdminArea();
                if (adminArea != null && StringsKt.contains(adminArea, querySubString, true)) {
                    collector.add(new StringKey(adminArea));
                    matches = true;
                }
                String subAdminArea = address.getSubAdminArea();
                if (subAdminArea != null && StringsKt.contains(subAdminArea, querySubString, true)) {
                    collector.add(new StringKey(subAdminArea));
                    matches = true;
                }
                String locality = address.getLocality();
                if (locality != null && StringsKt.contains(locality, querySubString, true)) {
                    collector.add(new StringKey(locality));
                    matches = true;
                }
                String subLocality = address.getSubLocality();
                if (subLocality != null && StringsKt.contains(subLocality, querySubString, true)) {
                    collector.add(new StringKey(subLocality));
                    matches = true;
                }
                String thoroughfare = address.getThoroughfare();
                if (thoroughfare != null && StringsKt.contains(thoroughfare, querySubString, true)) {
                    collector.add(new StringKey(thoroughfare));
                    matches = true;
                }
                String subThoroughfare = address.getSubThoroughfare();
                if (subThoroughfare != null && StringsKt.contains(subThoroughfare, querySubString, true)) {
                    collector.add(new StringKey(subThoroughfare));
                    matches = true;
                }
                String featureName = address.getFeatureName();
                if (featureName != null && StringsKt.contains(featureName, querySubString, true)) {
                    collector.add(new StringKey(featureName));
                    matches = true;
                }
                int maxAddressLineIndex = address.getMaxAddressLineIndex();
                if (maxAddressLineIndex >= 0) {
                    int i = 0;
                    while (true) {
                        String addressLineStr = address.getAddressLine(i);
                        if (addressLineStr != null && StringsKt.contains(addressLineStr, querySubString, true)) {
                            matches = true;
                        }
                        if (i == maxAddressLineIndex) {
                            break;
                        }
                        i++;
                    }
                }
            }
        }

        String string = mediaInfo.getTitle();
        // A title match records a TextKey and keeps going, so the bucket name is still checked.
        if (StringsKt.contains(string, this.query, true)) {
            collector.add(new TextKey());
            matches = true;
        }

        if (mediaInfo instanceof BaseMediaInfo) {
            BaseMediaInfo baseMediaInfo = (BaseMediaInfo) mediaInfo;
            String bucketName = baseMediaInfo.getBucketName();
            // A bucket-name match returns true at once; otherwise the result is whatever the
            // address and title checks produced.
            if (StringsKt.contains(bucketName, this.query, true)) {
                collector.add(new TextKey());
                return true;
            }
        }
        return matches;
    }

    @Override
    public final boolean equals(Object other) {
        // Equality ignores the view model: two filters with the same lower-cased query are equal
        // even over different view models.
        return other instanceof LocationFilter2 && Preconditions.areEqual(this.query, ((LocationFilter2) other).query);
    }

    @Override
    public final int hashCode() {
        return this.query.hashCode();
    }

    @Override
    public final String toString() {
        return this.query;
    }

}
