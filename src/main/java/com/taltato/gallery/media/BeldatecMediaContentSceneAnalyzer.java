/*
 * Sorts photo and video thumbnails into scene categories with a native image classifier that it
 * sets up from app assets. initializeClassifiers exports the model file, loads the native
 * libraries, installs a license and builds the ClassifierDetect that classifyFrame reads through
 * the shared classifier field. Until that succeeds, classifyFrame only returns empty label arrays.
 * shouldAnalyze decides whether an item needs work and which thumbnail size and frame count to ask
 * for. analyzeAsync then runs a photo or video classification task on the lazily created executor
 * and attaches a continuation that receives the labels.
 */
package com.taltato.gallery.media;

import app.util.MathUtil;
import helpers.SceneEventsUtils;
import app.util.MediaUtils;

import app.protobuf.AssetExporter;

import app.core.BaseComponent;
import app.core.LazyComponent;
import app.core.MutableRef;
import app.core.ResourceFactory;

import app.media.MediaBackgroundTask;

import app.gallery.filter.BackgroundTask;

import app.media2.AnalysisMode;
import app.media2.ExtendedMediaInfo;
import app.media2.ExtendedMediaInfo2;
import app.media2.LazyInitSupplier;
import app.media2.MediaAnalyzerEvents;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.util.FaceFeatureGate;
import app.media2.MediaTask2;
import app.media2.Scene;
import app.media2.SceneEventsRegistry;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;
import app.media2.VideoWorkTask;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Trace;
import android.util.Log;
import android.util.SparseArray;

import com.beldatec.classifier.ClassifierDetect;
import com.beldatec.classifier.model.ClassifierParam;
import com.beldatec.classifier.model.ClassifierResult;
import com.beldatec.classifier.model.ResultCode;

import app.task.CancellationSource;
import app.task.OwnerTrackingLock;
import app.task.Task;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import app.util.StringFormatter;


import java.nio.charset.StandardCharsets;

import app.lazy.LazyPreferences;
import kotlin.Unit;

import androidx.collection.MutableIntIntMap;

import app.protobuf.Preconditions;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

public final class BeldatecMediaContentSceneAnalyzer extends BaseComponent implements MediaAnalyzer {
    public static final LazyPreferences sharedResources;
    public static final LazyPreferences runtimeErrorFactory;
    // The same lazy error as runtimeErrorFactory, under the name the classification tasks read.
    public static final LazyPreferences sharedPool;
    public ClassifierDetect classifier;
    public final LazyPreferences analysisExecutor;
    public final MutableIntIntMap resultCache;
    public final SparseArray sparseStore;
    public final LazyComponent configLazy;
    // Scene for each classifier label index
    public final Scene[] sceneCategories;
    public final LazyComponent settingsLazy;
    public final ArrayList results;
    public final HashSet seenKeys;
    public final String LOG_TAG;

    static {
        sharedResources = new LazyPreferences(new ResourceFactory(29));
        runtimeErrorFactory = new LazyPreferences(new LazyInitSupplier(0));
        sharedPool = runtimeErrorFactory;
    }

    /**
     * The int argument is ignored; every instance is built by the private no-argument constructor.
     */
    public BeldatecMediaContentSceneAnalyzer(int i) {
        this();
    }

