/*
 * Presents the media of one face group (person) as a set whose cover is a face of that person.
 * getCoverKey scans the set's media, picks the face to show and stores it in coverFace. getDetails
 * and saveCachedState then resolve that face through the face store and media manager into a
 * title, cover media and face bounds. While the cached state is in use, restoreState fills
 * coverFaceId, coverBounds, coverMedia and displayName from saved JSON, and getDetails reads those
 * fields instead. Adding or removing media posts the refresher, which invalidates the set so the
 * cover is chosen again.
 */
package app.media2;

import android.graphics.RectF;
import android.util.SparseArray;

import app.gallery.filter.TaskResultHandler;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSetType;
import app.core.LazyComponent;
import app.property.PropertyOwner;
import app.util.FocusScoreCalculator;
import app.util.JsonConversionsKt;
import app.util.MediaMetadataReader;
import kotlin.jvm.internal.Intrinsics;
import app.protobuf.ObjectPools;
import app.task.ScheduledRunnable;
import app.collection.CloseableCollection;
import app.collection.PlainList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FaceGroupSet extends MediaSet2 {
    public final int groupId;
    /**
     * The cover bounds, face id, name and media below are filled by restoreState and read by
     * getDetails only while usingCachedState is set.
     */
    public final RectF coverBounds;
    public int coverFaceId;
    public String displayName;
    public MediaInfo2 coverMedia;
    /**
     * Set on each getCoverKey run, and null when no face of the group could be resolved;
     * getDetails and saveCachedState read it.
     */
    public FaceInfo2 coverFace;
    public final CloseableCollection resources;
    public final LazyComponent faceStore;
    public final ScheduledRunnable refresher;
    /**
     * Shared by all instances: it holds one MediaSetKey per group id, which keyFor builds on first
     * use.
     */
    public static final SparseArray faceGroupCache = new SparseArray();

    /**
     * Returns the cached key for the group, or creates and stores one, so every set for the same
     * group id gets the same key object.
     */
    private static MediaSetKey keyFor(int groupId) {
        MediaSetKey key = (MediaSetKey) faceGroupCache.get(groupId);
        if (key == null) {
            key = new MediaSetKey(MediaSetType.FACE_GROUP, String.valueOf(groupId));
            faceGroupCache.set(groupId, key);
        }
        return key;
    }

    // The face group (person) this set shows.
    public final int getPersonId() {
        return this.groupId;
    }

    public FaceGroupSet(MediaEvents mediaManager, int groupId) {
        // keyFor runs before the superclass constructor because the key is passed to it.
        super(mediaManager, keyFor(groupId));
        Intrinsics.checkNotNullParameter(mediaManager, "mediaManager");
        this.groupId = groupId;
        this.coverBounds = new RectF();
        this.displayName = "";
        this.resources = new CloseableCollection();
        this.faceStore = new LazyComponent(FaceManager.class, false, new TaskResultHandler(5, this, mediaManager));
        this.refresher = new ScheduledRunnable(new RunnableTask(this, 0));
        // initialize is called only after all fields are assigned.
        this.faceStore.initialize();
    }

    @Override
    public boolean isDisplayable(MediaInfo2 mediaInfo) {
        Intrinsics.checkNotNullParameter(mediaInfo, "mediaInfo");
        // Every media item is accepted, whatever it holds.
        return true;
    }

    @Override
    public boolean supportsCoverMedia() {
        // A cover is offered only when the set holds at least one media item.
        return getMediaCount() > 0;
    }

    @Override
    public boolean isDrained() {
        // Reports true when the base set does, and also while the face store's ARE_FACES_READY
        // property is false.
        return super.isDrained() || !((Boolean) ((PropertyOwner) this.faceStore.getValue()).getProperty(FaceEvents.ARE_FACES_READY)).booleanValue();
    }

    @Override
    public void saveCachedState(JSONObject json) {
        try {
            super.saveCachedState(json);
            // The group id is always written. The cover entries below are written only when the
            // group, the cover face, its media key and its media info all resolve.
            json.put("fgid", this.groupId);
            FaceManager faceManager = (FaceManager) this.faceStore.getValue();
            FaceGroupInfo faceGroup = faceManager.getFaceGroupById(this.groupId);
            FaceInfo2 coverFace = this.coverFace;
            if (faceGroup != null && coverFace != null) {
                int faceId = coverFace.id;
                MediaKey mediaKey = faceManager.getMediaKeyById(faceId);
                if (mediaKey != null) {
                    MediaInfo2 mediaInfo = ((MediaManagerImpl) this.mediaManager).getMediaInfo(mediaKey);
                    if (mediaInfo != null) {
                        json.put("cf", faceId);
                        JSONArray boundsArr = new JSONArray();
                        RectF bounds = coverFace.bounds;
                        boundsArr.put(Float.valueOf(bounds.left));
                        boundsArr.put(Float.valueOf(bounds.top));
                        boundsArr.put(Float.valueOf(bounds.right));
                        boundsArr.put(Float.valueOf(bounds.bottom));
                        // Bounds are written as [left, top, right, bottom], the order in which
                        // restoreState reads them back.
                        json.put("cfb", boundsArr);
                        MediaInfoRecord record = MediaMetadataReader.read(mediaInfo);
                        if (record != null) {
                            json.put("cm", record.toJson());
                        }
                    }
                    // The name is written whenever the cover face's media key resolves, even if
                    // the media info lookup returned null.
                    json.put("dname", faceGroup.groupName);
                }
            }
        } catch (Throwable thrown) {
            // JSONException and any other failure leave unchecked through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public MediaSet getDetails() {
        FaceGroupItem item = new FaceGroupItem(super.getDetails(), this.groupId);
        // Cached branch: every cover value comes from restoreState. coverMedia may be null after
        // onStateReset, which gives EMPTY_INFO.
        if (this.usingCachedState) {
            item.faceId = this.coverFaceId;
            item.bounds.set(this.coverBounds);
            MediaInfo2 media = this.coverMedia;
            if (media == null) {
                media = MediaInfoDefaults.EMPTY_INFO;
            }
            Intrinsics.checkNotNullParameter(media, "<set-?>");
            item.media = media;
            item.setTitle(this.displayName);
        } else {
            // Live branch: the title and face count come from the face group when it exists;
            // otherwise faceCount stays 0.
            FaceManager faceManager = (FaceManager) this.faceStore.getValue();
            FaceGroupInfo faceGroup = faceManager.getFaceGroupById(this.groupId);
            if (faceGroup != null) {
                item.setTitle(faceGroup.groupName);
                item.faceCount = faceGroup.faceCount;
            }
            FaceInfo2 coverFace = this.coverFace;
            boolean success = false;
            if (coverFace != null) {
                int faceId = coverFace.id;
                MediaKey mediaKey = faceManager.getMediaKeyById(faceId);
                if (mediaKey != null) {
                    MediaInfo2 mediaInfo = ((MediaManagerImpl) this.mediaManager).getMediaInfo(mediaKey);
                    if (mediaInfo != null) {
                        item.faceId = faceId;
                        item.bounds.set(coverFace.bounds);
                        item.media = mediaInfo;
                        success = true;
                    }
                }
                // Returns early only when the cover face leads to a media key and media info; the
                // item then carries that face's id, bounds and media.
                if (success) {
                    return item;
                }
            }
            // Without a usable cover face, the item shows the set's current media, or EMPTY_INFO
            // when there is none, with faceId 0 and empty bounds.
            MediaInfo2 media = this.usingCachedState ? this.cachedMediaInfo : this.currentMedia;
            if (media == null) {
                media = MediaInfoDefaults.EMPTY_INFO;
            }
            Intrinsics.checkNotNullParameter(media, "<set-?>");
            item.media = media;
        }
        return item;
    }

    @Override
    public void onMediaAdded(MediaInfo2 mediaInfo) {
        // Any change in the set's media posts the refresher right away, so the cover face is
        // chosen again; removal does the same.
        ScheduledRunnable.tryPostNow(this.refresher);
    }

    @Override
    public void onMediaRemoved(MediaInfo2 mediaInfo) {
        ScheduledRunnable.tryPostNow(this.refresher);
    }

    /** The refresher's work: the cover face is picked again and the details rebuilt. */
    public final void refresh() {
        invalidate();
    }

    /** Leaves (false) or enters the cached state, as setUsingCachedState. */
    public final void setRefreshPending(boolean pending) {
        setUsingCachedState(pending);
    }

    @Override
    public void restoreState(JSONObject state) {
        Intrinsics.checkNotNullParameter(state, "state");
        super.restoreState(state);
        // A missing cf gives 0. cfb is used only when it has exactly four entries; otherwise
        // coverBounds keeps its prior value.
        this.coverFaceId = state.optInt("cf", 0);
        JSONArray boundsArr = state.optJSONArray("cfb");
        if (boundsArr != null && boundsArr.length() == 4) {
            this.coverBounds.set(
                    (float) boundsArr.optDouble(0),
                    (float) boundsArr.optDouble(1),
                    (float) boundsArr.optDouble(2),
                    (float) boundsArr.optDouble(3)
            );
        }
        JSONObject mediaJson = state.optJSONObject("cm");
        if (mediaJson != null) {
            // Only a decoded MediaInfo2 is kept as cover media, and only then is a commit
            // scheduled.
            Object obj = JsonConversionsKt.fromJson(mediaJson, null);
            MediaInfo2 media = obj instanceof MediaInfo2 ? (MediaInfo2) obj : null;
            if (media != null) {
                this.coverMedia = media;
                scheduleCommit();
            }
        }
        String name = state.optString("dname");
        if (name == null) {
            name = "";
        }
        this.displayName = name;
    }

    @Override
    public MediaKey getCoverKey() {
        FaceInfo2 coverFace;
        FaceManager faceManager = (FaceManager) this.faceStore.getValue();
        FaceManager mutableFaceManager = (FaceManager) this.faceStore.getValue();
        // bestFaceId ends as 0 when no face of the group is found in any media.
        int bestFaceId = 0;
        boolean coverFaceFound = false;
        FaceInfo2 bestFace = null;
        // A face of this group on the current cover media wins; otherwise the best-scoring face is used.
        search:
        for (Object mediaItem : this.defaultMediaInfoList) {
            MediaInfo2 media = (MediaInfo2) mediaItem;
            // Each media's faces go into a pooled list that the finally block returns, including
            // when break search leaves the loop.
            PlainList faces = ObjectPools.obtainList();
            try {
                if (mutableFaceManager.updateFacesForMedia(media, faces, 0L)) {
                    for (Object faceItem : faces) {
                        FaceInfo2 face = (FaceInfo2) faceItem;
                        if (this.groupId == face.groupId) {
                            // Keeps the face with the highest focus score. With scores 0.4 then
                            // 0.7, the second face wins; a tie keeps the earlier face.
                            if (bestFace == null || FocusScoreCalculator.computeFocusScore(face) > FocusScoreCalculator.computeFocusScore(bestFace)) {
                                bestFace = face;
                            }
                            // When coverInvalidated is set and this media is the current cover,
                            // the first face of the group found on it is taken at once, ahead of
                            // any higher score.
                            if (Intrinsics.areEqual(this.coverMediaKey, media.getKey()) && this.coverInvalidated) {
                                bestFaceId = face.id;
                                coverFaceFound = true;
                                break search;
                            }
                        }
                    }
                }
            } finally {
                ObjectPools.recycleList(faces);
            }
        }
        if (!coverFaceFound) {
            bestFaceId = bestFace != null ? bestFace.id : 0;
        }
        coverFace = faceManager.getFaceOfMedia(bestFaceId);
        // The resolved face is stored even when null, which tells getDetails and saveCachedState
        // that there is no cover face.
        this.coverFace = coverFace;
        if (coverFace == null) {
            return super.getCoverKey();
        }
        MediaKey mediaKey = faceManager.getMediaKeyById(coverFace.id);
        // Falls back to the base cover key when the face or its media key cannot be resolved.
        return mediaKey == null ? super.getCoverKey() : mediaKey;
    }

    @Override
    public void onStateReset() {
        // Drops the restored cover media, so the cached branch of getDetails falls back to
        // EMPTY_INFO.
        this.coverMedia = null;
    }

    @Override
    public void doClose(boolean destroyed) {
        // resources are closed only on a non-destroying close; the base close runs in both cases.
        if (!destroyed) {
            this.resources.close();
        }
        super.doClose(destroyed);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write throw sneakyThrow(t). The cast is unchecked, so the original throwable
        // propagates unchanged and the method never returns.
        throw (T) thrown;
    }
}
