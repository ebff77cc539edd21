/*
 * Completion callback for scene analysis, with two modes chosen by constructor argument order.
 * Kind 0 runs after a whole video: it keeps each label whose count in the analyzer's int-to-int
 * map reaches half the frame count, rounded up. It then resolves the context with those labels, or
 * with an empty list if none qualify. Kind 1 handles one frame and resolves the context with that
 * frame's result list, logging only when debug logging is on.
 */
package app.media2;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import androidx.collection.MutableIntIntMap;
import app.protobuf.ObjectPools;
import app.task.Task;
import app.task.TaskContext;
import app.util.MathUtil;
import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;

import java.util.List;

public final class SceneAnalysisTask implements Function1 {
    public final MLKitMediaContentSceneAnalyzer analyzer;
    public final int frameIndex;
    public final TaskContext taskControl;
    public final MediaInfo2 mediaInfo;

    public final int kind;

    /**
     * Putting frameIndex before taskControl selects kind 0, where frameIndex is the number of
     * frames processed.
     */
    public SceneAnalysisTask(MLKitMediaContentSceneAnalyzer analyzer, int frameIndex, TaskContext taskControl, MediaInfo2 mediaInfo) {
        this.kind = 0;
        this.analyzer = analyzer;
        this.frameIndex = frameIndex;
        this.taskControl = taskControl;
        this.mediaInfo = mediaInfo;
    }

    /**
     * Putting taskControl before frameIndex selects kind 1, the result of a single frame.
     */
    public SceneAnalysisTask(MLKitMediaContentSceneAnalyzer analyzer, TaskContext taskControl, int frameIndex, MediaInfo2 mediaInfo) {
        this.kind = 1;
        this.analyzer = analyzer;
        this.taskControl = taskControl;
        this.frameIndex = frameIndex;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final Object invoke(Object result) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                Task it = (Task) result;
                Preconditions.checkNotNullParameter(it, "it");
                String tag = TaskUtils.galleryTag(analyzer.getLogTag());
                String message = "analyzeMediaAsync, complete process " + frameIndex + " frame(s) of video " + mediaInfo.getKey();
                if (message == null) {
                    message = "null";
                }
                Log.println(Log.DEBUG, tag, message);
                // Majority threshold: 5 frames give ceil(2.5) = 3, so a label must be counted at
                // least 3 times. 0 frames give 0, so every counted label passes.
                int minCount = MathUtil.roundToInt((float) Math.ceil(frameIndex * 0.5F));

                PlainList labels = ObjectPools.obtainList();
                MutableIntIntMap counts = analyzer.lock;
                int[] keys = counts.keys;
                int[] values = counts.values;
                long[] ctrl = counts.metadata;
                // ctrlLast is the last control word the walk reads. With fewer than two words
                // there is nothing to walk and no label is collected.
                int ctrlLast = ctrl.length - 2;
                // Walk the occupied slots of the map, eight control bytes per group.
                if (ctrlLast >= 0) {
                    int i = 0;
                    while (true) {
                        long group = ctrl[i];
                        // A word is skipped when each of its bytes has the high bit set and the
                        // low bit clear, since it then holds no occupied slot.
                        if ((~group << 7 & group & 0x8080808080808080L) != -9187201950435737472L) {
                            // Inner words give 8 slots. At i == ctrlLast, ~(i - ctrlLast) >>> 31
                            // is 1, so the last word is scanned for 7 slots only.
                            int slots = 8 - (~(i - ctrlLast) >>> 31);
                            for (int j = 0; j < slots; ++j) {
                                // A control byte below 128 marks an occupied slot, whose index is
                                // the word index times 8 plus the byte position.
                                if ((group & 0xffL) < 128L) {
                                    int index = (i << 3) + j;
                                    int key = keys[index];
                                    if (values[index] >= minCount) {
                                        // The map key is turned into a label through
                                        // analyzer.properties.
                                        labels.add(analyzer.properties.get(key));
                                    }
                                }

                                group >>= 8;
                            }

                            // Fewer than eight slots happens only on the last word, so the walk
                            // ends there.
                            if (slots != 8) {
                                break;
                            }
                        }

                        if (i == ctrlLast) {
                            break;
                        }

                        ++i;
                    }
                }

                if (!labels.isEmpty()) {
                    taskControl.resolve(labels);
                } else {
                    // With no qualifying label the context gets Kotlin's shared EmptyList instead
                    // of the pooled list.
                    taskControl.resolve(EmptyList.INSTANCE);
                }

                return unit;
            }
            default: {
                List frameResult = (List) result;
                String logTag = analyzer.getLogTag();
                if (LogConfig.debugEnabled) {
                    String tag = TaskUtils.galleryTag(logTag);
                    String message = "analyzeFrameAsync, complete processing frame [" + frameIndex + "] of media " + mediaInfo.getKey();
                    if (message == null) {
                        message = "null";
                    }

                    Log.println(Log.VERBOSE, tag, message);
                }
                // A null frame result throws here, before the context is resolved.
                Preconditions.checkNotNull(frameResult);
                taskControl.resolve(frameResult);
                return unit;
            }
        }
    }
}
