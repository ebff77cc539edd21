/*
 * Stand-in, under the name the app imports, for Play services' Feature
 * (com.google.android.gms.common.Feature, not served by the registry).
 */
package api;

import com.google.android.gms.common.Feature;

public final class ApiFeature extends Feature {
    public ApiFeature(String name, long version) {
        super(name, version);
    }
}
