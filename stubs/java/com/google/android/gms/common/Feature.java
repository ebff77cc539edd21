/*
 * Stand-in for Play services' com.google.android.gms.common.Feature (not served by the registry):
 * a named, versioned feature that a Play-services call needs.
 */
package com.google.android.gms.common;

public class Feature {
    private final String name;
    private final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }
}