    private BeldatecMediaContentSceneAnalyzer() {
        analysisExecutor = new LazyPreferences(new LazyInitSupplier(1));
        resultCache = new MutableIntIntMap();
        sparseStore = new SparseArray<>();
        configLazy = new LazyComponent(this, MediaEvents.class, null);
        // Position in this array is the label index, so order matters: inserting or moving an
        // entry shifts every later index. There are 94 entries (0 to 93), with NONE at both ends;
        // for example, index 3 gives DOG and index 26 gives CAR.
        sceneCategories = new Scene[]{Scene.NONE, Scene.ANIMAL, Scene.PET, Scene.DOG, Scene.CAT, Scene.PLANT, Scene.FLOWER, Scene.GRASS, Scene.TREE, Scene.LANDSCAPE, Scene.MOUNTAIN, Scene.SEA, Scene.BUILDING, Scene.RESTAURANT, Scene.BAR, Scene.SPORT_PLACE, Scene.GYM, Scene.MUSEUM, Scene.SHOPPING_MALL, Scene.AIRPORT, Scene.CLOTHES, Scene.BAG, Scene.COSMETIC, Scene.GLASSES, Scene.JEWELLERY, Scene.TRANSPORT, Scene.CAR, Scene.BOAT, Scene.FOOD, Scene.WESTERN_FOOD, Scene.SEAFOOD, Scene.FRUIT, Scene.WINE, Scene.RED_WINE, Scene.MUSICAL_INSTRUMENT, Scene.PIANO, Scene.ELECTRONIC_DEVICE, Scene.THREE_C, Scene.PHONE, Scene.COMPUTER, Scene.CAMERA, Scene.TEXT, Scene.SLIDES, Scene.SCREENSHOT, Scene.ACTIVITIES, Scene.SPORT, Scene.DINING, Scene.WEDDING, Scene.SHOW, Scene.BIRD, Scene.FISH, Scene.ROSE, Scene.CHERRY_BLOSSOM, Scene.FIREWORKS, Scene.NIGHT_SCAPE, Scene.WATERFALL, Scene.SKY, Scene.SNOW, Scene.SUNRISE_OR_SUNSET, Scene.CHURCH, Scene.TEMPLE, Scene.TOWER, Scene.PAVILION, Scene.PALACE, Scene.RECREATION, Scene.AMUSEMENT_PARK, Scene.AQUARIUM, Scene.ZOO, Scene.SKIRT, Scene.WEDDING_DRESS, Scene.AUTOMOBILE, Scene.TRAIN, Scene.METRO, Scene.DESSERT, Scene.SUSHI, Scene.HOTPOT, Scene.BARBECUE, Scene.DOCUMENT, Scene.MAP, Scene.DRAWING, Scene.CARTOON_AND_COMIC, Scene.DANCING, Scene.SINGING, Scene.BIRTHDAY, Scene.HUMAN, Scene.PEOPLE, Scene.BABY, Scene.SHOES, Scene.HAT, Scene.CREDENTIAL, Scene.ID_CARD, Scene.BANK_CARD, Scene.RECEIPT, Scene.NONE};
        settingsLazy = new LazyComponent(this, SceneEventsRegistry.class, null);
        results = new ArrayList<>();
        seenKeys = new HashSet<>();
        LOG_TAG = "BeldatecMediaContentSceneAnalyzer";
    }

    /** The vendor's scene classifier is used only on the devices whose features are set. */
    public static boolean isSupported() {
        // The same gate decides below whether the release or the debug license is loaded.
        return FaceFeatureGate.hasAnyFaceFlag();
    }

    @Override
    public final void onPrepare() {
        AnalysisMode mode = AnalysisMode.BACKGROUND;
    }

    @Override
    public final String getName() {
        return LOG_TAG;
    }

    @Override
    public final void onFirstInitialize() {
        ((ExecutorService) analysisExecutor.get()).submit(new MediaBackgroundTask(5, this));
        MediaAnalyzer.DEFAULT2.getClass();
        setProperty(MediaAnalyzerEvents.IS_READY, Boolean.TRUE);
    }

    public final ClassifierResult.ClassifierLabel[] classifyFrame(MediaInfo2 mediaInfo, Bitmap bitmap, int frameIndex) {
        // The field is read once into a local, so the null check and the later classifyImage call
        // use the same reference.
        ClassifierDetect detect = classifier;
        if (detect == null) {
            Log.println(6, TaskUtils.toLogTag(getTag()), "classifyFrame, no classifier");
            return new ClassifierResult.ClassifierLabel[0];
        }
        try {
            // The classifier is given ARGB_8888 bitmaps; any other config, or a null one, is
            // copied into an immutable ARGB_8888 bitmap and the caller's bitmap is left unchanged.
            Bitmap.Config config = bitmap.getConfig();
            Bitmap.Config argbConfig = Bitmap.Config.ARGB_8888;
            if (config != argbConfig) {
                Log.println(3, TaskUtils.toLogTag(getTag()), "classifyFrame, convert config of thumbnail frame [" + frameIndex + "] of media " + mediaInfo.getKey());
                bitmap = bitmap.copy(argbConfig, false);
            }
            // Orientation 0 is always passed, so no rotation information from mediaInfo reaches
            // the classifier.
            ClassifierResult result = detect.classifyImage(bitmap, ClassifierParam.ImageOrientation.IMAGE_ORIENTATION_0);
            if (result != null) {
                ClassifierResult.ClassifierLabel[] labels = result.labels;
                if (labels != null) {
                    return labels;
                }
            }
            // A null result or null labels becomes an empty array, so callers never receive null.
            return new ClassifierResult.ClassifierLabel[0];
        } catch (Throwable e) {
            Log.e(TaskUtils.toLogTag(getTag()), "classifyFrame, error occurred while classifying thumbnail frame [" + frameIndex + "] of media " + mediaInfo.getKey(), e);
            // Any failure, including errors thrown from native code, is logged and reported as "no
            // labels" instead of failing the surrounding task.
            return new ClassifierResult.ClassifierLabel[0];
        }
    }

