/*
 * Keeps the gallery's media sets in step with its media sources and routes file operations to the
 * media store source. Sources are attached when the application attaches, and the manager
 * subscribes to each source's added, removed and updated events and to its first-sync state. The
 * add, update and remove helpers take one media at a time and sort it into system, directory,
 * person and scene sets. attachToMediaSet and detachFromMediaSet keep mediaSets and the per-kind
 * indexes consistent. Sets stay invisible until every source has finished its first sync; after
 * that they become visible, a refresh may be scheduled and the face manager initializes. Folder
 * and volume paths are read through getters that block on syncLock until the value is non-null.
 */
package com.taltato.gallery.media

import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.util.SparseArray
import androidx.collection.MutableIntSet
import com.taltato.gallery.media.CacheTask
import com.taltato.gallery.media.ManagerTaskCallback as CompletionCallback
import app.gallery.filter.EventDispatcher as MediaEventReference
import com.taltato.gallery.media.TaskContinuationLambda
import com.taltato.gallery.GalleryApplication
import app.core.SwitchThunk as ApplicationStateListener
import app.core.BaseComponent
import app.core.LazyComponent
import app.core.ResourceFactory as LazyInitializer
import com.taltato.gallery.media.WaitForMediaInfoCallable
import app.core.verifyAccess
import app.event.AppPrefs as EventKey
import com.taltato.gallery.media.PathChecks
import app.entry.callbacks.FragmentActionFunction as EntrySizer
import app.entry.callbacks.MediaActionDispatcher as MediaSetEventHandler
import com.taltato.gallery.media.ManagerPropertyCallback as PropertyChangeAdapter
import app.media.MediaTask as MediaInfoCancellationCallback
import app.media2.TimelineMediaSource as AllMediaSet
import app.media2.BackgroundExecutors
import app.media2.CameraMediaFilter as CameraMediaSet
import app.media2.MediaDirectoryItem as DirectoryMediaSet
import app.media2.MediaFilterInfo as EntryMediaSet
import app.media2.MediaFilter4 as EntryMediaSetOptions
import app.media2.MediaFilterBuilder as EntryMediaSetOptionsBuilder
import com.taltato.gallery.media.EssentialSpaceMediaSet
import com.taltato.gallery.media.ExtractMetadataCallable
import app.media2.FaceInfo2 as FaceInfo
import app.media2.FaceManager
import app.media2.FaceEvents
import app.media2.MediaFilterItem as FavoriteMediaSet
import app.media2.BaseMediaInfo as FileMediaInfo
import app.media2.LayoutMode as FirstSyncPolicy
import app.media2.BurstGroup as GroupMediaInfo
import app.media2.MediaItemDetails as GroupedFileMediaInfo
import com.taltato.gallery.media.HiddenMediaSet
import app.media2.MediaContentCacheKey
import app.media2.MediaDispatchTask
import app.media2.MediaEvents
import app.media2.MediaInfo2 as MediaInfo
import app.media2.ReadOnlyList as MediaInfoList
import app.media2.MediaKey
import app.media2.MediaChangeCallback2 as MediaManagerPropertyHandler
import app.media2.MediaKeyHolder as MediaMetadata
import app.media2.MediaSet2
import app.media2.MediaSet as MediaSetInfo
import app.media2.MediaSetInitLambda
import app.media2.MediaSetKey
import app.media2.MediaOperation as MediaSourceEventReference
import app.media2.MediaStateCache
import com.taltato.gallery.media.MoveResultContinuation
import app.media2.FaceGroupSet as PersonMediaSet
import com.taltato.gallery.media.RecentMediaSet
import app.media2.SceneGroup
import app.media2.Scene
import app.media2.SceneGroupMediaSet
import app.media2.SceneEventsRegistry as SceneManager
import app.media2.SceneUtils
import com.taltato.gallery.media.ScreenshotMediaSet
import app.media2.SizedLruCache
import app.media2.SortOrder as SortDirection
import app.media2.SortKey
import com.taltato.gallery.media.StaticMediaInfoList
import com.taltato.gallery.media.TrashMediaSet
import com.taltato.gallery.media.VideoMediaSet
import app.util.MediaFileTransfer
import app.util.MediaKeys
import com.taltato.gallery.media.MediaSetEventArgsPool
import app.media2.MediaSourceEvents
import com.taltato.gallery.media.MediaSources as MediaSourceLookup
import app.util.MediaTrashActions
import app.util.MediaUtils
import app.protobuf.ObjectPools as ListPool
import android.preference.PreferenceManager as PreferenceNameProvider
import app.property.PropertyKey
import app.task.CancellationToken
import app.task.ScheduledRunnable
import app.task.Task
import app.task.TaskContext as TaskCompletionSource
import app.task.TaskPriority
import app.task.TaskState
import app.collection.CloseableCollection
import app.collection.TaskUtils as Helpers
import app.collection.LogConfig as Logger
import app.media2.ReadOnlyList
import app.collection.PlainList as RecyclableList

/**
 * Owns every media set and media source. Its maps are plain HashMaps with no locking, and most
 * public methods call verifyAccess before touching them. Only the volatile path fields are read
 * across threads, through syncLock.
 */
class MediaManagerImpl : BaseComponent(), MediaEvents {

    /**
     * Turns true once, in onFacesReady, and only after the first sync has completed. Until then
     * addMediaToPersonSets, updateMediaInPersonSets and removeMediaFromPersonSets return without
     * touching any person set.
     */
    @JvmField
    var facesReady = false

    /**
     * Set in onFirstInitialize. updateMediaInSystemSets compares sets to it by identity (===) to
     * decide whether a change arms pendingSyncRefresh.
     */
    @JvmField
    var entryMediaSet: EntryMediaSet? = null

    /**
     * Elapsed-realtime milliseconds when the first source began its first sync. Zero means no
     * source has started yet, which is how onSyncStateChanged tells the first start from later
     * ones. Example: a start at 10000 and a last finish at 12500 log a duration of 2500 ms.
     */
    @JvmField
    var firstSyncStartTime = 0L

    /**
     * Set once in onApplicationAttached. getMediaKey asks it only after every other source has
     * declined the uri, so it acts as the fallback resolver.
     */
    @JvmField
    var generalSource: GeneralMediaSource? = null

    /**
     * Written after proxySupported in onApplicationAttached. Because both fields are volatile, a
     * thread that sees true here also sees the final proxySupported. isMediaProxySupported throws
     * while this is false.
     */
    @Volatile
    @JvmField
    var proxyChecked = false

    /**
     * Null until onFirstInitialize creates it. detachFromMediaSet skips its cache task while this
     * is null.
     */
    @JvmField
    var cachedMediaSetLoader: MediaStateCache? = null

    /**
     * Created in onApplicationAttached. getMediaSource returns it for the name "MediaStore"
     * without consulting mediaSourcesByName.
     */
    @JvmField
    var mediaStoreSource: MediaStoreMediaSource? = null

    /**
     * Null until onApplicationAttached loads the default shared preferences. While it is null,
     * onPropertyChanged persists nothing.
     */
    @JvmField
    var preferences: SharedPreferences? = null

    /**
     * The path fields below are volatile, so the unlocked fast-path read in each getter sees a
     * value written on another thread. A getter falls back to waiting on syncLock until its field
     * becomes non-null.
     */
    @Volatile
    @JvmField
    var cameraDirPath: String? = null

    @Volatile
    @JvmField
    var dcimDirPath: String? = null

    @Volatile
    @JvmField
    var downloadDirPath: String? = null

    @Volatile
    @JvmField
    var moviesDirPath: String? = null

    @Volatile
    @JvmField
    var musicDirPath: String? = null

    @Volatile
    @JvmField
    var picturesDirPath: String? = null

    @Volatile
    @JvmField
    var screenshotsDirPath: String? = null

    /**
     * Scratch set of person ids reused by the person-set methods. It is created on first use and
     * cleared at the end of each pass that found faces, so it starts empty on the next call.
     */
    @JvmField
    var personIds: MutableIntSet? = null

    /**
     * Scratch list that faceManager.updateFacesForMedia fills for one media at a time. It is
     * created lazily and shared by addMediaToPersonSets and updateMediaInPersonSets, so those two
     * must not run concurrently.
     */
    @JvmField
    var faceInfos: RecyclableList<Any>? = null

    /**
     * Result of the one-time proxy check. It is read only through isMediaProxySupported, which
     * refuses to answer before proxyChecked is set.
     */
    @Volatile
    @JvmField
    var proxySupported = false

    /**
     * True only when the proxy package was found with its provider and its long version code
     * reached the threshold checked in onApplicationAttached.
     */
    @Volatile
    @JvmField
    var volumeNameSupported = false

    /**
     * Media keys with requests in flight. onFacesReady skips any media whose key is present here.
     */
    @JvmField
    val pendingMediaRequests = HashMap<MediaKey, ArrayList<TaskCompletionSource>>()

    /**
     * Application-level subscriptions. onApplicationDetached closes them and replaces the
     * collection with an empty one, so a later attach tracks into a fresh collection.
     */
    @JvmField
    var subscriptions = CloseableCollection()

    /**
     * Starts true, so the first completed sync schedules refreshScheduler unless sceneRefreshLazy
     * is already scheduled. updateMediaInSystemSets arms it again whenever the entry set's
     * contents change.
     */
    @JvmField
    var pendingSyncRefresh = true

    @JvmField
    val faceMediaSetLazy = ScheduledRunnable(MediaDispatchTask(this, 0))

    /** Directory media sets keyed by their directory path. */
    @JvmField
    val directoryMediaSets = HashMap<String, DirectoryMediaSet>()

    /**
     * onSyncStateChanged checks isScheduled on this. While it is scheduled, the post-sync refresh
     * is not scheduled and pendingSyncRefresh stays true.
     */
    @JvmField
    val sceneRefreshLazy = ScheduledRunnable(this, MediaDispatchTask(this, 1))

    /** One media set per person, keyed by person id. */
    @JvmField
    val personMediaSets = SparseArray<PersonMediaSet>()

    /**
     * Created on first access of value. onSyncStateChanged calls initialize only after all first
     * syncs complete, and the person methods cast value to FaceManager.
     */
    @JvmField
    val faceManager = LazyComponent(this, FaceManager::class.java, MediaSetInitLambda(this, 1))

    /** Media sources whose first synchronization has not completed yet. */
    @JvmField
    val pendingFirstSyncSources = HashSet<MediaSource>()

    @JvmField
    val handledMediaKeys = HashMap<Any, Any>()

