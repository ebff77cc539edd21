/*
 * Stand-in for Play services' com.google.android.gms.common.api.OptionalModuleApi (not served by
 * the registry): an API (here an ML Kit client) whose module may have to be installed first.
 */
package com.google.android.gms.common.api;

public interface OptionalModuleApi {
}
