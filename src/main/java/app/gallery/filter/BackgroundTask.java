package app.gallery.filter;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.collection.MutableLongObjectMap;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.media2.BaseMediaInfo;
import app.media2.ExtraMediaInfoStore;
import app.media2.MultiBitmapThumbnail;
import app.protobuf.ObjectPools;
import app.protobuf.Preconditions;
import app.task.Task;
import app.task.TaskContext;
import app.util.JsonConversionsKt;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.Scene;
import app.media2.SceneEventTypes;
import app.util.MediaOperations;

import com.beldatec.classifier.model.ClassifierResult;
import app.labeling.DetectedLabel;
import com.taltato.gallery.media.BeldatecMediaContentSceneAnalyzer;
import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.SceneManagerImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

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

    public BackgroundTask(int kind) {
        this(null, null, null, kind);
    }

    public BackgroundTask(int kind, Object first, Object second) {
        this(first, second, null, kind);
    }

    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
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
                    int index = ((DetectedLabel) label).getIndex();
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
            case 1:
                // Whether the app may already write the media store item.
                return complete(arg, MediaStoreMediaSource.hasWritePermission((MediaStoreMediaSource) this.first, (BaseMediaInfo) this.second));
            case 8: {
                // The ids of the first media of the entry media set are kept in the source's
                // preferences, in four ';'-separated parts, for the next full synchronization to
                // query first. The source's media maps are left to its own thread.
                MediaStoreMediaSource source = (MediaStoreMediaSource) this.first;
                PlainList mediaList = (PlainList) this.second;
                try {
                    SharedPreferences.Editor editor = source.preferences.edit();
                    for (int part = 1; part < 5; part++) {
                        StringBuilder ids = new StringBuilder();
                        for (int index = (part - 1) * 96; index < Math.min(mediaList.size(), part * 96); index++) {
                            MediaKey key = ((MediaInfo2) mediaList.get(index)).getKey();
                            if (Preconditions.areEqual(key.sourceName, "MediaStore")) {
                                ids.append(key.mediaId).append(';');
                            }
                        }
                        editor.putString("MediaStoreMediaSource.cached_media_in_entry_media_set." + part, ids.toString());
                    }
                    editor.apply();
                } finally {
                    ObjectPools.recycleList(mediaList);
                }
                return complete(arg, Unit.INSTANCE);
            }
            case 9: {
                // The changed extras of media are written into the source's store of extra media
                // information, under "extras" as the media information is read back.
                MutableLongObjectMap mediaExtras = (MutableLongObjectMap) this.first;
                MediaStoreMediaSource source = (MediaStoreMediaSource) this.second;
                ExtraMediaInfoStore store = source.extraMediaInfoStore;
                if (store != null) {
                    mediaExtras.forEach((Function2) (mediaId, attributes) -> {
                        String id = String.valueOf(mediaId);
                        JSONObject extraMediaInfo = store.getOrNull(id);
                        if (extraMediaInfo == null) {
                            extraMediaInfo = new JSONObject();
                        }
                        JSONObject extras = new JSONObject();
                        JsonConversionsKt.putProperties(extras, (Map) attributes);
                        try {
                            extraMediaInfo.put("extras", extras);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        store.put(id, extraMediaInfo);
                        return Unit.INSTANCE;
                    });
                }
                return complete(arg, Unit.INSTANCE);
            }
            case 16: {
                // The dominant colour of a thumbnail: its first bitmap scaled down to one pixel.
                MultiBitmapThumbnail thumbnail = (MultiBitmapThumbnail) this.first;
                Bitmap pixel = Bitmap.createScaledBitmap(thumbnail.bitmaps.get(0).primary, 1, 1, true);
                return complete(arg, pixel.getPixel(0, 0));
            }
            case 27: {
                // A restore waited for the media synchronization of its source.
                Task task = (Task) arg;
                if (task.isCancelled()) {
                    Log.println(Log.WARN, TaskUtils.galleryTag("MediaStoreMediaSource"), "restoreMediaAsyncImpl, waiting for media synchronization has been cancelled");
                } else {
                    Log.println(Log.DEBUG, TaskUtils.galleryTag("MediaStoreMediaSource"), "restoreMediaAsyncImpl, media synchronization completed");
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("No background task of kind " + this.kind + ".");
        }
    }

    // A body run as a task function gets the task's context and completes it with the value; one
    // called directly returns it.
    private static Object complete(Object arg, Object value) {
        if (arg instanceof TaskContext) {
            ((TaskContext) arg).resolve(value);
            return Unit.INSTANCE;
        }
        return value;
    }
}
