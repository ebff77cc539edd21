/*
 * Runs one of six background jobs chosen by kind, with target cast to suit: duplicating an asset
 * file descriptor, running a descriptor-producing function, initializing a segmentation processor,
 * a face analyzer or a scene analyzer, or setting up a face cluster. Kind 4 returns true at once
 * if the cluster exists; otherwise it sleeps a random delay, prepares the working directory,
 * exports the model asset, loads native libraries, sets up the license and builds the FaceCluster,
 * returning false at the first step that throws. On that path call blocks for at least two
 * seconds.
 */
package app.media;

import app.protobuf.Preconditions;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import kotlin.jvm.functions.Function0;

import kotlin.text.Charsets;

import app.lazy.LazyPreferences;

import app.media2.SegmentationProcessor;

import app.protobuf.AssetExporter;

import app.util.MathUtil;
import app.util.ReleaseChecker;

import com.taltato.gallery.media.BeldatecFaceAnalyzer;
import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.BeldatecMediaContentSceneAnalyzer;
import com.beldatec.faceapi.FaceCluster;
import com.beldatec.faceapi.LicenseHelper;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

public final class MediaBackgroundTask implements Callable {
    /**
     * 0 to 4 have their own cases; any other value runs the scene analyzer's classifier setup.
     */
    public final int kind;
    public final Object target;

    public MediaBackgroundTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object call() throws IOException, InterruptedException {
        Object obj = this.target;
        switch (kind) {
            case 0: {
                AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) obj;
                {
                    // dup makes a new descriptor for the same file, so the returned
                    // AssetFileDescriptor can be closed independently of the original.
                    ParcelFileDescriptor dup = assetFileDescriptor.getParcelFileDescriptor().dup();
                    {
                        long startOffset = assetFileDescriptor.getStartOffset();
                        long length = assetFileDescriptor.getLength();
                        // Copies offset and length, so the copy covers the same byte range inside
                        // the file.
                        return new AssetFileDescriptor(dup, startOffset, length);
                    }
                }
            }
            case 1: {
                SegmentationProcessor processor = (SegmentationProcessor) obj;
                {
                    return processor.initialize();
                }
            }
            case 2: {
                Function0 action = (Function0) obj;
                {
                    // A non-null result of any other type fails here with a ClassCastException.
                    return (AssetFileDescriptor) action.invoke();
                }
            }
            case 3: {
                LazyPreferences lazyPreferences = BeldatecFaceAnalyzer.INIT_ERROR;
                BeldatecFaceAnalyzer analyzer = (BeldatecFaceAnalyzer) obj;
                {
                    return analyzer.initializeEngine();
                }
            }
            case 4: {
                BeldatecFaceManager manager = (BeldatecFaceManager) obj;
                {
                    FaceCluster faceCluster = manager.faceCluster;
                    // An existing cluster means setup already succeeded, so the method returns
                    // true without sleeping or reloading.
                    if (faceCluster != null) {
                        return true;
                    }
                    // Sleeps 2000 to 3000 ms; e.g. Math.random() of 0.4 gives 400 + 2000 = 2400
                    // ms. An interrupt throws InterruptedException out of call.
                    Thread.sleep(MathUtil.roundToLong(Math.random() * 1000L) + 2000L);
                    // workingDir must be ready before the export; on failure nothing further is
                    // attempted.
                    if (!manager.initializeWorkingDirectory()) {
                        return false;
                    }
                    AssetManager assets = manager.requireContext().getResources().getAssets();
                    File file;
                    try {
                        Preconditions.checkNotNull(assets);
                        File workingDir = manager.workingDir;
                        Preconditions.checkNotNull(workingDir);
                        // Copies the model out of the app assets into workingDir, because
                        // FaceCluster is later built from the exported file's path.
                        file = AssetExporter.exportAsset(assets, "M_FaceGroup_Cluster_L2G_Common_MLP_3.25.0.model", workingDir);
                    } catch (Throwable th) {
                        String tag = LogConfig.TAG;
                        Log.e(TaskUtils.galleryTag(manager.getComponentName()), "initializeFaceCluster, unable to export model M_FaceGroup_Cluster_L2G_Common_MLP_3.25.0.model", th);
                        return false;
                    }
                    try {
                        // Both libraries are loaded in this order; if either throws, setup stops
                        // with false.
                        System.loadLibrary("cvface_api");
                        System.loadLibrary("jni_cvface_api");
                    } catch (Throwable th) {
                        String tag = LogConfig.TAG;
                        Log.e(TaskUtils.galleryTag(manager.getComponentName()), "initializeFaceCluster, unable to load native libraries", th);
                        return false;
                    }
                    try {
                        List faceMediaKeys = BeldatecFaceManager.faceMediaKeys;
                        String licensePath;
                        // Release builds use the release license file; other builds log a warning
                        // and use the debug license.
                        if (ReleaseChecker.isReleaseBuild()) {
                            licensePath = "cluster_license_release_20241015.lic";
                        } else {
                            String tag = LogConfig.TAG;
                            Log.println(5, TaskUtils.galleryTag(manager.getComponentName()), "initializeFaceCluster, use debug license");
                            licensePath = "cluster_license_debug.lic";
                        }
                        InputStream stream = assets.open(licensePath);
                        String license;
                        // read the license text; on failure close the stream and rethrow
                        try {
                            Preconditions.checkNotNull(stream);
                            license = new String(Preconditions.readBytes(stream), Charsets.UTF_8);
                        } catch (Throwable th) {
                            Preconditions.addSuppressed(stream, th);
                            throw th;
                        }
                        stream.close();
                        // A nonzero result only logs an error and setup still goes on to build the
                        // cluster, whereas an exception while reading or setting up the license
                        // returns false.
                        int initLicense = LicenseHelper.initLicense(license);
                        if (initLicense != 0) {
                            String tag = LogConfig.TAG;
                            Log.println(6, TaskUtils.galleryTag(manager.getComponentName()), "initializeEngine, unable to setup license");
                        } else {
                            String tag = LogConfig.TAG;
                            Log.println(3, TaskUtils.galleryTag(manager.getComponentName()), "initializeEngine, license setup");
                        }
                    } catch (Throwable th2) {
                        String tag = LogConfig.TAG;
                        Log.e(TaskUtils.galleryTag(manager.getComponentName()), "initializeEngine, unable to setup license", th2);
                        return false;
                    }
                    try {
                        String absolutePath = file.getAbsolutePath();
                        // Storing the cluster on the manager makes later calls take the early true
                        // return.
                        manager.faceCluster = new FaceCluster(absolutePath);
                        {
                            String tag = LogConfig.TAG;
                            Log.println(3, TaskUtils.galleryTag(manager.getComponentName()), "initializeEngine, face cluster created");
                            return true;
                        }
                    } catch (Throwable th) {
                        String tag = LogConfig.TAG;
                        Log.e(TaskUtils.galleryTag(manager.getComponentName()), "initializeEngine, failed to create face cluster", th);
                        return false;
                    }
                }
            }
            // Any kind other than 0 to 4.
            default: {
                LazyPreferences lazyPreferences = BeldatecMediaContentSceneAnalyzer.sharedResources;
                BeldatecMediaContentSceneAnalyzer analyzer = (BeldatecMediaContentSceneAnalyzer) obj;
                {
                    return analyzer.initializeClassifiers();
                }
            }
        }
    }
}
