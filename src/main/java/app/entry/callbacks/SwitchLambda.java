/*
 * A single Function1 whose invoke acts as one of fourteen callbacks, selected by the kind passed
 * to the constructor, with target as the object that callback works on. Kinds 0, 1, 5 and 11
 * handle finished tasks; kinds 2, 6, 8 and 9 wire location, scene and face components to media
 * events or readiness properties; kinds 3 and 7 collect media into a list or map; kind 4 deletes a
 * media row; kind 10 takes a video snapshot; kind 12 and the default branch relay content-rendered
 * notifications. Every branch returns Unit except kind 4, which returns the delete outcome, and
 * kind 7, which returns Boolean.TRUE. Kind 6 builds its own kind-7 instance to fill a shared map.
 */
package app.entry.callbacks;

import app.util.ExposureFormatter;
import app.util.MediaDetailFormatter;
import app.util.MediaOperations;

import app.media2.BaseMediaInfo;
import app.media2.MediaKeyHolder;
import app.media2.FaceEvents;
import app.media2.FaceEventHandler;
import app.media2.FaceManager;
import app.media2.ImageEditParameters;
import app.media2.MediaAnalyzerEvents;
import app.media2.MediaChangeHandler;
import app.media2.MediaEvents;
import app.media2.MediaExtrasOps;
import app.media2.MediaInfo2;
import app.media2.MediaInfoHelper;
import app.media2.MediaSetKey;
import app.media2.MediaSourceConstants;
import app.media2.MediaStoreClient;
import app.media2.VideoEditParameters;
import app.media2.VideoOutputView;

import app.gallery.ui.DotView;
import app.gallery.ui.FilmstripPhotoBookItemViewHolder;
import app.gallery.ui.MediaContainerView;
import app.gallery.ui.PhotoView;
import app.gallery.ui.VideoView;

import app.task.Task;
import app.task.TaskContext;
import app.task.TaskExecutor;

import app.collection.LogConfig;
import app.tasks.TaskExecutors;
import app.collection.TaskUtils;

import app.core.BaseComponent;
import app.location.LocationCallbackAdapter;