    public final boolean initializeClassifiers() {
        try {
            // Once a classifier exists, later calls return at once and skip the delay and all
            // loading.
            if (classifier != null) {
                return true;
            }
            // wait 2 to 3 seconds before loading the models
            Thread.sleep(MathUtil.toLong(Math.random() * 1000L) + 2000L);
            AssetManager assets = requireApplication().getResources().getAssets();
            // Each Trace section is closed in a finally block, so it also ends on the early return
            // false paths inside.
            Trace.beginSection("TMCSA export models");
            File file;
            try {
                File dir = requireApplication().getDir("st_media_content_scene_analyzer", 0);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.println(6, TaskUtils.toLogTag(getTag()), "initializeClassifiers, unable to create model directory '" + dir.getAbsolutePath() + "'");
                        return false;
                    }
                    String tag = getTag();
                    if (LogConfig.VERBOSE) {
                        Log.println(2, TaskUtils.toLogTag(tag), "initializeClassifiers, model directory '" + dir.getAbsolutePath() + "' created");
                    }
                } else {
                    // An existing path that is a plain file stops initialization, because the
                    // model cannot be exported into it.
                    if (!dir.isDirectory()) {
                        Log.println(6, TaskUtils.toLogTag(getTag()), "initializeClassifiers, '" + dir.getAbsolutePath() + "' is not a directory");
                        return false;
                    }
                    String tag = getTag();
                    if (LogConfig.VERBOSE) {
                        Log.println(2, TaskUtils.toLogTag(tag), "initializeClassifiers, model directory: " + dir.getAbsolutePath());
                    }
                }
                try {
                    // The exported file is kept for the ClassifierDetect constructor further down;
                    // any export failure ends initialization with false.
                    file = AssetExporter.exportAsset(assets, "M_Image_Classifier_Classify_Cnn_v3.4.8.model", dir);
                } catch (Throwable e) {
                    Log.e(TaskUtils.toLogTag(getTag()), "initializeClassifiers, unable to export model M_Image_Classifier_Classify_Cnn_v3.4.8.model", e);
                    return false;
                }
            } finally {
                Trace.endSection();
            }
            try {
                // Both libraries load before any ClassifierDetect static call such as getVersion
                // or initLicense, and a failure in either returns false.
                System.loadLibrary("stmobile_classifier");
                System.loadLibrary("jni_classifier_api");
            } catch (Throwable e) {
                Log.e(TaskUtils.toLogTag(getTag()), "initializeClassifiers, unable to load native libraries", e);
                return false;
            }
            String versionTag = getTag();
            if (LogConfig.VERBOSE) {
                Log.println(2, TaskUtils.toLogTag(versionTag), String.valueOf(StringFormatter.concat("initializeClassifiers, version: ", ClassifierDetect.getVersion())));
            }
            try {
                Trace.beginSection("TMCSA init license");
                try {
                    String licenseName;
                    // Release builds of the gate get the release license; otherwise a warning is
                    // logged and the debug license is used.
                    if (FaceFeatureGate.hasAnyFaceFlag()) {
                        licenseName = "classifier_license_release_20241015.lic";
                    } else {
                        Log.println(5, TaskUtils.toLogTag(getTag()), "initializeClassifiers, use debug license");
                        licenseName = "classify_license_debug.lic";
                    }
                    InputStream stream = assets.open(licenseName);
                    String license;
                    try {
                        // The license file is read whole as UTF-8 text; on a read error the stream
                        // is closed with the error kept as suppressed and the error is rethrown,
                        // and on success it is closed explicitly.
                        byte[] bytes = Preconditions.readAllBytes(stream);
                        Charset charset = StandardCharsets.UTF_8;
                        license = new String(bytes, charset);
                    } catch (Throwable e) {
                        Preconditions.closeWithSuppressed(stream, e);
                        throw e;
                    }
                    stream.close();
                    // A rejected license is only logged: initialization still goes on to create
                    // the engine, and the return value depends on that step alone.
                    if (ClassifierDetect.initLicense(license) == ResultCode.STM_OK) {
                        Log.println(3, TaskUtils.toLogTag(getTag()), "initializeClassifiers, license setup");
                    } else {
                        Log.println(6, TaskUtils.toLogTag(getTag()), "initializeClassifiers, unable to setup license");
                    }
                } finally {
                    Trace.endSection();
                }
            } catch (Throwable e) {
                Log.e(TaskUtils.toLogTag(getTag()), "initializeClassifiers, unable to setup license", e);
                return false;
            }
            try {
                Trace.beginSection("TMCSA init engine");
                try {
                    // The engine is built from the exported model's absolute path; if the
                    // constructor throws, the error is logged, classifier stays null and the
                    // method returns false.
                    classifier = new ClassifierDetect(file.getAbsolutePath());
                } finally {
                    Trace.endSection();
                }
                Log.println(3, TaskUtils.toLogTag(getTag()), "initializeClassifiers, photo classifier created");
            } catch (Throwable e) {
                Log.e(TaskUtils.toLogTag(getTag()), "initializeClassifiers, unable to create photo classifier", e);
            }
            return classifier != null;
        } catch (Throwable e) {
            // Failures not handled above, such as an InterruptedException from the sleep or errors
            // from requireApplication, propagate unchecked to the caller.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Task analyzeAsync(MediaInfo2 mediaInfo, ThumbnailSource2 thumbnailSource2, CancellationSource cancellationSource) {
        Task task;
        // Photos use only frame 0 of the thumbnail, videos use every frame, and any other media
        // type gets CANCELLED_TASK, which still goes through the continuation below.
        if (mediaInfo instanceof ExtendedMediaInfo) {
            Bitmap bitmap;
            if (thumbnailSource2 == null || (bitmap = thumbnailSource2.getBitmap(0)) == null) {
                Log.println(6, TaskUtils.toLogTag(getTag()), String.valueOf(StringFormatter.concat("analyzeMediaAsync, no frame of thumbnail for photo ", mediaInfo.getKey())));
                // A missing thumbnail is thrown synchronously as the shared lazily created error,
                // before any task is scheduled.
                throw (RuntimeException) runtimeErrorFactory.get();
            }
            OwnerTrackingLock ownerTrackingLock = Task.sharedLock;
            ExecutorService executor = (ExecutorService) analysisExecutor.get();
            task = TaskUtils.callOnExecutor(ClassifierResult.ClassifierLabel[].class, executor, cancellationSource, new MediaTask2(cancellationSource, this, mediaInfo, bitmap, 5));
        } else if (mediaInfo instanceof ExtendedMediaInfo2) {
            if (thumbnailSource2 == null) {
                Log.println(6, TaskUtils.toLogTag(getTag()), String.valueOf(StringFormatter.concat("analyzeMediaAsync, no frames of thumbnail for video ", mediaInfo.getKey())));
                throw (RuntimeException) runtimeErrorFactory.get();
            }
            int frameCount = thumbnailSource2.getFrameCount();
            // Every frame must be present: with frameCount 3, frames 0 to 2 are collected, and a
            // single null frame aborts the whole video.
            Bitmap[] bitmaps = new Bitmap[frameCount];
            for (int i = 0; i < frameCount; i++) {
                Bitmap bitmap = thumbnailSource2.getBitmap(i);
                if (bitmap == null) {
                    Log.println(6, TaskUtils.toLogTag(getTag()), "analyzeMediaAsync, no frame [" + i + "] of thumbnail for video " + mediaInfo.getKey());
                    throw (RuntimeException) runtimeErrorFactory.get();
                }
                bitmaps[i] = bitmap;
            }
            OwnerTrackingLock ownerTrackingLock = Task.sharedLock;
            ExecutorService executor = (ExecutorService) analysisExecutor.get();
            task = TaskUtils.callOnExecutor(ClassifierResult.ClassifierLabel[].class, executor, cancellationSource, new VideoWorkTask(frameCount, 0, cancellationSource, this, bitmaps, mediaInfo));
        } else {
            task = Task.CANCELLED_TASK;
        }
        // The continuation is attached to all three branches, so it also runs for the cancelled
        // task of unsupported media.
        return task.continueWithHandler(Unit.class, handler, cancellationSource, new BackgroundTask(15, mediaInfo, this));
    }

    @Override
    public final boolean shouldAnalyze(MediaInfo2 mediaInfo, MutableRef thumbSizeRef, MutableRef thumbFrameCountRef) {
        // An item is skipped only when the registry already records it and MediaUtils.isAnalyzed
        // also reports it for "tmcsa.av" and 1; if either check fails, analysis is requested.
        if (!SceneEventsUtils.isRecorded((SceneEventsRegistry) settingsLazy.getValue(), mediaInfo) || !MediaUtils.isAnalyzed(mediaInfo, "tmcsa.av", 1)) {
            if (mediaInfo instanceof ExtendedMediaInfo) {
                // Photos only set the thumbnail size; thumbFrameCountRef is left untouched.
                thumbSizeRef.value = ThumbnailSize.SCREEN_INNER;
                return true;
            }
            if (mediaInfo instanceof ExtendedMediaInfo2) {
                long frameCount = ((ExtendedMediaInfo2) mediaInfo).getFrameCount();
                // Videos with more than 300000 frames are never analyzed. For example, 45000
                // frames gives ceil(1.5) + 1 = 3 thumbnail frames, 0 gives 1, and the limit 300000
                // gives 11.
                if (frameCount <= 300000L) {
                    thumbSizeRef.value = ThumbnailSize.EMBEDDED;
                    // one extra frame for every started 30000 units
                    thumbFrameCountRef.value = MathUtil.toInt((float) Math.ceil((float) frameCount / 30000L)) + 1;
                    return true;
                }
            }
        }
        return false;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets callers write "throw sneakyThrow(e)", so the compiler sees a
        // throw; the method itself never returns normally.
        throw (T) thrown;
    }
}