    /**
     * LRU cache of extracted metadata keyed by MediaContentCacheKey. On a hit,
     * extractMediaMetadataAsync answers from it without touching the source.
     */
    @JvmField
    val metadataCache = SizedLruCache(512L, EntrySizer(26))

    /**
     * Created on first access and exposed to callers through scheduler.
     */
    @JvmField
    val sharedResources = lazy(LazyInitializer(14))

    /** Callbacks waiting for a media set to be attached, keyed by media set. */
    @JvmField
    val pendingAttachCallbacks = HashMap<MediaSetKey, ArrayList<TaskCompletionSource>>()

    /** Attached media sets keyed by their set key. */
    @JvmField
    val mediaSets = HashMap<MediaSetKey, MediaSet2>()

    /** Subscriptions owned by each individual media set. */
    @JvmField
    val mediaSetSubscriptions = HashMap<MediaSetKey, CloseableCollection>()

    /**
     * The same set object that existingMediaIds exposes below.
     */
    @JvmField
    val pendingMediaSetKeys = HashSet<Any>()

    /**
     * Sources in attach order: the media store first, then the general source. getAllMediaKeys,
     * getMediaKey and onFacesReady walk them in this order.
     */
    @JvmField
    val mediaSources = ArrayList<MediaSource>()

    /**
     * Name index that makes attachToMediaSource idempotent: a second source with an already
     * registered name is ignored entirely.
     */
    @JvmField
    val mediaSourcesByName = HashMap<String, MediaSource>()

    /**
     * Monitor the path getters wait on. Whatever sets a path field must notify on it, or the
     * waiters stay blocked.
     */
    @JvmField
    val syncLock = Object()

    @JvmField
    val deferredMediaSources = HashSet<Any>()

    /**
     * Scheduled with 1000L by onSyncStateChanged once all first syncs have completed.
     */
    @JvmField
    val refreshScheduler = ScheduledRunnable(MediaDispatchTask(this, 3))

    /**
     * Created on first access. The scene methods cast its value to SceneManagerImpl, so any other
     * SceneManager implementation would throw ClassCastException there.
     */
    @JvmField
    val sceneManager = LazyComponent(this, SceneManager::class.java, null)

    /** One media set per scene group, indexed by the group's ordinal. */
    @JvmField
    val sceneMediaSets = arrayOfNulls<SceneGroupMediaSet>(SceneGroup.entries.size)

    /**
     * Holds sets whose key type is SYSTEM and which are not directory, person or scene sets.
     * attachToMediaSet and detachFromMediaSet keep it in step with mediaSets.
     */
    @JvmField
    val systemMediaSets = ArrayList<MediaSet2>()

    @JvmField
    val sortedMediaSets = HashMap<Any, Any>()

    /**
     * Together with detectedScenes below, scratch sets that the scene methods refill for each
     * media. Because this state is shared, only one scene update may run at a time.
     */
    @JvmField
    val sceneGroups = HashSet<SceneGroup>()

    @JvmField
    val detectedScenes = HashSet<Scene>()

    // ---- The storage folders as the start-up task (MediaDispatchTask case 4) sets them ----
    // MediaDispatchTask writes these fields under syncLock and wakes the waiters; their getters
    // (getPrimaryVolumeName, ...) wait for them. They are declared before init, which starts
    // that task.

    /** DCIM, where the camera saves. */
    @Volatile
    @JvmField
    var primaryVolumeName: String? = null

    /** Pictures/Clipped images, where lifted subjects are saved. */
    @Volatile
    @JvmField
    var externalVolumeName: String? = null

    /** Download. */
    @Volatile
    @JvmField
    var internalVolumeName: String? = null

    /** Pictures/EssentialSpace. */
    @Volatile
    @JvmField
    var cameraVolumeName: String? = null

    /** Documents/.FilesByGallery, the gallery's own folder for hidden and new albums. */
    @Volatile
    @JvmField
    var documentVolumeName: String? = null

    /** Pictures/Screenshots. */
    @Volatile
    @JvmField
    var downloadVolumeName: String? = null

    /** Pictures. */
    @Volatile
    @JvmField
    var picturesVolumeName: String? = null

    /**
     * Submitted on BackgroundExecutors.executor at construction, before the component is attached.
     * Callers of the path and volume getters may therefore run before it does, which is why those
     * getters wait on syncLock.
     */
    init {
        BackgroundExecutors.executor.submit(MediaDispatchTask(this, 4))
    }

    /**
     * Re-sorts one changed media across the scene sets. For a regular media with scenes, each
     * SceneGroup slot is checked in turn. An empty slot gets a new set if the media's groups
     * include that group. An existing set either refreshes the media, drops it (possibly detaching
     * the emptied set) or gains it. Example: a media moving from group A to group B leaves A's set
     * and joins B's, creating B's set if absent. Every other case removes the key from all scene
     * sets.
     */
    fun updateMediaInSceneSets(mediaInfo: MediaInfo) {
        val key = mediaInfo.getKey()
        if (isRegularMedia(mediaInfo)) {
            val sceneManager = this.sceneManager.value as SceneManager
            val detectedScenes = this.detectedScenes
            // A false result means the media has no scenes, so control falls through to removal
            // from all scene sets.
            if ((sceneManager as SceneManagerImpl).collectScenes(mediaInfo, detectedScenes, 0L)) {
                val sceneGroups = this.sceneGroups
                // Turns the detected scenes into the set of groups this media belongs to.
                SceneUtils.collectScenes(sceneManager, detectedScenes, sceneGroups)
                val entries = SceneGroup.entries
                val sceneMediaSets = this.sceneMediaSets
                // Index i matches the SceneGroup ordinal, because sceneMediaSets is sized from
                // SceneGroup.entries and attachToMediaSet stores each set at its group's ordinal.
                for (i in sceneMediaSets.indices) {
                    val mediaSet = sceneMediaSets[i]
                    if (mediaSet == null) {
                        if (sceneGroups.contains(entries[i])) {
                            val sceneGroup = entries[i]
                            var newMediaSet = sceneMediaSets[sceneGroup.ordinal]
                            if (newMediaSet == null) {
                                newMediaSet = SceneGroupMediaSet(this, sceneGroup)
                                // Attached with raiseEvent true, so MEDIA_SET_CREATED fires before
                                // the media is added.
                                attachToMediaSet(newMediaSet, true)
                            }
                            addMediaToMediaSet(mediaInfo, newMediaSet)
                        }
                    } else {
                        val contains = mediaSet.containsMedia(key)
                        val sceneGroup = mediaSet.sceneGroup
                        if (contains) {
                            if (sceneGroups.contains(sceneGroup)) {
                                // Already a member and still in the group, so putMedia refreshes
                                // the stored info.
                                mediaSet.putMedia(mediaInfo)
                            } else {
                                // May detach the set when this was its last media.
                                removeMediaFromSceneSet(key, mediaSet)
                            }
                        } else if (sceneGroups.contains(sceneGroup)) {
                            addMediaToMediaSet(mediaInfo, mediaSet)
                        }
                    }
                }
                return
            }
            removeMediaFromSceneSets(key)
            return
        }
        removeMediaFromSceneSets(key)
    }

    /**
     * Updates one changed media in every system set. A regular media is refreshed in sets that
     * already hold it. Sets that accept it through updateMedia also make it leave the HIDDEN and
     * TRASH sets. A non-regular media may stay in or join only the hidden and trash sets, and
     * every other system set drops it. Example: a media that was just hidden leaves the video and
     * favorite sets and joins the hidden set.
     */
    fun updateMediaInSystemSets(mediaInfo: MediaInfo) {
        val key = mediaInfo.getKey()
        val isRegular = isRegularMedia(mediaInfo)
        val systemMediaSets = this.systemMediaSets
        if (isRegular) {
            for (mediaSet in systemMediaSets) {
                if (mediaSet.containsMedia(key)) {
                    // A refresh of the entry set's contents arms pendingSyncRefresh.
                    if (mediaSet.putMedia(mediaInfo) && mediaSet === entryMediaSet) {
                        pendingSyncRefresh = true
                    }
                    continue
                }
                // updateMedia returning true means the set took the media in.
                if (mediaSet.updateMedia(mediaInfo)) {
                    getTag()
                    if (mediaSet === entryMediaSet) {
                        pendingSyncRefresh = true
                    }
                    val mediaSets = this.mediaSets
                    // The media is regular again, so it leaves the hidden and trash sets. The
                    // lookups by key tolerate either set being absent.
                    mediaSets[MediaSetKey.HIDDEN]?.removeMediaKey(key)
                    mediaSets[MediaSetKey.TRASH]?.removeMediaKey(key)
                }
            }
        } else {
            for (mediaSet in systemMediaSets) {
                if (mediaSet is HiddenMediaSet) {
                    // Trashed wins over hidden: a media that is both hidden and trashed leaves the
                    // hidden set and joins the trash set below.
                    if (mediaInfo.isTrashed()) {
                        mediaSet.removeMediaKey(key)
                        continue
                    }
                    // A media that is neither hidden nor trashed but still not regular (for
                    // example read-only or excluded) leaves the hidden set untouched.
                    if (mediaInfo.isHidden()) {
                        if (mediaSet.containsMedia(key)) {
                            mediaSet.putMedia(mediaInfo)
                            continue
                        }
                        addMediaToMediaSet(mediaInfo, mediaSet)
                    }
                    continue
                }
                if (mediaSet is TrashMediaSet) {
                    if (mediaInfo.isTrashed()) {
                        if (mediaSet.containsMedia(key)) {
                            mediaSet.putMedia(mediaInfo)
                            continue
                        }
                        addMediaToMediaSet(mediaInfo, mediaSet)
                        continue
                    }
                    // A hidden media that is not trashed leaves the trash set. A media with
                    // neither flag leaves the trash set as it is.
                    if (mediaInfo.isHidden()) {
                        mediaSet.removeMediaKey(key)
                    }
                    continue
                }
                // Every other system set drops non-regular media.
                mediaSet.removeMediaKey(key)
            }
        }
    }

    /**
     * Closing releases the application state handler tracked in onApplicationAttached.
     */
    override fun onApplicationDetached(application: GalleryApplication) {
        subscriptions.close()
        subscriptions = CloseableCollection()
    }

