/*
 * Gathers static helpers for the media layer. These cover shared empty and default instances, JSON
 * copying, and conversion of media into cached records of a required class. They also cover tests
 * on media state, deferred commits for changed media sets, and null-safe index lookups into two
 * value lists. The rest are factories that create and initialize the search and scene services.
 * Each helper is JvmStatic in the companion, so Java callers reach it without an instance, and the
 * two constructors build an object with no state.
 */
package app.media2

import android.os.SystemClock
import android.util.Log
import app.collection.TaskUtils
import app.media2.MediaInfoRecord
import app.util.MediaUtils
import app.task.ScheduledRunnable
import device.feature.FeatureFlags
import app.media2.MediaInfo2 as MediaInfo
import app.media2.MediaInfoRecord as BaseMediaInfo
import app.media2.MediaSetKey as MediaSet
import app.media2.Scene as MediaSetViewType
import app.media2.SceneGroup as MediaSetFilter
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.media.MediaSearchDataProvider
import com.taltato.gallery.media.MediaSetType
import com.taltato.gallery.media.SceneManagerImpl
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ScheduledExecutorService

class MediaInfoHelper() {
  constructor(i: Int) : this()

  companion object {
    @JvmField
    val emptyMediaInfo: EmptyMediaInfo2 = EmptyMediaInfo2()

    // The details of no set, the default of MediaSet2.informationKey.
    @JvmField
    val DEFAULT_INFORMATION: EmptyMediaInfo2 = emptyMediaInfo

    @JvmField
    val defaultThumbnailFactory: ThumbnailFactory = NullThumbnailFactory()

    @JvmStatic
    @Throws(JSONException::class)
    fun copyJsonObject(source: JSONObject): JSONObject {
      // Shallow copy: nested objects and arrays are put by reference, so changes inside them show
      // through both objects.
      val dest = JSONObject()
      val keys = source.keys()
      while (keys.hasNext()) {
        val key = keys.next()
        dest.put(key, source.get(key))
      }
      return dest
    }

    @JvmStatic
    fun createCachedMediaInfo(mediaInfo: MediaInfo, c: Class<*>): BaseMediaInfo {
      // Converts first and checks the type afterwards, so a wrong class c surfaces as
      // IllegalArgumentException naming the source's class.
      val cachedMediaInfo = MediaInfoRecord.create(mediaInfo)
      require(c.isInstance(cachedMediaInfo)) { "Cannot create cached media info from ${mediaInfo.javaClass.simpleName}." }
      return cachedMediaInfo
    }

    @JvmStatic
    fun isPlainMedia(mediaInfo: MediaInfo): Boolean {
      // True only when the media has no tags and is not expired, read-only, trashed or editable;
      // any one of these makes it false.
      return mediaInfo.tags.isEmpty() &&
        !mediaInfo.isExpired() &&
        !mediaInfo.isReadOnly() &&
        !mediaInfo.isTrashed() &&
        !MediaUtils.isEditable(mediaInfo)
    }

    @JvmStatic
    fun isPlainMediaWithoutScene(mediaInfo: MediaInfo): Boolean {
      return mediaInfo.tags.isEmpty() &&
        !mediaInfo.isExpired() &&
        !mediaInfo.isReadOnly() &&
        !mediaInfo.isTrashed() &&
        !MediaUtils.isEditable(mediaInfo)
    }

    @JvmStatic
    fun getScheduler(): ScheduledExecutorService {
      return SegmentationProcessor.logTag.value as ScheduledExecutorService
    }

    @JvmStatic
    fun isLargeThumbnail(size: ThumbnailSize): Boolean {
      // True for the screen sizes, which the full-size cache keeps.
      return size.compareTo(ThumbnailSize.SMALL_SCREEN_INNER) >= 0
    }

    @JvmStatic
    fun scheduleCommitChangedMedia(mediaSet: MediaSet2) {
      // A set that is already active is neither added twice nor scheduled again.
      if (!MediaSet2.activeSets.add(mediaSet)) {
        return
      }
      var scheduledTask = MediaSet2.sharedScheduler
      // The shared task is created on first use and reused for every later set.
      if (scheduledTask == null) {
        scheduledTask = ScheduledRunnable(BackgroundTask2(0))
        MediaSet2.sharedScheduler = scheduledTask
      }
      // While the task is pending, a new set is only added to activeSets, and no second post is
      // made.
      if (scheduledTask.isScheduled()) {
        return
      }
      Log.println(Log.WARN, TaskUtils.galleryTag("MediaSet"), "scheduleCommitingChangedMedia")
      // The change time is stamped only when a post is actually made.
      MediaSet2.lastChangeTime = SystemClock.elapsedRealtime()
      scheduledTask.postIfAbsent(0L)
    }

    // The same, under the name MediaSet2 calls it.
    @JvmStatic
    fun invalidate(mediaSet: MediaSet2) = scheduleCommitChangedMedia(mediaSet)

    @JvmStatic
    fun createDirectoryMediaSet(relativeDirPath: String): MediaSet {
      return MediaSet(MediaSetType.DIRECTORY, relativeDirPath)
    }

    @JvmStatic
    fun getMediaSetTypeByIndex(i: Int): MediaSetViewType? {
      val values = MediaSetViewType.values()
      // Out-of-range indices, including negative ones, give null instead of throwing.
      return if (i in values.indices) {
        values[i]
      } else {
        null
      }
    }

    @JvmStatic
    fun getSortTypeByIndex(i: Int): MediaSetFilter? {
      val values = MediaSetFilter.values()
      return if (i in values.indices) {
        values[i]
      } else {
        null
      }
    }

    @JvmStatic
    fun createSearchDataProvider(application: GalleryApplication): MediaSearchDataProvider {
      val provider = MediaSearchDataProvider()
      provider.initialize(application)
      return provider
    }

    @JvmStatic
    fun createSceneManager(application: GalleryApplication): SceneManagerImpl {
      val sceneManager = SceneManagerImpl()
      sceneManager.initialize(application)
      return sceneManager
    }

    @JvmStatic
    fun isSupportedDevice(): Boolean {
      try {
        // Checked left to right, stopping at the first enabled flag.
        return FeatureFlags.isEnabled("NTF_ASTEROIDS") || FeatureFlags.isEnabled("NTF_GALAGA") || FeatureFlags.isEnabled("NTF_PJ_ME")
      } catch (th: Throwable) {
        // A failed lookup counts as unsupported
      }
      return false
    }
  }
}
