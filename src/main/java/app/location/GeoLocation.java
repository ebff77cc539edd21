/*
 * Holds an immutable latitude/longitude pair that rejects out-of-range values, writes itself to
 * JSON with a type tag, and compares by a small fixed tolerance; toString renders degrees, minutes
 * and seconds.
 */
package app.location;

import app.core.JsonSerializable;
import app.util.MathUtil;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoLocation implements JsonSerializable {
    public final double latitude;
    public final double longitude;

    /**
     * Fields are assigned before the checks, but a failing check throws so no instance escapes;
     * NaN, infinity, latitude outside -90..90 or longitude outside -180..180 (bounds inclusive)
     * throw IllegalArgumentException.
     */
    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        if (Double.isInfinite(latitude) || Double.isNaN(latitude) || latitude < -90.0D || latitude > 90.0D) {
            throw new IllegalArgumentException("Invalid latitude: " + latitude);
        }
        if (Double.isInfinite(longitude) || Double.isNaN(longitude) || longitude < -180.0D || longitude > 180.0D) {
            throw new IllegalArgumentException("Invalid longitude: " + longitude);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // The "@t" tag marks the object type, and lat and lng are the keys geoLocationFromJson
        // reads back.
        jSONObject.put("@t", "gloc");
        jSONObject.put("lat", this.latitude);
        jSONObject.put("lng", this.longitude);
        return jSONObject;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GeoLocation) {
            GeoLocation other = (GeoLocation) o;
            // Two locations are equal when each coordinate differs by at most the fixed tolerance,
            // so nearly identical readings match.
            if (Math.abs(this.latitude - other.latitude) <= 0.00013888889225199819
                    && Math.abs(this.longitude - other.longitude) <= 0.00013888889225199819) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each coordinate is scaled by 100 and rounded, e.g. latitude 1.234 becomes 123 and is
        // shifted into the upper bits.
        return (MathUtil.roundToInt(this.latitude * 100.0) << 16)
                | MathUtil.roundToInt(this.longitude * 100.0);
    }

    @Override
    public String toString() {
        double d = this.latitude;
        // Trace for latitude 12.5: 45000 whole seconds, 750 minutes and 12 degrees, printed as
        // 12º30'00" N; zero counts as N or E.
        int roundLat = MathUtil.roundToInt(Math.abs(3.6E3D * d));
        int latMinutes = roundLat / 60;
        int latDegrees = (int) Math.abs(d);
        String latSign = d >= Math.abs(0.0d) ? "N" : "S";
        double lng = this.longitude;
        int roundLng = MathUtil.roundToInt(Math.abs(3.6E3D * lng));
        int lngMinutes = roundLng / 60;
        int lngDegrees = (int) Math.abs(lng);
        String lngSign = lng >= Math.abs(0.0d) ? "E" : "W";
        return String.format(Locale.US, "%d\u00ba%02d'%02d\" %s, %d\u00ba%02d'%02d\" %s",
                latDegrees, latMinutes % 60, roundLat % 60, latSign,
                lngDegrees, lngMinutes % 60, roundLng % 60, lngSign);
    }
}