    /**
     * Runs once and attaches the fixed system sets with raiseEvent false, so no MEDIA_SET_CREATED
     * fires for them. Sets attached before the first sync completes stay invisible, since
     * attachToMediaSet reads IS_FIRST_SYNC_COMPLETED. Afterwards the media set cache is created
     * and a CacheTask runs on its executor, with MediaSetInitLambda(this, 0) as its completion
     * listener.
     */
    override fun onFirstInitialize() {
        attachToMediaSet(AllMediaSet(this, MediaSetKey.ALL), false)
        attachToMediaSet(CameraMediaSet(this), false)
        val entryMediaSet = EntryMediaSet(this, MediaSetKey.ENTRY)
        val optionsProperty = MediaEvents.ENTRY_MEDIA_SET_OPTIONS
        // The entry set's filter starts from the current property value. The set is then bound so
        // later changes reach it through PropertyChangeAdapter.
        entryMediaSet.filter = getProperty(optionsProperty) as EntryMediaSetOptions
        bindProperty(optionsProperty, PropertyChangeAdapter(5, entryMediaSet))
        // Stored before attaching, so updateMediaInSystemSets can compare against it by identity.
        this.entryMediaSet = entryMediaSet
        attachToMediaSet(entryMediaSet, false)
        attachToMediaSet(EssentialSpaceMediaSet(this, MediaSetKey.ESSENTIAL_SPACE), false)
        attachToMediaSet(FavoriteMediaSet(this, MediaSetKey.FAVORITE), false)
        attachToMediaSet(HiddenMediaSet(this, MediaSetKey.HIDDEN), false)
        attachToMediaSet(RecentMediaSet(this), false)
        attachToMediaSet(ScreenshotMediaSet(this, MediaSetKey.SCREENSHOTS), false)
        attachToMediaSet(TrashMediaSet(this, MediaSetKey.TRASH), false)
        attachToMediaSet(VideoMediaSet(this, MediaSetKey.VIDEO), false)
        val tag = getTag()
        // The verbose check keeps these log calls (priority 2 is Android's VERBOSE) from building
        // messages when verbose logging is off.
        if (Logger.verbose) {
            Log.println(2, Helpers.formatTag(tag), "onInitialize, start creating cached media sets")
        }
        val cache = MediaStateCache(requireApplication())
        cachedMediaSetLoader = cache
        val cancellationToken = CancellationToken.NONE
        // Runs with CancellationToken.NONE, so it cannot be cancelled. Its result type is Map.
        Helpers.runAsync(Map::class.java, cache.executor, cancellationToken, CacheTask(4, cache, cancellationToken))
            .addCompletionListener(MediaSetInitLambda(this, 0))
    }

    /**
     * Persists two properties to preferences, using the same keys that onApplicationAttached reads
     * back. Changes made before preferences are loaded are not saved.
     */
    override fun onPropertyChanged(property: PropertyKey<*>, oldValue: Any?, newValue: Any?) {
        if (property == MediaEvents.ENTRY_MEDIA_SET_OPTIONS) {
            val preferences = this.preferences
            if (preferences != null) {
                val options = newValue as EntryMediaSetOptions
                val editor = preferences.edit().putBoolean("EntryMediaSet.include_essential_space", options.includeVideos)
                    .putBoolean("EntryMediaSet.include_favorite_media", options.images)
                    .putBoolean("EntryMediaSet.include_camera_media", options.includeImages)
                    .putBoolean("EntryMediaSet.include_screenshots", options.includeOthers)
                    .putBoolean("EntryMediaSet.include_video", options.videos)
                // An empty directory set removes the key, so the next load reads the empty default
                // instead of a stored empty set.
                if (!options.extensions.isEmpty()) {
                    editor.putStringSet("EntryMediaSet.directory_paths", options.extensions)
                } else {
                    editor.remove("EntryMediaSet.directory_paths")
                }
                // apply writes to disk asynchronously, while the in-memory preference values
                // update at once.
                editor.apply()
                return
            }
        } else if (property == MediaEvents.FIRST_SYNC_POLICY) {
            Helpers.logPropertyChange(getTag(), property, oldValue, newValue)
            val preferences = this.preferences
            if (preferences != null) {
                val editor = preferences.edit()
                // Stored with toString and read back with FirstSyncPolicy.valueOf. A stored string
                // that does not parse is ignored on load.
                editor.putString("MediaManager.first_sync_policy", newValue!!.toString()).apply()
            }
        }
    }

    /**
     * Puts a file media into the directory set named by its bucket name, creating and attaching
     * that set first, which raises MEDIA_SET_CREATED. It skips non-file media, non-regular media,
     * grouped members that have a group id, excluded media and entry media. Each call adds the
     * media to at most one directory set.
     */
    fun addMediaToDirectorySet(mediaInfo: MediaInfo) {
        if (mediaInfo is FileMediaInfo && isRegularMedia(mediaInfo) && !(mediaInfo is GroupedFileMediaInfo && mediaInfo.getGroupId() != null) && !MediaUtils.isExcluded(mediaInfo) && !mediaInfo.isEntry()) {
            val directoryMediaSets = this.directoryMediaSets
            // The lookup key is the bucket name. A new set is built from the same string, and
            // attachToMediaSet indexes it by its directoryPath.
            var mediaSet = directoryMediaSets[mediaInfo.getBucketName()]
            if (mediaSet == null) {
                mediaSet = DirectoryMediaSet(this, mediaInfo.getBucketName())
                attachToMediaSet(mediaSet, true)
            }
            addMediaToMediaSet(mediaInfo, mediaSet)
        }
    }

    /**
     * Adds one media to the set of each person found in it, and only once faces are ready and the
     * media is regular. faceInfos receives the media's faces and their group ids go into
     * personIds. Only ids for which getFaceGroupById returns a group get a set, created and
     * attached on demand. Example: faces with group ids 3, 3 and 7, where group 7 no longer
     * exists, give a single addition, to person 3's set. Unlike updateMediaInPersonSets, this
     * method never removes.
     */
    fun addMediaToPersonSets(mediaInfo: MediaInfo) {
        if (facesReady && isRegularMedia(mediaInfo)) {
            var faceInfos = this.faceInfos
            if (faceInfos == null) {
                faceInfos = RecyclableList<Any>(0, 0)
                this.faceInfos = faceInfos
            }
            val faceManager = this.faceManager.value as FaceManager
            if (faceManager.updateFacesForMedia(mediaInfo, faceInfos, FaceEvents.NONE)) {
                var personIds = this.personIds
                if (personIds == null) {
                    personIds = MutableIntSet()
                    this.personIds = personIds
                }
                for (faceInfo in faceInfos) {
                    // MutableIntSet collapses repeats, so a person with several faces in one media
                    // is handled once.
                    personIds.add((faceInfo as FaceInfo).groupId)
                }
                personIds.forEach { personId ->
                    if (faceManager.getFaceGroupById(personId) != null) {
                        var mediaSet = personMediaSets.get(personId)
                        if (mediaSet == null) {
                            mediaSet = PersonMediaSet(this, personId)
                            attachToMediaSet(mediaSet, true)
                        }
                        addMediaToMediaSet(mediaInfo, mediaSet)
                    }
                }
                // Cleared only on this path. When updateFacesForMedia returns false, nothing was
                // added to the set.
                personIds.clear()
            }
        }
    }

    /**
     * Returns whether the set accepted the media. The result of getTag is unused.
     */
    fun addMediaToMediaSet(mediaInfo: MediaInfo, mediaSet: MediaSet2): Boolean {
        if (mediaSet.updateMedia(mediaInfo)) {
            getTag()
            return true
        }
        return false
    }

    /**
     * The new-media counterpart of updateMediaInSceneSets. It adds the media to the set of each
     * scene group it belongs to, creating sets as needed, and never removes.
     */
    fun addMediaToSceneSets(mediaInfo: MediaInfo) {
        if (isRegularMedia(mediaInfo)) {
            val sceneManager = this.sceneManager.value as SceneManager
            val detectedScenes = this.detectedScenes
            if ((sceneManager as SceneManagerImpl).collectScenes(mediaInfo, detectedScenes, 0L)) {
                val sceneGroups = this.sceneGroups
                SceneUtils.collectScenes(sceneManager, detectedScenes, sceneGroups)
                for (sceneGroup in sceneGroups) {
                    var mediaSet = sceneMediaSets[sceneGroup.ordinal]
                    if (mediaSet == null) {
                        mediaSet = SceneGroupMediaSet(this, sceneGroup)
                        attachToMediaSet(mediaSet, true)
                    }
                    addMediaToMediaSet(mediaInfo, mediaSet)
                }
            }
        }
    }

    /**
     * Registers a set once per key; a second set with an existing key is ignored and not closed.
     * On first registration the set is indexed by kind and made visible only if the first sync has
     * already completed. It is subscribed to invalidation, pending-change and information changes,
     * and callbacks waiting for its key are resolved with its information. Example: the person set
     * for id 5 lands in mediaSets and in personMediaSets at 5.
     */
    fun attachToMediaSet(mediaSet: MediaSet2, raiseEvent: Boolean) {
        val mediaSets = this.mediaSets
        val key = mediaSet.mediaSetKey
        if (mediaSets.putIfAbsent(key, mediaSet) == null) {
            // The type checks come first, so directory, person and scene sets never enter
            // systemMediaSets, whatever their key type.
            if (mediaSet is DirectoryMediaSet) {
                directoryMediaSets.put(mediaSet.directoryPath, mediaSet)
            } else if (mediaSet is PersonMediaSet) {
                personMediaSets.set(mediaSet.personId, mediaSet)
            } else if (mediaSet is SceneGroupMediaSet) {
                sceneMediaSets[mediaSet.sceneGroup.ordinal] = mediaSet
            } else if (key.type == MediaSetType.SYSTEM) {
                systemMediaSets.add(mediaSet)
            }
            val tag = getTag()
            if (Logger.verbose) {
                Log.println(2, Helpers.formatTag(tag), "attachToMediaSet, media set: $key")
            }
            mediaSet.setVisible(getProperty(MediaEvents.IS_FIRST_SYNC_COMPLETED) as Boolean)
            mediaSet.verifyAccess()
            // Commit is scheduled right away so the new set publishes its initial state.
            mediaSet.scheduleCommit()
            // The three subscriptions are tracked together, so detachFromMediaSet can end them all
            // with one close.
            val mediaSetSubscriptions = CloseableCollection()
            mediaSetSubscriptions.track(mediaSet.subscribe(MediaSet2.mediaInvalidatedEvent, MediaSetEventHandler(3, this, mediaSet)))
            mediaSetSubscriptions.track(mediaSet.observeProperty(MediaSet2.hasPendingMediaChangeKey, MediaManagerPropertyHandler(this, 0)))
            val infoProperty = MediaSet2.informationKey
            mediaSetSubscriptions.track(mediaSet.observeProperty(infoProperty, MediaManagerPropertyHandler(this, 1)))
            this.mediaSetSubscriptions.put(key, mediaSetSubscriptions)
            // Removed from the map before resolving, so each waiter is resolved exactly once.
            val callbacks = pendingAttachCallbacks.remove(key)
            if (callbacks != null) {
                val mediaSetInfo = mediaSet.getProperty(infoProperty) as MediaSetInfo
                for (callback in callbacks) {
                    callback.resolve(mediaSetInfo)
                }
            }
            if (raiseEvent) {
                raiseMediaSetEvent(MediaEvents.MEDIA_SET_CREATED, key)
            }
        }
    }

