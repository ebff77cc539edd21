/*
 * Static helpers that turn JSON into GeoLocation and android Address objects, split an Address
 * into up to five non-empty lines read by a fixed set of getters, and query the per-level maps of
 * LocationManagerImpl, where each level maps a location name to the media grouped under it. The
 * dispatch task fills those maps through getAddressLevelNames, and the query methods here read
 * them back. resolveMediaLocation first tries addresses cached in the media extras and falls back
 * to asking the manager for addresses of the media's getExif location. The trailing methods
 * delegate to the main ones.
 */
package app.location;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.entry.callbacks.FragmentActionFunction;
import kotlin.collections.EmptyList;
import app.media2.MediaInfo2;
import app.protobuf.ObjectPools;
import app.protobuf.Preconditions;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskState;
import app.util.StringFormatter;

import android.location.Address;
import android.util.Log;


import com.taltato.gallery.location.LocationManagerImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LocationAddresses {
    /**
     * Applied in array order to an Address; that order defines the levels, so the first non-empty
     * result is level 1, and reordering the array changes every level-map key.
     */
    public static final Function1[] addressLineGetters = {
            new FragmentActionFunction(13),
            new FragmentActionFunction(14),
            new FragmentActionFunction(15),
            new FragmentActionFunction(16),
            new FragmentActionFunction(17)
    };

    /**
     * Fills out with the media grouped under locationName at level index 1 only; out is cleared
     * first and stays empty when there are fewer than two levels or the name is unknown.
     */
    public static void collectMediaByLocationName(LocationManager locationManager, String locationName, List out) {
        LocationManagerImpl impl = (LocationManagerImpl) locationManager;
        Preconditions.verifyAccess(impl);
        out.clear();

        if (1 >= impl.levelMaps.length) {
            return;
        }
        HashMap map = (HashMap) impl.levelMaps[1].get(locationName);
        if (map == null) {
            return;
        }
        Collection values = map.values();
        out.addAll(values);
        map.size();
    }

    /**
     * Missing lat/lng read as NaN; the checks match the GeoLocation constructor, so bad input is
     * logged at error priority and yields null instead of an exception.
     */
    public static GeoLocation geoLocationFromJson(JSONObject json) {
        double lat = json.optDouble("lat", Double.NaN);
        double lng = json.optDouble("lng", Double.NaN);
        if (Double.isInfinite(lat) || Double.isNaN(lat) || Double.isInfinite(lng) || Double.isNaN(lng) || !(lat >= -90.0d) || !(lat <= 90.0d) || !(lng >= -180.0d) || !(lng <= 180.0d)) {
            Log.println(6, TaskUtils.galleryTag("GeoLocation"), "fromJSONObjectOrNull, invalid geo-location");
            return null;
        }
        return new GeoLocation(lat, lng);
    }

    /**
     * Bit value 2 in mask swaps the given token for CancellationToken.EMPTY, so a caller may pass
     * null with such a mask, as the dispatch task does with mask 6; no other bit is read here.
     */
    public static Task resolveMediaLocation(LocationManager locationManager, MediaInfo2 mediaInfo, CancellationToken cancellationToken, int mask) {
        if ((mask & 2) != 0) {
            cancellationToken = CancellationToken.EMPTY;
        }

        LocationManagerImpl impl = (LocationManagerImpl) locationManager;
        // A pooled list receives addresses cached in the media extras; on success it becomes the
        // result of an already succeeded Task, otherwise it is returned to the pool before the
        // fallback.
        PlainList cached = ObjectPools.obtainList();
        if (impl.getAddressesFromMediaExtras(mediaInfo, cached)) {
            return new Task(List.class, null, TaskState.SUCCEEDED, cached, null);
        }

        ObjectPools.recycleList(cached);
        GeoLocation exif = mediaInfo.getExif();
        if (exif != null) {
            return impl.getAddresses(mediaInfo, exif, cancellationToken);
        }
        // With no location to resolve, an already succeeded Task holding an empty list is
        // returned.
        return new Task(List.class, null, TaskState.SUCCEEDED, EmptyList.INSTANCE, null);
    }

    /**
     * Returns the level-th non-empty line, counting from 1; level 0 or below throws and above 5
     * returns null. Repeated lines each count, e.g. lines null, X, X, Y give X for levels 1 and 2
     * and Y for level 3.
     */
    public static final String getAddressLevelName(Address address, int level) {
        if (level <= 0) {
            throw new IllegalArgumentException(StringFormatter.wrapCount("Invalid level of location: ", ".", level));
        }
        if (level <= 5) {
            int seen = 0;
            for (int i = 0; i < 5; i++) {
                Function1 getter = addressLineGetters[i];
                String line = (String) getter.invoke(address);
                if (line != null && line.length() > 0) {
                    seen++;
                    if (seen == level) {
                        return line;
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Collects non-empty lines into out, up to maxLevel, and returns how many were kept; only the
     * previous kept line is compared, so X, X, Y gives [X, Y]. Negative maxLevel throws, and 0
     * returns 0 without clearing out. Position in out is the level-map index used by the dispatch
     * task.
     */
    public static final int getAddressLevelNames(Address address, int maxLevel, List out) {
        if (maxLevel < 0) {
            throw new IllegalArgumentException();
        }
        if (maxLevel == 0) {
            return 0;
        }
        out.clear();
        String lastLine = null;
        for (int i = 0; i < 5; i++) {
            Function1 getter = addressLineGetters[i];
            String line = (String) getter.invoke(address);
            if (line != null && line.length() != 0 && !Preconditions.areEqual(line, lastLine)) {
                out.add(line);
                lastLine = line;
                if (out.size() >= maxLevel) {
                    break;
                }
            }
        }
        return out.size();
    }

    /**
     * Adds to out the names whose group is non-empty and accepted by select, which receives the
     * name and group size. A level inside the map array scans that level only, a level at or past
     * its length logs an error and leaves out empty, and a negative level scans every level; the
     * HashSet merges names found at several levels.
     */
    public static final void selectLocationNames(LocationManager mgr, int level, HashSet out, Function2 select) {
        LocationManagerImpl impl = (LocationManagerImpl) mgr;
        Preconditions.verifyAccess(impl);
        out.clear();

        if (level >= 0) {
            if (level < impl.levelMaps.length) {
                Map map = impl.levelMaps[level];
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String name = (String) entry.getKey();
                    HashMap group = (HashMap) entry.getValue();
                    // Empty groups are skipped because the dispatch task can empty a group by
                    // removing media without dropping the name from the map.
                    if (!group.isEmpty() && ((Boolean) select.invoke(name, Integer.valueOf(group.size()))).booleanValue()) {
                        out.add(name);
                    }
                }
            } else {
                Log.println(6, TaskUtils.galleryTag(impl.getComponentName()),
                        String.valueOf(StringFormatter.prefixed(level, "selectLocationNames, unexpected level: ")));
            }
        } else {
            for (HashMap map : impl.levelMaps) {
                Map map2 = map;
                Iterator it = map2.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String name = (String) entry.getKey();
                    HashMap group = (HashMap) entry.getValue();
                    if (!group.isEmpty() && ((Boolean) select.invoke(name, Integer.valueOf(group.size()))).booleanValue()) {
                        out.add(name);
                    }
                }
            }
        }
    }

    /**
     * Builds an Address from the short-key JSON form; the "l" locale tag is required, and a
     * missing or rejected tag gives null.
     */
    public static final Address addressFromJson(JSONObject json) {
        Address address;
        boolean changed;
        String localeTag = json.optString("l");
        Locale locale = null;
        if (localeTag.length() > 0) {
            try {
                locale = new Locale(localeTag);
            } catch (Throwable e) {
                Log.e(TaskUtils.galleryTag("Addresses"), "toAddressOrNull, invalid locale", e);
            }
        }
        if (locale == null) {
            return null;
        }
        // changed records whether any place-name field or address line was present; without one
        // the result is rejected at the end.
        address = new Address(locale);
        changed = false;
        double lat = json.optDouble("lat", Double.NaN);
        double lng = json.optDouble("lng", Double.NaN);
        // Coordinates are copied only when both are finite, with no range check, and they never
        // set changed.
        if (!Double.isInfinite(lat) && !Double.isNaN(lat) && !Double.isInfinite(lng) && !Double.isNaN(lng)) {
            address.setLatitude(lat);
            address.setLongitude(lng);
        }
        String countryName = json.optString("cn");
        if (countryName.length() > 0) {
            changed = true;
        } else {
            countryName = null;
        }
        // Each empty name field is stored as null rather than as an empty string.
        address.setCountryName(countryName);

        String countryCode = json.optString("cc");
        if (countryCode.length() > 0) {
            changed = true;
        } else {
            countryCode = null;
        }
        address.setCountryCode(countryCode);

        String adminArea = json.optString("aa");
        if (adminArea.length() > 0) {
            changed = true;
        } else {
            adminArea = null;
        }
        address.setAdminArea(adminArea);

        String subAdminArea = json.optString("saa");
        if (subAdminArea.length() > 0) {
            changed = true;
        } else {
            subAdminArea = null;
        }
        address.setSubAdminArea(subAdminArea);

        String locality = json.optString("loc");
        if (locality.length() > 0) {
            changed = true;
        } else {
            locality = null;
        }
        address.setLocality(locality);

        String subLocality = json.optString("sloc");
        if (subLocality.length() > 0) {
            changed = true;
        } else {
            subLocality = null;
        }
        address.setSubLocality(subLocality);

        String thoroughfare = json.optString("t");
        if (thoroughfare.length() > 0) {
            changed = true;
        } else {
            thoroughfare = null;
        }
        address.setThoroughfare(thoroughfare);

        String subThoroughfare = json.optString("st");
        if (subThoroughfare.length() > 0) {
            changed = true;
        } else {
            subThoroughfare = null;
        }
        address.setSubThoroughfare(subThoroughfare);

        String featureName = json.optString("fn");
        if (featureName.length() > 0) {
            changed = true;
        } else {
            featureName = null;
        }
        address.setFeatureName(featureName);

        // Phone, postal code, premises and url never set changed; postal code is stored as read,
        // without the empty-to-null step the others get.
        String phone = json.optString("p");
        address.setPhone(phone.length() == 0 ? null : phone);
        address.setPostalCode(json.optString("pc"));

        String premises = json.optString("pm");
        address.setPremises(premises.length() == 0 ? null : premises);

        String url = json.optString("url");
        address.setUrl(url.length() == 0 ? null : url);

        // Every entry of the al array sets changed, including empty ones, and each keeps its array
        // index as its line index.
        JSONArray lines = json.optJSONArray("al");
        if (lines != null) {
            int count = lines.length();
            for (int i = 0; i < count; i++) {
                String line = lines.optString(i);
                address.setAddressLine(i, line);
                changed = true;
            }
        }

        // Nothing naming a place was found, so a warning is logged and null returned.
        if (changed) {
            return address;
        }

        Log.println(5, TaskUtils.galleryTag("Addresses"), "toAddressOrNull, invalid address");
        return null;
    }
    /** Same as {@link #addressFromJson(JSONObject)}. */
    public static final Address addressFromJSONObjectOrNull(JSONObject json) {
        return addressFromJson(json);
    }

    /** Same as {@link #geoLocationFromJson(JSONObject)}. */
    public static GeoLocation geoLocationFromJSONObjectOrNull(JSONObject json) {
        return geoLocationFromJson(json);
    }

    /** Same as {@link #geoLocationFromJson(JSONObject)}. */
    public static GeoLocation fromJson(JSONObject json) {
        return geoLocationFromJson(json);
    }

    /** Same as {@link #getAddressLevelName(Address, int)}: the name of the address at a level. */
    public static final String format(Address address, int level) {
        return getAddressLevelName(address, level);
    }

    /** Same as {@link #getAddressLevelNames(Address, int, List)}. */
    public static final int collectAreaNames(Address address, int maxLevel, List out) {
        return getAddressLevelNames(address, maxLevel, out);
    }

    /** Same as {@link #selectLocationNames(LocationManager, int, HashSet, Function2)}. */
    public static final void collectNameCounts(LocationManager mgr, int level, HashSet out, Function2 select) {
        selectLocationNames(mgr, level, out, select);
    }

    /** Same as {@link #collectMediaByLocationName(LocationManager, String, List)}. */
    public static void collectMedia(LocationManager locationManager, String locationName, List out) {
        collectMediaByLocationName(locationManager, locationName, out);
    }
}
