package com.taltato.gallery.harness;

import android.widget.Filter;
import org.robolectric.annotation.Implements;

/**
 * Filter as on a device, for the tests and the run (named in robolectric.properties): it replaces
 * Robolectric's ShadowFilter, which calls performFiltering on the caller's (main) thread, so the
 * framework's own filter() runs it on its "Filter" HandlerThread and publishes on the caller's
 * looper. The search box's suggestions wait in performFiltering for work posted to the main
 * thread: on the main thread that waited forever, and typing into the search hung.
 */
@Implements(Filter.class)
public class FilterShadow {
}