    /**
     * Registers a source once per name. The source joins mediaSources and the pending first-sync
     * set, and its added, removed and updated events and its first-syncing property are hooked to
     * this manager.
     */
    fun attachToMediaSource(source: MediaSource) {
        if (mediaSourcesByName.putIfAbsent((source as AbstractMediaSource).name, source) == null) {
            mediaSources.add(source)
            pendingFirstSyncSources.add(source)
            val mediaAddedEvent = MediaSource.MEDIA_ADDED
            val mediaAddedHandler = MediaSourceEventReference(
                2, this, MediaManagerImpl::class.java, "onMediaAddedToMediaSource",
                "onMediaAddedToMediaSource(Lcom/taltato/gallery/media/MediaSource;Lcom/taltato/gallery/media/MediaEventArgs;)V",
                4
            )
            val component = source as BaseComponent
            component.subscribe(mediaAddedEvent, mediaAddedHandler)
            addRemovedMediaHandler(
                source, MediaSource.MEDIA_REMOVED,
                MediaEventReference(
                    1, this, MediaManagerImpl::class.java, "onMediaRemovedFromMediaSource",
                    "onMediaRemovedFromMediaSource(Lcom/taltato/gallery/media/MediaEventArgs;)V", 5
                )
            )
            component.subscribe(
                MediaSource.MEDIA_UPDATED,
                MediaSourceEventReference(
                    2, this, MediaManagerImpl::class.java, "onMediaUpdatedInMediaSource",
                    "onMediaUpdatedInMediaSource(Lcom/taltato/gallery/media/MediaSource;Lcom/taltato/gallery/media/MediaUpdateEventArgs;)V",
                    5
                )
            )
            val firstSyncProperty = MediaSource.IS_FIRST_SYNCING
            // Later changes of the first-syncing flag go to MediaManagerPropertyHandler(this, 3).
            component.bindProperty(firstSyncProperty, MediaManagerPropertyHandler(this, 3))
            // A source that is already syncing at attach time is reported here directly, so
            // onSyncStateChanged records the start.
            if (component.getProperty(firstSyncProperty) as Boolean) {
                onSyncStateChanged(source, true)
            }
        }
    }

    /**
     * Only SYSTEM and DIRECTORY keys can answer true. Person, scene, album and temporary sets
     * report false even when they are attached.
     */
    fun hasMediaSet(mediaSetKey: MediaSetKey): Boolean {
        verifyAccess()
        return when (mediaSetKey.type) {
            MediaSetType.SYSTEM, MediaSetType.DIRECTORY -> mediaSets.containsKey(mediaSetKey)
            else -> false
        }
    }

    /**
     * True only when the key's source is mutable and its mediaInfos holds the media id. The
     * mutable source is cast to MediaStoreMediaSource.
     */
    fun containsMedia(mediaKey: MediaKey): Boolean {
        val source = MediaSourceLookup.findSource(this, mediaKey)
        val mutableSource = if (source is MutableMediaSource) source else null
        if (mutableSource != null) {
            val mediaStoreSource = mutableSource as MediaStoreMediaSource
            val mediaId = mediaKey.mediaId
            mediaStoreSource.verifyAccess()
            return mediaStoreSource.mediaInfos.containsKey(mediaId)
        }
        return false
    }

    /**
     * Copies through the media store source. An immutable or unknown source yields an
     * already-failed task instead of a throw. On completion, CompletionCallback(9, this, mediaKey)
     * runs.
     */
    fun copyMediaAsync(mediaKey: MediaKey, relativeDirPath: String, cancellationToken: CancellationToken, flags: Long): Task<*> {
        val source = MediaSourceLookup.findSource(this, mediaKey)
        val sourceName = mediaKey.sourceName
        if (source != null) {
            if (source is MutableMediaSource) {
                val mediaStoreSource = source as MediaStoreMediaSource
                val mediaId = mediaKey.mediaId
                val task = MediaFileTransfer.copyMedia(mediaStoreSource, mediaId, relativeDirPath, cancellationToken, flags)
                task.addCompletionListener(CompletionCallback(9, this, mediaKey))
                return task
            }
            Log.println(6, Helpers.formatTag(getTag()), "copyMediaAsync, immutable media source: $sourceName")
            return Helpers.failedTask(MediaInfo::class.java, UnsupportedOperationException("Immutable media source: $sourceName."))
        }
        Log.println(6, Helpers.formatTag(getTag()), "copyMediaAsync, unknown media source: $sourceName")
        return Helpers.failedTask(MediaInfo::class.java, IllegalArgumentException("Unknown media source: $sourceName."))
    }

    /**
     * Builds one key per id per source, in source order, growing the capacity per source. Example:
     * sources with 3 and 2 ids give 5 keys, and the first 3 come from the media store.
     */
    fun getAllMediaKeys(): ArrayList<MediaKey> {
        verifyAccess()
        val mediaKeys = ArrayList<MediaKey>()
        for (source in mediaSources) {
            val abstractSource = source as AbstractMediaSource
            val mediaIds = source.getMediaIds()
            val size = mediaKeys.size
            mediaKeys.ensureCapacity(mediaIds.size + size)
            for (mediaId in mediaIds) {
                mediaKeys.add(MediaKey(abstractSource.name, mediaId))
            }
        }
        return mediaKeys
    }

    /**
     * Uses the same routing and failure handling as copyMediaAsync, but logs under the fixed
     * "MediaManager" tag and adds no completion listener here.
     */
    fun deleteMediaAsync(mediaKey: MediaKey, cancellationToken: CancellationToken, flags: Long): Task<*> {
        val source = MediaSourceLookup.findSource(this, mediaKey)
        val sourceName = mediaKey.sourceName
        if (source != null) {
            if (source is MutableMediaSource) {
                val mediaStoreSource = source as MediaStoreMediaSource
                val mediaId = mediaKey.mediaId
                return MediaTrashActions.deleteMediaAsync(flags, mediaStoreSource, cancellationToken, mediaId)
            }
            Log.println(6, Helpers.formatTag("MediaManager"), "deleteMediaAsync, immutable media source: $sourceName")
            return Helpers.failedTask(MediaInfo::class.java, UnsupportedOperationException("Immutable media source: $sourceName."))
        }
        Log.println(6, Helpers.formatTag("MediaManager"), "deleteMediaAsync, unknown media source: $sourceName")
        return Helpers.failedTask(MediaInfo::class.java, IllegalArgumentException("Unknown media source: $sourceName."))
    }

    /**
     * Deletes every media of one set, each through deleteMediaAsync. The checks run in this order:
     * already cancelled, unknown set, empty set, then set type. Only directory and album sets
     * delete; every other type fails. When deleteTasks is given, it is cleared and receives each
     * started task, so the caller sees them.
     */
    fun deleteMediaFromMediaSetAsync(
        mediaSetKey: MediaSetKey,
        deleteTasks: ArrayList<Task<*>>?,
        cancellationToken: CancellationToken,
        flags: Long
    ): Task<*> {
        verifyAccess()
        if (cancellationToken.isCancelled) {
            Log.println(
                5, Helpers.formatTag(getTag()),
                "deleteMediaFromMediaSetAsync, deleting media set $mediaSetKey has already been cancelled"
            )
            return Helpers.cancelledTask(Unit::class.java)
        }
        val mediaSet = mediaSets[mediaSetKey]
        if (mediaSet == null) {
            Log.println(6, Helpers.formatTag(getTag()), "deleteMediaFromMediaSetAsync, media set $mediaSetKey not found")
            return Helpers.failedTask(Unit::class.java, IllegalArgumentException("Media set $mediaSetKey not found."))
        }
        // Cleared only once the set is known to exist. The earlier returns leave the caller's list
        // untouched.
        deleteTasks?.clear()
        if (mediaSet.getMediaCount() == 0) {
            Log.println(5, Helpers.formatTag(getTag()), "deleteMediaFromMediaSetAsync, no media in media set $mediaSetKey to delete")
            return Task.COMPLETED
        }
        return when (mediaSetKey.type) {
            MediaSetType.SYSTEM -> {
                Log.println(
                    6, Helpers.formatTag(getTag()),
                    "deleteMediaFromMediaSetAsync, no implementation to delete media in media set $mediaSetKey"
                )
                Helpers.failedTask(Unit::class.java, NotImplementedError())
            }
            MediaSetType.DIRECTORY, MediaSetType.ALBUM -> {
                val tasks: MutableCollection<Task<*>> = deleteTasks ?: ArrayList()
                // use closes the list even if a delete throws.
                mediaSet.openMediaInfoList(SortKey.TAKEN_TIME, SortDirection.DESCENDING).use { mediaInfoList ->
                    Log.println(
                        5, Helpers.formatTag(getTag()),
                        "deleteMediaFromMediaSetAsync, start deleting " + mediaInfoList.size + " media from media set " + mediaSetKey
                    )
                    for (mediaInfo in mediaInfoList) {
                        val key = (mediaInfo as MediaInfo).getKey()
                        val task = deleteMediaAsync(key, cancellationToken, flags)
                        // Tasks that are already cancelled or faulted when returned are logged and
                        // left out, so whenAll waits only on live ones. Example: with 5 media and
                        // one failing at once, whenAll gets 4 tasks.
                        if (task.isCancelled) {
                            Log.println(
                                5, Helpers.formatTag(getTag()),
                                "deleteMediaFromMediaSetAsync, deleting media $key from media set $mediaSetKey has been cancelled"
                            )
                            continue
                        }
                        if (task.isFaulted) {
                            val exception = task.error
                            val message = exception?.message
                            Log.println(
                                6, Helpers.formatTag(getTag()),
                                "deleteMediaFromMediaSetAsync, failed to delete media $key from media set $mediaSetKey: $message"
                            )
                            continue
                        }
                        tasks.add(task)
                    }
                }
                if (!tasks.isEmpty()) {
                    // The combined task is returned, and on completion TaskContinuationLambda(...,
                    // 11) runs with the task list and the set key.
                    val task = Helpers.whenAll(tasks, cancellationToken)
                    task.addCompletionListener(TaskContinuationLambda(this, tasks, mediaSetKey, 11))
                    task
                } else {
                    Log.println(
                        5, Helpers.formatTag(getTag()),
                        "deleteMediaFromMediaSetAsync, no media to delete from media set $mediaSetKey"
                    )
                    Task.COMPLETED
                }
            }
            MediaSetType.FACE_GROUP, MediaSetType.SCENE_GROUP -> {
                Log.println(
                    6, Helpers.formatTag(getTag()),
                    "deleteMediaFromMediaSetAsync, cannot delete media from person/scene media set $mediaSetKey"
                )
                Helpers.failedTask(
                    Unit::class.java,
                    IllegalArgumentException("Cannot delete media from person/scene media set $mediaSetKey.")
                )
            }
            MediaSetType.TEMPORARY -> {
                Log.println(
                    6, Helpers.formatTag(getTag()),
                    "deleteMediaFromMediaSetAsync, cannot delete media from temporary media set $mediaSetKey"
                )
                Helpers.failedTask(
                    Unit::class.java,
                    IllegalArgumentException("Cannot delete media from temporary media set $mediaSetKey.")
                )
            }
        }
    }

