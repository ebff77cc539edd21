package app.gallery.filter;

import app.collection.TaskUtils;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.Scene;
import app.media2.SceneEventTypes;
import app.util.MediaOperations;

import com.beldatec.classifier.model.ClassifierResult;
import com.google.mlkit.vision.label.ImageLabel;
import com.taltato.gallery.media.BeldatecMediaContentSceneAnalyzer;
import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;
import com.taltato.gallery.media.SceneManagerImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * One background job type for several owners: run on an executor, posted as a Runnable, or called
 * as a task function. The kind, given to the constructor, picks the body, and the meaning of the
 * captured values depends on it.
 */
public final class BackgroundTask implements Runnable, Function0, Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public BackgroundTask(int kind) {
        this(null, null, null, null, null, kind);
    }

    public BackgroundTask(int kind, Object first, Object second) {
        this(first, second, null, null, null, kind);
    }

    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this(first, second, third, null, null, kind);
    }

    public BackgroundTask(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        invoke(null);
    }

    @Override
    public final Object invoke() {
        return invoke(null);
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 2: {
                // The labelling of one media ended: its labels become its scenes, and the media is
                // marked analysed. A failed or cancelled labelling stores nothing, so the media is
                // tried again later.
                MediaInfo2 mediaInfo = (MediaInfo2) this.first;
                MLKitMediaContentSceneAnalyzer analyzer = (MLKitMediaContentSceneAnalyzer) this.second;
                List labels = (List) TaskUtils.currentResult();
                if (labels == null) {
                    return Unit.INSTANCE;
                }
                HashSet scenes = new HashSet();
                Scene[] categories = analyzer.labelCategories;
                for (Object label : labels) {
                    int index = ((ImageLabel) label).getIndex();
                    if (index >= 0 && index < categories.length && categories[index] != Scene.NONE) {
                        scenes.add(categories[index]);
                    }
                }
                ((SceneManagerImpl) analyzer.analysisRecord.getValue()).putScenesToExtras(mediaInfo.getKey(), scenes, SceneEventTypes.sceneCounter);
                MediaOperations.putMediaExtrasAsync((MediaEvents) analyzer.setupState.getValue(), mediaInfo.getKey(),
                        Collections.singletonMap("mlkmcsa.av", 3).entrySet());
                return Unit.INSTANCE;
            }
            case 15: {
                // The classification of one media ended: the same with the classifier's labels.
                MediaInfo2 mediaInfo = (MediaInfo2) this.first;
                BeldatecMediaContentSceneAnalyzer analyzer = (BeldatecMediaContentSceneAnalyzer) this.second;
                ClassifierResult.ClassifierLabel[] labels = (ClassifierResult.ClassifierLabel[]) TaskUtils.currentResult();
                if (labels == null) {
                    return Unit.INSTANCE;
                }
                HashSet scenes = new HashSet();
                Scene[] categories = analyzer.sceneCategories;
                for (ClassifierResult.ClassifierLabel label : labels) {
                    if (label.id >= 0 && label.id < categories.length && categories[label.id] != Scene.NONE) {
                        scenes.add(categories[label.id]);
                    }
                }
                ((SceneManagerImpl) analyzer.settingsLazy.getValue()).putScenesToExtras(mediaInfo.getKey(), scenes, SceneEventTypes.sceneCounter);
                MediaOperations.putMediaExtrasAsync((MediaEvents) analyzer.configLazy.getValue(), mediaInfo.getKey(),
                        Collections.singletonMap("tmcsa.av", 1).entrySet());
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("No background task of kind " + this.kind + ".");
        }
    }
}
