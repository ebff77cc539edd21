/*
 * Runs on-device face analysis of gallery photos with a native face library. On first
 * initialization it resolves the face manager and queues a background task on the analysis
 * executor. initializeEngine exports two model assets into a private app directory, loads the
 * native libraries, installs a license, and then builds the attribute, detector and verifier
 * objects that it keeps in public fields. shouldAnalyze decides whether face results stored as
 * media extras are still current, clearing them and asking for a screen-sized thumbnail when they
 * are not. analyzeAsync runs face extraction on that thumbnail on the executor and hands three
 * pooled result lists to a follow-up step bound to the manager.
 */
package com.taltato.gallery.media;

import app.lazy.LazyPreferences;
import kotlin.Unit;

import app.protobuf.Preconditions;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import app.core.BaseComponent;
import app.core.LazyComponent;
import app.core.MutableRef;
import app.core.ResourceFactory;

import app.entry.callbacks.SwitchLambda;

import app.gallery.filter.TaskContinuation;

import java.nio.charset.StandardCharsets;

import app.media.MediaBackgroundTask;

import app.media2.AnalysisMode;
import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.FaceExtractTask;
import app.media2.FaceManager;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaTaskFunction;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;

import app.protobuf.AssetExporter;
import app.protobuf.ObjectPools;

import app.util.StringFormatter;

import app.task.CancellationSource;
import app.task.OwnerTrackingLock;
import app.task.Task;

import app.util.ReleaseChecker;
import app.util.MathUtil;
import app.util.MediaOperations;
import app.util.MediaUtils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Trace;
import android.util.Log;
import android.util.SparseArray;