    /**
     * Undoes attachToMediaSet for a registered set and ignores unregistered ones. It closes the
     * set's subscriptions and drops a removed directory from the entry options. Then it closes the
     * set, runs a cache task for the key if the cache exists and raises MEDIA_SET_DELETED on
     * request.
     */
    fun detachFromMediaSet(mediaSet: MediaSet2, raiseEvent: Boolean) {
        if (mediaSets.remove(mediaSet.mediaSetKey) != null) {
            val isDirectoryMediaSet = mediaSet is DirectoryMediaSet
            val key = mediaSet.mediaSetKey
            if (isDirectoryMediaSet) {
                directoryMediaSets.remove((mediaSet as DirectoryMediaSet).directoryPath)
            } else if (mediaSet is PersonMediaSet) {
                personMediaSets.remove(mediaSet.personId)
            } else if (mediaSet is SceneGroupMediaSet) {
                sceneMediaSets[mediaSet.sceneGroup.ordinal] = null
            } else if (key.type == MediaSetType.SYSTEM) {
                systemMediaSets.remove(mediaSet)
            }
            val tag = getTag()
            if (Logger.verbose) {
                Log.println(2, Helpers.formatTag(tag), "detachFromMediaSet, media set: $key")
            }
            // Closing the subscriptions first stops the set's events from reaching this manager
            // while the set is being closed.
            mediaSetSubscriptions.remove(key)?.close()
            if (isDirectoryMediaSet) {
                val optionsProperty = MediaEvents.ENTRY_MEDIA_SET_OPTIONS
                val options = getProperty(optionsProperty) as EntryMediaSetOptions
                val directoryPaths = options.extensions
                val directoryPath = (mediaSet as DirectoryMediaSet).directoryPath
                // Keeps the entry options from naming a directory that has no set. The path is
                // removed through the builder and stored as a new property value.
                if (directoryPaths.contains(directoryPath)) {
                    Log.println(
                        5, Helpers.formatTag(getTag()),
                        "detachFromMediaSet, remove directory '$directoryPath' from entry media set"
                    )
                    val builder = EntryMediaSetOptionsBuilder(options)
                    builder.setDirectory(directoryPath, false)
                    setProperty(optionsProperty, builder.build())
                }
            }
            mediaSet.close()
            val cache = cachedMediaSetLoader
            if (cache != null) {
                val cancellationToken = CancellationToken.NONE
                Helpers.runAsync(Unit::class.java, cache.executor, cancellationToken, CacheTask(5, cache, key))
            }
            if (raiseEvent) {
                raiseMediaSetEvent(MediaEvents.MEDIA_SET_DELETED, key)
            }
        }
    }

    /**
     * Returns cached metadata as an already-succeeded task. Otherwise it runs
     * ExtractMetadataCallable on the source's metadata executor. Every path after a cache miss,
     * failures included, gets CompletionCallback(8, this, cacheKey); a cache hit returns before
     * that point.
     */
    fun extractMediaMetadataAsync(mediaKey: MediaKey, cancellationToken: CancellationToken): Task<*> {
        val mediaInfo = getMediaInfo(mediaKey)
        if (mediaInfo == null) {
            Log.println(6, Helpers.formatTag(getTag()), "extractMediaMetadataAsync, media $mediaKey not found")
            return Helpers.failedTask(MediaMetadata::class.java, IllegalArgumentException("Media $mediaKey not found."))
        }
        // The key is built from the media info, so only media the manager knows reach the cache.
        val cacheKey = MediaContentCacheKey(mediaInfo)
        val metadata = metadataCache.get(cacheKey, 0L) as MediaMetadata?
        if (metadata != null) {
            return Task(MediaMetadata::class.java, null, TaskState.SUCCEEDED, metadata, null)
        }
        val source = MediaSourceLookup.findSource(this, mediaKey)
        val task: Task<*>
        if (source != null) {
            val mediaId = mediaKey.mediaId
            val abstractSource = source as AbstractMediaSource
            abstractSource.verifyAccess()
            if (cancellationToken.isCancelled) {
                Log.println(
                    5, Helpers.formatTag(abstractSource.getTag()),
                    "extractMediaMetadataAsync, extraction of media $mediaId is already cancelled before"
                )
                task = Helpers.cancelledTask(MediaMetadata::class.java)
            } else {
                // Looked up again in the source, so a media removed since getMediaInfo fails here.
                val sourceMediaInfo = abstractSource.getMediaInfo(mediaId)
                if (sourceMediaInfo == null) {
                    Log.println(6, Helpers.formatTag(abstractSource.getTag()), "extractMediaMetadataAsync, media $mediaId not found")
                    task = Helpers.failedTask(MediaMetadata::class.java, IllegalArgumentException("Media $mediaId not found."))
                } else {
                    val priority = if (0L != 0L) TaskPriority.HIGH else TaskPriority.DEFAULT
                    val executor = abstractSource.mediaMetadataExecutor
                    task = Helpers.submitAsync(
                        MediaMetadata::class.java, executor, priority, cancellationToken,
                        ExtractMetadataCallable(cancellationToken, mediaId, sourceMediaInfo, abstractSource, 0)
                    )
                }
            }
        } else {
            Log.println(
                6, Helpers.formatTag("MediaManager"),
                "extractMediaMetadataAsync, unknown media source: " + mediaKey.sourceName
            )
            task = Helpers.failedTask(
                MediaMetadata::class.java,
                IllegalArgumentException("Unknown media source: " + mediaKey.sourceName + ".")
            )
        }
        task.addCompletionListener(CompletionCallback(8, this, cacheKey))
        return task
    }

    /**
     * Resolves each key's media and passes it to action, stopping only when action returns the
     * Boolean false. The resolved source is reused while consecutive keys share a source name, so
     * keys grouped by source need one lookup per group. Unknown sources and missing media are
     * logged and skipped. Example: keys from A, A, B take two source lookups.
     */
    fun forEachMediaInfo(mediaKeys: Iterable<MediaKey>, action: (MediaInfo) -> Any?) {
        var source: MediaSource? = null
        for (mediaKey in mediaKeys) {
            val sourceName = if (source != null) (source as AbstractMediaSource).name else null
            if (sourceName != mediaKey.sourceName) {
                val keySourceName = mediaKey.sourceName
                val keySource = getMediaSource(keySourceName)
                // The previous source is kept on this path, so the next key is compared against it
                // again.
                if (keySource == null) {
                    Log.println(6, Helpers.formatTag("MediaManager"), "forEachMediaInfo, unknown media source: $keySourceName")
                    continue
                }
                source = keySource
            }
            val mediaInfo = source!!.getMediaInfo(mediaKey.mediaId)
            if (mediaInfo == null) {
                Log.println(6, Helpers.formatTag("MediaManager"), "forEachMediaInfo, media $mediaKey not found")
                continue
            }
            if (action(mediaInfo) == false) {
                break
            }
        }
    }

    /**
     * Returns an already-succeeded task for a media that is present and writable. A read-only or
     * absent media triggers an urgent full sync of that id. The returned task waits for the media
     * info on the handler, starting from the info seen now, or null. Cancelling the token runs
     * MediaInfoCancellationCallback, and that registration is closed when the task completes.
     */
    fun getMediaInfoAsync(mediaKey: MediaKey, cancellationToken: CancellationToken): Task<*> {
        verifyAccess()
        if (cancellationToken.isCancelled) {
            Log.println(
                5, Helpers.formatTag(getTag()),
                "getMediaInfoAsync, getting media info of $mediaKey has been cancelled already"
            )
            return Helpers.cancelledTask(MediaInfo::class.java)
        }
        val source = getMediaSource(mediaKey.sourceName)
        if (source != null) {
            var mediaInfo = source.getMediaInfo(mediaKey.mediaId)
            if (mediaInfo != null) {
                if (!mediaInfo.isReadOnly()) {
                    // Read-only infos count as temporary and are never returned from here.
                    return Task(MediaInfo::class.java, null, TaskState.SUCCEEDED, mediaInfo, null)
                }
                Log.println(
                    5, Helpers.formatTag(getTag()),
                    "getMediaInfoAsync, media info of $mediaKey is a temporary one, start synchronization and waiting for updated media info"
                )
            } else {
                Log.println(
                    5, Helpers.formatTag(getTag()),
                    "getMediaInfoAsync, media info of $mediaKey not presented yet, start synchronization and waiting for media info"
                )
                mediaInfo = null
            }
            // The URGENT and FULL flags are combined into one mask with or.
            val syncFlags = MediaSource.SYNC_FLAG_URGENT or MediaSource.SYNC_FLAG_FULL
            source.syncMedia(mediaKey.mediaId, syncFlags)
            var registration: AutoCloseable? = null
            val task = Helpers.callOnHandlerWithPriority(
                MediaInfo::class.java, handler, TaskPriority.HIGH, cancellationToken,
                WaitForMediaInfoCallable(this, source, mediaKey, mediaInfo, 10)
            )
            registration = cancellationToken.register(MediaInfoCancellationCallback(this, mediaKey, task, 6))
            // Closing on completion keeps the token from holding the callback after the task is
            // done.
            task.addCompletionListener { registration?.close() }
            return task
        }
        Log.println(
            6, Helpers.formatTag(getTag()),
            "getMediaInfoAsync, unknown name of media source: " + mediaKey.sourceName
        )
        return Helpers.failedTask(
            MediaInfo::class.java,
            IllegalArgumentException("Unknown name of media source: " + mediaKey.sourceName + ".")
        )
    }

    /**
     * Unlike getMediaSource, this looks up by name only, so "MediaStore" resolves only if that is
     * the source's registered name.
     */
    fun getMediaInfo(mediaKey: MediaKey): MediaInfo? {
        verifyAccess()
        val source = mediaSourcesByName[mediaKey.sourceName]
        if (source != null) {
            return source.getMediaInfo(mediaKey.mediaId)
        }
        return null
    }

