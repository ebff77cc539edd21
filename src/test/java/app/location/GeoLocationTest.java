/*
 * Checks GeoLocation's range checks, its degree-minute-second text, and its equality, which treats
 * points less than half an arc second apart as equal.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GeoLocationTest {
    // Photo locations from EXIF go through these checks; bad values must not become a place.
    @Test
    public void rejectsOutOfRangeValuesAndMatchesWithinHalfAnArcSecond() {
        // Each value is only 0.001 past its limit, or is not finite.
        double[][] bad = {{90.001, 0}, {-90.001, 0}, {0, 180.001}, {0, -180.001}, {Double.NaN, 0}, {0, Double.POSITIVE_INFINITY}};
        for (double[] pair : bad) {
            try {
                new GeoLocation(pair[0], pair[1]);
                fail(pair[0] + "," + pair[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        GeoLocation edge = new GeoLocation(-90, 180);
        // 48.8566 degrees is 48°51'23.76", rounded to 24; a negative longitude prints as W.
        assertEquals("90º00'00\" S, 180º00'00\" E", edge.toString());
        assertEquals("48º51'24\" N, 2º21'08\" W", new GeoLocation(48.8566, -2.3522).toString());

        GeoLocation place = new GeoLocation(48.8566, 2.3522);
        // 0.0001 degrees is 0.36 arc seconds, inside the half-second tolerance, while 0.0002 is
        // 0.72 and is not.
        assertEquals(place, new GeoLocation(48.8566 + 0.0001, 2.3522 - 0.0001));
        assertNotEquals(place, new GeoLocation(48.8566 + 0.0002, 2.3522));
        assertNotEquals(place, new GeoLocation(48.8566, 2.3522 + 0.0002));
    }
}
