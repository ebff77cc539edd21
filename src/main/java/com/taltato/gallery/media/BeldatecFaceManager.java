package com.taltato.gallery.media;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import androidx.collection.MutableIntSet;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.core.LazyComponent;
import app.core.ResourceFactory;
import app.entry.callbacks.SwitchLambda;
import app.gallery.filter.FaceTaskAction;
import app.lazy.LazyPreferences;
import app.media.MediaBackgroundTask;
import app.media2.ErrorWithCode;
import app.media2.FaceEvents;
import app.media2.FaceGroupChangeTask;
import app.media2.FaceGroupCombineTask2;
import app.media2.FaceGroupHolder;
import app.media2.FaceGroupInfo;
import app.media2.FaceHolder;
import app.media2.FaceInfo2;
import app.media2.FaceManager;
import app.media2.FaceManagerTask;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.PooledMediaSet;
import app.protobuf.ObjectPools;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.ScheduledRunnable;
import app.task.Task;
import app.util.FaceFeatureGate;
import app.util.MediaOperations;
import app.util.MediaUtils;

import com.beldatec.faceapi.FaceCluster;
import com.taltato.gallery.GalleryApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The face store. Every face found by the face analyzer is kept as one JSON file,
 * {@code <app dir "st_face_group_manager">/faces/<id % 509>/<id>}, holding its id, group, base
 * group, quality, presentation time, bounds (fractions of the image) and feature. The faces of a
 * media are listed by id in the media's extras under {@link #faceMediaKeys} ("tfm.f", with the
 * format version 4 under "tfm.f.v" and the media's date taken and last-modified time under
 * "tfm.f.ds" and "tfm.f.lmt", so an edited media is analyzed again). Face group names are kept in
 * the "face_groups" preferences as "face_group_name_&lt;id&gt;".
 *
 * Group ids below 3 are reserved: 0 no group yet, 1 not grouped with anyone, 2 removed from its
 * group by the user. Callers see 0 and 1 as 0 and 2 as -1 ({@link FaceHolder#toFaceInfo()}); the
 * others are face groups.
 */
public final class BeldatecFaceManager extends BaseComponent implements FaceManager {
    /** The media extras that hold the faces of a media; they are written and cleared together. */
    public static final List faceMediaKeys = Collections.unmodifiableList(Arrays.asList("tfm.f", "tfm.f.v", "tfm.f.ds", "tfm.f.lmt"));
    /**
     * Stored under "tfm.f.v". getFaceIdsOfMedia treats extras with any other version as not
     * analyzed, so the media is analyzed again.
     */
    public static final int FACES_EXTRA_VERSION = 4;
    /** Face files are spread over this many slot directories, by face id. */
    public static final int FACE_SLOT_COUNT = 509;
    public static final String FACE_GROUP_NAME_PREFIX = "face_group_name_";

    public final LazyComponent mediaManagerHolder = new LazyComponent(this, MediaEvents.class, new SwitchLambda(9, this));
    /** The same media manager reference, under the name the face analyzer reads it by. */
    public final LazyComponent mediaManagerRef = mediaManagerHolder;
    public final LazyPreferences executor = new LazyPreferences(new ResourceFactory(28));
    /** Media whose face extras wait to be read into mediaFaceMap. */
    public final HashSet pendingFaceMedia = new HashSet();
    /**
     * Created on the first onFacesLoaded and reused after that.
     */
    public ScheduledRunnable buildTask;
    public final ScheduledRunnable notifyTask = new ScheduledRunnable(this, new FaceManagerTask(this, 1));
    public final ScheduledRunnable faceGroupUpdater = new ScheduledRunnable(this, new FaceGroupUpdate(this));
    /** Face id to the MediaKey of its media, or a PlainList of keys when the face was copied. */
    public final SparseArray mediaFaceMap = new SparseArray();
    /** Faces whose media are to be told that their faces changed. */
    public final MutableIntSet dirtyFaceIds = new MutableIntSet();
    public final MutableIntSet dirtyGroupIds = new MutableIntSet();
    /**
     * Until this is set, onFacesAddedOrUpdated and updateMediaFaces don't post notifyTask;
     * onFacesLoaded posts it once loading ends.
     */
    public boolean facesLoaded;
    /**
     * workingDir and facesDir are set together, only after both directories exist.
     */
    public File workingDir;
    public File facesDir;
    public FaceCluster faceCluster;
    /** Every stored face, in load and insertion order; groupIds and scratchFloats follow it. */
    public final PlainList tempFaces = new PlainList();
    public int[] groupIds = new int[0];
    public float[] scratchFloats = new float[0];
    public int nextFaceId = 1;
    /**
     * Ids 0 to 2 are reserved, so new groups start at 3. The value is raised past every group id
     * seen in onFacesAddedOrUpdated and onFacesLoaded.
     */
    public int nextFaceGroupId = 3;
    /** Face id to its FaceInfo2, as callers see it. */
    public final SparseArray faces = new SparseArray();
    /** Group id to its FaceGroupHolder, for groups 3 and above. */
    public final SparseArray<FaceGroupHolder> faceGroups = new SparseArray<>();
    /**
     * Null until onFirstInitialize runs. Until then group names read as empty and renames are kept
     * only in memory.
     */
    public SharedPreferences preferences;

    public BeldatecFaceManager(int unused) {
    }

    /** Faces are analyzed only on the devices whose face features are set. */
    public static boolean isSupported(GalleryApplication application) {
        return FaceFeatureGate.isFaceSupported(application);
    }

    @Override
    public final void onFirstInitialize() {
        GalleryApplication application = requireApplication();
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = application.getSharedPreferences("face_groups", 0);
        // The media manager reference is initialized before the background tasks are submitted.
        this.mediaManagerHolder.initialize();
        ExecutorService executorService = getExecutor();
        // Faces are loaded whether or not the grouping engine comes up; only grouping needs it.
        executorService.submit(new FaceManagerTask(this, 2));
        executorService.submit(new MediaBackgroundTask(4, this));
    }

    public final String getLogTag() {
        return getComponentName();
    }

    public final GalleryApplication requireContext() {
        return requireApplication();
    }

    public final ExecutorService getExecutor() {
        return (ExecutorService) this.executor.get();
    }

    /** Creates the working and face directories when missing; false when either can't be had. */
    public final boolean initializeWorkingDirectory() {
        // Only a success is cached. After a failure facesDir stays null, so the next call tries
        // again.
        if (this.facesDir != null) {
            return true;
        }
        // Context.getDir creates this directory when it is missing.
        File dir = requireApplication().getDir("st_face_group_manager", 0);
        File faceDir = new File(dir, "faces");
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!faceDir.isDirectory() && !faceDir.mkdirs()) {
            Log.println(6, TaskUtils.galleryTag(getLogTag()), "initializeWorkingDirectory, unable to create '" + faceDir.getAbsolutePath() + "'");
            return false;
        }
        this.workingDir = dir;
        this.facesDir = faceDir;
        return true;
    }

    public final File getFaceFile(int faceId) {
        // Face 1020 is stored as faces/2/1020, since 1020 % 509 = 2.
        return new File(new File(this.facesDir, String.valueOf(faceId % FACE_SLOT_COUNT)), String.valueOf(faceId));
    }

    /** Reads one face file; null when it can't be read or doesn't hold a face. */
    public final FaceHolder loadFaceOrNull(File file) {
        try {
            // The keys are the ones saveFace writes. A missing key, bad JSON or a read error ends
            // in the catch below and gives null.
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray bounds = json.getJSONArray("b");
            // The bounds are left, top, right and bottom, as fractions of the image.
            RectF rect = new RectF((float) bounds.getDouble(0), (float) bounds.getDouble(1), (float) bounds.getDouble(2), (float) bounds.getDouble(3));
            // The feature is standard Base64; bad input throws IllegalArgumentException, which is
            // caught below.
            byte[] feature = Base64.getDecoder().decode(json.getString("f"));
            FaceHolder face = new FaceHolder((float) json.getDouble("q"), json.getInt("id"), json.getInt("g"), json.getInt("bg"), json.getLong("pt"), rect, feature);
            // A file whose name differs from the id inside is rejected, so getFaceFile(face.id)
            // always leads back to the file the face came from.
            if (!file.getName().equals(String.valueOf(face.id))) {
                Log.println(6, TaskUtils.galleryTag(getLogTag()), "loadFace, face #" + face.id + " stored as " + file.getName());
                return null;
            }
            return face;
        } catch (Throwable e) {
            Log.e(TaskUtils.galleryTag(getLogTag()), "loadFace, unable to load face from " + file, e);
            return null;
        }
    }

    /** Writes the face to its file, through a temporary file so a failed write keeps the old one. */
    public final boolean saveFace(FaceHolder face) {
        // The faces directory is created on the first save; the save fails when it can't be
        // created.
        if (!initializeWorkingDirectory()) {
            return false;
        }
        File file = getFaceFile(face.id);
        // The temporary file lies in the same slot directory as the face file it replaces.
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        try {
            JSONObject json = new JSONObject();
            json.put("id", face.id);
            json.put("g", face.groupId);
            json.put("bg", face.baseGroupId);
            json.put("q", (double) face.quality);
            json.put("pt", face.presentationTime);
            RectF bounds = face.bounds;
            json.put("b", new JSONArray().put((double) bounds.left).put((double) bounds.top).put((double) bounds.right).put((double) bounds.bottom));
            json.put("f", Base64.getEncoder().encodeToString(face.feature));
            File parent = file.getParentFile();
            // The slot directory is created on demand. isDirectory comes first because mkdirs
            // returns false when the directory exists.
            if (!parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            // try-with-resources closes the stream before the rename, and also after a failed
            // write.
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // When the rename fails, the temporary file is removed and the old face file is left
            // as it was.
            if (!temp.renameTo(file)) {
                temp.delete();
                return false;
            }
            return true;
        } catch (Throwable e) {
            Log.e(TaskUtils.galleryTag(getLogTag()), "saveFace, unable to save face #" + face.id, e);
            // Removes a temporary file left by the exception; delete just returns false when there
            // is none.
            temp.delete();
            return false;
        }
    }

    /**
     * Takes new or changed faces into the groups: each face leaves the group it was in and joins
     * its new one, groups appear and disappear with their faces, and the media of the faces are
     * told. With deferGroupUpdate the caller requests the group update itself.
     */
    public final void onFacesAddedOrUpdated(PlainList faceInfos, boolean deferGroupUpdate) {
        for (Object item : faceInfos) {
            FaceInfo2 face = (FaceInfo2) item;
            // previous is the face as it was before this call, or null for a face not seen yet.
            FaceInfo2 previous = (FaceInfo2) this.faces.get(face.id);
            this.faces.put(face.id, face);
            // A face that stays in its group is not removed; it is put again below under the same
            // id.
            if (previous != null && previous.groupId != face.groupId) {
                FaceGroupHolder oldGroup = this.faceGroups.get(previous.groupId);
                if (oldGroup != null) {
                    oldGroup.faces.remove(face.id);
                    // A group that loses its last face is dropped and its pending update cleared,
                    // so FACE_GROUP_REMOVED is the only event it gets.
                    if (oldGroup.faces.size() == 0) {
                        this.faceGroups.remove(oldGroup.groupId);
                        this.dirtyGroupIds.remove(oldGroup.groupId);
                        postEvent(FaceEvents.FACE_GROUP_REMOVED, new ErrorWithCode(oldGroup.groupId));
                    } else {
                        this.dirtyGroupIds.add(oldGroup.groupId);
                    }
                }
            }
            // Reserved ids 0 to 2 never get a FaceGroupHolder.
            if (face.groupId >= 3) {
                FaceGroupHolder group = this.faceGroups.get(face.groupId);
                if (group == null) {
                    group = new FaceGroupHolder(face.groupId, getFaceGroupName(face.groupId));
                    group.faces.put(face.id, face);
                    this.faceGroups.put(face.groupId, group);
                    // New group ids stay above every group seen: face group 7 makes
                    // nextFaceGroupId at least 8.
                    this.nextFaceGroupId = Math.max(this.nextFaceGroupId, face.groupId + 1);
                    // A new group gets FACE_GROUP_ADDED instead of being marked dirty.
                    postEvent(FaceEvents.FACE_GROUP_ADDED, new ErrorWithCode(face.groupId));
                } else {
                    group.faces.put(face.id, face);
                    this.dirtyGroupIds.add(face.groupId);
                }
            }
            // Every face in the list is marked, even when its group didn't change.
            this.dirtyFaceIds.add(face.id);
        }
        if (this.facesLoaded) {
            this.notifyTask.postIfAbsent(0L);
        }
        if (!deferGroupUpdate) {
            this.faceGroupUpdater.postIfAbsent(0L);
        }
    }

    /**
     * All faces are loaded: faces become ready, the media waiting in pendingFaceMedia are read into
     * mediaFaceMap, and the media of the loaded faces are told.
     */
    public final void onFacesLoaded(int lastFaceGroupId) {
        // lastFaceGroupId 12 makes nextFaceGroupId at least 13. Math.max keeps a higher id already
        // taken from added faces.
        this.nextFaceGroupId = Math.max(this.nextFaceGroupId, lastFaceGroupId + 1);
        // This is set before the posts below, so that updates arriving from now on post notifyTask
        // themselves.
        this.facesLoaded = true;
        Log.println(5, TaskUtils.galleryTag(getLogTag()), "onFacesLoaded, " + this.faces.size() + " face(s), " + this.faceGroups.size() + " face group(s)");
        setProperty(FaceEvents.ARE_FACES_READY, Boolean.TRUE);
        // The media queued meanwhile are read now, so their faces can be found by media.
        if (this.buildTask == null) {
            this.buildTask = new ScheduledRunnable(this, new FaceManagerTask(this, 0));
        }
        this.buildTask.postIfAbsent(0L);
        this.notifyTask.postIfAbsent(0L);
        this.faceGroupUpdater.postIfAbsent(0L);
    }

    /**
     * The faces of a media were grouped: the new faces are listed in the media's extras, and the
     * new and changed faces join their groups.
     */
    public final void onFacesGrouped(MediaInfo2 media, PlainList addedFaces, PlainList changedFaces) {
        // Only the added faces go into the extras and mediaFaceMap; changed faces only rejoin
        // their groups.
        writeFacesToMediaExtras(media, addedFaces);
        for (Object item : addedFaces) {
            addMediaOfFace(((FaceInfo2) item).id, media.getKey());
        }
        // The list comes from a pool and goes back in finally, even when onFacesAddedOrUpdated
        // throws.
        PlainList all = ObjectPools.obtainList();
        try {
            all.addAll(addedFaces);
            all.addAll(changedFaces);
            // false: the group update is posted from inside this call.
            onFacesAddedOrUpdated(all, false);
        } finally {
            ObjectPools.recycleList(all);
        }
    }

    /** Lists the faces (FaceInfo2 or FaceHolder) in the media's extras, with the media's dates. */
    public final void writeFacesToMediaExtras(MediaInfo2 media, List faceList) {
        JSONArray ids = new JSONArray();
        for (Object face : faceList) {
            // Anything that is not a FaceHolder must be a FaceInfo2, or the cast fails.
            ids.put(face instanceof FaceHolder ? ((FaceHolder) face).id : ((FaceInfo2) face).id);
        }
        LinkedHashMap extras = new LinkedHashMap();
        extras.put("tfm.f", ids);
        extras.put("tfm.f.v", FACES_EXTRA_VERSION);
        // The dates are stored so that getFaceIdsOfMedia rejects the list once the media's date
        // taken or modification time changes.
        extras.put("tfm.f.ds", media.getDateTaken());
        extras.put("tfm.f.lmt", media.getDateModified());
        MediaOperations.putMediaExtrasAsync((MediaEvents) this.mediaManagerHolder.getValue(), media.getKey(), extras.entrySet());
    }

    public final void addMediaOfFace(int faceId, MediaKey key) {
        Object entry = this.mediaFaceMap.get(faceId);
        // A single key grows into a PlainList only when a second, different key arrives; a
        // repeated key is ignored.
        if (entry == null) {
            this.mediaFaceMap.put(faceId, key);
        } else if (entry instanceof MediaKey) {
            if (!entry.equals(key)) {
                PlainList keys = new PlainList();
                keys.add(entry);
                keys.add(key);
                this.mediaFaceMap.put(faceId, keys);
            }
        } else if (!((PlainList) entry).contains(key)) {
            ((PlainList) entry).add(key);
        }
    }

    /** The face ids listed in the media's extras, or null when there are none or they are stale. */
    public final int[] getFaceIdsOfMedia(MediaInfo2 media) {
        // All three checks must pass. An older version or a changed date makes the stored ids
        // stale.
        if (!MediaUtils.isMediaExtraVersion(media, "tfm.f.v", FACES_EXTRA_VERSION)
                || !MediaUtils.matchesMediaExtra(media, "tfm.f.ds", media.getDateTaken())
                || !MediaUtils.matchesMediaExtra(media, "tfm.f.lmt", media.getDateModified())) {
            return null;
        }
        Object stored = media.getAttributes().get("tfm.f");
        List values;
        // The extra may hold a JSONArray, as written, or a List.
        if (stored instanceof JSONArray) {
            JSONArray array = (JSONArray) stored;
            values = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++) {
                values.add(array.opt(i));
            }
        } else if (stored instanceof List) {
            values = (List) stored;
        } else {
            return null;
        }
        int[] ids = new int[values.size()];
        for (int i = 0; i < ids.length; i++) {
            Object value = values.get(i);
            // A value that is not a number becomes 0; a decimal number is truncated by intValue.
            ids[i] = value instanceof Number ? ((Number) value).intValue() : 0;
        }
        return ids;
    }

    /**
     * Puts the faces of the media into the list (cleared first when flags are 0); false when
     * the media has not been analyzed for faces.
     */
    public final boolean collectFaces(MediaInfo2 media, PlainList faceList, long flags) {
        int[] ids = getFaceIdsOfMedia(media);
        if (ids == null) {
            return false;
        }
        // Any non-zero flags append to what the list already holds.
        if (flags == 0L) {
            faceList.clear();
        }
        for (int id : ids) {
            FaceInfo2 face = (FaceInfo2) this.faces.get(id);
            // Ids with no loaded face are skipped, so the list can hold fewer faces than there are
            // ids.
            if (face != null) {
                faceList.add(face);
            }
        }
        // Returns true even when none of the listed faces is loaded, because the media was
        // analyzed.
        return true;
    }

    @Override
    public final boolean updateFacesForMedia(MediaInfo2 mediaInfo, PlainList faceList, long flags) {
        return collectFaces(mediaInfo, faceList, flags);
    }

    public final boolean getFaces(MediaInfo2 mediaInfo, PlainList faceList, long flags) {
        return collectFaces(mediaInfo, faceList, flags);
    }

    /** The groups of the faces of the media. */
    @Override
    public final boolean updateMediaFaces(MediaInfo2 mediaInfo, MutableIntSet groupIds, long flags) {
        PlainList faceList = ObjectPools.obtainList();
        try {
            // Faces always go into the new pooled list; flags only decide whether groupIds is
            // cleared.
            if (!collectFaces(mediaInfo, faceList, 0L)) {
                return false;
            }
            if (flags == 0L) {
                groupIds.clear();
            }
            for (Object face : faceList) {
                int groupId = ((FaceInfo2) face).groupId;
                // This is true for real group ids, so faces with no group (0) or removed faces
                // (-1) are left out.
                if (isFaceGroupHidden(groupId)) {
                    groupIds.add(groupId);
                }
            }
            return true;
        } finally {
            ObjectPools.recycleList(faceList);
        }
    }

    public final boolean updateFaceIdsForMedia(MediaInfo2 mediaInfo, MutableIntSet faceIds, long flags) {
        int[] ids = getFaceIdsOfMedia(mediaInfo);
        if (ids == null) {
            return false;
        }
        if (flags == 0L) {
            faceIds.clear();
        }
        for (int id : ids) {
            faceIds.add(id);
        }
        return true;
    }

    /** Whether the point (fractions of the image) lies in a face that belongs to a face group. */
    @Override
    public final boolean isPointInFaceGroup(PlainList faceList, PointF point) {
        for (Object item : faceList) {
            FaceInfo2 face = (FaceInfo2) item;
            // The bounds are fractions of the image, so the point must be given in the same units.
            if (isFaceGroupHidden(face.groupId) && face.bounds.contains(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }

    public final boolean collectFacesAtPoint(PlainList faceList, PointF point) {
        return isPointInFaceGroup(faceList, point);
    }

    @Override
    public final FaceGroupInfo getFaceGroupById(int groupId) {
        FaceGroupHolder group = this.faceGroups.get(groupId);
        // Null for the reserved ids 0 to 2 and for unknown groups.
        return group != null ? group.snapshot() : null;
    }

    /** True for the ids of face groups (callers see no group as 0 and removed faces as -1). */
    @Override
    public final boolean isFaceGroupHidden(int groupId) {
        // For example, group 5 gives true, while 0 and -1 give false.
        return groupId != 0 && groupId != -1;
    }

    public final boolean hasPerson(int groupId) {
        return this.faceGroups.get(groupId) != null;
    }

    @Override
    public final FaceInfo2 getFaceOfMedia(int faceId) {
        return (FaceInfo2) this.faces.get(faceId);
    }

    @Override
    public final MediaKey getMediaKeyById(int faceId) {
        Object entry = this.mediaFaceMap.get(faceId);
        if (entry instanceof MediaKey) {
            return (MediaKey) entry;
        }
        // For a face copied to several media, the first key added is returned.
        if (entry instanceof PlainList && !((PlainList) entry).isEmpty()) {
            return (MediaKey) ((PlainList) entry).get(0);
        }
        return null;
    }

    /** Adds the groups whose name contains the text (ignoring case); false when none does. */
    @Override
    public final boolean containsFaceGroup(String name, PlainList groups) {
        // Locale.ROOT keeps case folding the same whatever the device locale is. An empty text
        // matches every named group.
        String text = name.toLowerCase(Locale.ROOT);
        boolean found = false;
        for (int i = 0; i < this.faceGroups.size(); i++) {
            FaceGroupHolder group = this.faceGroups.valueAt(i);
            // Unnamed groups never match.
            if (!group.name.isEmpty() && group.name.toLowerCase(Locale.ROOT).contains(text)) {
                groups.add(group.snapshot());
                found = true;
            }
        }
        return found;
    }

    @Override
    public final boolean isFaceReady() {
        return (Boolean) getProperty(FaceEvents.ARE_FACES_READY);
    }

    /** The face groups, largest first. */
    @Override
    public final Task requestFaceGroups(CancellationToken cancellationToken) {
        if (cancellationToken.isCancelled()) {
            return TaskUtils.cancelled(List.class);
        }
        ArrayList groups = new ArrayList(this.faceGroups.size());
        for (int i = 0; i < this.faceGroups.size(); i++) {
            groups.add(this.faceGroups.valueAt(i).snapshot());
        }
        // The groups are compared second to first, so they sort by faceCount in descending order.
        groups.sort((first, second) -> Integer.compare(((FaceGroupInfo) second).faceCount, ((FaceGroupInfo) first).faceCount));
        return TaskUtils.succeeded(List.class, groups);
    }

    /** The names given to face groups. */
    @Override
    public final Task requestFaceLabels(CancellationToken cancellationToken) {
        if (cancellationToken.isCancelled()) {
            return TaskUtils.cancelled(List.class);
        }
        ArrayList names = new ArrayList();
        for (int i = 0; i < this.faceGroups.size(); i++) {
            String name = this.faceGroups.valueAt(i).name;
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return TaskUtils.succeeded(List.class, names);
    }

    /** Up to limit faces of the group, best quality first. */
    @Override
    public final Task requestFaces(int groupId, int limit, CancellationSource cancellationSource) {
        if (cancellationSource.isCancelled()) {
            return TaskUtils.cancelled(List.class);
        }
        FaceGroupHolder group = this.faceGroups.get(groupId);
        if (group == null) {
            return TaskUtils.failed(List.class, new IllegalArgumentException("Face group #" + groupId + " not found."));
        }
        ArrayList groupFaces = new ArrayList(group.faces.size());
        for (int i = 0; i < group.faces.size(); i++) {
            groupFaces.add(group.faces.valueAt(i));
        }
        groupFaces.sort((first, second) -> Float.compare(((FaceInfo2) second).quality, ((FaceInfo2) first).quality));
        // A negative limit means no limit; with limit 3 and 10 faces, the 3 best are returned. The
        // sublist is copied into a new list.
        return TaskUtils.succeeded(List.class, limit >= 0 && groupFaces.size() > limit ? new ArrayList(groupFaces.subList(0, limit)) : groupFaces);
    }

    /** Up to limit face groups whose name contains the text. */
    @Override
    public final Task requestFaceSearch(int limit, CharSequence text, CancellationToken cancellationToken) {
        if (cancellationToken.isCancelled()) {
            return TaskUtils.cancelled(List.class);
        }
        PlainList groups = new PlainList();
        containsFaceGroup(text.toString(), groups);
        // A negative limit means no limit, as in requestFaces.
        return TaskUtils.succeeded(List.class, limit >= 0 && groups.size() > limit ? new ArrayList(groups.subList(0, limit)) : groups);
    }

    /** Removes the face from its face group (the user's "not this person"). */
    @Override
    public final Task requestFaceImage(int faceId, CancellationSource cancellationSource) {
        FaceInfo2 face = (FaceInfo2) this.faces.get(faceId);
        if (face == null) {
            Log.println(6, TaskUtils.galleryTag(getLogTag()), "changeFaceGroupAsync, face #" + faceId + " not found");
            return TaskUtils.failed(FaceInfo2.class, new IllegalArgumentException("Face #" + faceId + " not found."));
        }
        // The two FaceGroupChangeTask constructors differ only in argument order; the order picks
        // which one is made.
        Task task = TaskUtils.callOnExecutor(FaceInfo2.class, getExecutor(), cancellationSource, new FaceGroupChangeTask(face, this, faceId));
        task.addContinuation(new FaceGroupChangeTask(this, faceId, face));
        return task;
    }

    /** Moves every face of the merging group into the dominant one. */
    public final Task mergeFaceGroups(int mergingGroupId, int dominantGroupId, CancellationSource cancellationSource) {
        FaceGroupHolder group = this.faceGroups.get(mergingGroupId);
        if (group == null || this.faceGroups.get(dominantGroupId) == null) {
            return TaskUtils.failed(FaceGroupInfo.class, new IllegalArgumentException("Face group #" + (group == null ? mergingGroupId : dominantGroupId) + " not found."));
        }
        // The group's faces are gathered on this thread, before the executor runs.
        PlainList groupFaces = ObjectPools.obtainList();
        for (int i = 0; i < group.faces.size(); i++) {
            groupFaces.add(group.faces.valueAt(i));
        }
        // As above, the argument order picks the constructor, and the merging and dominant ids
        // swap places between the two calls.
        Task task = TaskUtils.callOnExecutor(FaceGroupInfo.class, getExecutor(), cancellationSource, new FaceGroupCombineTask2(groupFaces, this, dominantGroupId, mergingGroupId));
        task.addContinuation(new FaceGroupCombineTask2(this, groupFaces, mergingGroupId, dominantGroupId));
        return task;
    }

    public final boolean canResetFaceGroups() {
        // A reset needs both the loaded faces and the grouping engine.
        return this.facesLoaded && this.faceCluster != null;
    }

    /** Groups every face again from its base group, dropping the groups made since. */
    public final Task resetFaceGroups(CancellationToken cancellationToken) {
        return TaskUtils.callOnExecutor(kotlin.Unit.class, getExecutor(), cancellationToken, new FaceTaskAction(this.faceGroups.size(), 1, cancellationToken, this));
    }

    public final String getFaceGroupName(int groupId) {
        SharedPreferences prefs = this.preferences;
        // A missing name and missing preferences both read as an empty name.
        String name = prefs != null ? prefs.getString(FACE_GROUP_NAME_PREFIX + groupId, null) : null;
        return name != null ? name : "";
    }

    /** Renames the group; the name is kept in the preferences. False when the group is unknown. */
    public final boolean setFaceGroupName(int groupId, String name) {
        FaceGroupHolder group = this.faceGroups.get(groupId);
        if (group == null) {
            return false;
        }
        group.name = name;
        SharedPreferences prefs = this.preferences;
        if (prefs != null) {
            // apply writes the preferences in the background.
            prefs.edit().putString(FACE_GROUP_NAME_PREFIX + groupId, name).apply();
        }
        postEvent(FaceEvents.FACE_GROUP_UPDATED, new ErrorWithCode(groupId));
        return true;
    }

    public final void recycleBuffer(MutableIntSet buffer) {
        buffer.clear();
    }

    /** Reads the face extras of the pending media into mediaFaceMap. */
    public static void updateMediaFaces(BeldatecFaceManager manager) {
        if (manager.pendingFaceMedia.isEmpty()) {
            return;
        }
        MediaManagerImpl mediaManager = (MediaManagerImpl) manager.mediaManagerHolder.getValue();
        // The set is emptied first. A media that is gone, or has no usable face extras, is dropped
        // and not read again later.
        Object[] keys = manager.pendingFaceMedia.toArray();
        manager.pendingFaceMedia.clear();
        for (Object key : keys) {
            MediaInfo2 media = (MediaInfo2) mediaManager.getMediaInfo((MediaKey) key);
            if (media == null) {
                continue;
            }
            int[] ids = manager.getFaceIdsOfMedia(media);
            if (ids == null) {
                continue;
            }
            for (int id : ids) {
                manager.addMediaOfFace(id, (MediaKey) key);
                manager.dirtyFaceIds.add(id);
            }
        }
        // As in onFacesAddedOrUpdated, notifyTask waits until loading ends.
        if (manager.facesLoaded) {
            manager.notifyTask.postIfAbsent(0L);
        }
    }

    /**
     * Tells that the faces of the media changed; false when the media is gone, so its entry can
     * be dropped.
     */
    public static boolean notifyMediaChanged(MediaEvents mediaManager, BeldatecFaceManager faceManager, MediaKey key) {
        // mediaManager must be a MediaManagerImpl; any other type fails this cast.
        MediaInfo2 media = (MediaInfo2) ((MediaManagerImpl) mediaManager).getMediaInfo(key);
        if (media == null) {
            return false;
        }
        PooledMediaSet change = new PooledMediaSet();
        change.keys.add(key);
        change.items.add(media);
        faceManager.postEvent(FaceEvents.FACES_OF_MEDIA_UPDATED, change);
        // The media's face groups changed, not its extras: the manager sorts it into the face group sets again.
        ((MediaManagerImpl) mediaManager).sortedMediaSets.put(key, media);
        ((MediaManagerImpl) mediaManager).sceneRefreshLazy.requestRefresh(-1L);
        return true;
    }

    /** Posts FACE_GROUP_UPDATED for every group whose faces changed since the last run. */
    public static final class FaceGroupUpdate implements Runnable {
        public final BeldatecFaceManager manager;

        public FaceGroupUpdate(BeldatecFaceManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            BeldatecFaceManager manager = this.manager;
            MutableIntSet dirty = manager.dirtyGroupIds;
            if (dirty.getSize() == 0) {
                return;
            }
            PlainList ids = new PlainList();
            // Only groups that still exist are posted. Dirty ids of groups removed since then are
            // discarded by the clear below.
            for (int i = 0; i < manager.faceGroups.size(); i++) {
                int groupId = manager.faceGroups.keyAt(i);
                if (dirty.contains(groupId)) {
                    ids.add(groupId);
                }
            }
            // The set is cleared before posting, so a group marked while the events are posted
            // stays marked for the next run.
            dirty.clear();
            for (Object groupId : ids) {
                manager.postEvent(FaceEvents.FACE_GROUP_UPDATED, new ErrorWithCode((Integer) groupId));
            }
            if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag(manager.getLogTag()), "updateFaceGroups, " + ids.size() + " face group(s) updated");
            }
        }
    }
}