    /**
     * Asks every source except generalSource, in order, and the first one returning an id wins.
     * generalSource is consulted last.
     */
    fun getMediaKey(uri: Uri, mimeType: String?): MediaKey? {
        for (source in mediaSources) {
            if (source !== generalSource) {
                val mediaId = source.getMediaId(uri, mimeType) ?: continue
                return MediaKeys.createMediaKey(source, mediaId)
            }
        }
        val generalSource = this.generalSource
        if (generalSource != null) {
            val mediaId = generalSource.getMediaId(uri, mimeType)
            if (mediaId != null) {
                return MediaKeys.createMediaKey(this.generalSource!!, mediaId)
            }
        }
        return null
    }

    /**
     * Returns null for an unknown set or for a set with no information value.
     */
    fun getMediaSetInfo(mediaSetKey: MediaSetKey): MediaSetInfo? {
        verifyAccess()
        val mediaSet = mediaSets[mediaSetKey]
        if (mediaSet != null) {
            return mediaSet.getProperty(MediaSet2.informationKey) as MediaSetInfo?
        }
        return null
    }

    /** The name this manager logs under. */
    val logTag: String
        get() = getComponentName()

    /**
     * Returns the map's live key view, so later attaches and detaches show through it.
     */
    fun getMediaSetKeys(): Set<MediaSetKey> {
        return mediaSets.keys
    }

    /**
     * The literal name "MediaStore" always maps to mediaStoreSource, which is null before
     * onApplicationAttached.
     */
    fun getMediaSource(name: String): MediaSource? {
        verifyAccess()
        if (name == "MediaStore") {
            return mediaStoreSource
        }
        return mediaSourcesByName[name]
    }

    // The directory paths are filled in by a background task; wait until it has set them.
    fun getCameraDirPath(): String {
        val path = cameraDirPath
        if (path != null) {
            return path
        }
        // The wait repeats until this path is set, so a notify on syncLock for another field
        // does not let the waiter through early.
        synchronized(syncLock) {
            while (cameraDirPath == null) {
                (syncLock as Object).wait()
            }
        }
        return cameraDirPath!!
    }

    /**
     * Uses the same wait pattern as getCameraDirPath. An interrupt while waiting surfaces to the
     * caller as InterruptedException.
     */
    fun getDcimDirPath(): String {
        val path = dcimDirPath
        if (path != null) {
            return path
        }
        synchronized(syncLock) {
            while (dcimDirPath == null) {
                (syncLock as Object).wait()
            }
        }
        return dcimDirPath!!
    }

    fun getDownloadDirPath(): String {
        val path = downloadDirPath
        if (path != null) {
            return path
        }
        synchronized(syncLock) {
            while (downloadDirPath == null) {
                (syncLock as Object).wait()
            }
        }
        return downloadDirPath!!
    }

    fun getMoviesDirPath(): String {
        val path = moviesDirPath
        if (path != null) {
            return path
        }
        synchronized(syncLock) {
            while (moviesDirPath == null) {
                (syncLock as Object).wait()
            }
        }
        return moviesDirPath!!
    }

    fun getPicturesDirPath(): String {
        val path = picturesDirPath
        if (path != null) {
            return path
        }
        synchronized(syncLock) {
            while (picturesDirPath == null) {
                (syncLock as Object).wait()
            }
        }
        return picturesDirPath!!
    }

    fun getScreenshotsDirPath(): String {
        val path = screenshotsDirPath
        if (path != null) {
            return path
        }
        synchronized(syncLock) {
            while (screenshotsDirPath == null) {
                (syncLock as Object).wait()
            }
        }
        return screenshotsDirPath!!
    }

    /**
     * Throws until onApplicationAttached has finished the check. moveMediaAsync calls it, so a
     * move before attach fails with IllegalStateException.
     */
    fun isMediaProxySupported(): Boolean {
        if (!proxyChecked) {
            throw IllegalStateException("Cannot get media proxy state before checking.")
        }
        return proxySupported
    }

    /**
     * Moves a media store media to relativeDirPath. Without proxy support, a target at or under
     * the download folder is handled as a copy followed by a continuation. Numeric ids move
     * directly. A group media moves each frame and resolves to the group entry found after the
     * move. Immutable and unknown sources fail.
     */
    fun moveMediaAsync(mediaKey: MediaKey, relativeDirPath: String, cancellationToken: CancellationToken): Task<*> {
        val source = MediaSourceLookup.findSource(this, mediaKey)
        if (source != null) {
            if (source is MutableMediaSource) {
                val mediaId = mediaKey.mediaId
                val mediaStoreSource = source as MediaStoreMediaSource
                mediaStoreSource.verifyAccess()
                if (!mediaStoreSource.mediaManager.isMediaProxySupported()) {
                    val downloadDirPath = mediaStoreSource.mediaManager.getInternalVolumeName()
                    // The "/" suffix rules out false prefixes. Example: with download folder
                    // "Download", both "Download" and "Download/Sub" match, but "Downloads" does
                    // not.
                    if (relativeDirPath == downloadDirPath || relativeDirPath.startsWith(downloadDirPath + "/", false)) {
                        Log.println(
                            5, Helpers.formatTag("MediaStoreMediaSource"),
                            "moveMediaAsyncImpl, use copy and delete to move media $mediaId to Download folder"
                        )
                        return MediaFileTransfer.copyMedia(mediaStoreSource, mediaId, relativeDirPath, cancellationToken, 0L)
                            .continueWithTask(
                                MediaInfo::class.java, mediaStoreSource.executor, cancellationToken,
                                TaskContinuationLambda(mediaStoreSource, mediaId, cancellationToken, 13)
                            )
                    }
                }
                // A numeric id moves by id. Any other id is looked up in mediaInfos, and only a
                // group media is moved from there.
                val mediaStoreId = mediaId.toLongOrNull()
                if (mediaStoreId != null) {
                    return MediaFileTransfer.moveMediaById(mediaStoreId, mediaStoreSource, cancellationToken, relativeDirPath)
                }
                val mediaInfo = mediaStoreSource.mediaInfos[mediaId]
                if (mediaInfo != null) {
                    if (mediaInfo is GroupMediaInfo) {
                        val moveTasks = ListPool.obtainList()
                        moveTasks.ensureCapacity(mediaInfo.frames.size)
                        for (item in mediaInfo.frames) {
                            moveTasks.add(
                                MediaFileTransfer.moveMediaById(
                                    (item as FileMediaInfo).mediaId, mediaStoreSource, cancellationToken, relativeDirPath
                                )
                            )
                        }
                        // whenAll may already be finished when it returns. These checks handle
                        // that case at once and recycle the pooled list; otherwise the list is
                        // handed to MoveResultContinuation.
                        val task = Helpers.whenAll(moveTasks, cancellationToken)
                        if (task.isCancelled) {
                            ListPool.recycleList(moveTasks)
                            return Helpers.cancelledTask(MediaInfo::class.java)
                        }
                        if (task.isFaulted) {
                            ListPool.recycleList(moveTasks)
                            return Helpers.failedTask(MediaInfo::class.java, task.error!!)
                        }
                        if (task.isSucceeded) {
                            // The first moved frame whose group id resolves in mediaInfos decides
                            // the result, which is returned as the group entry.
                            for (moveTask in moveTasks) {
                                val result = (moveTask as Task<*>).result
                                val movedMediaInfo = if (result is GroupedFileMediaInfo) result else null
                                if (movedMediaInfo != null) {
                                    val groupMediaInfo = mediaStoreSource.mediaInfos[movedMediaInfo.groupId]
                                    if (groupMediaInfo != null) {
                                        ListPool.recycleList(moveTasks)
                                        return Task(MediaInfo::class.java, null, TaskState.SUCCEEDED, groupMediaInfo as MediaInfo, null)
                                    }
                                }
                            }
                            Log.println(
                                6, Helpers.formatTag("MediaStoreMediaSource"),
                                "moveMediaAsyncImpl, media $mediaId not found after moving"
                            )
                            return Helpers.failedTask(MediaInfo::class.java, RuntimeException("Media $mediaId not found after moving."))
                        }
                        // The continuation runs on the source executor and receives the pooled
                        // list, the media id and the source.
                        return task.continueWith(
                            MediaInfo::class.java, mediaStoreSource.executor, CancellationToken.NONE,
                            MoveResultContinuation(moveTasks, mediaId, mediaStoreSource, 0)
                        )
                    }
                    Log.println(6, Helpers.formatTag("MediaStoreMediaSource"), "moveMediaAsyncImpl, unknown media $mediaId")
                    return Helpers.failedTask(MediaInfo::class.java, IllegalArgumentException("Unknown media $mediaId."))
                }
                Log.println(6, Helpers.formatTag("MediaStoreMediaSource"), "moveMediaAsyncImpl, media $mediaId not found")
                return Helpers.failedTask(MediaInfo::class.java, IllegalArgumentException("Media $mediaId not found."))
            }
            Log.println(6, Helpers.formatTag("MediaManager"), "moveMediaAsync, immutable media source: " + mediaKey.sourceName)
            return Helpers.failedTask(
                MediaInfo::class.java,
                UnsupportedOperationException("Immutable media source: " + mediaKey.sourceName + ".")
            )
        }
        Log.println(6, Helpers.formatTag("MediaManager"), "moveMediaAsync, unknown media source: " + mediaKey.sourceName)
        return Helpers.failedTask(
            MediaInfo::class.java,
            IllegalArgumentException("Unknown media source: " + mediaKey.sourceName + ".")
        )
    }