import app.property.ChainedPropertyRef;
import androidx.collection.MutableLongObjectMap;
import app.util.StringFormatter;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import paths.PathUtils;
import app.event.AppPrefs;
import app.property.PropertyKey;
import app.lazy.LazyPreferences;
import kotlin.Unit;
import app.text.StringUtils;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltato.gallery.activity.MediaViewerActivity;
import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.location.LocationManagerImpl;
import com.taltato.gallery.media.MediaAnalyzer;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.SceneManagerImpl;
import com.taltato.gallery.media.BeldatecFaceAnalyzer;
import com.taltato.gallery.media.BeldatecFaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SwitchLambda implements Function1 {
    /**
     * Selects the branch in invoke; 13 and every higher value fall to the default branch.
     */
    public final int kind;
    /**
     * Cast in invoke to the type the selected branch expects; a wrong type throws
     * ClassCastException at that cast.
     */
    public final Object target;

    public SwitchLambda(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            // Initial media-info load for MediaViewerActivity: picks the media set the viewer will
            // browse, then calls onMediaInfoLoaded.
            case 0:
                Task task = (Task) obj;
                int i = MediaViewerActivity.DEFAULT_MODE;
                Preconditions.checkNotNull(task, "task");
                MediaViewerActivity mediaViewerActivity = (MediaViewerActivity) this.target;
                // Cleared before any check, so the field no longer points at the finished request
                // even if the activity is destroyed.
                mediaViewerActivity.mediaInfoRequest = null;
                if (mediaViewerActivity.isDestroyed()) {
                    return unit;
                }
                MediaInfo2 mediaInfo = (MediaInfo2) task.getResult();
                // A null result, or an activity that is destroyed or finishing, returns here
                // without touching mediaSet or calling onMediaInfoLoaded.
                if (mediaInfo == null || mediaViewerActivity.isDestroyed() || mediaViewerActivity.isFinishing()) {
                    return unit;
                }
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag(mediaViewerActivity.getLogTag());
                String mediaInfoLoaded = StringFormatter.between("onInitialMediaInfoGot, information of media ", mediaViewerActivity.media, " got");
                // Falls back to the literal "null" so a null message is never passed to
                // Log.println; the later log steps in this class repeat this guard.
                if (mediaInfoLoaded == null || (mediaInfoLoaded = mediaInfoLoaded.toString()) == null) {
                    mediaInfoLoaded = "null";
                }
                // Priority 3 is Log.DEBUG; the debug-only messages below use 2 (VERBOSE), and the
                // warnings in other branches use 5 (WARN).
                Log.println(3, galleryTag, mediaInfoLoaded);
                mediaViewerActivity.mediaSet = mediaInfo;
                // Only BaseMediaInfo has a bucket name; other media skip set selection and keep
                // the mediaSetKey they already had.
                if (mediaInfo instanceof BaseMediaInfo) {
                    String bucketName = ((BaseMediaInfo) mediaInfo).getBucketName();
                    MediaEvents mediaManager = (MediaEvents) mediaViewerActivity.mediaManagerProperty.getValue();
                    if (!StringUtils.isEmpty(bucketName)) {
                        MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) mediaManager;
                        MediaSetKey mediaSetKey;
                        // Buckets are matched in order: download volume, then camera, then
                        // primary, then a per-directory set. A bucket matches a volume when it
                        // equals the volume name or starts with that name's directory prefix.
                        if (bucketName.equals(mediaManagerImpl.getDownloadVolumeName())) {
                            mediaSetKey = MediaSetKey.DOWNLOAD;
                        } else {
                            TaskExecutor defaultExecutor = TaskExecutors.DEFAULT;
                            // ignoreCase is false, so a prefix that differs only in letter case
                            // does not match.
                            if (StringsKt.startsWith(bucketName, PathUtils.toDirectoryPrefix(mediaManagerImpl.getDownloadVolumeName()), false)) {
                                mediaSetKey = MediaSetKey.DOWNLOAD;
                            } else if (bucketName.equals(mediaManagerImpl.getCameraVolumeName()) || StringsKt.startsWith(bucketName, PathUtils.toDirectoryPrefix(mediaManagerImpl.getCameraVolumeName()), false)) {
                                mediaSetKey = MediaSetKey.CAMERA;
                            } else if (bucketName.equals(mediaManagerImpl.getPrimaryVolumeName()) || StringsKt.startsWith(bucketName, PathUtils.toDirectoryPrefix(mediaManagerImpl.getPrimaryVolumeName()), false)) {
                                mediaSetKey = MediaSetKey.PRIMARY;
                            } else {
                                Parcelable.Creator<MediaSetKey> creator = MediaSetKey.CREATOR;
                                // Any bucket outside the three known volumes gets a media set of
                                // its own directory.
                                mediaSetKey = MediaInfoHelper.createDirectoryMediaSet(bucketName);
                            }
                        }
                        mediaViewerActivity.mediaSetKey = mediaSetKey;
                        String logTag = mediaViewerActivity.getLogTag();
                        // Only the log line depends on debugEnabled; mediaSetKey has already been
                        // assigned.
                        if (LogConfig.debugEnabled) {
                            String debugTag = TaskUtils.galleryTag(logTag);
                            String mediaSetMessage = StringFormatter.withPrefix(mediaViewerActivity.mediaSetKey, "onInitialMediaInfoGot, use media set ");
                            if (mediaSetMessage == null || (mediaSetMessage = mediaSetMessage.toString()) == null) {
                                mediaSetMessage = "null";
                            }
                            Log.println(2, debugTag, mediaSetMessage);
                        }
                    } else {
                        String directoryLogTag = mediaViewerActivity.getLogTag();
                        if (LogConfig.debugEnabled) {
                            String directoryTag = TaskUtils.galleryTag(directoryLogTag);
                            String directoryMessage = StringFormatter.between("onInitialMediaInfoGot, directory of media ", mediaInfo.getKey(), " is not specified");
                            if (directoryMessage == null || (directoryMessage = directoryMessage.toString()) == null) {
                                directoryMessage = "null";
                            }
                            Log.println(2, directoryTag, directoryMessage);
                        }
                    }
                } else {
                    String fileLogTag = mediaViewerActivity.getLogTag();
                    if (LogConfig.debugEnabled) {
                        String fileTag = TaskUtils.galleryTag(fileLogTag);
                        String fileMessage = StringFormatter.between("onInitialMediaInfoGot, media ", mediaInfo.getKey(), " is not a file");
                        if (fileMessage == null || (fileMessage = fileMessage.toString()) == null) {
                            fileMessage = "null";
                        }
                        Log.println(2, fileTag, fileMessage);
                    }
                }
                // Reached on every non-null result path, whether or not a set key was chosen.
                mediaViewerActivity.onMediaInfoLoaded(null);
                return unit;
            case 1:
                // Merge completion in FaceGroupMediaSetGridViewModel: the task result is never
                // read, so isMergingMediaSetsProperty goes back to false whether the merge
                // succeeded or not.
                Task mergeTask = (Task) obj;
                ChainedPropertyRef chainedPropertyRef = FaceGroupMediaSetGridViewModel.mediaSetComparator;
                Preconditions.checkNotNull(mergeTask, "it");
                String mergeLogTag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag(((FaceGroupMediaSetGridViewModel) this.target).getLogTag()), "mergeSelectedMediaSets, complete merging media sets");
                ((FaceGroupMediaSetGridViewModel) this.target).setProperty(FaceGroupMediaSetGridViewModel.isMergingMediaSetsProperty, Boolean.FALSE);
                return unit;
            case 2:
                // Location manager setup: LocationCallbackAdapter kinds 0, 1 and 2 are subscribed
                // to the added, removed and updated media events, in that order.
                MediaEvents mediaEvents = (MediaEvents) obj;
                int maxBatchSize = LocationManagerImpl.MAX_GEOCODE_BATCH_SIZE;
                Preconditions.checkNotNull(mediaEvents, "it");
                MediaEvents.constants.getClass();
                AppPrefs appPrefs = MediaSourceConstants.mediaAddedEvent;
                LocationManagerImpl locationManagerImpl = (LocationManagerImpl) this.target;
                BaseComponent baseComponent = (BaseComponent) mediaEvents;
                baseComponent.subscribe(appPrefs, new LocationCallbackAdapter(locationManagerImpl, 0));
                baseComponent.subscribe(MediaSourceConstants.mediaRemovedEvent, new LocationCallbackAdapter(locationManagerImpl, 1));
                baseComponent.subscribe(MediaSourceConstants.mediaUpdatedEvent, new LocationCallbackAdapter(locationManagerImpl, 2));
                return unit;
            case 3:
                // Collector: appends each media to the ArrayList target; duplicates are not
                // filtered.
                MediaInfo2 collectedMedia = (MediaInfo2) obj;
                Preconditions.checkNotNull(collectedMedia, "it");
                ((ArrayList) this.target).add(collectedMedia);
                return unit;
            case 4:
                // Deletes the target media through the store client passed as the argument; the
                // delete uses no selection or selection args, only the resolved URI.
                MediaStoreClient mediaStoreClient = (MediaStoreClient) obj;
                Preconditions.checkNotNull(mediaStoreClient, "client");
                BaseMediaInfo baseMediaInfo = (BaseMediaInfo) this.target;
                Uri uri = baseMediaInfo.getUri();
                Preconditions.checkNotNull(uri, "uri");
                // True only when exactly one row was deleted; zero rows, or more than one, counts
                // as failure.
                // The provider's RemoteException reaches the task unchanged, as it did from Kotlin.
                try {
                return Boolean.valueOf(mediaStoreClient.client.delete(mediaStoreClient.resolveUri(uri), null, null) == 1);
                } catch (android.os.RemoteException e) {
                    // sneakyThrow never returns normally; the throw keyword here only closes the
                    // branch for Java's flow rules.
                    throw SwitchLambda.<RuntimeException>sneakyThrow(e);
                }
            case 5:
                // Completion of an extras commit; target is the map of changed extras keyed by
                // long.
                Preconditions.checkNotNull((Task) obj, "it");
                String extrasLogTag = LogConfig.TAG;
                String extrasTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                MutableLongObjectMap mediaExtras = (MutableLongObjectMap) this.target;
                // The size is read before clear() below; for example, 3 committed entries are
                // logged as 3, whereas reading after the clear would log 0.
                String concatenationFormatter = StringFormatter.wrapCount("commitChangedExtras, complete updating extras of ", " media", mediaExtras.getSize());
                if (concatenationFormatter == null || (concatenationFormatter = concatenationFormatter.toString()) == null) {
                    concatenationFormatter = "null";
                }
                Log.println(3, extrasTag, concatenationFormatter);
                // The emptied map is then added to MediaExtrasOps.pendingUpdates.
                mediaExtras.clear();
                MediaExtrasOps.pendingUpdates.add(mediaExtras);
                return unit;
            case 6:
                // Scene manager setup: subscribes MediaChangeHandler kinds 0, 1 and 2 to added,
                // removed and updated events, walks the media sources with a kind-7 callback, then
                // calls scheduleDispatch.
                MediaEvents sceneMediaEvents = (MediaEvents) obj;
                List list = SceneManagerImpl.EMPTY_LABELS;
                Preconditions.checkNotNull(sceneMediaEvents, "it");
                MediaEvents.constants.getClass();
                AppPrefs mediaAddedEvent = MediaSourceConstants.mediaAddedEvent;
                SceneManagerImpl sceneManagerImpl = (SceneManagerImpl) this.target;
                BaseComponent sceneComponent = (BaseComponent) sceneMediaEvents;
                sceneComponent.subscribe(mediaAddedEvent, new MediaChangeHandler(sceneManagerImpl, 0));
                sceneComponent.subscribe(MediaSourceConstants.mediaRemovedEvent, new MediaChangeHandler(sceneManagerImpl, 1));
                sceneComponent.subscribe(MediaSourceConstants.mediaUpdatedEvent, new MediaChangeHandler(sceneManagerImpl, 2));
                HashMap hashMap = sceneManagerImpl.pendingMedia;
                // Passes pendingMedia as the kind-7 target, so matching media go straight into the
                // scene manager's map.
                MediaOperations.notifyMediaSources(sceneMediaEvents, new SwitchLambda(7, hashMap));
                sceneManagerImpl.scheduleDispatch();
                return unit;
            case 7:
                MediaInfo2 candidateMedia = (MediaInfo2) obj;
                List labels = SceneManagerImpl.EMPTY_LABELS;
                Preconditions.checkNotNull(candidateMedia, "it");
                // Only media accepted by isPlainMediaWithoutScene are stored, keyed by getKey(); a
                // later media with the same key replaces the earlier one.
                if (MediaInfoHelper.isPlainMediaWithoutScene(candidateMedia)) {
                    ((HashMap) this.target).put(candidateMedia.getKey(), candidateMedia);
                }
                // TRUE is returned for every item, whether it was stored or not.
                return Boolean.TRUE;
            case 8:
                // Face analyzer readiness: if ARE_FACES_READY is already true the analyzer is
                // marked ready at once; otherwise a kind-10 PhotoTask on the analyzer observes
                // that property.
                FaceManager faceManager = (FaceManager) obj;
                LazyPreferences lazyPreferences = BeldatecFaceAnalyzer.INIT_ERROR;
                Preconditions.checkNotNull(faceManager, "it");
                FaceManager.EVENTS.getClass();
                PropertyKey propertyKey = FaceEvents.ARE_FACES_READY;
                // Unboxing requires the property to hold a non-null Boolean.
                if (((Boolean) ((BaseComponent) faceManager).getProperty(propertyKey)).booleanValue()) {
                    MediaAnalyzer.EVENTS.getClass();
                    ((BeldatecFaceAnalyzer) this.target).setProperty(MediaAnalyzerEvents.IS_READY, Boolean.TRUE);
                } else {
                    ((BaseComponent) faceManager).observeProperty(propertyKey, new PhotoTask(10, (BaseComponent) this.target));
                }
                return unit;
            case 9:
                // Face manager setup: if the first synchronization has finished, every media key
                // is queued now; otherwise a kind-4 ThumbnailRequest2 waits on that property.
                MediaEvents faceMediaEvents = (MediaEvents) obj;
                List faceMediaKeys = BeldatecFaceManager.faceMediaKeys;
                Preconditions.checkNotNull(faceMediaEvents, "it");
                MediaEvents.constants.getClass();
                PropertyKey synchronizationKey = MediaSourceConstants.isFirstSynchronizationCompleted;
                BaseComponent faceComponent = (BaseComponent) faceMediaEvents;
                boolean isSynchronized = ((Boolean) faceComponent.getProperty(synchronizationKey)).booleanValue();
                BeldatecFaceManager beldatecFaceManager = (BeldatecFaceManager) this.target;
                if (isSynchronized) {
                    beldatecFaceManager.pendingFaceMedia.addAll(((MediaManagerImpl) faceMediaEvents).getAllMediaKeys());
                } else {
                    faceComponent.observeProperty(synchronizationKey, new ThumbnailRequest2(4, beldatecFaceManager, faceMediaEvents));
                }
                // Both paths subscribe to the added and copied events (FaceEventHandler kinds 0
                // and 1) after the sync check.
                faceComponent.subscribe(MediaSourceConstants.mediaAddedEvent, new FaceEventHandler(beldatecFaceManager, 0));
                faceComponent.subscribe(MediaSourceConstants.mediaCopiedEvent, new FaceEventHandler(beldatecFaceManager, 1));
                return unit;
            case 10:
                // Snapshot of a video's TextureView: resolves the TaskContext with the current
                // frame bitmap or fails it with a message.
                VideoOutputView videoOutputView = (VideoOutputView) this.target;
                TaskContext taskContext = (TaskContext) obj;
                Preconditions.checkNotNull(taskContext, "control");
                try {
                    if (((TextureView) videoOutputView.view).isAvailable()) {
                        Bitmap bitmap = ((TextureView) videoOutputView.view).getBitmap();
                        if (bitmap != null) {
                            // If both the top-left and bottom-right pixels are fully transparent,
                            // the frame is logged as empty, but the bitmap is still resolved
                            // rather than failed.
                            if (bitmap.getColor(0, 0).alpha() == 0.0f && bitmap.getColor(bitmap.getWidth() - 1, bitmap.getHeight() - 1).alpha() == 0.0f) {
                                String snapshotLogTag = LogConfig.TAG;
                                Log.println(5, TaskUtils.galleryTag("VideoOutputView"), "takeSnapshotAsync, empty frame");
                            }
                            taskContext.resolve(bitmap);
                            return unit;
                        }
                        // A null bitmap fails the task instead of resolving with null.
                        taskContext.fail(new RuntimeException("Failed to get frame."));
                        return unit;
                    }
                    // When the TextureView is not available, no bitmap is read and the task fails.
                    taskContext.fail(new RuntimeException("view is not available."));
                    return unit;
                } finally {
                    // Runs on every exit, including both fail paths and any exception from
                    // getBitmap or getColor, so onSnapshotFinished is called once per invocation
                    // however it ends.
                    VideoOutputView.onSnapshotFinished(videoOutputView);
                }
            case 11:
                Task metadataTask = (Task) obj;
                Preconditions.checkNotNull(metadataTask, "it");
                // Filmstrip item overlay: marks metadata as loaded, clears the overlay and
                // rebuilds it from the task result.
                FilmstripPhotoBookItemViewHolder filmstripPhotoBookItemViewHolder = (FilmstripPhotoBookItemViewHolder) this.target;
                // Set before the overlay check, so it stays true even when overlayLayout is null
                // or the result has neither parameter type.
                filmstripPhotoBookItemViewHolder.metadataLoaded = true;
                MediaKeyHolder editParameters = (MediaKeyHolder) metadataTask.getResult();
                ViewGroup viewGroup = filmstripPhotoBookItemViewHolder.overlayLayout;
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                    // A null result matches neither instanceof, so the overlay is left empty.
                    boolean isVideoParameters = editParameters instanceof VideoEditParameters;
                    View view = filmstripPhotoBookItemViewHolder.itemView;
                    if (isVideoParameters) {
                        VideoEditParameters videoEditParameters = (VideoEditParameters) editParameters;
                        String formatFocalLength = ExposureFormatter.formatFocalLength(videoEditParameters);
                        // Up to four labels in order: focal length, the rotation value prefixed
                        // with "ISO ", shutter speed and aperture; a null entry is skipped.
                        List asList = Preconditions.asList(new String[]{formatFocalLength, videoEditParameters.rotation != null ? app.util.StringFormatter.prefixed(videoEditParameters.rotation.intValue(), "ISO ") : null, ExposureFormatter.formatShutterSpeed(videoEditParameters), ExposureFormatter.formatAperture(videoEditParameters)});
                        Context context2 = view.getContext();
                        Resources resources = context2 != null ? context2.getResources() : null;
                        // Without a context or resources, the separator's width and height fall
                        // back to 0.
                        int dimensionPixelSize = resources != null ? resources.getDimensionPixelSize(2131166366) : 0;
                        Resources resources2 = context2 != null ? context2.getResources() : null;
                        int dimensionPixelSize2 = resources2 != null ? resources2.getDimensionPixelSize(2131166364) : 0;
                        Iterator it = asList.iterator();
                        // A DotView goes before every label except the first one shown; for
                        // example, labels A, null, C give A, dot, C, and the null adds neither
                        // text nor dot.
                        boolean needsSeparator = false;
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            String text = (String) it.next();
                            if (text == null) {
                                continue;
                            }
                            if (needsSeparator) {
                                viewGroup.addView(new DotView(context2), dimensionPixelSize, dimensionPixelSize2);
                            }
                            TextView textView2 = new TextView(context2);
                            textView2.setTextAppearance(2131951997);
                            textView2.setText(text);
                            viewGroup.addView(textView2);
                            needsSeparator = true;
                        }
                    } else if (editParameters instanceof ImageEditParameters) {
                        Context context = view.getContext();
                        String format = MediaDetailFormatter.format((ImageEditParameters) editParameters);
                        if (format != null) {
                            TextView textView = new TextView(context);
                            textView.setTextAppearance(2131951997);
                            textView.setText(format);
                            viewGroup.addView(textView);
                        }
                    }
                }
                return unit;
            case 12:
                // A video finished rendering: the container's listener receives the container
                // itself, not the VideoView argument.
                Preconditions.checkNotNull((VideoView) obj, "<unused var>");
                MediaContainerView mediaContainerView = (MediaContainerView) this.target;
                Function1 contentRenderedListener = mediaContainerView.getContentRenderedListener();
                if (contentRenderedListener != null) {
                    contentRenderedListener.invoke(mediaContainerView);
                }
                return unit;
            // A photo drawable finished rendering; kind 13 and every higher value also land here.
            // The message is logged with the view's hash string, then the PhotoView is passed to
            // its listener.
            default:
                Preconditions.checkNotNull((Drawable) obj, "<unused var>");
                String photoLogTag = LogConfig.TAG;
                String photoTag = TaskUtils.galleryTag("PhotoView");
                PhotoView photoView = (PhotoView) this.target;
                String renderedMessage = StringFormatter.concat("updatePhotoDrawable, [", photoView.hashCodeString, "] content rendered");
                if (renderedMessage == null || (renderedMessage = renderedMessage.toString()) == null) {
                    renderedMessage = "null";
                }
                Log.println(5, photoTag, renderedMessage);
                Function1 consumer = photoView.contentRenderedListener;
                if (consumer != null) {
                    consumer.invoke(photoView);
                }
                return unit;
        }
    }

    // Rethrows a checked exception without declaring it (Kotlin callers never declared it).
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception is thrown as it
        // is, and the declared RuntimeException is never returned.
        throw (T) thrown;
    }
}
