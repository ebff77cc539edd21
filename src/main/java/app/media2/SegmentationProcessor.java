/*
 * Wraps an ML Kit subject segmenter and tracks whether its downloadable module is present. The
 * constructor sets up a network-state component and submits a background task on the shared media
 * scheduler. initialize creates the segmenter with foreground mask and bitmap output and starts an
 * asynchronous availability check; installModule sends an install request when its guards pass.
 * Results come back through SegmentationModuleCallback instances and SegmentationTask2 actions,
 * and close marks the processor closed once, closes its resources and queues the release of the
 * segmenter.
 */
package app.media2;

import android.content.Context;
import android.util.Log;

import app.collection.CloseableCollection;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.LazyComponent;
import app.core.ResourceFactory;
import app.lazy.LazyPreferences;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions;
import app.tasks.TaskExecutors;
import app.media.MediaBackgroundTask;
import app.network.NetworkManager;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SegmentationProcessor implements AutoCloseable {

    /**
     * Lazy holder behind getProcessorExecutor, built from ResourceFactory(12) on the first
     * getValue.
     */
    public static final LazyPreferences logTag;

    public int retryCount;
    public final Context context;
    public SubjectSegmenter segmenter;
    /**
     * moduleInstalled and installing guard installModule: while either is true, a call returns at
     * once.
     */
    public boolean moduleInstalled;
    public boolean installing;
    /**
     * Set once by close; initialize checks it, so a closed processor never builds a new segmenter.
     */
    public final AtomicBoolean closed;
    public final CloseableCollection resources;
    /**
     * Volatile, so installModule sees the latest write on whatever thread it runs.
     */
    public volatile boolean networkConnected;

    static {
        ResourceFactory factory = new ResourceFactory(12);
        logTag = new LazyPreferences(factory);
    }

    /**
     * The one scheduler every processor runs its segmentation work on (a single worker thread,
     * made on first use).
     */
    public static ScheduledExecutorService getProcessorExecutor() {
        return (ScheduledExecutorService) logTag.getValue();
    }

    public SegmentationProcessor(Context context) {
        this.context = context;
        this.closed = new AtomicBoolean(false);
        this.resources = new CloseableCollection();
        LazyComponent l = new LazyComponent(NetworkManager.class, false, new SegmentationModuleCallback(this, 0));
        l.initialize();
        // Further setup runs on the shared media scheduler, so the constructor returns without
        // waiting for it.
        MediaInfoHelper.getScheduler().submit(new MediaBackgroundTask(1, this));
    }

    public static void installModule(SegmentationProcessor processor) {
        // Repeat calls are dropped while an install is under way or already done, so a second
        // request is not sent while installing is set.
        if (processor.moduleInstalled || processor.installing) {
            return;
        }
        if (!processor.networkConnected) {
            String tag = LogConfig.TAG;
            Log.w(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "installModule, network is disconnected");
            return;
        }
        // Without a segmenter there is no API to install, so initialize must have succeeded first.
        SubjectSegmenter segmenter = processor.segmenter;
        if (segmenter == null) {
            String tag = LogConfig.TAG;
            Log.w(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "installModule, can't find segmenter");
            return;
        }
        String tag = LogConfig.TAG;
        Log.w(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "installModule, start installing module");
        // installing is set before the request so that a call made meanwhile returns early; the
        // catch below clears it so a later call can try again.
        processor.installing = true;
        try {
            ArrayList arrayList = new ArrayList();
            arrayList.add(segmenter);
            com.google.common.base.Preconditions.checkArgument(!arrayList.isEmpty(), "APIs must not be empty.");
            ModuleInstallClient installClient = ModuleInstall.getClient(processor.context);
            ModuleInstallRequest request = ModuleInstallRequest.newBuilder().addApi(segmenter).build();
            Task task;
            // An empty request completes at once; otherwise the install call is sent
            if (request.getApis().isEmpty()) {
                ModuleInstallResponse response = new ModuleInstallResponse(0, false);
                task = new Task();
                task.setResult(response);
            } else {
                // The install call is sent through the module install client.
                task = installClient.installModules(request);
            }
            SegmentationModuleCallback segmentationModuleCallback = new SegmentationModuleCallback(processor, 2);
            // Success goes on the main thread to a type-2 module callback; failure goes to a
            // type-7 TaskListener that holds the processor.
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new TaskListener(6, segmentationModuleCallback));
            task.addOnFailureListener(new TaskListener(7, processor));
        } catch (Throwable e) {
            String tag2 = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "installModule, error occurred while installing module", e);
            processor.installing = false;
        }
    }

    /**
     * Returns false when closed or when any setup step fails, and true when a segmenter already
     * exists or the availability check has started; true does not mean the module is installed.
     */
    public final boolean initialize() {
        Context context = this.context;
        if (this.closed.get()) {
            return false;
        }
        // A second call after success returns true without building another segmenter.
        if (this.segmenter != null) {
            return true;
        }
        try {
            MlKitContext.initializeIfNeeded(context.getApplicationContext());
        } catch (Throwable e) {
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "initialize, failed to initialize ML Kit context.", e);
            return false;
        }
        SubjectSegmenter client;
        try {
            SubjectSegmenterOptions.Builder builder = new SubjectSegmenterOptions.Builder();
            builder.enableForegroundConfidenceMask();
            builder.enableForegroundBitmap();
            client = SubjectSegmentation.getClient(builder.build());
        } catch (Throwable e) {
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "initialize, failed to create subject segmentation client", e);
            return false;
        }
        // The segmenter is stored before the install client is fetched, so each later failure
        // closes it and nulls the field, leaving the processor as if it had never been
        // initialized.
        this.segmenter = client;
        ModuleInstallClient installClient;
        try {
            installClient = ModuleInstall.getClient(context);
        } catch (Throwable e) {
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "initialize, failed to create module installation client", e);
            SubjectSegmenter current = this.segmenter;
            if (current != null) {
                try {
                    current.close();
                } catch (Throwable e2) {
                    // Ignore
                }
            }
            this.segmenter = null;
            return false;
        }
        String tag = LogConfig.TAG;
        if (LogConfig.debugEnabled) {
            Log.v(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "initialize, start checking module availability");
        }
        try {
            // The availability result arrives later on the main thread at a type-1 callback;
            // failures go to TaskFailureListener(13).
            Task task = installClient.areModulesAvailable(this.segmenter);
            SegmentationModuleCallback segmentationModuleCallback = new SegmentationModuleCallback(this, 1);
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new TaskListener(5, segmentationModuleCallback));
            task.addOnFailureListener(new TaskFailureListener(13));
            return true;
        } catch (Throwable e) {
            String tag2 = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "initialize, failed to check module installation", e);
            SubjectSegmenter current = this.segmenter;
            if (current != null) {
                try {
                    current.close();
                } catch (Throwable e2) {
                    // Ignore
                }
            }
            this.segmenter = null;
            return false;
        }
    }

    public final void onModuleInstalled() {
        String tag = LogConfig.TAG;
        Log.d(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "onModuleInstalled");
        // Once this flag is set, installModule returns at once.
        this.moduleInstalled = true;
    }

    @Override
    public final void close() {
        // getAndSet lets only the first call, across all threads, get past this point; later calls
        // return.
        if (this.closed.getAndSet(true)) {
            return;
        }
        // Resources close on the caller's thread, while the segmenter is closed later by a type-4
        // release task on the media scheduler.
        this.resources.close();
        MediaInfoHelper.getScheduler().submit(new SegmentationTask2(this, 4));
    }
}