    /**
     * On each attach, this checks the proxy package once and subscribes to application STATE.
     * Preferences are loaded once, and the two sources are created and attached once.
     */
    override fun onApplicationAttached(application: GalleryApplication) {
        if (!proxyChecked) {
            val tag = getTag()
            if (Logger.verbose) {
                Log.println(2, Helpers.formatTag(tag), "onAttachToApplication, start checking media proxy")
            }
            var isSupported: Boolean
            // Any failure, such as a missing package, counts as unsupported instead of
            // propagating.
            try {
                val packageInfo = application.packageManager.getPackageInfo("com.taltato.gallery.media.proxy", 8)
                if (packageInfo != null) {
                    // The package must declare a provider with the proxy authority; finding the
                    // package alone is not enough.
                    val providerInfo = packageInfo.providers?.firstOrNull { it.authority == "com.taltato.gallery.media.proxy" }
                    if (providerInfo != null) {
                        val longVersionCode = packageInfo.longVersionCode
                        // Volume names are supported by the media proxy from this version on.
                        volumeNameSupported = longVersionCode >= 100004L
                        if (volumeNameSupported) {
                            val verboseTag = getTag()
                            if (Logger.verbose) {
                                Log.println(
                                    2, Helpers.formatTag(verboseTag),
                                    "onAttachToApplication, media proxy is supported, and volume name is supported, version $longVersionCode"
                                )
                            }
                        } else {
                            Log.println(
                                5, Helpers.formatTag(getTag()),
                                "onAttachToApplication, media proxy is supported, but volume name is not supported, version $longVersionCode"
                            )
                        }
                        isSupported = true
                    } else {
                        Log.println(5, Helpers.formatTag(getTag()), "onAttachToApplication, media proxy is not supported")
                        isSupported = false
                    }
                } else {
                    Log.println(5, Helpers.formatTag(getTag()), "onAttachToApplication, media proxy is not supported")
                    isSupported = false
                }
            } catch (e: Throwable) {
                Log.println(5, Helpers.formatTag(getTag()), "onAttachToApplication, media proxy is not available")
                isSupported = false
            }
            proxySupported = isSupported
            proxyChecked = true
        }
        val subscriptions = this.subscriptions
        val stateProperty = GalleryApplication.STATE
        val stateListener = ApplicationStateListener(6, this)
        // Tracked in subscriptions, so onApplicationDetached removes the handler.
        subscriptions.track(application.addPropertyChangedHandler(stateProperty, PropertyChangeAdapter(12, stateListener)))
        // Preferences are read only once; later attaches keep the in-memory values. Each key falls
        // back to the default given when it is absent.
        if (preferences == null) {
            val sharedPreferences = application.getSharedPreferences(PreferenceNameProvider.getDefaultSharedPreferencesName(application), 0)
            preferences = sharedPreferences
            val optionsProperty = MediaEvents.ENTRY_MEDIA_SET_OPTIONS
            val builder = EntryMediaSetOptionsBuilder(null)
            builder.includeVideos = sharedPreferences.getBoolean("EntryMediaSet.include_essential_space", true)
            builder.exactMatch = sharedPreferences.getBoolean("EntryMediaSet.include_favorite_media", false)
            builder.includeImages = sharedPreferences.getBoolean("EntryMediaSet.include_camera_media", true)
            builder.includeOthers = sharedPreferences.getBoolean("EntryMediaSet.include_screenshots", true)
            builder.recursive = sharedPreferences.getBoolean("EntryMediaSet.include_video", false)
            val directoryPaths = sharedPreferences.getStringSet("EntryMediaSet.directory_paths", emptySet())!!
            for (directoryPath in directoryPaths) {
                // Stored directories that no longer exist are dropped from the options at load.
                if (PathChecks.isExistingDirectory(directoryPath)) {
                    builder.setDirectory(directoryPath, true)
                }
            }
            setProperty(optionsProperty, builder.build())
            val firstSyncPolicy = sharedPreferences.getString("MediaManager.first_sync_policy", null)
            if (firstSyncPolicy != null) {
                try {
                    // A stored name that does not parse is ignored, and the property keeps its
                    // current value.
                    setProperty(MediaEvents.FIRST_SYNC_POLICY, FirstSyncPolicy.valueOf(firstSyncPolicy))
                } catch (e: Throwable) {
                }
            }
        }
        // The media store source attaches before the general one, which fixes their order in
        // mediaSources.
        if (this.mediaStoreSource == null) {
            val mediaStoreSource = MediaStoreMediaSource(this)
            mediaStoreSource.initialize(requireApplication())
            this.mediaStoreSource = mediaStoreSource
            val generalSource = GeneralMediaSource()
            generalSource.initialize(application)
            this.generalSource = generalSource
            attachToMediaSource(this.mediaStoreSource!!)
            attachToMediaSource(this.generalSource!!)
        }
    }

    /**
     * Runs once, after the first sync completes, and adds every media of every source to the
     * person sets, skipping keys in pendingMediaRequests. A call before the first sync completes
     * does nothing and can be repeated later.
     */
    fun onFacesReady() {
        if (getProperty(MediaEvents.IS_FIRST_SYNC_COMPLETED) as Boolean && !facesReady) {
            Log.println(5, Helpers.formatTag(getTag()), "onFacesReady")
            facesReady = true
            Trace.beginSection("MM faces ready")
            try {
                for (source in mediaSources) {
                    val tag = getTag()
                    if (Logger.verbose) {
                        Log.println(
                            2, Helpers.formatTag(tag),
                            "onFacesReady, dispatch " + source.getMediaIds().size + " media in " + (source as AbstractMediaSource).name
                        )
                    }
                    // The ids are copied to an array so the walk uses a fixed snapshot.
                    val mediaIds = source.getMediaIds().toTypedArray()
                    for (mediaId in mediaIds) {
                        val mediaInfo = source.getMediaInfo(mediaId)
                        if (mediaInfo != null && !pendingMediaRequests.containsKey(mediaInfo.getKey())) {
                            addMediaToPersonSets(mediaInfo)
                        }
                    }
                }
            } finally {
                // endSection sits in finally, which keeps the trace section balanced if a person
                // update throws.
                Trace.endSection()
            }
            return
        }
    }

    /**
     * Tracks first syncs only. A start is logged, and the time is kept only for the first source
     * to start. A finish removes the source from pendingFirstSyncSources. When that set becomes
     * empty, the property is set, every set becomes visible, a refresh may be scheduled and the
     * face manager initializes. Example: with two sources pending, the first to finish logs "1
     * remains" and the second completes the first sync. A finish from a source that is no longer
     * pending does nothing.
     */
    fun onSyncStateChanged(source: MediaSource, isSyncing: Boolean) {
        if (isSyncing) {
            if (firstSyncStartTime == 0L) {
                Trace.setCounter("MM first sync", 1L)
                firstSyncStartTime = SystemClock.elapsedRealtime()
                Log.println(
                    5, Helpers.formatTag(getTag()),
                    "onSyncStateChanged, first synchronization of " + (source as AbstractMediaSource).name + " started, first media source"
                )
                return
            }
            Log.println(
                5, Helpers.formatTag(getTag()),
                "onSyncStateChanged, first synchronization of " + (source as AbstractMediaSource).name + " started"
            )
            return
        }
        val pendingSources = pendingFirstSyncSources
        if (pendingSources.remove(source)) {
            if (pendingSources.isEmpty()) {
                val duration = SystemClock.elapsedRealtime() - firstSyncStartTime
                Log.println(
                    5, Helpers.formatTag(getTag()),
                    "onSyncStateChanged, first synchronization of " + (source as AbstractMediaSource).name +
                        " completed, took " + duration + " ms to complete all first synchronizations"
                )
                val tag = getTag()
                val mediaSets = this.mediaSets
                if (Logger.verbose) {
                    Log.println(2, Helpers.formatTag(tag), "onSyncStateChanged, " + mediaSets.size + " media sets created")
                }
                // The property is set before the loop, so any set that attachToMediaSet registers
                // from now on is visible at once.
                setProperty(MediaEvents.IS_FIRST_SYNC_COMPLETED, true)
                for (mediaSet in mediaSets.values) {
                    val mediaSetTag = getTag()
                    if (Logger.verbose) {
                        val mediaCount = mediaSet.getMediaCount()
                        Log.println(
                            2, Helpers.formatTag(mediaSetTag),
                            "onSyncStateChanged, key: " + mediaSet.mediaSetKey + ", media count: " + mediaCount
                        )
                    }
                    mediaSet.setVisible(true)
                }
                Trace.setCounter("MM first sync", 0L)
                // pendingSyncRefresh is cleared only when the refresh is actually scheduled.
                if (pendingSyncRefresh && !sceneRefreshLazy.isScheduled()) {
                    pendingSyncRefresh = false
                    refreshScheduler.schedule(1000L)
                }
                faceManager.initialize()
                return
            }
            Log.println(
                5, Helpers.formatTag(getTag()),
                "onSyncStateChanged, first synchronization of " + (source as AbstractMediaSource).name +
                    " completed, " + pendingSources.size + " remains"
            )
        }
    }

    /**
     * An unknown key returns an empty static list instead of null, so callers can always iterate
     * and close the result.
     */
    fun openMediaInfoList(mediaSetKey: MediaSetKey, sortKey: SortKey, sortDirection: SortDirection): MediaInfoList {
        verifyAccess()
        val mediaSet = mediaSets[mediaSetKey]
        if (mediaSet != null) {
            val tag = getTag()
            if (Logger.verbose) {
                Log.println(2, Helpers.formatTag(tag), "openMediaInfoList, media set: $mediaSetKey")
            }
            return mediaSet.openMediaInfoList(sortKey, sortDirection)
        }
        Log.println(6, Helpers.formatTag(getTag()), "openMediaInfoList, unknown media set: $mediaSetKey")
        return StaticMediaInfoList(StaticMediaInfoList.EMPTY_ITEMS.value as ReadOnlyList)
    }

    /**
     * The event args come from a pool keyed by set. refresh runs in finally, so it happens even
     * when a handler throws.
     */
    fun raiseMediaSetEvent(event: EventKey, mediaSetKey: MediaSetKey) {
        val eventArgs = MediaSetEventArgsPool.obtain(mediaSetKey)
        try {
            raiseEvent(event, eventArgs)
        } finally {
            eventArgs.refresh()
        }
    }

    /**
     * Stops after the first set that held the key, since each call to addMediaToDirectorySet adds
     * a media to at most one set. The break also ends the iteration right after a possible detach
     * that removes from directoryMediaSets, so the iterator never advances over the changed map. A
     * set is detached only when it is empty and has no pending change.
     */
    fun removeMediaFromDirectorySets(mediaKey: MediaKey) {
        for (mediaSet in directoryMediaSets.values) {
            if (!mediaSet.removeMediaKey(mediaKey)) {
                continue
            }
            getTag()
            if (mediaSet.getMediaCount() == 0 && !(mediaSet.getProperty(MediaSet2.hasPendingMediaChangeKey) as Boolean)) {
                detachFromMediaSet(mediaSet, true)
            }
            break
        }
    }

    /**
     * An emptied set is detached, raising MEDIA_SET_DELETED, only when it has no pending change;
     * otherwise it stays registered.
     */
    fun removeMediaFromPersonSet(mediaKey: MediaKey, mediaSet: PersonMediaSet) {
        if (mediaSet.removeMediaKey(mediaKey)) {
            getTag()
            if (mediaSet.getMediaCount() == 0 && !(mediaSet.getProperty(MediaSet2.hasPendingMediaChangeKey) as Boolean)) {
                detachFromMediaSet(mediaSet, true)
            }
        }
    }

