package app.protobuf;

import java.util.Locale;

/** Country codes as the geocoding and search code compares them. */
public final class CountryCodeUtil {

    private CountryCodeUtil() {
    }

    /**
     * The two-letter ISO 3166 country code in upper case, without surrounding spaces ("us " gives
     * "US"); an empty code stays empty.
     */
    public static String normalize(String countryCode) {
        return countryCode.trim().toUpperCase(Locale.ROOT);
    }
}
