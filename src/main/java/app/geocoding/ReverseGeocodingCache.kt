package app.geocoding

import android.content.Context
import app.location.GeoLocation
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * File cache of reverse-geocoded addresses, one small file per location cell and locale under the
 * app's cache directory. The files are read and written by MediaTask (kinds 4 and 5) on [executor],
 * so file access never runs on the location manager's thread.
 */
class ReverseGeocodingCache(context: Context) {

    // Single thread, so a write and a later read of the same file never overlap.
    val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ReverseGeocodingCache").apply { isDaemon = true }
    }

    private val directory = File(context.applicationContext.cacheDir, "reverse_geocoding")

    /**
     * Locations in the same 1/7200-degree cell share a file, as they share a memory cache entry;
     * the locale picks the folder, so names in another language never come back.
     */
    fun getCacheFile(location: GeoLocation, locale: Locale): File {
        // toInt truncates toward zero. For example, 48.5 gives 349200. Both -0.0001 and 0.0001
        // give 0, so the cells at 0 span twice the width.
        val latitude = (location.latitude * CELLS_PER_DEGREE).toInt()
        val longitude = (location.longitude * CELLS_PER_DEGREE).toInt()
        // Files sit under one folder per locale, named by Locale.toString(), such as "en_US", with
        // the file named "349200_16200".
        return File(File(directory, locale.toString()), "${latitude}_${longitude}")
    }

    companion object {
        const val CELLS_PER_DEGREE = 7200.0
    }
}
