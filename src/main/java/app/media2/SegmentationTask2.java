/*
 * Runs one action against a SegmentationProcessor, chosen by taskType: warn about a network loss
 * during install, check again whether the module is available, record that the module is
 * installed, start installation, or release the segmenter. SegmentationProcessor.close posts type
 * 4, which lands in the default release branch.
 */
package app.media2;

import android.content.Context;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.tasks.TaskExecutors;

import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;

public final class SegmentationTask2 implements Runnable {
    
    public final int taskType;
    public final SegmentationProcessor processor;

    public SegmentationTask2(SegmentationProcessor processor, int taskType) {
        this.taskType = taskType;
        this.processor = processor;
    }

    @Override
    public final void run() {
        SegmentationProcessor processor = this.processor;
        switch (this.taskType) {
            case 0: {
                String tag = LogConfig.TAG;
                // Type 0 only logs, and only while an install is under way; it neither cancels the
                // install nor resets installing.
                if (processor.installing) {
                    Log.w(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "Network disconnected while installing module");
                }
                return;
            }
            case 1: {
                Context context = processor.context;
                SubjectSegmenter segmenter = processor.segmenter;
                // Type 1 repeats the availability check from initialize but needs an existing
                // segmenter; without one it logs and stops.
                if (segmenter == null) {
                    String tag = LogConfig.TAG;
                    Log.w(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "checkModule, can't find segmenter");
                } else {
                    try {
                        // ML Kit is initialized again before the client call; a failure here is
                        // logged and ends the check.
                        MlKitContext.initializeIfNeeded(context.getApplicationContext());
                    } catch (Throwable e) {
                        String tag2 = LogConfig.TAG;
                        Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "checkModule, failed to initialize ML Kit context.", e);
                        return;
                    }

                    String tag = LogConfig.TAG;
                    if (LogConfig.debugEnabled) {
                        Log.v(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "checkModule, start checking module availability");
                    }
                    try {
                        Task task = ModuleInstall.getClient(context).areModulesAvailable(segmenter);
                        // The result goes on the main thread to a type-3 callback, and failures go
                        // to TaskFailureListener(14); any exception while starting the check is
                        // logged and swallowed.
                        SegmentationModuleCallback segmentationModuleCallback = new SegmentationModuleCallback(processor, 3);

                        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new TaskListener(8, segmentationModuleCallback));
                        task.addOnFailureListener(new TaskFailureListener(14));
                    } catch (Throwable e) {
                        String tag3 = LogConfig.TAG;
                        Log.e(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "checkModule, failed to start checking module installation", e);
                        return;
                    }
                }
                return;
            }
            case 2: {
                processor.onModuleInstalled();
                return;
            }
            case 3: {
                // Type 3 hands over to installModule, which applies its own checks on installed,
                // installing, network and segmenter state.
                SegmentationProcessor.installModule(processor);
                return;
            }
            default: {
                String tag = LogConfig.TAG;
                Log.w(TaskUtils.galleryTag("MLKitImageSegmentationProcessor"), "release");
                // The default branch, type 4 from close, closes the segmenter and ignores any
                // error from that; the field is nulled even if close threw.
                SubjectSegmenter client = processor.segmenter;
                if (client != null) {
                    try {
                        client.close();
                    } catch (Throwable e) {
                        // Ignore
                    }
                }
                processor.segmenter = null;
                return;
            }
        }
    }
}