import com.beldatec.faceapi.FaceAttribute;
import com.beldatec.faceapi.FaceDetect;
import com.beldatec.faceapi.FaceVerify;
import com.beldatec.faceapi.LicenseHelper;
import com.beldatec.faceapi.model.FaceConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public final class BeldatecFaceAnalyzer extends BaseComponent implements MediaAnalyzer {
    /**
     * Error values are created lazily on first get. analyzeAsync casts two of them to
     * RuntimeException when it returns a failed task.
     */
    public static final LazyPreferences INIT_ERROR = new LazyPreferences(new ResourceFactory(23));
    public static final LazyPreferences NO_THUMBNAIL_ERROR = new LazyPreferences(new ResourceFactory(24));
    public static final LazyPreferences ENGINE_UNAVAILABLE_ERROR = new LazyPreferences(new ResourceFactory(25));

    /**
     * All three engine objects stay null until initializeEngine succeeds. faceVerifier is assigned
     * last, and initializeEngine treats a non-null verifier as proof that set-up has already
     * finished. After a failed creation, all three are released and reset to null.
     */
    public FaceAttribute faceAttribute;
    public FaceDetect faceDetector;
    public FaceVerify faceVerifier;
    /**
     * The executor is resolved lazily and cast to ExecutorService. Both the start-up task from
     * onFirstInitialize and every face extraction in analyzeAsync are submitted to it.
     */
    public final LazyPreferences analysisExecutor = new LazyPreferences(new ResourceFactory(26));
    /**
     * The manager is resolved lazily. Its value is checked with instanceof BeldatecFaceManager
     * before use, and any other type is treated as unavailable.
     */
    public final LazyComponent managerRef = new LazyComponent(this, FaceManager.class, new SwitchLambda(8, this));
    /**
     * shouldAnalyze casts this value to MediaManagerImpl to ask whether a media key is still known
     * before it requests analysis.
     */
    public final LazyComponent mediaManagerRef = new LazyComponent(this, MediaEvents.class, null);

    /**
     * The argument is ignored; construction always goes through the private no-argument
     * constructor.
     */
    public BeldatecFaceAnalyzer(int unused) {
        this();
    }

    private BeldatecFaceAnalyzer() {
    }

    @Override
    public final void onPrepare() {
        AnalysisMode analysisMode = AnalysisMode.BACKGROUND;
    }

    @Override
    public final String getName() {
        return "BeldatecFaceAnalyzer";
    }

    /**
     * The manager reference is initialized before the background task is submitted. submit returns
     * at once, so this method finishes before the queued task has run.
     */
    @Override
    public final void onFirstInitialize() {
        requireApplication();
        this.managerRef.initialize();
        ((ExecutorService) this.analysisExecutor.get()).submit(new MediaBackgroundTask(3, this));
    }

    /**
     * Returns true at once when the verifier already exists. Otherwise it runs its stages in
     * order: export both models, load the native libraries, install the license, create the engine
     * objects. Each failing stage logs and returns false. Only the last stage has built anything
     * that must be released, so it is the only one that cleans up.
     */
    public final boolean initializeEngine() {
        try {
            if (this.faceVerifier != null) {
                return true;
            }
            // Staggers engine start-up by two to three seconds
            Thread.sleep(MathUtil.roundToLong(Math.random() * 1000L) + 2000L);
            AssetManager assets = requireApplication().getResources().getAssets();
            // This file is used by FaceAttribute below. A null result means exportModel has
            // already logged the cause.
            File findAttribute = exportModel("M_FaceGroup_Attribute_Muti_Quality_Cover.1.1.0.model");
            if (findAttribute == null) {
                String tag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, unable to load face attribute model");
                return false;
            }
            // This file is passed to the FaceVerify constructor.
            File findAttribute2 = exportModel("M_FaceGroup_M_Verify_Mobilenetv2T6_RGB_Common_3.118.0.model");
            if (findAttribute2 == null) {
                String tag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, unable to load face extraction model");
                return false;
            }
            // Throwable is caught because a failed library load raises an Error such as
            // UnsatisfiedLinkError, which a catch of Exception would miss.
            try {
                System.loadLibrary("cvface_api");
                System.loadLibrary("jni_cvface_api");
            } catch (Throwable th5) {
                String tag = LogConfig.TAG;
                Log.e(TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, unable to load native libraries", th5);
                return false;
            }
            try {
                Trace.beginSection("TFA init license");
                try {
                    List faceMediaKeys = BeldatecFaceManager.faceMediaKeys;
                    String faceDetectLicenseFileName;
                    // Release builds read the release license asset. Every other build logs a
                    // warning and reads the debug license.
                    if (ReleaseChecker.isReleaseBuild()) {
                        faceDetectLicenseFileName = "cluster_license_release_20241015.lic";
                    } else {
                        String tag = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "initializeFaceCluster, use debug license");
                        faceDetectLicenseFileName = "cluster_license_debug.lic";
                    }
                    // The stream is closed by hand on both paths. On a read failure,
                    // closeSuppressed closes it and the original throwable is rethrown. On
                    // success, close() runs once the string has been decoded.
                    InputStream open = assets.open(faceDetectLicenseFileName);
                    String licenseString;
                    try {
                        Preconditions.checkNotNull(open);
                        byte[] readAllBytes = Preconditions.readAllBytes(open);
                        Charset charset = StandardCharsets.UTF_8;
                        // The license text is decoded as UTF-8 before it is passed to the library
                        // as a String.
                        licenseString = new String(readAllBytes, charset);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } catch (Throwable th2) {
                            Preconditions.closeSuppressed(open, th);
                            throw th2;
                        }
                    }
                    open.close();
                    // A non-zero return counts as failure, but it is only logged at error level.
                    // Engine creation still goes ahead. Only an exception in this block makes the
                    // method return false.
                    int initLicense = LicenseHelper.initLicense(licenseString);
                    if (initLicense != 0) {
                        String tag = LogConfig.TAG;
                        Log.println(6, TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, unable to setup license");
                    } else {
                        String tag = LogConfig.TAG;
                        Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, license setup");
                    }
                } finally {
                    Trace.endSection();
                }
            } catch (Throwable th3) {
                String tag = LogConfig.TAG;
                Log.e(TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, unable to setup license", th3);
                return false;
            }
            try {
                Trace.beginSection("TFA init engine");
                try {
                    String absolutePath = findAttribute.getAbsolutePath();
                    // The attribute engine and the detector share the same image resize setting.
                    FaceConfig.FaceImageResize faceImageResize = FaceConfig.FaceImageResize.RESIZE_1080W;
                    this.faceAttribute = new FaceAttribute(absolutePath, faceImageResize);
                    String tag = LogConfig.TAG;
                    Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, face attribute created");
                    this.faceDetector = new FaceDetect(faceImageResize);
                    Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, face detector created");
                    String absolutePath2 = findAttribute2.getAbsolutePath();
                    // Created last, so a non-null verifier means the whole engine was built.
                    this.faceVerifier = new FaceVerify(absolutePath2);
                    Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, face feature extractor created");
                } finally {
                    Trace.endSection();
                }
                return true;
            } catch (Throwable th4) {
                String tag = LogConfig.TAG;
                Log.e(TaskUtils.galleryTag(this.getComponentName()), "initializeEngine, failed to create engine", th4);
                FaceAttribute faceAttribute = this.faceAttribute;
                if (faceAttribute != null) {
                    faceAttribute.release();
                }
                this.faceAttribute = null;
                FaceDetect faceDetect = this.faceDetector;
                if (faceDetect != null) {
                    faceDetect.release();
                }
                this.faceDetector = null;
                FaceVerify faceVerify = this.faceVerifier;
                if (faceVerify != null) {
                    faceVerify.release();
                }
                this.faceVerifier = null;
                return false;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Makes sure the private model directory exists, then exports the named asset into it. Returns
     * the exported file, or null when the directory cannot be made, the path is not a directory,
     * or the export throws. Every failure is logged first, so callers only need to check for null.
     */
    public final File exportModel(String modelName) {
        AssetManager assets = requireApplication().getResources().getAssets();
        // The finally block at the end closes this trace section on every return, including the
        // early null returns.
        Trace.beginSection("TFA export models");
        try {
            // Mode 0 asks for a directory private to the app.
            File dir = requireApplication().getDir("st_face_group_analyzer", 0);
            String tag;
            String s;
            if (!dir.exists()) {
                // A failed mkdirs ends the export with null, and no asset is copied.
                if (!dir.mkdirs()) {
                    tag = LogConfig.TAG;
                    String title = TaskUtils.galleryTag(this.getComponentName());
                    String apply2 = "initializeModel, unable to create model directory '" + dir.getAbsolutePath() + "'";
                    if (apply2 == null || (s = apply2.toString()) == null) {
                        s = "null";
                    }
                    Log.println(6, title, s);
                    return null;
                }
                String tag4 = LogConfig.TAG;
                String tag2 = getComponentName();

                // The verbose messages in both branches are written only when debug logging is on.
                boolean debug = LogConfig.debugEnabled;
                if (debug) {
                    String title3 = TaskUtils.galleryTag(tag2);
                    String apply3 = "initializeModel, model directory '" + dir.getAbsolutePath() + "' created";
                    String s2 = "null";
                    if (apply3 != null) {
                        String s3 = apply3.toString();
                        if (s3 != null) {
                            s2 = s3;
                        }
                    }
                    Log.println(2, title3, s2);
                }
            } else {
                // The path exists but is a plain file, so no model can be placed there.
                if (!dir.isDirectory()) {
                    tag = LogConfig.TAG;
                    String title = TaskUtils.galleryTag(this.getComponentName());
                    String apply2 = "initializeModel, '" + dir.getAbsolutePath() + "' is not a directory";
                    if (apply2 == null || (s = apply2.toString()) == null) {
                        s = "null";
                    }
                    Log.println(6, title, s);
                    return null;
                }
                String tag4 = LogConfig.TAG;
                String tag2 = getComponentName();

                boolean debug = LogConfig.debugEnabled;
                if (debug) {
                    String title3 = TaskUtils.galleryTag(tag2);
                    String apply3 = "initializeModel, model directory: " + dir.getAbsolutePath();
                    String s2 = "null";
                    if (apply3 != null) {
                        String s3 = apply3.toString();
                        if (s3 != null) {
                            s2 = s3;
                        }
                    }
                    Log.println(2, title3, s2);
                }
            }
            // An exporter failure is logged together with its throwable, and null is returned,
            // which initializeEngine treats as a failed stage.
            try {
                Preconditions.checkNotNull(assets);
                File exportAsset = AssetExporter.exportAsset(assets, modelName, dir);
                return exportAsset;
            } catch (Throwable th) {
                Throwable th2 = th;
                String tag3 = LogConfig.TAG;
                String title2 = TaskUtils.galleryTag(this.getComponentName());
                String apply2 = "initializeModel, unable to export model ".concat(modelName);
                String s1;
                if (apply2 == null || (s1 = apply2.toString()) == null) {
                    s1 = "null";
                }
                Log.e(title2, s1, th2);
                return null;
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * A failed task is returned when the manager is unavailable, or when extended media has no
     * thumbnail bitmap. For extended media with a bitmap, extraction runs on the analysis executor
     * and fills three pooled lists. The manager-bound step then runs with the same lists, and a
     * final continuation also gets them. Every other media type returns the cancelled task.
     */
    @Override
    public final Task analyzeAsync(MediaInfo2 mediaInfo, ThumbnailSource2 thumbnailSource2, CancellationSource cancellationSource) {
        Object read;

        Object value = this.managerRef.getValue();
        BeldatecFaceManager beldatecFaceManager = null;
        if (value instanceof BeldatecFaceManager) {
            beldatecFaceManager = (BeldatecFaceManager) value;
        }

        if (beldatecFaceManager == null) {
            OwnerTrackingLock lock = Task.sharedLock;
            return TaskUtils.failedTask(Unit.class, (RuntimeException) ENGINE_UNAVAILABLE_ERROR.get());
        }

        // Three pooled lists are taken before the media type is checked. The non-extended path
        // hands them back to the pool straight away.
        AtomicLong atomicLong = CollectionTracking.arrayListIds;
        PlainList obtainList2 = ObjectPools.obtainList();
        PlainList obtainList3 = ObjectPools.obtainList();
        PlainList obtainList4 = ObjectPools.obtainList();
        if (mediaInfo instanceof ExtendedMediaInfo) {
            // Only frame 0 is read. A missing thumbnail source and a source that returns no bitmap
            // are handled the same way.
            if (thumbnailSource2 == null || (read = thumbnailSource2.getBitmap(0)) == null) {
                read = null;
            }

            if (read == null) {
                String tag = LogConfig.TAG;
                String title = TaskUtils.galleryTag(this.getComponentName());
                String format = StringFormatter.concat("analyzeMediaAsync, no thumbnail frame of photo ", mediaInfo.getKey());
                String apply = "null";
                if (format != null && (apply = format.toString()) == null) {
                    apply = "null";
                }
                Log.println(6, title, apply);

                OwnerTrackingLock lock = Task.sharedLock;
                return TaskUtils.failedTask(Unit.class, (RuntimeException) NO_THUMBNAIL_ERROR.get());
            }
            OwnerTrackingLock lock = Task.sharedLock;
            ExecutorService executorService = (ExecutorService) this.analysisExecutor.get();
            // The extraction task writes into the three lists. The MediaTaskFunction step is
            // chained after it and receives the same list instances, along with the manager, the
            // media info and the thumbnail source.
            Task continueWithHandlerAsync = TaskUtils.callOnExecutor(Unit.class, executorService, cancellationSource, new FaceExtractTask(cancellationSource, this, (Bitmap) read, obtainList2, obtainList3, obtainList4, mediaInfo)).continueWithHandlerAsync(Unit.class, handler, cancellationSource, new MediaTaskFunction(beldatecFaceManager, mediaInfo, thumbnailSource2, obtainList2, obtainList3, obtainList4, cancellationSource));
            // Registered on the final chained task, so it receives the three lists only after both
            // earlier steps are done.
            continueWithHandlerAsync.addContinuation(new TaskContinuation(obtainList2, obtainList3, obtainList4, 17));
            return continueWithHandlerAsync;
        }
        // These lists were never handed to a task, so they go back to the pool at once.
        ObjectPools.recycleList(obtainList2);
        ObjectPools.recycleList(obtainList3);
        ObjectPools.recycleList(obtainList4);
        // ExtendedMediaInfo2 and every other non-extended type get the same cancelled task.
        if (mediaInfo instanceof ExtendedMediaInfo2) {
            return Task.CANCELLED_TASK;
        }
        return Task.CANCELLED_TASK;
    }

    /**
     * Returns true only when all of these hold: the manager is available, the media is
     * ExtendedMediaInfo, its stored face extras are missing or stale, and the media manager still
     * has its key. In that case thumbSizeRef is set to SCREEN_INNER. thumbFrameCountRef is never
     * written.
     */
    @Override
    public final boolean shouldAnalyze(MediaInfo2 mediaInfo, MutableRef thumbSizeRef, MutableRef thumbFrameCountRef) {
        try {
            Object value = this.managerRef.getValue();
            BeldatecFaceManager manager;
            if (value instanceof BeldatecFaceManager) {
                manager = (BeldatecFaceManager) value;
            } else {
                manager = null;
            }
            if (manager != null && mediaInfo instanceof ExtendedMediaInfo) {
                boolean extrasValid;
                // Without a version extra, the media counts as never analyzed. Nothing is cleared,
                // because there is no record to remove.
                if (MediaUtils.hasMediaExtra(mediaInfo, "tfm.f.v")) {
                    // The stored version must equal 4. Any other version clears the face extras
                    // further down.
                    boolean matchesMediaExtra = MediaUtils.isMediaExtraVersion(mediaInfo, "tfm.f.v", 4);
                    List faceMediaKeys = BeldatecFaceManager.faceMediaKeys;
                    LazyComponent managerMediaRef = manager.mediaManagerRef;
                    if (matchesMediaExtra) {
                        // The stored date-taken and last-modified values must both match the
                        // media's current ones. After an edit, for example, the modified time
                        // differs, so the old record is cleared.
                        if (MediaUtils.matchesMediaExtra(mediaInfo, "tfm.f.ds", mediaInfo.getDateTaken())
                                && MediaUtils.matchesMediaExtra(mediaInfo, "tfm.f.lmt", mediaInfo.getDateModified())) {
                            Object attribute = mediaInfo.getAttributes().get("tfm.f");
                            // Version and dates match but no face list is stored, so the record is
                            // accepted as current.
                            if (attribute == null) {
                                extrasValid = true;
                            } else {
                                // Known faces, keyed by face id. Each id stored in the media must
                                // be present here.
                                SparseArray faces = manager.faces;
                                boolean checkFacesInMediaExtras;
                                if (attribute instanceof JSONArray) {
                                    JSONArray faceArray = (JSONArray) attribute;
                                    int length = faceArray.length();
                                    checkFacesInMediaExtras = true;
                                    // The first id missing from faces is logged, and the record is
                                    // rejected. For example, [3, 7] with only face 3 known rejects
                                    // at 7. Items that are not numbers become id 0, so they pass
                                    // only if face 0 is known.
                                    for (int index = 0; index < length; index++) {
                                        Object item = faceArray.get(index);
                                        int faceId;
                                        if (item instanceof Integer) {
                                            faceId = ((Number) item).intValue();
                                        } else if (item instanceof Number) {
                                            faceId = ((Number) item).intValue();
                                        } else {
                                            faceId = 0;
                                        }
                                        if (faces.contains(faceId)) {
                                            continue;
                                        }
                                        String tag = LogConfig.TAG;
                                        String title = TaskUtils.galleryTag(manager.getComponentName());
                                        String message = "checkFacesInMediaExtras, unknown face in media " + mediaInfo.getKey()
                                                + ": #" + faceId;
                                        String s;
                                        if (message == null || (s = message.toString()) == null) {
                                            s = "null";
                                        }
                                        Log.println(6, title, s);
                                        checkFacesInMediaExtras = false;
                                        break;
                                    }
                                    // An empty face array is also rejected, and logged as a
                                    // warning rather than an error.
                                    if (checkFacesInMediaExtras && faceArray.length() == 0) {
                                        String tag = LogConfig.TAG;
                                        String title = TaskUtils.galleryTag(manager.getComponentName());
                                        String message = StringFormatter.concat("checkFacesInMediaExtras, empty faces in media ",
                                                mediaInfo.getKey());
                                        String s;
                                        if (message == null || (s = message.toString()) == null) {
                                            s = "null";
                                        }
                                        Log.println(5, title, s);
                                        checkFacesInMediaExtras = false;
                                    }
                                } else if (attribute instanceof List) {
                                    List faceList = (List) attribute;
                                    int size = faceList.size();
                                    checkFacesInMediaExtras = true;
                                    for (int index = 0; index < size; index++) {
                                        Object item = faceList.get(index);
                                        int faceId;
                                        if (item instanceof Integer) {
                                            faceId = ((Number) item).intValue();
                                        } else if (item instanceof Number) {
                                            faceId = ((Number) item).intValue();
                                        } else {
                                            faceId = 0;
                                        }
                                        if (faces.contains(faceId)) {
                                            continue;
                                        }
                                        String tag = LogConfig.TAG;
                                        String title = TaskUtils.galleryTag(manager.getComponentName());
                                        String message = "checkFacesInMediaExtras, unknown face in media " + mediaInfo.getKey()
                                                + ": #" + faceId;
                                        String s;
                                        if (message == null || (s = message.toString()) == null) {
                                            s = "null";
                                        }
                                        Log.println(6, title, s);
                                        checkFacesInMediaExtras = false;
                                        break;
                                    }
                                    if (checkFacesInMediaExtras && faceList.isEmpty()) {
                                        String tag = LogConfig.TAG;
                                        String title = TaskUtils.galleryTag(manager.getComponentName());
                                        String message = StringFormatter.concat("checkFacesInMediaExtras, empty faces in media ",
                                                mediaInfo.getKey());
                                        String s;
                                        if (message == null || (s = message.toString()) == null) {
                                            s = "null";
                                        }
                                        Log.println(5, title, s);
                                        checkFacesInMediaExtras = false;
                                    }
                                } else {
                                    String tag = LogConfig.TAG;
                                    String title = TaskUtils.galleryTag(manager.getComponentName());
                                    MediaKey key = mediaInfo.getKey();
                                    String simpleName = attribute.getClass().getSimpleName();
                                    String message = "checkFacesInMediaExtras, unknown type of faces in media " + key + ": "
                                            + simpleName;
                                    String s;
                                    if (message == null || (s = message.toString()) == null) {
                                        s = "null";
                                    }
                                    Log.println(6, title, s);
                                    checkFacesInMediaExtras = false;
                                }
                                if (checkFacesInMediaExtras) {
                                    extrasValid = true;
                                } else {
                                    // All keys in BeldatecFaceManager.faceMediaKeys are cleared
                                    // together, so no partial face record is left behind.
                                    MediaOperations.clearMediaExtras((MediaEvents) managerMediaRef.getValue(), mediaInfo.getKey(), faceMediaKeys);
                                    extrasValid = false;
                                }
                            }
                        } else {
                            // The dates no longer match, so the whole face record is removed and
                            // the media counts as unanalyzed.
                            MediaOperations.clearMediaExtras((MediaEvents) managerMediaRef.getValue(), mediaInfo.getKey(), faceMediaKeys);
                            extrasValid = false;
                        }
                    } else {
                        // Wrong version: the record is removed just as for stale dates.
                        String tag = LogConfig.TAG;
                        manager.getComponentName();
                        MediaOperations.clearMediaExtras((MediaEvents) managerMediaRef.getValue(), mediaInfo.getKey(), faceMediaKeys);
                        extrasValid = false;
                    }
                } else {
                    extrasValid = false;
                }
                // Invalid extras lead to analysis only while the media manager still has the key.
                // Otherwise the method falls through to false.
                if (!extrasValid) {
                    MediaEvents mediaManager = (MediaEvents) this.mediaManagerRef.getValue();
                    MediaKey key = mediaInfo.getKey();
                    if (((MediaManagerImpl) mediaManager).hasMedia(key)) {
                        thumbSizeRef.value = ThumbnailSize.SCREEN_INNER;
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