    fun removeMediaFromPersonSets(mediaKey: MediaKey) {
        if (facesReady) {
            val personMediaSets = this.personMediaSets
            // Walks backwards because a detach removes the current entry from personMediaSets.
            // Later indices shift down, while earlier ones stay valid.
            for (i in personMediaSets.size() - 1 downTo 0) {
                removeMediaFromPersonSet(mediaKey, personMediaSets.valueAt(i))
            }
        }
    }

    fun removeMediaFromSceneSet(mediaKey: MediaKey, mediaSet: SceneGroupMediaSet) {
        if (mediaSet.removeMediaKey(mediaKey)) {
            getTag()
            if (mediaSet.getMediaCount() == 0 && !(mediaSet.getProperty(MediaSet2.hasPendingMediaChangeKey) as Boolean)) {
                detachFromMediaSet(mediaSet, true)
            }
        }
    }

    /**
     * A detach only nulls the array slot, so the array walk stays valid.
     */
    fun removeMediaFromSceneSets(mediaKey: MediaKey) {
        for (mediaSet in sceneMediaSets) {
            if (mediaSet != null) {
                removeMediaFromSceneSet(mediaKey, mediaSet)
            }
        }
    }

    /**
     * The change counterpart of addMediaToPersonSets. Existing person sets keep or drop the media
     * according to its current faces, and then sets for new persons are created and filled. With
     * no faces, or for a non-regular media, the media leaves all person sets. Example: when faces
     * move from person 2 to person 4, set 2 drops the media (possibly detaching) and set 4 gains
     * it.
     */
    fun updateMediaInPersonSets(mediaInfo: MediaInfo) {
        if (!facesReady) {
            return
        }
        val key = mediaInfo.getKey()
        if (isRegularMedia(mediaInfo)) {
            var faceInfos = this.faceInfos
            if (faceInfos == null) {
                faceInfos = RecyclableList<Any>(0, 0)
                this.faceInfos = faceInfos
            }
            val faceManager = this.faceManager.value as FaceManager
            if (faceManager.updateFacesForMedia(mediaInfo, faceInfos, FaceEvents.NONE)) {
                var personIds = this.personIds
                if (personIds == null) {
                    personIds = MutableIntSet()
                    this.personIds = personIds
                }
                for (faceInfo in faceInfos) {
                    personIds.add((faceInfo as FaceInfo).groupId)
                }
                val personMediaSets = this.personMediaSets
                // Walks backwards for the same reason as removeMediaFromPersonSets. Sets created
                // in the next loop are not visited here.
                for (i in personMediaSets.size() - 1 downTo 0) {
                    val mediaSet = personMediaSets.valueAt(i)
                    if (personIds.contains(mediaSet.personId)) {
                        mediaSet.putMedia(mediaInfo)
                    } else {
                        removeMediaFromPersonSet(key, mediaSet)
                    }
                }
                personIds.forEach { personId ->
                    if (faceManager.getFaceGroupById(personId) != null) {
                        var mediaSet = personMediaSets.get(personId)
                        if (mediaSet == null) {
                            mediaSet = PersonMediaSet(this, personId)
                            attachToMediaSet(mediaSet, true)
                        }
                        // A set that already refreshed the media in the loop above receives it
                        // again through updateMedia.
                        addMediaToMediaSet(mediaInfo, mediaSet)
                    }
                }
                personIds.clear()
                return
            }
            removeMediaFromPersonSets(key)
            return
        }
        removeMediaFromPersonSets(key)
    }

    // Waits on syncLock until the start-up task has published the path that read returns.
    private fun awaitVolumePath(read: () -> String?): String {
        val path = read()
        if (path != null) {
            return path
        }
        synchronized(syncLock) {
            // read is evaluated again inside the lock after each wake, so one shared monitor
            // serves every volume field.
            while (read() == null) {
                (syncLock as Object).wait()
            }
        }
        return read()!!
    }

    fun getPrimaryVolumeName(): String = awaitVolumePath { primaryVolumeName }

    fun getExternalVolumeName(): String? = awaitVolumePath { externalVolumeName }

    fun getInternalVolumeName(): String = awaitVolumePath { internalVolumeName }

    fun getCameraVolumeName(): String = awaitVolumePath { cameraVolumeName }

    fun getDocumentVolumeName(): String = awaitVolumePath { documentVolumeName }

    fun getDownloadVolumeName(): String = awaitVolumePath { downloadVolumeName }

    fun getPicturesVolumeName(): String = awaitVolumePath { picturesVolumeName }

    /** The folder of the camera's media, where new media of the gallery go by default. */
    fun getDefaultRelativePath(): String = getPrimaryVolumeName()

    // The three folders whose media the entry media set takes (MediaStoreMediaSource's
    // synchronization queries them first): the camera's, the screenshots' and Essential Space's.
    fun getPrimaryRelativePath(): String = getPrimaryVolumeName()

    fun getSecondaryRelativePath(): String = getDownloadVolumeName()

    fun getTertiaryRelativePath(): String = getCameraVolumeName()

    /** Whether media operations go through the media proxy app. */
    fun isUsingMediaProxy(): Boolean = isMediaProxySupported()

    fun getVolumeNameSupported(): Boolean = volumeNameSupported

    // ---- Members under the names other classes use ----

    /** The face group sets by group id. */
    @JvmField
    val embeddingMediaSets = personMediaSets

    /** The directory sets by relative path. */
    @JvmField
    val entryMediaSets = directoryMediaSets

    /** The media sets whose cached state waits to be saved (MediaDispatchTask case 0). */
    @JvmField
    val existingMediaIds = pendingMediaSetKeys

    override fun getMediaKeyFromUri(contentUri: Uri, mimeType: String?): MediaKey? = getMediaKey(contentUri, mimeType)

    fun findMediaSet(key: MediaSetKey): MediaSetInfo? = getMediaSetInfo(key)

    fun findMedia(key: MediaKey): MediaInfo? = getMediaInfo(key)

    fun notifyMediaSetChanged(event: EventKey, mediaSetKey: MediaSetKey) = raiseMediaSetEvent(event, mediaSetKey)

    fun notifyFacesReady() = onFacesReady()

    fun addToEntryMediaSet(mediaInfo: MediaInfo) = addMediaToDirectorySet(mediaInfo)

    fun addToPersonMediaSets(mediaInfo: MediaInfo) = addMediaToPersonSets(mediaInfo)

    fun addToSceneMediaSets(mediaInfo: MediaInfo) = addMediaToSceneSets(mediaInfo)

    fun detachEntryMedia(mediaKey: MediaKey) = removeMediaFromDirectorySets(mediaKey)

    fun detachAllPersonMedia(mediaKey: MediaKey) = removeMediaFromPersonSets(mediaKey)

    fun detachAllSceneMedia(mediaKey: MediaKey) = removeMediaFromSceneSets(mediaKey)

    // MediaDispatchTask case 1 updates a changed media in the person, scene and system sets, in
    // the order it adds new media to them.
    fun updateSceneMediaSets(mediaInfo: MediaInfo) = updateMediaInPersonSets(mediaInfo)

    fun dispatchMediaChangeToScenes(mediaInfo: MediaInfo) = updateMediaInSceneSets(mediaInfo)

    fun dispatchMediaChangeToMediaSets(mediaInfo: MediaInfo) = updateMediaInSystemSets(mediaInfo)

    /**
     * Sorts every media of the sources into the face group sets again after a face group
     * changed, then, when asked to, has the set publish its media at once.
     */
    fun refreshMediaSet(mediaSet: MediaSet2, commit: Boolean) {
        // The visit callback returns true on every media so that the walk always continues.
        for (source in mediaSources) {
            source.visitMedia(0L) { mediaInfo ->
                updateMediaInPersonSets(mediaInfo as MediaInfo)
                true
            }
        }
        if (commit) {
            mediaSet.scheduleCommit()
        }
    }

    /** The manager's background executor (sharedResources), for Java callers that ask it with get(). */
    @JvmField
    val scheduler = app.lazy.LazyPreferences { sharedResources.value }

    /** The thread check made before the manager's maps are touched. */
    fun checkInitialized() = verifyAccess()

    fun hasMedia(mediaKey: MediaKey): Boolean = containsMedia(mediaKey)

    fun containsMediaSet(mediaSetKey: MediaSetKey): Boolean = hasMediaSet(mediaSetKey)

    /** Whether the media proxy takes provider calls (mkdirs, rename, set_last_modified_time). */
    fun isMediaProviderCallSupported(): Boolean = isMediaProxySupported()

    /** Whether extras can be stored for the media: only a mutable source (the media store) takes them. */
    fun canModifyExtras(mediaKey: MediaKey): Boolean = MediaSourceLookup.findSource(this, mediaKey) is MutableMediaSource

    /** The downloads folder (relative path): a copy into it, or below it, goes to the Downloads collection. */
    fun getDirectoryPath(): String = getInternalVolumeName()

    /** forEachMediaInfo for callers whose action returns Unit: only a false answer stops the walk. */
    fun enumerateMediaInfos(mediaKeys: Iterable<MediaKey>, action: (MediaInfo) -> Any?) =
        forEachMediaInfo(mediaKeys) { action(it) != false }

    /**
     * Same as enumerateMediaInfos, taking the keys as an ArrayList.
     */
    fun loadMediaInfo(mediaKeys: ArrayList<MediaKey>, action: (MediaInfo) -> Any?) =
        forEachMediaInfo(mediaKeys) { action(it) != false }

    // Follows the media a source removes; the handler takes the event's arguments only.
    private fun addRemovedMediaHandler(source: MediaSource, event: EventKey, handler: (Any?) -> Any?) =
        (source as BaseComponent).subscribe(event) { _, args -> handler(args) }

    companion object {
        /** Whether the media belongs in the regular (non-hidden, non-trashed, non-temporary) media sets. */
        @JvmStatic
        fun isRegularMedia(mediaInfo: MediaInfo): Boolean {
            if (!mediaInfo.isReadOnly() && !mediaInfo.isHidden() && !mediaInfo.isTrashed() && !MediaUtils.isExcluded(mediaInfo)) {
                // Only the two location constants with ordinals 0 and 2 pass. Reordering that enum
                // changes this result.
                val ordinal = mediaInfo.getLocation().ordinal
                if (ordinal == 0 || ordinal == 2) {
                    return true
                }
            }
            return false
        }

        /** Same as [isRegularMedia]. */
        @JvmStatic
        fun isMediaEligible(mediaInfo: MediaInfo): Boolean = isRegularMedia(mediaInfo)
    }
}
